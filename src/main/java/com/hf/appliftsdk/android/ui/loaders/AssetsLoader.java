/*
 * Fetches assets of one type in the background through HttpClientHelper with the app credentials
 * and parses them with AssetsHandler. On the main thread it hands the caller the first asset's
 * primary and secondary URLs, or an error. Network failures become a generic InterstitialError
 * with code 0, and back-end errors are passed on unchanged. It is started through execute or
 * executeOnExecutor from PlatformDependentTask.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.assets.AssetsHandler;
import com.hf.appliftsdk.android.backend.model.assets.AssetsImage;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

public class AssetsLoader extends AsyncTask<Void, Boolean, Boolean>  implements PlatformDependentTask{

    private static final String TAG = AssetsLoader.class.getSimpleName();
    private AssetsLoadingListener mCaller;
    private String mAssetType;
    private ArrayList<AssetsImage> mAssets;
    private String mAppId, mAppSecret, mAppToken;
    /**
     * Set only when doInBackground fails; onPostExecute reads it after the background work ends.
     */
    private InterstitialError mError;

    public AssetsLoader(AssetsLoadingListener caller, String assetType,
            String appId, String appSecret, String appToken) {
        mCaller = caller;
        mAssetType = assetType;
        this.mAppId = appId;
        this.mAppSecret = appSecret;
        this.mAppToken = appToken;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts true; each catch below sets it to false and sets mError, so a false result always
        // comes with an error.
        boolean calculationsWereDone = true;
            // The caller's context is read on the background thread.
            HttpClientHelper http=new HttpClientHelper(mCaller.getContext(), mAppId, mAppSecret, mAppToken);
            AssetsHandler assetsHandler=new AssetsHandler();
            try {
                mAssets=assetsHandler.parse(http.getAssets(mAssetType), mAssetType);
            } catch (ClientProtocolException e) {
                calculationsWereDone = false;
                // Network-level failures keep no detail for the caller: only code 0 is passed on,
                // and the message is logged.
                mError = new InterstitialError(0);
                ALLog.e(TAG, "Error retrieving assets. " + e.toString());
            } catch (IOException e) {
                calculationsWereDone = false;
                mError = new InterstitialError(0);
                ALLog.e(TAG, "Error retrieving assets. " + e.toString());
            } catch (InterstitialError e) {
                calculationsWereDone = false;
                // A back-end error is passed on as it is, keeping its code and message.
                mError = e;
                ALLog.e(TAG, "Error retrieving assets. " + e.getErrorMessage());
            }
        return calculationsWereDone;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            ALLog.d(TAG, "Assets received. Size = "+mAssets.size() );
            // Only the first asset is used. AssetsHandler.parse never returns an empty list: it
            // throws, which ends in onAssetsLoadError.
            mCaller.onAssetsLoadFinished(mAssets.get(0).assetUrl, mAssets.get(0).secondaryAssetUrl);
        } else {
            // Never null here, because every failure path set mError.
            mCaller.onAssetsLoadError(mError);
        }
    }

    /**
     * executeOnExecutor exists on AsyncTask only from Honeycomb; these two methods let callers
     * start the task with or without an executor.
     */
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
