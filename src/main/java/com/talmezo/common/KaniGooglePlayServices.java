/*
 * Holds the Rope2 activity and logs each Play Games sign-in outcome to standard output. Neither
 * callback changes any state.
 */
package com.talmezo.common;

import com.talmezo.rope2.Rope2;

/**
 * Hears the Play Games sign-in results that the main activity passes on; the gps* calls
 * themselves live on the main activity.
 */
public class KaniGooglePlayServices {
	private Rope2 mMainActivity;

	public KaniGooglePlayServices(Rope2 act) {
		mMainActivity = act;
	}

	public void onSignInFailed() {
		System.out.println("KaniGooglePlayServices: sign-in failed");
	}

	public void onSignInSucceeded() {
		System.out.println("KaniGooglePlayServices: signed in");
	}
}
