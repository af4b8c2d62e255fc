// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed (HTTP status
// and the server's error body, or -1 and the message of an I/O failure).
package com.facebook;

public class FacebookRequestError
{
    private final int statusCode;
    private final String message;

    FacebookRequestError(int statusCode, String message)
    {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString()
    {
        return "FacebookRequestError{status=" + statusCode + ", " + message + "}";
    }
}
