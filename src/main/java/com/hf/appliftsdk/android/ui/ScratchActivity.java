/*
 * Shows a scratch-off interstitial in which a gift-wrap overlay image, drawn in a ScratchView over
 * a daily game fragment, is scratched away to reveal the fragment. onCreate chooses the overlay
 * source: the bundled drawable when needToFetchImageFromRes says so, and then either the URLs
 * AppLiftSDK already holds or an AssetsLoader that reports back through onAssetsLoadFinished or
 * onAssetsLoadError. Once a bitmap is ready, finalizeScratchViewLoading fills the fragment and
 * fades the overlay in. The start of the fade-in triggers DailyGameLoader, and its end enables
 * touch and starts a background thread that polls how much of the overlay is cleared. When half of
 * it is cleared, the thread posts a fade-out and starts the fragment's info timer, and the poller
 * is stopped on pause and restarted on resume until the overlay has faded out.
 */
package com.hf.appliftsdk.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.AppLiftSDKDelegate;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.events.OnGameInitializationListener;
import com.hf.appliftsdk.android.ui.customviews.ScratchView;
import com.hf.appliftsdk.android.ui.customviews.ScratchViewFadingListener;
import com.hf.appliftsdk.android.ui.fragments.SingleDailyHitFragment;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoader;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoadingListener;
import com.hf.appliftsdk.android.ui.loaders.DailyGameLoader;
import com.hf.appliftsdk.android.ui.loaders.PlatformDependentTask;
import com.hf.appliftsdk.android.utils.ALLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * <p/>
 * The ScratchActivity contains the template widget. It consists of the Gift wrapping image,
 * the fragment containing the Daily letterings, and the Scratch View
 */
public class ScratchActivity extends InterstitialActivity implements AssetsLoadingListener {


    /* Logging tool related */
    private static final String TAG = ScratchActivity.class.getSimpleName();

    /* Item logic related */
    private SingleDailyHitFragment mFragment;
    /**
     * Set once the overlay's fade-out completes, after which startScratchTask no longer launches a
     * poller, so a resume after the reveal starts nothing.
     */
    private boolean mScratchViewDiscovered;


    /* View related */
    private FrameLayout mFrameLayout;
    private ScratchView mScratchView;

    /*  Scratching task related */
    private Thread mScratchTaskThread;
    /**
     * Volatile because the UI thread writes it in startScratchTask and cancelScratchTask while the
     * polling thread reads it on every loop.
     */
    private volatile boolean mScratchTaskCancelled;
    /**
     * Reused across pause and resume cycles, and each start wraps it in a fresh Thread because a
     * Thread can be started only once.
     */
    private ScratchSuccessCheckTask mScratchTask;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the polling thread
     * run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Background poller that checks every 500 ms whether at least half of the overlay is cleared
     * and, on the first yes, completes the scratch and ends.
     */
    private class ScratchSuccessCheckTask implements Runnable {

