package com.facebook;

/** Stand-in for the Facebook SDK 3.x error that tells of a person cancelling (sign-in service). */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
