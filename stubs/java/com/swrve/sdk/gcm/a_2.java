// Stand-in for the Swrve SDK's push-notification listener (obfuscated name kept).
package com.swrve.sdk.gcm;

import android.os.Bundle;

public interface a_2 {
    /** A push was opened; extras are the push's data (with its deep link, if any). */
    void a(Bundle extras);
}
