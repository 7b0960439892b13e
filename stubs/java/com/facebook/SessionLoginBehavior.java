package com.facebook;

/** Stand-in for the Facebook SDK 3.x login behaviours (sign-in service). */
public enum SessionLoginBehavior {
    /**
     * Only SSO_WITH_FALLBACK exists here; the Facebook SDK also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
