package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x session (sign-in service). There is no login screen: opening
 * signs in the local test account (TEST_USER_ID, TEST_USER_NAME, TEST_USER_GENDER) at once with
 * the permissions asked for and a fresh access token, and new permissions are granted at once.
 * Each state change is posted to the main looper, for the session's own callbacks and, while the
 * session is the active one, for the callbacks that UiLifecycleHelper registered. Since nothing
 * is started for a result, onActivityResult finds no result of its own. Tests idle the main
 * looper (NativeOutput.waitFor does) to let state changes arrive, and reset the active session
 * with setActiveSession(null), since it is static.
 *
 * Test-only member (not called by project code):
 * - setNewPermissionsRefused(true) makes the person refuse the permissions of every later
 *   NewPermissionsRequest: the session reports OPENED_TOKEN_UPDATED with its permissions
 *   unchanged and a FacebookOperationCanceledException. false (the default) grants them again.
 */
public class Session implements Serializable {
    public static final String TEST_USER_ID = "100000000000001";
    static final String TEST_USER_NAME = "Kim Tester";
    static final String TEST_USER_GENDER = "female";

    private static final String SAVED_SESSION = "com.facebook.Session";
    private static Session sActiveSession;
    private static volatile boolean sNewPermissionsRefused;

    private transient Context mContext;
    private transient List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private volatile SessionState mState = SessionState.CREATED;
    private volatile List<String> mPermissions = new ArrayList<String>();
    private volatile String mAccessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** The session saved in the bundle by UiLifecycleHelper.onSaveInstanceState, or null. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        Session session = bundle == null ? null : (Session) bundle.getSerializable(SAVED_SESSION);
        if (session == null) return null;
        session.mContext = context.getApplicationContext();
        if (session.mCallbacks == null) session.mCallbacks = new ArrayList<StatusCallback>();
        if (callback != null) session.mCallbacks.add(callback);
        return session;
    }

    static void saveSession(Session session, Bundle bundle) {
        if (session != null) bundle.putSerializable(SAVED_SESSION, session);
    }

    public static void setNewPermissionsRefused(boolean refused) {
        sNewPermissionsRefused = refused;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * No state check here, so opening again just sets new permissions and a new token. The
     * Facebook SDK throws UnsupportedOperationException when asked to open a session that is
     * already open.
     */
    public void openForPublish(OpenRequest request) {
        mPermissions = new ArrayList<String>(request.mPermissions);
        mAccessToken = UUID.randomUUID().toString();
        changeState(SessionState.OPENED, null);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Permissions are merged even for a session that is closed or never opened. The Facebook
        // SDK throws UnsupportedOperationException unless the session is open.
        if (sNewPermissionsRefused) {
            changeState(SessionState.OPENED_TOKEN_UPDATED, new FacebookOperationCanceledException("permissions refused"));
            return;
        }
        List<String> permissions = new ArrayList<String>(mPermissions);
        for (String permission : request.mPermissions) if (!permissions.contains(permission)) permissions.add(permission);
        mPermissions = permissions;
        mAccessToken = UUID.randomUUID().toString();
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        if (mState.isClosed()) return;
        mAccessToken = null;
        mPermissions = new ArrayList<String>();
        changeState(SessionState.CLOSED, null);
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void changeState(final SessionState state, final Exception exception) {
        mState = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
        if (this == getActiveSession()) callbacks.addAll(UiLifecycleHelper.callbacksFor(mContext));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) callback.call(Session.this, state, exception);
            }
        });
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /** One local account answers every application id. */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    public static class OpenRequest {
        private List<String> mPermissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        /**
         * The audience is ignored here, while the Facebook SDK's OpenRequest keeps it for the
         * login.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
            return this;
        }

        /**
         * The login behaviour is ignored here, since there is no login screen; the Facebook SDK's
         * OpenRequest uses it to choose how to log in.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
        }
    }
}
