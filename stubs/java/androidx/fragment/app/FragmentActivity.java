// Stand-in for androidx.fragment's FragmentActivity: a plain android.app.Activity that offers its
// platform fragment manager through getSupportFragmentManager().
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
