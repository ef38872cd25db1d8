/*
 * Draws a circular crop selector: a translucent overlay covers the whole view, a circle is erased
 * from it at the crop rect, and an outline is stroked around that circle. Setup is lazy: init runs
 * on the first draw, once the base class has read the laid-out size, and builds a square crop rect
 * centred in the view. A touch that lands inside the rect starts a drag, and each later move
 * shifts the rect vertically by the finger's change in y. Pinch zoom resizes the rect around the
 * centre saved by onCropPinchStarted, so that call must come before performCropZoom. Every change
 * rebuilds the rects and redraws.
 */
package com.zennerix.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;

public class CircularCropView extends CropView {
    private final static String TAG = "CircularCropView";
    private final static float CROP_MIN_FACTOR = 0.1f;

    private Paint m_cropOutlinePaint;
    private float m_cropOutlineThickness;
    private Paint m_cropOverlayPaint;
    private Paint m_cropClearPaint;
    private float m_cropInitialPadding;

    private float m_cropRectX;
    private float m_cropRectY;
    private float m_cropRectHeight;
    private float m_cropRectWidth;
    private float m_widthAreaScale;
    private float m_heightAreaScale;

    private float m_cropMinY;
    private float m_cropMaxY;
    private float m_cropMinWidth;
    private float m_cropMinHeight;
    private float m_cropMaxWidth;
    private float m_cropMaxHeight;

    private float m_pinchStartCropX;
    private float m_pinchStartCropY;
    private float m_pinchStartCropWidth;
    private float m_pinchStartCropHeight;
    private PointF m_lastTouchPoint;

    private RectF m_overlayRect;

    public CircularCropView(final Context context, final boolean landscape) {
        super(context, landscape);
    }

