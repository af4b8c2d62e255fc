/*
 * Connects the game's native message channel to AppLovin MAX rewarded and interstitial ads, and
 * keeps a persistent journal of earned rewards. Native requests arrive in RespondToMessage, which
 * hands cache and show work to the UI thread. loadAd and showAdNow pick an ad from a held slot or
 * from a per-format waterfall, and each MAX ad is wrapped in a CachedAd that receives its
 * callbacks. A show creates a ShowSession kept in the static currentSession, which blocks further
 * shows and loads and defers ad-unit changes until finishSession clears it. Earned rewards are
 * written to SharedPreferences under a static lock and resent to native code until acknowledged.
 */
package com.privera.android.horque.thirdparty;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.privera.android.horque.AndroidAnalytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * One instance lives from OnCreate to OnDestroy, while the reward journal, the running session and
 * the live instance are static and so shared by every instance.
 */
public class AndroidFairbidImpl implements MRBInterface {
    /**
     * Wraps one MAX rewarded or interstitial ad and serves as its ad and revenue listener; the
     * flags track a load in progress, whether that load's result should be reported, whether the
     * ad has been given up (closed) and whether it has been destroyed (released).
     */
    private final class CachedAd implements MaxRewardedAdListener, MaxAdRevenueListener {
        final Object ad;
        final MaxAdFormat format;
        /**
         * Set by showAdNow when this ad is chosen for a show; release() postpones destruction
         * while this session is unfinished.
         */
        ShowSession session;
        boolean loadInFlight;
        /**
         * Passed on by onAdLoadFailed to the retry loadAd call.
         */
        boolean notifyOnLoad;
        /**
         * Set when the ad leaves the held slot or when release is asked for; a closed ad is
         * destroyed at the end of its show or when its next load completes, and re-registration
         * clears it.
         */
        boolean closed;
        boolean released;

        CachedAd(Object ad, MaxAdFormat format) {
            this.ad = ad;
            this.format = format;
        }

        /**
         * Casts by format, so the format given at construction must match the real ad type.
         */
        void attachListeners() {
            if (format == MaxAdFormat.REWARDED) {
                ((MaxRewardedAd) ad).setListener(this);
                ((MaxRewardedAd) ad).setRevenueListener(this);
            } else {
                ((MaxInterstitialAd) ad).setListener(this);
                ((MaxInterstitialAd) ad).setRevenueListener(this);
            }
        }

        boolean isReady() {
            return format == MaxAdFormat.REWARDED ? ((MaxRewardedAd) ad).isReady() : ((MaxInterstitialAd) ad).isReady();
        }

        String getAdUnitId() {
            return format == MaxAdFormat.REWARDED ? ((MaxRewardedAd) ad).getAdUnitId() : ((MaxInterstitialAd) ad).getAdUnitId();
        }

