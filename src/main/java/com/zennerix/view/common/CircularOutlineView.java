/*
 * Draws a stroked, anti-aliased circle outline centered in the view. Color and stroke thickness
 * come from the circle_color and circle_thickness attributes when the view is inflated from XML,
 * and default to blue and 5 px otherwise. The color can be changed later with updateCircleColor.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennerix.R;

public class CircularOutlineView extends View {

    private static final String TAG = CircularOutlineView.class.getSimpleName();

    private Paint m_circlePaint;
    private int m_circleColor;
    private int m_circleThickness;

    public CircularOutlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CircularOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularOutlineView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Without attributes the default color and thickness are used.
        if (null == attrs) {
            m_circleColor = Color.BLUE;
            m_circleThickness = 5;
            m_circlePaint = new Paint();
            m_circlePaint.setAntiAlias(true);
            m_circlePaint.setStyle(Paint.Style.STROKE);
            m_circlePaint.setColor(m_circleColor);
            m_circlePaint.setStrokeWidth(m_circleThickness);
            return;
        }
        // The attributes are read into a TypedArray, which is recycled right after both values are
        // taken from it.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CircularOutlineView);

        m_circleColor = a.getColor(
                R.styleable.CircularOutlineView_circle_color,
                Color.BLUE);
        // The thickness is resolved from its dimension unit to whole pixels, with 5 px as the
        // fallback.
        m_circleThickness =
                a.getDimensionPixelSize(
                        R.styleable.CircularOutlineView_circle_thickness,
                        5);
        a.recycle();

        m_circlePaint = new Paint();
        m_circlePaint.setAntiAlias(true);
        m_circlePaint.setStyle(Paint.Style.STROKE);
        m_circlePaint.setColor(m_circleColor);
        m_circlePaint.setStrokeWidth(m_circleThickness);
    }

    /**
     * Update the color of the circle
     */
    public void updateCircleColor(final int newColor) {
        m_circleColor = newColor;
        // Every constructor creates the paint in init, so this check passes after construction;
        // invalidate makes the new color show.
        if (null != m_circlePaint) {
            m_circlePaint.setColor(newColor);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = (float)getWidth()/2f;
        float cy = (float)getHeight()/2f;
        // Half the stroke is taken off the radius because the stroke is centered on the path. For
        // a width of 100 and a thickness of 10, rx is 45, the oval runs from 5 to 95, and the
        // stroke covers 0 to 100 horizontally. A height smaller than the width lets the circle
        // reach past the top and bottom.
        float rx = (float)getWidth()/2f - (float)m_circleThickness/2f;

        // the radius is derived from the width for both axes
        canvas.drawOval(
                cx - rx,
                cy - rx,
                cx + rx,
                cy + rx,
                m_circlePaint);
    }

}
