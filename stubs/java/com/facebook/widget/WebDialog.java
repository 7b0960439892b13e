package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialog (sign-in service). The requests dialog needs an
 * open session; shown, it displays the request's title and message and completes only when the
 * person's choice arrives.
 *
 * Test-only member (not called by project code):
 * - complete(values, error) is the person's choice: it dismisses the dialog and hands the values
 *   (for a sent request "request" and "to[0]", "to[1]", ...) or the error (a
 *   FacebookOperationCanceledException for a cancel) to the OnCompleteListener.
 */
public class WebDialog extends Dialog {
    private final OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        mListener = listener;
        String title = parameters.getString("title");
        setTitle(title != null ? title : "Requests");
        // A plain TextView stands in for the Facebook SDK's web view, which loads the requests
        // page; nothing is sent anywhere.
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        // No cancel listener is set, so a dismissal by the back key never reaches the
        // OnCompleteListener. The Facebook SDK's web dialog reports a
        // FacebookOperationCanceledException there.
        setContentView(message);
    }

    public void complete(Bundle values, FacebookException error) {
        dismiss();
        if (mListener != null) mListener.onComplete(values, error);
    }

    public static class RequestsDialogBuilder {
        private final Context mContext;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            if (session == null || !session.isOpened()) throw new FacebookException("no open session for the requests dialog");
            mContext = context;
            mParameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mParameters, mListener);
        }
    }
}
