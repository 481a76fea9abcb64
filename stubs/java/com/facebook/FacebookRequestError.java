// Stand-in for the Facebook SDK.
package com.facebook;

public final class FacebookRequestError {
    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives only the code and the message, fewer fields than the SDK's string.
        return "{FacebookRequestError: errorCode: " + code + ", errorMessage: " + message + "}";
    }
}
