package com.beltetor.sdk.listener;

import com.beltetor.sdk.User;

/**
 * Stand-in for the GetJar SDK's user auth callback: the user, or null when none was picked.
 */
public interface EnsureUserAuthListener {
    void userAuthCompleted(User user);
}
