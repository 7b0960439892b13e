/*
 * Holds one promoted game and attaches a PlayHaven-derived redirect to its store link. A Game is
 * filled from a database Cursor row, from a JSON object or through setters, and its getters serve
 * display code. triggerPlayhaven preloads the game's placement with this object as the content
 * listener. willGetContent then starts a background task that resolves the request URL, and
 * requestSucceeded keeps the raw request URL if none is known yet. getComputedPlayStoreUrl appends
 * whatever mPlayhavenUrl holds to the game link as an encoded redirect_to parameter, so the link
 * changes only after one of those callbacks has stored a value.
 */
package com.hf.appliftsdk.android.backend.model.promotions;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.hf.appliftsdk.android.backend.PlayhavenHelper;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.utils.ALLog;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Game implements PHPublisherContentRequest.ContentDelegate {
	private static final String TAG = Game.class.getSimpleName();

	public enum TYPE implements Serializable {
		FREE, DEAL, MUST, ALL,
	}

	/**
	 * Maps a TYPE to its lower-case string, with DEAL giving the plural "deals". A null type falls
	 * through every branch and returns "all", as ALL does.
	 */
	public static String getStringForType(TYPE type) {
		if (type == TYPE.ALL)
			return "all";
		else if (type == TYPE.DEAL)
			return "deals";
		else if (type == TYPE.FREE)
			return "free";
		else if (type == TYPE.MUST)
			return "must";
		return "all";
	}

	public Game() {
	}
	
	/**
	 * Reads the current row, so the cursor must already be positioned on one. getColumnIndex
	 * returns -1 for a missing column name, and reading index -1 fails. The column names differ
	 * from the JSON keys used by the other constructor, for example god_image_port_url versus
	 * promo_image_portrait_url.
	 */
	public Game(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("game_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		icon_url = cursor.getString(cursor.getColumnIndex("icon_url"));
		godImagePort = cursor.getString(cursor.getColumnIndex("god_image_port_url"));
		godImageLandscape = cursor.getString(cursor.getColumnIndex("god_image_land_url"));
		promoText = cursor.getString(cursor.getColumnIndex("promo_text"));
		link = cursor.getString(cursor.getColumnIndex("link"));
		directLink = cursor.getString(cursor.getColumnIndex("direct_link"));
	}

    /**
     * Only game_id is required. getInt throws JSONException when that key is missing or not
     * numeric, and the exception is logged and rethrown as InterstitialError. Every other field
     * uses optString, which yields an empty string rather than null for an absent key.
     */
    public Game(JSONObject gameJson) throws InterstitialError {
        try {
            id = gameJson.getInt("game_id");
            name = gameJson.optString("name");
            icon_url = gameJson.optString("icon_url");
            godImagePort = gameJson.optString("promo_image_portrait_url");
            godImageLandscape = gameJson.optString("promo_image_landscape_url");
            promoText = gameJson.optString("promotional_text");
            link = gameJson.optString("link");
            directLink = gameJson.optString("direct_link");
        } catch (JSONException je) {
            ALLog.e(TAG, "Error parsing game: " + je.toString());
            throw new InterstitialError(0, je.toString());
        }
    }

    private int currentPrice;
    private String currentPriceFormatted;

	public int getCurrentPrice() {
		return currentPrice;
	}

	/**
	 * Never returns null: an unset formatted price reads as an empty string.
	 */
	public String getCurrentPriceFormatted() {
		if (currentPriceFormatted != null)
			return currentPriceFormatted;
		return "";
	}

	public String getGodImagePort() {
		return godImagePort;
	}

	public void setGodImage(final String godImagePort) {
		this.godImagePort = godImagePort;
	}

	public String getGodImageLandscape() {
		return godImageLandscape;
	}

	public void setGodLandscapeImage(final String godImageLandscape) {
		this.godImageLandscape = godImageLandscape;
	}

	public ArrayList<String> getSettings() {
		return settings;
	}

	public String getReview() {
		return review;
	}

	public void setReview(final String review) {
		this.review = review;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

    public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(final String developer) {
		this.developer = developer;
	}

    public String getPublisher() {
		return publisher;
	}

	public void setPublisher(final String publisher) {
		this.publisher = publisher;
	}

    public String getAge_rating() {
		return age_rating;
	}

	public void setAge_rating(final String age_rating) {
		this.age_rating = age_rating;
	}

    public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public ArrayList<String> getPros() {
		return pros;
	}

	public void setPros(final ArrayList<String> pros) {
		this.pros = pros;
	}

	public ArrayList<String> getCons() {
		return cons;
	}

	public void setCons(final ArrayList<String> cons) {
		this.cons = cons;
	}

    public int getSizeInMB() {
		return gameSizeMB;
	}

    public List<String> getLanguages() {
		return languages;
	}

	public void setName(final String name) {
		this.name = name;
	}

    public String getPriceDroppedAgo() {
		return priceDroppedAgo;
	}

    public ArrayList<String> getScreenshots() {
		return screenshots;
	}

	public void setIcon(final String icon_url) {
		this.icon_url = icon_url;
	}

	public String getName() {
		return name;
	}

    public String getPromoText() {
		return promoText;
	}

	public void setMainCategory(final String mainCategory) {
		this.mainCategory = mainCategory;
	}

	public String getGameFirstCell() {
		return gameFirstCell;
	}

	public void setGameFirstCell(final String gameFirstCell) {
		this.gameFirstCell = gameFirstCell;
	}

	public int getHitFoxRating() {
		return hitFoxRating;
	}

	public void setHitFoxRating(final int hitFoxRating) {
		this.hitFoxRating = hitFoxRating;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public int getMainCategoryId() {
		return mainCategoryId;
	}

	public void setMainCategoryId(final int mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
	}

	public int getWatchlistId() {
		return watchlistId;
	}

	public void setWatchlistId(final int id) {
		watchlistId = id;
	}

	public void setScreenshots(final ArrayList<String> screenshots) {
		this.screenshots = screenshots;
	}

	/**
	 * watchlistId starts at -1, meaning not on the watchlist. Any other value, including 0, counts
	 * as on it.
	 */
	public boolean isOnWatchlist() {
		return watchlistId != -1;
	}

	public String getIconUrl() {
		return icon_url;
	}

	public String getLink() {
		return link;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public String getDirectLink() {
		return directLink;
	}

    public String getMainCategory() {
		return mainCategory;
	}

    public String getDealDate() {
		return dealDate;
	}

    public String getLabel() {
		return label;
	}

    public String getActivatedAgo() {
		return activatedAgo;
	}

    private boolean isNew = false;
	private boolean isFeatured;
	private String developer;
	private String description;
	private String publisher;
	private String version;
    private ArrayList<String> pros;
    private ArrayList<String> cons;
    private String promoText;
    private ArrayList<String> screenshots;
    /**
     * settings and languages start as empty lists, so their getters return an empty list rather
     * than null for a new Game. pros, cons and screenshots start null until set.
     */
    private ArrayList<String> settings = new ArrayList<String>();
    private ArrayList<String> languages = new ArrayList<String>();
    private HashMap<String, Boolean> properties = new HashMap<String, Boolean>();
    private HashMap<String, String> stringProperties = new HashMap<String, String>();
    private int watchlistId = -1;
    private String review;
    private String age_rating;
    private int gameSizeMB; // size
    private String godImagePort;
    private String godImageLandscape;
    private String link;
    private String directLink;
    private int id;
    private String name;
    private String icon_url;
    private String mainCategory;
    private int mainCategoryId;
    private String gameFirstCell;
    private int hitFoxRating;
    private String dealDate;
    private String label;
    private String activatedAgo;
    private String priceDroppedAgo;
    /**
     * Assigned only by the Game(Context) constructor. The PlayHaven code reads mContext, a
     * separate field.
     */
    private Context context;

    public int getId() {
		return id;
	}

	public String getFlag(final String key) {
		if (stringProperties.containsKey(key))
			return stringProperties.get(key);
		return null;
	}

    /**
     * A key that was never stored reads as false, so callers need not check containsKey first.
     */
    public boolean hasFlag(final String key) {
		if (properties.containsKey(key))
			return properties.get(key);
		return false;
	}

    private boolean hasPriceAlert = false;

	public boolean hasPriceAlert() {
		return hasPriceAlert;
	}

	public void setHasPriceAlert(boolean hasPriceAlert) {
		this.hasPriceAlert = hasPriceAlert;
	}

    public boolean isNew() {
		return isNew;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	/**
	 * Maps "good" to 1, "top" to 2 and "amazing" to 3, matching case-sensitively. Null or any
	 * other word gives -1; for example, "Top" returns -1.
	 */
	public static int parseRating(String rating) {
		int result = -1;
		if (rating != null) {
			if (rating.equals("good"))
				result = 1;
			else if (rating.equals("top"))
				result = 2;
			else if (rating.equals("amazing"))
				result = 3;
		}
		return result;
	}

	/**
	 * Stores the context in the context field only. triggerPlayhaven still has to be called to set
	 * the mContext field that willGetContent passes to the resolver task.
	 */
	public Game(Context context) {
        this.context = context;
	}

    // Resolves the PlayHaven request URL to its final link in the background.
    class PlayHavenTask extends AsyncTask<String,  Void, String> {
        Context mContext;
        public PlayHavenTask(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(String ... urls) {
            // Only the first URL is used. With a null URL the task returns the current
            // mPlayhavenUrl, so onPostExecute writes back the same value.
            String url = urls[0];
            if (url != null) {
                // doInBackground runs on an AsyncTask worker thread, so this lookup stays off the
                // main thread.
                return PlayhavenHelper.getRealLink(mContext, url);
            }
            return   mPlayhavenUrl;
        }
        @Override
        protected void onPostExecute(String param) {
            // Stored on the main thread, and never by a cancelled task.
            mPlayhavenUrl = param;
            ALLog.d("playhaven", "onPostExecute" + param);
        }
    }

    /**
     * Placement name for the PlayHaven request. When it is null or empty, triggerPlayhaven does
     * nothing.
     */
    private String playhavenPlacement;
	/**
	 * State shared between triggerPlayhaven and the delegate callbacks. mPlayhavenUrl is written
	 * by requestSucceeded and by the resolver task, and it is read by getComputedPlayStoreUrl.
	 */
	PHPublisherContentRequest mPlayhavenRequest;
    PlayHavenTask task;
    Context mContext;
    String mPlayhavenUrl;

	public String getPlacement() {
		return playhavenPlacement;
	}

	public void setPlacement(String placement) {
		this.playhavenPlacement = placement;
	}

	@Override
	public void requestFailed(PHAPIRequest request, Exception e) {
		ALLog.e(TAG, "playhaven crashed. "+e.getLocalizedMessage());
	}

	/**
	 * Any exception while reading the request URL is logged and swallowed, which leaves
	 * mPlayhavenUrl unchanged.
	 */
	@Override
	public void requestSucceeded(PHAPIRequest request, JSONObject response) {
		try {
			// Keeps the request URL so that getComputedPlayStoreUrl can append it as redirect_to,
			// unless the link it resolves to is already known.
			if (mPlayhavenUrl == null) mPlayhavenUrl = request.getURL();
		} catch (Exception e) {
			ALLog.e(TAG, "playhaven crashed. "+e.getLocalizedMessage());
		}
	}

	/**
	 * The display and dismiss callbacks only log, and they use error level even though nothing
	 * failed.
	 */
	@Override
	public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type) {
		ALLog.e(TAG, "playhaven  didDismissContent" );
	}

	@Override
	public void didDisplayContent(PHPublisherContentRequest request, PHContent content) {
		ALLog.e(TAG, "playhaven  didDisplayContent" );
	}

	@Override
	public void willDisplayContent(PHPublisherContentRequest request, PHContent content) {
		ALLog.e(TAG, "playhaven  willDisplayContent" );
	}

	/**
	 * Starts resolving the request URL as soon as PlayHaven is about to fetch content.
	 */
	@Override
	public void willGetContent(PHPublisherContentRequest request) {
		ALLog.e(TAG, "playhaven  willGetContent" );
		try {
			String requestUrl = request.getURL();
			// Cancels an earlier resolver so that only the latest request's result is stored. A
			// cancelled AsyncTask calls onCancelled instead of onPostExecute.
			if (task != null) {
				task.cancel(true);
			}
			// An AsyncTask instance can execute only once, so each request gets a new task.
			// mContext is the activity stored by triggerPlayhaven.
			task = new PlayHavenTask(mContext);
			task.execute(requestUrl);
		} catch (Exception e) {
			ALLog.e(TAG, "playhaven crashed. "+e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Must run before the delegate callbacks fire, because it stores the activity that
	 * willGetContent hands to the resolver task. Any exception from creating or preloading the
	 * request is logged and swallowed, leaving the link unmodified.
	 */
	public void triggerPlayhaven(Activity activity) {
		mContext = activity;
		String placement = getPlacement();
		if (placement != null ) {
			try {
				if (placement.length() > 0) {
					ALLog.d(TAG, "playhaven link: " + placement);
					mPlayhavenRequest = new PHPublisherContentRequest(activity,
							placement);
					mPlayhavenRequest.setOnContentListener(this);
					// Starts the request. Its results come back through the ContentDelegate
					// methods on this object, which was just set as the listener.
					mPlayhavenRequest.preload();
				}
			} catch (Exception e) {
				ALLog.e(TAG, "playhaven crashed" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * For example, link "L?id=5" with mPlayhavenUrl "p?q=1" encodes the URL to "p%3Fq%3D1" and
	 * returns "L?id=5&redirect_to=p%3Fq%3D1". The separator is always &, so the result is well
	 * formed only if the link already carries a query. A null or empty mPlayhavenUrl returns the
	 * link unchanged.
	 */
	public String getComputedPlayStoreUrl() {
		String link = getLink();
		if (mPlayhavenUrl != null && mPlayhavenUrl.length() > 0) {
			try {
				String encodedRequestUrl = URLEncoder.encode(mPlayhavenUrl, "utf-8");
				link = link + "&redirect_to=" + encodedRequestUrl;
			} catch (UnsupportedEncodingException ex) {
				ALLog.d("playhaven", "url encode");
			}
		}
		return link;
	}

    /**
     * Lighter game record built from JSON. All four keys are required here. The first missing key
     * stops parsing with a printed stack trace and leaves that field and every later one at its
     * default, 0 or null.
     */
    public static class SponsoredGame {
        public int id;
        public String name;
        public String icon;
        public String link;

        public SponsoredGame(JSONObject j) {
            try {
                this.id = j.getInt("id");
                this.name = j.getString("name");
                this.icon = j.getString("icon_url");
                this.link = j.getString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String keys naming game features, such as multiplayer modes and aspects like graphics or
     * sound.
     */
    public static final String KEY_COOP = "coop";
    public static final String KEY_MULTIPLAYER = "multiplayer";
    public static final String KEY_LOCAL_BLUETOOTH = "local_bluetooth";
    public static final String KEY_LOCAL_WIFI = "local_wifi";
    public static final String KEY_ONLINE_MULTIPLAYER = "online_multiplayer";
    public static final String KEY_GRAPHICS = "graphics";
    public static final String KEY_STYLE = "style";
    public static final String KEY_GAMEPLAY = "gameplay";
    public static final String KEY_TIME = "time";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_SAMESCREEN = "samescreen";
    public static final String KEY_OFFLINE = "offline";
    public static final String KEY_LITE = "lite";

}
