package com.beltetor.sdk;

/**
 * Stand-in for the GetJar SDK's user: the local account picked for a context.
 */
public class User {
    User() {
    }
}
