// Stand-in for the Singular SDK's SingularConfig: the keys and options handed to Singular.init.
package com.singular.sdk;

/**
 * Holds keys and options; Singular.init refuses a null or empty key.
 */
public class SingularConfig {
    final String apiKey;
    final String secret;
    String facebookAppId;
    SingularDeviceAttributionHandler deviceAttributionHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.deviceAttributionHandler = handler;
        return this;
    }
}
