// Stand-in for AppLovin MAX's MaxReward: handed to onUserRewarded; nothing in the project reads it.
package com.applovin.mediation;

public interface MaxReward {
}
