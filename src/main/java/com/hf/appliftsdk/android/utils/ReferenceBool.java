/*
 * Mutable holder: the callee writes the public field and the caller reads it after the call
 * returns.
 */
package com.hf.appliftsdk.android.utils;

/**
 * A boolean that a callee can set for its caller (an out parameter).
 */
public class ReferenceBool {
    public boolean value;

    public ReferenceBool(boolean value) {
        this.value = value;
    }
}