        /**
         * Marks the ad closed first, so a deferred release still happens: while its session runs
         * it returns, and finishSession sees closed and calls again. Removing the wrapper from
         * cachedAds makes isAdReady and showAdNow stop finding it.
         */
        void release() {
            closed = true;
            // && binds tighter than ||, so this returns when a session is still unfinished or when
            // the ad is already released.
            if (session != null && !session.finished || released) return;
            released = true;
            cachedAds.remove(ad);
            if (format == MaxAdFormat.REWARDED) {
                ((MaxRewardedAd) ad).setListener(null);
                ((MaxRewardedAd) ad).setRevenueListener(null);
                ((MaxRewardedAd) ad).destroy();
            } else {
                ((MaxInterstitialAd) ad).setListener(null);
                ((MaxInterstitialAd) ad).setRevenueListener(null);
                ((MaxInterstitialAd) ad).destroy();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // Looks the session up by the MaxAd recorded in onAdDisplayed, so clicks before
            // display or after the session ends send nothing; rewarded clicks are never reported.
            ShowSession session = shownSessions.get(ad);
            if (session != null && !session.finished && format == MaxAdFormat.INTERSTITIAL) {
                NativeBindings.SendNativeMessage("FAIRBID_INTERSTIAL_CLICKED", session.placement);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Only the first display callback of an unfinished session counts; it records the
            // MaxAd in shownSessions, which the later callbacks use to find the session, and calls
            // the waterfall's moveToFirst.
            ShowSession session = this.session;
            if (session != null && !session.finished && !session.shown) {
                session.shown = true;
                shownSessions.put(ad, session);
                logAdOpened(ad);
                if (format == MaxAdFormat.REWARDED) {
                    rewardedWaterfall.moveToFirst();
                    // Only rewarded shows send a begin message to native code.
                    NativeBindings.SendNativeMessage("FAIRBID_BEGIN", session.placement);
                } else {
                    interstitialWaterfall.moveToFirst();
                }
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Cleared first so a later loadAd can start a new request even when this ad is then
            // discarded.
            loadInFlight = false;
            // A load that completes after the ad was given up or after OnDestroy destroys the ad
            // instead of offering it.
            if (closed || activity == null) {
                release();
                return;
            }
            refreshReadyFlags();
            logAdLoaded(ad);
            // Sent on every successful load, whether or not notifyOnLoad was set.
            NativeBindings.SendNativeMessage(format == MaxAdFormat.REWARDED ? "FAIRBID_CACHED" : "FAIRBID_INTERSTITIAL_CACHED");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            loadInFlight = false;
            // Ads given up, destroyed or outliving the activity get no retry and no message.
            if (closed || released || activity == null) return;
            logLoadFailed(getAdFormatName(format), adUnitId, error.getMessage());
            // Only errors accepted by isRetryableError move on: when moveNext returns true, loadAd
            // is called again with the same notify flag for the new candidate; otherwise native
            // code hears the cache failed, even if no notification was asked for.
            if (isRetryableError(error) && (format == MaxAdFormat.REWARDED
                    ? rewardedWaterfall.moveNext() : interstitialWaterfall.moveNext())) {
                loadAd(format, notifyOnLoad); return;
            }
            notifyCacheFailed(format);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A display failure may arrive before onAdDisplayed recorded the MaxAd, so it falls
            // back to this wrapper's own session, but only if that session was never shown; the
            // session then ends with an error message.
            ShowSession session = shownSessions.get(ad);
            if (session == null) session = this.session != null && !this.session.shown ? this.session : null;
            if (session != null) finishSession(session, true);
            logShowFailed(ad, error.getMessage());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // A hide with no recorded session, as for an ad never displayed, is ignored; otherwise
            // the session ends with a dismissed message.
            ShowSession session = shownSessions.get(ad);
            if (session == null) return;
            finishSession(session, false);
            logAdClosed(ad);
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Each paid impression is forwarded to two analytics helpers, with no session check.
            AndroidAppsflyerImpl.logAdImpression(ad, getAdFormatName(ad.getFormat()));
            AndroidFirebaseAnalyticsImpl.logAdImpression(ad, getAdFormatName(ad.getFormat()));
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Grants at most once per session and only for rewarded shows, which carry reward
            // data. The reward goes to native code only once it is committed; otherwise it stays
            // in pendingRewards and reaches native code through replayPendingRewards after a later
            // successful save.
            ShowSession session = shownSessions.get(ad);
            if (session == null || session.rewardGranted || session.reward == null) return;
            session.rewardGranted = true;
            if (storeSession(session)) sendReward(session.token, session.reward);
        }
    }

    /**
     * Reward fields from a native show request, read from Bundle keys arg1 and arg3 to arg9;
     * missing strings become empty and hasToken is true only when arg8 is "1". readReward rebuilds
     * instances through the same keys, so restored records have hasToken false and an empty token.
     */
    private static final class RewardData {
        final String id;
        final String videoType;
        final String reward;
        final String context;
        final String team;
        final String callback;
        final boolean hasToken;
        final String token;

        RewardData(Bundle data) {
            id = stringOrEmpty(data.getString("arg3"));
            videoType = stringOrEmpty(data.getString("arg1"));
            reward = stringOrEmpty(data.getString("arg4"));
            context = stringOrEmpty(data.getString("arg5"));
            team = stringOrEmpty(data.getString("arg6"));
            callback = stringOrEmpty(data.getString("arg7"));
            hasToken = "1".equals(data.getString("arg8"));
            token = stringOrEmpty(data.getString("arg9"));
        }
    }

    /**
     * State of one show from showAdNow to finishSession; cachedAd is cleared when the session
     * finishes.
     */
    private static final class ShowSession {
        CachedAd cachedAd;
        final String placement;
        final RewardData reward;
        final String token;
        boolean shown;
        boolean finished;
        boolean rewardGranted;

        ShowSession(CachedAd cachedAd, String placement, RewardData reward) {
            this.cachedAd = cachedAd;
            this.placement = placement;
            this.reward = reward;
            // A supplied token already starting with "ks2v1:" is kept; a request that asked for a
            // token but gave another value gets "ks2v1:" plus a random UUID; with no token
            // request, or no reward data as for interstitials, it is a bare UUID. Example: arg8
            // "1" and arg9 "abc" give "ks2v1:" followed by a new UUID.
            token = reward != null && reward.hasToken && reward.token.startsWith("ks2v1:")
                    ? reward.token : (reward != null && reward.hasToken ? "ks2v1:" : "") + java.util.UUID.randomUUID().toString();
        }
    }

    /**
     * Guards prefs, pendingRewards, storageFailed and the reward journal stored in preferences.
     */
    private static final Object lock = new Object();
    /**
     * Rewards earned but not yet committed, keyed by token in insertion order; saveState empties
     * it after a successful commit.
     */
    private static final Map<String, RewardData> pendingRewards = new LinkedHashMap<>();
    /**
     * Suffixes of the six per-token preference keys; their order matches the values in writeReward
     * and the Bundle keys in readReward.
     */
    private static final String[] rewardKeys = new String[]{"id", "videoType", "reward", "context", "team", "callback"};
    private static SharedPreferences prefs;
    private static AndroidFairbidImpl instance;
    /**
     * The single show in progress across all instances; while set, new shows and loads are refused
     * and ad-unit lists are deferred.
     */
    private static ShowSession currentSession;
    /**
     * True after a failed commit, so the next journal access runs saveState first.
     */
    private static boolean storageFailed;

    /**
     * Only the three codes listed in isNoFillError allow a waterfall retry.
     */
    static boolean isRetryableError(MaxError error) {
        return isNoFillError(error);
    }

    static String stringOrEmpty(String value) {
        return nullToEmpty(value);
    }
    /**
     * Null before OnCreate and after OnDestroy; runOnUi and showAd read it on the calling thread
     * and again on the UI thread.
     */
    private volatile HorqueActivity activity = null;
    private AppLovinSdk sdk = null;

    /**
     * Held slot for a loaded ad kept after its unit left the waterfall; showAdNow tries it before
     * the waterfall.
     */
    private volatile MaxRewardedAd rewarded;
    private volatile MaxInterstitialAd interstitial;
    /**
     * Cached answers for the availability queries, recomputed by refreshReadyFlags after each
     * change.
     */
    private volatile boolean rewardedReady;
    private volatile boolean interstitialReady;
    private final MaxInterstitialAdWaterfall interstitialWaterfall = new MaxInterstitialAdWaterfall();
    private final MaxRewardedAdWaterfall rewardedWaterfall = new MaxRewardedAdWaterfall();
    /**
     * Every registered MAX ad, matched by reference identity, mapped to its wrapper; an ad missing
     * here or released is never loaded or shown.
     */
    private final Map<Object, CachedAd> cachedAds = new IdentityHashMap<>();
    /**
     * Maps the MaxAd reported on display to its session; weak keys let an entry go once its MaxAd
     * is no longer reachable.
     */
    private final Map<MaxAd, ShowSession> shownSessions = new WeakHashMap<>();
    /**
     * Set when loadAd finds no registered candidate, so the next apply call for that format
     * retries the load; rewardedNotifyPending keeps whether any such caller wanted notification.
     */
    private boolean rewardedLoadRequested;
    private boolean interstitialLoadRequested;
    private boolean rewardedNotifyPending;
    /**
     * Unit lists that arrived during a show, applied by flushDeferredUnits once it ends.
     */
    private Collection rewardedUnitsPending;
    private Collection interstitialUnitsPending;
    /**
     * elapsedRealtime deadline set by OnTrimMemory; before it, loads without notification are
     * skipped and no old ad is kept in a held slot.
     */
    private long cooldownUntil;
    /**
     * Time of the last replay for the two-second throttle; 0 means none yet.
     */
    private long lastReplayTime;

    /**
     * Removes a token once native code confirms its reward. Unsaved rewards are committed first so
     * the stored list is complete; if that save fails the acknowledgement is dropped and the token
     * keeps being replayed. Unknown tokens are ignored.
     */
    private void acknowledgeReward(String token) {
        if (token.isEmpty()) return;
        synchronized (lock) {
            if (prefs == null) return;
            if (storageFailed || !pendingRewards.isEmpty()) {
                if (!saveState()) return;
            }
            List<String> tokens = readPendingTokens();
            if (!tokens.remove(token)) return;
            // The record is read before its keys are removed, so a failed commit can put it back
            // into pendingRewards, where the next saveState writes it again and the token stays
            // pending.
            RewardData removed = readReward(token + ".");
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : rewardKeys) editor.remove(token + "." + key);
            // Each commit also stores a fresh random revision value next to the '|'-joined token
            // list.
            boolean saved = editor.putString("pending_reward_tokens", joinTokens(tokens))
                    .putString("reward_journal_revision", java.util.UUID.randomUUID().toString()).commit();
            if (!saved) {
                pendingRewards.put(token, removed);
                storageFailed = true;
            }
        }
    }

    /**
     * Replaces the interstitial waterfall's units, each registered through registerInterstitialAd.
     * During a show the list is copied and deferred. If setAdUnits throws, ads in neither a held
     * slot nor a waterfall are released and the method returns before changing the held slot.
     */
    private void applyInterstitialUnits(Collection interstitialUnits) {
        if (currentSession != null) {
            interstitialUnitsPending = new ArrayList(interstitialUnits); return;
        }
        try {
            interstitialWaterfall.setAdUnits(interstitialUnits, this::registerInterstitialAd);
        } catch (RuntimeException ex) {
            releaseStaleAds();
            Log.e("AppLovinMAX", "Interstitial config rejected", ex);
            return;
        }
        interstitial = null;
        // Iterates a copy because release() removes entries from cachedAds. Interstitials still in
        // the new waterfall stay; of the others, the first ready one found is kept as the held
        // slot unless the trim cooldown runs, and every other one is released.
        for (CachedAd cached : new ArrayList<>(cachedAds.values())) {
            if (cached.format != MaxAdFormat.INTERSTITIAL
                    || interstitialWaterfall.containsAd((MaxInterstitialAd) cached.ad)) continue;
            if (interstitial == null && cached.isReady()
                    && SystemClock.elapsedRealtime() >= cooldownUntil) {
                interstitial = (MaxInterstitialAd) cached.ad;
            } else {
                cached.release();
            }
        }
        refreshReadyFlags();
        // Retries a load that loadAd postponed because the waterfall had no registered candidate;
        // it runs without notification.
        if (interstitialLoadRequested) {
            interstitialLoadRequested = false;
            loadAd(MaxAdFormat.INTERSTITIAL, false);
        }
    }

    /**
     * Called once remote config has initialized; the unit change runs on the UI thread and only
     * while the same activity is alive.
     */
    private void applyRemoteConfig(AndroidFirebaseRemoteConfig rc) {
        if (activity == null) return;
        runOnUi(() -> applyRemoteUnits(rc));
    }

    private void applyRemoteUnits(AndroidFirebaseRemoteConfig rc) {
        // A missing or empty list leaves that format's units as they are; rewarded units are
        // applied before interstitial ones.
        Collection rewardedUnits = rc.getStringList("applovin_rewarded_ad_unit_list", null);
        if (rewardedUnits != null && !rewardedUnits.isEmpty()) {
            applyRewardedUnits(rewardedUnits);
        }
        Collection interstitialUnits = rc.getStringList("applovin_interstitial_ad_unit_list", null);
        if (interstitialUnits != null && !interstitialUnits.isEmpty()) {
            applyInterstitialUnits(interstitialUnits);
        }
    }

    /**
     * Same steps as applyInterstitialUnits for the rewarded waterfall and held slot, plus passing
     * on the pending notification flag.
     */
    private void applyRewardedUnits(Collection rewardedUnits) {
        if (currentSession != null) {
            rewardedUnitsPending = new ArrayList(rewardedUnits); return;
        }
        try {
            rewardedWaterfall.setAdUnits(rewardedUnits, this::registerRewardedAd);
        } catch (RuntimeException ex) {
            releaseStaleAds();
            Log.e("AppLovinMAX", "Rewarded config rejected", ex);
            return;
        }
        rewarded = null;
        for (CachedAd cached : new ArrayList<>(cachedAds.values())) {
            if (cached.format != MaxAdFormat.REWARDED
                    || rewardedWaterfall.containsAd((MaxRewardedAd) cached.ad)) continue;
            if (rewarded == null && cached.isReady()
                    && SystemClock.elapsedRealtime() >= cooldownUntil) {
                rewarded = (MaxRewardedAd) cached.ad;
            } else {
                cached.release();
            }
        }
        refreshReadyFlags();
        if (rewardedLoadRequested) {
            // The pending notify flag is read before it is cleared so that loadAd can pass it on.
            boolean notify = rewardedNotifyPending;
            rewardedLoadRequested = false;
            rewardedNotifyPending = false;
            loadAd(MaxAdFormat.REWARDED, notify);
        }
    }

    /**
     * Lists claim tokens still owed to one team: stored tokens first in journal order, then
     * unsaved ones, with an unsaved record replacing a stored one of the same token. Only tokens
     * starting with "ks2v1:" whose team matches are returned, space-separated, at most 100.
     */
    private String pendingTokensFor(String team) {
        synchronized (lock) {
        Map<String, RewardData> merged = new LinkedHashMap<>();
        if (prefs != null) {
            for (String token : readPendingTokens()) merged.put(token, readReward(token + "."));
        }
        merged.putAll(pendingRewards);
        StringBuilder tokens = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, RewardData> entry : merged.entrySet()) {
            if (entry.getKey().startsWith("ks2v1:") && team.equals(entry.getValue().team)) {
                // count is tested before it increments: matches 0 to 99 are appended and the 101st
                // breaks out.
                if (count++ >= 100) break;
                if (tokens.length() > 0) tokens.append(' ');
                tokens.append(entry.getKey());
            }
        }
        return tokens.toString();
        }
    }

