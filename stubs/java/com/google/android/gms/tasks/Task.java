// Stand-in for Google Play services' Tasks API: a result that arrives later. Listeners run on the
// main looper once the task is completed (through TaskCompletionSource or Tasks.forResult/forException).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners wait in pending until complete() posts them to the main looper; listeners added later
 * are posted at once.
 */
public class Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * The Activity is ignored, so the listener is not removed when it stops, unlike the real Task.
     */
    public Task<TResult> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        return whenDone(() -> {
            if (!isSuccessful()) {
                listener.onFailure(exception);
            }
        });
    }

    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    synchronized boolean complete(TResult value, Exception error) {
        if (complete) {
            return false;
        }
        complete = true;
        result = value;
        exception = error;
        for (Runnable r : pending) {
            post(r);
        }
        pending.clear();
        return true;
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) {
            post(r);
        } else {
            pending.add(r);
        }
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
