// Stand-in for the Kiip SDK's Poptart: the reward notice a fragment shows; dismiss() closes it as the
// user would, which reaches the showing fragment's dismiss listener.
package me.kiip.sdk;

import android.content.DialogInterface;

public class Poptart implements DialogInterface {
    KiipFragmentCompat shownBy;

    Poptart() {
    }

    /** Hook: true while a fragment shows this poptart. */
    public boolean isShowing() {
        return shownBy != null;
    }

    /** Hook: closes the shown poptart; the fragment's dismiss listener runs on the main looper. */
    @Override
    public void dismiss() {
        KiipFragmentCompat fragment = shownBy;
        shownBy = null;
        if (fragment != null) {
            fragment.onPoptartDismissed(this);
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
