/*
 * Scratch-off overlay: a transparent SurfaceView drawn above the window shows a bitmap, and each
 * touch clears a circle of that bitmap so the content beneath shows through. A ViewThread started
 * in surfaceCreated loops over lock, clear, draw, update and post. update advances the alpha fade,
 * and onDraw paints the overlay at that alpha, stretched to a rect the size of the screen.
 * setOverlayImage must run before clearedPercent, and setFadingListener must run before fadeIn or
 * before any fade ends, because those calls use what the setters store. Touch handling and
 * clearedPercent on the UI thread share the overlay bitmap with the drawing thread.
 */
package com.hf.appliftsdk.android.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.utils.ALLog;
import com.hf.appliftsdk.android.utils.Util;

public class ScratchView extends SurfaceView implements SurfaceHolder.Callback{

	private static final String TAG = ScratchView.class.getSimpleName();
	/**
	 * Scratch circle radius in dp; punchHole multiplies it by mScreenDensity.
	 */
	private static final int SCRATCH_RADIUS = 30;
	/**
	 * Alpha change per elapsed millisecond while fading: a 16 ms frame moves alpha by 8, so a full
	 * fade takes about 500 ms.
	 */
	private static final float FADE_AMOUNT = 0.5f;
	
	private int mViewHeight;
	private int mViewWidth;
	private float mScreenDensity;
	private Paint mPaint;
	private int mOverlayH;
	private int mOverlayW;
	private Bitmap mOverlayImage;
	/**
	 * Source rect over the whole overlay bitmap; with mViewRect as the destination, drawBitmap
	 * stretches the overlay to the screen size.
	 */
	private Rect mScratchRect;
	private Rect mViewRect;
	private ViewThread mViewThread;
	private boolean bTouchEnabled = false;
	
	private boolean bFadingIn;
	private boolean bFadingOut;
	private int mViewAlpha = 0;
	/**
	 * Set once a fade-out completes; from then on onDraw paints nothing and touches are ignored.
	 */
	private boolean bViewCanBeDiscarded;
	private ScratchViewFadingListener mFadingListener;
	private long mLastUpdate;
	private boolean bFirstDraw;

	/**
	 * Pixel buffer sized width × height by setOverlayImage and reused by each clearedPercent call.
	 */
	private int[] mOverlayPixels;

