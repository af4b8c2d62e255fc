// Stand-in for the Fyber SDK's RequestError: why a request could not be made.
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED("The SDK has not been started"),
    NULL_CONTEXT_REFERENCE("The context is null");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
