// Stand-in for the Helpshift SDK's obfuscated user-info class l.a_2, the type that
// Support.Delegate.authenticationFailed receives; nothing here raises one.
package com.helpshift.l;

public final class a_2 {
    private a_2() {
    }
}
