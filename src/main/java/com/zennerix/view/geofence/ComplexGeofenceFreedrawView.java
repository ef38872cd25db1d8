/*
 * Lets the user sketch a geofence outline with a finger and passes it to a Listener as a reduced
 * list of points. Each gesture gets a new DrawingPath, which reports points back through
 * drawNewPathPoints; those points are appended to both the point list and the on-screen Path. On
 * lift or cancel the stroke is finished and reduced by MathUtil at the configured detail level. It
 * is reported if at least three points remain, and the stroke is cleared in every case. Setup,
 * including the touch listener, happens on the first onDraw.
 */
package com.zennerix.view.geofence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.ppdrawing.model.DrawingPath;
import com.zennerix.util.common.MathUtil;
import com.zennerix.util.event.EventUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a view that allows the user to draw their own geofence onscreen
 */
public class ComplexGeofenceFreedrawView extends View implements View.OnTouchListener, DrawingPath.DrawingPathListener {
	private static final String TAG = "ComplexGeofenceFreedrawView";
	
	// LISTENER
	public interface Listener {
		void onComplexGeofenceFreedrawComplete(final List<PointF> pathPoints);
	}

	// DRAWING
	private DrawingPath m_drawingPath;
	private List<PointF> m_drawPathPoints;
	private Path m_drawPath;
	
	// VIEW DIMENSIONS
	private float m_totalWidth;
	private float m_totalHeight;	
	private float m_centerX;
	private float m_centerY;
	
	// STYLING
	private Paint m_outlinePaint;
	private int m_outlineColor;
	private float m_freedrawDetailLevel;
	
	// MISC
	private boolean m_initialized;
	private Listener m_listener;
	
	// CONSTRUCTORS
	public ComplexGeofenceFreedrawView(final Context context) {
		this(context, null);
	}

	public ComplexGeofenceFreedrawView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ComplexGeofenceFreedrawView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// VIEW HEIRARCHY	
	private void init() {
		if (m_initialized) {
			return;
		}
		m_initialized = true;
		
		// Set up sizes
		m_totalWidth = getWidth();
		m_totalHeight = getHeight();
		m_centerX = m_totalWidth/2;
		m_centerY = m_totalHeight/2;		
		
		// Set up properties
		m_freedrawDetailLevel = getResources().getDimensionPixelSize(R.dimen.select_location_freedraw_detail);
		
		// Set up geometry
		if (m_outlineColor == 0) {
			// Zero means setColorGeofence was not called before the first draw, so the public
			// stroke colour is used; a colour value of exactly 0 is treated the same way.
			m_outlineColor = EventUtil.getStrokeColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC);
		}
		
		m_outlinePaint = new Paint();
		m_outlinePaint.setStyle(Paint.Style.STROKE);
		m_outlinePaint.setColor(m_outlineColor);
		m_outlinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.complex_geofence_outline_width));
		
		m_drawPathPoints = new ArrayList<>();
		m_drawPath = new Path();
		
		setOnTouchListener(this);		
	}
	
	// LISTENER
	public void setListener(final Listener listener) {
		m_listener = listener;
	}
	
	// PROPERTIES
	public void setColorGeofence(final int color) {
		// The colour is stored so that init uses it if the paint does not exist yet; no redraw is
		// requested.
		m_outlineColor = color;
		if (m_outlinePaint != null) {
			m_outlinePaint.setColor(color);
		}
	}
	
	// DRAWING	
	public void resetFreedraw() {
		m_drawPathPoints = new ArrayList<>();
		m_drawPath = new Path();
		invalidate();
	}
	
	private void onPathDrawingFinished() {
		// Fewer than three raw points cannot outline an area, so the stroke is dropped.
		if (m_drawPathPoints==null || m_drawPathPoints.size() < 3) {
			resetFreedraw();
			return;
		}
		
		// Reduce list of points to something we can use
		List<PointF> reducedPathPoints = MathUtil.listByReducingPathPoints(m_drawPathPoints, m_freedrawDetailLevel);
		// The reduced list must also keep at least three points before the Listener receives it;
		// in every case the stroke is cleared afterwards.
		if (reducedPathPoints.size() > 2) {
			if (m_listener != null) {
				m_listener.onComplexGeofenceFreedrawComplete(reducedPathPoints);
			}
		}
		// Clean up
		resetFreedraw();		
	}
	
	// VIEW
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!m_initialized) {
			init();
		}
		
		// Nothing is drawn until the stroke has at least two points.
		if (m_drawPathPoints!=null && m_drawPathPoints.size() >= 2) {
			if (!m_drawPath.isEmpty()) {
				canvas.drawPath(m_drawPath, m_outlinePaint);
			}
		}
	}
	
	// TOUCH
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Make sure we actually hit the view
				if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
					return false;
				}
				m_drawingPath = new DrawingPath(getContext());
				m_drawingPath.setListener(this);
				m_drawingPath.addDrawPoint(new PointF(event.getX(), event.getY()));
				return true;
			}
			case MotionEvent.ACTION_MOVE:
				if (m_drawingPath != null) {
					m_drawingPath.addDrawPoint(new PointF(event.getX(), event.getY()));
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (m_drawingPath != null) {
					// The stroke is finished before onPathDrawingFinished, so any final points
					// DrawingPath reports are included in the reduction; clearing m_drawingPath
					// makes later move events return false.
					m_drawingPath.finishWithDrawPoint(new PointF(event.getX(), event.getY()));
					m_drawingPath = null;
					onPathDrawingFinished();
					return true;						
				}
				return false;								
		}

		return false;
	}

	@Override
	public void drawNewPathPoints(List<PointF> drawPath) {
		m_drawPathPoints.addAll(drawPath);
		
		for (PointF point : drawPath) {
			// A path emptied by resetFreedraw begins at the first new point, and every later point
			// extends it with a straight segment.
			if (m_drawPath.isEmpty()) {
				m_drawPath.moveTo(point.x, point.y);
			}
			else {
				m_drawPath.lineTo(point.x, point.y);
			}

		}
		
		invalidate();
	}

}
