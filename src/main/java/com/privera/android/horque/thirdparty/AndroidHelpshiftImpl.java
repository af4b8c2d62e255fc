/*
 * Connects the Helpshift support SDK to native MRB commands. Init runs with the application and
 * the credentials from HorqueSwitches; OnCreate registers for messages and makes this object the
 * Support delegate. Native code builds options in steps that share the config, customMetadata and
 * tags fields: HELPSHIFT_INIT_CUSTOM_DATA resets them, the SET commands fill them, and
 * HELPSHIFT_END_CUSTOM_DATA packs tags and metadata into config, which the show commands then pass
 * to Support. Of the delegate callbacks, only sessionEnded acts, forwarding
 * HELPSHIFT_SESSION_ENDED.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.a_2;
import com.helpshift.b_2;
import com.helpshift.e_2;
import com.helpshift.exceptions.InstallException;
import com.helpshift.f_2;
import com.helpshift.support.Support;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AndroidHelpshiftImpl implements Support.Delegate, MRBInterface
{
    private HorqueActivity activity = null;
    /**
     * Options map passed to showConversation and showFAQs; it stays empty until
     * HELPSHIFT_INIT_CUSTOM_DATA adds defaults.
     */
    private HashMap<String, Object> config = new HashMap<>();
    private HashMap<String, Object> customMetadata = new HashMap<>();
    private ArrayList<String> tags = new ArrayList<>();


    /**
     * Static, taking the application: builds an f_2 from a builder given R.drawable.notification
     * and passes it, with the API key, domain and app id, to b_2.a. An InstallException is logged,
     * not rethrown.
     */
    public static void Init(HorqueApplication application)
    {
        f_2 config = new f_2.a_2()
                .a(R.drawable.notification).a();
        b_2.a(a_2.a());

        try
        {
            b_2.a(application,
                    HorqueSwitches.HORQUE_HELPSHIFT_API_KEY,
                    HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN,
                    HorqueSwitches.HORQUE_HELPSHIFT_APP_ID,
                    config);
        }
        catch (InstallException installException)
        {
            Log.e("Horque", "invalid install credentials : ", installException);
        }
    }

    public void OnCreate(HorqueActivity horqueActivity, Bundle savedInstanceState)
    {
        activity = horqueActivity;

        activity.RegisterForMRBMessages(this);

        // Set the delegate to this class via the optional callbacks interface
        Support.setDelegate(this);
    }

    public void OnDestroy()
    {
        activity.UnregisterForMRBMessages(this);
        // Clears the delegate set in OnCreate.
        Support.setDelegate(null);
    }

    /**
     * Replaces all three collections with new ones, dropping earlier options, metadata and tags,
     * then sets defaults: email required, search shown on a new conversation, no resolution
     * question.
     */
    private void initCustomData()
    {
        config = new HashMap<>();
        customMetadata = new HashMap<>();
        tags = new ArrayList<>();

        config.put("requireEmail", true);
        config.put("showSearchOnNewConversation", true);
        config.put("showConversationResolutionQuestion", false);
    }

    private void setCustomData(String key, String value)
    {
        customMetadata.put(key, value);
    }

    private void addCustomTag(String tag)
    {
        tags.add(tag);
    }

    /**
     * Only "hide" and "show" change enableContactUs; any other mode keeps the current setting.
     * "hide" maps to AFTER_VIEWING_FAQS.
     */
    private void setContactUsMode(String mode)
    {
        if (mode.equals("hide"))
        {
            config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
        }
        else if (mode.equals("show"))
        {
            config.put("enableContactUs", Support.EnableContactUs.ALWAYS);
        }
    }

    /**
     * Copies tags into a String array under "hs-tags" and stores the customMetadata map itself in
     * config. Because config holds that same map, later SET_CUSTOM_DATA values still reach config,
     * but tags added after this call appear only after another END.
     */
    private void applyCustomData()
    {
        String[] tagArray = new String[tags.size()];
        tagArray = tags.toArray(tagArray);
        customMetadata.put("hs-tags", tagArray);
        config.put("hs-custom-metadata", customMetadata);
    }

    @Override
    public boolean RespondToMessage(Bundle extras)
    {
        boolean handled = false;
        String what = extras.getString("what");
        if (what != null)
        {
            switch (what)
            {
                case "HELPSHIFT_SHOW_CONVERSATION":
                    handled = true;
                    // Each show command first forces showConversationResolutionQuestion off,
                    // overriding any earlier value in config.
                    config.put("showConversationResolutionQuestion", false);
                    Support.showConversation (activity, config);
                    break;

                case "HELPSHIFT_SHOW_FAQ":
                    handled = true;
                    config.put("showConversationResolutionQuestion", false);
                    Support.showFAQs (activity, config);
                    break;

                case "HELPSHIFT_SHOW_WHATSNEW_FAQ":
                    handled = true;
                    config.put("showConversationResolutionQuestion", false);
                    // This call receives a section id, not config, so the put above only affects
                    // later show calls.
                    Support.showFAQSection(activity, "308");
                    break;

                case "HELPSHIFT_GET_NOTIFICATION_COUNT":
                    handled = true;

                    int count = Support.getNotificationCount();
                    NativeBindings.PostNativeResult(count);
                    break;

                case "HELPSHIFT_INIT_CUSTOM_DATA":
                    handled = true;
                    initCustomData();
                    break;

                case "HELPSHIFT_SET_CUSTOM_DATA":
                    handled = true;
                    setCustomData(extras.getString("arg0"), extras.getString("arg1"));
                    break;

                case "HELPSHIFT_SET_CUSTOM_TAG":
                    handled = true;
                    addCustomTag(extras.getString("arg0"));
                    break;

                case "HELPSHIFT_SET_CUSTOM_CONTACTUS":
                    handled = true;
                    setContactUsMode(extras.getString("arg0"));
                    break;

                case "HELPSHIFT_END_CUSTOM_DATA":
                    handled = true;
                    applyCustomData();
                    break;
            }
        }

        return handled;
    }

    //region Helpshift
    @Override
    public void sessionBegan()
    {

    }

    @Override
    public void sessionEnded()
    {
        Log.e("Horque", "helpshiftSessionEnded");
        NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
    }

    @Override
    public void newConversationStarted(String newConversationMessage)
    {

    }

    @Override
    public void conversationEnded()
    {

    }

    @Override
    public void userRepliedToConversation(String newMessage)
    {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback)
    {

    }

    @Override
    public void displayAttachmentFile(File image)
    {

    }

    @Override
    public void didReceiveNotification(int newCount)
    {

    }

    @Override
    public void authenticationFailed(e_2 errorReason, com.helpshift.l.a_2 userInfo)
    {

    }
    //endregion

}
