/*
 * Connects native game code to the Facebook Android SDK and to an HTTP score server. It handles
 * login and logout, the publish permission, friend invites and request dialogs, score publishing,
 * leaderboard fetches, free-form server queries and profile picture downloads. Static entry points
 * store their arguments in static fields and post a message code to mHandler, and
 * handleMessageFromHandler then runs the matching instance method. Network work runs on new
 * threads or an AsyncTask, and every result goes back through the native callbacks declared near
 * the end. Session changes arrive through one status callback that both the session and the
 * UiLifecycleHelper share.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.talmezo.rope2.Rope2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Because mHandler and mFacebookSession are static, the most recently constructed instance
 * receives the work of every static entry point.
 */
public class KaniFacebook implements IMessageHandler, DialogInterface.OnDismissListener 
{
	/** Inter-thread callback indices. */
	private static final int TOAST = 100;
	/**
	 * LOADING_HIDE is posted by logoutUser, requestScores and forceKillLoading. The handler
	 * accepts it, LOADING_SHOW and TOAST without doing anything further.
	 */
	private static final int LOADING_SHOW = 101;
	private static final int LOADING_HIDE = 102;
	
	/**
	 * Message codes for mHandler. Several of them also go to the native actionComplete as result
	 * codes, for example FB_PUBLISH_SCORE on success and FB_PUBLISH_SCORE_FAILED on failure.
	 */
	private static final int FB_SIGNIN = 0;
    private static final int FB_SIGNOUT = 1;
    private static final int FB_INVITE_FRIENDS = 10;
    private static final int FB_LIKE_US = 20;
    private static final int FB_PUBLISH_ACHIEVEMENT = 30;
    private static final int FB_PUBLISH_SCORE = 40;
    private static final int FB_FETCH_FRIEND_SCORES = 41;
    private static final int FB_FETCH_GLOBAL_BEST_SCORES = 42;
    private static final int FB_FETCH_GLOBAL_OWN_STANDING_SCORES = 43;
    private static final int FB_PUBLISH_SCORE_FAILED = 39;
    private static final int FB_FETCH_SCORES_FAILED = 49;
    private static final int FB_USERDATA_RECV = 5;
    private static final int FB_REQUEST_DIALOG = 60;
    private static final int FB_SERVER_QUERY = 70;
    private static final int FB_SERVER_QUERY_FAILED = 76;
    private static final int FB_SERVER_ANSWER = 75;
    private static final int FB_PICTURE_QUERY = 80;
    private static final int FB_PICTURE_ANSWER = 85;
    private static final int FB_PICTURE_QUERY_FAILED = 86;
    
    /**
     * These codes are reported through actionComplete and actionCompleteWithUserdata and share one
     * integer space with the FB_ codes. ACTION_REQUEST and FB_INVITE_FRIENDS are both 10, and
     * ACTION_LIKE_US and FB_LIKE_US are both 20.
     */
    private static final int ACTION_LOGIN = 0;
    private static final int ACTION_LOGOUT = 1;
    private static final int ACTION_LIKE_US = 20;
    private static final int ACTION_REQUEST = 10;
    
    /**
     * Values passed to the native stateChanged and returned by currentState.
     */
    private static final int STATE_UNDEFINED = 0;
    private static final int STATE_LOGGED_OUT = 1;
    private static final int STATE_LOGGED_IN = 2;
    
    private Activity mMainActivity;
    /**
     * Set once publish_actions has been requested in the current login attempt. A second opened
     * callback that still lacks the permission then logs out instead of asking again.
     * authorizeUser clears it.
     */
    boolean mPermissionsAsked = false;
    
	/**
	 * These static fields carry arguments from a static entry point to the handler case that uses
	 * them. A second call made before the handler runs overwrites the values of the first call.
	 */
	private static String mInviteFriendsText = null;
	private static int mAchievementToBePublished; 
	private static int mScoreToBePublished; 
	private static String mScoreChecksum; 
	private static int mLevelUsedForScore;
	private static String mQueryString;
	private static int mQueryType;
	private static String mPictureString;
	
	private static final int QUERY_TYPE_FETCH_GLOBAL = 0;
	private static final int QUERY_TYPE_FETCH_FRIENDS = 1;
	
	/**
	 * Stays null until the last steps of the constructor, so every static entry point that checks
	 * it does nothing before construction is complete.
	 */
	private static WeakHandler mHandler = null;
	private ProgressDialog mLoadingDlg;
	private static Session mFacebookSession = null;
	private final String mAppId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Written by background threads (the AsyncTask, the publish thread and the fetch thread) and
     * read from others. A null mUserId makes those threads look the user up again.
     */
    private static volatile String mUserId = null;
    private static volatile String mUserName = null; 
    private static volatile String mDeviceId = null;
    private static volatile String mGender = null;
	private UiLifecycleHelper mUiHelper = null;
	private Session.StatusCallback mStatusCallback = null;
	
    private static int mRequstDialogId;
    private static int mRequestDialogType;
    private static String mRequestDialogMsg;
    private static String mRequestDialogTitle; 
	private static String mRequestDialogTo;
	
	/**
	 * Base URL for the publish and fetch scripts, and for sendServerQueryImpl, which appends its
	 * query to it directly.
	 */
	private final String mScoreServer = "https://scores.example/score/rope2/";
	private final String mFetchPhp = "fetch_scores2.php";
	private final String mPublishPhp = "publish_score3.php";
	
	private static String mLoadingMsg;
	private String mToastMsg;
	private SharedPreferences mPrefs;
	
	/**
	 * Starts true and becomes true again whenever the progress dialog is dismissed. The three
	 * fetch cases in handleMessageFromHandler set it to false just before calling requestScores,
	 * which copies the value at call time.
	 */
	boolean mDoNotReportScoresToEngine;
	
