// Stand-in for the Facebook SDK's GameRequestDialog: showing a game request records its content
// (getLastShown) and logs it; the project registers no callback for its outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
    private static GameRequestContent lastShown;

    public GameRequestDialog(Activity activity)
    {
    }

    public static void show(Activity activity, GameRequestContent content)
    {
        synchronized (GameRequestDialog.class)
        {
            lastShown = content;
        }
        Log.d("FacebookStub", "game request dialog from " + activity.getLocalClassName() + ": " + content);
    }

    /** The content last shown, for a test to read (null if none). */
    public static synchronized GameRequestContent getLastShown()
    {
        return lastShown;
    }
}
