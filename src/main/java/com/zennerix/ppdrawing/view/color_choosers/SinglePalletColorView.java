/*
 * Draws one palette swatch as two concentric ovals: a white oval inset by the outline padding,
 * with an oval in the item's color over it inset by the color padding. The item is held by
 * reference, and select and deselect write its selected flag and redraw. onDraw therefore reads
 * the state fresh each time, and while the item is selected it adds a glow in the item's color
 * around the white oval.
 */
package com.zennerix.ppdrawing.view.color_choosers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.ppdrawing.R;

public class SinglePalletColorView
    extends View
{
    private static final String TAG = "SinglePalletColorView";

    private Paint  m_colorPaint;
    private Paint  m_outlinePaint;

    private RectF  m_colorRect;
    private RectF  m_outlineRect;

    private float  m_colorPadding;
    private float  m_outlinePadding;

    /**
     * Shared with the caller; select and deselect change its selected field directly and both need
     * it to be set first.
     */
    private ColorPalletItem  m_colorItem;

    public SinglePalletColorView(final Context context)
    {
        this(context, null);
    }

    public SinglePalletColorView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SinglePalletColorView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView()
    {
        m_colorPadding   = getContext().getResources().getDimensionPixelSize(R.dimen.color_pallet_list_item_color_padding);
        m_outlinePadding = getContext().getResources().getDimensionPixelSize(R.dimen.color_pallet_list_item_outline_padding);

        m_colorRect = new RectF(0, 0, 0, 0);
        m_outlineRect = new RectF(0, 0, 0, 0);

        m_colorPaint = new Paint();
        m_colorPaint.setAntiAlias(true);
        m_colorPaint.setStyle(Paint.Style.FILL);
        
        m_outlinePaint = new Paint();
        m_outlinePaint.setAntiAlias(true);
        m_outlinePaint.setStyle(Paint.Style.FILL);
        m_outlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        // Older Android versions draw shadow layers on shapes such as ovals only in software, so
        // hardware acceleration is turned off for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColorItem(final ColorPalletItem item)
    {
        m_colorItem = item;
    }

    public ColorPalletItem getColorItem()
    {
        return m_colorItem;
    }

    public void deselect()
    {
        m_colorItem.selected = false;
        invalidate();
    }

    public void select()
    {
        m_colorItem.selected = true;
        invalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        if (null == m_colorItem)
        {
            return;
        }

        if (m_colorItem.selected)
        {
            // The glow radius is half the outline padding, e.g. a padding of 8 gives a blur of 4
            // in the swatch's own color.
            m_outlinePaint.setShadowLayer(m_outlinePadding / 2, 0, 0, m_colorItem.color);
        }
        else
        {
            // A radius of zero clears the shadow layer, which matters because the paint is reused
            // from draw to draw.
            m_outlinePaint.setShadowLayer(0, 0, 0, 0);
        }

        m_colorPaint.setColor(m_colorItem.color);

        // The rectangles are recomputed on each draw from the current size; a 100 px view with
        // outline padding 4 and color padding 8 gives a white oval spanning 4..96 and a color oval
        // spanning 8..92, leaving a 4 px white ring.
        m_outlineRect.left = m_outlinePadding;
        m_outlineRect.top  = m_outlinePadding;
        m_outlineRect.right = getWidth() - m_outlinePadding;
        m_outlineRect.bottom = getHeight() - m_outlinePadding;

        m_colorRect.left = m_colorPadding;
        m_colorRect.top  = m_colorPadding;
        m_colorRect.right = getWidth() - m_colorPadding;
        m_colorRect.bottom = getHeight() - m_colorPadding;

        canvas.drawOval(m_outlineRect, m_outlinePaint);
        canvas.drawOval(m_colorRect, m_colorPaint);
    }
}
