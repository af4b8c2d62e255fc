/*
 * Runs one AdElement's execute call as a CancelableTask, reporting anything it throws instead of
 * passing it on to whoever runs the task.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.ErrorReporter
import io.bidmachine.rendering.utils.taskmanager.CancelableTask

internal class AdElementTask(private val adElement: AdElement) : CancelableTask() {

    override fun runTask() {
        // Catching Throwable rather than Exception also traps Errors, so no failure from execute
        // leaves runTask.
        try {
            adElement.execute()
        } catch (error: Throwable) {
            ErrorReporter.report(error) // Report error caused by one of the elements.
        }
    }

}
