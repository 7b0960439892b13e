/*
 * Static entry point of the SDK, started once by the host app through init. It caches device,
 * display, locale and package facts in static fields. It sets up shared preferences, the image
 * loader and its display options, and the appearance settings. When a network is available it
 * starts the latency check, settings, daily game and game-list loads. Results reach the host
 * through the static delegate, and the nested helper stores loaded game lists in a local database
 * before forwarding them. Most getters read preferences or fields filled by initAll, so they need
 * init to have run first.
 */
package com.hf.appliftsdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.database.GameListDatabaseHandler;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.ui.InterstitialActivity;
import com.hf.appliftsdk.android.ui.loaders.DailyGameLoader;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoadListener;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoader;
import com.hf.appliftsdk.android.ui.loaders.PlatformDependentTask;
import com.hf.appliftsdk.android.ui.loaders.SettingsLoader;
import com.hf.appliftsdk.android.ui.utils.AnimationHelper;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.Util;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.playhaven.src.common.PHConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * AppLiftSDK - simple static class. It is the main SDK class, which should be
 * managed by the app, that uses the SDK. It prepares all necessary resources,
 * loads settings, keeps all global parameters and resources
 */
public class AppLiftSDK {

    /**
     * Keys for the map passed to the delegate; NETWORK_ERROR_KEY carries the message given to
     * passErrorEventToDelegate.
     */
    public static final String NETWORK_ERROR_KEY = "network_error_key";
    public static final String INTERSTITIAL_HAS_BEEN_CLOSED_KEY = "closed_interstitial_key";
    public static final String GAME_ID_KEY = "game_id";

    /**
     * mRequestingContext starts as REQUESTING_CONTEXT_DIRECT, and setRequestingContext accepts any
     * string, not only these two values.
     */
    public static final String REQUESTING_CONTEXT_DIRECT = "direct";
    public static final String REQUESTING_CONTEXT_GIFT = "gift_screen";

    public enum AppLiftInterstitialType {
        TYPE_GIFTS, TYPE_SCRATCH, TYPE_GAMES_LIST, TYPE_COVER_FLOW, TYPE_SLOT_MACHINE
    }

    // DisplayImageOptions for default image loader
    public static DisplayImageOptions DISPLAY_IMAGE_OPTIONS;
    /**
     * Both option sets stay null until initImageLoader builds them. The list variant adds rounded
     * corners, a load delay and a stub image.
     */
    public static DisplayImageOptions DISPLAY_LIST_IMAGES_OPTIONS;

    private static final String TAG = AppLiftSDK.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file that holds every key declared below.
     */
    private static final String PREFS_ATTRIBUTION_PREFERENCES = "com.hf.appliftsdk.android.applift";
    private static final String PREFS_LAST_SETTINGS_UPDATE_KEY = "last_settings_update_time";
    // unique ID of developer app
    private static final String PREFS_APP_ID_KEY = "app_id";
    // secret code of developer app
    private static final String PREFS_APP_SECRET_KEY = "ap_secret";
    // Preferences which are used to keep and reload presence background images and logos
    private static final String PREFS_PRESENTS_LAND_URI_KEY = "pres_land";
    private static final String PREFS_PRESENTS_PORTR_URI_KEY = "pres_port";
    private static final String PREFS_SCRATCH_LAND_URI_KEY = "scratch_land";
    private static final String PREFS_SCRATCH_PORTR_URI_KEY = "scratch_port";
    // Preferences which are used to keep and reload game list screen backgrounds and
    // header logos
    private static final String PREFS_GL_HEADER_LOGO_LAND_URI_KEY = "gl_header_ALLogo_land";
    private static final String PREFS_GL_HEADER_LOGO_PORT_URI_KEY = "gl_header_ALLogo_port";
    private static final String PREFS_GL_BACKGND_PORT_URI_KEY = "gl_backgnd_port";
    private static final String PREFS_GL_BACKGND_LAND_URI_KEY = "gl_backgnd_land";

