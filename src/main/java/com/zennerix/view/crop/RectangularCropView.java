/*
 * Draws a dimmed overlay across the whole view with a clear, outlined rectangle that marks the
 * crop area, and lets the user drag and pinch-resize that rectangle. init sets up the paints and
 * the starting rectangle: its width comes from the view width minus padding, and its shape comes
 * from a height-to-width ratio taken from the screen, the image or a card ratio. The base class's
 * touch and pinch callbacks drive performCropMoveAction and performCropZoomAction, which change
 * the position and size fields and clamp them to bounds. Each change then rebuilds m_cropRect
 * through updateCropAreaRects and invalidates the view. onCropPinchStarted must run before zooming
 * so the starting rectangle is captured.
 */
package com.zennerix.view.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SizeF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.ViewUtil;

public class RectangularCropView extends CropView {

    private static final String TAG = "RectangularCropView";
    /**
     * The minimum crop size is 10% of the maximum, so a maximum width of 1080 gives a minimum
     * width of 108.
     */
    private static final float CROP_MIN_FACTOR = .1f;

    private float m_cropRectWidth;
    private float m_cropRectHeight;
    private float m_cropMinWidth;
    private float m_cropMinHeight;
    private float m_cropMaxWidth;
    private float m_cropMaxHeight;

    private float m_pinchStartCropWidth;
    private float m_pinchStartCropHeight;

    private float m_cropMinY;
    private float m_cropMaxY;
    private float m_cropRectX;
    private float m_cropRectY;
    private float m_pinchStartCropX;
    private float m_pinchStartCropY;

    /**
     * Only set in screen-size crop mode: the image ratio divided by the screen ratio, used to
     * scale the starting width.
     */
    private float m_cropScreenToImageMultiplier;
    private float m_cropAspectRatio;

    private float m_cropOutlineThickness;
    private float m_cropInitialPadding;

    private Paint m_cropOutlinePaint;
    private Paint m_cropOverlayPaint;
    private Paint m_cropClearPaint;
    private PointF m_lastTouchPoint;

    private RectF m_overlayRect;

    /**
     * Fractions of the view that limit the crop area; zero means not set, and init reapplies any
     * nonzero value.
     */
    private float m_widthAreaScale;
    private float m_heightAreaScale;

    private boolean m_imageSizeCrop;
    private SizeF m_imageSize;

    // Show the screen crop rectangle instead of using the widget size
    private boolean m_screenSizeCrop;

    public RectangularCropView(
            Context context,
            boolean landscapeMode,
            boolean imageSizeCrop,
            boolean screenSizeCrop,
            SizeF imageSize) {
        super(context, landscapeMode);
        m_imageSizeCrop = imageSizeCrop;
        m_imageSize = imageSize;
        m_screenSizeCrop = screenSizeCrop;
    }

    @Override
    protected void init() {
        // Later calls do nothing, so setScreenCrop and the crop mode only matter before the first
        // init completes.
        if(m_initialized){
            return;
        }

        super.init();

        // The vertical band starts as the full view height; setCropHeightAreaScale narrows it for
        // pinch clamping.
        m_cropMinY = 0;
        m_cropMaxY = m_totalHeight;
        m_lastTouchPoint = new PointF(0, 0);
        m_cropOutlineThickness = getContext().getResources().getDimensionPixelSize(
                R.dimen.crop_stroke_width);
        m_cropInitialPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.crop_initial_padding);

        // outline paint
        m_cropOutlinePaint = new Paint();
        m_cropOutlinePaint.setAntiAlias(true);
        m_cropOutlinePaint.setStyle(Paint.Style.STROKE);
        m_cropOutlinePaint.setColor(ContextCompat.getColor(getContext(),
                R.color.crop_rectangle_outline_color));
        m_cropOutlinePaint.setStrokeWidth(m_cropOutlineThickness);

