/*
 * Covers a view with an overlay colour and a center-cropped image. It then reveals what lies
 * beneath through a transparent circle that grows from the centre. Each frame is composed in an
 * offscreen bitmap and copied to the screen, so the CLEAR-mode circle erases only the cover's own
 * pixels. performMapAnimation drives m_animationValue through the PPAnimation callbacks. When it
 * finishes, the hole stays at its final size and the CoverViewListener is told.
 */
package com.zennerix.view.new_design.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.util.ImageUtil;
import com.zennerix.view.PPAnimation;

public class MapLoadingCoverView extends View implements PPAnimation.PPAnimationListener {
	private static final String TAG = "MapLoadingCoverView";

	private Paint m_transparentPaint;
	private Paint m_bitmapPaint;
	private Paint m_backPaint;

	private Canvas m_drawCanvas;
	private Bitmap m_drawBitmap;

	private Rect m_drawRect;
	private Rect m_holeRect;
	private Rect m_bitmapSrcRect;

	private boolean m_coverImageNeedsCrop;
	private Bitmap m_coverBitmap;

	private int m_overlayColor;

	private CoverViewListener m_coverListener;
	private PPAnimation m_goOutAnimtaion;
	private boolean m_animatingOut;
	private float m_animationValue;
	private boolean m_didAnimateOut;

	public interface CoverViewListener {
		void onCoverAnimatedOut();
	}

	public MapLoadingCoverView(Context context) {
		super(context);
		initDrawObjects();
	}

	public MapLoadingCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawObjects();
	}

	public MapLoadingCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDrawObjects();
	}

	/**
	 * Drawing with the CLEAR transfer mode erases pixels to transparent rather than painting them.
	 * The transparent view background lets the erased hole show whatever is behind this view.
	 */
	private void initDrawObjects() {
		m_transparentPaint = new Paint();
		m_transparentPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
		m_transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_backPaint = new Paint();
		m_bitmapPaint = new Paint();

		m_drawRect = new Rect();
		m_holeRect = new Rect();
		m_bitmapSrcRect = new Rect();

		setBackgroundColor(0);
	}

	//<editor-fold desc="Public Methods">
	public void setCoverViewListener(CoverViewListener listener) { m_coverListener = listener; }

	/**
	 * Recycles any previous cover first. Cropping needs the view size, so before layout it is
	 * deferred to the first onDraw.
	 */
	public void setCoverImage(int bitmapDrawableResource) {
		if (m_coverBitmap != null && !m_coverBitmap.isRecycled()) {
			m_coverBitmap.recycle();
		}
		m_coverBitmap = BitmapFactory.decodeResource(getResources(), bitmapDrawableResource);

		if (getWidth() > 0 && getHeight() > 0) {
			centerCropCoverImage();
		} else {
			m_coverImageNeedsCrop = true;
		}

		invalidate();
	}

	/**
	 * The decoded original is recycled after scaling, and the flag is cleared so onDraw does not
	 * crop again.
	 */
	private void centerCropCoverImage() {
		Bitmap original = m_coverBitmap;
		m_coverBitmap = ImageUtil.scaleCenterCrop(original, getWidth(), getHeight());
		original.recycle();

		m_coverImageNeedsCrop = false;
	}

	/**
	 * Drawn under the cover image. The default 0 gives a fully transparent overlay.
	 */
	public void setOverlayColor(int color) {
		m_overlayColor = color;
		invalidate();
	}

	/**
	 * Sized to the view at draw time and reused for every frame until the view size changes.
	 */
	private void initDrawBitmap() {
		m_drawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		m_drawCanvas = new Canvas(m_drawBitmap);
	}

	public boolean didAnimateOut() { return m_didAnimateOut; }

	public boolean isAnimatingOut() { return m_animatingOut; }

	/**
	 * Runs for 400 ms with a decelerating curve. The flag makes onDraw start cutting the hole.
	 */
	public void performMapAnimation(){
		m_goOutAnimtaion = new PPAnimation(new DecelerateInterpolator(), 400L, this);
		m_goOutAnimtaion.setAnimationListener(this);
		startAnimation(m_goOutAnimtaion);
		m_animatingOut = true;
	}


	//</editor-fold>

	//<editor-fold desc="View Methods">
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Recreated whenever the view size differs from the bitmap, so the offscreen bitmap always
		// matches the view.
		if (m_drawBitmap == null || m_drawBitmap.getWidth() != getWidth() || m_drawBitmap.getHeight() != getHeight()) {
			initDrawBitmap();
		}
		if (m_coverImageNeedsCrop) {
			centerCropCoverImage();
		}
		// Wipes the previous frame, including the last hole, before redrawing.
		m_drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		m_backPaint.setColor(m_overlayColor);
		m_drawRect.left = 0;
		m_drawRect.top = 0;
		m_drawRect.right = getWidth();
		m_drawRect.bottom = getHeight();
		m_drawCanvas.drawRect(m_drawRect, m_backPaint);

		if (m_coverBitmap != null && !m_coverBitmap.isRecycled()) {
			m_bitmapSrcRect.left = 0;
			m_bitmapSrcRect.top = 0;
			m_bitmapSrcRect.right = m_coverBitmap.getWidth();
			m_bitmapSrcRect.bottom = m_coverBitmap.getHeight();

			// Stretched over the whole view; after cropping, the image already has the view's
			// size.
			m_drawCanvas.drawBitmap(m_coverBitmap, m_bitmapSrcRect, m_drawRect, m_bitmapPaint);
		}

		// m_didAnimateOut keeps the hole drawn after the animation ends.
		if (m_animatingOut || m_didAnimateOut) {
			// The radius grows to two thirds of the width. For example, a 600 px width at value
			// 0.5 gives 600 / 1.5 * 0.5 = 200 px.
			final float radius = ((getWidth() / 1.5f) * m_animationValue);
			m_drawCanvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, m_transparentPaint);
		}

		canvas.drawBitmap(m_drawBitmap, 0, 0, m_bitmapPaint);
	}
	//</editor-fold>

	//<editor-fold desc="PPAnimationListener">
	@Override
	public void onAnimationStep(float percent, PPAnimation animation) {
		// Stores the eased progress and redraws, so each step widens the hole.
		m_animationValue = percent;
		invalidate();
	}

	@Override
	public void onAnimationFinished(PPAnimation animation) {
		// Switching to m_didAnimateOut keeps the hole at its last radius in later draws.
		m_animatingOut = false;
		m_didAnimateOut = true;
		m_goOutAnimtaion = null;

		if (m_coverListener != null) {
				m_coverListener.onCoverAnimatedOut();
		}
	}
	//</editor-fold>
}
