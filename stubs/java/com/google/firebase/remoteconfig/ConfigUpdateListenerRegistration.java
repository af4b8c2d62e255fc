// Stand-in for the Firebase Remote Config SDK's ConfigUpdateListenerRegistration: removes a listener.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