    public KaniFacebook(Activity act, Bundle savedInstanceState)
    {
    	mMainActivity = act;  
    	
    	try
    	{
            // The same callback is also given to restoreSession and to the UiLifecycleHelper, so
            // every state change ends up in onSessionStateChange.
            mStatusCallback = new Session.StatusCallback()
            {
            	@Override
                public void call(Session session, SessionState state, Exception exception) {
            		
            		onSessionStateChange(session, state, exception);
            	}
            };

    		// Resolution order: the SDK's active session first, otherwise one restored from
    		// savedInstanceState. An opened session starts a background user lookup, and anything
    		// else is replaced by a new, unopened Session. Failures in this block are only logged,
    		// and construction continues.
    		mFacebookSession = Session.getActiveSession();
    		
    		if (mFacebookSession == null)
    		{
    			if (savedInstanceState != null)
    			{
    				mFacebookSession = Session.restoreSession(mMainActivity, null, mStatusCallback, savedInstanceState);
    			}
    		}
    		
    		if (mFacebookSession != null && mFacebookSession.getState().isOpened())
    		{
    			getAndSetUserIdsInBackground();
    		} else	
    		{
            	mFacebookSession = new Session(mMainActivity);
    		}
    		
            // getLifecycleHelper exposes this helper so the activity can forward its own lifecycle
            // calls to it.
            mUiHelper = new UiLifecycleHelper(mMainActivity, mStatusCallback);
            mUiHelper.onCreate(savedInstanceState);
    	} catch (Exception e)
    	{
    		System.out.println("Exception: " + e.toString());
    	}
    	
		mLoadingDlg = new ProgressDialog(act);
		mLoadingDlg.setOnDismissListener(this);
		
		mDoNotReportScoresToEngine = true;
		mPrefs = act.getPreferences(Context.MODE_PRIVATE);
		
		// Created last, so the static entry points stay inert until the dialog, the preferences
		// and the reporting flag are ready.
		mHandler = new WeakHandler(this);
		mInviteFriendsText = "Please check out this new awesome game!";
		
    }
    
