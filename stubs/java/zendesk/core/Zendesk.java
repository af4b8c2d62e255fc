// Stand-in for the Zendesk SDK's Zendesk core singleton: init keeps the account's url, app id and
// client id in memory and refuses empty ones, as the SDK does; setIdentity needs an init first.
package zendesk.core;

import android.content.Context;
import android.util.Log;

public enum Zendesk {
    INSTANCE;

    private String url;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String appId, String clientId) {
        if (isEmpty(zendeskUrl) || isEmpty(appId) || isEmpty(clientId)) {
            Log.e("Zendesk", "init refused: url, application id and client id must not be empty");
            return;
        }
        url = zendeskUrl;
        applicationId = appId;
        oauthClientId = clientId;
        Log.i("Zendesk", "initialised for " + zendeskUrl);
    }

    public void setIdentity(Identity id) {
        if (!isInitialized()) {
            Log.e("Zendesk", "setIdentity ignored: not initialised");
            return;
        }
        identity = id;
        Log.i("Zendesk", "identity " + id);
    }

    public boolean isInitialized() {
        return url != null;
    }

    public String getUrl() {
        return url;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getOauthClientId() {
        return oauthClientId;
    }

    public Identity getIdentity() {
        return identity;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
