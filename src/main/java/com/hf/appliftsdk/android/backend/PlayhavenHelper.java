/*
 * Resolves a purchase link by fetching a JSON document through HttpClientHelper and reading the
 * url at response.context.content.items[0].buy_dispatch.parameters. Any fetch or parse failure
 * yields null.
 */
package com.hf.appliftsdk.android.backend;

import android.content.Context;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.Util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayhavenHelper {

	private static final String TAG = PlayhavenHelper.class.getSimpleName();

	public static String getRealLink(Context c, String realUrl) {
		String url = null;
		String cachedString = rawGet(c, realUrl);
		ALLog.d("playhaven", "JSON: " + cachedString);
		if (cachedString != null) {
			try {
				JSONObject JSONOuter = new JSONObject(cachedString);
				url = JSONOuter
						.getJSONObject("response")
						.getJSONObject("context")
						.getJSONObject("content")
						.getJSONArray("items")
						.getJSONObject(0)
						.getJSONObject("buy_dispatch")
						.getJSONObject("parameters")
						.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Returns the body as a string, or null after printing an IO failure. Creating the helper
	 * resets HttpClientHelper's shared static credentials to AppLiftSDK's current values.
	 */
	private static String rawGet(Context c, String realUrl) {
		String s = null;
		HttpClientHelper helper = new HttpClientHelper(c,
				AppLiftSDK.getAppId(), AppLiftSDK.getAppSecret(),
				AppLiftSDK.getAppToken());
		try {
			s = Util.convertStreamToString(helper.requestGet(realUrl, null));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

}
