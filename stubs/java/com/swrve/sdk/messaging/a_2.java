// Stand-in for the Swrve SDK's custom-button listener (obfuscated name kept).
package com.swrve.sdk.messaging;

public interface a_2 {
    /** A shown message's custom button was pressed; action is the button's action. */
    void a(String action);
}
