package com.facebook;

/** Stand-in for the Facebook SDK 3.x audience of published posts (sign-in service). */
public enum SessionDefaultAudience {
    /**
     * Only FRIENDS exists here; the Facebook SDK also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
