/*
 * Connects the app to the Singular SDK. OnCreate registers for MRB messages and, when the
 * HORQUE_SINGULAR switch is 1, initialises Singular with handleDeviceAttribution as its
 * attribution callback. That callback copies scalar attribution values into Firebase user
 * properties through AndroidFirebaseAnalyticsImpl. The 'APPSFLYER_START_FROM_JAVA' message sets
 * Singular's custom user id, and the static methods pass events, global properties and MAX ad
 * revenue to Singular. The static initialized flag is shared by all instances, so once init
 * succeeds a later OnCreate does not repeat it.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.google.common.collect.ImmutableSet;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAppsflyerImpl implements MRBInterface {

    /**
     * Set by OnCreate and used by OnDestroy to unregister, so OnDestroy must not run before
     * OnCreate.
     */
    private HorqueActivity activity = null;

    /** Identifier-style attribution keys that must never be written to Firebase. */
    private static final Set identifierKeys = ImmutableSet.of("singular_click_id");

    //---------------------------------------------------------------------------------------
    public AndroidAppsflyerImpl() { }

    //---------------------------------------------------------------------------------------
    public void OnCreate(HorqueActivity activity) {
        this.activity = activity;
        activity.RegisterForMRBMessages(this);

        // Init runs only while initialized is false; a failed init leaves it false, so a later
        // OnCreate tries again.
        if (HorqueSwitches.HORQUE_SINGULAR == 1 && !initialized) {

            SingularConfig singularConfig = new SingularConfig(HorqueSwitches.HORQUE_SINGULAR_SDK_KEY, HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET);
            singularConfig.withFacebookAppId(HorqueSwitches.HORQUE_FACEBOOK_APP_ID);

            singularConfig.withSingularDeviceAttribution(AndroidAppsflyerImpl::handleDeviceAttribution);

            Log.d("KSB_SINGULAR", "--- INITIALIZING ---");
            initialized = Singular.init(activity, singularConfig);
            if (initialized) {
                Log.d("KSB_SINGULAR", "--- INITIALIZED ---");
            } else {
                Log.w("KSB_SINGULAR", "--- INITIALIZATION FAILED ---");
            }
        }
    }

    //---------------------------------------------------------------------------------------
    /**
     * Handle a device-attribution payload from Singular: each scalar entry is written to
     * Firebase as a "sin_"-prefixed user property.
     *
     * @param data The attribution payload from Singular
     */
    static void handleDeviceAttribution(Map data) {
        if (null == data || data.isEmpty()) { return; }

        try {
            // The raw map is cast to String-keyed entries; a non-String key throws
            // ClassCastException when read, and the catch below logs it, so the entries not yet
            // visited are not written.
            for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>)data.entrySet())) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (null == key || key.isEmpty()) { continue; }

                if (identifierKeys.contains(key)) {
                    Log.d("KSB_SINGULAR", "--- attribution key '" + key + "' skipped: identifiers are not written to Firebase");
                    continue;
                }
                // Java null and the JSON null marker both count as absent, so the property is left
                // unchanged rather than cleared.
                if (null == value || value == JSONObject.NULL) { continue; }

                // Only scalar values are written as user properties.
                if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
                    Log.w("KSB_SINGULAR", "--- attribution key '" + key + "' skipped: value is " + value.getClass().getSimpleName() + ", not a scalar");
                    continue;
                }

                // The 'sin_' prefix uses 4 of the 24 characters, so keys of up to 20 characters
                // pass, while a 21-character key gives a 25-character name and is skipped.
                String propertyName = "sin_" + key;
                if (propertyName.length() > 24) {
                    // Firebase rejects property names over 24 characters.
                    Log.w("KSB_SINGULAR", "--- attribution property '" + propertyName + "' skipped: name exceeds Firebase's 24-character limit");
                    continue;
                }

                // Numbers and Booleans are written as their toString text, e.g. 2.5 becomes '2.5'
                // and true becomes 'true'; an empty result is skipped.
                String stringValue = value.toString();
                if (stringValue.isEmpty()) { continue; }
                if (stringValue.length() > 36) {
                    // Over-length values are only logged, not trimmed.
                    Log.w("KSB_SINGULAR", "--- attribution value for '" + propertyName + "' is " + stringValue.length() + " characters; Firebase's limit is 36 and will drop it");
                }

                // Before Firebase's OnCreate this pair is stored and replayed later rather than
                // lost.
                AndroidFirebaseAnalyticsImpl.setUserProperty(propertyName, stringValue);
            }

        } catch (Exception e) {
            // One failing entry stops the remaining ones, but nothing propagates back to
            // Singular's callback caller.
            Log.e("KSB_SINGULAR", "--- handleDeviceAttribution error", e);
        }
    }

    //---------------------------------------------------------------------------------------
    public void OnDestroy() {
        activity.UnregisterForMRBMessages(this);
    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean RespondToMessage(Bundle bundle) {

        // Returns false for a missing or unrecognised 'what', leaving the message unhandled by
        // this object; only the start request returns true.
        String messageWhat = bundle.getString("what");
        if (messageWhat == null) {
            return false;
        }

        // Are we one of the strings we wanna handle?
        switch(messageWhat) {
            case "APPSFLYER_START_FROM_JAVA":
                handleStartRequest(bundle);
                return true;
        }

        return false;
    }

    /**
     * Static and volatile, so the value written by OnCreate is seen by isInitialized from any
     * thread and across instances.
     */
    private static volatile boolean initialized = false;

    /** True once Singular.init has succeeded. */
    public static boolean isInitialized() {
        return initialized;
    }

    private void handleStartRequest(Bundle messageBundle) {

        if (HorqueSwitches.HORQUE_SINGULAR == 1) {
            Log.d("KSB_SINGULAR", "--- STARTING ---");
            // A null or empty 'arg0' leaves Singular's current custom user id in place.
            final String customerUserId = messageBundle.getString("arg0");
            if (null != customerUserId && !customerUserId.isEmpty()) {
                Singular.setCustomUserId(customerUserId);
            }
        }
    }

    //---------------------------------------------------------------------------------------
    public static void logEvent(String eventName, @Nullable List<Object> args) {
        if (HorqueSwitches.HORQUE_SINGULAR != 1) {
            return;
        }

        if (args == null) {
            Singular.event(eventName);
            return;
        }

        try {
            // args is a flat list of name, value pairs
            JSONObject eventParams = new JSONObject();
            // Pairs are read at even indexes and an odd trailing element is ignored: with 3 items
            // the loop runs once for indexes 0 and 1, then stops because 2 + 1 is not below 3.
            for (int i = 0; i + 1 < args.size(); i += 2) {
                eventParams.put((String)args.get(i), args.get(i + 1));
            }
            Singular.eventJSON(eventName, eventParams);
        } catch (ClassCastException | JSONException e) {
            Log.e("KSB_SINGULAR", "--- logEvent error", e);
        }
    }

    //---------------------------------------------------------------------------------------
    public static void setUserProperty(String name, String value) {
        // A null value unsets the global property instead of storing null.
        if (value == null) {
            removeUserProperty(name);
            return;
        }

        Singular.setGlobalProperty(name, value, true); // overwrite an existing value
    }

    //---------------------------------------------------------------------------------------
    public static void removeUserProperty(String name) {
        Singular.unsetGlobalProperty(name);
    }

    //---------------------------------------------------------------------------------------
    /** Reports the revenue of a MAX ad impression to Singular. */
    public static void logAdImpression(MaxAd maxAd, String adType) {
        if (HorqueSwitches.HORQUE_SINGULAR != 1) {
            return;
        }

        // Revenue is reported in USD under the 'AppLovinMAX' source, with the ad's placement,
        // network, ad unit and revenue precision attached and adType passed through as given.
        Singular.adRevenue(new SingularAdData("AppLovinMAX", "USD", maxAd.getRevenue())
                .withAdType(adType)
                .withAdPlacementName(maxAd.getPlacement())
                .withNetworkName(maxAd.getNetworkName())
                .withAdUnitId(maxAd.getAdUnitId())
                .withPrecision(maxAd.getRevenuePrecision()));
    }
}
