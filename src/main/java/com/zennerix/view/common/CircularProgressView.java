/*
 * Draws a progress arc that starts at the 180-degree position and sweeps 360 degrees times a
 * progress fraction, and it can animate changes to that fraction. setProgressPercentage either
 * sets m_currentDrawProgress directly or starts a PPAnimation on this view, running from the
 * currently drawn value to the new target. onAnimationStep interpolates between the stored start
 * and end values, and onAnimationFinished snaps to the exact target. Size-dependent values and the
 * paint are built once, by init, on the first onDraw. The fields are protected so subclasses can
 * reuse them in their own drawing and animation steps.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.view.PPAnimation;

/**
 * This view displays a simple arc progress indicator, starting at 180 degrees.
 *
 * By default, this class implements simple setters for the display value,
 * animating the progress arc.  Subclasses can simply
 * override onAnimationStep to perform more complex animation logic.
 */
public class CircularProgressView extends View implements PPAnimation.PPAnimationListener {

    private static final String TAG = CircularProgressView.class.getSimpleName();

    /**
     * Guards init so the layout-dependent values are computed only once; later size changes are
     * not picked up.
     */
    protected boolean m_initialized;

    protected float m_centerX;
    protected float m_centerY;
    protected float m_totalWidth;
    protected float m_totalHeight;
    protected float m_lineThickness;
    protected float m_halfLineThickness;
    protected float m_alpha;
    /**
     * Zero means no color was set, and init then falls back to the white color resource.
     */
    protected int m_progressColor;

    protected float m_currentDrawProgress;
    protected Paint m_linePaint;
    protected PPAnimation m_circleUpdateAnimation;
    /**
     * Target fraction from the latest setProgressPercentage call; the arc lands on it when an
     * animation finishes.
     */
    protected float m_progressPercentage;
    protected float m_animationStartProgress;
    protected float m_animationEndProgress;

    protected static final long ANIMATION_DURATION_MILLIS = 400;
    protected long m_customAnimationDurationMillis = ANIMATION_DURATION_MILLIS;

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        if (m_initialized) {
            return;
        }
        m_initialized = true;
        // Width and height are read here rather than in a constructor, because they are zero until
        // the view has been laid out.
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();
        m_centerX = m_totalWidth/2f;
        m_centerY = m_totalHeight/2f;
        m_lineThickness = getContext().getResources().getDimensionPixelSize(R.dimen.circular_loading_ring_thickness);
        m_halfLineThickness = m_lineThickness/2f;
        m_linePaint = new Paint();
        // A progress color of 0 is treated as unset and replaced with the white color resource.
        m_linePaint.setColor((0 != m_progressColor) ? m_progressColor
                : ContextCompat.getColor(getContext(), R.color.white));
        m_linePaint.setStrokeWidth(m_lineThickness);
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setAntiAlias(true);
    }

    /**
     * Set a custom animation duration, useful if not wanting the default 400 millis, which is
     * better suited for short progress-updates.  This can be used for arbitrarily long
     * progress-type events which still benefit from the visual representation of the progress
     */
    public void setAnimationDurationMillis(final long customAnimationDurationMillis) {
        // Only animations started after this call use the new duration; a running animation keeps
        // its own.
        m_customAnimationDurationMillis = customAnimationDurationMillis;
    }

    public void setProgressColor(final int progressColor) {
        m_progressColor = progressColor;
        // Before the first draw the paint does not exist yet, so only the field is stored, and
        // init picks it up later.
        if (null != m_linePaint) {
            m_linePaint.setColor(progressColor);
        }
    }

    /**
     * Set the displayed progress, optionally animating towards it
     */
    public void setProgressPercentage(float progressPercentage, boolean animate) {
        // The target is stored first in both branches, because both the start and the finish of an
        // animation read it.
        m_progressPercentage = progressPercentage;
        if (animate) {
            startProgressUpdateAnimation();
        } else {
            m_currentDrawProgress = progressPercentage;
            invalidate();
            // A running animation is cancelled after the jump so that its later steps do not
            // overwrite the value just set.
            if (null != m_circleUpdateAnimation) {
                m_circleUpdateAnimation.removeAnimationListener();
                m_circleUpdateAnimation.cancel();
                m_circleUpdateAnimation = null;
            }
        }
    }

    private void startProgressUpdateAnimation() {
        // Stopping the previous animation first makes the new one begin from wherever the arc is
        // currently drawn. Going from 0.3 to a target of 0.8, an animation step at 0.5 draws 0.55.
        if (null != m_circleUpdateAnimation) {
            stopProgressAnimation();
        }
        m_animationStartProgress = m_currentDrawProgress;
        m_animationEndProgress = m_progressPercentage;
        // This view itself is the animated target, and the accelerating interpolator makes the arc
        // start slowly and then speed up.
        m_circleUpdateAnimation = new PPAnimation(new AccelerateInterpolator(), m_customAnimationDurationMillis, this);
        m_circleUpdateAnimation.setAnimationListener(this);
        startAnimation(m_circleUpdateAnimation);
    }

    public void stopProgressAnimation() {
        if (null != m_circleUpdateAnimation) {
            m_circleUpdateAnimation.removeAnimationListener();
            m_circleUpdateAnimation.cancel();
            m_circleUpdateAnimation = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!m_initialized) {
            init();
        }
        // A progress of 0.25 gives a 90-degree sweep; the bounds are inset by half the stroke so
        // that the stroke stays inside the view.
        float progressDrawDegrees = 360.0f * m_currentDrawProgress;
        canvas.drawArc(
                m_halfLineThickness,
                m_halfLineThickness,
                m_totalWidth - m_halfLineThickness,
                m_totalHeight - m_halfLineThickness,
                180f/*start-angle*/,
                progressDrawDegrees,
                false/*use-center*/,
                m_linePaint);
    }

    public float getCurrentDrawProgress() {
        return m_currentDrawProgress;
    }

    @Override
    public void onAnimationStep(float animationPercentage, PPAnimation animationObject) {
        m_currentDrawProgress =
                m_animationStartProgress + ((m_animationEndProgress - m_animationStartProgress)*animationPercentage);
        Log.i(TAG, "(ANI_DEBUG) currentProgress=" + m_currentDrawProgress);
        invalidate();
    }

    @Override
    public void onAnimationFinished(PPAnimation animationObject) {
        // Ending on the stored target rather than the last interpolated step leaves the arc
        // resting on the exact requested value.
        m_currentDrawProgress = m_progressPercentage;
        m_circleUpdateAnimation.removeAnimationListener();
        m_circleUpdateAnimation.cancel();
        m_circleUpdateAnimation = null;
        invalidate();
    }

}
