/*
 * Draws a round color swatch: a white disc with a drop shadow and, inset inside it, a disc filled
 * with the color passed to setColor. Sizes and paints are set up on the first draw from the view's
 * size and dimension resources. It also listens to PPDrawAnimation steps, turning show and hide
 * progress into a 0..1 showing fraction and redrawing.
 */
package com.zennerix.ppdrawing.view.color_choosers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.util.PPDrawAnimation;

public class ColorPreviewView extends View implements PPDrawAnimation.PPAnimationListener
{
    private boolean m_initialized;
    private int m_totalWidth;
    private int m_totalHeight;
    private float m_centerX;
    private float m_centerY;

    private float m_colorPadding;
    private float m_outlinePadding;

    private Paint m_outlinePaint;
    private Paint m_colorPaint;

    private PPDrawAnimation m_showAnimation;
    private PPDrawAnimation m_hideAnimation;

    /**
     * 1 when fully shown and 0 when hidden; hide progress is stored inverted.
     */
    private float m_showingAnimationPercentage;

    private int m_color;

    public ColorPreviewView(Context context)
    {
        this(context, null);
    }

    public ColorPreviewView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorPreviewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void init()
    {
        if(m_initialized)
        {
            return;
        }

        m_initialized = true;

        m_totalWidth = getWidth();
        m_totalHeight = getHeight();

        m_centerX = (float)m_totalWidth/2;
        m_centerY = (float)m_totalHeight/2;

        Context context = getContext();

        m_colorPadding = context.getResources().getDimensionPixelSize(R.dimen.color_preview_padding);
        m_outlinePadding = context.getResources().getDimensionPixelSize(R.dimen.color_preview_outline_padding);

        m_outlinePaint = new Paint();
        m_outlinePaint.setAntiAlias(true);
        m_outlinePaint.setStyle(Paint.Style.FILL);
        m_outlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // Shadow blur is half of the width less the outline padding, offset down by half the
        // outline padding, in semi-transparent black.
        m_outlinePaint.setShadowLayer((m_totalWidth-m_outlinePadding)/2, 0, m_outlinePadding/2, 0x99000000);

        m_colorPaint = new Paint();
        m_colorPaint.setAntiAlias(true);
        m_colorPaint.setStyle(Paint.Style.FILL);
        m_colorPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Only stores the color; onDraw applies it to the paint on each draw, so it can be called
     * before the first draw.
     */
    public void setColor(final int color)
    {
        m_color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The first draw only initializes and draws nothing. It then requests another draw, which
        // shows the swatch.
        if(!m_initialized)
        {
            init();

            invalidate();
            return;
        }

        m_colorPaint.setColor(m_color);

        // The white shadowed disc is inset by the outline padding and the color disc by the color
        // padding; a white ring shows only when the color padding is the larger of the two.
        canvas.drawOval(m_outlinePadding, m_outlinePadding, m_totalWidth - m_outlinePadding, m_totalHeight - m_outlinePadding, m_outlinePaint);
        canvas.drawOval(m_colorPadding, m_colorPadding, m_totalWidth-m_colorPadding, m_totalHeight-m_colorPadding, m_colorPaint);
    }

    @Override
    public void onAnimationStep(float percentage, PPDrawAnimation animationObject)
    {
        if(animationObject == m_showAnimation)
        {
            m_showingAnimationPercentage = percentage;

            invalidate();
        }
        else if(animationObject == m_hideAnimation)
        {
            // Hide progress counts the fraction down: a step of 0.25 leaves 0.75 showing.
            m_showingAnimationPercentage = 1 - percentage;

            invalidate();
        }
    }

    @Override
    public void onAnimationFinished(PPDrawAnimation animationObject)
    {
        // A finished animation sets the end value and drops its reference, so later steps from the
        // same object match neither branch.
        if(animationObject == m_showAnimation)
        {

            m_showingAnimationPercentage = 1.0f;
            m_showAnimation = null;

            invalidate();
        }
        else if(animationObject == m_hideAnimation)
        {
            m_showingAnimationPercentage = 0f;
            m_hideAnimation = null;

            invalidate();
        }
    }
}