    // Fade in animation duration
    public static final FadeInBitmapDisplayer DEFAULT_FADE_IN_DISPLAYER = new FadeInBitmapDisplayer(300);

    // In milliseconds DAY_HOURS_IN_MILLIS = 24 hours * 60 minutes * 60 seconds * 1000 milliseconds
    private static final int DAY_HOURS_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Set to true only as the last step of initAll, so an exception partway through initialisation
     * leaves it false.
     */
    private static boolean isAllInited = false;
    private static String mDisplayDensity;
    private static String mImei;
    private static String mMacAddress;
    /**
     * Written by init and later read by GameListLoadHelper for its loader and database; null
     * before init.
     */
    private static Context mContext;
    private static int mDisplayWidth;
    private static int mDisplayHeight;
    /**
     * A snapshot of the configuration orientation, read by isPortrait and refreshed only when
     * initDisplayOrientation is called again.
     */
    private static int mDisplayOrientation;
    private static PackageInfo pInfo;
    private static String mAppToken;
    private static String mRequestingContext = REQUESTING_CONTEXT_DIRECT;

    // Pointer to AppLiftSDK delegate object
    public static AppLiftSDKDelegate mDelegate;

    // Handler of the games load procedure
    private static GameListLoadHelper mGamesLoadHelper;

    // Set when the measured connection latency is too high
    private static boolean isConnectionLatencyHigh = false;

    /**
     * @param cnt              - directly request application context
     * @param applicationDelegate
     * @param appId            - applift-assigned appId of the app
     * @param appSecret        - applift-assigned app secret
     */
    public static void init(Context cnt, AppLiftSDKDelegate applicationDelegate, String appId, String appSecret) {
        // Order matters here: initAll creates the preferences store that setAppId and setAppSecret
        // write to, so swapping these steps would make those writes fail on a null
        // SharedPreferences.
        ALLog.d(TAG, "AppLift SDK init");
        mContext = cnt;
        mDelegate = applicationDelegate;
        initAll(mContext);
        setAppId(appId);
        setAppSecret(appSecret);
        // initialize the games load procedure
        mGamesLoadHelper = new GameListLoadHelper();
        // The helper is created before the connectivity check, so overrideGameListLoadListener
        // works even offline. isOnline also reports ERROR_NETWORK to the delegate just assigned
        // when there is no connection.
        if (isOnline(mContext)) {
            // During the SDK start checking current connection latency
            HttpClientHelper.checkLatency(mContext);
            // Important call - loading starter app settings
            SettingsLoader.load(mContext);
            // load the daily game if need to
            DailyGameLoader.load(mContext);
            // Load the game list
            mGamesLoadHelper.loadGameList();
        }
    }

