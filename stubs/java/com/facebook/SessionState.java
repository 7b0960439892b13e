package com.facebook;

/** Stand-in for the Facebook SDK 3.x session states (sign-in service). */
public enum SessionState {
    /**
     * The Facebook SDK also has CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED, so no
     * session here is ever seen opening or failing a login.
     */
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
