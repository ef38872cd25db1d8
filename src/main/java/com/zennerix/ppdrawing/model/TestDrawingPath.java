/*
 * Draws the same spaced cubic Bézier stroke as DrawingPath and also reports each span's endpoints
 * and control points as a PathSegment to a second listener. The inherited addDrawPoint and
 * finishWithDrawPoint route points into the overridden drawLineWithCurve. For each span it sends
 * the PathSegment first and then the sampled points. The shared state (spacing, leftover distance,
 * last control point and point listener) lives in the parent.
 */
package com.zennerix.ppdrawing.model;

import android.content.Context;
import android.graphics.PointF;

import com.zennerix.ppdrawing.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class TestDrawingPath extends DrawingPath {

    public interface TestDrawingPathListener {
        void onNewPathSegment(final PathSegment pathSegment);
    }

    private TestDrawingPathListener m_testDrawingPathListener;


    public TestDrawingPath(final Context context) {
        super(context);
    }

    /**
     * This listener is optional; when it is unset, no PathSegment objects are built.
     */
    public void setTestListener(final TestDrawingPathListener listener) {
        m_testDrawingPathListener = listener;
    }

    /**
     * Same sampling as the parent: points step along the line by the spacing, and the remainder
     * carries into the next span.
     */
    @Override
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

    @Override
    protected void drawLineWithCurve(final PointF pA, final PointF pB, final PointF pC, final boolean finishedSequence) {

        final PointF unitPatA = MathUtil.unitDistanceFromPoint(pA, pB);
        final PointF unitPatB = MathUtil.unitDistanceFromPoint(pB, pC);

        PointF tangent = new PointF((unitPatA.x + unitPatB.x)/2, (unitPatA.y + unitPatB.y)/2);
        float distA = MathUtil.distanceFromPoint(pA, pB);
        float distB = MathUtil.distanceFromPoint(pB, pC);
        PointF controlPointAfter = new PointF(pB.x + (tangent.x * distB * CONTROL_MULTIPLIER), pB.y + (tangent.y * distB * CONTROL_MULTIPLIER));
        PointF controlPointBefore = new PointF(pB.x + (-tangent.x * distA * CONTROL_MULTIPLIER), pB.y + (-tangent.y * distA * CONTROL_MULTIPLIER));

        // Kept in a variable so the sampled curve and the reported PathSegment use the same first
        // control; it is pA on the first span, matching the parent's pA, pA call.
        final PointF initialControlPoint;
        if(m_lastControlPoint != null){
            initialControlPoint = m_lastControlPoint;
        } else {
            initialControlPoint = pA;
        }
        // Example: distA 20, spacing 10 and leftover 0 give bezierCurveLength 30, proportions 0,
        // 1/3 and 2/3, and a carried leftover of 0. A distA of 0 emits nothing and leaves the
        // leftover unchanged.
        float bezierCurveLength = distA * 1.5f;
        float leftOverStart = m_leftOverDrawDistance;
        float proportion;
        List<PointF> newPathPoints = new ArrayList();

        while (leftOverStart < bezierCurveLength) {
            proportion = leftOverStart / bezierCurveLength;
            PointF cubicPoint = MathUtil.pointForBezierCurve(pA, initialControlPoint, controlPointBefore, pB, proportion);
            newPathPoints.add(cubicPoint);
            leftOverStart += m_singleDrawDistance;
        }
        // Set before the finishing block, so the closing span starts from this span's outgoing
        // control at pB.
        m_lastControlPoint = controlPointAfter;
        m_leftOverDrawDistance = leftOverStart - bezierCurveLength;

        // Reports the span just sampled, before its points go to the point listener.
        if(m_testDrawingPathListener != null) {
            final PathSegment pathSegment = new PathSegment();
            pathSegment.p1 = pA;
            pathSegment.c1 = initialControlPoint;
            pathSegment.c2 = controlPointBefore;
            pathSegment.p2 = pB;
            m_testDrawingPathListener.onNewPathSegment(pathSegment);
        }

        if(newPathPoints.size() > 0 && m_listener != null) {
            m_listener.drawNewPathPoints(newPathPoints);
        }

        // The closing span runs from pB to pC with pC doubled as the second control and the end,
        // and is emitted as a separate batch.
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

            // Here m_lastControlPoint already holds this call's controlPointAfter, so c1 is that
            // point.
            final PointF priorLastControlPoint = m_lastControlPoint;

            if(m_testDrawingPathListener != null) {
                final PathSegment pathSegment = new PathSegment();
                pathSegment.p1 = pB;
                pathSegment.c1 = priorLastControlPoint;
                pathSegment.c2 = pC;
                pathSegment.p2 = pC;
                m_testDrawingPathListener.onNewPathSegment(pathSegment);
            }

            if(newPathPoints.size() > 0 && m_listener != null) {
                m_listener.drawNewPathPoints(newPathPoints);
            }

            // The leftover from the closing span carries into any later call on this instance.
            m_leftOverDrawDistance = leftOverStart - bezierCurveLength;
        }
    }
}