    /**
     * Creates and wires a wrapper only once per ad object; a later registration reuses it and
     * clears closed, so an ad given up earlier is kept again.
     */
    private CachedAd getOrCreateCachedAd(Object ad, MaxAdFormat format) {
        CachedAd cached = cachedAds.get(ad);
        if (cached == null) {
            cached = new CachedAd(ad, format);
            cachedAds.put(ad, cached);
            cached.attachListeners();
        }
        cached.closed = false;
        return cached;
    }

    /**
     * Resends every journaled reward to native code, which repeats until acknowledgeReward removes
     * the token. Unsaved rewards are committed first and nothing is sent if that fails. Calls
     * under 2000 ms apart are dropped: after a replay at 10000 ms, one at 11500 is skipped and one
     * at 12000 runs. Records are read under the lock and sent after leaving it.
     */
    private void replayPendingRewards(String reason) {
        List<String> tokens; List<RewardData> rewards;
        synchronized (lock) {
            if (prefs == null || (storageFailed || !pendingRewards.isEmpty()) && !saveState()) return;
            long now = SystemClock.elapsedRealtime();
            if (lastReplayTime != 0 && now - lastReplayTime < 2000L) return;
            lastReplayTime = now;
            tokens = readPendingTokens();
            rewards = new ArrayList<>();
            for (String token : tokens) rewards.add(readReward(token + "."));
        }
        for (int i = 0; i < tokens.size(); i++) sendReward(tokens.get(i), rewards.get(i));
    }

