// Stand-in for the Kiip SDK's KiipFragmentCompat: a retained, view-less fragment that shows poptarts
// and reports their dismissal to its listener.
package me.kiip.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class KiipFragmentCompat extends Fragment {
    static volatile Poptart shown;

    private DialogInterface.OnDismissListener dismissListener;

    public KiipFragmentCompat() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showPoptart(Poptart poptart) {
        if (poptart == null) {
            return;
        }
        Log.d("Kiip", "showing poptart");
        poptart.shownBy = this;
        shown = poptart;
    }

    void onPoptartDismissed(final Poptart poptart) {
        if (shown == poptart) {
            shown = null;
        }
        final DialogInterface.OnDismissListener listener = dismissListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDismiss(poptart);
                }
            });
        }
    }

    /** Hook: the poptart shown last and not yet dismissed, or null. */
    public static Poptart shownPoptart() {
        return shown;
    }
}
