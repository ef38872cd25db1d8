/*
 * Abstract base for crop overlays. It holds the view size, the crop rect and a touch listener, and
 * turns single-finger touches into the down, move and finish hooks that subclasses implement. init
 * runs lazily and reads the size, so it needs the view to have been laid out. resetCropView runs
 * init again on an already initialized view. Events are passed on to an optional
 * CropViewTouchEventListener, except for moves consumed by a tracked drag.
 */
package com.zennerix.view.crop;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class CropView extends View implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener
{
    private final static String TAG = "CropView";

    public interface CropViewTouchEventListener {
        void onCropViewGotTouchEvent(final View cropView, final MotionEvent motionEvent);
    }

    public enum CropType {
        CropTypeRectangularFixed,
        CropTypeCircular,               // Crop area is always a circle. User can move the crop area and make it bigger or smaller while keeping it circular.
        CropTypeRectangularFreeForm,
        CropTypeRectangularStoryMode
    }

    protected boolean m_initialized;
    protected boolean m_landscape;
    protected float m_totalWidth;
    protected float m_totalHeight;
    protected RectF m_cropRect;
    protected ScaleGestureDetector m_scaleGestureDetector;
    protected boolean m_trackingTouch;
    protected CropViewTouchEventListener m_cropViewTouchListener;

    public CropView(final Context context, final boolean landscape) {
        super(context);
        // Only this constructor creates the scale detector and sets the landscape flag; the
        // AttributeSet constructors leave the detector null.
        m_scaleGestureDetector = new ScaleGestureDetector(context, this);
        m_landscape = landscape;
        m_trackingTouch = false;
    }

    public CropView(Context context) {
        this(context, (AttributeSet)null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        if (m_initialized) {
            return;
        }
        // The flag is set before anything else, so a repeated call returns early. Registering this
        // view as its own touch listener sends its events to onTouch.
        m_initialized = true;
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();
        setOnTouchListener(this);
    }

    public void resetCropView() {
        // Does nothing before the first init, so the lazy setup on first draw still runs.
        // Otherwise it clears the flag and runs the overridden init again, which reads the current
        // size afresh.
        if (m_initialized) {
            m_initialized = false;
            init();
        }
    }

    public void updateIsLandscape(final boolean landscape) {
        m_landscape = landscape;
    }

    public void setCropViewTouchListener(final CropViewTouchEventListener listener) {
        m_cropViewTouchListener = listener;
    }

    public RectF getCropRect() {
        return m_cropRect;
    }

    /**
     * Only stores the reference; a subclass may later overwrite m_cropRect from its own fields.
     */
    public void setCropRect(final RectF cropRect) {
        m_cropRect = cropRect;

    }

    protected abstract void onCropViewTouchMoved(final PointF pointF);
    protected abstract void performCropZoom(final float scaleFactor);
    protected abstract void onCropPinchStarted();
    protected abstract void onCropViewTouchFinished(final PointF pointF);
    protected abstract boolean onCropViewTouchDown(final PointF pointF);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener gets every event except the moves that this view is tracking itself.
        boolean notifyListener = true;
        // Only single-pointer events reach the hooks. A second finger drops any drag in progress,
        // so the rect does not jump while two fingers are down.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The subclass's answer decides whether the moves and release that follow are
                    // handled as a drag.
                    m_trackingTouch = onCropViewTouchDown(new PointF(event.getX(), event.getY()));
                    break;
                }
                case MotionEvent.ACTION_UP:
                // Cancel is handled like a release, so the last reported point is applied and
                // tracking ends.
                case MotionEvent.ACTION_CANCEL: {
                    if (m_trackingTouch) {
                        onCropViewTouchFinished(new PointF(event.getX(), event.getY()));
                        m_trackingTouch = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (m_trackingTouch) {
                        onCropViewTouchMoved(new PointF(event.getX(), event.getY()));
                        // Moves used by a tracked drag are not passed on to the listener.
                        notifyListener = false;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (event.getPointerCount() > 1) {
            m_trackingTouch = false;
        }
        if (notifyListener) {
            if (m_cropViewTouchListener != null) {
                m_cropViewTouchListener.onCropViewGotTouchEvent(v, event);
            }
        }
        // Always true, so this view keeps receiving the whole gesture whether or not it is
        // tracking.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
        // Stops the one-finger drag when a scale gesture begins.
        m_trackingTouch = false;
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
    {
    }

    public void setCropWidthAreaScale(final float widthScale) {
        // Does nothing by default; subclasses that support area scaling override this.
    }

    public void setCropHeightAreaScale(final float heightScale) {
        // Does nothing by default; subclasses that support area scaling override this.
    }
}
