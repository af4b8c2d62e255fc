// Stand-in for an outside class under this obfuscated name, called once at the top of the
// activity's onCreate. Nothing in the project shows what it does, so this plain stand-in does nothing.
package androidx.loader.app.services;

import android.content.Context;

public final class l_2 {
    private l_2() {
    }

    public static void j(Context context) {
    }
}
