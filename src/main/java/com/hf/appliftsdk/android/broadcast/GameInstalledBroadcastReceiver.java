/*
 * A single shared receiver waits for a package-install broadcast, then unregisters itself and
 * hands the new package's name to a listener. getInstance creates the instance on first use, and
 * onReceive unregisters it and clears it through setRegistered(false), so the next getInstance
 * builds a new one.
 */
package com.hf.appliftsdk.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hf.appliftsdk.android.utils.ALLog;

public class GameInstalledBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GameInstalledBroadcastReceiver.class.getSimpleName();

    private static GameInstalledBroadcastReceiver mInstance;
    private OnGameInstalledListener mGameInstalledListener;

    private boolean isRegistered;

    /**
     * The listener is set only when a new instance is created. A call while an instance exists
     * returns that instance with its earlier listener and ignores the argument.
     */
    public static synchronized GameInstalledBroadcastReceiver getInstance(OnGameInstalledListener onGameInstalledListener){

        if(mInstance == null){
            mInstance = new GameInstalledBroadcastReceiver();
            mInstance.setOnGameInstalledListener(onGameInstalledListener);
        }
        return mInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionStr = intent.getAction();
        if ("android.intent.action.PACKAGE_ADDED".equalsIgnoreCase(actionStr)) {
            // One-shot receiver: stop listening after the first installed package
            context.unregisterReceiver(this);
            setRegistered(false);
             // The data URI has the form package:com.example.game, so the scheme-specific part is
             // the bare package name com.example.game. A listener must be set before this point,
             // because it is called without a null check.
             String pkgName = intent.getData().getEncodedSchemeSpecificPart();
            ALLog.d(TAG, "*** On Receive! Package name: "+pkgName);
            mGameInstalledListener.onGameInstalled(pkgName, context);
        }
    }


    public void setRegistered(boolean registered){
        isRegistered = registered;

        // Drop the singleton once unregistered so the next getInstance creates a fresh one
        if(!registered) mInstance = null;
    }
    public boolean isRegistered(){
        return isRegistered;
    }

    public void setOnGameInstalledListener(OnGameInstalledListener listener){
        mGameInstalledListener = listener;
    }
}
