/*
 * Gallery subclass that adds no behaviour; it has only the constructor that layout inflation
 * calls.
 */
package com.hf.appliftsdk.android.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal gallery of game covers, inflated from the cover flow layout.
 */
@SuppressWarnings("deprecation")
public class CoverFlowGallery extends Gallery {

	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
