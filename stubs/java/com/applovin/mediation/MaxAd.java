// Stand-in for AppLovin MAX's MaxAd: what a loaded ad carries.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getCreativeId();

    double getRevenue();

    String getRevenuePrecision();

    String getPlacement();
}
