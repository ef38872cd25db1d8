package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.util.PPDrawAnimation;

/**
 * A horizontal size slider drawn as a filled triangle, wide at the left and pointed at the right.
 * The selected value runs from 1 at the left end to 0 at the right end. A drag moves the toggle,
 * and the listener is told when the finger lifts or the gesture is cancelled.
 */
public class HorizontalBrushSizeChooserWidget extends View implements
        PPDrawAnimation.PPAnimationListener, View.OnTouchListener {

    public interface HorizontalBrushSizeChooserListener {
        public void brushSizeChooseFinished(HorizontalBrushSizeChooserWidget RGBSliderWidget);
    }

    private static final String TAG = HorizontalBrushSizeChooserWidget.class.getSimpleName();

    // Values for min and max size of user selectable brush
    private float m_minBrushSize;
    private float m_maxBrushSize;

    // Size of the view is known via onDraw and the screen dimensions
    private int m_totalWidth;
    private int m_totalHeight;

    // Number between 0 and 1 which represents the value selected
    private float m_currentValue;

    // Center point of the view (Not neccessarily the center of the drawable parts)
    private float m_centerX;
    private float m_centerY;

    // Specific points for the brush size indicator
    private float m_barXOffset;         // x offset for the beginning and end of the brush size bar
    private float m_barYOffset;         // y offset for the beginning ond end of the brush size bar
    private float m_barYOffsetDimen;    // The dimen.xml stored value for bar Y offset.
    private float m_barWidth;           // Total width of the brush bar
    private float m_barCenterY;         // the y value for the vertical center of the brush size bar
    private float m_barFullHeight;      // The full height of the bar (based on height dimension, not based on percentage)
    private float m_barMinHeight;        // Minimum height of the bar based on the current brush size
    private float m_barMaxHeight;        // Maximum height of the bar based on the current brush size

    private PointF m_brushCenterPoint;  // The last known x and y values for the brush size circle

    private int m_barMinColor; // The color seen when on the minimum brush size
    private int m_barMaxColor; // The color seen when on the maximum brush size
    private int m_currentBrushColor; // The current brush color

    // Position of the brush size toggle
    private RectF m_toggleRect;
    private float m_toggleRadius;        // Radius for the brush size toggle
    private int m_toggleColor;           // Color for the brush size toggle

    private float m_brushCenterX;     // x value for the brush size indicator
    private float m_brushCenterY;     // y value vor the brush size indicator

    // Right hand color preview of the brush
    private Paint m_colorPreviewPaint;
    private RectF m_colorPreviewRect;
    private float m_previewColorSize;

    // Paint objects to draw interaction points
    private Paint m_barPaint;
    private Paint m_togglePaint;

    // animation variables
    private PPDrawAnimation m_showBrushAnimation;       // Animation played when the brush size should be shown
    private PPDrawAnimation m_hideBrushAnimation;       // Animation played when the brush size should be hidden
    private float m_showingBrushPercentage;             // Percentage of hiding or revealing the brush size indicator
    private boolean m_showingBrush; // Flag set when the brush size is being shown

    // Flag set when the user is dragging or intentionally dragging the toggle

    private boolean m_draggingToggle;
    private HorizontalBrushSizeChooserListener m_listener;
    private boolean m_initialized;

    //////////////////////////////////////////////////////////////////////
    //////////////////////////  Construction  ////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public HorizontalBrushSizeChooserWidget(Context context) {
        this(context, null);
    }

    public HorizontalBrushSizeChooserWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBrushSizeChooserWidget(final Context context,
                                            final AttributeSet attrs,
                                            final int defStyle) {
        super(context, attrs, defStyle);
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////  Public Methods  ///////////////////////////
    //////////////////////////////////////////////////////////////////////

    public void setListener(final HorizontalBrushSizeChooserListener listener) {
        m_listener = listener;
    }

    public void updateToggleRect() {
        // The value is inverted, so 1 puts the toggle at the left edge and 0 at the right edge.
        // Example: offset 20, width 200, value 0.25 gives x = 20 + 0.75*200 = 170. The rect is a
        // square of side 2*radius centred on the bar's middle line.
        float adjustedCurrentValue = (1f - m_currentValue);
        float trackerPositionX = m_barXOffset + (adjustedCurrentValue * m_barWidth);
        m_toggleRect = new RectF(trackerPositionX - m_toggleRadius, m_barCenterY - m_toggleRadius,
                trackerPositionX + m_toggleRadius, m_barCenterY + m_toggleRadius);
    }

    public float getCurrentBrushSize() {
        float diffBetweenMaxAndMinBrushSize = m_maxBrushSize - m_minBrushSize;
        // This is a linear blend between the pixel dimens. Example: min 4, max 40, value 0.5 gives
        // 22.
        float currentActualBrushSize = m_minBrushSize + (diffBetweenMaxAndMinBrushSize * m_currentValue);
        return currentActualBrushSize;
    }

    /**
     * Nothing is clamped here, so the caller keeps the value within 0..1; touch input is clamped
     * separately. Before init the bar offsets are still 0, and init rebuilds the rect. This does
     * not invalidate, so the new position appears on the next draw.
     */
    public void setCurrentValue(float currentValue) {
        m_currentValue = currentValue;
        updateToggleRect();
    }

    public void setCurrentBrushColor(final int brushColor) {
        m_currentBrushColor = brushColor;
        invalidate();
    }

    public void onShown() {
        showBrushPreview();
    }

    public void onHidden() {
        hideBrushPreview();
    }

    /**
     * This runs from the first onDraw because getWidth/getHeight are 0 before layout. The guard
     * makes it run once only, so a later size change does not move the bar.
     */
    private void init() {
        if (m_initialized) {
            return;
        }
        m_initialized = true;

        m_totalWidth = getWidth();
        m_totalHeight = getHeight();

        m_centerX = (float)m_totalWidth / 2f;
        m_centerY = (float)m_totalHeight / 2f;

        // Load min and max brush size dimens
        m_minBrushSize = getResources().getDimensionPixelSize(R.dimen.min_brush_size);
        m_maxBrushSize = getResources().getDimensionPixelSize(R.dimen.max_brush_size);

        // Load brush size widget offset values and bar height values from dimen.
        m_barXOffset = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_x_offset);
        m_barYOffsetDimen = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_y_offset);
        m_toggleRadius = getResources().getDimensionPixelSize(R.dimen.brush_size_toggle_radius);
        m_barFullHeight = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_max_height);
        // The bar's bottom edge sits m_barYOffsetDimen above the view's bottom. Example: height
        // 200, offset 16, bar height 40 gives a top at 144 and a centre at 164.
        m_barYOffset = m_totalHeight - (m_barYOffsetDimen + m_barFullHeight);
        m_barCenterY = m_barYOffset + (m_barFullHeight / 2f);
        // Load min and max height set in the dimen
        m_barMaxHeight = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_max_height);
        m_barMinHeight = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_min_height);
        // Total width of the bar
        m_barWidth = m_totalWidth - (m_barXOffset * 2);
        // Calculate y value for the brush size
        m_brushCenterY = m_barCenterY - m_maxBrushSize;
        // Center point (x) of the bar for the brush size
        m_brushCenterX = m_centerX;

        // Create and initialize paint objects
        // Create color objects for min and max values
        m_barMaxColor = ContextCompat.getColor(getContext(), R.color.bar_max_color);
        m_barMinColor = ContextCompat.getColor(getContext(), R.color.bar_min_color);
        m_toggleColor = ContextCompat.getColor(getContext(), R.color.bar_toggle_color);

        // Instantiate the paint object and configure them with the colorValue
        m_barPaint = new Paint();
        m_barPaint.setColor(m_barMaxColor);
        m_barPaint.setAntiAlias(true);
        m_barPaint.setStyle(Paint.Style.FILL);

        m_togglePaint = new Paint();
        m_togglePaint.setColor(m_toggleColor);
        m_togglePaint.setAntiAlias(true);
        m_togglePaint.setStyle(Paint.Style.FILL);

        m_colorPreviewPaint = new Paint();
        m_colorPreviewPaint.setColor(m_toggleColor);
        m_colorPreviewPaint.setAntiAlias(true);
        m_colorPreviewPaint.setStyle(Paint.Style.FILL);

        m_colorPreviewRect = new RectF(0, 0, 0, 0);

        // This must come after the bar offsets, radius and centre Y are set, because the rect is
        // built from them.
        updateToggleRect();

        // Touches are attached only here, so the view ignores input until it has been drawn once.
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (!m_initialized) {
            init();
        }

        float triangleTop = m_barYOffset;
        float triangleBottom = m_barYOffset + m_barFullHeight;
        float triangleRightX = m_barXOffset + m_barWidth;

        // Three points make a triangle whose fill closes it implicitly; its wide end is at the
        // left, where the value is largest.
        Path rectPath = new Path();
        rectPath.moveTo(m_barXOffset, triangleTop);
        rectPath.lineTo(m_barXOffset, triangleBottom);
        rectPath.lineTo(triangleRightX, m_barCenterY);

        canvas.drawPath(rectPath, m_barPaint);
        canvas.drawOval(m_toggleRect, m_togglePaint);

        if (m_showingBrush) {
            m_colorPreviewPaint.setColor(Color.WHITE);
            // The preview diameter equals the current brush size in pixels.
            float colorPreviewSize = getCurrentBrushSize();
            float colorPreviewCenterX = m_toggleRect.left + (m_toggleRect.right - m_toggleRect.left) / 2f;
            // The preview centre sits 0.55 * max size above the toggle top. A preview at full size
            // therefore keeps a gap of 0.05 * max. Example: max 40 puts the centre 22 px above,
            // and the largest circle (radius 20) ends 2 px above the toggle.
            float colorPreviewCenterY = m_toggleRect.top - ((m_maxBrushSize * 1.1f) / 2f);
            float colorPreviewTop = colorPreviewCenterY - (colorPreviewSize / 2f);
            float colorPreviewLeft = colorPreviewCenterX - (colorPreviewSize / 2f);
            m_colorPreviewRect.left = colorPreviewLeft;
            m_colorPreviewRect.top = colorPreviewTop;
            m_colorPreviewRect.right = colorPreviewLeft + colorPreviewSize;
            m_colorPreviewRect.bottom = colorPreviewTop + colorPreviewSize;

            canvas.drawOval(m_colorPreviewRect, m_colorPreviewPaint);
        }
    }

    @Override
    public void onAnimationStep(final float percentageComplete, final PPDrawAnimation animationObject) {
        // Animations are told apart by identity. Once a field is nulled at finish, further
        // callbacks from that object are ignored.
        if (animationObject == m_showBrushAnimation) {
            m_showingBrushPercentage = percentageComplete;
            invalidate();
        }
        else if (animationObject == m_hideBrushAnimation) {
            m_showingBrushPercentage = percentageComplete;
            invalidate();
        }
    }

    @Override
    public void onAnimationFinished(final PPDrawAnimation animationObject) {
        // Snapping to the exact end value and dropping the reference lets showBrushPreview start a
        // new animation.
        if (animationObject == m_showBrushAnimation) {
            m_showingBrushPercentage = 1f;
            m_showBrushAnimation = null;
            invalidate();
        }
        else if (animationObject == m_hideBrushAnimation) {
            m_showingBrushPercentage = 0f;
            m_hideBrushAnimation = null;
            // Clearing this stops onDraw from drawing the preview.
            m_showingBrush = false;
            invalidate();
        }
    }


    //////////////////////////////////////////////////////////////////////
    ////////////////////////// Private Methods  //////////////////////////
    //////////////////////////////////////////////////////////////////////

    private void showBrushPreview() {
        // The guard stops stacked animations. The flag is set at once, so the preview is drawn
        // from the first frame; it stays set until a hide animation finishes.
        if (!m_showingBrush && m_showBrushAnimation == null) {
            m_showBrushAnimation = new PPDrawAnimation(new DecelerateInterpolator(), 400L, this);
            m_showBrushAnimation.setAnimationListener(this);
            startAnimation(m_showBrushAnimation);
            m_showingBrush = true;
        }
    }

    private void hideBrushPreview() {
    }

    /**
     * Only x matters; y is ignored. Example: with offset 20 and width 200, a touch at x=70 gives
     * 0.25 along the bar and a value of 0.75. A touch at x=5 clamps to 0 and gives a value of 1.
     */
    private void moveTrackerForTouchEvent(final float touchXValue, final float touchYValue) {
        float percentMovedAlongBar = (touchXValue - m_barXOffset) / m_barWidth;
        if (percentMovedAlongBar < 0) {
            percentMovedAlongBar = 0;
        }
        else if (percentMovedAlongBar > 1f) {
            percentMovedAlongBar = 1f;
        }

        m_currentValue = 1f - percentMovedAlongBar;

        // Keep the brush indicator x position within the bar
        m_brushCenterX = Math.min(Math.max(m_barXOffset, touchXValue), m_barXOffset + m_barWidth);
        updateToggleRect();

        invalidate();
    }

    /**
     * Only single-pointer events move the toggle. Moves are tracked only after a down has been
     * seen. The final position is applied before the listener hears of an up or a cancel.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Handle single touch events
        if (event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                m_draggingToggle = true;
                moveTrackerForTouchEvent(event.getX(), event.getY());
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (m_draggingToggle) {
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP ||
                     event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (m_draggingToggle) {
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                    if (m_listener != null) {
                        m_listener.brushSizeChooseFinished(this);
                    }
                }
            }
        }

        // Every event is consumed, including multi-touch ones, so this view keeps receiving the
        // rest of the gesture.
        return true;
    }
}
