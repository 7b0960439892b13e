/*
 * Routes a request for one of the SDK's interstitial screens and serves as a base for screens that
 * show status overlays. The static startActivity launches it with a params Bundle only when online
 * and latency is acceptable. onCreate reads the interstitial type from the extras, makes sure the
 * SDK, game and settings loads are started, then forwards to the matching screen and finishes,
 * unless appearance settings switch that screen off. The other methods are shared helpers:
 * loading, no-connection, server-error and no-data overlays; error dispatch to them; image URL
 * updates; a package-install receiver; and a dialog offering to open a newly installed game.
 * initInfoIndicators must run after a layout containing progress_root is set and before
 * showLoading(true, ...), which uses mProgress unguarded.
 */
package com.hf.appliftsdk.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.AppLiftSDKDelegate;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.HttpClientHelper;
import com.hf.appliftsdk.android.backend.model.settings.AppearanceSettings;
import com.hf.appliftsdk.android.broadcast.GameInstalledBroadcastReceiver;
import com.hf.appliftsdk.android.broadcast.OnGameInstalledListener;
import com.hf.appliftsdk.android.database.GameListDatabaseHandler;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.ui.loaders.DailyGameLoader;
import com.hf.appliftsdk.android.ui.loaders.SettingsLoader;
import com.hf.appliftsdk.android.ui.utils.AnimationHelper;
import com.hf.appliftsdk.android.ui.utils.FontStyle;
import com.hf.appliftsdk.android.utils.ALLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class InterstitialActivity extends FragmentActivity implements OnGameInstalledListener{

    private final static String TAG = InterstitialActivity.class.getSimpleName();

    /**
     * Key under which the interstitial type is stored in the params Bundle as a Serializable;
     * initRecievedParams reads it back from the intent extras.
     */
    public static final String  PARAM_TYPE = "PARAM_TYPE";

    /**
     * Chooses the screen to forward to, set by setType or from the extras; switching on it in
     * launchProperActivity throws NullPointerException if the extras carried no type.
     */
    protected AppLiftSDK.AppLiftInterstitialType mInterstitialType;

    /**
     * Saved-state flag: when the restored Bundle has it true, onCreate skips forwarding, so a
     * recreated instance does not launch the screen a second time.
     */
    protected final static String CHILD_CREATED 		    = "child_created";

    private Bundle mParams;

    /**
     * Static, so the font settings are shared by every instance and outlive any single activity.
     */
    protected static FontStyle		mFontStyle;
    protected static Typeface 		mFontTypeFace;
    protected static String			mLabelText;


    /**
     * Last requested loading state; showLoading compares against it so repeated calls with the
     * same value do nothing.
     */
    public boolean bShowLoading = false;
    protected boolean bShowNoConnection = false;

    private boolean bShowServerError 	= false;
    protected boolean bShownFromResources;

    /**
     * Overlay views stay null until initInfoIndicators inflates them; the no-connection,
     * server-error and no-data methods skip view work while their view is null.
     */
    protected View mProgress;
    protected View mNoCon;
    private View mNoData;
    protected ViewGroup mRoot;

    protected AppLiftSDK.ALImageLoader mImageLoader = AppLiftSDK.ALImageLoader.getInstance();

    /**
     * Created lazily by initDB, so it stays null until that is called.
     */
    public GameListDatabaseHandler mGamesDB;

    private GameInstalledBroadcastReceiver mInstalledGameReceiver;

    public InterstitialActivity()
    {

    }

    /**
     * Builds its own Bundle holding the type, so getInterstitialParams returns extras ready for
     * startActivity(Context, Bundle).
     */
    public InterstitialActivity(AppLiftSDK.AppLiftInterstitialType interstitialType)
    {
        mParams = new Bundle();

        setType(interstitialType);
    }

    /**
     * The "package" data scheme is needed because ACTION_PACKAGE_ADDED broadcasts carry a package:
     * URI, and a filter without a scheme does not match intents with data. The registered flag
     * lives on the shared receiver instance so unregisterInstalledGameReceiver can check it.
     */
    protected void registerInstalledGameReceiver() {
        mInstalledGameReceiver = GameInstalledBroadcastReceiver.getInstance(this);
        ALLog.d(TAG, "**** Registering game installed broadcast receiver...");

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mInstalledGameReceiver, filter);
        mInstalledGameReceiver.setRegistered(true);
    }

    /**
     * Works on the same shared receiver instance; unregisterReceiver throws
     * IllegalArgumentException when the receiver is not registered with this context, so that is
     * caught and logged, and the flag is cleared either way.
     */
    protected void unregisterInstalledGameReceiver()
    {
        mInstalledGameReceiver = GameInstalledBroadcastReceiver.getInstance(this);
        if(mInstalledGameReceiver.isRegistered()) {
            ALLog.d(TAG, "**** Un-registering game installed broadcast receiver...");
            try {
                unregisterReceiver(mInstalledGameReceiver);
            }catch(IllegalArgumentException e)
            {
                ALLog.d(TAG, "**** GameInstalledBroadcastReceiver is already un-registered by the system");
            }
            mInstalledGameReceiver.setRegistered(false);
        }
        else {
            ALLog.d(TAG, "**** GameInstalledBroadcastReceiver is already un-registered");
        }
    }

    /**
     * When offline or latency is too high, nothing starts and no callback is made, so the request
     * is silently dropped.
     */
    public static void startActivity(Context context, Bundle params) {
        if (AppLiftSDK.isOnline(context) && ! AppLiftSDK.isConnectionLatencyTooHigh()) {
            Intent intent = new Intent(context, InterstitialActivity.class);
            intent.putExtras(params);

            context.startActivity(intent);
        }
    }

    /**
     * mParams is non-null only after the typed constructor or after onCreate received extras;
     * setType on an instance without one would throw NullPointerException here.
     */
    private void addParam(String key, Serializable value) {
        mParams.putSerializable(key, value);
    }

    public void setType(AppLiftSDK.AppLiftInterstitialType type){
        mInterstitialType = type;

        addParam(PARAM_TYPE, type);
    }


    /**
     * Only ROTATION_270 counts as reversed here; every other rotation leads to plain landscape.
     */
    private boolean isReversedOrientation() {
        final WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        final Display display = windowManager.getDefaultDisplay();

        final int rotation = display.getRotation();

        if (rotation == Surface.ROTATION_270) {
            return true;
        }
        return false;
    }
    /**
     * Portrait mode locks portrait; otherwise the current rotation decides, e.g. rotation 270
     * locks SCREEN_ORIENTATION_REVERSE_LANDSCAPE so the screen does not flip when the lock is
     * applied.
     */
    private void requestWantedOrientation() {
        setRequestedOrientation(AppLiftSDK.isPortrait()
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : (isReversedOrientation() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede any setContentView, which subclasses call after this returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Covers a launch that happens before the host app initialised the SDK.
        if(!AppLiftSDK.isAllInited())
            AppLiftSDK.initAll(this);

        requestWantedOrientation();

        // If the intent had no extras, mParams becomes null and mInterstitialType keeps whatever
        // it had.
        mParams = this.getIntent().getExtras();

        if (null != mParams) {
            initRecievedParams();
        }

        boolean bChildCreated = savedInstanceState != null && savedInstanceState.getBoolean(CHILD_CREATED);

        if (! bChildCreated) {
            launchProperActivity();
        }
    }

    protected void initRecievedParams() {
        mInterstitialType = (AppLiftSDK.AppLiftInterstitialType) mParams.getSerializable(PARAM_TYPE);
    }

    public Bundle getInterstitialParams() {
        return mParams;
    }

    /**
     * Starts game and settings loads if they never began, so the forwarded screen has data on the
     * way. A switched-off screen finishes this activity without starting anything. A type with no
     * case leaves intent null, so nothing is started and this activity stays open.
     */
    private void launchProperActivity() {
        if(! DailyGameLoader.wasFirstLoad()) {
            ALLog.d(TAG, "-----------Game loading wasn't started on AppLiftSDK.init(). Starting it now...");
            DailyGameLoader.load(this);
        }

        if(! SettingsLoader.wasFirstLoad()) {
            ALLog.d(TAG, "-----------Settings loading wasn't started on AppLiftSDK.init(). Starting it now...");
            SettingsLoader.load(this);
        }

        Intent intent = null;

        switch (mInterstitialType) {
            case TYPE_GIFTS:
                if(! AppearanceSettings.isGiftsOn())
                {
                    ALLog.d(TAG, "Switch Off setting is set for Gifts. Aborting srart activity.");
                    finish();
                    return;
                }
                intent = new Intent(this, GiftsActivity.class);
                break;
            case TYPE_SCRATCH:
                if(!AppearanceSettings.isScratchOn())
                {
                    ALLog.d(TAG, "Switch Off setting is set for Scratch. Aborting srart activity.");
                    finish();
                    return;
                }

                // The scratch screen is tagged with the "direct" requesting context before launch.
                AppLiftSDK.setRequestingContext("direct");

                intent = new Intent(this, ScratchActivity.class);
                break;
            case TYPE_GAMES_LIST:
                if(!AppearanceSettings.isGLOn())
                {
                    ALLog.d(TAG, "Switch Off setting is set for Games List. Aborting srart activity.");
                    finish();
                    return;
                }

                intent = new Intent(this, GameListActivity.class);
                break;
            case TYPE_COVER_FLOW:
                if(!AppearanceSettings.isCoverFlowOn())
                {
                    ALLog.d(TAG, "Switch Off setting is set for Cover Flow. Aborting srart activity.");
                    finish();
                    return;
                }

                intent = new Intent(this, CoverFlowActivity.class);
                break;
            default:
                break;
        }
        // Finishing right after forwarding takes this routing activity off the back stack, so Back
        // from the forwarded screen does not return here.
        if (null != intent) {
            startActivity(intent);

            finish();
        }
    }

    public void setFontTypeFace(Typeface typeFace) {
        mFontTypeFace = typeFace;
    }

    public void setFontStyle(FontStyle fontStyle) {
        mFontStyle = fontStyle;
    }

    /**
     * Overlays are inflated without a parent and then added to mRoot with explicit params, hence
     * the InflateParams suppression.
     */
    @SuppressLint("InflateParams")
    public void initInfoIndicators() {
        ALLog.d(TAG, "Initing info indicators...");

        // The layout must contain progress_root as a RelativeLayout or FrameLayout; any other view
        // type fails the cast with ClassCastException.
        View v = findViewById(R.id.progress_root);
        if(v instanceof RelativeLayout)
            mRoot = (RelativeLayout) v;
        else
            mRoot = (FrameLayout) v;

        mProgress = getLayoutInflater().inflate(R.layout.al_progress_view, null);
        mProgress.setFocusable(true);
        mProgress.setFocusableInTouchMode(true);

        // The no-connection and no-data overlays share one layout; their texts are set each time
        // they are shown.
        mNoCon = getLayoutInflater().inflate(R.layout.al_no_data_view, null);
        mNoCon.setVisibility(View.GONE);

        mNoData = getLayoutInflater().inflate(R.layout.al_no_data_view, null);
        mNoData.setVisibility(View.GONE);

        // All three overlays fill the root; the CENTER_IN_PARENT rule only takes effect when the
        // root is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Adding order sets the z-order: no-data draws over no-connection, which draws over
        // progress.
        mRoot.addView(mProgress, lp);
        mRoot.addView(mNoCon, lp);
        mRoot.addView(mNoData, lp);

        // Initial state: offline shows no-connection with loading hidden, online shows loading.
        if (!AppLiftSDK.isOnline(this)) {
            showLoading(false, false);
            showNoConnection(true);
        }
        else {
            showNoConnection(false);
            showLoading(true, false);
        }
    }

    /**
     * No-op when the state is unchanged. The transparent flag picks a see-through grey instead of
     * the opaque background, leaving content visible behind the spinner. Showing loading hides
     * no-connection, and showNoConnection(true) hides loading; the flag is set before the cross
     * call, so the nested call never calls back.
     */
    public void showLoading(boolean bShow, boolean bIsTransparent) {
        if (bShowLoading != bShow) {

            if(bShow){
                int colorResource = bIsTransparent ? R.color.al_global_light_grey_transparent : R.color.al_background;

                mProgress.setBackgroundColor(getResources().getColor(colorResource));
            }

            bShowLoading = bShow;

            if (null != mProgress) {
                if (bShow){
                    AnimationHelper.fadeIn(mProgress, 0);
                    mProgress.setVisibility(View.VISIBLE);

                    showNoConnection(false);
                }
                else {
                    AnimationHelper.fadeOut(mProgress);
                }
            }
        }
    }

    /**
     * The text is reset each time because server errors reuse this view with a different message.
     */
    public void showNoConnection(boolean bShow) {
        if (bShowNoConnection != bShow) {
            bShowNoConnection = bShow;

            if (null != mNoCon) {
                ((TextView) (mNoCon.findViewById(R.id.no_data_text))).setText(R.string.al_base_no_connection);

                if (bShow) {
                    AnimationHelper.fadeIn(mNoCon, 0);
                    mNoCon.setVisibility(View.VISIBLE);

                    showLoading(false, false);
                }
                else {
                    AnimationHelper.fadeOut(mNoCon);
                }
            }
        }
    }

    /**
     * Reuses the no-connection view with server-error text and keeps its own flag. Unlike
     * showNoConnection, it leaves the loading overlay as it is.
     */
    public void showServerError(boolean bShow) {
        if (bShowServerError != bShow) {
            bShowServerError = bShow;
            if(mNoCon == null)
                showNoConnection(true);
            else {
                ((TextView) (mNoCon.findViewById(R.id.no_data_text))).setText(R.string.al_base_server_error);

                if (null != mNoCon) {
                    if (bShow){
                        AnimationHelper.fadeIn(mNoCon, 0);
                        mNoCon.setVisibility(View.VISIBLE);
                    }
                    else {
                        AnimationHelper.fadeOut(mNoCon);
                    }
                }
            }
        }
    }

    /**
     * No state flag, so each call reruns the fade even when nothing changes; the subtext is
     * cleared every time.
     */
    public void showNoData(boolean bShow) {
        if (null != mNoData) {
            ((TextView) (mNoData.findViewById(R.id.no_data_text))).setText(R.string.al_base_no_data);
            ((TextView) (mNoData.findViewById(R.id.no_data_subtext))).setText("");

            if (bShow){
                AnimationHelper.fadeIn(mNoData, 0);
                mNoData.setVisibility(View.VISIBLE);
            }
            else {
                AnimationHelper.fadeOut(mNoData);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation lock after configuration changes such as rotation.
        requestWantedOrientation();
    }

    @Override
    protected void onDestroy() {
        ALLog.d(TAG, "--- onDestroy()");
        // Reports CLOSED with null info on every destroy, including when this routing activity
        // finishes after forwarding.
        if(AppLiftSDK.mDelegate != null) {
            AppLiftSDK.mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.CLOSED, null);
        }
        super.onDestroy();
    }

    /**
     * Maps an image type name to the SDK's portrait and landscape URL setters; unrecognised names
     * are ignored, and a null type throws NullPointerException.
     */
    public void refreshImageUrls(String type, String portLogoURL, String landLogoURL)
    {
        if (type.equals("GiftBackgroundImage"))
        {
            AppLiftSDK.setPortraitPresentsUrl(portLogoURL);
            AppLiftSDK.setLandPresentsUrl(landLogoURL);
        }
        else if (type.equals("GiftWrapImage"))
        {
            AppLiftSDK.setPortraitScratchUrl(portLogoURL);
            AppLiftSDK.setLandScratchUrl(landLogoURL);
        }
        else if (type.equals("HeaderBarLogo"))
        {
            AppLiftSDK.setGLPortraitHeaderLogoUrl(portLogoURL);
            AppLiftSDK.setGLLandHeaderLogoUrl(landLogoURL);
        }
        else if (type.equals("GamesListBackgroundImage"))
        {
            AppLiftSDK.setGLPortraitBackgndUrl(portLogoURL);
            AppLiftSDK.setGLLandBackgndUrl(landLogoURL);
        }
    }

    /**
     * True only when both URLs are null or empty, meaning the images must come from bundled
     * resources.
     */
    protected boolean needToFetchImageFromRes(String portImageUrl, String landImageUrl){
        return TextUtils.isEmpty(portImageUrl) && TextUtils.isEmpty(landImageUrl);
    }

    /**
     * Sends CLOSED with info like closed_interstitial_key = "TYPE_GIFTS" (the enum name), then
     * runs a latency check only while online.
     */
    protected void handleBackPressed(AppLiftSDK.AppLiftInterstitialType type) {
        Map<String, String> info = new HashMap<>();
        info.put("closed_interstitial_key", type.name());

        if(AppLiftSDK.mDelegate != null) {
            AppLiftSDK.mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.CLOSED, info);
        }
        if(AppLiftSDK.isOnline(this)) {
            // call check latency
            HttpClientHelper.checkLatency(this);
        }
    }

    /**
     * Unknown error type codes get the same server-error overlay as code 0; the message goes to
     * the delegate only when it is non-empty.
     */
    public void handleError(InterstitialError error){

        String errorMsg = error.getErrorMessage();

        ALLog.d(TAG, "Handling error : " + errorMsg);

        // 0: server error, 1: no data, 2: no connection
        switch (error.getErrorType()) {
            case 1:
                showNoData(true);
                break;
            case 2:
                showNoConnection(true);
                break;
            case 0:
                showServerError(true);
                break;
            default:
                showServerError(true);
                break;
        }

        if (! TextUtils.isEmpty(errorMsg)) {
            AppLiftSDK.passErrorEventToDelegate(errorMsg);
        }

    }

    public void initDB(){
        if(mGamesDB == null)
            mGamesDB = new GameListDatabaseHandler(this);
    }

    @Override
    public void onGameInstalled(String packageName, Context context) {
        ALLog.d(TAG, "----Game installed: " + packageName);

        showGameInstalledDialog(packageName, context);
    }

    /**
     * "Yes" asks the package manager for the installed package's launch intent and starts it; "No"
     * only dismisses the dialog.
     */
    private void showGameInstalledDialog(final String packageName, Context context) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(LaunchIntent);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("The download is finished. Do you want to open your freshly downloaded game?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
    


}
