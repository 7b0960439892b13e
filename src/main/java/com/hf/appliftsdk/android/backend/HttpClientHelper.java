/*
 * Builds HTTPS GET requests to the SDK backend and turns the JSON replies into games, promotion
 * objects and global appearance settings. Every request goes through getHttpsUrlConnection, which
 * adds device and locale headers. Only when the host is the backend does it also add the app
 * credentials and device identifiers. checkHttpResponse then turns any non-200 status into an
 * IOException. getPromotions builds the promotions query that getDealGame and getSponsoredGames
 * parse, and updateSettings pushes the settings reply into the static settings classes.
 * checkLatency separately times repeated connections to the assets endpoint off the main thread
 * and records whether a non-WiFi link is too slow.
 */
package com.hf.appliftsdk.android.backend;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.AppearanceSettings;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.ReferenceBool;
import com.hf.appliftsdk.android.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {
	
	private static final String TAG = HttpClientHelper.class.getSimpleName();
	private static final String BASE_URL = "https://sdk.gamedeals.example/";
	private static final String ASSETS_URL = BASE_URL + "assets";
	private static final String PROMOTIONS_URL = BASE_URL + "promotions";
	private static final String SETTINGS_URL = BASE_URL + "settings";

	
	public static final int PROMOTIONS_TYPE_SCRATCH = 100;
	public static final int PROMOTIONS_TYPE_GAMESLIST = 101;

	private static final String METHOD_GET = "GET";
	/**
	 * Device model, OS release and timezone name are read once when the class loads.
	 * timezoneOffset is the short English standard-time name, not a numeric offset, because
	 * daylight is passed as false.
	 */
	static final String device = android.os.Build.MODEL;
	static final String deviceOs = android.os.Build.VERSION.RELEASE;
	static final String timezoneOffset = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);
	static final String platform = "android";
	static final String apiVersion = "1.6";
	static final String agent = "Android/1.6";
	/** Number of milliseconds to wait before the HTTP connection can be established. */
	private static final int CONN_TIMEOUT = 30000;

	/** Number of milliseconds to wait for data before the HTTP connection times out. */
	private static final int SO_TIMEOUT = 30000;
	
	/** Number of milliseconds that is regarded as unhealthy on EDGE/2G */
	private static final int EDGE_LATENCY_THRESHOLD = 4000;
	
	private Context mContext;
	/**
	 * These are static but set in the constructor, so creating any helper overwrites them for
	 * every instance, and headers carry whichever values were set last.
	 */
	private static String mAppID;
	private static String mAppSecret;
	private static String mAppToken;

	public HttpClientHelper(Context cnt, String appId, String appSecret, String appToken) {
		mContext = cnt;

		mAppID = appId;
		mAppSecret = appSecret;
		mAppToken = appToken;
	}

	/**
	 * Fetches the assets endpoint with the given type as a query parameter and returns the open
	 * body stream, which the caller must close. A non-200 reply throws IOException before the
	 * stream is opened.
	 */
	public InputStream getAssets(String assetType) throws ClientProtocolException, IOException,
			InterstitialError {

		Uri uri = Uri.parse(ASSETS_URL);
		Uri.Builder b = uri.buildUpon();
		b.appendQueryParameter("type", assetType);
		URL url = new URL(b.build().toString());
		ALLog.i(TAG,  "Executing request assets method: " + url.toString());
		HttpsURLConnection connection = getHttpsUrlConnection(url, METHOD_GET);
		connection.connect();
		checkHttpResponse(connection);
		return connection.getInputStream();
	}

	/**
	 * Issues a GET to any HTTPS URL, lays the caller's headers over the defaults, and returns the
	 * response body for the caller to close. Extra headers set here replace default headers of the
	 * same name, and a null or empty map adds none. An http: URL fails the cast to
	 * HttpsURLConnection with a ClassCastException.
	 */
	public InputStream requestGet(String path, Map<String, String> additionalHeaders)
			throws ClientProtocolException, IOException {

		Uri uri = Uri.parse(path);
		Uri.Builder b = uri.buildUpon();
		URL url = new URL(b.build().toString());
		ALLog.i(TAG,  "Executing request get method: " + url.toString());
		HttpsURLConnection connection = getHttpsUrlConnection(url, METHOD_GET);
		ALLog.d(TAG,  "ADDITIONAL HEADERS:");
		if (additionalHeaders != null && additionalHeaders.size() > 0) {
			for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
				ALLog.d(TAG,  entry.getKey() + ": " + entry.getValue());
			}
		}
		ALLog.d(TAG, "####################################################");
		connection.connect();
		checkHttpResponse(connection);
		return connection.getInputStream();
	}

	/**
	 * getResponseCode sends the request if it has not gone yet. Any status but 200, including
	 * other 2xx codes such as 204, is raised as an IOException carrying the code and message.
	 */
	private void checkHttpResponse(HttpsURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status != HttpsURLConnection.HTTP_OK) {
			throw new IOException("HTTP error: " + status + " " + connection.getResponseMessage());
		}
	}
	
	private void setHeadersForDebugMode(HttpsURLConnection connection) {
		connection.setRequestProperty("X-HitFox-Country-Override", "DE");
		
		ALLog.d(TAG, "----------------DEBUG HEADERS:--------------------------");
		ALLog.d(TAG, "X-HitFox-Country-Override: DE");
		ALLog.d(TAG, "--------------------------------------------------------");
	}

	/**
	 * Opens the connection but does not connect it, so callers can still add headers. Credentials
	 * and the MAC, Android id and IMEI headers go only to the backend host; other hosts get just
	 * device, locale and version headers. The log mirrors the headers but masks the secret and
	 * token.
	 */
	private HttpsURLConnection getHttpsUrlConnection(URL url, String method) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		boolean backendHost = isBackendUrl(url);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		if (backendHost) {
			connection.setRequestProperty("X-HitFox-App-Id", mAppID);
			connection.setRequestProperty("X-HitFox-Application-Secret", mAppSecret);
			connection.setRequestProperty("X-HitFox-Api-Token", mAppToken);
		}
		connection.setRequestProperty("X-HitFox-Device-Os-Version", deviceOs);
		connection.setRequestProperty("X-HitFox-Device-Os", "Android");
		connection.setRequestProperty("X-HitFox-Device-Platform", device);
		connection.setRequestProperty("X-HitFox-Api-Version", apiVersion);
		connection.setRequestProperty("X-HitFox-Device-Density", AppLiftSDK.getDisplayDensity());
		connection.setRequestProperty("X-HitFox-Locale", AppLiftSDK.getLocale());
		connection.setRequestProperty("X-HitFox-Timezone-Offset", timezoneOffset);
		connection.setRequestProperty("Accept-Language", AppLiftSDK.getLanguage());
		connection.setRequestProperty("X-HitFox-Application-Version", AppLiftSDK.getAppVersion());
		if (backendHost) {
			connection.setRequestProperty("X-HitFox-Mac-Address", AppLiftSDK.getMacAddress(mContext));
			connection.setRequestProperty("X-HitFox-Android-Id", AppLiftSDK.getAndroidId(mContext));
			connection.setRequestProperty("X-HitFox-Unique-Device-Id", AppLiftSDK.getIMEI(mContext));
		}
		
		if (backendHost) {
			ALLog.d(TAG, "X-HitFox-App-Id: " + mAppID);
			ALLog.d(TAG, "X-HitFox-Application-Secret: ***");
			ALLog.d(TAG, "X-HitFox-Api-Token: ***");
		}
		ALLog.d(TAG, "X-HitFox-Device-Os-Version: " + deviceOs);
		ALLog.d(TAG, "X-HitFox-Device-Os: Android");
		ALLog.d(TAG, "X-HitFox-Device-Platform: " + device);
		ALLog.d(TAG, "X-HitFox-Api-Version: " + apiVersion);
		ALLog.d(TAG, "X-HitFox-Device-Density: " + AppLiftSDK.getDisplayDensity());
		ALLog.d(TAG, "X-HitFox-Locale: " + AppLiftSDK.getLocale());
		ALLog.d(TAG, "X-HitFox-Timezone-Offset: " + timezoneOffset);
		ALLog.d(TAG, "Accept-Language: " + AppLiftSDK.getLanguage());
		ALLog.d(TAG, "X-HitFox-Application-Version: " + AppLiftSDK.getAppVersion());
		if (backendHost) {
			ALLog.d(TAG, "X-HitFox-Mac-Address: " + AppLiftSDK.getMacAddress(mContext));
			ALLog.d(TAG, "X-HitFox-Android-Id: " + AppLiftSDK.getAndroidId(mContext));
			ALLog.d(TAG, "X-HitFox-Unique-Device-Id: " + AppLiftSDK.getIMEI(mContext));
		}
		
		
		connection.setConnectTimeout(CONN_TIMEOUT);
		connection.setReadTimeout(SO_TIMEOUT);
		// Redirects are followed for other hosts but not for the backend. A redirect from the
		// backend therefore reaches checkHttpResponse as a non-200 status and fails.
		connection.setInstanceFollowRedirects(!backendHost);
		
		// Only GET is handled; any other method string leaves the connection's default method.
		if (method.equals(METHOD_GET)) {
			connection.setRequestMethod("GET");
		}
		return connection;
	}

	/**
	 * True only for https URLs whose host equals the BASE_URL host, ignoring case. The port and
	 * path are not compared.
	 */
	private static boolean isBackendUrl(URL url) {
		String backendHost = Uri.parse(BASE_URL).getHost();
		return "https".equalsIgnoreCase(url.getProtocol())
				&& backendHost != null && backendHost.equalsIgnoreCase(url.getHost());
	}

	/**
	 * Builds the connection used for latency probes. Unlike getHttpsUrlConnection, it reads
	 * credentials from AppLiftSDK rather than the static fields and sends them without the host
	 * check. It also omits the OS version and device identifier headers.
	 */
	private static HttpsURLConnection getTestConnection(URL url) throws IOException {
		ALLog.d(TAG,  "Opening test connection..");
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("X-HitFox-App-Id", AppLiftSDK.getAppId());
		connection.setRequestProperty("X-HitFox-Application-Secret", 
				AppLiftSDK.getAppSecret());
		connection.setRequestProperty("X-HitFox-Api-Token", AppLiftSDK.getAppToken());
		connection.setRequestProperty("X-HitFox-Device-Os", "Android");
		connection.setRequestProperty("X-HitFox-Device-Platform", device);
		connection.setRequestProperty("X-HitFox-Api-Version", apiVersion);
		connection.setRequestProperty("X-HitFox-Device-Density", AppLiftSDK.getDisplayDensity());
		connection.setRequestProperty("X-HitFox-Locale", AppLiftSDK.getLocale());
		connection.setRequestProperty("X-HitFox-Timezone-Offset", timezoneOffset);
		connection.setRequestProperty("Accept-Language", AppLiftSDK.getLanguage());
		connection.setRequestProperty("X-HitFox-Application-Version", AppLiftSDK.getAppVersion());

		connection.setConnectTimeout(CONN_TIMEOUT);
		connection.setReadTimeout(SO_TIMEOUT);

		return connection;
	}
	
	/**
	 * Returns the first game in the scratch promotions reply. A reply without response throws
	 * InterstitialError code 1. An empty response array makes get(0) throw JSONException, which
	 * becomes InterstitialError code 0.
	 */
	public Game getDealGame() throws InterstitialError {
		try {
			Game game = null;
			JSONObject json = getPromotions(PROMOTIONS_TYPE_SCRATCH);
			if (json.has("response")) {
				JSONArray gamesArray = json.getJSONArray("response");
				JSONObject gameObj = (JSONObject) gamesArray.get(0);
				game = new Game(gameObj);
			} else {
				ALLog.e(TAG, "no response for daily hit");
				throw new InterstitialError(1);
			}
			return game;
		} catch (JSONException e) {
			ALLog.e(TAG, "Error getting daily hit: " + e.toString());
			throw new InterstitialError(0, e.toString());
		}	
	}

	/**
	 * Builds the promotions URL from the type, fetches it and parses the body as one JSON object.
	 * Scratch uses the SDK's requesting context and games list uses direct; an unknown type sends
	 * no query parameters. IO failures become InterstitialError code 0 without the message, and
	 * JSON failures become code 0 with it.
	 */
	public JSONObject getPromotions(int promotionsType) throws InterstitialError {

		String url = PROMOTIONS_URL;
		
		Map<String, String> params = new HashMap<String, String>();
		switch (promotionsType) {
		case PROMOTIONS_TYPE_SCRATCH:
			params.put("ad_format", "scratch");
			params.put("context", AppLiftSDK.getRequestingContext());
			break;
		case PROMOTIONS_TYPE_GAMESLIST:
			params.put("ad_format", "games_list");
			params.put("context", "direct");
			break;
		default:
			break;
		}
		url = addParametersToRequest(url, params);
		
		try {
			InputStream instream = requestGet(url, null);
			String result = Util.convertStreamToString(instream);
			ALLog.d(TAG,  "Promotions got: " + result);
			// Closed only after the whole body has been read into a string.
			instream.close();
			return new JSONObject(result);
		} catch(IOException e) {
			ALLog.e(TAG,  "Error getting promotions: " + e.toString());
			throw new InterstitialError(0);
		} catch (JSONException e) {
			ALLog.e(TAG,  "Error getting promotions: " + e.toString());
			throw new InterstitialError(0, e.toString());
		}
	}
	
	/**
	 * Appends each entry to baseUrl as an encoded query parameter, in the map's iteration order,
	 * which HashMap does not fix.
	 */
	private String addParametersToRequest(String baseUrl, Map<String, String> params) {
		Uri uri = Uri.parse(baseUrl);
		Uri.Builder b = uri.buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			b.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		b.build();
		return b.toString();
	}

	/**
	 * Parses the games list reply into Game objects in array order. An empty response array throws
	 * InterstitialError code 1. A reply with only status returns an empty list, logging when
	 * app_error_code is 1, and a reply with neither key also returns an empty list.
	 */
	public ArrayList<Game> getSponsoredGames(int page, int perPage,
			ReferenceBool outHasPages) throws InterstitialError {

		ArrayList<Game> games = new ArrayList<Game>();
		
		try {
			Game newGame;
			JSONObject json = getPromotions(PROMOTIONS_TYPE_GAMESLIST);
			if (json.has("response")) {
				JSONArray gamesArray = json.getJSONArray("response");
				if (gamesArray.length() == 0) {
					throw new InterstitialError(1, "Empty games array received.");
				}
				for (int i=0; i < gamesArray.length(); i++) {
					JSONObject gameObj = (JSONObject) gamesArray.get(i);
					newGame = new Game(gameObj);
					games.add(newGame);
				}
			} else if (json.has("status")) {
				JSONObject status = json.getJSONObject("status");
				int errorMessageCode = status.getInt("app_error_code");
				if (errorMessageCode == 1) {
					ALLog.e(TAG,  "auth invalid .. resetting token");
				}
			}
			return games;
		} catch (JSONException e) {
			ALLog.e(TAG, "Error getting sponsored games: " + e.toString());
			throw new InterstitialError(0, e.toString());
		} catch (InterstitialError e) {
			throw e;
		}
	}
	
	/**
	 * Fetches settings and applies the colors, strings and ad_formats sections to the static
	 * settings classes in that order. A missing section throws JSONException after the earlier
	 * sections are already applied; the exception then becomes InterstitialError code 0. A reply
	 * without response is only logged.
	 */
	public void updateSettings() throws InterstitialError {
		
		String url = SETTINGS_URL;
		
		try {
			InputStream instream = requestGet(url, null);
			String result = Util.convertStreamToString(instream);
			ALLog.d(TAG,  "Settings got: " + result);
			instream.close();
			
			JSONObject json = new JSONObject(result);
			if (json.has("response")) {
				JSONObject obj = json.getJSONObject("response");
				ColorSettings.update(obj.getJSONObject("colors"));
				TextSettings.update(obj.getJSONObject("strings"));
				AppearanceSettings.update(obj.getJSONArray("ad_formats"));
			} else {
				ALLog.e(TAG,  "no response for settings");
			}
		} catch(IOException e) {
			ALLog.e(TAG,  "Error getting settings: " + e.toString());
			throw new InterstitialError(0);
		} catch (JSONException e) {
			ALLog.e(TAG,  "Error getting settings: " + e.toString());
			throw new InterstitialError(0, e.toString());
		}
	}

	/**
	 * On WiFi the latency flag is cleared at once. Otherwise it is measured on a background
	 * AsyncTask and set from that thread, so the flag keeps its old value until the task finishes.
	 */
	public static void checkLatency(Context c) {
		
		if (AppLiftSDK.isConnectionWiFi(c)) {
			AppLiftSDK.setConnectionLatencyTooHigh(false);
		} else {
			new AsyncTask<Void, Boolean, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {

					long lat = measureLatency();
					ALLog.d(TAG,  "Latency EDGE current: " + lat);
					
					// Example: a minimum of 650 ms gives false. A minimum of 4200 ms, or
					// Long.MAX_VALUE when no probe succeeded, gives true.
					boolean isHigh = (lat > EDGE_LATENCY_THRESHOLD);
					
					AppLiftSDK.setConnectionLatencyTooHigh(isHigh);
					
					return isHigh;
				}
				
			}.execute();
		}
	}

	/**
	 * Times five sequential probes and returns the fastest in milliseconds; each probe opens a new
	 * connection, connects and reads the status line. Example: 900, 700, 1200, 650 and 800 return
	 * 650. If a probe throws, the loop stops and the best time so far is returned, or
	 * Long.MAX_VALUE when the first probe failed.
	 */
	private static long measureLatency() {
		
		// measure 5 times, keep least value
		long mindelta = Long.MAX_VALUE;
		HttpsURLConnection connection = null;
		try {

			Uri uri = Uri.parse(ASSETS_URL);
			Uri.Builder b = uri.buildUpon();

			URL url = new URL(b.build().toString());
			ALLog.d(TAG,  "Executing latency test. Url: " + url.toString());
			int i=0;
			while(i<5) {
				long beforeTime = System.currentTimeMillis();
				connection = getTestConnection(url);
				connection.connect();
				connection.getResponseMessage();
				long delta = System.currentTimeMillis() - beforeTime;
				if (delta < mindelta) {
					mindelta = delta;
				}
				connection.disconnect();
				i++;
			}
		} catch (MalformedURLException e) {
			ALLog.e(TAG,  "Error checking latency: " + e.toString());
		} catch (IOException e) {
			ALLog.e(TAG,  "Error checking latency: " + e.toString());
		} finally {
			// Disconnects the probe that was open when an exception cut the loop short; after a
			// normal finish this repeats the last disconnect.
			if (connection != null) connection.disconnect();
		}
		return mindelta;
	}
}