    /**
     * Called from init. It initializes all necessary variables, styles and
     * global context
     *
     * @param cnt - application context
     */
    public static void initAll(Context cnt) {
        // generate the magic application token
        mAppToken = Util.SHA1(cnt.getPackageName()
                + Settings.Secure.getString(cnt.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // initialize the settings manager
        Prefs.initPrefs(cnt);
        // initializes the Universal Image Loader library, scheduled as singleton
        initImageLoader(cnt);
        // initialize the animation helper with context for internal animations
        initAnimationHelper(cnt);
        // Init all display parameters
        initDisplayParameters(cnt);
        // Init playhaven parameters.
        initPlayHaven();
        // init package info to get app version and version code
        initPackageInfo(cnt);
        // Load appearance parameters for all activities and views from device memory
        ColorSettings.init(cnt);
        // isAllInited becomes true only after every step above has returned without throwing.
        TextSettings.init(cnt);
        isAllInited = true;
    }

    public static boolean isAllInited() {
        return isAllInited;
    }

    /**
     * Clears the PlayHaven token and secret.
     */
    private static void initPlayHaven() {
        // Overwrites any PHConfig token and secret assigned earlier, so this must not run after
        // the host configures them itself.
        PHConfig.token = "";
        PHConfig.secret = "";
    }

    public static InterstitialActivity getInterstitialActivity(AppLiftInterstitialType type) {
        // Builds a new instance on every call; nothing is cached or reused.
        return new InterstitialActivity(type);
    }

    /**
     * Passes the context to the animation helper
     */
    private static void initAnimationHelper(Context cnt) {
        AnimationHelper.setContext(cnt);
    }

    private static void initPackageInfo(Context cnt) {
        try {
            // Flags 0 asks only for the basic package fields. If the lookup fails, pInfo stays
            // null and getAppVersion then throws NullPointerException.
            pInfo = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ALLog.e(TAG, "Error getting package info.");
        }
    }

    private static void initDisplayParameters(Context cnt) {
        Display display = ((WindowManager)
                cnt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Only the four listed densities map to their own names; any other value, for example 480
        // dpi, falls to the default and becomes "xhdpi".
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                mDisplayDensity = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDisplayDensity = "mdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                mDisplayDensity = "ldpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                mDisplayDensity = "xhdpi";
                break;
            default:
                mDisplayDensity = "xhdpi";
        }
        // Pixel size as reported at call time, so width and height reflect the orientation at init
        // and are not refreshed afterwards.
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        // Find out App display orientation
        initDisplayOrientation(cnt);
    }

    public static String getDisplayDensity() {
        return mDisplayDensity;
    }

    public static int getDisplayWidth() {
        return mDisplayWidth;
    }

    public static int getDisplayHeight() {
        return mDisplayHeight;
    }

    public static void initDisplayOrientation(Context c) {
        // Public so callers can refresh the cached orientation after a configuration change;
        // nothing else updates it.
        mDisplayOrientation = c.getResources().getConfiguration().orientation;
    }


    /**
     * Check is it a time to make SDK settings reload
     */
    private static boolean isTimeToUpdateSettings() {
        long lastTime = getLastSettingsUpdateTime();
        if (lastTime == -1)
            return true;
        return System.currentTimeMillis() - lastTime >= DAY_HOURS_IN_MILLIS;
    }

    /**
     * Get display orientation - is it portrait mode ?
     *
     * @return true if portrait mode
     */
    public static boolean isPortrait() {
        return mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Get current default Locale^ Language_Country^ format
     *
     * @return locale in language_country format
     */
    public static String getLocale() {
        // Locale.toString joins language and country with an underscore, for example "en_US".
        return Locale.getDefault().toString();
    }

    public static String getLanguage() {
        // Takes the first two characters of the locale string, e.g. "en_US" gives "en"; a locale
        // string shorter than two characters throws StringIndexOutOfBoundsException.
        return Locale.getDefault().toString().substring(0, 2);
    }

    /**
     * Get the current application version
     *
     * @return the app version as a string
     */
    public static String getAppVersion() {
        return pInfo.versionName;
    }

    /**
     * Get device android ID
     *
     * @param cnt - application context
     * @return the android ID
     */
    public static String getAndroidId(Context cnt) {
        return (Settings.Secure.getString(cnt.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Get IMEI of current device
     *
     * @param cnt - application context
     * @return String IMEI
     */
    public static String getIMEI(Context cnt) {
        // Caches the first non-null device id. While the id is null nothing is stored, so every
        // later call asks TelephonyManager again.
        if (mImei == null) {
            TelephonyManager tm = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
                mImei = tm.getDeviceId();
        }
        return mImei;
    }

    /**
     * Get readable MAC address
     *
     * @param cnt - application context
     * @return MAC address
     */
    public static String getMacAddress(Context cnt) {
        if (mMacAddress == null) {
            WifiManager wifiMan = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            // The result is cached even if it is null, but a null field fails the check above, so
            // a later call queries WifiManager again.
            mMacAddress = wifiInf.getMacAddress();
        }
        return mMacAddress;
    }

    /**
     * Check is device has wi-fi connection or using mobile network
     *
     * @param cnt - application context
     */
    public static boolean isConnectionWiFi(Context cnt) {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network is no Wi-Fi.
        if (info == null) return false;
        int netType = info.getType();
        // Returns false only for TYPE_MOBILE. Wi-Fi and every other type give true.
        return netType == ConnectivityManager.TYPE_WIFI || netType != ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Init the ALImageLoader for the caching and threaded asynchronous loading of images
     *
     * @param context - application context
     */
    public static void initImageLoader(Context context) {
        // A memory cache of one eighth of the heap limit; with a 64 MB maxMemory that is 8 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        boolean onSDCardAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        MemoryCacheAware<String, Bitmap> memoryCache;
        // From GINGERBREAD (API 9) onward the library's LruMemoryCache is used, and older versions
        // get LRULimitedMemoryCache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            memoryCache = new LruMemoryCache(memoryCacheSize);
        } else {
            memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
        }
        // Caching images of gifts and main backgrounds for 24 hours (age in seconds)
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Age limit in seconds: 60 * 60 * 24 = 86400, one day. The memory and disc caches share
        // it.
        long maxAgeOfCacheObject = 60 * 60 * 24;
        // Wraps the size-limited cache so entries older than one day are also dropped.
        memoryCache = new LimitedAgeMemoryCache<String, Bitmap>(memoryCache, maxAgeOfCacheObject);
        DiscCacheAware discCache = new LimitedAgeDiscCache(cacheDir, maxAgeOfCacheObject);

        int threadPriority = 4;
        // LIFO processing loads the most recently requested images first.
        // denyCacheImageMultipleSizesInMemory keeps one size per image URI in memory.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(threadPriority)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging();
        // Only one custom cache is set on the builder: the disc cache when external storage is
        // mounted, otherwise the memory cache. The other object is built but not used.
        if (onSDCardAvailable) {
            builder.discCache(discCache);
        } else {
            builder.memoryCache(memoryCache);
        }
        ImageLoaderConfiguration config = builder.build();
        // The singleton must be initialised here, before any DISPLAY_* options are used to show an
        // image.
        ALImageLoader.getInstance().init(config);
        DisplayImageOptions.Builder dBuilder = new DisplayImageOptions.Builder();
        dBuilder.displayer(DEFAULT_FADE_IN_DISPLAYER);
        // RGB_565 stores 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
        dBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        dBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        if (onSDCardAvailable) {
            dBuilder.cacheOnDisc();
        } else {
            dBuilder.cacheInMemory();
        }
        DISPLAY_IMAGE_OPTIONS = dBuilder.build();
        dBuilder = new DisplayImageOptions.Builder();
        // Corner radius of 15 for list thumbnails, and each load starts only after a 500 ms delay.
        dBuilder.displayer(new RoundedBitmapDisplayer(15));
        dBuilder.delayBeforeLoading(500);
        dBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        // The light grey box drawable is shown while the real list image loads.
        dBuilder.showStubImage(R.drawable.al_light_grey_box);
        if (onSDCardAvailable) {
            dBuilder.cacheOnDisc();
        } else {
            dBuilder.cacheInMemory();
        }
        DISPLAY_LIST_IMAGES_OPTIONS = dBuilder.build();
    }

    /*
     *******************************************************************************
     * Custom settings used for saving parameters in shared preferences			   *
	 *******************************************************************************
	 */

    public static class Prefs {
        /**
         * Null until initPrefs runs, so every accessor below throws NullPointerException if used
         * before init.
         */
        private static SharedPreferences mPrefs;

        public static void initPrefs(Context context) {
            mPrefs = context.getSharedPreferences(PREFS_ATTRIBUTION_PREFERENCES,
                    Context.MODE_PRIVATE);
        }

        public static SharedPreferences.Editor getEditor() {
            return mPrefs.edit();
        }

        public static void setSetting(String key, String value) {
            // Each setter commits synchronously, so the call blocks until the value is written to
            // disk.
            getEditor().putString(key, value).commit();
        }

        public static String getSetting(String key, String defaultValue) {
            return mPrefs.getString(key, defaultValue);
        }

        public static void setSettingLong(String key, long value) {
            getEditor().putLong(key, value).commit();
        }

        public static Long getSettingLong(String key, long defaultValue) {
            // Returns a boxed Long; getLastSettingsUpdateTime unboxes it and passes -1 as the
            // default when the key is absent.
            return mPrefs.getLong(key, defaultValue);
        }

        public static void setSettingInt(String key, int value) {
            getEditor().putInt(key, value).commit();
        }

        public static int getSettingInt(String key, int defaultValue) {
            return mPrefs.getInt(key, defaultValue);
        }

        public static void setSettingBool(String key, boolean value) {
            getEditor().putBoolean(key, value).commit();
        }

        public static boolean getSettingBool(String key, boolean defaultValue) {
            return mPrefs.getBoolean(key, defaultValue);
        }
    }

    /*
     *******************************************************************************
     * Setters / Getters															   *
	 *******************************************************************************
	 */

    public static void setGLPortraitHeaderLogoUrl(String uri) {
        Prefs.setSetting(PREFS_GL_HEADER_LOGO_PORT_URI_KEY, uri);
    }

    public static void setGLLandHeaderLogoUrl(String uri) {
        Prefs.setSetting(PREFS_GL_HEADER_LOGO_LAND_URI_KEY, uri);
    }

    public static String getGLLandHeaderLogoUrl() {
        // Each URL getter returns an empty string when nothing has been stored under its key.
        return Prefs.getSetting(PREFS_GL_HEADER_LOGO_LAND_URI_KEY, "");
    }

    public static String getGLPortraitHeaderLogoUrl() {
        return Prefs.getSetting(PREFS_GL_HEADER_LOGO_PORT_URI_KEY, "");
    }

    public static void setGLPortraitBackgndUrl(String uri) {
        Prefs.setSetting(PREFS_GL_BACKGND_PORT_URI_KEY, uri);
    }

    public static String getGLPortraitBackgndUrl() {
        return Prefs.getSetting(PREFS_GL_BACKGND_PORT_URI_KEY, "");
    }

    public static void setGLLandBackgndUrl(String uri) {
        Prefs.setSetting(PREFS_GL_BACKGND_LAND_URI_KEY, uri);
    }

    public static String getGLLandBackgndUrl() {
        return Prefs.getSetting(PREFS_GL_BACKGND_LAND_URI_KEY, "");
    }

    public static void setPortraitPresentsUrl(String uri) {
        Prefs.setSetting(PREFS_PRESENTS_PORTR_URI_KEY, uri);
    }

    public static String getPortraitGiftsUrl() {
        return Prefs.getSetting(PREFS_PRESENTS_PORTR_URI_KEY, "");
    }

    public static void setLandPresentsUrl(String uri) {
        Prefs.setSetting(PREFS_PRESENTS_LAND_URI_KEY, uri);
    }

    public static String getLandGiftsUrl() {
        return Prefs.getSetting(PREFS_PRESENTS_LAND_URI_KEY, "");
    }

    public static void setPortraitScratchUrl(String uri) {
        Prefs.setSetting(PREFS_SCRATCH_PORTR_URI_KEY, uri);
    }

    public static String getPortraitScratchUrl() {
        return Prefs.getSetting(PREFS_SCRATCH_PORTR_URI_KEY, "");
    }

    public static void setLandScratchUrl(String uri) {
        Prefs.setSetting(PREFS_SCRATCH_LAND_URI_KEY, uri);
    }

    public static String getLandScratchUrl() {
        return Prefs.getSetting(PREFS_SCRATCH_LAND_URI_KEY, "");
    }

    public static void setLastSettingsUpdateTime(long time) {
        Prefs.setSettingLong(PREFS_LAST_SETTINGS_UPDATE_KEY, time);
    }

    public static long getLastSettingsUpdateTime() {
        return Prefs.getSettingLong(PREFS_LAST_SETTINGS_UPDATE_KEY, -1);
    }

    public static void setAppId(String id) {
        Prefs.setSetting(PREFS_APP_ID_KEY, id);
    }

    public static String getAppId() {
        // "0" is returned when init has not yet stored an app id, and the same default applies to
        // getAppSecret.
        return Prefs.getSetting(PREFS_APP_ID_KEY, "0");
    }

    public static void setAppSecret(String secret) {
        Prefs.setSetting(PREFS_APP_SECRET_KEY, secret);
    }

    public static String getAppSecret() {
        return Prefs.getSetting(PREFS_APP_SECRET_KEY, "0");
    }

    public static String getAppToken() {
        // Null until initAll has computed the SHA1 of the package name concatenated with
        // ANDROID_ID.
        return mAppToken;
    }

    public static boolean isOnline(Context cnt) {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        // Every offline check reports ERROR_NETWORK with a null map, so repeated checks notify the
        // delegate repeatedly.
        if (mDelegate != null)
            mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.ERROR_NETWORK, null);
        return false;
    }

    public static String getRequestingContext() {
        return mRequestingContext;
    }

    public static void setRequestingContext(String reqContext) {
        mRequestingContext = reqContext;
    }

    public static void setLogging(boolean enabled) {
        ALLog.setLogging(enabled);
    }

    public static void passErrorEventToDelegate(String message) {
        // Without a delegate the message is dropped. Otherwise it arrives under NETWORK_ERROR_KEY
        // in a new single-entry map.
        if (mDelegate != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(NETWORK_ERROR_KEY, message);
            mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.ERROR_NETWORK, map);
        }
    }

    public static boolean isConnectionLatencyTooHigh() {
        return isConnectionLatencyHigh;
    }

    public static void setConnectionLatencyTooHigh(boolean isConnectionLatencyHigh) {
        // The delegate is notified each time true is passed, even if the flag was already true;
        // passing false clears the flag silently.
        if (isConnectionLatencyHigh && mDelegate != null) {
            mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.ERROR_NETWORK_LATENCY, null);
        }
        AppLiftSDK.isConnectionLatencyHigh = isConnectionLatencyHigh;
    }

    public static void overrideGameListLoadListener(GamesListLoadListener l) {
        // mGamesLoadHelper is created in init, so calling this before init throws
        // NullPointerException.
        mGamesLoadHelper.setGameListLoadListener(l);
    }

    /**
     * Sits between GamesListLoader and the host. It stores each loaded list in the database, then
     * forwards success or error to the listener set through overrideGameListLoadListener, if one
     * is set.
     */
    static class GameListLoadHelper implements GamesListLoadListener {
        private GamesListLoadListener otherListener;

        public void setGameListLoadListener(GamesListLoadListener l) {
            ALLog.d(AppLiftSDK.TAG, "*** Other listener added!");
            otherListener = l;
        }

        public void loadGameList() {
            // Load the game list
            PlatformDependentTask.Launcher.startPlatformDependentTask(new GamesListLoader(mContext, this, 1));
        }

        @Override
        public void onGamesListLoadFinished(ArrayList<Game> games) {
            // Cache gamesList for future using
            GameListDatabaseHandler db = new GameListDatabaseHandler(mContext);
            // The database is written and closed before the other listener is called, so that
            // listener can already read the stored games.
            db.putGames(games);
            db.close();
            ALLog.d(AppLiftSDK.TAG, "*** Other listener: " + otherListener);
            if (otherListener != null) {
                otherListener.onGamesListLoadFinished(games);
            }
        }

        @Override
        public void onGamesListLoadError(InterstitialError e) {
            // Errors are only forwarded; nothing is written to the database.
            if (otherListener != null) {
                otherListener.onGamesListLoadError(e);
            }
        }
    }

    /**
     * A separate ImageLoader subclass gives the SDK its own singleton, configured once by
     * initImageLoader.
     */
    public static class ALImageLoader extends ImageLoader {

        /**
         * volatile makes the double-checked locking in getInstance publish a fully constructed
         * instance to other threads.
         */
        private volatile static ALImageLoader instance;

        public static ALImageLoader getInstance() {
            // The unsynchronised first check avoids locking once the instance exists. The second
            // check inside the lock stops two threads from each creating one.
            if (instance == null) {
                synchronized (ALImageLoader.class) {
                    if (instance == null) {
                        instance = new ALImageLoader();
                    }
                }
            }
            return instance;
        }
    }

}
