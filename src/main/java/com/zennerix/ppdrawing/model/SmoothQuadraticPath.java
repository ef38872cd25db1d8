/*
 * Turns a stream of input points into evenly spaced points along a chain of quadratic curves,
 * handing them to a listener. Each point after the second draws one curve with the previous point
 * as control. The curve runs from the midpoint of the two previous points to the midpoint between
 * the previous point and the new one. finishWithDrawPoint adds a straight run to the final point,
 * and leftover spacing carries between calls.
 */
package com.zennerix.ppdrawing.model;

import android.graphics.PointF;

import com.zennerix.ppdrawing.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class SmoothQuadraticPath {

    public interface DrawingPathListener {
        public void drawNewPathPoints(final List<PointF> newPathPoints);
    }

    protected DrawingPathListener m_listener;
    float m_singleDrawDistance;

    float m_leftOverDrawDistance;

    PointF m_lastDrawnPoint;
    PointF m_secondLastDrawnPoint;
    PointF m_lastControlPoint;

    /**
     * eachDistance is the spacing between emitted points and must be positive, or the sampling
     * loops never end.
     */
    public SmoothQuadraticPath(float eachDistance) {
        m_singleDrawDistance = eachDistance;
    }

    public void setListener(DrawingPathListener listener) {
        m_listener = listener;
    }

    /**
     * The first two points are only buffered; each later point closes a curve around the previous
     * one.
     */
    public void addDrawPoint(PointF drawPoint) {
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

    /**
     * Without two buffered points, only the final point is emitted.
     */
    public void finishWithDrawPoint(final PointF drawPoint) {
        if(m_lastDrawnPoint == null || m_secondLastDrawnPoint == null) {
            if(m_listener != null) {
                List<PointF> onePointPath = new ArrayList();
                onePointPath.add(drawPoint);
                m_listener.drawNewPathPoints(onePointPath);
            }
        } else {
            drawLineWithCurve(m_secondLastDrawnPoint, m_lastDrawnPoint, drawPoint, true);
            m_secondLastDrawnPoint = m_lastDrawnPoint;
            m_lastDrawnPoint = drawPoint;
        }
    }



    void drawLineWithCurve(PointF pA, PointF pB, PointF pC, boolean finishedSequence) {

        final PointF unitPatA = MathUtil.unitDistanceFromPoint(pA, pB);
        final PointF unitPatB = MathUtil.unitDistanceFromPoint(pB, pC);

        PointF tangent = new PointF((unitPatA.x + unitPatB.x)/2, (unitPatA.y + unitPatB.y)/2);
        float distA = MathUtil.distanceFromPoint(pA, pB);
        float distB = MathUtil.distanceFromPoint(pB, pC);
        // quadratic curve between the midpoints of the two segments, with pB as control point
        final PointF startMidPoint = MathUtil.midPointFrom(pB, pA);
        final PointF endMidPoint = MathUtil.midPointFrom(pC, pB);
        // The length comes from roughQuadCurveLength over the three original points and sets the
        // proportion step per sample.
        float curveLength = MathUtil.roughQuadCurveLength(pA, pB, pC);
        float leftOverStart = m_leftOverDrawDistance;
        float proportion;
        final List<PointF> newPathPoints = new ArrayList();

        // Each curve starts heading along the segment into pB and ends heading along the segment
        // out of it, so consecutive curves meet at a shared midpoint in a matching direction.
        while (leftOverStart < curveLength) {
            proportion = leftOverStart / curveLength;
            PointF cubicPoint = MathUtil.pointForQuadCurve(startMidPoint, pB, endMidPoint, proportion);
            newPathPoints.add(cubicPoint);
            leftOverStart += m_singleDrawDistance;
        }
        m_leftOverDrawDistance = leftOverStart - curveLength;

        // The final half segment goes into the same batch. Example: distB 10 gives lineLength 5;
        // spacing 2 and leftover 0 then give proportions 0, 0.4 and 0.8, with leftover 1.
        if (finishedSequence) {
            // straight half segment from the last midpoint up to the final point
            float lineLength = distB / 2;
            leftOverStart = m_leftOverDrawDistance;
            while (leftOverStart < lineLength) {
                proportion = leftOverStart / lineLength;
                newPathPoints.add(new PointF(endMidPoint.x + (pC.x - endMidPoint.x) * proportion,
                        endMidPoint.y + (pC.y - endMidPoint.y) * proportion));
                leftOverStart += m_singleDrawDistance;
            }
            m_leftOverDrawDistance = leftOverStart - lineLength;
        }


        // There is one listener call per input point, carrying both the curve samples and any
        // finishing samples.
        if(newPathPoints.size() > 0 && m_listener != null) {
            m_listener.drawNewPathPoints(newPathPoints);
        }

    }
}
