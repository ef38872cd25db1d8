package com.zennerix.ppdrawing.view.color_choosers;

/**
 * This class contains a color and a boolean value indicating if it is selected.
 */
public class ColorPalletItem
{
    /**
     * ARGB color value. HorizontalColorPallet fills it from its COLORS table.
     */
    public int color;
    public boolean selected;
}
