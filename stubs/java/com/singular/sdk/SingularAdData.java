// Stand-in for the Singular SDK's SingularAdData: one ad impression's revenue and details.
package com.singular.sdk;

/**
 * Carries one ad impression's revenue; each with setter stores its argument and returns the same
 * object for chaining.
 */
public class SingularAdData {
    public final String mediationPlatform;
    public final String currency;
    public final double revenue;
    public String adType;
    public String adPlacementName;
    public String networkName;
    public String adUnitId;
    public String precision;

    public SingularAdData(String mediationPlatform, String currency, double revenue) {
        this.mediationPlatform = mediationPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public SingularAdData withAdPlacementName(String adPlacementName) {
        this.adPlacementName = adPlacementName;
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public SingularAdData withPrecision(String precision) {
        this.precision = precision;
        return this;
    }
}
