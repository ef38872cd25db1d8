/*
 * Plain holder of a crop view's state: the crop rectangle edges, zoom and scroll values, the
 * TouchImageView zoom variables, and whether orientation was swapped.
 */
package com.zennerix.model;

import com.ortiz.touch.TouchImageView;

public class CropImageState
{
    public float                    rectLeft;
    public float                    rectRight;
    public float                    rectTop;
    public float                    rectBottom;
    public float                    zoom;
    public float                    scrollX;
    public float                    scrollY;
    public TouchImageView.ZoomVariables zoomVariables;
    public boolean                  orientationSwapped;
}
