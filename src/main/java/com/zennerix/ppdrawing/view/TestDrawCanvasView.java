/*
 * Test canvas that turns single-finger strokes into TestDrawingPath objects and draws what those
 * paths report back. It draws raw points as a gray polyline, each segment's endpoints as a black
 * line, and each endpoint-to-control-point link in red. Setup waits for the first onDraw, because
 * getWidth and getHeight only return the laid-out size after layout. The touch listener is also
 * registered there, so touches are handled only once the view has drawn. Points and segments from
 * all strokes pile up in two lists that this class never clears.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennerix.ppdrawing.model.DrawingPath;
import com.zennerix.ppdrawing.model.PathSegment;
import com.zennerix.ppdrawing.model.TestDrawingPath;

import java.util.ArrayList;
import java.util.List;

public class TestDrawCanvasView extends View implements
        View.OnTouchListener, TestDrawingPath.TestDrawingPathListener, DrawingPath.DrawingPathListener {

    private boolean m_initialized;

    /**
     * Taken once at first draw, so later size changes are not picked up.
     */
    private float m_totalWidth, m_totalHeight;
    private float m_centerX, m_centerY;

    private RectF m_fullRect;

    private TestDrawingPath m_drawingPath;

    private List<PathSegment> m_pathSegments;
    private List<PointF> m_drawPoints;

    private Paint m_pathPaint;
    private Paint m_segmentPaint;
    private Paint m_controlPaint;

    public TestDrawCanvasView(Context context) {
        this(context, null);
    }

    public TestDrawCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestDrawCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once; the flag stops a second call from replacing the lists and dropping what was
     * collected.
     */
    private void init() {
        if (m_initialized) {
            return;
        }
        m_initialized = true;

        m_pathSegments = new ArrayList<>();
        m_drawPoints = new ArrayList<>();

        m_totalWidth = getWidth();
        m_totalHeight = getHeight();
        m_centerX = m_totalWidth / 2f;
        m_centerY = m_totalHeight / 2f;

        m_fullRect = new RectF(0, 0, m_totalWidth, m_totalHeight);

        m_pathPaint = new Paint();
        m_pathPaint.setColor(0xFF999999);
        m_pathPaint.setStyle(Paint.Style.STROKE);
        m_pathPaint.setStrokeWidth(2f);

        m_segmentPaint = new Paint();
        m_segmentPaint.setColor(0xFF000000);
        m_segmentPaint.setStyle(Paint.Style.STROKE);
        m_segmentPaint.setStrokeWidth(2f);

        m_controlPaint = new Paint();
        m_controlPaint.setColor(0xFFFF0000);
        m_controlPaint.setStyle(Paint.Style.STROKE);
        m_controlPaint.setStrokeWidth(2f);


        // Touch handling starts only here, not in the constructors.
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!m_initialized) {
            init();
        }

        if (null == m_pathSegments) {
            return;
        }

        PointF prevPoint = null;
        // Each point is joined to the one before it. Fewer than two points draws nothing, and the
        // last point of one stroke is joined to the first point of the next.
        for (final PointF thisPoint : m_drawPoints) {
            if (null != prevPoint) {
                canvas.drawLine(prevPoint.x, prevPoint.y, thisPoint.x, thisPoint.y, m_pathPaint);
            }
            prevPoint = thisPoint;
        }

        for (final PathSegment segment : m_pathSegments) {
            // Black endpoint line, then red lines from p1 to c1 and from p2 to c2.
            canvas.drawLine(segment.p1.x, segment.p1.y, segment.p2.x, segment.p2.y, m_segmentPaint);
            canvas.drawLine(segment.p1.x, segment.p1.y, segment.c1.x, segment.c1.y, m_controlPaint);
            canvas.drawLine(segment.p2.x, segment.p2.y, segment.c2.x, segment.c2.y, m_controlPaint);
        }

    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // While more than one finger is down, events are consumed but add no points.
        if (event.getPointerCount() != 1) {
            return true;
        }
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN) : {
                // Every down event starts a fresh path; any unfinished one is dropped without
                // being finished.
                m_drawingPath = new TestDrawingPath(getContext());
                m_drawingPath.setTestListener(this);
                m_drawingPath.setListener(this);
                m_drawingPath.addDrawPoint(new PointF(event.getX(), event.getY()));
                break;
            }
            case (MotionEvent.ACTION_MOVE) : {
                if (null != m_drawingPath) {
                    final PointF drawPoint = new PointF(event.getX(), event.getY());
                    m_drawingPath.addDrawPoint(drawPoint);
                }
                break;
            }
            // Up and cancel both finish the path with the final touch position, then clear it so
            // later move events are ignored.
            case (MotionEvent.ACTION_UP) :
            case (MotionEvent.ACTION_CANCEL) : {
                if (null != m_drawingPath) {
                    final PointF drawPoint = new PointF(event.getX(), event.getY());
                    m_drawingPath.finishWithDrawPoint(drawPoint);
                    m_drawingPath = null;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onNewPathSegment(final PathSegment pathSegment) {
        m_pathSegments.add(pathSegment);
        invalidate();
    }

    @Override
    public void drawNewPathPoints(final List<PointF> drawPoints) {
        m_drawPoints.addAll(drawPoints);
    }

}
