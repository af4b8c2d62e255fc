// Stand-in for the Helpshift SDK's obfuscated support-provider class a_2: a() hands out the one
// provider that b_2.a(a_2) registers before the install.
package com.helpshift;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }
}
