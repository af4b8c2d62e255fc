// Stand-in for the Singular SDK's device-attribution callback: receives the attribution data.
package com.singular.sdk;

import java.util.Map;

public interface SingularDeviceAttributionHandler {
    void onDeviceAttributionInfoReceived(Map<String, Object> attributionData);
}
