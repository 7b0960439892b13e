package com.playhaven.src.common;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for PlayHaven's SDK (an ad service): a request to PlayHaven's API host, addressed by
 * its path and parameters with the app's token.
 */
public class PHAPIRequest {
    private static final String API_URL = "https://api2.playhaven.com";

    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    protected PHAPIRequest(String path) {
        mPath = path;
    }

    protected void putParam(String key, String value) {
        mParams.put(key, value);
    }

    public String getURL() {
        Uri.Builder b = Uri.parse(API_URL + mPath).buildUpon();
        b.appendQueryParameter("token", PHConfig.token);
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            b.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return b.build().toString();
    }
}
