/*
 * Shows the promoted games as a cover-flow gallery of icons over a downloaded background, with the
 * centred game's name and a download button that opens its link. onCreate wires the views, then
 * starts two independent loads. The background URLs come from SDK settings or from an AssetsLoader
 * task that reports to onAssetsLoadFinished. The games list comes from the local database or, when
 * that is empty, from the SDK's list load, which reports to onGamesListLoadFinished.
 * finilizeGamesArray then requests one icon per game, and the adapter is built only once every
 * icon has arrived. mGames and mImages stay index-aligned and are indexed directly by gallery
 * positions.
 */
package com.hf.appliftsdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.events.ProgressBarSwither;
import com.hf.appliftsdk.android.ui.adapters.CoverGalleryAdapter;
import com.hf.appliftsdk.android.ui.gallery.CoverFlowGallery;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoader;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoadingListener;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoadListener;
import com.hf.appliftsdk.android.ui.loaders.PlatformDependentTask;
import com.hf.appliftsdk.android.ui.loaders.WebRedirector;
import com.hf.appliftsdk.android.utils.ALLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class CoverFlowActivity extends InterstitialActivity implements AssetsLoadingListener,ProgressBarSwither,GamesListLoadListener {
	
	private static final String TAG = CoverFlowActivity.class.getSimpleName();
	
	/**
	 * One shared loader runs both the icon loads and the background load.
	 */
	private AppLiftSDK.ALImageLoader mImageLoader = AppLiftSDK.ALImageLoader.getInstance();
	
	private Button mDownloadButton;
    private CoverFlowGallery mCoverGallery;
    private CoverGalleryAdapter mGalleryAdapter;
    private TextView mGameTitle;
    private RelativeLayout mBackgroundLayout;
    
    /**
     * Holds one icon bitmap per entry of mGames, at the same index; a null slot means that icon
     * has not arrived yet.
     */
    private ArrayList<Bitmap> mImages;
    private ArrayList<Game> mGames;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The flag is written into the bundle handed to super.onCreate, so a fresh bundle is made
    	// when the system passes null.
    	if(savedInstanceState==null){
    		savedInstanceState = new Bundle();
    	}
		savedInstanceState.putBoolean("child_created", true);		
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_cover_gallery);	    
		
		initInfoIndicators();
		
		// The progress indicator is shown before any loading starts; within this class only
		// onAssetsLoadError hides it.
		showProgressBar();
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.al_alpha_sine);
		
		mGameTitle = (TextView)findViewById(R.id.game_title);
	    
		mDownloadButton = (Button)findViewById(R.id.download_btn);
		mDownloadButton.setBackgroundColor(ColorSettings.getDownloadButColorGS());
		mDownloadButton.setText(TextSettings.getDownloadButTextGS());
		
		mDownloadButton.startAnimation(animation);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Opens the game at the centred position, which indexes mGames directly. Until the
				// icons are in the gallery no game is shown there, and the tap does nothing.
				int pos = mCoverGallery.getSelectedItemPosition();
				ALLog.d(TAG,"Selected position "+pos);
				if (mGalleryAdapter != null) openGameOnPosition(pos);								
			}
		});
		
		mBackgroundLayout = (RelativeLayout) findViewById(R.id.progress_root);
		
		mCoverGallery = (CoverFlowGallery) findViewById(R.id.cover_gallery);	 
		
		mCoverGallery.setSpacing(-25);
		mCoverGallery.setSelection(4, true);
		mCoverGallery.setAnimationDuration(1000);
		mCoverGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
				// A tap opens a game only when it lands on the item that is already centred; taps
				// on other items open nothing here.
				if(position==mCoverGallery.getSelectedItemPosition())openGameOnPosition(position);
			}
		});
		
		mCoverGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Passing -1 clears the title.
				updateGameTitle(-1);				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ALLog.d(TAG,"Selected position "+position);
				updateGameTitle(position);
			}
		});		
		
		// The two loads run independently and can finish in either order; the background load uses
		// index -1 and never touches mImages.
		loadAssets();
		loadGames();		
		
    }
	
	private void loadGames(){
		initDB();
		ArrayList<Game> games = mGamesDB.getGames();
    	// An empty cache means no list was stored yet, or the stored list was empty. In that case
    	// the activity registers for the SDK's list result, which arrives in
    	// onGamesListLoadFinished.
    	if(games.isEmpty()){
    		AppLiftSDK.overrideGameListLoadListener(this);
    	}else{
    		// Games read from the cache are not written back to the database.
    		finilizeGamesArray(games, false);
    	}
	}
	
	private void openGameOnPosition(int pos){
		Game game = mGames.get(pos);		
		gotoPlayStore(game.getLink(), game.getDirectLink());
	}
	
	private void updateGameTitle(int pos){
		// mGames is read only when pos is not -1, because get(-1) would throw.
		Game game = pos != -1 ? mGames.get(pos) : null;
		if (pos != -1 && game!=null)
			mGameTitle.setText(game.getName());
		else
			mGameTitle.setText(""); 
	}
	
	
	/**
	 * This runs once all icons are present. Setting the adapter on the gallery is what makes games
	 * selectable and lets the download button act.
	 */
	private void initAdapterWithData(ArrayList<Bitmap> data){
		mGalleryAdapter = new CoverGalleryAdapter(this, this);
		mGalleryAdapter.setImagesArray(data);
	    mGalleryAdapter.setReflectionEnabled(true);
		mCoverGallery.setAdapter(mGalleryAdapter);
	}
	
	private void initImagesArray(){
		mImages = new ArrayList<Bitmap>();
		// The list is pre-filled with nulls so that set(index) works for icons that complete in
		// any order, and contains(null) can tell when all of them are in.
		for(int i=0;i<mGames.size();i++){
			mImages.add(null);
		}
	}
	
	private boolean isImagesArrayFilled(){
		// Returns true only when no slot is null.
		return !mImages.contains(null);
	}
	
	private void loadImage(String url, int index){
		mImageLoader.loadImage(url, AppLiftSDK.DISPLAY_IMAGE_OPTIONS, new GalleryItemLoadingListener(index));
	}
    
	private class GalleryItemLoadingListener implements ImageLoadingListener{
		
		/**
		 * Index into mImages, or -1 for the background image.
		 */
		private int itemIndex;
		private String messagePrefix;
		
		public GalleryItemLoadingListener(int position){
			itemIndex = position;
			messagePrefix = itemIndex == -1 ? "Background" : "Gallery"; 
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {			
		}

		@SuppressLint("NewApi")
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap image) {		
			ALLog.d(TAG,messagePrefix+" image loading complete");
			// The -1 branch targets the background layout. setBackground needs Jelly Bean (API
			// 16); older versions use setBackgroundDrawable.
			if(itemIndex==-1){
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
					mBackgroundLayout.setBackground(new BitmapDrawable(getResources(), image));
				}else{
					mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
				}	
			}else{
				mImages.set(itemIndex, image);
				// Each completion re-checks the list, and the last icon to arrive builds the
				// adapter. Example: with 3 games the slots fill as [b0,null,null], then
				// [b0,null,b2], then [b0,b1,b2], and only the third completion calls
				// initAdapterWithData.
				if(isImagesArrayFilled())initAdapterWithData(mImages);
			}			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed icon load leaves its slot null, so isImagesArrayFilled stays false and the
			// gallery adapter is not set.
			ALLog.d(TAG,messagePrefix+"image loading failed. Reason: " + failReason.getCause());
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ALLog.d(TAG,messagePrefix+"image loading started");			
		}		
	}
	
	private void loadAssets(){
		// Only the portrait URL is tested. When it is present, both stored URLs are used as they
		// are and no request is made.
		if(!TextUtils.isEmpty(AppLiftSDK.getGLPortraitBackgndUrl())){
			onAssetsLoadFinished(AppLiftSDK.getGLPortraitBackgndUrl(), AppLiftSDK.getGLLandBackgndUrl());
		}else{
			// When the device is offline and no URLs are stored, nothing is requested and the
			// background stays unset.
			if(AppLiftSDK.isOnline(CoverFlowActivity.this)){						
				PlatformDependentTask.Launcher.startPlatformDependentTask(
						new AssetsLoader(CoverFlowActivity.this,
										"GamesListBackgroundImage",
										AppLiftSDK.getAppId(),
										AppLiftSDK.getAppSecret(),
										AppLiftSDK.getAppToken()));
			}
		}
	}
	
	@Override
	public void onAssetsLoadFinished(String portraitBgndUrl, String landscapeBgndUrl) {
		// Picks the URL that matches the current orientation.
		String url = AppLiftSDK.isPortrait()?portraitBgndUrl:landscapeBgndUrl;
		loadImage(url, -1);
		// Both URLs are passed on under the same key that was used to request them from
		// AssetsLoader.
		refreshImageUrls("GamesListBackgroundImage", portraitBgndUrl, landscapeBgndUrl);
	}

	@Override
	public void onAssetsLoadError(InterstitialError error) {
		// Only the spinner is hidden here; the gallery still appears once the icons load.
		hideProgressBar();
		ALLog.d(TAG,"Assets urls error: "+error.getErrorMessage());
		
	}

	@Override
	public Context getContext() {
		return this;
	}	
	
	private void gotoPlayStore(String link, String directLink){
		// An empty or null link does nothing. The direct link is passed along as it is and may be
		// empty.
		if(!TextUtils.isEmpty(link)){
			WebRedirector webRedirector = new WebRedirector(CoverFlowActivity.this);
			webRedirector.startWebRedirector(link, directLink);
		}			
	}

	@Override
	public void showProgressBar() {
		showLoading(true,false);
	}
	
	@Override
	public void hideProgressBar() {
		showLoading(false,false);
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	
	private void finilizeGamesArray(ArrayList<Game>games, boolean saveGames){
		mGames = games;
		initImagesArray();
		for(Game game:games){
			// indexOf gives the position of the first equal element in mGames, and that is the
			// slot the bitmap goes into.
			loadImage(game.getIconUrl(), mGames.indexOf(game));
		}
		// Only lists fetched from the SDK are saved, replacing the cached rows.
		if(saveGames){
			initDB();
			mGamesDB.putGames(games);			
		}		
	}
	
	@Override
	public void onGamesListLoadFinished(ArrayList<Game> result) {
		finilizeGamesArray(result, true);		
	}

	@Override
	public void onGamesListLoadError(InterstitialError error) {
		Log.d(TAG, "** onGamesListLoadError: "+error.getErrorMessage());
		// The error goes to the shared handleError; this class shows nothing itself.
		handleError(error);
	}
	
}
