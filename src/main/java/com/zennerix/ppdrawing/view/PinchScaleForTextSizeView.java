/*
 * Turns two-finger pinch gestures on this view into a font size held between a set minimum and
 * maximum, and reports each new size to one listener. Every touch event goes to a
 * ScaleGestureDetector, and each scale factor it reports is multiplied into the stored size. The
 * size grows from whatever was last stored, so callers should set the starting size and the bounds
 * before any gesture arrives.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchScaleForTextSizeView extends View implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    private ScaleGestureDetector m_scaleGestureDetector;
    /**
     * Both bounds stay 0 until setMinMaxFontSize is called, and until then every scaled size
     * clamps to 0.
     */
    private float m_minFontSize;
    private float m_maxFontSize;

    private float m_fontSize;

    Listener m_listener;

    public interface Listener {

        void onFontSizeUpdated(final float size);

    }

    public PinchScaleForTextSizeView(Context context) {
        this(context, null);
    }

    public PinchScaleForTextSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchScaleForTextSizeView(final Context context,
                                     final AttributeSet attrs,
                                     final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    /**
     * The pair is not checked; because the maximum is applied after the minimum, a minimum above
     * the maximum yields the maximum.
     */
    public void setMinMaxFontSize(final float min, final float max) {
        m_minFontSize = min;
        m_maxFontSize = max;
    }

    public void setFontSize(final float fontSize) {
        m_fontSize = fontSize;
    }

    private void init() {
        setOnTouchListener(this);
        m_scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        m_scaleGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, including single-finger ones, so views beneath this
        // one receive none.
        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        // For example, size 16 with factor 1.5 gives 24; a factor of 5 gives 80, which the maximum
        // clamp cuts to 60 when the range is 12 to 60.
        m_fontSize = m_fontSize * detector.getScaleFactor();
        m_fontSize = Math.max(m_fontSize, m_minFontSize);
        m_fontSize = Math.min(m_fontSize, m_maxFontSize);
        if (null != m_listener) {
            m_listener.onFontSizeUpdated(m_fontSize);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Returning true makes the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        // The detector's current scale factor is applied once more at gesture end, clamped the
        // same way, and passed to the listener.
        m_fontSize = m_fontSize * detector.getScaleFactor();
        m_fontSize = Math.max(m_fontSize, m_minFontSize);
        m_fontSize = Math.min(m_fontSize, m_maxFontSize);
        if (null != m_listener) {
            m_listener.onFontSizeUpdated(m_fontSize);
        }
    }

}
