// Stand-in for Google Play services' AppSetIdClient: answers one random App Set id per process, through
// a Task whose listeners run on the main looper.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSetIdClient {
    private static final String APP_SET_ID = UUID.randomUUID().toString();

    AppSetIdClient() {
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return Tasks.forResult(new AppSetIdInfo(APP_SET_ID));
    }
}
