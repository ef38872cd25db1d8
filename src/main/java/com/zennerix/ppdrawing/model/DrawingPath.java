/*
 * Turns a stream of input points into evenly spaced points along a smoothed cubic Bézier stroke,
 * handing each batch to a listener. Points go in through addDrawPoint and the stroke ends with
 * finishWithDrawPoint. From the third point on, drawLineWithCurve draws the span between the two
 * previous points, bent by the newest one. The outgoing control point and the leftover spacing
 * distance carry between calls, so joins stay smooth and evenly spaced.
 */
package com.zennerix.ppdrawing.model;

import android.content.Context;
import android.graphics.PointF;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawingPath {
    private static final String TAG = DrawingPath.class.getSimpleName();

    public interface DrawingPathListener {
        void drawNewPathPoints(final List<PointF> newPathPoints);
    }

    protected static final float CONTROL_MULTIPLIER = 0.33f;

    protected DrawingPathListener m_listener;
    /**
     * Spacing between emitted points in pixels; it must be positive or the sampling loops never
     * end.
     */
    protected float m_singleDrawDistance;

    /**
     * Distance into the next span where sampling resumes; it stays at least zero and below the
     * spacing, so even spacing continues across joins.
     */
    protected float m_leftOverDrawDistance;

    protected PointF m_lastDrawnPoint;
    protected PointF m_secondLastDrawnPoint;
    /**
     * Outgoing control from the previous span, reused as the next span's first control; null
     * before the first curve is drawn.
     */
    protected PointF m_lastControlPoint;

    public DrawingPath(final Context context) {
        m_singleDrawDistance = context.getResources().getDimensionPixelSize(R.dimen.single_draw_distance);
    }

    public void setListener(final DrawingPathListener listener) {
        m_listener = listener;
    }

    /**
     * The first two points are only buffered, because a span is drawn only once the point after it
     * is known. Nothing in this class clears these buffered points.
     */
    public void addDrawPoint(final PointF drawPoint) {
        if(m_lastDrawnPoint == null) {
            m_lastDrawnPoint = drawPoint;
        } else if(m_secondLastDrawnPoint == null) {
            m_secondLastDrawnPoint = m_lastDrawnPoint;
            m_lastDrawnPoint = drawPoint;
        } else {
            drawLineWithCurve(m_secondLastDrawnPoint, m_lastDrawnPoint, drawPoint, false);
            m_secondLastDrawnPoint = m_lastDrawnPoint;
            m_lastDrawnPoint = drawPoint;
        }
    }

    public void finishWithDrawPoint(final PointF drawPoint) {
        // With fewer than two buffered points no curve exists, so just the final point is emitted,
        // and only if a listener is set.
        if(m_lastDrawnPoint == null || m_secondLastDrawnPoint == null) {
            if(m_listener != null) {
                final List<PointF> onePointPath = new ArrayList();
                onePointPath.add(drawPoint);
                m_listener.drawNewPathPoints(onePointPath);
            }
        } else {
            drawLineWithCurve(m_secondLastDrawnPoint, m_lastDrawnPoint, drawPoint, true);
            m_secondLastDrawnPoint = m_lastDrawnPoint;
            m_lastDrawnPoint = drawPoint;
        }
    }

    /**
     * Samples a straight line by scaling the unitDistanceFromPoint result by the running distance.
     * Example: spacing 10, leftover 0 and length 25 give points at 0, 10 and 20, with leftover 5.
     */
    protected void drawLine(final PointF fromPoint, final PointF toPoint) {
        final PointF cumulativeDistance = MathUtil.unitDistanceFromPoint(fromPoint, toPoint);
        final float distance = MathUtil.distanceFromPoint(fromPoint, toPoint);
        float leftOverStart = m_leftOverDrawDistance;
        float proportion;
        final List<PointF> newPathPoints = new ArrayList();

        while (leftOverStart < distance) {
            proportion = leftOverStart;
            newPathPoints.add(new PointF(fromPoint.x + (cumulativeDistance.x * proportion),
                    fromPoint.y + (cumulativeDistance.y * proportion)));
            leftOverStart += m_singleDrawDistance;
        }
        m_leftOverDrawDistance = leftOverStart - distance;

        if(newPathPoints.size() > 0 && m_listener != null) {
            m_listener.drawNewPathPoints(newPathPoints);
        }
    }

    protected void drawLineWithCurve(final PointF pA, final PointF pB, final PointF pC, final boolean finishedSequence) {
        // cubic bezier from pA to pB, control points placed along the averaged direction at pB
        final PointF unitPatA = MathUtil.unitDistanceFromPoint(pA, pB);
        final PointF unitPatB = MathUtil.unitDistanceFromPoint(pB, pC);

        // Both control points sit on this averaged tangent, on opposite sides of pB, so adjacent
        // spans meet without a kink.
        PointF tangent = new PointF((unitPatA.x + unitPatB.x)/2, (unitPatA.y + unitPatB.y)/2);
        float distA = MathUtil.distanceFromPoint(pA, pB);
        float distB = MathUtil.distanceFromPoint(pB, pC);
        PointF controlPointAfter = new PointF(pB.x + (tangent.x * distB * CONTROL_MULTIPLIER), pB.y + (tangent.y * distB * CONTROL_MULTIPLIER));
        PointF controlPointBefore = new PointF(pB.x + (-tangent.x * distA * CONTROL_MULTIPLIER), pB.y + (-tangent.y * distA * CONTROL_MULTIPLIER));

        // Length is estimated as 1.5 times the chord, and sampling is even in the curve parameter.
        // Example: distA 20, spacing 10 and leftover 0 give proportions 0, 1/3 and 2/3, with
        // leftover 0.
        float bezierCurveLength = distA * 1.5f;
        float leftOverStart = m_leftOverDrawDistance;
        float proportion;
        List<PointF> newPathPoints = new ArrayList();

        while (leftOverStart < bezierCurveLength) {
            proportion = leftOverStart / bezierCurveLength;
            PointF cubicPoint;
            // With no earlier outgoing control, the first span uses pA as its own first control.
            if(m_lastControlPoint == null){
                cubicPoint = MathUtil.pointForBezierCurve(pA, pA, controlPointBefore, pB, proportion);
            } else {
                cubicPoint = MathUtil.pointForBezierCurve(pA, m_lastControlPoint, controlPointBefore, pB, proportion);
            }
            newPathPoints.add(cubicPoint);
            leftOverStart += m_singleDrawDistance;
        }
        m_lastControlPoint = controlPointAfter;
        m_leftOverDrawDistance = leftOverStart - bezierCurveLength;


        if(newPathPoints.size() > 0 && m_listener != null) {
            m_listener.drawNewPathPoints(newPathPoints);
        }

        // Finishing also draws pB to pC as a separate batch, using this call's outgoing control
        // and pC doubled as the end controls.
        if(finishedSequence) {
            //finish the curve now
            bezierCurveLength = distB * 1.5f;
            leftOverStart = m_leftOverDrawDistance;
            newPathPoints = new ArrayList();

            while (leftOverStart < bezierCurveLength) {
                proportion = leftOverStart / bezierCurveLength;
                PointF cubicPoint = MathUtil.pointForBezierCurve(pB, m_lastControlPoint, pC, pC, proportion);
                newPathPoints.add(cubicPoint);
                leftOverStart += m_singleDrawDistance;
            }

            if(newPathPoints.size() > 0 && m_listener != null) {
                m_listener.drawNewPathPoints(newPathPoints);
            }

            m_leftOverDrawDistance = leftOverStart - bezierCurveLength;
        }
    }
}
