/*
 * Draws a stroked circle of fixed radius at the view's center and pulses its opacity between half
 * and full over a four-second cycle that repeats. The paint, sizes and color are set up on the
 * first onDraw, which also starts the animation. Each animation step recomputes the shared alpha
 * and invalidates, and onDraw applies that alpha. When a cycle finishes, a new animation starts
 * unless stopGlowAnimation has cleared the animating flag.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.view.PPAnimation;

public class GlowingCircularView extends View implements PPAnimation.PPAnimationListener {

	private static final String TAG = "GlowingCircularView";

	private static final long GLOW_ANIMATION_DURATION_MILLIS = 4000;

	/**
	 * Set by init on the first draw, so later draws reuse the paint and center without setting
	 * them up again.
	 */
	private boolean m_initialized;
	private float m_lineThickness;
	private float m_glowRadius;
	private int m_glowColor;
	private float m_totalWidth, m_totalHeight;
	private float m_centerX, m_centerY;
	private Paint m_glowPaint;
	private boolean m_glowAnimating;
	PPAnimation m_glowAnimation;
	/**
	 * Opacity from 0.5 to 1.0, written by onAnimationStep and read by onDraw.
	 */
	private float m_alpha;

	public GlowingCircularView(Context context) {
		this(context, null);
	}

	public GlowingCircularView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GlowingCircularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		if (m_initialized == false) {
			m_initialized = true;
			// Width and height are read at first draw rather than in the constructor, since they
			// are zero before layout, and they are not read again afterwards.
			m_totalWidth = getWidth();
			m_totalHeight = getHeight();
			m_centerX = m_totalWidth / 2f;
			m_centerY = m_totalHeight / 2f;
			m_lineThickness = getContext().getResources().getDimensionPixelSize(R.dimen.photo_links_glow_circular_thickness);
			m_glowColor = ContextCompat.getColor(getContext(), R.color.color_primary);
			m_glowRadius = getContext().getResources().getDimensionPixelSize(R.dimen.photo_links_glow_radius);
			m_alpha = 1.0f;

			// glow paint
			m_glowPaint = new Paint();
			m_glowPaint.setColor(m_glowColor);
			m_glowPaint.setAlpha(Math.round(m_alpha * 255));
			m_glowPaint.setAntiAlias(true);
			m_glowPaint.setStrokeWidth(m_lineThickness);
			m_glowPaint.setStyle(Paint.Style.STROKE);

			startGlowAnimation();
		}
	}

	private void startGlowAnimation() {
		// The flag stops a second call from starting another animation while one is running.
		if (m_glowAnimating == false) {
			m_glowAnimating = true;
			m_glowAnimation = new PPAnimation(new AccelerateDecelerateInterpolator(), GLOW_ANIMATION_DURATION_MILLIS, this);
			m_glowAnimation.setAnimationListener(this);
			this.startAnimation(m_glowAnimation);
		}
	}

	public void stopGlowAnimation() {
		// stop the glow animation
		if (m_glowAnimation != null) {
			// Clearing the flag means onAnimationFinished will not restart the cycle.
			m_glowAnimating = false;
			m_glowAnimation.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (m_initialized == false) {
			init();
		}

		m_glowPaint.setAlpha((int) (m_alpha * 255));
		canvas.drawOval(m_centerX - m_glowRadius, m_centerY - m_glowRadius, m_centerX + m_glowRadius, m_centerY + m_glowRadius, m_glowPaint);
	}

	@Override
	public void onAnimationStep(float percentComplete, PPAnimation animationObject) {
		// Triangle wave over the cycle, squeezed into 0.5..1.0: at 0.25 the raw value is 0.5,
		// halved to 0.25, plus 0.5 gives 0.75; at 0.5 it peaks at 1.0; at 0 and 1 it is 0.5.
		if (percentComplete >= 0.5) {
			m_alpha = 1.0f - ((percentComplete - 0.5f) * 2.0f);
		} else {
			m_alpha = percentComplete * 2.0f;
		}
		m_alpha = m_alpha / 2f;
		m_alpha = m_alpha + .5f;

		invalidate();
	}

	@Override
	public void onAnimationFinished(PPAnimation animationObject) {
		// restart the animation
		if (m_glowAnimating == true) {
			m_glowAnimating = false;
			startGlowAnimation();
		}
	}
}