        // overlay paint
        m_cropOverlayPaint = new Paint();
        m_cropOverlayPaint.setStyle(Paint.Style.FILL);
        m_cropOverlayPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.black_semi_transparent));

        // clear paint (for the actual crop area)
        m_cropClearPaint = new Paint();
        m_cropClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // draw into a hardware layer so the clear paint erases the overlay
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // initialize crop rect
        if(m_screenSizeCrop) {
            // Example: screen ratio 2.0 and image ratio 1.5 give a multiplier of 0.75, so with
            // width 1080 and padding 40 the rectangle is 1000 * 0.75 = 750 wide, 1500 tall, and X
            // = 540 - 375 = 165. An X or Y of zero counts as unset and is centred, which keeps any
            // position given to setCropRect beforehand.
            m_cropAspectRatio = screenAspectRatio();
            m_cropScreenToImageMultiplier = imageAspectRatio() / m_cropAspectRatio;
            m_cropRectWidth = (m_totalWidth - (m_cropInitialPadding * 2)) *
                    m_cropScreenToImageMultiplier;
            m_cropRectX = (m_cropRectX == 0) ? (m_totalWidth/2-m_cropRectWidth/2) : m_cropRectX;
            m_cropRectHeight = m_cropRectWidth * m_cropAspectRatio;
            m_cropRectY = (m_cropRectY == 0) ? (m_totalHeight/2-m_cropRectHeight/2) : m_cropRectY;

            // initalize sizing
            m_cropMaxWidth = m_totalWidth;
            // The maximum height is the full width times the ratio, capped at the view height.
            m_cropMaxHeight = m_totalWidth * m_cropAspectRatio;
            if(m_cropMaxHeight > m_totalHeight) {
                // don't allow crop area to exceed total view height
                m_cropMaxHeight = m_totalHeight;
            }
            m_cropMinWidth = m_cropMaxWidth * CROP_MIN_FACTOR;
            m_cropMinHeight = m_cropMaxHeight * CROP_MIN_FACTOR;
        } else {
            // Example: width 1080, padding 40 and ratio 0.75 give a 1000 x 750 rectangle at X =
            // 40, vertically centred.
            m_cropRectX = (m_cropRectX == 0) ? m_cropInitialPadding : m_cropRectX;
            m_cropRectWidth = m_totalWidth - (m_cropInitialPadding * 2);
            m_cropAspectRatio = m_imageSizeCrop ? imageAspectRatio() : rectAspectRatioForEvent();
            m_cropRectHeight = m_cropRectWidth * m_cropAspectRatio;
            m_cropRectY = (m_cropRectY == 0) ? (m_totalHeight/2-m_cropRectHeight/2) : m_cropRectY;

            // initalize sizing
            m_cropMaxWidth = m_totalWidth;
            m_cropMaxHeight = m_totalWidth * m_cropAspectRatio;
            if(m_cropMaxHeight > m_totalHeight) {
                // don't allow crop area to exceed total view height
                m_cropMaxHeight = m_totalHeight;
            }
            m_cropMinWidth = m_cropMaxWidth * CROP_MIN_FACTOR;
            m_cropMinHeight = m_cropMaxHeight * CROP_MIN_FACTOR;
        }

        // Only update crop width if given
        if(m_widthAreaScale > 0) {
            setCropWidthAreaScale(m_widthAreaScale);
        }
        // Only update crop height if given
        if(m_heightAreaScale > 0) {
            setCropHeightAreaScale(m_heightAreaScale);
        }
        // This builds the rectangles that onDraw paints, so it must run before the first draw.
        updateCropAreaRects();
    }

    /**
     * The flag is read only inside init.
     */
    public void setScreenCrop(boolean screenCrop) {
        m_screenSizeCrop = screenCrop;
    }

    /**
     * This uses the card ratio from ViewUtil, inverted in landscape.
     */
    private float rectAspectRatioForEvent() {
        float ratio = ViewUtil.homeCardAspectRatio(getContext());
        return m_landscape ? 1.0f/ratio : ratio;
    }

    /**
     * Example: a 4000 x 3000 image gives 0.75 in portrait and about 1.33 in landscape.
     */
    private float imageAspectRatio() {
        float ratio = (m_imageSize.getHeight() / m_imageSize.getWidth());
        return m_landscape ? 1.0f/ratio : ratio;
    }

    /**
     * Only the origin is copied into the position fields; width and height stay as they are, and
     * the next updateCropAreaRects replaces the stored rectangle.
     */
    @Override
    public void setCropRect(RectF cropRect) {
        m_cropRectX = cropRect.left;
        m_cropRectY = cropRect.top;
        m_cropRect = cropRect;
    }

    /**
     * The Activity is passed only when the context is one, otherwise null.
     */
    private float screenAspectRatio() {
        float width = ViewUtil.getScreenWidth(
                (getContext() instanceof Activity) ? (Activity) getContext() : null);
        float height = ViewUtil.getScreenHeight(
                (getContext() instanceof Activity) ? (Activity) getContext() : null);
        float ratio = height / width;
        return m_landscape ? 1.0f/ratio : ratio;
    }

    /**
     * Both rectangles are built new from the position and size fields on each call, so those
     * fields are the source of truth.
     */
    private void updateCropAreaRects() {
        m_cropRect =
                new RectF(
                    m_cropRectX,
                    m_cropRectY,
                    m_cropRectX + m_cropRectWidth,
                    m_cropRectY + m_cropRectHeight);
        m_overlayRect = new RectF(0, 0, m_totalWidth, m_totalHeight);
    }

    /**
     * Both sides scale by the same factor from the maximum size, which keeps the aspect ratio.
     * Example: scale 0.5 with a maximum of 1080 x 810 gives 540 x 405 at X = 270. The stored scale
     * also narrows the drag bounds.
     */
    @Override
    public void setCropWidthAreaScale(float scale) {
        m_widthAreaScale = scale;

        // Scale the crop rectangle from the max crop size and center it in the view
        m_cropRectWidth = m_cropMaxWidth * scale;
        m_cropRectHeight = m_cropMaxHeight * scale;
        m_cropRectX = m_totalWidth / 2 - m_cropRectWidth / 2;
        m_cropRectY = m_totalHeight / 2 - m_cropRectHeight / 2;

        updateCropAreaRects();
        this.invalidate();
    }

    /**
     * Example: height 2000 and scale 0.6 give a band from 400 to 1600. The rectangle is only
     * shifted into the band, not resized; if it is taller than the band, the bottom check runs
     * last and wins.
     */
    @Override
    public void setCropHeightAreaScale(float scale) {
        m_heightAreaScale = scale;
        m_cropMinY = (m_totalHeight - (m_totalHeight * scale)) / 2f;
        m_cropMaxY = (m_totalHeight / 2f) + ((m_totalHeight * scale) / 2f);

        if (m_cropRectY < m_cropMinY) {
            m_cropRectY = m_cropMinY;
        }
        if (m_cropRectY + m_cropRectHeight > m_cropMaxY) {
            m_cropRectY = m_cropMaxY - m_cropRectHeight;
        }

        updateCropAreaRects();
        this.invalidate();
    }

    /**
     * The order matters: the overlay first, then the clear paint erases the crop area, then the
     * outline is stroked on top so it stays visible.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!m_initialized) {
            init();
        }

        // Overlay
        canvas.drawRect(m_overlayRect, m_cropOverlayPaint);
        // Punch a 'hole' for the crop area
        canvas.drawRect(m_cropRect, m_cropClearPaint);
        // Outline the crop rectangle
        canvas.drawRect(m_cropRect, m_cropOutlinePaint);
    }

    /**
     * The move uses the delta from the previous touch point, so touch down must set
     * m_lastTouchPoint first. The bounds default to the whole view; a scale strictly between 0 and
     * 1 gives a centred band, e.g. width 1000 and scale 0.8 give 100 to 900. The max checks come
     * after the min checks, so they win when the rectangle is wider than the band.
     */
    private void performCropMoveAction(PointF touchOffset) {
        float xOffset = touchOffset.x - m_lastTouchPoint.x;
        float yOffset = touchOffset.y - m_lastTouchPoint.y;

        m_lastTouchPoint = touchOffset;

        m_cropRectX += xOffset;
        m_cropRectY += yOffset;

        // Don't permit dragging out of the allowed area
        float cropMinX = 0;
        float cropMinY = 0;
        float cropMaxX = m_totalWidth;
        float cropMaxY = m_totalHeight;

        if(m_widthAreaScale > 0 && m_widthAreaScale < 1.0f) {
            cropMinX = m_totalWidth * ((1 - m_widthAreaScale) / 2f);
            if(cropMinX < 0) {
                cropMinX = 0;
            }
            cropMaxX = m_totalWidth - cropMinX;
            if(cropMaxX > m_totalWidth) {
                cropMaxX = m_totalWidth;
            }
        }

        if(m_heightAreaScale > 0 && m_heightAreaScale < 1.0f) {
            cropMinY = m_totalHeight * ((1 - m_heightAreaScale) / 2f);
            if(cropMinY < 0) {
                cropMinY = 0;
            }
            cropMaxY = m_totalHeight - cropMinY;
            if(cropMaxY > m_totalHeight) {
                cropMaxY = m_totalHeight;
            }
        }

        if(m_cropRectX < cropMinX) {
            m_cropRectX = cropMinX;
        }
        if(m_cropRectY < cropMinY) {
            m_cropRectY = cropMinY;
        }
        if(m_cropRectX + m_cropRectWidth > cropMaxX) {
            m_cropRectX = cropMaxX - m_cropRectWidth;
        }
        if(m_cropRectY + m_cropRectHeight > cropMaxY) {
            m_cropRectY = cropMaxY - m_cropRectHeight;
        }
        updateCropAreaRects();
        this.invalidate();
    }

    /**
     * The size is scaled from the size at pinch start, not from the last frame, around the
     * starting centre. Width and height are clamped separately, so at a limit the aspect ratio can
     * change: a 500 x 375 start with scale 3 caps the width at the maximum. Horizontal clamping
     * uses the whole view; vertical clamping uses the m_cropMinY to m_cropMaxY band.
     */
    private void performCropZoomAction(float pinchScale) {
        float centerX = m_pinchStartCropX + m_pinchStartCropWidth / 2f;
        float centerY = m_pinchStartCropY + m_pinchStartCropHeight / 2f;

        m_cropRectWidth = m_pinchStartCropWidth * pinchScale;
        m_cropRectHeight = m_pinchStartCropHeight * pinchScale;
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

        m_cropRectX = centerX - (m_cropRectWidth / 2f);
        m_cropRectY = centerY - (m_cropRectHeight / 2f);

        // Ensure pinch keeps rect within bounds
        if (m_cropRectX < 0) {
            m_cropRectX = 0;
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
        this.invalidate();
    }

    /**
     * Example: in a 1080 x 1920 view this needs width at least 1026 and height at least 1824.
     */
    protected boolean cropRectIsNearScreenSize() {
        float widthFactor = m_cropRectWidth / m_totalWidth;
        float heightFactor = m_cropRectHeight / m_totalHeight;
        return widthFactor >= 0.95f && heightFactor >= 0.95f;
    }

    /**
     * Zero means unset in init, so the next init centres the rectangle again.
     */
    @Override
    public void resetCropView() {
        m_cropRectX = 0;
        m_cropRectY = 0;
        super.resetCropView();
    }

    /**
     * Dragging is refused while the rectangle nearly fills the view; otherwise it starts only
     * inside the rectangle, and the touch point becomes the baseline for move deltas.
     */
    @Override
    protected boolean onCropViewTouchDown(PointF touchPoint) {
        if(cropRectIsNearScreenSize()) {
            return false;
        } else if (m_cropRect != null && m_cropRect.contains(touchPoint.x, touchPoint.y)) {
            m_lastTouchPoint = touchPoint;
            return true;
        }

        return false;
    }

    @Override
    protected void onCropViewTouchMoved(PointF touchPoint) {
        performCropMoveAction(touchPoint);
    }

    /**
     * The final point is applied as one last move.
     */
    @Override
    protected void onCropViewTouchFinished(PointF touchPoint) {
        performCropMoveAction(touchPoint);
    }

    @Override
    protected void performCropZoom(float pinchScale) {
        performCropZoomAction(pinchScale);
    }

    /**
     * This saves the rectangle that performCropZoomAction scales from and centres on.
     */
    @Override
    protected void onCropPinchStarted() {
        m_pinchStartCropX = m_cropRectX;
        m_pinchStartCropY = m_cropRectY;
        m_pinchStartCropWidth = m_cropRectWidth;
        m_pinchStartCropHeight = m_cropRectHeight;
    }
}
