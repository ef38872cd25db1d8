/*
 * Draws an animated focus indicator: an outer ring, an inner ring crossed by a diameter line, and
 * a filled half-disk, all centred in a square box sized from the outer start dimension. The
 * (context, x, y) constructor loads sizes and colours, builds the paints and places the view so
 * its centre lands on the given point. startAnimating runs a decelerating PPAnimation over 1.5
 * seconds. Each step callback recomputes rotation, ring sizes, line end points and fill colour
 * from the interpolation value, then invalidates so onDraw paints the new state. When the
 * animation ends the registered listener is told.
 */
package com.zennerix.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.common.MathUtil;
import com.zennerix.view.PPAnimation;

public class CameraFocusAnimationView extends View implements PPAnimation.PPAnimationListener
{
    private static final long s_focusAnimationDurationMillis = 1500;
    private static final float s_focusAnimationRotateDegrees = 360f;

    /**
     * Notified from onAnimationFinished, after the running animation has been cleared so
     * startAnimating may be called again.
     */
    public interface CameraFocusAnimationViewListener
    {
        public void onCameraFocusAnimationFinished();
    }

    private float m_xPosition;
    private float m_yPosition;

    private float m_innerLineWidth;
    private float m_outerLineWidth;

    /**
     * Fixed size of the drawing box, taken from the outer start size; the centre and the view
     * position are derived from it.
     */
    private float m_totalWidth;
    private float m_totalHeight;

    private float m_centerX;
    private float m_centerY;

    /**
     * Outer ring diameter moves linearly from the start size to the end size over the animation.
     */
    private float m_outerStartSize;
    private float m_outerEndSize;
    private float m_outerCurrentSize;
    private RectF m_outerRect;

    /**
     * Inner ring diameter rises from the small size to the big size and back again; m_innerRadius
     * tracks half of it for the diameter line.
     */
    private float m_innerSmallSize;
    private float m_innerBigSize;
    private float m_innerCurrentSize;
    private float m_innerRadius;
    private RectF m_innerRect;

    /**
     * Opposite ends of the line drawn across the inner ring, recomputed whenever the rotation or
     * the inner radius changes.
     */
    private PointF m_innerLinePointOne;
    private PointF m_innerLinePointTwo;

    private float m_currentRotation;

    private int m_startFillColor;
    private int m_endFillColor;
    private int m_currentFillColor;

    private Paint m_outerLinePaint;
    private Paint m_innerLinePaint;
    private Paint m_innerFillPaint;

    private PPAnimation m_cameraFocusAnimation;

    private CameraFocusAnimationViewListener m_cameraFocusAnimationListener;

    public CameraFocusAnimationView(Context context)
    {
        this(context, null);
    }

    public CameraFocusAnimationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CameraFocusAnimationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only constructor that calls init, so it is the one that prepares paints and geometry; x and
     * y are the desired centre of the indicator in the parent's coordinates.
     */
    public CameraFocusAnimationView(final Context context, float xPosition, float yPosition)
    {
        this(context);

        m_xPosition = xPosition;
        m_yPosition = yPosition;
        init();
    }

