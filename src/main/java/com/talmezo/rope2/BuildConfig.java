package com.talmezo.rope2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