    /**
     * Caller must hold lock. Merges the stored token list with unsaved tokens appended in
     * insertion order, rewrites each token's six keys from memory or preferences, and commits
     * synchronously. Success clears pendingRewards; failure keeps them and sets storageFailed;
     * with prefs null nothing is written and the result is false.
     */
    private boolean saveState() {
        if (prefs == null) {
            storageFailed = true; return false;
        }
        List<String> tokens = readPendingTokens();
        for (String token : pendingRewards.keySet()) if (!tokens.contains(token)) tokens.add(token);
        SharedPreferences.Editor editor = prefs.edit();
        for (String token : tokens) {
            RewardData data = pendingRewards.containsKey(token) ? pendingRewards.get(token) : readReward(token + ".");
            writeReward(editor, token, data);
        }
        boolean saved = editor.putString("pending_reward_tokens", joinTokens(tokens))
                .putString("reward_journal_revision", java.util.UUID.randomUUID().toString()).commit();
        storageFailed = !saved;
        if (saved) pendingRewards.clear();
        return saved;
    }

    /**
     * Returns true only when the reward reached storage.
     */
    private boolean storeSession(ShowSession session) {
        synchronized (lock) {
            pendingRewards.put(session.token, session.reward);
            return saveState();
        }
    }

    /**
     * Argument order is token, id, video type, reward, context, team, callback.
     */
    private void sendReward(String token, RewardData data) {
        NativeBindings.SendNativeMessage("FAIRBID_GIVE_REWARD", token, data.id, data.videoType, data.reward, data.context, data.team, data.callback);
    }

    private void cacheFromBundle(Bundle bundle) {
        // arg1 equal to "1" asks for a cached or failed message.
        loadAd(MaxAdFormat.REWARDED, "1".equals(bundle.getString("arg1")));
    }

    private void cacheInterstitial() {
        loadAd(MaxAdFormat.INTERSTITIAL, false);
    }

    /**
     * Used as the registration callback handed to setAdUnits.
     */
    private void registerInterstitialAd(MaxInterstitialAd ad) {
        getOrCreateCachedAd(ad, MaxAdFormat.INTERSTITIAL);
    }

    private void registerRewardedAd(MaxRewardedAd ad) {
        getOrCreateCachedAd(ad, MaxAdFormat.REWARDED);
    }

    private void setUserId(String userId) {
        // Reads activity directly, so it must run while one is attached, as runOnUi ensures.
        AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(userId);
    }

    /**
     * Captures the activity at posting time; with none attached the work is dropped.
     */
    private void runOnUi(Runnable work) {
        HorqueActivity currentActivity = activity;
        if (currentActivity != null) currentActivity.runOnUiThread(() -> runIfActive(currentActivity, work));
    }