    /**
     * For an opened session the outcome depends on publish_actions and mPermissionsAsked. If the
     * permission is missing and has not been asked for, it is requested once. If it is missing
     * after asking, the session is closed. If it is present, user data is fetched and ACTION_LOGIN
     * and STATE_LOGGED_IN are reported.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
        mFacebookSession = session;

		System.out.println("Session state changed!");

    	if (state.isOpened()) 
    	{			
			System.out.println("Facebook session opened");

			if (mFacebookSession.isOpened() && !mFacebookSession.getPermissions().contains("publish_actions") && !mPermissionsAsked)
			{
				KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = true;

				System.out.println("First attempt, missing permissions, asking...");
				mPermissionsAsked = true;
				
			    try
			    {
			    	final String[] PERMISSION_ARRAY_PUBLISH = { "publish_actions" };
			    	List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
			    	
	                // The answer to this request comes back as another state change into this
	                // method, this time with mPermissionsAsked already true.
	                mFacebookSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(mMainActivity,
	                		permissionList));
	                
			    } catch (Exception e)
			    {
			    	System.out.println("Exception at requesting publish: " + e.toString());
			    }
				
				
			} else if (mFacebookSession.isOpened() && !mFacebookSession.getPermissions().contains("publish_actions") && mPermissionsAsked)
			{			
    			KaniAdmob.SKIP_FS_DURING_NEXT_RESUME = true;
				
				// User did not give permissions !
				System.out.println("User did not grant permissions, logging out...");
				
				try
				{
				    // Closing comes back into this method through the closed branch, which reports
				    // STATE_LOGGED_OUT and clears the cached user.
				    mFacebookSession.closeAndClearTokenInformation();

				} catch (Exception e) 
				{
					System.out.println("Exception at logging out: " + e.toString());
				}
				

			} else			
			{
				System.out.println("Logged in and got permissions!!!");
	            getAndSetUserIdsInBackground();
				actionComplete(ACTION_LOGIN);
				stateChanged(STATE_LOGGED_IN);
				
				KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionLoggedToFacebook, "true");
			}
	        
    	} else if (state.isClosed()) 
        {
    		System.out.println("Facebook session closed!");
    		// ACTION_LOGOUT is reported only when a user had been identified. Closing a session
    		// that never finished login therefore yields only STATE_LOGGED_OUT.
    		if (mUserId != null && mUserName != null)
    		{
	    		actionComplete(ACTION_LOGOUT);
    		}
    		stateChanged(STATE_LOGGED_OUT);
            // Cleared after the callbacks so a later lookup starts fresh; mGender keeps its last
            // value.
            mUserId = null;
            mUserName = null;
            
            KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionLoggedToFacebook, "false");
            KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "unknown");
        } else
        {
    		// Any state that is neither opened nor closed, such as opening, is reported as
    		// STATE_UNDEFINED.
    		System.out.println("State: " + state.toString());
            KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionLoggedToFacebook, "false");
            KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "unknown");

    		stateChanged(STATE_UNDEFINED);
        }
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) 
	{		
		// Fetch threads that are already running keep the copy they took when requestScores was
		// called. Only later fetches are affected.
		mDoNotReportScoresToEngine = true;
		forceHideScoreTable();
	}
	
	public UiLifecycleHelper getLifecycleHelper()
	{
		return mUiHelper;
	}
	
	public Session getFacebookSession()
	{
		return mFacebookSession;
	}
    
	@Override
	public void handleMessageFromHandler(Message msg)
	{
		// Each message code selects the instance method that does the work. Exceptions thrown
		// synchronously are caught per case and only logged. Results reported from threads come
		// from the methods themselves.
		switch(msg.what) 
		{
			case FB_SIGNIN:
				try
				{
					authorizeUser();
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			
			case FB_SIGNOUT:
				try
				{
					logoutUser();
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			
			case FB_INVITE_FRIENDS:
				try
				{
					invokeFriendRequestDialog();
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
				
			case FB_LIKE_US:
				try
				{
					likeUsAtFacebook();					
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			
			case FB_PUBLISH_SCORE:
				
				try
				{
					// The score, checksum and level come from the static fields filled by
					// publishUserScore. C1 and C2 are passed through to the server unchanged.
					publishScore(mScoreToBePublished, mScoreChecksum, mLevelUsedForScore, KaniCommon.C1, KaniCommon.C2);								
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;	
				
			case FB_FETCH_FRIEND_SCORES:
				
				try
				{
					mDoNotReportScoresToEngine = false;	
					requestScores(FB_FETCH_FRIEND_SCORES, mScoreToBePublished, mLevelUsedForScore, mScoreChecksum); 
									
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;			
				
			case FB_FETCH_GLOBAL_BEST_SCORES:
				
				try
				{
					mDoNotReportScoresToEngine = false;							
					requestScores(FB_FETCH_GLOBAL_BEST_SCORES, mScoreToBePublished, mLevelUsedForScore, mScoreChecksum); 
									
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
				
			case FB_FETCH_GLOBAL_OWN_STANDING_SCORES:
				
				try
				{
					mDoNotReportScoresToEngine = false;
					requestScores(FB_FETCH_GLOBAL_OWN_STANDING_SCORES, mScoreToBePublished, mLevelUsedForScore, mScoreChecksum); 
									
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
			
			case TOAST:
				break;
				
			case FB_REQUEST_DIALOG:
				
				try
				{
					// When not logged in, login starts instead. The dialog is not shown once login
					// completes, so showRequestDialog has to be called again.
					if (currentState() == STATE_LOGGED_IN)
					{
						showRequestDialogImpl(mRequstDialogId, mRequestDialogType, mRequestDialogMsg, mRequestDialogTitle, mRequestDialogTo);
					} else
					{
						authorizeUser();
					}
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
				
			case FB_SERVER_QUERY:
				
				try
				{
					sendServerQuery();
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
				
			case FB_PICTURE_QUERY:
				
				try
				{
					fetchPicturesFromServer();
					
				} catch (Exception e)
				{
					System.out.println("Facebook exception: " + e.toString());
				}
				break;
				
			case LOADING_SHOW:
				break;
				
			case LOADING_HIDE:
				break;				
				
			default: 
				System.out.println("WTF?");
				break;
		}
			
	}
    
    public void authorizeUser()
    {
    	// Cleared so that the next opened state asks for publish_actions again.
    	mPermissionsAsked = false;
    	
    	// Replaces any existing session with a new active one for mAppId and opens it with SSO and
    	// a fallback. The resulting state changes arrive in onSessionStateChange.
    	Session session = new Session.Builder(mMainActivity).setApplicationId(mAppId).build();
    	Session.setActiveSession(session);
    	mFacebookSession = session;
    	
    	Session.OpenRequest openRequest = new Session.OpenRequest(mMainActivity);
    	
    	openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
    	
    	List<String> permissions = new ArrayList<String>();
    	permissions.add("basic_info");
    	openRequest.setPermissions(permissions);
    	
    	openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
     	mFacebookSession.openForPublish(openRequest);
     	
    }
    
	public void restoreSession(Bundle savedInstanceState)
	{
		// Replaces the current session with one restored from a saved bundle, wired to the same
		// status callback.
		mFacebookSession = Session.restoreSession(mMainActivity, null, mStatusCallback, savedInstanceState);
	}
	
	public void logoutUser()
	{
		// The close is reported back through onSessionStateChange; LOADING_HIDE is posted
		// afterwards.
		mFacebookSession.closeAndClearTokenInformation();
		mHandler.sendEmptyMessage(LOADING_HIDE);
	}
	
	public void invokeFriendRequestDialog() 
	{
		// Shows the SDK request dialog with mInviteFriendsText. On completion it counts the
		// recipients and reports ACTION_REQUEST with that count; errors and cancellations are only
		// logged.
		Bundle params = new Bundle();
		params.putString("message", mInviteFriendsText);

    	System.out.println("Inviting friends dialog with text " + mInviteFriendsText);

		WebDialog.RequestsDialogBuilder requestsDialog = (new WebDialog.RequestsDialogBuilder(mMainActivity, Session.getActiveSession(),
				params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener()
				{
					@Override
					public void onComplete(Bundle values, FacebookException error)
					{
						if (error != null)
						{
			            	System.out.println("Friends dialog error: " + error.toString());
						}
						
						if (values != null)
						{
							final String requestId = values.getString("request");
							if (requestId != null)
							{
								int amount = 1;
								String ids = "";
								// Every key except "request" is taken to be a to[i] recipient
								// entry. For example, the keys request, to[0] and to[1] give
								// userNum 2 and ids "a~b", and counting one '~' gives amount 2.
								int userNum = values.keySet().size() - 1;
								
								for (int i = 0; i < userNum; i++) 
								{
									if (i == 0)
									{
										ids = ids + values.getString("to[" + String.format("%1$d", i) + "]");
									} else
									{
										ids = ids + "~" + values.getString("to[" + String.format("%1$d", i) + "]");
									}
								}
								
								for (int i = 0; i < ids.length(); i++)
								{
									if (ids.charAt(i) == '~')
									{
										amount++;
									}
								}
								
				            	System.out.println("Friend request sent for " + amount + " users!");

								actionCompleteWithUserdata(ACTION_REQUEST, amount);
								
							} else
							{
			            		System.out.println("Friend request cancelled!!!");
							}
						} else
						{
		            		System.out.println("Friend request cancelled!!!");
						}
						
	            		System.out.println("Complete !!!!");
					}
				});

		WebDialog dialog = requestsDialog.build();
		dialog.show();
	}
	
	public void likeUsAtFacebook()
	{
		// Opens the page in whichever app handles a VIEW intent for that URI. Nothing is reported
		// back.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleStudio"));
		mMainActivity.startActivity(browserIntent);
	}
	
	public void publishScore(final int score, final String checksum, final int level, final String c1, final String c2)
	{
		// publishScoreImpl runs on a new thread so the network call stays off the caller's thread.
		// Its return code is dropped, because the outcome already reaches native code through
		// actionComplete.
		Runnable r = new Runnable(){
			public void run()
			{
				try
				{
					publishScoreImpl(score, checksum, level, c1, c2);		
				} catch (Exception e)
				{
					System.out.println("Unable to publish: " + e.toString());
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	public int publishScoreImpl(final int scoreToPublish, String checksum, int levelUsed, String c1, String c2) 
	{
		// Return codes: 1 when the server's first line is "0" or "1", -2 for any other line, -3 on
		// connection or read errors, -4 for an empty response, and -5 when no user is known or the
		// URL cannot be built. The call blocks, and it is called only from the publish and fetch
		// threads.
		BufferedReader in = null;
		
		try
		{
			URL url = null;
		
			try
			{
				if (mUserId == null)
				{
					// If getUserIdAndName returns null, indexing the result throws, and the catch
					// below reports failure with -5.
					String[] results = getUserIdAndName();
					mUserId = results[0]; 
					mUserName = results[1];
					mGender = results[2];
				}
				
				// A checksum of "-1" or "-2" means the checksum is computed natively from the user
				// id and the score, using version 2.
				if (checksum.equals("-2") || checksum.equals("-1"))
				{
					checksum = calculateCheckSum(mUserId, scoreToPublish, 2);
				}
		
				if (mUserId == null || mUserName == null)
				{
					actionComplete(FB_PUBLISH_SCORE_FAILED);
					return -5;
				}
				
				// The name is escaped so it fits into the query string and cannot bring in the ';'
				// and '_' separators of the score format.
				String nameToUpload = cleanUsersName(mUserName);
				
				url = new URL(mScoreServer + mPublishPhp + "?score=" + scoreToPublish + 
						"&level=" + levelUsed + "&access_token=" + mFacebookSession.getAccessToken() + 
						"&faboid=" + mUserId + "&faboname=" + nameToUpload + "&version=2&checksum=" + checksum + "&c1=" + c1 + "&c2=" + c2);
			} catch (Exception e)
			{
				actionComplete(FB_PUBLISH_SCORE_FAILED);
				return -5;
			}
			
			URLConnection conn = null; 
			
			try
			{
				// The query carries the access token, so only the path is logged
				System.out.println("url: " + url.getPath());
				conn = url.openConnection(); 
				
				conn.setDoInput(true);
				InputStream inStream = conn.getInputStream();
				
				in = new BufferedReader(new InputStreamReader(inStream));
			} catch (MalformedURLException e)
			{
				actionComplete(FB_PUBLISH_SCORE_FAILED);
				e.printStackTrace();
				return -3;
			} catch (IOException e)
			{
				actionComplete(FB_PUBLISH_SCORE_FAILED);
				e.printStackTrace();
				return -3;
			}
			
			String result = null;
			
			try 
			{
				// Only the first line is read; the loop breaks right after printing it.
				while ((result = in.readLine()) != null) 
				{
					System.out.println("Result: " + result);
					break;
				}
	
				if (result == null)
				{
					return -4;
				}
	
				if (result.equals("0") || result.equals("1"))
				{
					actionCompleteWithUserdata(FB_PUBLISH_SCORE, scoreToPublish);
					return 1; // Successful
				} else
				{
					actionComplete(FB_PUBLISH_SCORE_FAILED);
					return -2; // Fail
				}
			} catch (MalformedURLException e)
			{
				actionComplete(FB_PUBLISH_SCORE_FAILED);
				e.printStackTrace();
				return -3;
			} catch (IOException e) 
			{
				actionComplete(FB_PUBLISH_SCORE_FAILED);
				e.printStackTrace();
				return -3;
			}
		} finally
		{
			if (in != null)
			{
				try 
				{
					in.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void requestScores(int scoreType, int scoreToBePublished, int usedLevel, String scoreChecksumForPublish) 
	{
		// Maps the requested leaderboard to the server's scores parameter: friends give mode 2,
		// global best gives mode 0 and own standing gives mode 1. A new thread then optionally
		// publishes the pending score, downloads the rows, sorts them and hands them to native
		// code.
		final int score = scoreToBePublished;
		final String scoreChecksum = scoreChecksumForPublish;
		final int levelUsed = usedLevel;
		int serverScoreMode = 2;
		
		if (scoreType == FB_FETCH_FRIEND_SCORES)
		{
			serverScoreMode = 2; // Shown to engine as friend scores
		} else if (scoreType == FB_FETCH_GLOBAL_BEST_SCORES)
		{
			serverScoreMode = 0; // Shown to engine as top scores
		} else 
		{
			serverScoreMode = 1; // Show to engine as around-me-scores
		}
		
		final int scoreMode = serverScoreMode;
		
		// Copied now, so a dismissal while the thread runs does not change whether this fetch
		// reports its rows.
		final boolean doNotReportScoresToEngine = mDoNotReportScoresToEngine;
						
		Runnable r = new Runnable(){
			public void run()
			{
				BufferedReader in = null;
				
				try 
				{
					// A positive score is published first on this same thread, so the fetched
					// table already contains it. A failed publish aborts the fetch through the
					// outer catch, which reports FB_FETCH_SCORES_FAILED.
					if (score > 0)
					{
						int result = publishScoreImpl(score, scoreChecksum, levelUsed, KaniCommon.C1, KaniCommon.C2);
						
						if (result <= 0)
						{
							throw new RuntimeException("Failed to get scores.");
						}
					}
					
					String scores = "";
					int fetchedScoreType;
					
					// The id handed to native code differs from the server mode: mode 0 gives 1,
					// mode 1 gives 2 and mode 2 gives 0. Friend scores are therefore reported as
					// 0, global best as 1 and own standing as 2.
					if (scoreMode == 0)
					{
						fetchedScoreType = 1;
					} else if (scoreMode == 1)
					{
						fetchedScoreType = 2;
					} else
					{
						fetchedScoreType = 0;
					}
					
					ArrayList<ScoreData> scoreData = new ArrayList<ScoreData>();
					scoreData.clear();

					int connAttempts = 0;
					int i;
					
					// Retries while no row has arrived or the first row's name is null or shorter
					// than two characters, with at most three attempts. After the third attempt
					// its rows are used as they are.
					while (scoreData.size() == 0 || 
							(scoreData.get(0).name == null || scoreData.get(0).name.length() < 2))
					{
						if (connAttempts >= 3)
						{
							break;
						}
						
						connAttempts++;
						scoreData.clear(); // a retry replaces the rows of the attempt before
						
						URL url = null;
						try
						{
							if (mUserId == null)
							{
								String[] results = getUserIdAndName();
					            mUserId = results[0]; 
					            mUserName = results[1];
					            mGender = results[2];
							}
							
							url = new URL(mScoreServer + mFetchPhp + "?access_token=" + mFacebookSession.getAccessToken() + "&appid=" + mAppId + "&faboid=" + mUserId + "&scores=" + scoreMode + "&version=2");
							// The query carries the access token, so only the path is logged
							System.out.println("Created url: " + url.getPath());
						} catch (Exception e)
						{
							// Any failure while building the URL, including a missing user, ends
							// the whole fetch through the outer catch.
							throw new RuntimeException("Dont fetch anonymous scores");
						}
						
						URLConnection conn = url.openConnection(); // Opens connection to the website
						
						conn.setDoInput(true);
						InputStream inStream = conn.getInputStream();
						in = new BufferedReader(new InputStreamReader(inStream));
						String line = null;
						
						while (true)
						{
							line = in.readLine();
							
							if (line == null)
							{
								if (in != null)
								{
									in.close();
								}
								
								break;
							}
							
							// Each line holds records separated by ';'. Each record has fields
							// separated by '_' in the order name, id, score, standing, guest flag,
							// level. For example, "Ann_12_300_4_0_7" gives score 300, standing 4,
							// not a guest, and level 7.
							String[] results = line.split(";");
							for (i = 0; i < results.length; i++)
							{
								try
								{
									System.out.println("result i : " + results[i]); 
									String temp[] = results[i].split("_");
									ScoreData score = new ScoreData();
									score.name = temp[0];
									score.id = temp[1] ;
									score.score = temp[2];
									score.standing = temp[3];
									score.level = temp[5];	
									
									// A guest flag of 1 makes getSmallProfileImage use the default
									// head picture instead of the Graph picture.
									if (Integer.valueOf(temp[4]).intValue() == 1)
									{
										score.guest = true;
										
									} else
									{
										score.guest = false;
									}
									scoreData.add(score);
									
								} catch (Exception exc)
								{
									// For example, a record with only five fields throws at
									// temp[5] and adds one placeholder row, while the other
									// records of the line are still parsed.
									System.out.println("Failed to get userdata: ");
									exc.printStackTrace();
									
									// Mark it as error data for now, will simply result in one error line in score table
									ScoreData score = new ScoreData();
									score.name = "Error";
									score.id = "1";
									score.score = "999";
									score.standing = "999";
									score.level = "0";
									scoreData.add(score);
								}
							}
						}
					} // while

					// Sorts by numeric score, highest first. A score that is not a number throws
					// here, and the fetch ends as failed.
					orderScoreArray(scoreData);
					
					// Only friend tables are renumbered. After sorting, rows with scores 500, 300
					// and 100 get standings 1, 2 and 3; other modes keep the standings sent by the
					// server.
					if (scoreMode == 2)
					{
						for (i = 0; i < scoreData.size(); i++)
						{
							scoreData.get(i).standing = String.valueOf(i + 1);
						}
					}
					
					// Rebuilt without the guest flag, as name_id_score_standing_level_; for each
					// row, for example "Ann_12_300_1_7_;".
					for (i = 0; i < scoreData.size(); i++)
					{
						scores = scores + scoreData.get(i).name 
								+ "_" + scoreData.get(i).id + "_" + scoreData.get(i).score + "_" + scoreData.get(i).standing + "_" + scoreData.get(i).level + "_;";
					}
					
					if (!doNotReportScoresToEngine)
					{
						scoreDataAcquired(scores, fetchedScoreType);
						// FB_FETCH_FRIEND_SCORES is reported for all three table types; the type
						// travels in the scoreDataAcquired call instead.
						actionComplete(FB_FETCH_FRIEND_SCORES);
						
						mHandler.sendEmptyMessage(LOADING_HIDE);
						
						// Pictures are requested only after the table has been reported, and they
						// are fetched on a separate thread.
						findImagesForIds(scoreData, fetchedScoreType);
					}
					
				} catch (Exception e) 
				{
					mHandler.sendEmptyMessage(LOADING_HIDE);
					System.out.println("Unable to request scores: " + e.toString()); 
					actionComplete(FB_FETCH_SCORES_FAILED);
				} finally
				{
					if (in != null)
					{
						try 
						{
							in.close();
						} catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}			
		};
		
		Thread t = new Thread(r);
		t.start(); 
	}
	
	private void showRequestDialogImpl(int id, int type, String msg, String title, String to)
	{
    	// The outcome always goes to requestDialogCompleted with the caller's id and type,
    	// followed by actionComplete(FB_REQUEST_DIALOG). An SDK cancellation, or a result with no
    	// request id, counts as cancelled with empty ids. Any other error counts as not cancelled
    	// with empty ids. Success passes the recipient ids joined with '~'.
    	System.out.println("showRequestDialogImpl()");
    	
        Bundle params = new Bundle();
        params.putString("message", msg);
        params.putString("title", title);
        params.putString("frictionless", "1");
        
        // A null or empty value leaves the choice of recipients to the user in the dialog.
        if (to != null && to.length() > 0)
        {
            params.putString("to", to);
        }
        
        final int requestId = id;
        final int requestType = type;
        
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mMainActivity,
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        				
                        if (error != null) 
                        {
                        	System.out.println("Request dialog error: " + error.toString());
                        	
                            if (error instanceof FacebookOperationCanceledException) 
                            {
                            	requestDialogCompleted(requestId, requestType, true, "");
                            } else
                            {
                            	requestDialogCompleted(requestId, requestType, false, "");
                            }
                        } else {
                        	
                        	System.out.println("Request dialog completed!");
                        	
                            final String sentId = values.getString("request");
                            if (sentId != null) 
                            {
                                // Request sent to friends                    	
								String ids = "";
								// Same key counting as in invokeFriendRequestDialog: every key
								// except "request" is taken as a to[i] entry.
								final int userNum = values.keySet().size() - 1;
								
								for (int i = 0; i < userNum; i++) 
								{
									if (i == 0)
									{
										ids = ids + values.getString("to[" + String.format("%1$d", i) + "]");
									} else
									{
										ids = ids + "~" + values.getString("to[" + String.format("%1$d", i) + "]");
									}
								}
								
								requestDialogCompleted(requestId, requestType, false, ids);
								
                            } else {
                                // Request cancelled
                            	requestDialogCompleted(requestId, requestType, true, "");
                            }
                        }
                        
        				actionComplete(FB_REQUEST_DIALOG);
                    }

                }).build();
        
        requestsDialog.show();
	}
	
	// QUERY STARTS
	
	private void sendServerQuery()
	{
		// The pending query and id are copied before the thread starts, so a later sendServerQuery
		// call cannot change this request.
		final String query = mQueryString;
		final int type = mQueryType;
		Runnable r = new Runnable(){
			public void run()
			{
				
				try 
				{
					sendServerQueryImpl(query, type);
					
				} catch (Exception e)
				{
					System.out.println("Unable to send query: " + e.toString());
				}
			}
		};	
		
		Thread t = new Thread(r);
		t.start();
	}
	
	private void sendServerQueryImpl(final String queryString, final int queryType)
	{
	    BufferedReader in = null;
	    
        try
        {
            // The query is appended to the score server base URL. All lines of the response are
            // joined with no separator, so "a" and "b" on two lines arrive as "ab" in
            // reportQueryResult under queryType. Failures report FB_SERVER_QUERY_FAILED; success
            // has no separate action code.
            URL url = new URL(mScoreServer + queryString);

    		System.out.println("Query url: " + url.toString());
    		
    		URLConnection conn = url.openConnection(); // Opens connection to the website
			
    		conn.setDoInput(true);
    		InputStream inStream = conn.getInputStream();
    		in = new BufferedReader(new InputStreamReader(inStream));
    		
    		String line = null;
    		String completeResult = ""; 
			
    		while ((line = in.readLine()) != null)
    		{
    			completeResult += line;
    		}
				
    		reportQueryResult(completeResult, queryType);
    		
        } catch (Exception e) 
        {
            System.out.println("Unable to send query impl: " + e.toString());
            e.printStackTrace();
            actionComplete(FB_SERVER_QUERY_FAILED);
            
        } finally
        {
        	if (in != null)
        	{
        		try 
        		{
					in.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
        		
        	}
        }
	}
	
	// QUERY ENDS
	
	// PICTURES INIT
	
	private void fetchPicturesFromServer()
	{
		final String pictureString = mPictureString;
		Runnable r = new Runnable(){
			public void run()
			{
				try 
				{
					// The query is a ';'-separated list of ids. Only entries longer than four
					// characters are fetched, always as non-guests and reported with startId 0. A
					// picture that fails aborts the rest and reports FB_PICTURE_QUERY_FAILED;
					// otherwise FB_PICTURE_ANSWER follows the last picture.
					String[] ids = pictureString.split(";");
					
					for (int i = 0; i < ids.length; i++)
					{
						if (ids[i].length() > 4)
						{
							byte[] pictureArray = getSmallProfileImage(ids[i], false);
							profilePictureAcquired(ids[i], pictureArray, pictureArray.length, 0);
						}
					}
					
					actionComplete(FB_PICTURE_ANSWER);
					
				} catch (Exception e)
				{
					System.out.println("Unable to send query: " + e.toString());
					actionComplete(FB_PICTURE_QUERY_FAILED);
				}
			}
		};	
		
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * Fields keep the strings received from the server; only score is parsed, and only when
	 * sorting.
	 */
	class ScoreData
	{
		String id;
		String name;
		String score;
		String standing;
		String level;
		boolean guest;
	}
	
