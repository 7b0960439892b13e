/*
 * Turns app requests into Android activity actions and holds a few static properties. The static
 * open and notification methods only post codes to the static mHandler created by the constructor,
 * and the switch in handleMessageFromHandler acts on those same codes using mMainActivity.
 * setProperty and getProperty read and write static strings. getProperty hands any name it does
 * not recognise to KaniFacebook.cleanUsersName and returns the result. Before construction
 * mHandler is null, so the posting methods do nothing, and mVersion and mModel are null.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

public class KaniCommon implements IMessageHandler
{
	Activity mMainActivity;
	private static WeakHandler mHandler;

	@Override
	public void handleMessageFromHandler(Message message) {
		switch(message.what) {

		case (OPEN_LICENSE_URL) :
			// ACTION_VIEW opens the URL in whichever installed app handles it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/rope/license"));
			mMainActivity.startActivity(browserIntent);
			break;

		case(OPEN_DEEMY_MAIL):
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL must be given as a String array, even for a single address.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@publisher.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "RopeEscape");
			// The chooser lets the user pick a mail app instead of forcing a default one.
			mMainActivity.startActivity(Intent.createChooser(emailIntent, "RopeEscape"));
			break;
			
		case(TEST_NOTIFICATION):
			System.out.println("asd notifikaatio");
			break;

		default:
			break;
		}
	};


	public static final int OPEN_LICENSE_URL = 0;
	public static final int OPEN_DEEMY_MAIL = 1;
	public static final int TEST_NOTIFICATION = 2;


	/**
	 * Volatile makes writes from setProperty visible to other threads without locking. The values
	 * remain "-2" until set.
	 */
	public static volatile String C1 = "-2";
	public static volatile String C2 = "-2";
	private static String mVersion;
	private static String mModel;

	public KaniCommon(Activity act) {
		mMainActivity = act;
		mHandler = new WeakHandler(this);
		mVersion = VersionHack.getVersion(act);
		mModel = VersionHack.getDeviceModel();
	}
	/**
	 * Returns ANDROID_ID, or "-1" if the lookup throws.
	 */
	public String getDeviceID() {
		String retval = "";
		try {
			retval = Settings.Secure.getString(mMainActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		} catch (Exception ex) {
			System.out.println("Exception at KaniCommon : getDeviceID() : " + ex.toString());
			retval = "-1";
		}
		return retval;
	}

	public static void openLicenseUrl() {
		System.out.println("openUrl!");
		if(mHandler != null) mHandler.sendEmptyMessage(OPEN_LICENSE_URL);
	}

	public static void openDeemyMail() {
		System.out.println("openDeemyMail!");
		if(mHandler != null) mHandler.sendEmptyMessage(OPEN_DEEMY_MAIL);
	}

	public static void setUILowFlagIfPossible(View view)
	{
		// MinLevel14 is only called on ICE_CREAM_SANDWICH (API 14) or newer, and it receives the
		// root view of the given view rather than the view itself.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			View rootView = view.getRootView();
			MinLevel14.setUIFlagLowProfile(rootView);
		}
	}

	/**
	 * Names are matched case-insensitively. If either argument is null, or the name is not
	 * recognised, nothing happens.
	 */
	public static void setProperty(String propname,String propvalue)
	{
		if(propname != null && propvalue != null)
		{
			if(propname.equalsIgnoreCase("language")) L.setLanguage(propvalue);
			
			if(propname.equalsIgnoreCase("c1"))
			{
				C1=propvalue;
			}

			if(propname.equalsIgnoreCase("c2"))
			{
				C2=propvalue;
			}

			if(propname.equalsIgnoreCase("debugvalue"))
			{
			}
		}
	}

	/**
	 * Returns "-1" for a null name and mVersion or mModel for "version" or "model" in any case.
	 * For example, getProperty("abc") returns KaniFacebook.cleanUsersName("abc").
	 */
	public static String getProperty(String propname)
	{
		String returnValue = "-1";

		if(propname != null)
		{
			if(propname.equalsIgnoreCase("version"))
			{
				returnValue = mVersion;
			} else if(propname.equalsIgnoreCase("model")){
				returnValue = mModel;
			} else
			{
				String before = propname;
				propname = KaniFacebook.cleanUsersName(propname);	
				System.out.println("BEFORE: "+before+", after: "+propname);	
				returnValue = propname;
			}
		}

		return returnValue;
	}


	public static void showTestNotification()
	{
		if(mHandler != null) mHandler.sendEmptyMessage(TEST_NOTIFICATION);
	}
}
