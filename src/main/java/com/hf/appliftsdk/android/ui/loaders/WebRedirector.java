/*
 * Loads a tracking URL in an off-screen WebView and follows its redirects until a Play Store
 * address appears, then opens that app's page in the store app, or in RedirectWebViewActivity when
 * no store app is installed. If a page finishes without any redirect, a listed error occurs or the
 * 30 second timer fires, it falls back to the package in the direct URL (or, on a plain finish
 * with no direct URL, to the finished page). The WebViewClient callbacks and the timer share the
 * redirected, marketStarted, webActivityStarted and isTimeOut flags. The host activity comes from
 * ProgressBarSwither, and the spinner is hidden on each hand-off.
 */
package com.hf.appliftsdk.android.ui.loaders;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hf.appliftsdk.android.events.ProgressBarSwither;
import com.hf.appliftsdk.android.ui.RedirectWebViewActivity;
import com.hf.appliftsdk.android.utils.ALLog;

public class WebRedirector {
    private static final String TAG = WebRedirector.class.getSimpleName();

    private static final int REDIRECTION_TIMEOUT = 30 * 1000; // 30 seconds
    private static final String PLAYSTORE_PREFIX = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_PREFIX = "market://details?id=";

    /**
     * URL given to the last onPageStarted call, kept so the next start can be compared with it on
     * old platform versions.
     */
    private String beforeRedirectingUrl = "";

    private WebView mWebRedirectorView;
    private boolean redirected;
    private ProgressBarSwither mSwitcher;
    private boolean marketStarted;
    private boolean webActivityStarted;
    private String mDirectUrl;

    /**
     * Set when any page starts and cleared by each hand-off, so the timer acts only if loading
     * began but nothing was opened within the timeout.
     */
    private boolean isTimeOut;

    public WebRedirector(ProgressBarSwither progressBarSwither) {
        mSwitcher = progressBarSwither;
    }

    void startMarket(String appName) {
        try {
            ALLog.d(TAG, "Redirecting to Play Market. App: " + appName);
            isTimeOut = false;

            if (mSwitcher.getHostActivity() == null) {
                ALLog.d(TAG, "Redirecting to Play Market cancelled: host activity was closed.");
                return;
            }

            mSwitcher.getHostActivity().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PREFIX + appName)));
            marketStarted = true;
            mSwitcher.hideProgressBar();
        } catch (ActivityNotFoundException anfe) {
            // With no app to handle market URLs, the same package opens as the https Play Store
            // page inside RedirectWebViewActivity.
            ALLog.d(TAG, "Couldn't find Play Market App installed. Going to the web Play Store...");
            startWebActivity(Uri.parse(PLAYSTORE_PREFIX + appName).toString());
            mSwitcher.hideProgressBar();
        }
    }

    /**
     * Clearing isTimeOut here also stops the pending timer from starting the store afterwards.
     */
    private void startWebActivity(String url) {
        isTimeOut = false;

        if (mSwitcher.getHostActivity() == null) {
            ALLog.d(TAG, "Opening the web Play Store cancelled: host activity was closed.");
            return;
        }

        Intent intent = new Intent(mSwitcher.getHostActivity(), RedirectWebViewActivity.class);
        intent.putExtra("url", url);
        mSwitcher.getHostActivity().startActivity(intent);
        webActivityStarted = true;
        mSwitcher.hideProgressBar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void startWebRedirector(final String url, final String directUrl) {
        // Kept in a field because the timer's Runnable reads it after this method returns.
        mDirectUrl = directUrl;

        mWebRedirectorView = new WebView(mSwitcher.getHostActivity());
        mWebRedirectorView.setWebChromeClient(new WebChromeClient());
        mWebRedirectorView.clearCache(true);
        mWebRedirectorView.clearHistory();
        mWebRedirectorView.getSettings().setJavaScriptEnabled(true);
        mWebRedirectorView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Reset on each call, so one instance can run several redirections in turn.
        redirected = false;
        webActivityStarted = false;
        marketStarted = false;

        mWebRedirectorView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String urlNewString) {
                boolean result = true;
                ALLog.d(TAG, "Internal redirection to: " + urlNewString);

                // Once the web activity is open, every further navigation is swallowed by
                // returning true without loading anything.
                if (!webActivityStarted) {
                    // if we have play store url
                    if (urlNewString.startsWith(MARKET_PREFIX) || urlNewString.startsWith(PLAYSTORE_PREFIX)) {
                        redirected = true;
                        // Returning true here keeps the WebView from loading the store URL itself;
                        // only the extracted package goes to the store app.
                        startMarket(getMarketOrPlayStoreUrl(urlNewString));
                        // if we don't have play store url
                    } else {
                        view.loadUrl(urlNewString);
                        redirected = true;
                        result = false;
                    }
                }

                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ALLog.d(TAG, "Internal page started: " + url);

                isTimeOut = true;
                // On API 10 and lower, a page start only counts as a redirect when its URL repeats
                // the previous start's URL.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { //Android 2.3.3
                    redirected = beforeRedirectingUrl.equals(url);
                }

                mSwitcher.showProgressBar();
                beforeRedirectingUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ALLog.d(TAG, "Internal page finished: " + url);
                ALLog.d(TAG, "Redirected: " + redirected);

                // Reaching the else branch means the page finished with no redirect and no
                // hand-off, so it is taken as the final landing page.
                if (redirected || webActivityStarted || marketStarted) {
                    super.onPageFinished(view, url);
                } else {
                    // Set first so that a later onPageFinished does not run this hand-off again.
                    redirected = true;
                    mWebRedirectorView.stopLoading();
                    if (!TextUtils.isEmpty(directUrl)) {
                        startMarket(getMarketOrPlayStoreUrl(directUrl));
                    } else {
                        startWebActivity(url);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                ALLog.d(TAG, "Got Page error : code : " + errorCode + " Desc : " + description);

                // Other error codes only go to the default handling.
                if ((errorCode == ERROR_TIMEOUT) || (errorCode == ERROR_BAD_URL)
                        || (errorCode == ERROR_REDIRECT_LOOP)) {
                    if (!TextUtils.isEmpty(directUrl)) {
                        startMarket(getMarketOrPlayStoreUrl(directUrl));
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        ALLog.d(TAG, "Trying to load: " + url);
        mWebRedirectorView.loadUrl(url);
        prepareTimer();
    }

    private String getMarketOrPlayStoreUrl(String url) {
        if (url.startsWith(PLAYSTORE_PREFIX)) {
            return url.substring(PLAYSTORE_PREFIX.length());
        } else {
            return url.substring(MARKET_PREFIX.length());
        }
    }

    private void prepareTimer() {
        // new Handler() binds to the calling thread's Looper, so startWebRedirector has to run on
        // a thread that has one, normally the UI thread.
        final Handler timerHandler = new Handler();
        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                if (isTimeOut) {
                    ALLog.d(TAG, "TIMEOUT!");
                    mWebRedirectorView.stopLoading();
                    if (!TextUtils.isEmpty(mDirectUrl)) {
                        startMarket(getMarketOrPlayStoreUrl(mDirectUrl));
                    }
                }
            }
        };
        timerHandler.postDelayed(timerTask, REDIRECTION_TIMEOUT);
    }

}
