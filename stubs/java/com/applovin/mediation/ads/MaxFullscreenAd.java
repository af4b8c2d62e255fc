// Stand-in for what AppLovin MAX's full-screen ads (MaxInterstitialAd, MaxRewardedAd) share: a load
// fills with a stand-in ad unless its unit is set to no-fill; a show runs displayed -> revenue ->
// (reward) -> hidden, each callback posted to the main looper after the one before. Holds the
// public static hooks that play the ad network's side.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MaxFullscreenAd {
    private static final Set<String> noFillUnits = ConcurrentHashMap.newKeySet();
    private static final Set<String> displayFailUnits = ConcurrentHashMap.newKeySet();
    private static final Map<String, Double> unitRevenue = new ConcurrentHashMap<>();
    /**
     * Every ad loaded reports this one name, unlike MAX, which reports the network that served the
     * ad.
     */
    private static volatile String networkName = "AppLovin";

    /** Hook: while set, loads of this ad unit fail with no fill (code 204). */
    public static void setNoFill(String adUnitId, boolean noFill) {
        if (noFill) noFillUnits.add(adUnitId); else noFillUnits.remove(adUnitId);
    }

    /** Hook: while set, shows of this ad unit fail to display (code -4205). */
    public static void setDisplayFails(String adUnitId, boolean fails) {
        if (fails) displayFailUnits.add(adUnitId); else displayFailUnits.remove(adUnitId);
    }

    /** Hook: the revenue that ads later loaded for this unit report (default 0). */
    public static void setRevenue(String adUnitId, double revenue) {
        unitRevenue.put(adUnitId, revenue);
    }

    /** Hook: the network name that ads loaded later carry. */
    public static void setNetworkName(String name) {
        networkName = name;
    }

    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private LoadedAd loaded;
    private LoadedAd showing;
    private boolean loading;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null && !destroyed;
    }

    public void loadAd() {
        if (destroyed || loading) {
            Log.w("MAX", "loadAd ignored for " + adUnitId + (destroyed ? ": destroyed" : ": already loading"));
            return;
        }
        loading = true;
        post(() -> {
            loading = false;
            if (destroyed) return;
            if (noFillUnits.contains(adUnitId)) {
                Log.i("MAX", format + " " + adUnitId + " no fill");
                if (listener != null) listener.onAdLoadFailed(adUnitId, new Error(204, "No Fill"));
                return;
            }
            Double revenue = unitRevenue.get(adUnitId);
            // Precision follows the hook alone: a unit with a set revenue reports exact, an unset
            // one 0 and undefined, so this stub never gives MAX's estimated or publisher_defined
            // precision.
            loaded = new LoadedAd(format, adUnitId, networkName, revenue != null ? revenue : 0,
                    revenue != null ? "exact" : "undefined");
            Log.i("MAX", format + " " + adUnitId + " loaded");
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    void show(String placement, String customData, Activity activity) {
        LoadedAd ad = loaded;
        if (destroyed) {
            Log.w("MAX", "showAd ignored for " + adUnitId + ": destroyed");
            return;
        }
        Log.i("MAX", "show " + format + " " + adUnitId + " placement=" + placement + " customData=" + customData);
        if (ad == null || displayFailUnits.contains(adUnitId)) {
            loaded = null;
            LoadedAd failed = ad != null ? ad : new LoadedAd(format, adUnitId, null, 0, "undefined");
            failed.placement = placement;
            MaxError error = ad == null ? new Error(-24, "Ad not ready") : new Error(-4205, "Ad display failed");
            post(() -> {
                if (listener != null) listener.onAdDisplayFailed(failed, error);
            });
            return;
        }
        loaded = null;
        ad.placement = placement;
        showing = ad;
        List<Runnable> steps = new ArrayList<>();
        steps.add(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        steps.add(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        if (format == MaxAdFormat.REWARDED) steps.add(() -> {
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() { });
        });
        steps.add(() -> {
            showing = null;
            if (listener != null) listener.onAdHidden(ad);
        });
        runSteps(steps.iterator());
    }

    /** Hook: the user taps the ad while it is shown; onAdClicked follows on the main looper. */
    public void performClick() {
        LoadedAd ad = showing;
        if (ad == null) {
            Log.w("MAX", "performClick ignored: " + adUnitId + " is not showing");
            return;
        }
        post(() -> {
            if (listener != null) listener.onAdClicked(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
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

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    private static final class LoadedAd implements MaxAd {
        private final MaxAdFormat format;
        private final String adUnitId;
        private final String networkName;
        /**
         * A fresh random id per ad, not a creative id reported by any network.
         */
        private final String creativeId = UUID.randomUUID().toString();
        private final double revenue;
        private final String revenuePrecision;
        volatile String placement;

        LoadedAd(MaxAdFormat format, String adUnitId, String networkName, double revenue, String revenuePrecision) {
            this.format = format;
            this.adUnitId = adUnitId;
            this.networkName = networkName;
            this.revenue = revenue;
            this.revenuePrecision = revenuePrecision;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            return networkName;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public String getRevenuePrecision() {
            return revenuePrecision;
        }

        @Override
        public String getPlacement() {
            return placement;
        }
    }
}
