/*
 * Static point helpers for curve drawing: evaluating cubic and quadratic Bezier curves at a
 * parameter t, distances, unit direction vectors, midpoints and an estimated quadratic curve
 * length. Every method returns a new PointF or a float and leaves its arguments unchanged.
 */
package com.zennerix.ppdrawing.util;

import android.graphics.PointF;

public class MathUtil
{
    public static PointF pointForBezierCurve (final PointF p1, final PointF p2, final PointF p3,
                                              final PointF p4, float t)
    {
        float finalX, finalY;

//        f(t) = p1*(1-t)^3 + 3*p2*t*(1 -t)^2 + 3*p3*t^2*(1-t) + p4*t^3

        float oneMinusT = 1.0f - t;
        float oneMinusTPow3 = oneMinusT * oneMinusT * oneMinusT;
        finalX = p1.x * oneMinusTPow3;
        finalY = p1.y * oneMinusTPow3;

        float tPow2 = t * t;
        // 3(1-t)t is shared by the two middle terms: times (1-t) it gives p2's weight, times t
        // gives p3's; at t = 0.5 the four weights are 0.125, 0.375, 0.375, 0.125.
        float multiplier = 3.0f * oneMinusT * t;
        finalX += p2.x * multiplier * oneMinusT;
        finalY += p2.y * multiplier * oneMinusT;
        finalX += p3.x * multiplier * t;
        finalY += p3.y * multiplier * t;

        float tPow3 = tPow2 * t;
        finalX += p4.x * tPow3;
        finalY += p4.y * tPow3;

        return new PointF(finalX, finalY);
    }

    public static PointF unitDistanceFromPoint (final PointF p1, final PointF p2)
    {
        float distance = distanceFromPoint(p1, p2);
        // Coincident points give distance 0, and returning (0, 0) avoids dividing by it; e.g. from
        // (0,0) to (3,4) the distance is 5 and the result (0.6, 0.8).
        if (distance > 0)
        {
            return new PointF((p2.x - p1.x) / distance, (p2.y - p1.y) / distance);
        }
        return new PointF(0.0f, 0.0f);
    }

    public static float distanceFromPoint (final PointF p1, final PointF p2)
    {
//        Return the distance between 2 points
        float x = Math.abs(p2.x - p1.x);
        float y = Math.abs(p2.y - p1.y);

        return (float)Math.sqrt(x * x + y * y);
    }

    public static PointF midPointFrom (PointF p1, PointF p2)
    {
        return new PointF((p1.x + p2.x) * 0.5f, (p1.y + p2.y) * 0.5f);
    }

    public static PointF pointForQuadCurve (PointF p0, PointF p1, PointF p2, float t)
    {
        double oneMinusT, finalX, finalY;

//        f(t) = (1 - t)^2 * p0 + 2 * (1 - t) * t * p1 + t ^ 2 * p2

        oneMinusT = 1.0 - t;
        finalX = oneMinusT * oneMinusT * p0.x;
        finalX += 2f * oneMinusT * t * p1.x;
        finalX += t * t * p2.x;

        finalY = oneMinusT * oneMinusT * p0.y;
        finalY += 2f * oneMinusT *t * p1.y;
        finalY += t * t * p2.y;

        return new PointF((float)finalX, (float)finalY);
    }

    public static float roughQuadCurveLength (PointF p0, PointF p1, PointF p2)
    {
        float a = distanceFromPoint(p0, p1);
        float b = distanceFromPoint(p1, p2);
        float c = distanceFromPoint(p0, p2);

        // Blends the chord c with the control polygon a + b, between which a quadratic curve's
        // length lies; e.g. (0,0), (3,4), (6,0) give a = b = 5, c = 6 and 7.26.
        return 0.66f * c + 0.33f * (a + b);
    }
}
