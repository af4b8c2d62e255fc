/*
 * Ties the Kiip rewards SDK to the activity lifecycle and native MRB messages. Init is static and
 * runs with the application. OnCreate mounts or recovers a headless KiipFragmentCompat that shows
 * every poptart, so onPoptart needs OnCreate to have run. OnStart opens a Kiip session and
 * installs a listener that forwards currency rewards to native code, OnStop ends the session, and
 * poptarts returned by either are shown only while an activity is attached. The one command,
 * INVOKE_KIIP_REWARD, sets the user id, saves a moment and reports whether a poptart was shown.
 */
package com.privera.android.horque.thirdparty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class AndroidKiipImpl implements MRBInterface
{
    /**
     * Fragment that displays poptarts; found again by the "kiip_fragment_tag" tag after the
     * activity is recreated.
     */
    private KiipFragmentCompat fragment;

    private HorqueActivity activity = null;

    public static void Init(HorqueApplication application)
    {
        Kiip.init(application, HorqueSwitches.HORQUE_KIIP_KEY, HorqueSwitches.HORQUE_KIIP_SECRET);
    }

    public void OnCreate(HorqueActivity horqueActivity, Bundle savedInstanceState)
    {
        activity = horqueActivity;

        // Mount a Kiip fragment
        if (savedInstanceState != null)
        {
            // re-retrieve instance of the fragment that was retained from the previous instance
            fragment = (KiipFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
        }
        else
        {
            // On a fresh start a new fragment is added under the tag; commitAllowingStateLoss lets
            // the commit go through even after the activity state was saved.
            fragment = new KiipFragmentCompat();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "kiip_fragment_tag")
                    .commitAllowingStateLoss();
        }

        activity.RegisterForMRBMessages(this);
    }

    public void OnStart()
    {
        // These guards make OnStart do nothing before OnCreate, after OnDestroy, or when Kiip has
        // no instance.
        if (activity != null)
        {
            if (Kiip.getInstance() != null)
            {
                Kiip.getInstance().startSession(new Kiip.Callback() {
                    @Override
                    public void onFailed(Kiip manager, Exception exception) {
                    }

                    @Override
                    public void onFinished(Kiip manager, Poptart poptart) {
                        // activity is checked inside the callback because the callback may arrive
                        // after OnDestroy has cleared it.
                        if (activity != null)
                        {
                            // Handle the poptart event
                            onPoptart(poptart);
                            Log.d("Horque", "Kiip startSession callback: onFinished called");
                        }
                    }
                });

                Kiip.OnContentListener listener = new Kiip.OnContentListener()
                {
                    @Override
                    public void onContent(String transactionId, int quantity, String name, String signature)
                    {
                        if (NativeBindings.IsDevServer())
                        {
                            Log.d("Horque", "Kiip onContent callback: " + transactionId);
                        }

                        // Passes transactionId, quantity, name and signature unchanged to native
                        // code.
                        NativeBindings.SendNativeMessage("KIIP_CURRENCY_REWARD_RECEIVED", transactionId, quantity, name, signature);
                    }
                };

                Kiip.getInstance().setOnContentListener(listener);
            }
        }
    }

    public void OnStop()
    {
        Kiip.getInstance().endSession(new Kiip.Callback() {
            @Override
            public void onFailed(Kiip manager, Exception exception) {
            }

            @Override
            public void onFinished(Kiip manager, Poptart poptart) {
                if (activity != null)
                {
                    // Handle the poptart event
                    onPoptart(poptart);
                    Log.d("Horque", "Kiip endSession callback: onFinished called");
                }
            }
        });
    }

    public void onPoptart(Poptart poptart)
    {
        fragment.showPoptart(poptart);
    }

    public void OnDestroy()
    {
        activity.UnregisterForMRBMessages(this);
        activity = null;
    }

    /**
     * Handles only INVOKE_KIIP_REWARD, and only while an activity is attached and Kiip has an
     * instance; otherwise returns false. equals is called on the literal, so a missing "what"
     * simply does not match.
     */
    @Override
    public boolean RespondToMessage(Bundle extras)
    {
        boolean handled = false;
        if (activity != null)
        {
            if (Kiip.getInstance() != null)
            {
                if( "INVOKE_KIIP_REWARD".equals( extras.getString( "what" ) ) )
                {
                    handled = true;

                    String userid = extras.getString("arg0");
                    Kiip.getInstance().setUserId( userid );

                    // Each callback path sends exactly one KIIP_MOMENT_ONFINISHED: true only when
                    // onFinished gets a non-null poptart, false for a null poptart or for
                    // onFailed.
                    Kiip.getInstance().saveMoment( "ks2/android", new Kiip.Callback()
                    {
                        @Override
                        public void onFinished(Kiip manager, Poptart poptart)
                        {
                            // The dismiss listener is set on every finish, before any poptart is
                            // shown, so native code gets KIIP_MOMENT_DISMISSED when that dialog
                            // closes.
                            fragment.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    NativeBindings.SendNativeMessage("KIIP_MOMENT_DISMISSED");
                                }
                            });

                            Log.d("Horque", "Kiip saveMoment callback: onFinished called");
                            boolean poptartShown = (poptart != null);

                            if (poptartShown)
                            {
                                onPoptart(poptart);
                            }

                            NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", poptartShown);
                        }

                        @Override
                        public void onFailed(Kiip manager, Exception exception)
                        {
                            // There was a problem using Kiip
                            Log.d("Horque", "Kiip saveMoment callback: onFailed called");
                            NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", false);
                        }
                    } );

                }
            }
        }

        return handled;
    }
}
