// Stand-in for the app's fork of TouchImageView (com.ortiz.touch), which no registry serves: an ImageView
// that shows its image fitted, zoomed (zoom 1 = fitted) and panned by one-finger drags and pinches,
// with the fork's extra members (ZoomVariables, handleExternalTouchEvent, the two listeners).
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public enum State { NONE, DRAG, ZOOM }

    public interface TouchImageViewListener {
        void onTouchImageViewScaled();
    }

    public interface TouchImageViewTouchListener {
        void onTouchImageTouchesStarted();

        void onTouchImageTouchesStopped();
    }

    /** A zoom and the image point (0..1 of the image size) shown at the view's centre. */
    public static class ZoomVariables {
        public float scale;
        public float focusX;
        public float focusY;

        public ZoomVariables(float scale, float focusX, float focusY) {
            this.scale = scale;
            this.focusX = focusX;
            this.focusY = focusY;
        }
    }

    private static final float MAX_ZOOM = 3f;

    private float m_zoom = 1f;
    private float m_minZoom = 1f;
    private float m_centerX = 0.5f;
    private float m_centerY = 0.5f;
    private State m_state = State.NONE;
    private final PointF m_last = new PointF();
    private final ScaleGestureDetector m_scaleDetector;
    private TouchImageViewListener m_listener;
    private TouchImageViewTouchListener m_touchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                m_state = State.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(m_zoom * detector.getScaleFactor(), m_centerX, m_centerY);
                return true;
            }
        });
    }

    public void setListener(TouchImageViewListener listener) {
        m_listener = listener;
    }

    public void setTouchListener(TouchImageViewTouchListener listener) {
        m_touchListener = listener;
    }

    public State getState() {
        return m_state;
    }

    public float getCurrentZoom() {
        return m_zoom;
    }

    public float getMinZoom() {
        return m_minZoom;
    }

    public void setMinZoom(float minZoom) {
        m_minZoom = minZoom;
        if (m_zoom < minZoom) {
            setZoom(minZoom);
        }
    }

    public void setZoom(float scale) {
        setZoom(scale, m_centerX, m_centerY);
    }

    public ZoomVariables getZoomVariables() {
        return new ZoomVariables(m_zoom, m_centerX, m_centerY);
    }

    public void setZoomVariables(ZoomVariables zoomVariables) {
        setZoom(zoomVariables.scale, zoomVariables.focusX, zoomVariables.focusY);
    }

    /** The image point (0..1 of the image size) at the view's centre. */
    public PointF getScrollPosition() {
        return new PointF(m_centerX, m_centerY);
    }

    public void setScrollPosition(float focusX, float focusY) {
        setZoom(m_zoom, focusX, focusY);
    }

    /** Handles a touch that another view received as if it were on this one. */
    public void handleExternalTouchEvent(View view, MotionEvent event) {
        onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Only one-finger drags and pinches move the image in this stub, whereas the TouchImageView
     * library also zooms in or back out on a double tap and lets a fling keep the image gliding.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return false;
        }
        m_scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_last.set(event.getX(), event.getY());
                m_state = State.DRAG;
                if (m_touchListener != null) {
                    m_touchListener.onTouchImageTouchesStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_state == State.DRAG) {
                    float imageScale = baseScale() * m_zoom;
                    setZoom(m_zoom, m_centerX - (event.getX() - m_last.x) / (imageScale * getDrawable().getIntrinsicWidth()),
                            m_centerY - (event.getY() - m_last.y) / (imageScale * getDrawable().getIntrinsicHeight()));
                    m_last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                m_state = State.NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_state = State.NONE;
                if (m_touchListener != null) {
                    m_touchListener.onTouchImageTouchesStopped();
                }
                break;
        }
        return true;
    }

    private void setZoom(float scale, float focusX, float focusY) {
        float zoom = Math.max(m_minZoom, Math.min(MAX_ZOOM, scale));
        boolean zoomed = zoom != m_zoom;
        m_zoom = zoom;
        m_centerX = focusX;
        m_centerY = focusY;
        updateMatrix();
        if (zoomed && m_listener != null) {
            m_listener.onTouchImageViewScaled();
        }
    }

    /** The scale that fits the image in the view. */
    private float baseScale() {
        Drawable drawable = getDrawable();
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    /** Keeps the image covering the view where it is larger, centred where smaller, and shows it so. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = baseScale() * m_zoom;
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        m_centerX = clampCenter(m_centerX, getWidth(), imageWidth);
        m_centerY = clampCenter(m_centerY, getHeight(), imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - m_centerX * imageWidth, getHeight() / 2f - m_centerY * imageHeight);
        setImageMatrix(matrix);
    }

    private static float clampCenter(float center, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return 0.5f;
        }
        float half = viewSize / 2f / imageSize;
        return Math.max(half, Math.min(1f - half, center));
    }
}
