// Stand-in for the MoPub SDK's MoPubInterstitial: a load fills on the main looper unless the ad
// unit id is empty or set to no fill; show runs onInterstitialShown then onInterstitialDismissed,
// one posted after the other; performClick() on the one onScreen() names plays the user's tap.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final Set<String> noFillUnits = ConcurrentHashMap.newKeySet();

    /** Hook: while set, loads of this ad unit fail with NO_FILL. */
    public static void setNoFill(String adUnitId, boolean noFill) {
        if (noFill) noFillUnits.add(adUnitId); else noFillUnits.remove(adUnitId);
    }

    private static volatile MoPubInterstitial onScreen;

    /** Hook: the interstitial now on screen (shown and not yet dismissed), or null. */
    public static MoPubInterstitial onScreen() {
        return onScreen;
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean loading;
    private boolean ready;
    private boolean showing;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (destroyed || loading) return;
        loading = true;
        post(() -> {
            loading = false;
            if (destroyed || listener == null) return;
            MoPubErrorCode error = adUnitId == null || adUnitId.isEmpty() ? MoPubErrorCode.MISSING_AD_UNIT_ID
                    : noFillUnits.contains(adUnitId) ? MoPubErrorCode.NO_FILL : null;
            ready = error == null;
            if (error != null) listener.onInterstitialFailed(this, error);
            else listener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public boolean show() {
        if (!isReady()) {
            Log.w("MoPub", "show: no interstitial ready");
            return false;
        }
        ready = false;
        showing = true;
        onScreen = this;
        post(() -> {
            if (listener != null) listener.onInterstitialShown(this);
            post(() -> {
                showing = false;
                onScreen = null;
                if (listener != null) listener.onInterstitialDismissed(this);
            });
        });
        return true;
    }

    /** Hook: the user taps the interstitial while it is shown; onInterstitialClicked follows on the main looper. */
    public void performClick() {
        if (!showing) {
            Log.w("MoPub", "performClick ignored: not showing");
            return;
        }
        post(() -> {
            if (listener != null) listener.onInterstitialClicked(this);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