	private void orderScoreArray(ArrayList<ScoreData> scoreData)
	{
		
	      Collections.sort(scoreData, new Comparator<ScoreData>() 
	      {	    	  
	          @Override
	          public int compare(ScoreData o1, ScoreData o2) 
	          {
	        	  return (Integer.valueOf(o2.score) - Integer.valueOf(o1.score));
	          }
	      });

	}
	
	private void findImagesForIds(ArrayList<ScoreData> scoreData, final int scoreType)
	{
		
		// Copies id, name, score and guest into new objects first, so the picture thread works on
		// its own list. A failure for one id is logged, and the remaining ids are still fetched in
		// order.
		final ArrayList<ScoreData> tmpScoreData = new ArrayList<ScoreData>();
    	
		for (int i = 0; i < scoreData.size(); i++)
		{
			ScoreData tmp = new ScoreData();
			tmp.id = scoreData.get(i).id;
			tmp.name = scoreData.get(i).name;
			tmp.score = scoreData.get(i).score;
			tmp.guest = scoreData.get(i).guest;
			tmpScoreData.add(tmp);
		}
    	
		Runnable r = new Runnable()
		{
			public void run()
			{
                for (int i = 0; i < tmpScoreData.size(); i++)
                {
                    try 
                    {
                        byte[] pictureArray = getSmallProfileImage(tmpScoreData.get(i).id, tmpScoreData.get(i).guest);
                        profilePictureAcquired(tmpScoreData.get(i).id, pictureArray, pictureArray.length, scoreType);
                        
                    } catch (Exception e) 
                    {
                        System.out.println("Unable to request picture: " + e.toString());
                    }
                }
			}			
		};

		Thread t = new Thread(r);
		t.start();
    }

