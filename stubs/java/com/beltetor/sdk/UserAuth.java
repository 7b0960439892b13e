package com.beltetor.sdk;

import com.beltetor.sdk.listener.EnsureUserAuthListener;

/**
 * Stand-in for the GetJar SDK's user auth. Ensuring a user answers the context's user; a context
 * without one gets the local account, as if the person picked it, unless a test has said that the
 * next account picker is closed without a pick (then the answer is null). The answer comes on a
 * background thread, as from the service.
 */
public class UserAuth {
    private static volatile boolean sSkipNextPick;
    private final GetJarContext mContext;

    public UserAuth(GetJarContext context) {
        mContext = context;
    }

    /** Test hook, not called by the app: the next account picker is closed without a pick. */
    public static void skipNextAccountPick() {
        sSkipNextPick = true;
    }

    public void ensureUserAsync(String title, final EnsureUserAuthListener listener) {
        final User user;
        synchronized (mContext) {
            if (mContext.mUser == null) {
                if (sSkipNextPick) {
                    sSkipNextPick = false;
                } else {
                    mContext.mUser = new User();
                }
            }
            user = mContext.mUser;
        }
        new Thread(() -> listener.userAuthCompleted(user), "GetJar user auth").start();
    }
}
