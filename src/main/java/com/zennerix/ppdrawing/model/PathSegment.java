/*
 * Holds the four points TestDrawingPath reports for each cubic span.
 */
package com.zennerix.ppdrawing.model;

import android.graphics.PointF;

public class PathSegment {
    public PointF p1;
    public PointF c1;
    public PointF c2;
    public PointF p2;
}
