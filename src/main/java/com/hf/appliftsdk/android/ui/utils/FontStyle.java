/*
 * Single-method hook: the app's implementation receives each SDK header TextView and changes it in
 * place.
 */
package com.hf.appliftsdk.android.ui.utils;

import android.widget.TextView;

/**
 * Font style handed in by the app that uses the SDK; the SDK applies it to its header labels.
 */
public interface FontStyle {
    public void applyToTextView(TextView textView);
}
