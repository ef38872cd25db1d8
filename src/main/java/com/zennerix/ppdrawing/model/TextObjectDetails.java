/*
 * Plain mutable holder describing one text item's position, font, content and integer colour.
 */
package com.zennerix.ppdrawing.model;

import android.graphics.PointF;

public class TextObjectDetails {
    public String identifier;
    public PointF centerPoint;
    public float fontSize;
    public String fontName;
    public String text;
    public int textColor;
}
