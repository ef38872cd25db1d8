/*
 * An image draw object that also carries text details; setTextObjectDetails writes this view's
 * identifier into the details, so they must be non-null.
 */
package com.zennerix.ppdrawing.view.draw_objects;

import android.content.Context;
import android.graphics.Bitmap;

import com.zennerix.ppdrawing.model.TextObjectDetails;

public class TextDrawObject
    extends StillImageDrawObject
{
    private TextObjectDetails  m_textObjectDetails;

    public TextDrawObject(final Context context, final Bitmap imageBitmap)
    {
        super(context, imageBitmap);
    }

    public void setTextObjectDetails(final TextObjectDetails details)
    {
        m_textObjectDetails = details;
        m_textObjectDetails.identifier = identifier;
    }

    public TextObjectDetails getTextObjectDetails()
    {
        return m_textObjectDetails;
    }
}
