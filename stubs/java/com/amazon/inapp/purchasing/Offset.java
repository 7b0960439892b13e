package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon In-App Purchasing (v1)'s Offset: where purchase updates start. Only the
 * beginning is asked for.
 */
public final class Offset {
    public static final Offset BEGINNING = new Offset();

    private Offset() {
    }
}
