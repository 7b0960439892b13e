/*
 * Exception that carries a numeric error type next to its message. The message is also passed to
 * Exception, so getMessage and getErrorMessage return the same text.
 */
package com.hf.appliftsdk.android.errors;

/**
 * An SDK failure with its type (0: server error, 1: no data, 2: no connection) and an optional
 * message; the message is null when none was given.
 */
public class InterstitialError extends Exception {

    private final int mErrorType;
    private final String mErrorMessage;

    public InterstitialError(int errorType) {
        // Delegates with a null message, so getMessage also returns null for errors built from a
        // type alone.
        this(errorType, null);
    }

    public InterstitialError(int errorType, String errorMessage) {
        super(errorMessage);
        mErrorType = errorType;
        mErrorMessage = errorMessage;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
