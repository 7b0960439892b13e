/*
 * Adapter state is two parallel lists: the icons and a lazily filled cache of their mirrored
 * versions, built on demand from getView. Replacing the icons drops the cache, so mirrors of
 * earlier icons are never shown at the same positions. Toggling reflection only triggers a redraw
 * and keeps the cache. The switcher must be non-null, because setImagesArray calls it every time.
 */
package com.hf.appliftsdk.android.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.hf.appliftsdk.android.events.ProgressBarSwither;

import java.util.ArrayList;

/**
 * Game icons for the cover flow gallery, one image view per icon, optionally with a fading mirror
 * image under each. Each item is a third of the screen wide and the gallery's height, with its
 * icon fitted inside, so the selected icon shows beside its neighbours. Once the icons are set the
 * host's loading indicator is hidden.
 */
@SuppressWarnings("deprecation")
public class CoverGalleryAdapter extends BaseAdapter {

	/** Height of the mirror image as a part of the icon's height. */
	private static final float REFLECTION_PART = 0.5f;
	/**
	 * Transparent pixel rows between the icon and its mirror; for an 80 pixel tall icon the mirror
	 * starts at row 84.
	 */
	private static final int REFLECTION_GAP = 4;

	private Context mContext;
	private ProgressBarSwither mSwitcher;
	private ArrayList<Bitmap> mImages = new ArrayList<Bitmap>();
	/**
	 * Mirrored icons by position; an entry is null until getReflected first builds it, and the
	 * list can be shorter than mImages.
	 */
	private ArrayList<Bitmap> mReflected = new ArrayList<Bitmap>();
	private boolean bReflectionEnabled;

	public CoverGalleryAdapter(Context context, ProgressBarSwither switcher) {
		mContext = context;
		mSwitcher = switcher;
	}

	public void setImagesArray(ArrayList<Bitmap> images) {
		mImages = images;
		// A fresh cache, because the old mirrors belong to the previous icons at the same
		// positions.
		mReflected = new ArrayList<Bitmap>();
		notifyDataSetChanged();
		mSwitcher.hideProgressBar();
	}

	public void setReflectionEnabled(boolean enabled) {
		bReflectionEnabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view only when it is an ImageView; any other view is replaced by a
		// new one.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		view.setImageBitmap(bReflectionEnabled ? getReflected(position) : mImages.get(position));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A third of the screen width, for example 360 pixels on a 1080 pixel wide display, so
		// three items fit across.
		int width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
		view.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	private Bitmap getReflected(int position) {
		// Pads the cache with nulls up to the position: asking for position 3 on an empty cache
		// adds four entries, then builds only index 3.
		while (mReflected.size() <= position) {
			mReflected.add(null);
		}
		if (mReflected.get(position) == null) {
			mReflected.set(position, withReflection(mImages.get(position)));
		}
		return mReflected.get(position);
	}

	/**
	 * The icon above a mirror of its lower part that fades out towards the bottom.
	 */
	private static Bitmap withReflection(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// At least one row, so very short icons still get a mirror; an 80 pixel icon gets a 40
		// pixel mirror and a 124 pixel result.
		int mirrorHeight = Math.max(1, (int) (height * REFLECTION_PART));

		Matrix flip = new Matrix();
		// A vertical flip, so the icon's bottom rows appear at the top of the mirror, right below
		// the gap.
		flip.preScale(1, -1);
		Bitmap mirror = Bitmap.createBitmap(image, 0, height - mirrorHeight, width, mirrorHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + mirrorHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(image, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height + REFLECTION_GAP, null);

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn and scales them by the gradient's alpha, so the
		// mirror fades instead of being painted over.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), fade);
		// The temporary mirror has been drawn into the result and is no longer needed; the source
		// icon is left untouched.
		mirror.recycle();
		return result;
	}
}
