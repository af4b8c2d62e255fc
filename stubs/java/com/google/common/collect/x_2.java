// Stand-in for an outside helper class under this obfuscated name: its caller builds an immutable
// list of the arguments, which Guava's ImmutableList does.
package com.google.common.collect;

import java.util.List;

public final class x_2 {
    private x_2() {
    }

    public static List<Object> v(Object... items) {
        return ImmutableList.copyOf(items);
    }
}
