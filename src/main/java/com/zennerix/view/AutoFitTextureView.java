package com.zennerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview that keeps the aspect ratio it is given: it measures to the largest box of that
 * ratio inside the space it gets. Without a ratio it takes the space as it is.
 */
public class AutoFitTextureView extends TextureView {
    private int m_ratioWidth = 0;
    private int m_ratioHeight = 0;

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the proportion of the two sizes counts, so 1920x1080 and 16x9 are the same. A zero in
     * either turns fitting off; negatives throw.
     */
    public void setAspectRatio(final int width, final int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        m_ratioWidth = width;
        m_ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == m_ratioWidth || 0 == m_ratioHeight) {
            setMeasuredDimension(width, height);
        } else if (width < height * m_ratioWidth / m_ratioHeight) {
            setMeasuredDimension(width, width * m_ratioHeight / m_ratioWidth);
        } else {
            setMeasuredDimension(height * m_ratioWidth / m_ratioHeight, height);
        }
    }
}
