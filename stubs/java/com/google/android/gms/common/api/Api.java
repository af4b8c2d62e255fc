// Stand-in for Google Play services' Api: names an API a GoogleApiClient connects, and whether it
// needs a signed-in account to count as connected.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;
    private final boolean needsSignIn;

    public Api(String name, boolean needsSignIn) {
        this.name = name;
        this.needsSignIn = needsSignIn;
    }

    public String getName() {
        return name;
    }

    public boolean needsSignIn() {
        return needsSignIn;
    }
}
