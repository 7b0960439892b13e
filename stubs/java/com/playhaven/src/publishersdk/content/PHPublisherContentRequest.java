package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import com.playhaven.src.common.PHAPIRequest;

import org.json.JSONObject;

/**
 * Stand-in for PlayHaven's SDK (an ad service): the content request of one placement, whose URL
 * is on PlayHaven's API host (the stand-in servers answer it). preload() announces the request
 * to its delegate, which fetches the content from getURL(); nothing is displayed or dismissed.
 */
public class PHPublisherContentRequest extends PHAPIRequest {

    /** How displayed content was dismissed; this stand-in displays none. */
    public enum PHDismissType {
    }

    public interface ContentDelegate {
        void willGetContent(PHPublisherContentRequest request);

        void willDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDismissContent(PHPublisherContentRequest request, PHDismissType type);

        void requestSucceeded(PHAPIRequest request, JSONObject response);

        void requestFailed(PHAPIRequest request, Exception e);
    }

    private ContentDelegate mDelegate;

    /**
     * The activity is ignored here; PlayHaven's SDK shows its content from it.
     */
    public PHPublisherContentRequest(Activity activity, String placement) {
        super("/content");
        putParam("placement", placement);
    }

    public void setOnContentListener(ContentDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Unlike PlayHaven's SDK, nothing is sent, so requestSucceeded and requestFailed never come.
     */
    public void preload() {
        if (mDelegate != null) mDelegate.willGetContent(this);
    }
}