    /**
     * Skips the work when the activity was replaced or cleared after posting, or is destroyed.
     */
    private void runIfActive(HorqueActivity currentActivity, Runnable work) {
        if (currentActivity == activity && !currentActivity.isDestroyed()) work.run();
    }

    private void showMediationDebugger() {
        sdk.showMediationDebugger();
    }

    /**
     * Without an activity the error is sent at once; otherwise the show is attempted on the UI
     * thread.
     */
    private void showAd(MaxAdFormat adFormat, String internalPlacement, RewardData rewardData, String sessionPlacement) {
        HorqueActivity currentActivity = activity;
        if (currentActivity == null) {
            notifyError(adFormat, sessionPlacement);
            return;
        }
        currentActivity.runOnUiThread(() -> showAdNow(currentActivity, adFormat, sessionPlacement, rewardData, internalPlacement));
    }

    /**
     * Re-checks the activity on the UI thread; a replaced, finishing, destroyed or paused one
     * fails the show.
     */
    private void showAdNow(HorqueActivity currentActivity, MaxAdFormat adFormat, String sessionPlacement,
                           RewardData rewardData, String internalPlacement) {
        if (currentActivity != activity || currentActivity.isFinishing() || currentActivity.isDestroyed()
                || currentActivity.IsPaused()) {
            notifyError(adFormat, sessionPlacement);
            return;
        }
        // While another show runs, a request with the same or an empty placement is ignored
        // silently; any other placement gets an error.
        if (currentSession != null) {
            if (!sessionPlacement.isEmpty() && !sessionPlacement.equals(currentSession.placement)) {
                notifyError(adFormat, sessionPlacement);
            }
            return;
        }

        // The held slot is tried first, then the waterfall's firstReady; the choice must still
        // have a live, ready wrapper.
        Object ad = adFormat == MaxAdFormat.REWARDED ? rewarded : interstitial;
        if (!isAdReady(ad)) ad = adFormat == MaxAdFormat.REWARDED
                ? rewardedWaterfall.firstReady() : interstitialWaterfall.firstReady();
        CachedAd cached = cachedAds.get(ad);
        if (cached == null || cached.released || !cached.isReady()) {
            notifyError(adFormat, sessionPlacement);
            logAdUnavailable(getAdFormatName(adFormat));
            refreshReadyFlags();
            return;
        }
        // Rewarded shows also need reward data and are refused while the team has a pending claim
        // token, while storage is failing or holds unsaved rewards, or while the journal has 100
        // tokens.
        if (adFormat == MaxAdFormat.REWARDED && (rewardData == null || hasPendingReward(rewardData.team)
                || readPendingTokens().size() >= 100)) {
            notifyError(adFormat, sessionPlacement); return;
        }
        // The session is linked both ways and made current before showAd is called, so any
        // callback can find it.
        ShowSession session = new ShowSession(cached, sessionPlacement, rewardData);
        cached.session = session;
        currentSession = session;
        // An ad taken from a held slot leaves it and is marked closed, so finishSession destroys
        // it; a waterfall ad stays registered.
        if (ad == rewarded) {
            rewarded = null; cached.closed = true;
        }
        if (ad == interstitial) {
            interstitial = null; cached.closed = true;
        }
        // Rewarded shows pass the session token as custom data only when the request asked for a
        // token; a throwing call ends the session with an error.
        try {
            if (adFormat == MaxAdFormat.REWARDED) {
                ((MaxRewardedAd) ad).showAd(internalPlacement, session.reward.hasToken ? session.token : null, currentActivity);
            } else {
                ((MaxInterstitialAd) ad).showAd(internalPlacement, currentActivity);
            }
        } catch (RuntimeException ex) {
            Log.e("AppLovinMAX", "Ad show failed", ex);
            finishSession(session, true);
        }
        refreshReadyFlags();
    }

    /**
     * Ends a session at most once: clears currentSession, sends an error or dismissed message for
     * the ad's format, and destroys the ad if it was given up or the activity is gone. Deferred
     * unit lists are then applied through the live instance.
     */
    private void finishSession(ShowSession session, boolean error) {
        if (session.finished) return;
        session.finished = true;
        if (currentSession == session) currentSession = null;
        if (error) notifyError(session.cachedAd.format, session.placement);
        else NativeBindings.SendNativeMessage(session.cachedAd.format == MaxAdFormat.REWARDED
                ? "FAIRBID_DISMISSED" : "FAIRBID_INTERSTIAL_DISMISSED", session.placement);
        if (session.cachedAd.closed || activity == null) session.cachedAd.release();
        session.cachedAd = null;
        refreshReadyFlags();
        AndroidFairbidImpl current = instance;
        if (current != null) current.flushDeferredUnits();
    }

    /**
     * Both fields are cleared before applying, since applying during a show could store new
     * deferred lists.
     */
    private void flushDeferredUnits() {
        if (currentSession != null || activity == null) return;
        Collection rewardedUnits = rewardedUnitsPending;
        Collection interstitialUnits = interstitialUnitsPending;
        rewardedUnitsPending = null;
        interstitialUnitsPending = null;
        if (rewardedUnits != null) applyRewardedUnits(rewardedUnits);
        if (interstitialUnits != null) applyInterstitialUnits(interstitialUnits);
    }

