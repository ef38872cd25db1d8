/*
 * Stateless geometry and sizing helpers for screen points, photo and view proportions, and map
 * polygons. listByReducingPathPoints simplifies a path by recursing on its own sublists and
 * measuring points with perpendicularDistance. The aspect helpers compare a photo's proportions
 * with a view's. isPointInsidePolygon turns a flat coordinate list into LatLng points and asks
 * PolyUtil for the answer.
 */
package com.zennerix.util.common;

import android.graphics.PointF;
import android.util.Size;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MathUtil {

    /**
     * Linear interpolation: frac 0 gives from, 1 gives to, and values outside 0 to 1 extrapolate.
     */
    public static float interpolateFloats(final float from, final float to, final float frac) {
        float diff = (to - from);
        return from + diff * frac;
    }

    public static int interpolateIntegers(final int from, final int to, final float frac) {
        int diff = to - from;
        // The cast truncates toward zero, so from 0 to 10 with frac 0.25 gives 2, not 3.
        return from + (int)(diff * frac);
    }
    public static long interpolateLongs(final long from, final long to, final double frac) {
        long diff = to - from;
        // Same truncation as the int version, with the product taken in double precision.
        return from + (long)(diff * frac);
    }

    public static PointF calculateMidPoint(final PointF a, final PointF b) {
        float dX = (b.x - a.x) / 2f;
        float dY = (b.y - a.y) / 2f;
        return new PointF(a.x + dX, a.y + dY);
    }

    /**
     * Calculate distance between two points in a plane using Pythagoras.
     */
    public static float calculateDistance(final PointF a, final PointF b) {
        float dX = Math.abs(a.x - b.x);
        float dY = Math.abs(a.y - b.y);
        return (float) Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * Calculate position of point on a circle's edge.
     */
    public static PointF calculateCirclePosition(final PointF center, final float radius, final float angleInDegrees) {
        // Convert from degrees to radians
        double angleInRadians = angleInDegrees / 360.0 * 2 * Math.PI;
        // Angle 0 gives center plus (radius, 0) and 90 gives center plus (0, radius), since the
        // angle turns from +x toward +y.
        float x = (float) Math.cos(angleInRadians) * radius;
        float y = (float) Math.sin(angleInRadians) * radius;
        return new PointF(center.x + x, center.y + y);
    }

    /**
     * Reduce number of points in given path.
     *
     * @return list of points reduced
     */
    public static List<PointF> listByReducingPathPoints(final List<PointF> points, final float quality) {
        // rdp algorithm

        int last = points.size() - 1;
        float maxDistance = 0f;
        int index = 0;
        // Finds the interior point farthest from the chord joining the first and last points.
        for (int n=1; n<last; n++) {
            float distance = perpendicularDistance(points.get(n), points.get(0), points.get(last));
            if (distance > maxDistance) {
                index = n;
                maxDistance = distance;
            }
        }

        List<PointF> newPoints = new ArrayList<>();

        // If that point lies farther than quality, both halves are reduced and joined, dropping
        // the first half's last point because the second half starts with it. For (0,0), (1,1),
        // (2,0) with quality 0.5, (1,1) is 1 from the chord, so all three points return; with
        // quality 2 only the ends remain.
        if (maxDistance > quality) {
            List<PointF> firstPortion = listByReducingPathPoints(points.subList(0, index + 1), quality);
            List<PointF> secondPortion = listByReducingPathPoints(points.subList(index, last + 1), quality);
            newPoints.addAll(firstPortion.subList(0, firstPortion.size()-1));
            newPoints.addAll(secondPortion.subList(0, secondPortion.size()));
        } else {
            newPoints.add(points.get(0));
            newPoints.add(points.get(last));
        }
        return new ArrayList<>(newPoints);
    }

    /**
     * Calculate distance from p1 to the line through p2 and p3, using twice the triangle
     * area from the shoelace formula divided by the length of p2-p3.
     */
    public static float perpendicularDistance(final PointF p1, final PointF p2, final PointF p3) {
        // Shoelace area, made non-negative next. For p1 (0,1), p2 (0,0), p3 (2,0) the area is 1
        // and the base is 2, so the distance is 2 x 1 / 2 = 1.
        float area = 0.5f * (p2.x * p3.y + p3.x * p1.y + p1.x * p2.y - p3.x * p2.y - p1.x * p3.y - p2.x * p1.y);
        area = (area < 0f) ? (area * -1f) : area;
        return 2f * area / (float) Math.sqrt((p2.x - p3.x) * (p2.x - p3.x) +
                                        (p2.y - p3.y) * (p2.y - p3.y));
    }

    /**
     * Calculate multiplier that adjusts photo to fill view.
     */
    public static float getFitAspectRatioMultiplier(final int viewWidth, final int viewHeight,
                                                    final int photoWidth, final int photoHeight,
            final boolean isPhotoPortrait) {
        // Both ratios are long side over short side, so they are at least 1 whatever the
        // orientation; portrait returns photo over view, otherwise view over photo. A 3000x4000
        // photo (1.333) in a 1080x1920 view (1.778) gives 0.75 for portrait and 1.333 otherwise.
        if (isPhotoPortrait) {
            float photoRatio = (photoWidth < photoHeight)? (float)photoHeight / photoWidth : (float)photoWidth / photoHeight;
            float viewRatio = (viewWidth < viewHeight)? (float)viewHeight / viewWidth : (float)viewWidth / viewHeight;

            return photoRatio / viewRatio;
        }
        else {
            float photoRatio = (photoWidth < photoHeight)? (float)photoHeight / photoWidth : (float)photoWidth / photoHeight;
            float viewRatio = (viewWidth < viewHeight)? (float)viewHeight / viewWidth : (float)viewWidth / viewHeight;

            return viewRatio / photoRatio;
        }
    }
    /**
     * Calculate multiplier that adjusts photo to fill view.
     */
    public static float getAspectRatioMultiplier(final int viewWidth, final int viewHeight,
                                                 final int photoWidth, final int photoHeight,
                                                 final boolean isPhotoPortrait) {
        // Ratios here are short side over long side, at most 1, so for the same inputs the result
        // is the reciprocal of getFitAspectRatioMultiplier: 0.75 and 0.5625 give 1.333 for
        // portrait and 0.75 otherwise.
        if (isPhotoPortrait) {
            float photoRatio = (photoWidth < photoHeight)? (float)photoWidth / photoHeight : (float)photoHeight / photoWidth;
            float viewRatio = (viewWidth < viewHeight)? (float)viewWidth / viewHeight : (float)viewHeight / viewWidth;

            return photoRatio / viewRatio;
        }
        else {
            float photoRatio = (photoWidth < photoHeight)? (float)photoWidth / photoHeight : (float)photoHeight / photoWidth;
            float viewRatio = (viewWidth < viewHeight)? (float)viewWidth / viewHeight : (float)viewHeight / viewWidth;

            return viewRatio / photoRatio;
        }
    }

    public static boolean isAspectTallerThanView(final int viewWidth, final int viewHeight,
                                                 final int aspectWidth, final int aspectHeight) {
        // Each ratio is the scale that fits one dimension. A 1080x1920 view with a 9x21 aspect
        // gives 91.4 for height and 120 for width, so the result is true; a 3x4 aspect gives 480
        // against 360 and false.
        float widthRatio = ((float)viewWidth / aspectWidth);
        float heightRatio = ((float) viewHeight / aspectHeight);
        // purely based on ratio -- the smallest ratio will dictate if height is fully occupied
        // by scaled image
        return heightRatio < widthRatio;
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static public class CompareSizesByArea implements Comparator<Size> {

        /**
         * Long.signum turns the area difference into -1, 0 or 1, so sorting orders sizes by
         * ascending area.
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Coordinates come as a flat list of alternating latitude and longitude, so the count must be
     * even; null or fewer than two values give false. The final true asks PolyUtil for geodesic
     * edges.
     */
    public static boolean isPointInsidePolygon(List<Double> polyCoords, LatLng point) {
        if (polyCoords == null || polyCoords.size() < 2) {
            return false;
        }
        PolygonOptions polyOptions = new PolygonOptions();
        int n=0;
        while (n<polyCoords.size()) {
            polyOptions.add(new LatLng(polyCoords.get(n), polyCoords.get(n + 1)));
            n += 2;
        }
        return PolyUtil.containsLocation(point, polyOptions.getPoints(), true);
    }
}
