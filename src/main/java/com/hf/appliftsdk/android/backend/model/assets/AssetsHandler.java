/*
 * Turns a JSON asset reply into the image list for one asset kind. parse reads the stream into a
 * string, has Gson map it onto JSONResponse (a Status plus an AssetsResponse), and then picks one
 * of the four AssetsResponse lists by the asset-type constant. A missing body, a present errors
 * array or an empty chosen list each ends in an InterstitialError, so a caller gets either a
 * non-empty list or an exception.
 */
package com.hf.appliftsdk.android.backend.model.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AssetsHandler {

    public static final String ASSET_TYPE_GIFT = "GiftBackgroundImage";
    public static final String ASSET_TYPE_GL_BACKGROUND = "GamesListBackgroundImage";
    public static final String ASSET_TYPE_GL_HEADER_BAR = "HeaderBarLogo";
    public static final String ASSET_TYPE_SCRATCH = "GiftWrapImage";

    private static final String TAG = AssetsHandler.class.getSimpleName();

    /**
     * assetType must be non-null because equals is called on it. A value that matches none of the
     * four constants leaves the list null and ends in the empty-assets error.
     */
    public ArrayList<AssetsImage> parse(InputStream inputStream, String assetType) throws IOException, InterstitialError {
        Type type = new TypeToken<JSONResponse>() {
        }.getType();

        String assetsJsonString = Util.convertStreamToString(inputStream);
        ALLog.d(TAG, "Assets got: " + assetsJsonString);

        Gson gson = new Gson();
        JSONResponse response = gson.fromJson(assetsJsonString, type);

        if (response == null || response.response == null) {
            throw new InterstitialError(0, "Response is empty.");
        }

        // An errors array that is present fails the parse, even when it is empty.
        if (response.status != null && response.status.errors != null) {
            throw new InterstitialError(0, "Errors in response found.");
        }

        ArrayList<AssetsImage> assetsImages = null;

        if (assetType.equals(ASSET_TYPE_SCRATCH)) {
            assetsImages = response.response.giftWrapImages;
        }
        if (assetType.equals(ASSET_TYPE_GIFT)) {
            assetsImages = response.response.giftBackgroundImages;
        }
        if (assetType.equals(ASSET_TYPE_GL_HEADER_BAR)) {
            assetsImages = response.response.glHeaderImages;
        }
        if (assetType.equals(ASSET_TYPE_GL_BACKGROUND)) {
            assetsImages = response.response.glBackgroundImages;
        }

        if (assetsImages == null || assetsImages.isEmpty()) {
            throw new InterstitialError(0, "Empty assets array is returned by server.");
        }
        return assetsImages;
    }

}
