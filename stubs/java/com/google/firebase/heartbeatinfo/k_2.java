// Stand-in for an outside helper class under this obfuscated name: its caller builds an immutable
// set of the arguments, which Guava's ImmutableSet does.
package com.google.firebase.heartbeatinfo;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public final class k_2 {
    private k_2() {
    }

    public static Set<String> a(String... items) {
        return ImmutableSet.copyOf(items);
    }
}
