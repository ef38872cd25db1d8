/*
 * Draws a vertical color bar from a spectrum bitmap resource, with a round dial filled with the
 * color sampled at the dial's height, and reports the chosen color to a listener. Layout is
 * computed on the first draw, once the view has a size. Touches then turn the touch Y into a
 * fraction of the bar, move the dial, resample the bitmap and redraw. While a finger is down, a
 * ColorPreviewView is added to a caller-supplied RelativeLayout beside the widget and follows the
 * dial; on release it shrinks away and the listener gets the final color. setParentLayout and
 * setListener must be called before touches and the first draw for the preview and the initial
 * report to happen.
 */
package com.zennerix.ppdrawing.view.color_choosers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.util.ColorUtil;

public class ColorChooserWidget extends View implements View.OnTouchListener
{
    /**
     * Set once by init; onDraw checks it so geometry is computed only after the view has been
     * given its size.
     */
    private boolean m_initialized;
    private int m_totalWidth;
    private int m_totalHeight;
    private Bitmap m_colorRangeBitmap;
    private Paint m_spectrumPaint;
    private Paint m_colorChooserPaint;
    private Paint m_colorPaint;
    private Paint m_colorOutlinePaint;

    private RectF m_colorChooserRect;
    private RectF m_colorSpectrumRect;
    private RectF m_colorDialOuterRect;
    private RectF m_colorDialInnerRect;

    private Rect m_spectrumBitmapRect;
    private float m_centerX;
    private float m_centerY;

    /**
     * Pixel sizes read from dimension resources in init; all layout rects are derived from them
     * and the view size.
     */
    private float m_colorChooserThickness;
    private float m_outlineThickness;
    private float m_outlinePadding;
    private float m_colorDialRadius;
    private float m_colorDialInnerRadius;
    private float m_colorDialOutlineThickness;
    private float m_verticalPadding;
    private int m_outlineColor;
    private int m_dialOutlineColor;

    private float m_colorBarHeight;

    /**
     * Dial position as a fraction of the bar height, 0 at the top of the bar and 1 at the bottom;
     * starts at 0.5 and is clamped to 0..1 by moveTrackerForTouchEvent.
     */
    private float m_toggleYPercentage;

    private PointF m_dialCenter;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; move and release events are ignored
     * while it is false.
     */
    private boolean m_draggingDial;

    private ColorChooserWidgetListener m_listener;

    private float m_previewViewSize;
    /**
     * Null when no preview is shown; a new one replaces it on each touch down.
     */
    ColorPreviewView m_colorPreviewView;
    private RelativeLayout m_parentLayout;

    /**
     * Color under the dial, recomputed by calculateDialCenterPoint each time the dial moves.
     */
    private int m_currentSelectedColor;

    public ColorChooserWidget(Context context)
    {
        this(context, null);
    }

    public ColorChooserWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorChooserWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads getWidth and getHeight, so it must run after layout; onDraw calls it on the first
     * draw. Later size changes are not picked up because the flag stops a second run.
     */
    private void init()
    {
        if(m_initialized)
        {
            return;
        }

        m_initialized = true;

        // Both the spectrum drawing and the color sampling use this bitmap.
        m_colorRangeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.color_spectrum);

        m_totalWidth = getWidth();
        m_totalHeight = getHeight();

        m_centerX = (float)m_totalWidth/2;
        m_centerY = (float)m_totalHeight/2;

        Context context = getContext();

