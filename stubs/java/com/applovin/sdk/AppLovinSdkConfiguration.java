// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: the value handed to the
// initialization callback; nothing in the project reads it.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
