/*
 * Draws an icon followed by a horizontal bar image that is cropped to show a score out of 100.
 * Both bitmaps are decoded from resources in the constructor. Sizes and draw rectangles are built
 * lazily on the first onDraw that has both bitmaps, because only then are the view's width and
 * height known. setScoreValue moves only the right edges of the bar's source and destination
 * rectangles and redraws, so the bar image is revealed from the left rather than stretched.
 */
package com.zennerix.view.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennerix.R;

public class ScoreBarView extends View {
    private static final String TAG = ScoreBarView.class.getSimpleName();

    private float m_scoreValue;
    private float m_scoreBarHeight;
    private float m_barOffsetX;
    private float m_totalWidth;
    private float m_totalHeight;
    private float m_centerY;
    private float m_scoreBarTotalWidth;
    private float m_iconSize;
    private float m_endMargin;
    private float m_iconOffsetX;
    /**
     * Set once by init. It stops the rectangles and paints from being rebuilt, and tells
     * setScoreValue whether the rectangles exist yet.
     */
    private boolean m_initialized;
    private Bitmap m_scoreBarBitmap;
    private Bitmap m_iconBitmap;
    private Rect m_scoreBarSourceRect;
    private RectF m_scoreBarDestRect;
    private RectF m_iconDestRect;
    private Rect m_iconSourceRect;
    private int m_iconResource;
    private Paint m_iconPaint;
    private Paint m_scoreBarImagePaint;

    public ScoreBarView(final Context context) {
        this(context, null);
    }

    public ScoreBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        loadImagesAndAttributes(context, attrs);
    }

    private void loadImagesAndAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreBarView);
        // The first attribute of the ScoreBarView styleable is read as the icon drawable. A value
        // of 0 means none was given; then no icon bitmap is loaded, and onDraw returns without
        // drawing anything.
        final int iconResource = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();

        // Starts full, so the whole bar shows until setScoreValue is called.
        m_scoreValue = 100.0f;
        m_scoreBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scorebar);
        if (iconResource != 0) {
            m_iconBitmap = BitmapFactory.decodeResource(getResources(), iconResource);
        }
    }

    private void init() {
        if (! m_initialized) {
            // Width and height are read only once; a later size change does not rebuild the
            // rectangles because m_initialized stays true.
            m_totalWidth = getWidth();
            m_totalHeight = getHeight();
            m_centerY = m_totalHeight / 2.0f;
            m_barOffsetX = getResources().getDimensionPixelSize(R.dimen.drawer_score_bar_offset_x);
            m_iconOffsetX = getResources().getDimensionPixelSize(R.dimen.drawer_score_bar_icon_start_margin);
            m_iconSize = getResources().getDimensionPixelSize(R.dimen.drawer_score_bar_icon_size);
            m_endMargin = getResources().getDimensionPixelSize(R.dimen.drawer_score_bar_end_margin);
            m_scoreBarHeight = getResources().getDimensionPixelSize(R.dimen.drawer_score_bar_height);
            // The bar runs from its start offset to the end margin; a 300px view with a 40px
            // offset and a 16px end margin gives a 244px bar.
            m_scoreBarTotalWidth = m_totalWidth - (m_endMargin + m_barOffsetX);
            initializeDrawRects();
            m_iconPaint = new Paint();
            m_iconPaint.setAntiAlias(true);
            m_scoreBarImagePaint = new Paint();
            m_scoreBarImagePaint.setAntiAlias(true);
            m_initialized = true;
        }
    }

    private void initializeDrawRects() {
        m_iconSourceRect = new Rect(0, 0, m_iconBitmap.getWidth(), m_iconBitmap.getHeight());
        m_iconDestRect = new RectF(m_iconOffsetX,
                m_centerY - m_iconSize / 2.0f,
                m_iconOffsetX + m_iconSize,
                m_centerY + m_iconSize / 2.0f);
        m_scoreBarSourceRect = new Rect(0, 0, m_scoreBarBitmap.getWidth(), m_scoreBarBitmap.getHeight());
        m_scoreBarDestRect = new RectF(m_barOffsetX,
                m_centerY - m_scoreBarHeight / 2.0f,
                m_barOffsetX + m_scoreBarTotalWidth,
                m_centerY + m_scoreBarHeight / 2.0f);
        updateScoreRects();
    }

    private void updateScoreRects() {
        // Cropping both rectangles by the same fraction keeps the image's scale. For example,
        // score 50 with a 200px bitmap and a 244px bar sets the source right edge to 100 and the
        // destination right edge to the offset plus 122.
        final float scoreFraction = m_scoreValue / 100.0f;
        m_scoreBarSourceRect.right = Math.round(scoreFraction * m_scoreBarBitmap.getWidth());
        m_scoreBarDestRect.right = m_barOffsetX + (m_scoreBarTotalWidth * scoreFraction);
    }

    public void setScoreValue(final float scoreValue) {
        m_scoreValue = scoreValue;

        // Before the first draw the rectangles do not exist yet; the stored value is applied when
        // init calls updateScoreRects.
        if (m_initialized) {
            updateScoreRects();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (! m_initialized) {
            if (m_iconBitmap == null || m_scoreBarBitmap == null) {
                return;
            } else {
                init();
            }
        }

        canvas.drawBitmap(m_iconBitmap, m_iconSourceRect, m_iconDestRect, m_iconPaint);
        canvas.drawBitmap(m_scoreBarBitmap, m_scoreBarSourceRect, m_scoreBarDestRect, m_scoreBarImagePaint);
    }
}
