package com.hf.appliftsdk.android.broadcast;

import android.content.Context;

/**
 * Called at most once per receiver instance, because the receiver unregisters itself on the first
 * install.
 */
public interface OnGameInstalledListener {

	/**
	 * Callback is triggered AFTER a game is installed OR some other app is
	 * installed
	 * 
	 * @param pkgName
	 *            : package name of the installed app
	 * @param appContext
	 */
	void onGameInstalled(String pkgName, Context appContext);

}