    @Override
    protected void init() {
        // super.init sets m_initialized, so only the first call, or the first after resetCropView
        // clears the flag, runs this setup.
        if (m_initialized) {
            return;
        }
        // Must come first, because it fills m_totalWidth and m_totalHeight, which every value
        // below depends on.
        super.init();

        m_cropMinY = 0.0f;
        m_cropMaxY = m_totalHeight;
        m_lastTouchPoint = new PointF(0.0f, 0.0f);

        m_cropOutlineThickness = getContext().getResources().getDimensionPixelSize(R.dimen.crop_stroke_width);
        m_cropInitialPadding = getContext().getResources().getDimensionPixelSize(R.dimen.crop_initial_padding);

        m_cropOutlinePaint = new Paint();
        m_cropOutlinePaint.setAntiAlias(true);
        m_cropOutlinePaint.setStyle(Paint.Style.STROKE);
        m_cropOutlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.crop_circular_outline_color));
        m_cropOutlinePaint.setStrokeWidth(m_cropOutlineThickness);

        m_cropOverlayPaint = new Paint();
        m_cropOverlayPaint.setStyle(Paint.Style.FILL);
        m_cropOverlayPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_semi_transparent));

        m_cropClearPaint = new Paint();
        m_cropClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // An offscreen layer lets the CLEAR circle in onDraw erase just this view's overlay
        // pixels, leaving a see-through hole.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // With a total width of 1080, a height of 1920 and a padding of 48, this gives a width of
        // 984, a height of 984 (the ratio is 1) and a y of 960 - 492 = 468.
        m_cropRectX = m_cropInitialPadding;
        m_cropRectWidth = m_totalWidth - (m_cropInitialPadding * 2.0f);
        float aspectRatio = rectAspectRatio();
        m_cropRectHeight = m_cropRectWidth * aspectRatio;
        m_cropRectY = (m_totalHeight / 2.0f) - (m_cropRectHeight / 2.0f);
        // For a 1080-wide view the size limits are 1080x1080 at most and 108x108 at least, so the
        // crop area always stays square.
        m_cropMaxWidth = m_totalWidth;
        m_cropMaxHeight = m_totalWidth * aspectRatio;
        m_cropMinWidth = m_cropMaxWidth * CROP_MIN_FACTOR;
        m_cropMinHeight = m_cropMaxHeight * CROP_MIN_FACTOR;
        // Scales set before init were computed from zero sizes, so they are applied again now that
        // the real sizes are known.
        if (m_widthAreaScale > 0.0f) {
            setCropWidthAreaScale(m_widthAreaScale);
        }
        if (m_heightAreaScale > 0.0f) {
            setCropHeightAreaScale(m_heightAreaScale);
        }

        updateCropAreaRects();
    }

    /**
     * A new RectF is made on every call, so a reference taken earlier from getCropRect does not
     * follow later changes.
     */
    private void updateCropAreaRects() {
        // Construct the rects for the crop outline and the overlay.
        m_cropRect = new RectF(m_cropRectX, m_cropRectY, m_cropRectX + m_cropRectWidth, m_cropRectY + m_cropRectHeight);
        m_overlayRect = new RectF(0.0f, 0.0f, m_totalWidth, m_totalHeight);
    }

    @Override
    public void setCropWidthAreaScale(final float widthScale) {
        // Scales the square from the full width and recentres it horizontally; the y position is
        // kept. For example, 0.8 of 1080 gives 864, with x = 540 - 432 = 108.
        m_widthAreaScale = widthScale;
        m_cropRectWidth = m_cropMaxWidth * widthScale;
        m_cropRectHeight = m_cropMaxHeight * widthScale;
        m_cropRectX = (m_totalWidth / 2.0f) - (m_cropRectWidth / 2.0f);

        updateCropAreaRects();
        invalidate();
    }

    @Override
    public void setCropHeightAreaScale(final float heightScale) {
        m_heightAreaScale = heightScale;
        // Limits the crop to a band centred vertically. A scale of 0.5 with a height of 1920 gives
        // minY 480 and maxY 1440; the rect is then pushed back inside. If the rect is taller than
        // the band, the bottom check runs last, so the bottom edge ends up on maxY.
        m_cropMinY = (m_totalHeight - (m_totalHeight * heightScale)) / 2.0f;
        m_cropMaxY = (m_totalHeight / 2.0f) + ((m_totalHeight * heightScale) / 2.0f);
        // Make sure the currently set crop area fits the new height scale.
        if (m_cropRectY < m_cropMinY) {
            m_cropRectY = m_cropMinY;
        }
        if (m_cropRectY + m_cropRectHeight > m_cropMaxY) {
            m_cropRectY = m_cropMaxY - m_cropRectHeight;
        }
        updateCropAreaRects();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The size is only known after layout, so setup waits for the first draw.
        if (!m_initialized) {
            init();
        }
        // The order matters: the overlay first, then the clear circle punches the hole, then the
        // outline is stroked on top. The radius is half the width, so the circle fits inside the
        // square rect.
        canvas.drawRect(m_overlayRect, m_cropOverlayPaint);
        canvas.drawCircle(m_cropRect.centerX(), m_cropRect.centerY(), m_cropRect.width() / 2.0f, m_cropClearPaint);
        canvas.drawCircle(m_cropRect.centerX(), m_cropRect.centerY(), m_cropRect.width() / 2.0f, m_cropOutlinePaint);
    }

    private float rectAspectRatio() {
        return 1.0f;
    }

    /**
     * Only y follows the finger. For example, a last y of 500 and a new y of 530 move the rect
     * down by 30, and it is then clamped to the minY–maxY band. x is never moved here and is only
     * kept inside 0..totalWidth.
     */
    private void performCropMoveAction(final PointF moveToPoint) {
        float deltaY = moveToPoint.y - m_lastTouchPoint.y;
        m_lastTouchPoint = moveToPoint;

        float newY = m_cropRectY + deltaY;

        if (m_cropRectX < 0.0f) {
            m_cropRectX = 0.0f;
        }
        if (newY < m_cropMinY) {
            newY = m_cropMinY;
        }
        if (m_cropRectX + m_cropRectWidth > m_totalWidth) {
            m_cropRectX = m_totalWidth - m_cropRectWidth;
        }
        if (newY + m_cropRectHeight > m_cropMaxY) {
            newY = m_cropMaxY - m_cropRectHeight;
        }
        m_cropRectY = newY;

        updateCropAreaRects();
        invalidate();
    }

    /**
     * The focus is the centre of the rect when the pinch started, so the zoom factor always
     * applies to that saved size rather than piling up. Example: started at x 340 with width 400,
     * giving focus 540; a factor of 1.5 makes the width 600 and x 540 - 300 = 240. The size is
     * clamped first, then recentred, then the position is clamped.
     */
    private void performCropZoomAction(final float zoomFactor) {
        float focus_x = m_pinchStartCropX + (m_pinchStartCropWidth / 2.0f);
        float focus_y = m_pinchStartCropY + (m_pinchStartCropHeight / 2.0f);
        m_cropRectWidth = m_pinchStartCropWidth * zoomFactor;
        m_cropRectHeight = m_pinchStartCropHeight * zoomFactor;
        if (m_cropRectWidth > m_cropMaxWidth) {
            m_cropRectWidth = m_cropMaxWidth;
        }
        if (m_cropRectHeight > m_cropMaxHeight) {
            m_cropRectHeight = m_cropMaxHeight;
        }
        if (m_cropRectWidth < m_cropMinWidth) {
            m_cropRectWidth = m_cropMinWidth;
        }
        if (m_cropRectHeight < m_cropMinHeight) {
            m_cropRectHeight = m_cropMinHeight;
        }

        m_cropRectX = focus_x - (m_cropRectWidth / 2.0f);
        m_cropRectY = focus_y - (m_cropRectHeight / 2.0f);

        if (m_cropRectX < 0.0f) {
            m_cropRectX = 0.0f;
        }
        if (m_cropRectY < m_cropMinY) {
            m_cropRectY = m_cropMinY;
        }

        if (m_cropRectX + m_cropRectWidth > m_totalWidth) {
            m_cropRectX = m_totalWidth - m_cropRectWidth;
        }
        if (m_cropRectY + m_cropRectHeight > m_cropMaxY) {
            m_cropRectY = m_cropMaxY - m_cropRectHeight;
        }

        updateCropAreaRects();
        invalidate();
    }

    @Override
    protected boolean onCropViewTouchDown(final PointF pointF) {
        // Return true if we want to track a series of touch events that start with this point.
        // Return false if we do not want to track the initial down press or any following tracking events.
        if (m_cropRect != null && m_cropRect.contains(pointF.x, pointF.y)) {
            m_lastTouchPoint = pointF;
            return true;
        }
        return false;
    }

    @Override
    protected void onCropViewTouchMoved(final PointF pointF) {
        performCropMoveAction(pointF);
    }

    @Override
    protected void onCropViewTouchFinished(final PointF pointF) {
        // The release point is applied as one last move, so the rect lands where the finger
        // lifted.
        performCropMoveAction(pointF);
    }

    @Override
    protected void performCropZoom(final float scaleFactor) {
        performCropZoomAction(scaleFactor);
    }

    @Override
    protected void onCropPinchStarted() {
        // Saves the geometry that performCropZoomAction scales from for the whole pinch.
        m_pinchStartCropX = m_cropRectX;
        m_pinchStartCropY = m_cropRectY;
        m_pinchStartCropWidth = m_cropRectWidth;
        m_pinchStartCropHeight = m_cropRectHeight;
    }
}