	private byte[] getSmallProfileImage(String id, boolean guest)
	{        

		// Downloads a square Graph picture, or the server's default head for guests, and returns
		// its bytes. If the bytes start as a GIF, the loop runs once more with the default head.
		// On any exception it returns whatever data holds at that point, which may be null.
		URL url = null;
        byte[] data = null;
		InputStream in = null;
        
        try 
        {
    		URLConnection conn = null;
    		boolean imageSuccessfullyAquired = false;
    		boolean stupidGifFlag = false;
    		
    		do 
    		{
    			if (guest || stupidGifFlag)
    			{
    				url = new URL("http://scores.example/score/rope2/character_regular_head.jpg");
    			} else
    			{
    				url = new URL("https://graph.facebook.com/" + id + "/picture?type=square");
    			}
    			
    			conn = url.openConnection();
    			final int contentLength = conn.getContentLength();
        	
    			in = conn.getInputStream();
    			in = new BufferedInputStream(in);
	            // When the length is known, the buffer is sized exactly and filled by the loop
	            // below. When it is unknown, the whole stream is read here, and the loop below
	            // does nothing because offset 0 is not less than a negative length.
	            if (contentLength < 0) // no length given: read to the end
	            {
	            	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	            	for (int b; (b = in.read()) != -1; ) buffer.write(b);
	            	data = buffer.toByteArray();
	            } else
	            {
	            	data = new byte[contentLength];
	            }
	            int bytesRead = 0, offset = 0;
	            	
	            // read may return fewer bytes than requested, so it repeats until the buffer is
	            // full or the stream ends. For a content length of 1000 with reads of 600 and 400,
	            // offset goes to 600, then 1000, and the loop stops.
	            while (offset < contentLength) 
	            {
	            	bytesRead = in.read(data, offset, data.length - offset);
	            	if (bytesRead == -1)
	            	{
	            		break;
	            	}
	            	offset += bytesRead;
	            }
	            
	            if(in != null)
	            {
	            	in.close();
	            }
	            
	            if (data.length > 3 && data[0] == 0x47 && data[1] == 0x49 && data[2] == 0x46) // GIF returned, fall back to the default head picture
	            {
	            	stupidGifFlag = true;
	            } else
	            {
	            	imageSuccessfullyAquired = true;
	            }
	            
    		} while (!imageSuccessfullyAquired); 
        } catch (Exception e) 
        {
            System.out.println("Error fetching image: " + e.toString());
        } finally
        {
        	if (in != null)
        	{
        		try 
        		{
					in.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        }
        return data;
	}

	public static String[] getUserIdAndName()
	{
		// Runs a Graph "me" request that blocks until the answer arrives, which is why it is
		// called only from background threads. It returns the id, the cleaned name and the gender,
		// with gender "unknown" when missing or empty. It returns null when the session is not
		// open or any step fails, and it records the gender as an analytics dimension.
		try
		{
			if (mFacebookSession != null && mFacebookSession.isOpened())
			{		
				Request req = new Request(mFacebookSession, "me");
				Response resp = req.executeAndWait();		
				
				JSONObject json = resp.getGraphObject().getInnerJSONObject();
				
				String userId = json.getString("id");
				String userName = json.getString("name");
				String gender = null;
				
				try
				{
					gender = json.getString("gender");
				} catch (Exception e)
				{
					System.out.println("Exception parsing gender: " + e.toString());
				}
				
				if (gender == null || gender.length() < 1)
				{
					gender = "unknown";
				}
				
				userName = cleanUsersName(userName);
				
				System.out.println("Me: " + userId + ", " + userName + ", gender: " + gender);		
	
				
				KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, gender);

				return new String[]{userId, userName, gender};
			} else	
			{
				System.out.println("Invalid session!!!!!!");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String cleanUsersName(String userName)
	{
		// URL-encodes the name as UTF-8 and then strips ';' and '_', which separate records and
		// fields in the score format. For example, "Ann Lee_X" becomes "Ann+Lee_X" and then
		// "Ann+LeeX". A null name makes encoding throw, and the null that remains becomes "name".
		String name = userName;
		
		try
		{
			name = URLEncoder.encode(userName, "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (name == null)
		{
			name = "name";
		}

		if (name.contains(";"))
		{
			name = name.replace(";", "");
		}

		if (name.contains("_"))
		{
			name = name.replace("_", "");
		}
		
		return name;
	}
	
	class GetAndSetIDsTask extends AsyncTask<Void, Void, Void>
	{
	    /**
	     * A failure of the lookup is stored here and goes no further.
	     */
	    private Exception exception;

	    @Override
	    protected Void doInBackground(Void... v)
	    {
	        try
	        {
				getAndSetUserIdsImpl();
			} catch (Exception e)
			{
				this.exception = e;
			}
			
			return null;
	    }

	    protected void onPostExecute()
	    {

	    }
	}
	
	public void getAndSetUserIdsInBackground()
	{
		// Starts the lookup without blocking; its result arrives as
		// actionComplete(FB_USERDATA_RECV).
		new GetAndSetIDsTask().execute(new Void[]{null});
	}
	
	public void getAndSetUserIdsImpl()
	{
        // Looks up only when no id is cached, and fills all three fields together.
        // FB_USERDATA_RECV is reported only when they were actually stored; a null result leaves
        // everything unchanged and reports nothing.
        try
        {	
        	if (mUserId == null)
        	{
        		String[] result = getUserIdAndName();
    	
        		if (result != null)
        		{
	    			if (mUserId == null || mUserName == null)
	    			{
	    				mUserId = result[0];
	    				mUserName = result[1];
	    				mGender = result[2];
	    				
	    				actionComplete(FB_USERDATA_RECV);
	    			}
        		}
        	}
        } catch (Exception e)
        {
        	System.out.println("Failed to get userid");
        	e.printStackTrace();
        }
	}
	
	public void forceRefreshUserData()
	{
		// Clearing the id makes getAndSetUserIdsImpl fetch again instead of returning early.
		mUserId = null;
		mUserName = null;
		
		getAndSetUserIdsInBackground();
	}
	
	/* Native methods, system interface. DO NOT CHANGE NAMES OR CLASS UNLESS THERE IS THE SAME CHANGE IN THE NATIVE CODE */
	
	public native void scoreDataAcquired(String scores, int startId);
	public native void reportQueryResult(String result, int id);
	public native void profilePictureAcquired(String id, final byte[] data, final int length, final int startId);
	/**
	 * Called by publishScoreImpl only when the checksum it was given is "-1" or "-2".
	 */
	public native String calculateCheckSum(String userId, int score, int version);
	public native void requestDialogCompleted(int requestId, int requestType, boolean cancelled, String ids);
	public native void forceHideScoreTable();
	/**
	 * Receives both ACTION_ codes and FB_ result codes, which share one integer space.
	 */
	public native void actionComplete(int actionType);
	public native void actionCompleteWithUserdata(int actionType, int amount);
	public native void stateChanged(int state);
	
	// Non-native methods, publicly reachable
	
	public static boolean currentlyConnected()
	{
		try
		{
			// Any exception from Rope2 counts as not connected.
			return Rope2.currentlyConnected();
		} catch (Exception e)
		{
			System.out.println("Exception at currentlyConnected: " + e.toString());
			return false;
		}
	}
	
	public static void authorize()
	{
		if (mHandler != null)
		{
			System.out.println("Authorize!");
			// Login itself runs later in handleMessageFromHandler, through authorizeUser.
			mHandler.sendEmptyMessage(FB_SIGNIN);
		}
	}
	
	public static void logout()
	{
		if (mHandler != null)
		{
			System.out.println("Logout!");
	        
			try 
			{
				// This sleep, like the same one in the other entry points, blocks the calling
				// thread for 150 ms before the message is posted.
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
	        KaniAnalytics.sendGoogleAnalyticsEventNew("facebook", "user_logged_out", "", 0);
	        
			// The close is reported asynchronously through onSessionStateChange once logoutUser
			// runs.
			mHandler.sendEmptyMessage(FB_SIGNOUT);
		}
	}
	
	public static boolean currentlyLogged()
	{
		// True only when a session exists and its state is opened; exceptions count as false.
		boolean ret = false;
		
		if (mFacebookSession != null)
		{
			try
			{
				ret = mFacebookSession.getState().isOpened();
			} catch (Exception e)
			{
				System.out.println("currentlyLogged threw exception:");
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	public static int currentState()
	{
		// Opened maps to STATE_LOGGED_IN and closed to STATE_LOGGED_OUT. No session, or any other
		// state such as opening, gives STATE_UNDEFINED.
		if (mFacebookSession != null && mFacebookSession.getState().isOpened())
		{
			return STATE_LOGGED_IN;
		}
		
		if (mFacebookSession != null && mFacebookSession.getState().isClosed())
		{
			return STATE_LOGGED_OUT;
		}
		
		return STATE_UNDEFINED;
	}
	
	public static void inviteFriends(String text)
	{
		if (mHandler != null)
		{
			// Stored before the message is posted, so invokeFriendRequestDialog reads this text.
			mInviteFriendsText = text;
			System.out.println("Invite friends with text: " + text);
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_INVITE_FRIENDS);
		}
	}
	
	public static void likeUs()
	{
		if (mHandler != null)
		{
			System.out.println("Like us!");
			mHandler.sendEmptyMessage(FB_LIKE_US);
		}
	}
	
	public static void publishUserAchievement(int achievTag)
	{
		if (mHandler != null)
		{
			System.out.println("Publish an achievement: " + achievTag);
			mAchievementToBePublished = achievTag;
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_PUBLISH_ACHIEVEMENT);
		}
	}
	
	public static void publishUserScore(int score, String checksum, int level)
	{
		if (mHandler != null)
		{
			System.out.println("Publish score: " + score + " with checksum: " + checksum + " for level: " + level);
			// Stored for the FB_PUBLISH_SCORE case, which publishes without fetching a table.
			mScoreToBePublished = score;
			mScoreChecksum = checksum;
			mLevelUsedForScore = level;
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_PUBLISH_SCORE);
		}
	}
	
	public static void requestScoresForFriends(int score, String checksum, int level)
	{
		if (mHandler != null)
		{
			System.out.println("Requesting scores for friends!");
			// A score of zero or less makes requestScores fetch the friend table without
			// publishing first.
			mScoreToBePublished = score;
			mScoreChecksum = checksum;
			mLevelUsedForScore = level;
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_FETCH_FRIEND_SCORES);
		}
		
	}
	
	public static void requestScoresForGlobalBest(int score, String checksum, int level)
	{
		if (mHandler != null)
		{
			System.out.println("Requesting global best scores!");
			// Same pending-score rule as the friend fetch, for the table served under mode 0.
			mScoreToBePublished = score;
			mScoreChecksum = checksum;
			mLevelUsedForScore = level;
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_FETCH_GLOBAL_BEST_SCORES);
		}
		
	}
	
	public static void requestScoresForGlobalOwnStanding(int score, String checksum, int level)
	{
		if (mHandler != null)
		{
			System.out.println("Requesting global own standing scores!");
			// Same pending-score rule, for the table served under mode 1.
			mScoreToBePublished = score;
			mScoreChecksum = checksum;
			mLevelUsedForScore = level;
			
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_FETCH_GLOBAL_OWN_STANDING_SCORES);
		}		
	}
    	
	public static String getUserID()
	{
		try 
		{
			// Returns the cached id, or "-2" when no user is known yet; it never starts a lookup
			// itself.
			if (mUserId != null)
			{
				return mUserId;
			}
		} catch (Exception e)
		{
			mUserId = null;
			mUserName = null;
			System.out.println("Failed to getUserId");
			e.printStackTrace();
		}
		
		return "-2";
	}
	
	public static String getUserName()
	{
		try
		{
			// The cached name is already URL-encoded by cleanUsersName; an empty string means no
			// user is known.
			if (mUserName != null)
			{
				return mUserName;
			}
		} catch (Exception e)
		{
			mUserId = null;
			mUserName = null;
			System.out.println("Failed to getUserName");
			e.printStackTrace();
		}

		return "";
	}
	
	public static String getAccessToken()
	{
		try
		{
			// An empty string is returned unless a session exists and is opened.
			if (mFacebookSession != null && mFacebookSession.getState().isOpened())
			{
				return mFacebookSession.getAccessToken();
			}
		} catch (Exception e)
		{
			System.out.println("Failed to getAccessToken");
			e.printStackTrace();
		}
		return "";
	}
	
    public static void showRequestDialog(int requestId, int requestType, String msg,
    		String title, String to)
    {
    	if (mHandler != null)
    	{
        	System.out.println("Showing request dialog!");
    		// Read by the FB_REQUEST_DIALOG case and passed back unchanged to
    		// requestDialogCompleted.
    		mRequstDialogId = requestId;
    		mRequestDialogType = requestType;
    		mRequestDialogMsg = msg;
    		mRequestDialogTitle = title;
    		mRequestDialogTo = to;
    		
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
    		mHandler.sendEmptyMessage(FB_REQUEST_DIALOG);
    	}
    }
    
    public static void forceKillLoading()
    {
    	if (mHandler != null)
    	{
    		// Only posts LOADING_HIDE.
    		mHandler.sendEmptyMessage(LOADING_HIDE);
    	}
    }
    
    public static void sendServerQuery(int id, String query)
    {
    	if (mHandler != null)
    	{
    		mQueryString = query;
    		// id becomes the queryType that reportQueryResult receives along with the answer.
    		mQueryType = id;
    		
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		
    		mHandler.sendEmptyMessage(FB_SERVER_QUERY);
    	}
    }
    
    public static void requestPicturesFromFabo(String query)
    {
    	if (mHandler != null)
    	{
    		// query is the ';'-separated list of ids parsed by fetchPicturesFromServer.
    		mPictureString = query;
    		
    		System.out.println("KaniFacebook - fetching picturequery: " + mPictureString);
    		
			try 
			{
				Thread.sleep(150);
				
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		
    		mHandler.sendEmptyMessage(FB_PICTURE_QUERY);
    	}
    }
    
    public static boolean checkForPublishPermissionsAndRequestIfMissing()
    {
    	// The result only shows whether the constructor has created mHandler.
    	return (mHandler != null);    	
    }

}
