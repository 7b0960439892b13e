/*
 * Shows the game list in a ListFragment hosted by GameListActivity, under a branded header.
 * onCreateView styles the header and fetches its logo, either from URLs the SDK already holds or
 * through an AssetsLoader task. That task calls back onAssetsLoadFinished, which loads the image
 * and hands the URLs to the activity. onActivityCreated attaches the adapter and calls resetData,
 * which, when online, shows games from the activity's database. If the database is empty, it
 * registers this fragment with AppLiftSDK so that onGamesListLoadFinished later fills the adapter
 * and saves the games. The loading flag, the activity's progress overlay and a scroll count
 * reported on detach are the state these callbacks share.
 */
package com.hf.appliftsdk.android.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.errors.InterstitialError;
import com.hf.appliftsdk.android.events.ProgressBarSwither;
import com.hf.appliftsdk.android.ui.GameListActivity;
import com.hf.appliftsdk.android.ui.adapters.GameArrayAdapter;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoader;
import com.hf.appliftsdk.android.ui.loaders.AssetsLoadingListener;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoadListener;
import com.hf.appliftsdk.android.ui.loaders.GamesListLoader;
import com.hf.appliftsdk.android.ui.loaders.PlatformDependentTask;
import com.hf.appliftsdk.android.ui.loaders.WebRedirector;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.GFTracker;
import com.hf.appliftsdk.android.utils.ReferenceBool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class GameListFragment extends ListFragment implements AbsListView.OnScrollListener, 
                                               AdapterView.OnItemClickListener, ProgressBarSwither,
                                               AssetsLoadingListener, GamesListLoadListener{
	/**
	 * The argument to pass "type" to fragment, ARG_TYPE
	 */
	public static final String ARG_TYPE = "type";
	
	/** 
	 * The argument to pass catId to fragment, ARG_CAT_ID  
	 */
	public static final String ARG_CAT_ID = "catogory_id";
	
	/** 
	 * The argument to pass state - active or not, to fragment, ARG_ACTIVATE_TAB
	 */
	public static final String ARG_ACTIVATE_TAB = "activate_tab";
	
    private static final String TAG = GameListFragment.class.getSimpleName();
	private GameArrayAdapter mGamesAdapter;
	/**
	 * Page passed to loadPage; only page 1 changes anything there, by moving the selection to the
	 * top of the list.
	 */
	private int mPage = 1;
	private boolean mIsLoading = false;
	private AppLiftSDK.ALImageLoader imageLoader = AppLiftSDK.ALImageLoader.getInstance();
	ArrayList<Game> mGamesArray = new ArrayList<Game>();
	ReferenceBool mHasMorePages = new ReferenceBool(true);
	private  GamesListLoader mGameListLoader;
	private GameListActivity mParentActivity;
	private LinearLayout mHeader;
	private TextView mHeaderTextView;
	/**
	 * Rows scrolled; reset on each onResume and reported by trackScrolling.
	 */
	private int mTotalDidScrollDownCount = 0;
	/**
	 * Chooses which event trackScrolling sends; while false, leaving reports an exit event.
	 */
	private boolean mLeftThroughItemClick = false;
	
	public void resetScrollingForTracking() {
		mTotalDidScrollDownCount = 0;
	}
	
		/**
		 * Forwards to the host activity; with no host, the call is only logged.
		 */
		public void showLoading(boolean show, boolean transparent){
			if(mParentActivity == null)
				ALLog.d(TAG, "Host activity was closed.");
			else
				mParentActivity.showLoading(show, transparent);
		}
	 
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private void setHeaderColors(){
		    // The header layout's background must be a GradientDrawable, or this cast fails.
		    GradientDrawable gd = (GradientDrawable)mHeader.getBackground();
			int[] colors = { ColorSettings.getHeaderStartColorGL(), ColorSettings.getHeaderEndColorGL()};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        // mutate gives this header its own drawable state, so recolouring does not change
		        // other views that share the background resource. setColors exists only from API
		        // 16, so older versions get a new drawable instead.
		        GradientDrawable gd1 = (GradientDrawable)gd.mutate();
		        gd1.setColors(colors);
			} else {
				GradientDrawable ngd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				mHeader.setBackgroundDrawable(ngd);
			}
		}
		
		private void loadHeaderAssets(){
			// A stored portrait URL skips the network: the stored portrait and landscape URLs go
			// straight to onAssetsLoadFinished. Otherwise, and only when online, an AssetsLoader
			// task fetches the HeaderBarLogo URLs with the app credentials and reports back to
			// this listener. Offline with nothing stored, the header keeps its text.
			if(!TextUtils.isEmpty(AppLiftSDK.getGLPortraitHeaderLogoUrl()))
				onAssetsLoadFinished(AppLiftSDK.getGLPortraitHeaderLogoUrl(), 
						             AppLiftSDK.getGLLandHeaderLogoUrl());
			else
				if(AppLiftSDK.isOnline(mParentActivity))
					PlatformDependentTask.Launcher.startPlatformDependentTask(
					    new AssetsLoader(this, "HeaderBarLogo", 
							AppLiftSDK.getAppId(),AppLiftSDK.getAppSecret(),
			                AppLiftSDK.getAppToken()));
		}
		
		private void loadHeaderImage(String url){
			if(AppLiftSDK.isOnline(mParentActivity) && !TextUtils.isEmpty(url)){
				// The image loader is initialised lazily against the host activity before its
				// first use.
				if(!imageLoader.isInited())
					AppLiftSDK.initImageLoader(mParentActivity);
			    imageLoader.loadImage(url, AppLiftSDK.DISPLAY_IMAGE_OPTIONS,  
					  new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ALLog.d(TAG, "Header image loading started");
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ALLog.d(TAG, "Header image loading failed. Reason: " + 
						                 String.valueOf(failReason.getCause()));				
						}
						
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ALLog.d(TAG, "Header image loading complete");
							// The logo replaces the header text: the text is emptied and the
							// bitmap becomes the text view's background. setBackground needs API
							// 16, so older versions use setBackgroundDrawable. On failure the
							// header keeps its text.
							mHeaderTextView.setText("");
 						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						        mHeaderTextView.setBackground(new BitmapDrawable(mParentActivity.getResources(), loadedImage));
							} else {
						        mHeaderTextView.setBackgroundDrawable(new BitmapDrawable(mParentActivity.getResources(), loadedImage));
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
			    });
			}
		}

	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	    	
	    	// The host must be a GameListActivity or this cast fails; every later callback relies
	    	// on the mParentActivity set here.
	    	mParentActivity = (GameListActivity)getActivity();
	    	if(!AppLiftSDK.isAllInited())
	    		AppLiftSDK.initAll(mParentActivity);
	        View v = inflater.inflate(R.layout.al_fragment_games_list, null);
	        mHeader = (LinearLayout)v.findViewById(R.id.game_list_header);
	        mHeaderTextView = (TextView)v.findViewById(R.id.game_list_header_text);
	        mHeaderTextView.setTypeface(mParentActivity.getHeaderTypeFace());
	        mHeaderTextView.setText(mParentActivity.getHeaderText());
	        setHeaderColors();
	    	// After the header views are found: a cached logo completes at once.
	    	loadHeaderAssets();
	        return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		@Override
		public void onResume() {
			// Each return to the foreground restarts the scroll count from zero.
			resetScrollingForTracking();
			super.onResume();
		}
			
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter must exist before resetData, because a database hit fills it
			// synchronously through finilizeGamesArray.
			mGamesAdapter = new GameArrayAdapter(this);
			getListView().setAdapter(mGamesAdapter);
			resetData();
			getListView().setOnScrollListener(this);
			getListView().setOnItemClickListener(this); 
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}


		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ALLog.d(TAG, "onScrollStateChanged:"+scrollState);
		}
		
		@Override
		public void onStop() {
			// Hides the transparent progress overlay and cancels a running games loader before the
			// fragment stops.
			hideProgressBar();
			if(mGameListLoader != null)
				mGameListLoader.cancel(true);
			super.onStop();
			ALLog.d(TAG, "onStop()");
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			ALLog.d(TAG, "onDestroyView");
		} 
		
		@Override
		public void onDestroy() {
			ALLog.d(TAG, "onDestroy");
			// Closes the host's games database; loadPage and finilizeGamesArray reopen it through
			// initDB when needed.
			if(mParentActivity.mGamesDB != null)
				mParentActivity.mGamesDB.close();
			super.onDestroy();

		}
		
		/**
		 * Starts again from page 1 with an empty list. Offline, it replaces the spinner with the
		 * no-connection state and loads nothing. Online, it shows the opaque spinner and loads.
		 */
		private void resetData() {
			if(mGameListLoader != null)
				mGameListLoader.cancel(true);
			mGamesArray = new ArrayList<Game>();
			mIsLoading = false;
			mPage = 1;
			if (!AppLiftSDK.isOnline(getActivity())){
				mParentActivity.showLoading(false, false);
				mParentActivity.showNoConnection(true);
			}else{
				mParentActivity.showNoConnection(false);
				mParentActivity.showLoading(true, false);
				loadPage(mPage);
			}
		}
	 
		public void loadPage(final int page) {
			mParentActivity.initDB();
			// Games already saved in the database are shown at once and not written back. An empty
			// database means waiting for the SDK's loader, with mIsLoading set until a result
			// arrives.
			ArrayList<Game> games = mParentActivity.mGamesDB.getGames();
			if(games.isEmpty()){
				AppLiftSDK.overrideGameListLoadListener(this);
				mIsLoading = true;
			}else{
				finilizeGamesArray(games, false);
				if(page == 1)
					getListView().setSelectionAfterHeaderView();
				mParentActivity.showLoading(false, false);
				isLoading(false);
			}
		}
		
		/**
		 * Replaces the whole list rather than appending, so each result, cached or fresh, is the
		 * full set. refreshDB is true only for network results, which are saved for the next
		 * loadPage.
		 */
		private void finilizeGamesArray(ArrayList<Game> result, boolean refreshDB){
			mGamesArray = result;
			mGamesAdapter.setGames(mGamesArray);
			mGamesAdapter.notifyDataSetChanged();
			if(refreshDB){
				mParentActivity.initDB();
				mParentActivity.mGamesDB.putGames(mGamesArray);
			}
			mParentActivity.showLoading(false, false);
			isLoading(false);
		}
		

		public void isLoading(boolean isLoading) {
			mIsLoading = isLoading;
		}
		
		public boolean isLoading() {
			return mIsLoading;
		}
		
		public void leave() {
			trackScrolling(-1);
		}
		
		@Override
		public void onDetach() {
			leave();
			super.onDetach();
		}
		
		/**
		 * While mLeftThroughItemClick is false, an exit event goes out with the current scroll
		 * count, whatever the rowId. Once it is true, only a positive rowId sends a row event, so
		 * leave's -1 then sends nothing.
		 */
		public void trackScrolling(int rowId){
			if(!mLeftThroughItemClick){
				GFTracker.trackEvent(getActivity(), "Scrolldowns", "scroll down "+mTotalDidScrollDownCount+" rows", "exit", 0L);
			}else{
				if(rowId > 0){
					GFTracker.trackEvent(getActivity(), "Scrolldowns", "scroll down "+mTotalDidScrollDownCount+" rows", "row"+rowId, 0L);
				}
			}

		}

		/**
		 * Arguments are attached only when non-null; the fragment works without them.
		 */
		public static GameListFragment newInstance(Bundle args) {
			GameListFragment ret = new GameListFragment();
			if (args != null) {
				ret.setArguments(args);
			}
			return ret;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Clicks are ignored while the host's loading flag is set.
			if(!mParentActivity.bShowLoading){
				Game game = mGamesAdapter.getItem(position);
				WebRedirector redirector = new WebRedirector(this);
				// The redirect receives both the game's link and its direct link.
				redirector.startWebRedirector(game.getLink(), game.getDirectLink());
			}
		}

		@Override
		public void showProgressBar() {
			// Redirect progress uses the transparent variant of the host's loading overlay, unlike
			// the opaque one shown while the list loads.
			showLoading(true, true);
		}

		@Override
		public void hideProgressBar() {
			showLoading(false, true);
		}

		@Override
		public Activity getHostActivity() {
			return getActivity();
		}

		@Override
		public void onAssetsLoadFinished(String imagePortraitUrl,
				String imageLandScapeUrl) {
			ALLog.d(TAG, "Assets urls downloaded.");
			loadHeaderImage(imagePortraitUrl);
			// The URLs are also handed to the activity under the same HeaderBarLogo key the
			// AssetsLoader used.
			mParentActivity.refreshImageUrls("HeaderBarLogo", imagePortraitUrl, imageLandScapeUrl);
		}

		@Override
		public void onAssetsLoadError(InterstitialError error) {
			ALLog.d(TAG, "Assets urls error: " + error.getErrorMessage());
		}
		
		@Override
		public Context getContext(){
			// Returns the host captured in onCreateView, so it is null before the view is first
			// created.
			return mParentActivity;
		}

		@Override
		public void onGamesListLoadFinished(ArrayList<Game> games) {
			// Network results replace the list and are saved to the database.
			finilizeGamesArray(games, true);
		}

		@Override
		public void onGamesListLoadError(InterstitialError e) {
			Log.d(TAG, "** onGamesListLoadError: "+e.getErrorMessage());
			// The error goes to the host for handling; this fragment changes no list state here.
			mParentActivity.handleError(e);
			
		}

}
