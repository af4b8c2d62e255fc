// Stand-in for the Facebook SDK's ShareDialog: showing link content records it (getLastShown) and
// logs it; the project registers no callback for its outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    private static ShareLinkContent lastShown;

    private final Activity activity;

    public ShareDialog(Activity activity)
    {
        this.activity = activity;
    }

    /** Link content can always be shared (through the web share dialog). */
    public static boolean canShow(Class<?> contentType)
    {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareLinkContent content)
    {
        synchronized (ShareDialog.class)
        {
            lastShown = content;
        }
        Log.d("FacebookStub", "share dialog from " + activity.getLocalClassName() + ": " + content.getContentUrl() + " quote " + content.getQuote());
    }

    /** The content last shown, for a test to read (null if none). */
    public static synchronized ShareLinkContent getLastShown()
    {
        return lastShown;
    }
}
