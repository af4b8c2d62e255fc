// Stand-in for the Zendesk SDK's Configuration: the settings a screen builder's config() returns.
// The static helpers start a screen with its own config plus the ones passed along, carried in
// the Intent under EXTRA_CONFIGS (an ArrayList, nulls dropped), where a test can read them.
package zendesk.configurations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.support.Support;

public interface Configuration extends Serializable {
    String EXTRA_CONFIGS = "zendesk.configurations";

    static void show(Context context, Class<? extends Activity> screen, Configuration own, Configuration... more) {
        if (!Support.INSTANCE.isInitialized()) {
            Log.w("Zendesk", "Support not initialised; " + screen.getSimpleName() + " not shown");
            return;
        }
        ArrayList<Configuration> configs = new ArrayList<>();
        configs.add(own);
        if (more != null) {
            configs.addAll(Arrays.asList(more));
        }
        configs.removeIf(c -> c == null);
        Intent intent = new Intent(context, screen).putExtra(EXTRA_CONFIGS, configs);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        Log.i("Zendesk", "show " + screen.getSimpleName() + " " + configs);
    }

    @SuppressWarnings("unchecked")
    static List<Configuration> from(Intent intent) {
        return (List<Configuration>) intent.getSerializableExtra(EXTRA_CONFIGS);
    }
}
