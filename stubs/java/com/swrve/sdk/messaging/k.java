// Stand-in for the Swrve SDK's in-app message (obfuscated name kept): one message whose custom button
// carries an action.
package com.swrve.sdk.messaging;

public class k {
    private final String buttonAction;

    /** A message whose custom button, when pressed, hands buttonAction to the custom-button listener. */
    public k(String buttonAction) {
        this.buttonAction = buttonAction;
    }

    public String getButtonAction() {
        return buttonAction;
    }
}
