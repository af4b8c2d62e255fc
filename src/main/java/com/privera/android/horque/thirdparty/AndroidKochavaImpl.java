/*
 * Starts Kochava tracking when the activity is created and answers two native MRB commands:
 * KOCHAVA_GDPR_CONSENT grants consent, and GET_KOCHAVA_DEVICE_ID posts the tracker's device id
 * straight back through PostNativeResult.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.kochava.base.Tracker;

public class AndroidKochavaImpl implements MRBInterface {
    private HorqueActivity activity = null;

    public void OnCreate(HorqueActivity horqueActivity, Bundle savedInstanceState) {
        activity = horqueActivity;
        activity.RegisterForMRBMessages(this);
        // The configuration takes the activity and the app GUID from HorqueSwitches, and configure
        // runs on each OnCreate.
        Tracker.configure(new Tracker
                .Configuration(activity)
                .setAppGuid(HorqueSwitches.HORQUE_KOCHAVA_APP_ID) // Kochava App Guid
                .setLogLevel(3)
        );
    }

    public void OnResume() {
    }

    public void OnPause() {
    }

    public void OnDestroy() {
        activity.UnregisterForMRBMessages(this);
    }

    public String GetKochavaDeviceId() {
        return Tracker.getDeviceId();
    }

    /**
     * Returns true for the two recognized commands; any other command or a missing "what" gives
     * false.
     */
    @Override
    public boolean RespondToMessage(Bundle extras)
    {
        boolean handled = false;
        String what = extras.getString("what");
        if (what != null)
        {
            switch (what)
            {
                case "KOCHAVA_GDPR_CONSENT":
                    handled = true;
                    Tracker.setConsentGranted(true);
                    break;

                case "GET_KOCHAVA_DEVICE_ID":
                    handled = true;
                    String deviceId = GetKochavaDeviceId();
                    NativeBindings.PostNativeResult(deviceId);
                    break;
            }
        }

        return handled;
    }
}
