/*
 * Shows a bitmap as a draw object that fills a RelativeLayout parent. The object keeps its own
 * mutable ARGB_8888 copy of each bitmap passed in, so the caller's bitmap is left untouched, and
 * cleanUp recycles that copy.
 */
package com.zennerix.ppdrawing.view.draw_objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StillImageDrawObject
    extends BaseDrawObject
{
    private Bitmap  m_objectImage;
    private Paint   m_drawPaint;

    public StillImageDrawObject(final Context context, final Bitmap imageBitmap)
    {
        this(context, (AttributeSet) null);

        m_objectImage = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                        RelativeLayout.LayoutParams.MATCH_PARENT));
        setImageBitmap(m_objectImage);
    }

    public StillImageDrawObject(final Context context)
    {
        this(context, (AttributeSet) null);
    }

    public StillImageDrawObject(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StillImageDrawObject(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * This runs from the base constructor, before this class's field initializers, so a field set
     * here must have no initializer or it would be overwritten afterwards.
     */
    protected void setupView()
    {
        super.setupView();

        m_drawPaint = new Paint();
    }

    public void updateWithImage(final Bitmap imageBitmap)
    {
        m_objectImage = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        setImageBitmap(m_objectImage);

        invalidate();
    }

    public void cleanUp()
    {
        // A second call finds the field null and does nothing.
        if ((null != m_objectImage) && (m_objectImage.isRecycled() == false))
        {
            m_objectImage.recycle();
            m_objectImage = null;
        }
    }
}