    private void init()
    {
        m_innerLineWidth = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_inner_width);
        m_outerLineWidth = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_outer_width);

        m_currentRotation = 0f;

        // Width and height both use the outer start size, so the box is square and fits the ring
        // at its starting diameter.
        m_totalWidth = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_outer_start_size);
        m_totalHeight = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_outer_start_size);

        m_outerStartSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_outer_start_size);
        m_outerEndSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_outer_end_size);
        m_outerCurrentSize = m_outerStartSize;

        m_innerSmallSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_inner_small_size);
        m_innerBigSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_ani_inner_large_size);
        m_innerCurrentSize = m_innerSmallSize;
        m_innerRadius = m_innerCurrentSize / 2f;

        m_startFillColor = ContextCompat.getColor(getContext(), R.color.camera_focus_ani_fill_start_color);
        m_endFillColor = ContextCompat.getColor(getContext(), R.color.camera_focus_ani_fill_end_color);
        m_currentFillColor = m_startFillColor;

        int lineColor = ContextCompat.getColor(getContext(), R.color.camera_focus_ani_line_color);

        m_centerX = m_totalWidth / 2f;
        m_centerY = m_totalHeight / 2f;

        m_innerLinePointOne = new PointF(0f, 0f);
        m_innerLinePointTwo = new PointF(0f, 0f);

        m_outerLinePaint = new Paint();
        m_outerLinePaint.setAntiAlias(true);
        m_outerLinePaint.setStyle(Paint.Style.STROKE);
        m_outerLinePaint.setStrokeWidth(m_outerLineWidth);
        m_outerLinePaint.setColor(lineColor);

        m_innerLinePaint = new Paint();
        m_innerLinePaint.setAntiAlias(true);
        m_innerLinePaint.setStyle(Paint.Style.STROKE);
        m_innerLinePaint.setStrokeWidth(m_innerLineWidth);
        m_innerLinePaint.setColor(lineColor);

        m_innerFillPaint = new Paint();
        m_innerFillPaint.setAntiAlias(true);
        m_innerFillPaint.setStyle(Paint.Style.FILL);
        m_innerFillPaint.setColor(m_startFillColor);

        m_outerRect = new RectF(0f, 0f, m_totalWidth, m_totalHeight);
        m_innerRect = new RectF(m_centerX - m_innerSmallSize / 2, m_centerY - m_innerSmallSize / 2, m_centerX + m_innerSmallSize / 2, m_centerY + m_innerSmallSize / 2);

        // Must follow the centre and radius setup, since the line end points are computed from
        // them.
        calculateInnerPointPositions();

        // Shifts the view by half its box so the point passed to the constructor becomes the
        // centre rather than the top-left corner.
        setX(m_xPosition - m_totalWidth / 2f);
        setY(m_yPosition - m_totalHeight / 2f);
    }

    public void setCameraFocusAnimationListener(CameraFocusAnimationViewListener listener)
    {
        m_cameraFocusAnimationListener = listener;
    }

    public void startAnimating()
    {
        // A second call while an animation is running does nothing; the field is cleared in
        // onAnimationFinished, which allows a restart.
        if (m_cameraFocusAnimation != null)
        {
            return;
        }

        // This view serves as both the animation's target and its step and finish listener.
        m_cameraFocusAnimation = new PPAnimation(new DecelerateInterpolator(), s_focusAnimationDurationMillis, this);
        m_cameraFocusAnimation.setAnimationListener(this);
        startAnimation(m_cameraFocusAnimation);
    }

    private void calculateInnerPointPositions()
    {
        // The second end is computed at the current rotation plus 180 degrees, opposite the first,
        // from the same centre and radius.
        m_innerLinePointOne = MathUtil.calculateCirclePosition(new PointF(m_centerX, m_centerY), m_innerRadius, m_currentRotation);
        m_innerLinePointTwo = MathUtil.calculateCirclePosition(new PointF(m_centerX, m_centerY), m_innerRadius, m_currentRotation + 180f);
    }

    private void updateValueForAnimationStep(float interpolationValue)
    {
        // An interpolation value of 0.5 gives 180 degrees; a value of 1 gives a full 360-degree
        // turn.
        m_currentRotation = interpolationValue * s_focusAnimationRotateDegrees;
        // Linear blend: at 0.25 the diameter is a quarter of the way from the start size to the
        // end size.
        m_outerCurrentSize = m_outerStartSize + (m_outerEndSize - m_outerStartSize) * interpolationValue;

        // The inner circle grows until halfway through the animation, then shrinks back.
        float fillSizeFactor = 0f;
        // fillSizeFactor forms a triangle peaking at 1: a value of 0.25 gives 0.5, 0.5 gives 1,
        // 0.75 gives (0.5 - 0.25) * 2 = 0.5, and 1 gives 0.
        if (interpolationValue <= 0.5f)
        {
            fillSizeFactor = interpolationValue * 2f;
        }
        else
        {
            float distance = interpolationValue - 0.5f;
            fillSizeFactor = 0.5f - distance;
            fillSizeFactor *= 2f;
        }

        m_innerCurrentSize = m_innerSmallSize + (m_innerBigSize - m_innerSmallSize) * fillSizeFactor;
        m_innerRadius = m_innerCurrentSize / 2f;

        // Rects are rebuilt around the fixed centre on each step; onDraw derives both circle radii
        // from their widths.
        m_outerRect = new RectF(m_centerX - m_outerCurrentSize / 2, m_centerY - m_outerCurrentSize / 2, m_centerX + m_outerCurrentSize / 2, m_centerY + m_outerCurrentSize / 2);
        m_innerRect = new RectF(m_centerX - m_innerCurrentSize / 2, m_centerY - m_innerCurrentSize / 2, m_centerX + m_innerCurrentSize / 2, m_centerY + m_innerCurrentSize / 2);

        calculateInnerPointPositions();

        // Fill colour moves from the start colour to the end colour by the raw interpolation
        // value, not by the triangle factor used for size.
        m_currentFillColor = ImageUtil.interpolateColors(m_startFillColor, m_endFillColor, interpolationValue);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Outer ring radius is half the outer rect width; the stroke straddles this radius.
        canvas.drawCircle(m_centerX, m_centerY, (m_outerRect.right - m_outerRect.left) / 2, m_outerLinePaint);
        // Radius is reduced by half the inner stroke width so the stroke's outer edge stays on the
        // inner rect boundary, flush with the half-disk fill.
        canvas.drawCircle(m_centerX, m_centerY, (m_innerRect.right - m_innerRect.left) / 2 - m_innerLineWidth / 2, m_innerLinePaint);
        canvas.drawLine(m_innerLinePointOne.x, m_innerLinePointOne.y, m_innerLinePointTwo.x, m_innerLinePointTwo.y, m_innerLinePaint);

        m_innerFillPaint.setColor(m_currentFillColor);
        // Wedge (useCenter true) starting at the current rotation and sweeping 180 degrees; it is
        // painted after the inner ring and line, so it lies over them where they overlap.
        canvas.drawArc(m_innerRect, m_currentRotation, 180f, true, m_innerFillPaint);
    }

    @Override
    public void onAnimationStep(float interpolationValue, PPAnimation animationObject)
    {
        // State must be updated before invalidate, since onDraw only reads the fields computed
        // here.
        updateValueForAnimationStep(interpolationValue);
        invalidate();
    }

    @Override
    public void onAnimationFinished(PPAnimation animationObject)
    {
        // Cleared before notifying, so a listener may call startAnimating again from its callback.
        m_cameraFocusAnimation = null;

        if (m_cameraFocusAnimationListener != null)
        {
            m_cameraFocusAnimationListener.onCameraFocusAnimationFinished();
        }
    }
}
