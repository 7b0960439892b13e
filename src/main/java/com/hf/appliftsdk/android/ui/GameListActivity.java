/*
 * Hosts the games-list interstitial. It lays out activity_game_list, exposes the header typeface
 * and header text, and ties the installed-game receiver to its lifecycle: the receiver is
 * registered on every resume and unregistered on destroy.
 */
package com.hf.appliftsdk.android.ui;

import android.graphics.Typeface;
import android.os.Bundle;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.utils.ALLog;

public class GameListActivity extends InterstitialActivity{
	
	private static final String TAG = GameListActivity.class.getSimpleName();
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	if(savedInstanceState==null){
    		savedInstanceState = new Bundle();
    	}
		savedInstanceState.putBoolean("child_created", true);
    	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_game_list);
		
		initInfoIndicators();   
    }
	
	/**
	 * Returns the typeface field that the base activity sets up.
	 */
	public Typeface getHeaderTypeFace(){
		return mFontTypeFace;
	}
	
	public String getHeaderText(){
		return TextSettings.getHeaderTextGL();
	}
	
	@Override
	public void onBackPressed() {
		// The interstitial type is reported before super.onBackPressed finishes the activity.
		handleBackPressed(AppLiftSDK.AppLiftInterstitialType.TYPE_GAMES_LIST);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		ALLog.d(TAG,"---onResume()");
		registerInstalledGameReceiver();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		ALLog.d(TAG,"---onDestroy()");
		unregisterInstalledGameReceiver();
		super.onDestroy();
	}

}
