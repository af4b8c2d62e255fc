// Stand-in for FMOD's FMODAudioDevice: no audio is played; it only records whether it is running.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
    private static volatile FMODAudioDevice latest;
    private volatile boolean running;

    public FMODAudioDevice() {
        latest = this;
    }

    public synchronized void start() {
        running = true;
        Log.d("FMOD", "audio device started");
    }

    public synchronized void stop() {
        running = false;
        Log.d("FMOD", "audio device stopped");
    }

    /** Hook: true between start() and stop(). */
    public boolean isRunning() {
        return running;
    }

    /** Hook: the device made last, or null. */
    public static FMODAudioDevice latest() {
        return latest;
    }
}
