// Stand-in for the Firebase Remote Config SDK's ConfigUpdate: the keys a real-time update changed.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public final class ConfigUpdate {
    private final Set<String> updatedKeys;

    private ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = Collections.unmodifiableSet(updatedKeys);
    }

    @NonNull
    public static ConfigUpdate create(@NonNull Set<String> updatedKeys) {
        return new ConfigUpdate(updatedKeys);
    }

    @NonNull
    public Set<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