        /**
         * The fade-out touches a view, so it is posted through mHandler, while prepareInfoTimer is
         * called directly on the polling thread.
         */
        private void autoCompleteScratching() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mScratchView.fadeOut();
                }
            });
            mFragment.prepareInfoTimer();
        }

        @Override
        public void run() {

            // The loop also ends on an interrupt, which cancelScratchTask sends, so no poller
            // stays asleep after a pause.
            while (!mScratchTaskCancelled) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    ALLog.e(TAG, "error while checking the scratchview for the 60% mark.");
                    break;
                }
                // With 0.5f the poller fires after the first half-second check at which half of
                // the overlay's area is scratched off.
                boolean hasClearedMinimum = mScratchView.clearedPercent(0.5f);
                if (hasClearedMinimum) {
                    autoCompleteScratching();
                    break;
                }
            }
        }
    }


    public ScratchActivity(AppLiftSDK.AppLiftInterstitialType interstitialType) {
        super(interstitialType);
    }

    /**
     * No-argument constructor, which the system needs in order to instantiate the activity.
     */
    public ScratchActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null bundle is replaced with a new one so the child_created flag always reaches the
        // superclass's onCreate.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("child_created", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);

        // mImageLoader is inherited and must be set here, before loadScratchView or
        // onAssetsLoadFinished use it further down this method.
        mImageLoader = AppLiftSDK.ALImageLoader.getInstance();

        mHandler = new Handler();

        //Information indicators
        initInfoIndicators();


        // The fragment is looked up in the layout set just above, so setContentView must run
        // first.
        mFragment = (SingleDailyHitFragment) getSupportFragmentManager()
                .findFragmentById(R.id.scratch_daily_fragment);

        mFragment.setOnGameInitializationListener(new OnGameInitializationListener() {

            @Override
            public void onLoadingCompleted(int gameId) {
                // When the game data loads, the overlay is shown, the fragment view is hidden, and
                // the delegate is told AD_SHOWN with the id as text, so 42 becomes game_id "42".
                mScratchView.setVisibility(View.VISIBLE);
                mFragment.getView().setVisibility(View.GONE);
                Map<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("game_id", String.valueOf(gameId));
                AppLiftSDK.mDelegate.didChangeStatus(AppLiftSDKDelegate.AppliftSdkStatus.AD_SHOWN, infoMap);
                showLoading(false, false);
            }

            @Override
            public void onLoadingAborted() {
                mScratchView.setVisibility(View.VISIBLE);
                mFragment.getView().setVisibility(View.GONE);
                showLoading(false, false);
            }

            @Override
            public void onFailed(InterstitialError error) {
                // A null error falls back to the generic server error screen.
                if (error != null) {
                    handleError(error);
                } else {
                    //Default game error case
                    showServerError(true);
                }
            }
        });

        //Adds the scratch view, hidden until its image is loaded
        addScratchView();

        // The bundled drawable is shown first, and setting bShownFromResources stops a later web
        // image from replacing it in loadScratchView.
        if (needToFetchImageFromRes(AppLiftSDK.getPortraitScratchUrl(), AppLiftSDK.getLandScratchUrl())) {
            ALLog.d(TAG, "*** Loading Scratch background image from resources");
            loadScratchView("", false);
            bShownFromResources = true;
        }
        // Runs regardless of the branch above, using the stored URL for the current orientation
        // when one exists; otherwise AssetsLoader fetches the URLs and calls back
        // onAssetsLoadFinished or onAssetsLoadError on this listener.
        if ((AppLiftSDK.isPortrait() && !TextUtils.isEmpty(AppLiftSDK.getPortraitScratchUrl()))
                || (!AppLiftSDK.isPortrait() && !TextUtils.isEmpty(AppLiftSDK.getLandScratchUrl()))) {
            onAssetsLoadFinished(AppLiftSDK.getPortraitScratchUrl(), AppLiftSDK.getLandScratchUrl());
        } else {
            PlatformDependentTask.Launcher.startPlatformDependentTask(new AssetsLoader(this, "GiftWrapImage",
                    AppLiftSDK.getAppId(), AppLiftSDK.getAppSecret(), AppLiftSDK.getAppToken()));
        }
    }

    /**
     * Wires the overlay's fade events: the fade-in start loads the daily game, the fade-in end
     * reveals the fragment and starts polling, and the fade-out end marks the overlay discovered.
     * The view stays GONE until an image is set.
     */
    private void addScratchView() {
        mFrameLayout = (FrameLayout) findViewById(R.id.scratch_framelayout);
        mScratchView = (ScratchView) mFrameLayout.findViewById(R.id.scratch_view);
        mScratchView.setFadingListener(new ScratchViewFadingListener() {

            @Override
            public void onFadeOutComplete() {
                mScratchViewDiscovered = true;
            }

            @Override
            public void onFadeInComplete() {
                if (mFragment == null || mScratchView == null) {
                    return;
                }
                // runOnUiThread runs the visibility change at once when already on the UI thread
                // and posts it otherwise, and getView is null-checked because the fragment may
                // have no view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment.getView() != null) {
                            mFragment.getView().setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Touch must be enabled before startScratchTask, which starts the poller only
                // while touch is enabled.
                mScratchView.setTouchEnabled(true);
                startScratchTask();
            }

            @Override
            public void onFadeInStart() {
                DailyGameLoader.load(ScratchActivity.this);
            }
        });
        mScratchView.setVisibility(View.GONE);
    }

    private void setScratchViewImage(Bitmap image, boolean fromWeb) {
        mScratchView.setOverlayImage(image, fromWeb);
    }

    /**
     * Does nothing when the device is offline, for either source. With fromNet false scratchUrl is
     * ignored and the orientation's bundled drawable is decoded; with fromNet true the URL is
     * fetched through the image loader.
     */
    private void loadScratchView(String scratchUrl, final boolean fromNet) {
        if (AppLiftSDK.isOnline(this)) {
            if (!fromNet) {
                int bckgndId = AppLiftSDK.isPortrait() ? R.drawable.al_scratch_port_bckg :
                        R.drawable.al_scratch_land_bckg;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = true;
                // inScaled false keeps the drawable at its stored pixel size instead of scaling it
                // to the screen density.
                opts.inScaled = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                finalizeScratchViewLoading(BitmapFactory.decodeResource(getResources(), bckgndId, opts), false);
                mScratchView.setVisibility(View.VISIBLE);

            } else {
                mImageLoader.loadImage(scratchUrl, AppLiftSDK.DISPLAY_IMAGE_OPTIONS, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ALLog.d(TAG, "Scratch image loading started");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ALLog.d(TAG, "Scratch image loading complete");
                        // A null bitmap is routed to onLoadingFailed, and a valid one is used only
                        // when the bundled image is not already showing.
                        if (loadedImage == null) {
                            //Shouldn't get inside here on normal circumstances
                            onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR,
                                    new Throwable("Scratch Image received is null.")));
                        } else if (!bShownFromResources) {
                            //Bitmap is not null at this point
                            finalizeScratchViewLoading(loadedImage, true);
                        }
                        //Else: the image from resources is already shown

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        handleError(new InterstitialError(0, "Universal image loader error."));
                        ALLog.d(TAG, "Scratch image loading failed");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    private void showGameFragmentContent() throws InterstitialError {
        mFragment.showContent(DailyGameLoader.getGame());
    }

    /**
     * To be called once the image is loaded
     */
    private void finalizeScratchViewLoading(Bitmap loadedImage, boolean fromWeb) {

        // An InterstitialError from the fragment is handled, but the overlay is still set and
        // faded in afterwards, so the fade-in callbacks run in both cases.
        try {
            showGameFragmentContent();
        } catch (InterstitialError error) {
            handleError(error);
        }
        setScratchViewImage(loadedImage, fromWeb);
        if (mScratchView != null) {
            mScratchView.fadeIn();
        }

    }

    /**
     * Loads the current orientation's image and, when the bundled image is already shown,
     * prefetches the other orientation's image with no listener, then stores both URLs under
     * GiftWrapImage.
     */
    @Override
    public void onAssetsLoadFinished(String portUrl, String landUrl) {
        //Picking the URL matching the current orientation
        String imgUrl = AppLiftSDK.isPortrait() ? portUrl : landUrl;

        //Displaying the received image
        loadScratchView(imgUrl, true);

        //Launching the loading for the remaining picture
        if (bShownFromResources && !TextUtils.isEmpty(imgUrl)) {
            // Swaps to the other orientation: in portrait imgUrl equals portUrl, so landUrl is the
            // one prefetched.
            imgUrl = imgUrl.equals(portUrl) ? landUrl : portUrl;
            if (!TextUtils.isEmpty(imgUrl)) {
                ALLog.d(TAG, "Secondary assets URL loading start");
                mImageLoader.loadImage(imgUrl, null);
            }
        }

        //Now we need to save the different URLs
        refreshImageUrls("GiftWrapImage", portUrl, landUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Starts a new poller only while the overlay is touchable and not yet faded out, and the
     * cancel flag is cleared first so that the new loop runs.
     */
    private void startScratchTask() {

        if (mScratchView.isTouchEnabled() && !mScratchViewDiscovered) {
            ALLog.d(TAG, "Starting scratch task ...");
            mScratchTaskCancelled = false;
            if (mScratchTask == null) {
                mScratchTask = new ScratchSuccessCheckTask();
            }
            mScratchTaskThread = new Thread(mScratchTask);
            mScratchTaskThread.start();
        }
    }


    private void cancelScratchTask() {
        ALLog.d(TAG, "Canceling scratch task ...");
        // Sets the flag and wakes the polling thread, so it exits at once and a resume that
        // follows starts the only poller.
        mScratchTaskCancelled = true;
        if (mScratchTaskThread != null) mScratchTaskThread.interrupt();
    }

    @Override
    public void onAssetsLoadError(InterstitialError error) {
        showLoading(false, false);
        handleError(error);
    }

    /**
     * Passes the scratch type to handleBackPressed before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        handleBackPressed(AppLiftSDK.AppLiftInterstitialType.TYPE_SCRATCH);
        super.onBackPressed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        ALLog.d(TAG, "---onResume()");
        // Restarts polling after a pause, and does nothing while touch is still disabled, in which
        // case onFadeInComplete starts the poller later.
        startScratchTask();
        registerInstalledGameReceiver();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // The poller is told to stop before destroyOverlayImage releases the overlay it checks.
        if (mScratchTaskThread != null) {
            cancelScratchTask();
            ALLog.d(TAG, "Destroying scratch thread ...");
            mScratchTaskThread.interrupt();
        }
        unregisterInstalledGameReceiver();
        mScratchView.destroyOverlayImage();

        //Best effort to clear out heap
        System.gc();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops polling while the activity is paused, and onResume starts a fresh thread.
        cancelScratchTask();
        super.onPause();
    }
}