    /**
     * Loads the current waterfall candidate; notifyCached asks for a cached or failed message.
     * Example: after OnTrimMemory at 100000 ms sets cooldownUntil to 160000, a call at 130000 with
     * notifyCached false returns silently, while one with true goes ahead.
     */
    private void loadAd(MaxAdFormat adFormat, boolean notifyCached) {
        HorqueActivity currentActivity = activity;
        if (currentActivity == null) return;
        // A paused activity or a running show refuses the load; only callers asking for
        // notification hear of it.
        if (currentActivity.IsPaused() || currentSession != null) {
            if (notifyCached) notifyCacheFailed(adFormat);
            return;
        }
        if (!notifyCached && SystemClock.elapsedRealtime() < cooldownUntil) return;
        refreshReadyFlags();
        boolean ready = adFormat == MaxAdFormat.REWARDED ? rewardedReady : interstitialReady;
        // Nothing to load when any ad of this format is already ready.
        if (ready) {
            if (notifyCached) {
                NativeBindings.SendNativeMessage(adFormat == MaxAdFormat.REWARDED
                        ? "FAIRBID_CACHED" : "FAIRBID_INTERSTITIAL_CACHED");
            }
            return;
        }
        Object candidate = adFormat == MaxAdFormat.REWARDED
                ? rewardedWaterfall.current() : interstitialWaterfall.current();
        CachedAd cached = cachedAds.get(candidate);
        // No usable wrapper for the candidate yet: the request is remembered for the next apply
        // call of that format.
        if (cached == null || cached.released) {
            if (adFormat == MaxAdFormat.REWARDED) {
                rewardedLoadRequested = true;
                rewardedNotifyPending |= notifyCached;
            } else {
                interstitialLoadRequested = true;
            }
            return;
        }
        // A load already running for this ad absorbs the request, keeping its wish for
        // notification.
        if (cached.loadInFlight) {
            cached.notifyOnLoad |= notifyCached;
            return;
        }
        cached.loadInFlight = true;
        cached.notifyOnLoad = notifyCached;
        try {
            if (adFormat == MaxAdFormat.REWARDED) ((MaxRewardedAd) candidate).loadAd();
            else ((MaxInterstitialAd) candidate).loadAd();
            logAdRequested(getAdFormatName(adFormat), cached.getAdUnitId());
        } catch (RuntimeException ex) {
            // The in-flight flag is reset so a later call can retry, and the failure is reported
            // even without notifyCached.
            cached.loadInFlight = false;
            notifyCacheFailed(adFormat);
            Log.e("AppLovinMAX", "Ad load failed", ex);
        }
    }

    /**
     * A format counts as ready when its held slot or any waterfall ad is loaded.
     */
    private void refreshReadyFlags() {
        rewardedReady = isAdReady(rewarded) || rewardedWaterfall.anyReady();
        interstitialReady = isAdReady(interstitial) || interstitialWaterfall.anyReady();
    }

