// Stand-in for the Kiip SDK's Kiip: one in-memory instance made by init; sessions, moments and content
// rewards answer on the main looper. A run or test decides the outcomes through the hooks below.
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Kiip {
    public interface Callback {
        void onFinished(Kiip manager, Poptart poptart);

        void onFailed(Kiip manager, Exception exception);
    }

    public interface OnContentListener {
        void onContent(String transactionId, int quantity, String name, String signature);
    }

    private static Kiip instance;
    private static int offeredPoptarts;
    private static Exception nextFailure;
    /** Every moment saved, as {momentId, userId at the time}. */
    public static final List<String[]> moments = new CopyOnWriteArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnContentListener contentListener;
    private String userId;
    private boolean sessionActive;

    private Kiip() {
    }

    public static synchronized Kiip init(Application application, String appKey, String appSecret) {
        Log.d("Kiip", "init key=" + appKey);
        instance = new Kiip();
        return instance;
    }

    public static synchronized Kiip getInstance() {
        return instance;
    }

    public void startSession(Callback callback) {
        sessionActive = true;
        finish("startSession", callback);
    }

    public void endSession(Callback callback) {
        sessionActive = false;
        finish("endSession", callback);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void saveMoment(String momentId, Callback callback) {
        moments.add(new String[] {momentId, userId});
        finish("saveMoment " + momentId, callback);
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    private void finish(String what, final Callback callback) {
        final Exception failure;
        final Poptart poptart;
        synchronized (Kiip.class) {
            failure = nextFailure;
            nextFailure = null;
            poptart = (failure == null && offeredPoptarts > 0) ? new Poptart() : null;
            if (poptart != null) {
                offeredPoptarts--;
            }
        }
        Log.d("Kiip", what + (failure != null ? " failed" : poptart != null ? " -> poptart" : " -> no poptart"));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailed(Kiip.this, failure);
                } else {
                    callback.onFinished(Kiip.this, poptart);
                }
            }
        });
    }

    /** Hook: true between startSession and endSession of the current instance. */
    public static boolean isSessionActive() {
        return instance != null && instance.sessionActive;
    }

    /** Hook: the next session or moment call finishes with a new poptart instead of null. */
    public static synchronized void offerPoptart() {
        offeredPoptarts++;
    }

    /** Hook: the next session or moment call ends in onFailed with this exception. */
    public static synchronized void failNext(Exception exception) {
        nextFailure = exception;
    }

    /** Hook: delivers a content (currency) reward to the listener set, on the main looper. */
    public static void deliverContent(final String transactionId, final int quantity, final String name, final String signature) {
        final Kiip kiip = getInstance();
        if (kiip == null) {
            return;
        }
        kiip.main.post(new Runnable() {
            @Override
            public void run() {
                if (kiip.contentListener != null) {
                    kiip.contentListener.onContent(transactionId, quantity, name, signature);
                }
            }
        });
    }

    /** Hook: drops the instance and every pending outcome and record. */
    public static synchronized void reset() {
        instance = null;
        offeredPoptarts = 0;
        nextFailure = null;
        moments.clear();
        KiipFragmentCompat.shown = null;
    }
}
