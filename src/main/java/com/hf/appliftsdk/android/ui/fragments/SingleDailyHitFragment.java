/*
 * Shows one promoted game: its banner, name, promo text in an info box that fades in and out, and
 * a pulsing download button that records a transaction and opens the game's store link. Views, the
 * shared image loader and the Handler are created in onCreateView, so showContent and
 * prepareInfoTimer must come after it. showContent checks DailyGameLoader's static error first,
 * then fills the views and reports success or failure to the listener set through
 * setOnGameInitializationListener; onStop clears that listener. Progress-bar requests are
 * forwarded to the host, which must be a ScratchActivity.
 */
package com.hf.appliftsdk.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.events.OnGameInitializationListener;
import com.hf.appliftsdk.android.events.ProgressBarSwither;
import com.hf.appliftsdk.android.ui.ScratchActivity;
import com.hf.appliftsdk.android.ui.loaders.DailyGameLoader;
import com.hf.appliftsdk.android.ui.loaders.WebRedirector;
import com.hf.appliftsdk.android.ui.utils.AnimationHelper;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.GFTracker;

/**
 * Fragment showing promotion of a particular game information and graphics. User can press the
 * download button to be redirected to the game's store link.
 * The game content is set through {@link #showContent(Game)}, which also displays the game banner.
 * 
 */
public class SingleDailyHitFragment extends Fragment implements ProgressBarSwither{
    private static final String TAG = SingleDailyHitFragment.class.getSimpleName();

    private TextView mInfoBoxTv;
    private TextView mNameTxtView;
    private ImageView mImageView;
    private Button mButtonDownload;
    /**
     * Tracks whether the info box is shown, so showInfo knows whether to fade in or out; the box
     * starts hidden.
     */
    private boolean bInfoBoxVisible = false;
    
    int mMaxPagedDepth = 0;
    int mCurrentPage = 0;
    /**
     * Static, so every instance shares one loader; it is reassigned each time a view is created.
     */
    private static AppLiftSDK.ALImageLoader mImageLoader;
    /**
     * Null until showContent receives a game; hasGame, getCurrentGameId and gotoPlayStore all
     * depend on it.
     */
    private Game mGame;
    
    /**
     * Delay in milliseconds before the info box is toggled automatically.
     */
    private static final long SHOW_INFO_TIMEOUT = 3000;
    private Handler mHandler;
    /**
     * True from prepareInfoTimer until the next toggle; the delayed runnable only acts while it is
     * still true.
     */
    protected boolean isTimeToShowInfo;