    /**
     * Answers true whenever the journal may be incomplete (no preferences, a failed or pending
     * write) or is full at 100 tokens, and when a "ks2v1:" token belongs to the team. It blocks
     * new rewarded shows and answers native queries.
     */
    private boolean hasPendingReward(String team) {
        synchronized (lock) {
            if (prefs == null || storageFailed || !pendingRewards.isEmpty()) return true;
            List<String> tokens = readPendingTokens();
            if (tokens.size() >= 100) return true;
            for (String token : tokens) {
                if (token.startsWith("ks2v1:") && team.equals(readReward(token + ".").team)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * null or unregistered ads are never ready.
     */
    private boolean isAdReady(Object ad) {
        CachedAd cached = cachedAds.get(ad);
        return cached != null && !cached.released && cached.isReady();
    }

    /**
     * Lower-case names used in analytics events; any other format throws.
     */
    public static String getAdFormatName(MaxAdFormat adFormat) {
        if (adFormat == MaxAdFormat.INTERSTITIAL) return "interstitial";
        if (adFormat == MaxAdFormat.REWARDED) return "rewarded";

        throw new UnsupportedOperationException("FIXME: only interstitial and rewarded ad format is supported");
    }

    /**
     * Every format other than interstitial gets the rewarded error message.
     */
    private void notifyError(MaxAdFormat adFormat, String placement) {
        NativeBindings.SendNativeMessage(adFormat == MaxAdFormat.INTERSTITIAL
                ? "FAIRBID_INTERSTITIAL_ERROR" : "FAIRBID_ERROR", placement);
    }

    private void notifyCacheFailed(MaxAdFormat adFormat) {
        NativeBindings.SendNativeMessage(adFormat == MaxAdFormat.REWARDED
                ? "FAIRBID_FAILED_TO_CACHE" : "FAIRBID_INTERSTIAL_CACHE_FAILURE");
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * These three codes, and only these, count as retryable.
     */
    private static boolean isNoFillError(MaxError error) {
        int code = error.getCode();
        return code == -5603 || code == -5001 || code == 204;
    }

    /**
     * '|' separates tokens in the stored list; readPendingTokens splits on it.
     */
    private static String joinTokens(List<String> tokens) {
        StringBuilder joined = new StringBuilder();
        for (String token : tokens) {
            if (joined.length() > 0) joined.append('|');
            joined.append(token);
        }
        return joined.toString();
    }

    /**
     * Writes six keys named token, dot, suffix; for token "t1" the team goes under "t1.team".
     */
    private void writeReward(SharedPreferences.Editor editor, String token, RewardData data) {
        String[] values = new String[]{data.id, data.videoType, data.reward, data.context, data.team,
                data.callback};
        for (int i = 0; i < rewardKeys.length; i++) editor.putString(token + "." + rewardKeys[i], values[i]);
    }

    /**
     * prefix is a token plus a dot, or empty for the older unprefixed keys. Values pass through a
     * Bundle under the arg keys RewardData reads, missing keys becoming empty. Requires prefs.
     */
    private RewardData readReward(String prefix) {
        Bundle data = new Bundle();
        String[] argKeys = new String[]{"arg3", "arg1", "arg4", "arg5", "arg6", "arg7"};
        for (int i = 0; i < rewardKeys.length; i++) {
            data.putString(argKeys[i], prefs.getString(prefix + rewardKeys[i], ""));
        }
        return new RewardData(data);
    }

    /**
     * Returns a mutable list because callers add and remove tokens; an empty string gives an empty
     * list rather than one empty token. The pipe is escaped because split takes a regular
     * expression.
     */
    private List<String> readPendingTokens() {
        String raw = prefs.getString("pending_reward_tokens", "");
        if (raw.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(raw.split("\\|")));
    }

    /**
     * Moves an older single-token record, stored under "pending_reward_token" with unprefixed
     * keys, into the token list and prefixed keys, then deletes the old keys. apply writes in the
     * background; prefs must already be set.
     */
    private void restorePendingReward() {
        synchronized (lock) {
            String token = prefs.getString("pending_reward_token", "");
            if (token.isEmpty()) return;
            List<String> tokens = readPendingTokens();
            if (!tokens.contains(token)) tokens.add(token);
            SharedPreferences.Editor editor = prefs.edit();
            writeReward(editor, token, readReward(""));
            editor.putString("pending_reward_tokens", joinTokens(tokens)).remove("pending_reward_token");
            for (String key : rewardKeys) editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Flat list of alternating parameter names and values for AndroidAnalytics.logEvent.
     */
    private static List adEventParams(MaxAd ad) {
        List params = new ArrayList();
        params.add("provider"); params.add("AppLovinMAX");
        params.add("ad_format"); params.add(getAdFormatName(ad.getFormat()));
        params.add("network_name"); params.add(ad.getNetworkName());
        params.add("creative_id"); params.add(ad.getCreativeId());
        params.add("ad_unit"); params.add(ad.getAdUnitId());
        params.add("revenue"); params.add(Double.valueOf(ad.getRevenue()));
        params.add("revenue_precision"); params.add(ad.getRevenuePrecision());
        params.add("placement"); params.add(ad.getPlacement());
        return params;
    }

    private void logAdRequested(String adFormat, String adUnitId) {
        List params = new ArrayList();
        params.add("ad_format"); params.add(adFormat);
        params.add("ad_unit"); params.add(adUnitId);
        AndroidAnalytics.logEvent("ad_requested", params);
    }

    private void logAdLoaded(MaxAd ad) {
        AndroidAnalytics.logEvent("ad_loaded", adEventParams(ad));
    }

    private void logLoadFailed(String adFormat, String adUnitId, String error) {
        List params = new ArrayList();
        params.add("ad_format"); params.add(adFormat);
        params.add("ad_unit"); params.add(adUnitId);
        params.add("error"); params.add(error);
        AndroidAnalytics.logEvent("ad_load_failed", params);
    }

    private void logAdOpened(MaxAd ad) {
        AndroidAnalytics.logEvent("ad_opened", adEventParams(ad));
    }

    private void logAdClosed(MaxAd ad) {
        AndroidAnalytics.logEvent("ad_closed", adEventParams(ad));
    }

    private void logShowFailed(MaxAd ad, String error) {
        // Appends the error pair to the standard ad parameters.
        List params = adEventParams(ad);
        params.add("error"); params.add(error);
        AndroidAnalytics.logEvent("ad_show_failed", params);
    }

    private void logAdUnavailable(String adFormat) {
        List params = new ArrayList();
        params.add("ad_format"); params.add(adFormat);
        AndroidAnalytics.logEvent("ad_unavailable", params);
    }

    /**
     * Empties both held slots before releasing, so nothing can pick them again; an ad in a running
     * show is destroyed only when that show ends.
     */
    private void releaseCurrentAds() {
        MaxRewardedAd currentRewarded = rewarded;
        MaxInterstitialAd currentInterstitial = interstitial;
        rewarded = null;
        interstitial = null;
        if (cachedAds.containsKey(currentRewarded)) cachedAds.get(currentRewarded).release();
        if (cachedAds.containsKey(currentInterstitial)) cachedAds.get(currentInterstitial).release();
        refreshReadyFlags();
    }

    // Releases ads that are neither held as current nor part of a waterfall.
    private void releaseStaleAds() {
        // Iterates a copy because release() removes entries from cachedAds.
        for (CachedAd cached : new ArrayList<>(cachedAds.values())) {
            if (cached.ad == rewarded || cached.ad == interstitial) continue;
            if (cached.format == MaxAdFormat.REWARDED
                    ? rewardedWaterfall.containsAd((MaxRewardedAd) cached.ad)
                    : interstitialWaterfall.containsAd((MaxInterstitialAd) cached.ad)) continue;
            cached.release();
        }
    }

    /**
     * The placement is not consulted; the answer is the last value set by refreshReadyFlags.
     */
    boolean isInterstitialReady(String ignored) {
        return interstitialReady;
    }

    boolean isRewardedReady(String ignored) {
        return rewardedReady;
    }

    /**
     * Attaches this instance and opens the reward journal, migrates an older record, then
     * registers for native messages. SDK setup runs once per instance: default units are applied
     * right after initialize is called, and remote units replace them once remote config is ready.
     */
    public void OnCreate(HorqueActivity act, AndroidFirebaseRemoteConfig rc) {
        activity = act;
        instance = this;
        synchronized (lock) {
            prefs = act.getSharedPreferences("fairbid_reward_state", Context.MODE_PRIVATE);
        }
        restorePendingReward();
        activity.RegisterForMRBMessages(this);

        if (sdk == null) {
            AppLovinSdkInitializationConfiguration initConfig =
                    AppLovinSdkInitializationConfiguration
                            .builder("YOUR_APPLOVIN_SDK_KEY")
                            .setMediationProvider("max")
                            .build();

            sdk = AppLovinSdk.getInstance(activity);
            sdk.initialize(initConfig, config -> Log.d("AppLovinMAX", "Initialized!"));
            applyInterstitialUnits(Collections.singletonList("YOUR_INTERSTITIAL_AD_UNIT_ID"));
            applyRewardedUnits(Collections.singletonList("YOUR_REWARDED_AD_UNIT_ID"));
            rc.runOnInitialized(this::applyRemoteConfig);
        }
    }

    /**
     * Detaches first, so queued UI work and late load callbacks find no activity and discard their
     * ads. Every wrapper is released, those in a running show once it ends, and both waterfalls
     * are emptied; the static journal and prefs remain.
     */
    public void OnDestroy() {
        if (activity != null) activity.UnregisterForMRBMessages(this);
        activity = null;
        if (instance == this) instance = null;
        rewardedUnitsPending = null;
        interstitialUnitsPending = null;
        interstitialReady = false;
        rewardedReady = false;
        for (CachedAd cached : new ArrayList<>(cachedAds.values())) cached.release();
        rewarded = null;
        interstitial = null;
        rewardedWaterfall.setAdUnits(java.util.Collections.emptyList());
        interstitialWaterfall.setAdUnits(java.util.Collections.emptyList());
    }

    /**
     * Acts only at TRIM_MEMORY_RUNNING_LOW or above, excluding TRIM_MEMORY_UI_HIDDEN:
     * RUNNING_MODERATE is ignored, while RUNNING_LOW, RUNNING_CRITICAL and background levels start
     * a 60-second cooldown and drop the held ads.
     */
    public void OnTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) return;
        cooldownUntil = SystemClock.elapsedRealtime() + 60000L;
        releaseCurrentAds();
    }

    /**
     * Returns false for a missing or unknown message and true for any handled one.
     */
    @Override
    public boolean RespondToMessage(Bundle data) {
        String message = data.getString("what");
        if (message == null) return false;
        // Every message except the four reward-bookkeeping ones first triggers a throttled replay
        // of unacknowledged rewards.
        if (!"FAIRBID_REWARD_ACK".equals(message)
                && !"FAIRBID_PENDING_REWARD_TOKENS".equals(message)
                && !"FAIRBID_HAS_PENDING_REWARD".equals(message)
                && !"FAIRBID_CREATE_CLAIM_TOKEN".equals(message)) {
            replayPendingRewards("message_" + message);
        }
        switch (message) {
            case "FAIRBID_PENDING_REWARD_TOKENS":
                // Query replies go back through PostNativeResult; arg0 is the team, empty when
                // missing.
                NativeBindings.PostNativeResult(pendingTokensFor(nullToEmpty(data.getString("arg0"))));
                return true;
            case "FAIRBID_CREATE_CLAIM_TOKEN":
                // A fresh claim token carries the prefix that pendingTokensFor and
                // hasPendingReward look for.
                NativeBindings.PostNativeResult("ks2v1:" + java.util.UUID.randomUUID().toString());
                return true;
            case "FAIRBID_REPLAY_REWARDS":
                // This message already triggered the replay above unless throttled, so this second
                // call falls inside the 2000 ms window and returns.
                replayPendingRewards("server response");
                return true;
            case "SET_FAIRBID_USERID":
                {
                    final String userId = data.getString("arg0");
                    runOnUi(() -> setUserId(userId));
                    break;
                }
            case "FAIRBID_HAS_PENDING_REWARD":
                NativeBindings.PostNativeResult(hasPendingReward(nullToEmpty(data.getString("arg0"))));
                break;
            case "FAIRBID_CACHE_INTERSTITIAL":
                {
                    String placement = data.getString("arg0");
                    runOnUi(this::cacheInterstitial);
                    Log.d("AppLovinMAX", "*** Cache Interstitial Placement: " + placement);
                    break;
                }
            case "FAIRBID_CACHE_AD":
                {
                    Log.d("AppLovinMAX", "*** Cache Ads Placement: " + data.getString("arg0"));
                    runOnUi(() -> cacheFromBundle(data));
                    break;
                }
            case "FAIRBID_SHOW_TEST_SUITE":
                if (sdk != null) {
                    runOnUi(this::showMediationDebugger);
                }
                break;
            case "FAIRBID_SHOW_AD":
                {
                    String placement = data.getString("arg0");
                    Log.d("AppLovinMAX", "*** Show Ads Placement: " + data.getString("arg0"));
                    // arg0 is the MAX placement; arg3 is both the session placement reported back
                    // and the reward id.
                    showAd(MaxAdFormat.REWARDED, placement, new RewardData(data), nullToEmpty(data.getString("arg3")));
                    break;
                }
            case "FAIRBID_SHOW_INTERSTITIAL":
                {
                    String placement = data.getString("arg0");
                    Log.d("AppLovinMAX", "*** Show Ads Placement: " + placement);
                    // Interstitials carry no reward data; arg1 is the session placement.
                    showAd(MaxAdFormat.INTERSTITIAL, placement, null, nullToEmpty(data.getString("arg1")));
                    break;
                }
            case "FAIRBID_REWARD_ACK":
                {
                    String token = data.getString("arg0");
                    // A missing token becomes empty and is ignored.
                    acknowledgeReward(token != null ? token : "");
                    break;
                }
            case "FAIRBID_IS_INTERSTITIAL_AVAILABLE":
                {
                    String placement = data.getString("arg0");
                    boolean available = isInterstitialReady(placement);
                    NativeBindings.PostNativeResult(available);
                    Log.d("AppLovinMAX", "*** Is Interstitial Placement " + placement + " Available: " + available);
                    break;
                }
            case "FAIRBID_IS_AD_AVAILABLE":
                {
                    boolean available = isRewardedReady(data.getString("arg0"));
                    Log.d("AppLovinMAX", "*** Is Ads Placement " + data.getString("arg0") + " Available: " + available);
                    NativeBindings.PostNativeResult(available);
                    break;
                }
            // Accepted and answered true with no action.
            case "FAIRBID_GDPR_CONSENT":
                break;
            default:
                return false;
        }

        return true;
    }
}
