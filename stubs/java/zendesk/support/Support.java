// Stand-in for the Zendesk SDK's Support singleton: init attaches it to an initialised Zendesk;
// the help center, request and request-list screens open only after that.
package zendesk.support;

import android.util.Log;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk core) {
        if (core == null || !core.isInitialized()) {
            Log.e("Zendesk", "Support init refused: Zendesk not initialised");
            return;
        }
        zendesk = core;
    }

    public boolean isInitialized() {
        return zendesk != null;
    }
}