    /**
     * Receives the outcome of showContent; null after onStop, so no callbacks arrive for a stopped
     * fragment.
     */
    private OnGameInitializationListener mOnGameInitializationCompletedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.al_fragment_single_daily_hit, null);

        mImageView = (ImageView) view.findViewById(R.id.daily_game_image);
        mInfoBoxTv = (TextView) view.findViewById(R.id.daily_info_box);
        view.findViewById(R.id.daily_showinfo_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        //Settings: mainText
        mNameTxtView = (TextView) view.findViewById(R.id.daily_name);


        // Initialises the SDK with the host activity when it has not been yet, before any settings
        // are read below.
        if(!AppLiftSDK.isAllInited()) {
            AppLiftSDK.initAll(getHostActivity());
        }

        //Settings: FreeButton
        TextView freeTextView = (TextView) view.findViewById(R.id.daily_free_label);
        freeTextView.setTextColor(ColorSettings.getFreeTextColorGS());
        freeTextView.setText(TextSettings.getFreeTextGS());

        //Settings: Animation
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.al_alpha_sine);
        
        mButtonDownload = (Button) view.findViewById(R.id.daily_store_btn);
        //Settings: DownloadButton
        mButtonDownload.setBackgroundColor(ColorSettings.getDownloadButColorGS());
        mButtonDownload.setText(TextSettings.getDownloadButTextGS());
        // Starts the alpha pulse loaded from al_alpha_sine on the download button.
        mButtonDownload.startAnimation(animation);

        //UserBox Functionality Handlers
        
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                gotoPlayStore();
            }
        });
        mImageLoader = AppLiftSDK.ALImageLoader.getInstance();
        
        // Created on the thread that builds the view, the main thread, so the runnable posted in
        // prepareInfoTimer runs there too.
        mHandler = new Handler();
        return view;
    }

    /**
     * Do the {@link TextView} visibility animation.
     */
    private void showInfo() {
        // Any toggle, by tap or by timer, cancels a pending automatic toggle.
        isTimeToShowInfo = false;
        if(!bInfoBoxVisible) {
            // Both fades last 200 ms.
            AnimationHelper.fadeIn(mInfoBoxTv, 200);
        } else {
            AnimationHelper.fadeOut(mInfoBoxTv, 200);
        }
        bInfoBoxVisible = !bInfoBoxVisible;
    }
    
    /**
     * Schedules to show game's {@link TextView} after {@link SingleDailyHitFragment#SHOW_INFO_TIMEOUT},
     * unless the info box was toggled in the meantime.
     */
    public void prepareInfoTimer() {
        isTimeToShowInfo = true;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, not when it is posted, so a tap within
                // the 3000 ms stops it.
                if(isTimeToShowInfo) {
                    ALLog.d(TAG, "GAME INFO TIMEOUT!");
                    showInfo();
                }
            }
        };
        // Needs mHandler, which exists only after onCreateView.
        mHandler.postDelayed(run, SHOW_INFO_TIMEOUT);
    }

    /**
     * Track the transaction and redirect to the store link of the advertised game.
     */
    private void gotoPlayStore() {
        // Before a game has been shown, a tap on the button does nothing.
        if (hasGame()) {
            String url = mGame.getLink();
            // The transaction is recorded with the label "topGame" even when the game has no link.
            GFTracker.startTransaction(getActivity(), mGame.getName(), mGame.getId(), mGame.getCurrentPrice(), "topGame");

            if(url!=null) {
                WebRedirector redirector = new WebRedirector(this);
                // Both the store link and the game's direct link go to the redirector.
                redirector.startWebRedirector(url, mGame.getDirectLink());
            }
        }
    }

    /**
     * Setup the fragment according to the loaded game information.
     * @param game the loaded game, or null if loading failed
     * @throws InterstitialError if the content could not be shown
     */
    public void showContent(Game game) throws InterstitialError {

        ALLog.d(TAG, "Showing game fragmant content..");
        try {
            // A loader error takes priority even when a non-null game was passed.
            if (DailyGameLoader.getError() != null) {
                ALLog.d(TAG, "Showing game fragmant interrupted by DailyGameLoader error: " + DailyGameLoader.getError());
                if (mOnGameInitializationCompletedListener != null) {
                    mOnGameInitializationCompletedListener.onFailed(DailyGameLoader.getError());
                }
            } else if (game == null) {
                ALLog.d(TAG, "Showing game fragmant interrupted because game is null.");
                if (mOnGameInitializationCompletedListener != null) {
                    // The first branch handled a non-null error, so on this branch the listener
                    // receives onFailed(null).
                    mOnGameInitializationCompletedListener.onFailed(DailyGameLoader.getError());
                }
            } else {
                // Stored before the views are filled, so hasGame is true from here on.
                mGame = game;
                
                String infoBoxText = mGame.getPromoText();
                mInfoBoxTv.setText(infoBoxText);
                mNameTxtView.setText(mGame.getName());
                String imageUrl;
                // The banner matches the current orientation: the portrait or the landscape image
                // URL.
                if(AppLiftSDK.isPortrait()) {
                    imageUrl = mGame.getGodImagePort();    
                } else {
                    imageUrl = mGame.getGodImageLandscape();
                }
                
                // Loads the banner into mImageView using the SDK's shared display options.
                mImageLoader.displayImage(imageUrl, mImageView, AppLiftSDK.DISPLAY_IMAGE_OPTIONS);
                
                if (mOnGameInitializationCompletedListener != null) {
                    // Success is reported with the game's id.
                    mOnGameInitializationCompletedListener.onLoadingCompleted(mGame.getId());
                }
            }

        } catch (Exception e) {
            throw new InterstitialError(0, "Error on showContent() : " + e.toString());
        }
    }

    /**
     * Must be set again after a restart, since onStop clears it.
     */
    public void setOnGameInitializationListener(OnGameInitializationListener onGameInit) {
        mOnGameInitializationCompletedListener = onGameInit;
    }

    /**
     * Stores the id under "game_id" in the arguments; the game itself still arrives through
     * showContent.
     */
    public static SingleDailyHitFragment newInstance(int id) {

        Bundle args = new Bundle();
        args.putInt("game_id", id);

        SingleDailyHitFragment ret = new SingleDailyHitFragment();
        ret.setArguments(args);

        return ret;
    }

    public boolean hasGame() {
        return mGame!=null;
    }

    public int getCurrentGameId() {
        // Returns -1 while no game has been shown.
        return mGame==null? -1 : mGame.getId();
    }

    public void showLoading(boolean loading) {
        // getActivity() is null once detached. A host that is not a ScratchActivity makes the
        // cast below throw ClassCastException.
        if(getActivity()==null) {
            ALLog.d(TAG, "Host activity was closed.");
            return;
        } else {
           ((ScratchActivity)getActivity()).showLoading(loading, true);
        }
    }

    @Override
    public void showProgressBar() {
        showLoading(true);
    }

    @Override
    public void hideProgressBar() {
        showLoading(false);
    }

    @Override
    public Activity getHostActivity() {
        // Null once the fragment is detached.
        return getActivity();
    }
    
    @Override
    public void onStop() {
        // Cleared before the superclass call, so nothing reports to the listener once the fragment
        // has stopped.
        mOnGameInitializationCompletedListener = null;
        super.onStop();
    }
}
