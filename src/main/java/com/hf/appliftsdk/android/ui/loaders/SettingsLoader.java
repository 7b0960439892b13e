/*
 * Refreshes the global settings in a background task through HttpClientHelper.updateSettings with
 * the app credentials. A failure is passed to the SDK delegate as a message only, and the time of
 * the attempt is recorded whether or not it succeeded.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;

import java.util.concurrent.Executor;

/**
 * Load global settings from the backend.
 * 
 */
public class SettingsLoader {
    private static Context mContext;
    private static final String TAG = SettingsLoader.class.getSimpleName();
    /**
     * Set to true by load; nothing here sets it back to false.
     */
    private static boolean mFirstLoad;
    
    public static boolean wasFirstLoad() {
        return mFirstLoad;
    }

    public static void load(Context context) {
        ALLog.d(TAG, "Start loading settings");
        mContext = context;
        PlatformDependentTask.Launcher.startPlatformDependentTask(new GetSettingsTask());
        // Set just after the task is launched.
        mFirstLoad = true;
    }

    static class GetSettingsTask extends AsyncTask<Integer, Void, Void> implements PlatformDependentTask{

        @Override
        protected Void doInBackground(Integer... params) {
            HttpClientHelper httpHelper = new HttpClientHelper(mContext,
                    AppLiftSDK.getAppId(), AppLiftSDK.getAppSecret(), AppLiftSDK.getAppToken());
            try{

                httpHelper.updateSettings();
            }  catch (InterstitialError e){
                // Only the error message reaches the delegate; there is no retry.
                AppLiftSDK.passErrorEventToDelegate(e.getErrorMessage());
            }
            // Recorded after both success and failure, so a failed attempt still counts as the
            // latest update.
            AppLiftSDK.setLastSettingsUpdateTime(System.currentTimeMillis());
            return null;
        }
          
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void executeOnExecutor(Executor threadPoolExecutor) {
            super.executeOnExecutor(threadPoolExecutor);
        }
        
        @Override
        public void execute() {
            super.execute();
        }
    }
}
