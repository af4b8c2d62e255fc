// Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse: an error code and message.
package com.fyber.currency;

public final class VirtualCurrencyErrorResponse {
    private final String errorCode;
    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
