// Stand-in for the Zendesk SDK's RequestListActivity: the screen listing the user's tickets,
// started by builder().show(context, configs...).
package zendesk.support.requestlist;

import android.app.Activity;

public class RequestListActivity extends Activity {
    public static RequestListConfiguration.Builder builder() {
        return new RequestListConfiguration.Builder();
    }
}
