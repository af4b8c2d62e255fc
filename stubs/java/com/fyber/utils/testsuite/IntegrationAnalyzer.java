// Stand-in for the Fyber SDK's integration test suite screen: there is none here; the call is logged.
package com.fyber.utils.testsuite;

import android.app.Activity;
import android.util.Log;

public final class IntegrationAnalyzer {
    private IntegrationAnalyzer() {
    }

    public static void showTestSuite(Activity activity) {
        Log.i("Fyber", "showTestSuite");
    }
}