        m_colorChooserThickness = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_thickness);
        m_outlineThickness = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_outline_thickness);
        m_outlinePadding = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_outline_padding);
        m_colorDialRadius = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_dial_radius);
        m_colorDialInnerRadius = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_dial_inner_radius);
        m_colorDialOutlineThickness = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_dial_outline_thickness);
        m_verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_dial_vertical_padding);
        m_previewViewSize = context.getResources().getDimensionPixelSize(R.dimen.color_chooser_preview_view_size);

        m_outlineColor = ContextCompat.getColor(getContext(), R.color.color_chooser_outline_color);
        m_dialOutlineColor = ContextCompat.getColor(getContext(), R.color.color_chooser_outline_color);

        m_spectrumPaint = new Paint();
        m_spectrumPaint.setAntiAlias(true);

        m_colorChooserPaint = new Paint();
        m_colorChooserPaint.setAntiAlias(true);
        m_colorChooserPaint.setColor(m_outlineColor);
        m_colorChooserPaint.setStyle(Paint.Style.FILL);

        m_colorPaint = new Paint();
        m_colorPaint.setAntiAlias(true);
        m_colorPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        m_colorPaint.setStyle(Paint.Style.FILL);

        m_colorOutlinePaint = new Paint();
        m_colorOutlinePaint.setAntiAlias(true);
        m_colorOutlinePaint.setColor(m_dialOutlineColor);
        m_colorOutlinePaint.setStyle(Paint.Style.FILL);

        // Outline bar: one thickness wide, centered horizontally, spanning the height minus the
        // vertical padding at top and bottom. Example: width 200, thickness 40, padding 20, height
        // 500 gives (80, 20, 120, 480).
        m_colorChooserRect = new RectF(m_centerX - (m_colorChooserThickness/2), m_verticalPadding,
            m_centerX - (m_colorChooserThickness/2) + m_colorChooserThickness, m_totalHeight - m_verticalPadding);

        // The spectrum is inset by the outline padding on every side, so a ring of the outline
        // paint shows around it; with outline padding 4 the example above gives (84, 24, 116,
        // 476).
        m_colorSpectrumRect = new RectF(m_centerX - ((m_colorChooserThickness - (m_outlinePadding*2))/2),
                m_verticalPadding + m_outlinePadding,
                m_centerX + ((m_colorChooserThickness - (m_outlinePadding*2))/2),
                m_totalHeight - (m_verticalPadding + m_outlinePadding));

        // Source rect covering the whole bitmap, so drawBitmap stretches all of it into the
        // spectrum rect.
        m_spectrumBitmapRect = new Rect(0, 0, m_colorRangeBitmap.getWidth(), m_colorRangeBitmap.getHeight());

        m_toggleYPercentage = .5f;

        // Bar height used to convert between Y and fraction, excluding both paddings: 500 - 40 =
        // 460 in the example.
        m_colorBarHeight = (m_totalHeight - (m_verticalPadding*2));

        calculateDialCenterPoint();

        // Reports the starting color, sampled at the middle, once on the first draw.
        if(m_listener != null)
        {
            m_listener.onColorSelected(m_currentSelectedColor);
        }

        // Touch handling is attached only here, so the widget handles no touches before its first
        // draw.
        setOnTouchListener(this);
    }

    public void setParentLayout(final RelativeLayout parentLayout)
    {
        m_parentLayout = parentLayout;
    }

    public void setListener(final ColorChooserWidgetListener listener)
    {
        m_listener = listener;
    }

    /**
     * Dial Y is the top padding plus the fraction of the bar height: 20 + 0.5 * 460 = 250 in the
     * example. Both dial ovals are centered there, and the color is sampled from the middle column
     * of the bitmap.
     */
    private void calculateDialCenterPoint()
    {
        m_dialCenter = new PointF(m_centerX, m_verticalPadding + (m_toggleYPercentage*m_colorBarHeight));
        m_colorDialOuterRect = new RectF(m_dialCenter.x - m_colorDialRadius, m_dialCenter.y - m_colorDialRadius,
            m_dialCenter.x + m_colorDialRadius, m_dialCenter.y + m_colorDialRadius);
        m_colorDialInnerRect = new RectF(m_dialCenter.x - m_colorDialInnerRadius, m_dialCenter.y - m_colorDialInnerRadius,
            m_dialCenter.x + m_colorDialInnerRadius, m_dialCenter.y + m_colorDialInnerRadius);

        // The sampling row is the same fraction of the bitmap height, clamped to 3..height-2. For
        // a 100-pixel bitmap, fraction 1 gives 100, clamped to 98, and fraction 0 gives 0, raised
        // to 3.
        float yPercent = m_colorRangeBitmap.getHeight()*m_toggleYPercentage;
        if(yPercent < 3)
        {
            yPercent = 3;
        }
        else if(yPercent > m_colorRangeBitmap.getHeight() - 2)
        {
            yPercent = m_colorRangeBitmap.getHeight() - 2;
        }

        m_currentSelectedColor = ColorUtil.getPixelColorFromBitmap(m_colorRangeBitmap, new Point(m_colorRangeBitmap.getWidth()/2, Math.round(yPercent)));

        // Keeps the preview swatch in the same color as the dial while dragging.
        if(m_colorPreviewView != null)
        {
            m_colorPreviewView.setColor(m_currentSelectedColor);
        }
    }

    /**
     * Replaces any preview with a new one, places it left of the widget at the touch height, and
     * grows it from 1% to full size over 300 ms.
     */
    private void addColorPreviewViewForTouchY(final float touchY)
    {
        if(m_parentLayout == null)
        {
            return;
        }

        // Removed at once, without the shrink animation, so the parent holds at most one preview
        // from this widget.
        if(m_colorPreviewView != null)
        {
            m_parentLayout.removeView(m_colorPreviewView);
            m_colorPreviewView = null;
        }

        int previewSize = getResources().getDimensionPixelSize(R.dimen.color_chooser_preview_view_size);
        m_colorPreviewView = new ColorPreviewView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize, previewSize);
        m_colorPreviewView.setLayoutParams(layoutParams);
        m_parentLayout.addView(m_colorPreviewView);

        int myLocation[] = new int[2];
        getLocationInWindow(myLocation);

        // One and a half preview sizes left of the widget, centered on the touch. Example: widget
        // at (300, 400), size 60, touch Y 100 gives X = 300 - 90 = 210 and Y = 400 + 100 - 30 =
        // 470.
        float previewX = (myLocation[0] - (previewSize*1.5f));
        float previewY = (myLocation[1] + touchY) - (previewSize/2f);

        m_colorPreviewView.setX(previewX);
        m_colorPreviewView.setY(previewY);

        float targetAnimationXPercent = (previewSize*1.5f)/m_parentLayout.getWidth();
        float targetAnimationYPercent = (previewSize/2f)/m_parentLayout.getHeight();

        // The parent width and height cancel out, leaving self-relative pivots of 1.5 and 0.5: one
        // and a half sizes right of the preview's left edge, at its vertical middle.
        float pivotXPercent = targetAnimationXPercent * (m_parentLayout.getWidth()/((float)previewSize));
        float pivotYPercent = targetAnimationYPercent * (m_parentLayout.getHeight()/((float)previewSize));

        // With X pivot 1.5 sizes right of the preview's left edge, the pivot lands on the widget's
        // left edge at touch height, so the swatch grows out of that point; fillAfter keeps the
        // full scale after the animation ends.
        Animation animation = new ScaleAnimation(0.01f, 1, 0.01f, 1, ScaleAnimation.RELATIVE_TO_SELF, pivotXPercent, ScaleAnimation.RELATIVE_TO_SELF, pivotYPercent);
        animation.setFillAfter(true);
        animation.setDuration(300);
        m_colorPreviewView.startAnimation(animation);
    }

    /**
     * Only Y is updated, so the preview tracks the dial vertically and keeps the X set when it was
     * added.
     */
    public void updateColorPreviewPosition()
    {
        if(m_parentLayout == null)
        {
            return;
        }

        if(m_colorPreviewView != null)
        {
            int myLocation[] = new int[2];
            getLocationInWindow(myLocation);

            float previewY = (myLocation[1] + m_dialCenter.y) - (m_colorPreviewView.getHeight()/2f);

            m_colorPreviewView.setY(previewY);
        }
    }

    /**
     * Runs the reverse of the grow animation from the same pivot, then removes the view from the
     * parent when it ends.
     */
    public void removeColorPreviewView()
    {
        if(m_parentLayout == null)
        {
            return;
        }

        if(m_colorPreviewView != null)
        {
            float targetAnimationXPercent = (m_colorPreviewView.getWidth()*1.5f)/m_parentLayout.getWidth();
            float targetAnimationYPercent = (m_colorPreviewView.getHeight()/2f)/m_parentLayout.getHeight();

            float pivotXPercent = targetAnimationXPercent * (m_parentLayout.getWidth()/((float)m_colorPreviewView.getWidth()));
            float pivotYPercent = targetAnimationYPercent * (m_parentLayout.getHeight()/((float)m_colorPreviewView.getHeight()));

            // Captured so the end callback removes this view even if a new touch has already put
            // another preview in m_colorPreviewView.
            final ColorPreviewView shrinkingPreviewView = m_colorPreviewView;
            Animation animation = new ScaleAnimation(1, 0.01f, 1, 0.01f, ScaleAnimation.RELATIVE_TO_SELF, pivotXPercent, ScaleAnimation.RELATIVE_TO_SELF, pivotYPercent);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    m_parentLayout.removeView(shrinkingPreviewView);
                    // Clears the field only if no newer preview has replaced it, so a preview
                    // added mid-animation stays tracked.
                    if(m_colorPreviewView == shrinkingPreviewView)
                    {
                        m_colorPreviewView = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            m_colorPreviewView.startAnimation(animation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(!m_initialized)
        {
            init();
        }

        if(m_colorRangeBitmap == null)
        {
            return;
        }

        // Draw order matters: outline bar, spectrum on top of it, dial outline, then the dial fill
        // in the selected color. Corner radius is a quarter of the thickness.
        canvas.drawRoundRect(m_colorChooserRect, m_colorChooserThickness/4, m_colorChooserThickness/4, m_colorChooserPaint);
        canvas.drawBitmap(m_colorRangeBitmap, m_spectrumBitmapRect, m_colorSpectrumRect, m_spectrumPaint);

        m_colorPaint.setColor(m_currentSelectedColor);
        canvas.drawOval(m_colorDialOuterRect, m_colorOutlinePaint);
        canvas.drawOval(m_colorDialInnerRect, m_colorPaint);
    }

    /**
     * X is ignored. Example: Y 135 with padding 20 and bar 460 gives (135 - 20) / 460 = 0.25; a Y
     * above the bar gives a negative value, clamped to 0.
     */
    private void moveTrackerForTouchEvent(final float xPosition, final float yPosition)
    {
        float toggleYPercentage = (yPosition - m_verticalPadding)/m_colorBarHeight;
        if(toggleYPercentage < 0)
        {
            toggleYPercentage = 0;
        }
        else if(toggleYPercentage > 1)
        {
            toggleYPercentage = 1;
        }
        m_toggleYPercentage = toggleYPercentage;
        calculateDialCenterPoint();

        updateColorPreviewPosition();

        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Events with more than one pointer are skipped but still consumed by the true return
        // below.
        if(event.getPointerCount() == 1)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    m_draggingDial = true;
                    // The preview is added before the dial moves so calculateDialCenterPoint
                    // colors it and updateColorPreviewPosition aligns it to the dial.
                    addColorPreviewViewForTouchY(event.getY());
                    moveTrackerForTouchEvent(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(m_draggingDial)
                    {
                        moveTrackerForTouchEvent(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(m_draggingDial)
                    {
                        // The shrink starts first, and the final move still recolors and
                        // repositions the shrinking view before the listener gets the final color.
                        removeColorPreviewView();
                        moveTrackerForTouchEvent(event.getX(), event.getY());

                        m_draggingDial = false;

                        if(m_listener != null)
                        {
                            m_listener.onColorSelected(m_currentSelectedColor);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning true for every event keeps the whole gesture delivered to this widget.
        return true;
    }

    // == Internal Classes and Interfaces ==

    public interface ColorChooserWidgetListener
    {
        /**
         * Called with the starting color on the first draw and with the current color on each
         * release or cancel of a drag.
         */
        void onColorSelected(final int color);
    }
}