	private int mAmountTransparent;
	private Context mContext;
	
	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScratchView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	
	/**
	 * @param overlayImg
	 *           - background image for scratch view. On API levels above 10 a mutable
	 *             copy is used, otherwise the image is scaled to the size of the view.
	 * @param fromWeb
	 *           - unused.
	 */
	public void setOverlayImage(Bitmap overlayImg, boolean fromWeb) {
		// From API 11 the image keeps its size and is only made mutable, which punchHole needs in
		// order to draw into it; on older versions it is rescaled to the view dimensions computed
		// in init.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			mOverlayImage = Util.convertToMutable(overlayImg, mContext);
		}else{
			mOverlayImage = fitOverlayImage(overlayImg);
		}
		mOverlayW = mOverlayImage.getWidth();
		mOverlayH = mOverlayImage.getHeight();
		mOverlayPixels = new int[mOverlayW * mOverlayH];
		mScratchRect = new Rect(0, 0, mOverlayW, mOverlayH);
	}
	
	public void destroyOverlayImage(){
		if(mOverlayImage != null)
			mOverlayImage.recycle();
		mOverlayImage = null;
		// After this, onDraw and onTouchEvent skip the missing overlay, but clearedPercent must
		// not be called until a new overlay is set.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	private void init(Context context){
		mContext = context;
        getHolder().addCallback(this);
		// Drawing the surface above the window in a transparent format lets the cleared parts of
		// the overlay reveal the content underneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		// Created here but started only in surfaceCreated, once there is a surface to lock.
		mViewThread = new ViewThread(getHolder(), this);
		mPaint = new Paint();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		mScreenDensity = displaymetrics.density;
		mViewHeight = displaymetrics.heightPixels;
		mViewWidth = displaymetrics.widthPixels;
		// Display metrics follow the current rotation, so when the SDK orientation differs, width
		// and height are swapped to match the orientation the overlay is laid out for.
		if(isOrientationConflict(wm))
			invertViewDimensions();
		// Destination rect built from the display size after any swap, not from the laid-out size
		// of the view.
		mViewRect = new Rect(0, 0, mViewWidth, mViewHeight);
		
	}
	
	/**
	 * @param wm
	 *          - the target app window manager
	 * @return true if SDK-defined orientation (portrait or landscape) contradicts
	 *         current display orientation, false otherwise.
	 */
    private boolean isOrientationConflict(WindowManager wm){
		Display display = wm.getDefaultDisplay();
		int displayOrientation = display.getRotation();
		// A conflict is a portrait SDK at 90/270 degrees, or a landscape SDK at 0/180.
		boolean result = (displayOrientation != Surface.ROTATION_0 && displayOrientation != Surface.ROTATION_180 && 
				         AppLiftSDK.isPortrait()) ||
				         (displayOrientation != Surface.ROTATION_90 && displayOrientation != Surface.ROTATION_270 &&
				         !AppLiftSDK.isPortrait());
		return result;
	}
	
	/*
     * Invertation of view dimensions is required when the
     * screen display orientation is different from SDK-defined overlay orientation.
     */
	private void invertViewDimensions(){
		int temp = mViewWidth;
		mViewWidth = mViewHeight;
		mViewHeight = temp;
	}
	
    /*
     * Warning: Bitmap.createScaledBitmap() method is memory consuming.
     * This method should be called only for source, not scratched images.
     * For scratched images use Util.convertToMutable() method.
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private Bitmap fitOverlayImage(Bitmap img){
		Bitmap ret;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ret = Bitmap.createScaledBitmap(img, mViewWidth, mViewHeight, true);
			ret.setHasAlpha(true);
		} else {
			ret =  Util.createScaledBitmap(img, mViewWidth, mViewHeight, true);
		}
		// The source is recycled after scaling, so callers must not use the bitmap they passed in.
		img.recycle();
		System.gc();
		Runtime.getRuntime().gc();
		return ret;
	}
	
	private void firstDraw(){
		bFirstDraw = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null && mOverlayImage != null) {
			// Returning without drawing leaves the canvas as the thread cleared it, so a discarded
			// view is fully transparent.
			if (bViewCanBeDiscarded)
				return;
			if (bFirstDraw)
				firstDraw();
			mPaint.setAlpha(mViewAlpha);
			canvas.drawBitmap(mOverlayImage, mScratchRect, mViewRect, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!bTouchEnabled || bViewCanBeDiscarded || mOverlayImage == null)
			return false;
 		// The radius is in dp, so 30 becomes 60 pixels at density 2.0. The touch is mapped from
		// the view rect, where the overlay is drawn, to the overlay's own pixels.
 		punchHole(mOverlayImage, event.getX() * mOverlayW / mViewRect.width(),
 				event.getY() * mOverlayH / mViewRect.height(), SCRATCH_RADIUS);
		return true;
	}
	
	private void punchHole(Bitmap bitmap, float x, float y, float radius) {
	    Canvas c = new Canvas(bitmap);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    // CLEAR writes zero into every pixel the circle covers, which is the value clearedPercent
	    // counts as transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    c.drawCircle(x, y, mScreenDensity * radius, paint);
	}
	
	public void setFadingListener(ScratchViewFadingListener listener){
		mFadingListener = listener;
	}
	
	/**
	 * The drawing thread calls this every frame, even when no fade is running. That keeps
	 * mLastUpdate current, so a fade that starts later measures its delta from the previous frame.
	 */
	public void update(){
		long now = System.currentTimeMillis();
		int delta = (int)(now - mLastUpdate);
		if(bFadingIn){
			// The compound assignment truncates back to int: a 16 ms frame takes 0 to 8, but a 1
			// ms frame adds 0.5 and leaves alpha unchanged.
			mViewAlpha += (delta * FADE_AMOUNT);
			// Snapping to 255 within 5 of opaque ends the fade inside byte range. Clearing
			// bFadingIn means the listener hears of completion once.
			if(mViewAlpha >= 250){
				mViewAlpha = 255;
				bFadingIn = false;
				mFadingListener.onFadeInComplete();
			}
		}
		else if(bFadingOut){
			mViewAlpha -= (delta * FADE_AMOUNT);
			// Snaps to 0 near transparent, ends the fade once, and marks the view discardable
			// before notifying the listener.
			if(mViewAlpha <= 10){
				mViewAlpha = 0;
				bFadingOut = false;
				bViewCanBeDiscarded = true;
				mFadingListener.onFadeOutComplete();
			}
		}
		mLastUpdate = now;
	}
	
	public void setVisible(boolean visible){
		// Sets alpha at once without touching the fade flags, so a running fade carries on from
		// this value.
		mViewAlpha = visible ? 255 : 0;
	}
	
	public void fadeIn(){
		bFadingIn = true;
		mFadingListener.onFadeInStart();
	}
	
	public void fadeOut(){
		bFadingOut = true;
	}
	
	public void setTouchEnabled(boolean enabled){
		bTouchEnabled = enabled;
	}
	
	public boolean isTouchEnabled(){
		return bTouchEnabled;
	}
	
	/**
	 * Counts pixels whose ARGB is exactly 0 and compares the count with that fraction of all
	 * pixels. For a 100×100 overlay and a percentage of 0.6, at least 6000 zero pixels return
	 * true. Pixels that were already fully transparent in the source image count too.
	 */
	public boolean clearedPercent(float percentage){
		boolean result = false;
		mAmountTransparent = 0;
		mOverlayImage.getPixels(mOverlayPixels, 0, mOverlayW, 
				                0, 0, mOverlayW, mOverlayH);
		for(int i = 0; i < mOverlayPixels.length; i++){
			if(mOverlayPixels[i] == 0)
				mAmountTransparent ++;
		}
		if(mAmountTransparent >= (mOverlayW * mOverlayH) * percentage)
			result = true;
		return result;
	}

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A finished Thread cannot be restarted, so after surfaceDestroyed a fresh ViewThread
		// replaces the ended one.
		if(mViewThread.getState() == Thread.State.TERMINATED){
			mViewThread = new ViewThread(getHolder(), this);
		}
		mViewThread.setRunning(true);
		// start throws if this thread was already started; that case is only logged.
		try{
		  mViewThread.start();
		}
		catch(IllegalThreadStateException e){
			ALLog.d(TAG, "cratch thread is already started");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// join is retried until it returns without interruption, so this method returns only after
		// the drawing loop has exited and stopped locking this surface.
		boolean retry = true;
		while (retry)
		{
			try
			{
				mViewThread.setRunning(false);
				mViewThread.interrupt();
				mViewThread.join();
				retry = false;
			} catch (InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Render loop bound to one holder and view; it runs until setRunning(false).
	 */
	class ViewThread extends Thread{
		private SurfaceHolder mSurfHolder;
		private ScratchView mView;
		private boolean isRunning = false;
		
		public ViewThread(SurfaceHolder holder, ScratchView view){
			mSurfHolder = holder;
			mView = view;
		}
		
		@Override
		public void run(){
			Canvas c = null;
			// Seeds the fade clock so the first update measures one frame, not the time since the
			// view was built.
			mLastUpdate = System.currentTimeMillis();
			while (isRunning){
				try{
                    c = mSurfHolder.lockCanvas();
	                synchronized (mSurfHolder) {
		                if(c != null){
			                // Clearing to transparent each frame means only the current overlay,
			                // at its current alpha, is visible.
			                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			                // View.draw dispatches to onDraw to paint the overlay; update then
			                // moves the fade for the next frame.
			                mView.draw(c);
			                mView.update();
			            }
	                }
				}
				finally{
					try{
						// Posting runs in finally even when locking returned null; an
						// IllegalArgumentException from it is swallowed so the loop keeps running.
						mSurfHolder.unlockCanvasAndPost(c);
					}catch(IllegalArgumentException e){}
	            }
			}
		}
		
		public void setRunning(boolean run){
			isRunning = run;
		}
		
	}
	
}
