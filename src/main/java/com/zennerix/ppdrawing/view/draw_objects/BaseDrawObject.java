/*
 * Lets a transparent image view be dragged, pinch-scaled and rotated by touch. onTouch runs a
 * small state machine of none, drag and zoom, and snapshots the transform matrix at the start of
 * each gesture. Each move then rebuilds the matrix from that snapshot plus the offset, spacing
 * ratio or angle change since the start. A zero-length animation applies the result, and
 * getTransformedRect and getCenterPoint read the same matrix. A separate scale-gesture path clamps
 * a running factor and sets it as the view's scale.
 */
package com.zennerix.ppdrawing.view.draw_objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zennerix.ppdrawing.util.MatrixAnimation;

import java.util.UUID;

public class BaseDrawObject
       extends AppCompatImageView
       implements ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * These bounds apply to the running scale in onScale, not to the touch matrix.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 4.0f;

    protected float m_centerX;
    protected float m_centerY;
    protected float m_firstX;
    protected float m_firstY;
    protected float m_currentScale;
    protected float m_currentRotation;

    protected int m_totalWidth;
    protected int m_totalHeight;

    /**
     * Each move starts again from savedMatrix, so it sets the total change since the gesture began
     * rather than adding to the previous move.
     */
    private Matrix matrix;
    private Matrix savedMatrix;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;

    private PointF start;
    private PointF mid;

    private float oldDist = 1f;
    private float startRotation = 0.0f;
    private float newRot = 0.0f;
    /**
     * Non-null only after a second pointer has gone down in the current gesture; it gates
     * rotation.
     */
    private float[] lastEvent = null;

    public String identifier;

    public BaseDrawObject(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        matrix = new Matrix();
        savedMatrix = new Matrix();

        start = new PointF();
        mid = new PointF();

        setupView();
    }

    public BaseDrawObject(final Context context)
    {
        this(context, null);
        setupView();
    }

    public BaseDrawObject(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
        setupView();
    }

    protected void setupView()
    {
        setBackgroundColor(Color.TRANSPARENT);

        identifier = UUID.randomUUID().toString();

        m_currentScale = 1.0f;
        m_currentRotation = 0.0f;
    }

    /**
     * Records the given size and its midpoint, e.g. 200 x 100 gives a centre of (100, 50).
     */
    protected void init(final int width,
                        final int height)
    {
        m_totalWidth = width;
        m_totalHeight = height;

        m_centerX = width / 2.0f;
        m_centerY = height / 2.0f;
    }

    public PointF getCenterPoint()
    {
        RectF  myRect;
        
        myRect = getTransformedRect();

        return new PointF(myRect.left + (myRect.right - myRect.left) / 2.0f, myRect.top + (myRect.bottom - myRect.top) / 2.0f);
    }

    /**
     * mapRect yields the axis-aligned bounds of the transformed view rect, so rotation enlarges
     * the box; a 100 x 100 view turned 45 degrees maps to about 141 x 141.
     */
    public RectF getTransformedRect()
    {
        RectF  rect;

        rect = new RectF(0, 0, getWidth(), getHeight());

        if (null != matrix)
        {
            matrix.mapRect(rect);
        }

        return rect;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View view,
                           final MotionEvent event)
    {
        int       action;

        // handle touch events here
        action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A spacing of 10 px or less leaves the mode as it was, which avoids later
                // dividing by a near-zero start distance.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; with one finger still down, moves do nothing
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG)
                {
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                }
                else if (mode == ZOOM)
                {
                    float newDist = spacing(event);
                    if (newDist > 10f)
                    {
                        matrix.set(savedMatrix);
                        // The scale is relative to the spacing when the second finger went down,
                        // e.g. 100 px then 150 px gives 1.5, applied about the starting midpoint.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }

                    if (lastEvent != null && event.getPointerCount() == 2)
                    {
                        newRot = rotation(event);
                        // The angle change since the second finger went down, applied after the
                        // scale.
                        float r = newRot - startRotation;
                        // Rotates about the object's centre where the matrix now puts it.
                        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
                        matrix.mapPoints(centre);
                        matrix.postRotate(r, centre[0], centre[1]);
                    }
                }
                break;
        }

        // A zero-duration animation with fill-after keeps the view drawn through the matrix; it
        // restarts on every event, including down and up.
        MatrixAnimation anim = new MatrixAnimation(matrix);
        anim.setDuration(0);
        anim.setFillAfter(true);
        startAnimation(anim);

        return true; // indicate event was handled
    }

    public Matrix getTransformMatrix()
    {
        return (matrix);
    }

    public boolean onScale(ScaleGestureDetector detector)
    {
        // The factor multiplies the running scale and is then clamped, e.g. 3.5 times 1.5 is 5.25,
        // stored as 4.0.
        m_currentScale = Math.min(Math.max(m_currentScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        setScaleX(m_currentScale);
        setScaleY(m_currentScale);

        return (true);
    }

    /**
     * This helper and the two below read pointer indices 0 and 1, so the event needs at least two
     * pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 gives the angle of the vector from pointer 1 to pointer 0 in -180..180 degrees;
     * pointers at (0,0) and (10,10) give -135.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return (true);
    }

    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
}
