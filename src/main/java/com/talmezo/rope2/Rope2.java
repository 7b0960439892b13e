/*
 * Android activity that loads the native "game" library, hosts a Cocos2d-x GL view and sets up
 * optional services (analytics, Facebook, AdMob, billing, Google Play Games and others) chosen by
 * static flags. onCreate builds each enabled service, and later lifecycle callbacks forward to
 * whichever service fields are non-null. The gps methods wrap BaseGameActivity's games client
 * calls, logging and swallowing any exception. A static Context saved in onCreate lets the static
 * connectivity check run, so that check needs onCreate to have run first.
 */
package com.talmezo.rope2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.billing.AmazonBilling;
import com.talmezo.common.KaniAdmob;
import com.talmezo.common.KaniAds2;
import com.talmezo.common.KaniAnalytics;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.KaniCommon;
import com.talmezo.common.KaniFacebook;
import com.talmezo.common.KaniGetJar;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.common.KaniMsg;
import com.talmezo.common.KaniTapJoy;
import com.talmezo.common.NotificationMgr;
import com.talmezo.common.SelfDestruct;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Rope2 extends BaseGameActivity {
	static { System.loadLibrary("game"); }
	
	public final static int ROPE_REVISION=2;
	
	/**
	 * These flags are static and not final; onCreate reads them once, so changing one afterwards
	 * creates no service, although onStart and onStop also check ANALYTICS_ENABLED before
	 * forwarding to analytics.
	 */
	public static boolean ANALYTICS_ENABLED=true;
	public static boolean ADS_ENABLED=true;
	public static boolean TAPJOY_ENABLED=false;
	public static boolean FABO_ENABLED=true;
	public static boolean BILLING_ENABLED=true;
	public static boolean KANIADS_2_ENABLED=true;
	public static boolean GETJAR_ENABLED=true; 
	public static boolean KANIMSG_ENABLED=true;
	public static boolean GOOGLE_PLAY_GAMES_ENABLED=true;
	public static boolean AMAZON_GAME_CIRCLE_ENABLED=false;
	
	private Cocos2dxGLSurfaceView mGLView;
	private KaniCommon mKaniCommon;
    private NotificationMgr mNotificationMgr;
	
    // Analytics are basic statistics tracking, e.g. how often each level was started, how many people finished it.
    private KaniAnalytics mKaniAnalytics                 = null;
    
    // Facebook implements sharing and login.
    private KaniFacebook mFacebook                 = null;
    
    // AdMob shows ads to the user.
    private KaniAdmob mAdMob                     = null;
	
	/**
	 * Each service field stays null unless its flag is set and onCreate reaches its constructor,
	 * which is why every callback below null-checks before forwarding.
	 */
	private KaniTapJoy    mTapJoy                     = null;
	private KaniAds2    mKaniAds2                     = null;
	private KaniGetJar  mKaniGetJar                   = null;
	private KaniMsg     mKaniMsg                      = null;
	private KaniGooglePlayServices mKaniGps           = null;
	private KaniBillingListener    mBillingListener   = null;
	private AmazonBilling    mAmazonBilling   = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		System.out.println("Rope2 onCreate");		
		// Set before anything else so currentlyConnected can reach system services from static
		// code.
		mContext = this;
		
		// Create GL view
		setContentView(R.layout.game_demo);
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		
		mKaniCommon = new KaniCommon(this);
		// Applied to the GL view here and again in onResume, so the UI flag is restored each time
		// the activity returns to the foreground.
		mKaniCommon.setUILowFlagIfPossible(mGLView);
		// A single try covers every service: an exception from one constructor skips all later
		// ones, leaving them null, and the user sees the message in a toast while the activity
		// keeps running.
		try {
				
				if (ANALYTICS_ENABLED)
				{
					this.mKaniAnalytics = new KaniAnalytics(this);
				}
				if (FABO_ENABLED)
					this.mFacebook	= new KaniFacebook(this,savedInstanceState);
				if (ADS_ENABLED)
				{
					this.mAdMob	= 
							new KaniAdmob(this,this,(RelativeLayout)this.findViewById(R.id.ADLayout));				
				}
				if (TAPJOY_ENABLED)
				{
					this.mTapJoy              = new KaniTapJoy(this);    
				}
				if (BILLING_ENABLED)
				{
					this.mBillingListener 	= new KaniBillingListener(this);		
				}
				if (KANIADS_2_ENABLED)
				{
					this.mKaniAds2 = new KaniAds2(this);
				}					
				if (GETJAR_ENABLED)
				{
					this.mKaniGetJar = new KaniGetJar();
					// GetJar gets the saved state as well as the activity, unlike the other
					// services except Facebook.
					this.mKaniGetJar.getjarOnCreate(savedInstanceState, this);
				}				
				if (KANIMSG_ENABLED)
				{
					this.mKaniMsg = new KaniMsg(this);
				}									
				if (GOOGLE_PLAY_GAMES_ENABLED)
				{

					// Debug logging is turned on under the "ROPE2GPS" tag before the Play Games
					// helper is built.
					enableDebugLog(true, "ROPE2GPS");
					this.mKaniGps = new KaniGooglePlayServices( this );
				}									
				if( AMAZON_GAME_CIRCLE_ENABLED )
				{					
					// Only logs a message; no game circle object is created, even when the flag is
					// on.
					System.out.println("Initing gamecircle !!!");
				}					
				
				// The new instance is not kept in a field.
				new SelfDestruct(this);
				this.mNotificationMgr = new NotificationMgr(this);
				
			}
			catch( Exception exc )
			{
				System.out.println("Failed to start rope: "+exc.toString());
				Toast.makeText(this, "Failed to start rope: "+exc.toString(), Toast.LENGTH_LONG).show();
			}		
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Rope2 onStart");
		addWakeLock();
        // Analytics forwarding needs both the flag and a built object, so clearing the flag after
        // onCreate stops these calls.
        if ( ANALYTICS_ENABLED && mKaniAnalytics != null )mKaniAnalytics.onStart();			
		if ( mBillingListener!=null)
		{
			mBillingListener.onStart();			
		}
        if ( mAdMob != null )
		{
	        mAdMob.onStart(this);
		}
		System.out.println("Rope2 onStart end.");
	}

	@Override
	public void onStop() {
		super.onStop();
        if ( ANALYTICS_ENABLED && mKaniAnalytics !=null )this.mKaniAnalytics.onStop();
        if (mAdMob != null) this.mAdMob.onStop(this);
    }
	
    @Override
    protected void onPause() {
        super.onPause();        
        // The Facebook lifecycle helper is null-checked separately, because a Facebook object may
        // exist without one.
        if ( mFacebook!=null && mFacebook.getLifecycleHelper()!=null)mFacebook.getLifecycleHelper().onPause();
        if ( mAdMob!=null ) mAdMob.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
		addWakeLock();		
		if (this.mTapJoy!=null)this.mTapJoy.getTapPoints();
		if(mBillingListener!=null)
			mBillingListener.onResume();	
	    this.mKaniCommon.setUILowFlagIfPossible(mGLView);										
        if (mFacebook!=null && mFacebook.getLifecycleHelper()!=null)
        	mFacebook.getLifecycleHelper().onResume();
		if (mFacebook!=null)mFacebook.forceRefreshUserData();		        
		if (mAdMob != null) mAdMob.onResume(this);
	}
	
	/**
	 * Sets FLAG_KEEP_SCREEN_ON on the window, not a system wake lock. addFlags ORs the bit in, so
	 * calling it from both onStart and onResume leaves the same state.
	 */
	void addWakeLock()
	{
	    Window w = getWindow();
	    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
	    System.out.println("Rope2 onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onDestroy()
	{
		// The superclass is torn down first, and only then are Facebook, billing and AdMob told to
		// release their resources.
		super.onDestroy();
        if ( mFacebook!=null && mFacebook.getLifecycleHelper()!=null)mFacebook.getLifecycleHelper().onDestroy();
		if(mBillingListener!=null)
			mBillingListener.onDestroy();
        if (mAdMob!=null)mAdMob.onDestroy(this);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFacebook!=null && mFacebook.getLifecycleHelper()!=null)
        	mFacebook.getLifecycleHelper().onSaveInstanceState(outState);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Every result goes to the superclass and then to the Facebook session, including the
    	// leaderboard (5001) and achievement (5002) screens started below.
    	if (mFacebook!=null && mFacebook.getFacebookSession()!=null)
    		mFacebook.getFacebookSession().onActivityResult(this, requestCode, resultCode, data);
    }    
    /**
     * These sign-in callbacks come from BaseGameActivity's sign-in flow and are passed on only
     * when the Play Games helper was created.
     */
    public void onSignInFailed()
    {
    	if (mKaniGps!=null) mKaniGps.onSignInFailed();
    }
    public void onSignInSucceeded()
    {
    	if (mKaniGps!=null) mKaniGps.onSignInSucceeded();
    }    

    public void 	gpsBeginSignIn()
    {
    	try { 
    		// Starts a user-initiated sign-in; the result arrives later through onSignInSucceeded
    		// or onSignInFailed.
    		this.beginUserInitiatedSignIn(); 
    	}
    	catch( Exception e )
    	{
    		System.out.println("beginSignedIn exp: "+e.toString());
    	}
    }
    
    public void 	gpsSignOut()
    {
    	try { 
    		this.signOut(); 
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsSignOut exp: "+e.toString());
    	}
    }    
    
    public void		gpsUpdateScore( String boardid, int points )
    {
    	try 
    	{
    		// Any exception, for example when the games client is unavailable, is logged, and the
    		// score is dropped without a retry.
    		this.getGamesClient().submitScore( boardid, points );
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsUpdateScore exp: "+e.toString());
    	}
    }
    
    public void		gpsShowLeaderboards(String leaderboardid)
    {
    	try
    	{
    		// Request code 5001 marks the leaderboard screen, and gpsShowAchievements uses 5002
    		// for the achievements screen.
    		startActivityForResult( this.getGamesClient().getLeaderboardIntent(leaderboardid),5001);
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsShowLeaderboards exp: "+e.toString());
    	}
    }
    
    public boolean	gpsIsConnected()
    {
    	boolean connected = false;
    	try
    	{
    		// If getting the client or asking it throws, connected stays false, so callers cannot
    		// tell an error from a real disconnect.
    		connected = this.getGamesClient().isConnected();
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsIsConnected exp: "+e.toString());
    	}
    	return connected;
    }    
    
    public void	gpsShowAchievements()
    {
    	try
    	{
    		startActivityForResult( this.getGamesClient().getAchievementsIntent(),5002);
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsShowAchievements exp: "+e.toString());
    	}
    }
    
    public void gpsUnlockAchievement( String achievementid )
    {
    	try
    	{
    		// Unlocking is sent as one call; a failure is only logged, so the game gets no signal
    		// to try again.
    		this.getGamesClient().unlockAchievement(achievementid);
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsUnlockAchievement exp: "+e.toString());
    	}
    }
    
    public void gpsIncrementAchievement( String achievementid, int numsteps )
    {
    	try
    	{
    		// numsteps is passed unchanged to the games client; this method does no range check on
    		// it.
    		this.getGamesClient().incrementAchievement( achievementid, numsteps);
    	}
    	catch( Exception e )
    	{
    		System.out.println("gpsIncrementAchievement exp: "+e.toString());
    	}
    }
    
    
    public static boolean currentlyConnected()
    {
    	boolean ret = false;
		 	
    	// Uses the static mContext, which stays null until some instance's onCreate runs; calling
    	// this before that throws NullPointerException.
    	ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	// getActiveNetworkInfo returns null when there is no active network; otherwise the network
    	// must be both available and connected for true.
    	if( networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnected() )
    	{
    		ret=true;
    	}
    	return ret;
    }
    
    /**
     * Holds the activity itself and is overwritten by each onCreate, so it refers to the most
     * recently created instance.
     */
    private static Context mContext;
}
