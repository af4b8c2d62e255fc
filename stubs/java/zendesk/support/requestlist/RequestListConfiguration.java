// Stand-in for the Zendesk SDK's RequestListConfiguration and its builder: show() starts
// RequestListActivity with this config and the ones passed (see Configuration.EXTRA_CONFIGS).
package zendesk.support.requestlist;

import android.content.Context;

import zendesk.configurations.Configuration;

public class RequestListConfiguration implements Configuration {
    @Override
    public String toString() {
        return "RequestList()";
    }

    public static class Builder {
        public void show(Context context, Configuration... configs) {
            Configuration.show(context, RequestListActivity.class, new RequestListConfiguration(), configs);
        }
    }
}
