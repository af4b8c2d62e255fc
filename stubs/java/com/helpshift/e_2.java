// Stand-in for the Helpshift SDK's obfuscated authentication-failure reason e_2, the type that
// Support.Delegate.authenticationFailed receives; nothing here raises one.
package com.helpshift;

public final class e_2 {
    private e_2() {
    }
}
