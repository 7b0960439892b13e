/*
 * Shows a web page full screen. onCreate locks the orientation, loads the "url" intent extra into
 * the layout's WebView, and shows a progress bar until the WebViewClient reports the page
 * finished. Setting a WebViewClient also keeps link navigations inside this WebView instead of
 * handing them to a browser.
 */
package com.hf.appliftsdk.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.utils.ALLog;

public class RedirectWebViewActivity extends Activity {

    private final static String TAG = RedirectWebViewActivity.class.getSimpleName();

    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWantedOrientation();
        setContentView(R.layout.activity_redirect);
        
        mProgress = (ProgressBar)findViewById(R.id.web_progressBar);
        String url = this.getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.web_view);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the page reports finished; the call to super follows.
                showLoading(false);
                super.onPageFinished(view, url);               
            }
        });
        
        ALLog.d(TAG, "Trying to load: " + url);
        showLoading(true);
        webView.loadUrl(url);
    }

    private boolean isReversedOrientation() {
        final WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        final Display display = windowManager.getDefaultDisplay();

        final int rotation = display.getRotation();

        // Reverse landscape is ROTATION_180 on a landscape-natural device and ROTATION_270 on a
        // portrait-natural one.
        if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            return true;
        }
        return false;
    }

    /**
     * Portrait mode locks portrait; otherwise a reversed current rotation locks reverse landscape
     * so the page does not flip.
     */
    private void requestWantedOrientation() {
        setRequestedOrientation(AppLiftSDK.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : (isReversedOrientation() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }
    
    /**
     * INVISIBLE rather than GONE keeps the bar's layout space, so the WebView does not shift when
     * loading ends.
     */
    private void showLoading(boolean show){
        if(show){
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.INVISIBLE);
        }

    }
}
