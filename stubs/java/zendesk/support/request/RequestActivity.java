// Stand-in for the Zendesk SDK's ticket screen RequestActivity: builder() makes the request
// config (subject, custom fields, tags) that the other screens carry along.
package zendesk.support.request;

import android.app.Activity;

public class RequestActivity extends Activity {
    public static RequestConfiguration.Builder builder() {
        return new RequestConfiguration.Builder();
    }
}
