// Stand-in for the Facebook SDK's WebDialog: a plain Dialog that keeps the action and parameters
// it was built with. A test completes the last shown one through completeLastShown; Back cancels it.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.facebook.FacebookException;

public class WebDialog extends Dialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder
    {
        private final Context context;
        private final String applicationId;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String applicationId, String action, Bundle parameters)
        {
            this.context = context;
            this.applicationId = applicationId;
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener)
        {
            this.listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(this);
        }
    }

    private static WebDialog lastShown;

    private final String applicationId;
    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Builder builder)
    {
        super(builder.context);
        applicationId = builder.applicationId;
        action = builder.action;
        parameters = builder.parameters;
        listener = builder.listener;
        // Shows just the action name as text, whereas the SDK's dialog loads the Facebook dialog
        // page in a WebView.
        TextView content = new TextView(builder.context);
        content.setText(action);
        setContentView(content);
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling reports a plain FacebookException, but the SDK reports
                // FacebookOperationCanceledException, so a check for that subclass will not match
                // here.
                complete(null, new FacebookException("User canceled dialog"));
            }
        });
    }

    @Override
    public void show()
    {
        super.show();
        synchronized (WebDialog.class)
        {
            lastShown = this;
        }
        Log.d("FacebookStub", "web dialog " + action + " (app " + applicationId + "): " + parameters);
    }

    /** The last dialog shown, for a test to read its action and parameters (null if none). */
    public static synchronized WebDialog getLastShown()
    {
        return lastShown;
    }

    /** Completes the last shown dialog with these result values, or as cancelled when values is null. */
    public static void completeLastShown(Bundle values)
    {
        WebDialog dialog = getLastShown();
        if (dialog != null)
            dialog.complete(values, values == null ? new FacebookException("User canceled dialog") : null);
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getParameters()
    {
        return parameters;
    }

    private void complete(final Bundle values, final FacebookException error)
    {
        if (completed)
            return;
        completed = true;
        if (isShowing())
            dismiss();
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onComplete(values, error);
            }
        });
    }
}
