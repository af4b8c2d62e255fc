// Stand-in for the Tapjoy SDK's TJPlacement: requestContent answers on the main looper with
// onRequestSuccess then onContentReady (or onRequestFailure when not connected or set to no fill);
// showContent runs onContentShow -> video start -> video complete -> onContentDismiss, one step
// posted after the other.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TJPlacement {
    private static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    private static final Set<String> notVideo = ConcurrentHashMap.newKeySet();

    /** Hook: while set, requests for this placement name fail (no content). */
    public static void setNoFill(String name, boolean value) {
        if (value) noFill.add(name); else noFill.remove(name);
    }

    /** Hook: whether this placement's content is a video (default true; drives TJVideoListener). */
    public static void setVideo(String name, boolean video) {
        if (video) notVideo.remove(name); else notVideo.add(name);
    }

    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Log.i("Tapjoy", "requestContent " + name);
        post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
            } else if (noFill.contains(name)) {
                listener.onRequestFailure(this, new TJError(204, "No content available"));
            } else {
                listener.onRequestSuccess(this);
                post(() -> {
                    contentReady = true;
                    listener.onContentReady(this);
                });
            }
        });
    }

    public void showContent() {
        if (!contentReady) {
            Log.w("Tapjoy", "showContent " + name + ": no content ready");
            return;
        }
        contentReady = false;
        boolean video = !notVideo.contains(name);
        List<Runnable> steps = new ArrayList<>();
        steps.add(() -> listener.onContentShow(this));
        if (video) {
            steps.add(() -> {
                TJVideoListener videoListener = Tapjoy.getVideoListener();
                if (videoListener != null) videoListener.onVideoStart();
            });
            steps.add(() -> {
                TJVideoListener videoListener = Tapjoy.getVideoListener();
                if (videoListener != null) videoListener.onVideoComplete();
            });
        }
        steps.add(() -> listener.onContentDismiss(this));
        runSteps(steps.iterator());
    }

    private static void runSteps(Iterator<Runnable> steps) {
        if (!steps.hasNext()) return;
        Runnable step = steps.next();
        post(() -> {
            step.run();
            runSteps(steps);
        });
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
