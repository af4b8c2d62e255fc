// Stand-in for the Zendesk SDK's HelpCenterActivity: the help center screen, started by
// builder()...show(context, configs...).
package zendesk.support.guide;

import android.app.Activity;

public class HelpCenterActivity extends Activity {
    public static HelpCenterConfiguration.Builder builder() {
        return new HelpCenterConfiguration.Builder();
    }
}
