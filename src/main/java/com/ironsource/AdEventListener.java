/*
 * Declares callbacks for ad lifecycle events such as load, open, click, reward and close, each
 * returning a VoidResult that may be null.
 */
package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

import common.VoidResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdEventListener {
    @Nullable
    VoidResult onAdClicked();

    @Nullable
    VoidResult onAdClosed();

    /**
     * The error argument may be null, so implementations must handle a failed load that carries no
     * IronSourceError details.
     */
    @Nullable
    VoidResult onAdLoadFailed(@Nullable IronSourceError ironSourceError);

    /**
     * Unlike the failure callbacks, the loaded callback's r1_2 argument is declared non-null.
     */
    @Nullable
    VoidResult onAdLoaded(@NotNull r1_2 adInfo);

    @Nullable
    VoidResult onAdOpened();

    @Nullable
    VoidResult onAdReady();

    @Nullable
    VoidResult onAdRewarded();

    @Nullable
    VoidResult onAdShowFailed(@Nullable IronSourceError ironSourceError);
}
