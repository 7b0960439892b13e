/*
 * Starts the promotion SDK once a background network choice is delivered through a WeakHandler,
 * and from then on opens the gifts interstitial from onResume. A static skip flag, which other
 * code can also set, makes resumes alternate between showing and skipping. The other lifecycle
 * methods are present but do nothing.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.AppLiftSDKDelegate;
import com.hf.appliftsdk.android.ui.InterstitialActivity;
import com.talmezo.rope2.Rope2;

import java.util.Map;

/**
 * Ads. AdNetworkHelper picks the network in the background and posts AD_NETWORK_SOLVED here; the
 * promotion SDK (HITFOX) is the one network this project carries, and once it is started its
 * full-screen gifts page is shown on each resume, unless SKIP_FS_DURING_NEXT_RESUME asks to skip
 * the next one. The gifts page is such a screen itself, so the resume that follows it shows
 * nothing.
 */
public class KaniAdmob implements IMessageHandler, AppLiftSDKDelegate {
	/**
	 * handleMessageFromHandler ignores any message whose what field differs from this value.
	 */
	public static final int AD_NETWORK_SOLVED = 99;

	/**
	 * Static so that code elsewhere can post to it. Each new KaniAdmob replaces it, so only the
	 * most recent instance receives messages, and only while that instance is still reachable.
	 */
	public static WeakHandler mHandler = null;
	/** Set where another screen (such as Facebook's login) takes the foreground and comes back. */
	public static boolean SKIP_FS_DURING_NEXT_RESUME = false;

	private final String mAppLiftAppId = "YOUR_APPLIFT_APP_ID";
	private final String mAppLiftSecret = "YOUR_APPLIFT_SECRET";

	private Activity mMainActivity;
	private AdNetworkHelper mAdNetworkHelper;
	/**
	 * Guards init so that a repeated AD_NETWORK_SOLVED never starts the SDK twice. onResume does
	 * nothing until this is set.
	 */
	private boolean mAppLiftStarted = false;

	public KaniAdmob(Activity act, Rope2 rope, RelativeLayout adLayout) {
		mMainActivity = act;
		// Created before the helper starts solving, so a result posted back already has a handler
		// to arrive on.
		mHandler = new WeakHandler(this);
		mAdNetworkHelper = new AdNetworkHelper(this);
		mAdNetworkHelper.solveAndHandleAdNetwork();
	}

	@Override
	public void handleMessageFromHandler(Message message) {
		if (message.what != AD_NETWORK_SOLVED) return;
		System.out.println("KaniAdmob: ad network " + mAdNetworkHelper.mAdNetwork);
		// Only the HITFOX result starts the SDK. Any other network is logged and otherwise
		// ignored.
		if (mAdNetworkHelper.mAdNetwork == AdNetworkHelper.AdNetwork.HITFOX && !mAppLiftStarted) {
			AppLiftSDK.init(mMainActivity.getApplicationContext(), this, mAppLiftAppId, mAppLiftSecret);
			mAppLiftStarted = true;
		}
	}

	@Override
	public void didChangeStatus(AppliftSdkStatus status, Map<String, String> info) {
		System.out.println("KaniAdmob: AppLift status " + status + " " + info);
	}

	public void onStart(Activity act) {
	}

	public void onStop(Activity act) {
	}

	public void onPause() {
	}

	public void onResume(Activity act) {
		if (!mAppLiftStarted) return;
		if (SKIP_FS_DURING_NEXT_RESUME) {
			SKIP_FS_DURING_NEXT_RESUME = false;
			return;
		}
		Bundle params = new Bundle();
		params.putSerializable(InterstitialActivity.PARAM_TYPE, AppLiftSDK.AppLiftInterstitialType.TYPE_GIFTS);
		InterstitialActivity.startActivity(act, params);
		// Armed after every launch, so the resume that ends the gifts screen clears the flag
		// instead of reopening the screen. The next resume then shows it again.
		SKIP_FS_DURING_NEXT_RESUME = true;
	}

	public void onDestroy(Activity act) {
	}
}
