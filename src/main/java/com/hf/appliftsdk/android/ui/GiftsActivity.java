/*
 * Shows the gifts interstitial: a background image, a label, and a full-screen tap target that
 * opens ScratchActivity and finishes this screen. onCreate may show a bundled drawable at once and
 * set bShownFromResources. initAssetsLoader then gets the background URLs from SDK settings, or
 * from an AssetsLoader task that calls onAssetsLoadFinished or onAssetsLoadError.
 * onAssetsLoadFinished starts the web image load, whose callbacks change nothing if the bundled
 * image is already up, and in that case it also requests the other orientation's URL. In every
 * case the URLs are then handed to refreshImageUrls.
 */
package com.hf.appliftsdk.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoader;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoadingListener;
import com.hf.appliftsdk.android.utils.ALLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Activity for Gifts Interstitial
 */
public class GiftsActivity extends InterstitialActivity implements AssetsLoadingListener, View.OnClickListener {

	private static final String TAG = GiftsActivity.class.getSimpleName();
	
	private ImageView mBackgroundPresentIv;
	private TextView mPresentsLabel;
	private AssetsLoader mAssetsLoader;	

	// Default constructor
	public GiftsActivity() {
		super();
	}

	// Constructor with type
	public GiftsActivity(final AppLiftSDK.AppLiftInterstitialType type) {
		super(type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(savedInstanceState==null){
    		savedInstanceState = new Bundle();
    	}
		savedInstanceState.putBoolean("child_created", true);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gifts);
		
		initInfoIndicators();   

		mImageLoader = AppLiftSDK.ALImageLoader.getInstance();

		// When this is true, the bundled drawable is shown without waiting and the spinner is
		// hidden. bShownFromResources then keeps the later web load from changing the screen.
		if (needToFetchImageFromRes(AppLiftSDK.getPortraitGiftsUrl(), AppLiftSDK.getLandGiftsUrl())) {
			ALLog.d(TAG,"*** Loading Gift background image from resources");
			showLoading(false,false);
			updateViews("",false);
			bShownFromResources = true;
		}

		FrameLayout giftsLayout = (FrameLayout) findViewById(R.id.progress_root);
		// The whole root layout is the click target, so any tap leads to the scratch screen.
		giftsLayout.setOnClickListener(this);

		initAssetsLoader();
	}

	@Override
	public void onClick(View v) {
		showScratchActivity();
	}

	private void showScratchActivity() {
		// The requesting context is set before the intent starts, and finish removes this screen
		// so that back does not return to it.
		AppLiftSDK.setRequestingContext("gift_screen");
		final Intent i = new Intent(GiftsActivity.this, ScratchActivity.class);
		startActivity(i);
		finish();
	}

	private void updateViews(String backgroundUrl, final boolean fromWeb) {
		// The views are looked up on every call, because updateViews runs both from onCreate and
		// from the asset callbacks.
		mBackgroundPresentIv = (ImageView) findViewById(R.id.presents_background);
		mPresentsLabel = (TextView) findViewById(R.id.presents_label);

		// apply font style to Presents header label
		if (mFontStyle != null) {
			mFontStyle.applyToTextView(mPresentsLabel);
		}
		
		String giftsTextFromSettings = TextSettings.getGiftsText();
		// A null text leaves the label with the text from the layout.
		if(giftsTextFromSettings!=null){
			mPresentsLabel.setText(giftsTextFromSettings);
		}
		
		if (!fromWeb) {
			// Orientation picks the bundled drawable. It is set as the view's image, whereas a web
			// image goes into the view's background.
			int resId = AppLiftSDK.isPortrait() ? R.drawable.al_gift_port_bckg : R.drawable.al_gift_land_bckg;
			mBackgroundPresentIv.setImageResource(resId);
		} else {
			// load new background image
			mImageLoader.loadImage(backgroundUrl, AppLiftSDK.DISPLAY_IMAGE_OPTIONS, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Falls back to the bundled drawable, as when no URL is known.
					if (!bShownFromResources) {
						updateViews("", false);
						showLoading(false,false);
					}
				}

				@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// bShownFromResources is read when the load ends, so a bundled image already
					// on screen is kept.
					if (!bShownFromResources) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							mBackgroundPresentIv.setBackground(new BitmapDrawable(getResources(), loadedImage));
						} else {
							mBackgroundPresentIv.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
						}
						showLoading(false,false);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}		
	}

	private void initAssetsLoader() {
		// A request is made when either stored URL is empty; the stored URLs are used directly
		// only when both are present.
		if (TextUtils.isEmpty(AppLiftSDK.getPortraitGiftsUrl()) || TextUtils.isEmpty(AppLiftSDK.getLandGiftsUrl())) {
			mAssetsLoader = new AssetsLoader(this, "GiftBackgroundImage", AppLiftSDK.getAppId(), AppLiftSDK.getAppSecret(), AppLiftSDK.getAppToken());
			mAssetsLoader.execute();
		} else {
			onAssetsLoadFinished(AppLiftSDK.getPortraitGiftsUrl(), AppLiftSDK.getLandGiftsUrl());
		}
	}	

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		ALLog.d(TAG,"---onResume()");
		// The installed-game receiver is registered on every resume and unregistered only in
		// onDestroy.
		registerInstalledGameReceiver();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		ALLog.d(TAG,"---onDestroy()");
		unregisterInstalledGameReceiver();
		super.onDestroy();
	}

	@Override
	public void onAssetsLoadFinished(String portraitBgndUrl, String landscapeBgndUrl) {
		String url = AppLiftSDK.isPortrait() ? portraitBgndUrl : landscapeBgndUrl;
		updateViews(url, true);
		
		if(bShownFromResources){
			ALLog.d(TAG,"Secondary assets URL loading start");				
			// Chooses the URL not picked for display. Example: in portrait, url equals
			// portraitBgndUrl, so secUrl is landscapeBgndUrl. If both URLs are the same string,
			// secUrl is landscapeBgndUrl, which is the same address.
			String secUrl = (url.equals(portraitBgndUrl))?landscapeBgndUrl:portraitBgndUrl; 
			// The image is requested with no listener, so nothing on screen changes when it
			// completes.
			mImageLoader.loadImage(secUrl, null);
		}	
		
		refreshImageUrls("GiftBackgroundImage", portraitBgndUrl, landscapeBgndUrl);
	}

	@Override
	public void onAssetsLoadError(InterstitialError error) {
		// The spinner is hidden before the error goes to the shared handleError.
		showLoading(false,false);
		handleError(error);
	}	

	@Override
	public void onBackPressed() {
		// The gifts type is reported before super.onBackPressed finishes the activity.
		handleBackPressed(AppLiftSDK.AppLiftInterstitialType.TYPE_GIFTS);
		super.onBackPressed();
	}
	
	@Override
	public Context getContext() {
		return this;
	}	
}
