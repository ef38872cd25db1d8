/*
 * Lets the user reshape a polygon geofence by dragging its corner handles on screen. Setup waits
 * for the first onDraw, which reads the laid-out size, builds paints, creates a default square if
 * no coordinates were supplied and only then attaches the touch listener. A touch-down picks the
 * nearest handle within the hit radius. initiateDraggingForIndex records that handle's neighbours,
 * inserting midpoint handles if needed, and hands the gesture to GrabDrag, whose position
 * callbacks move the handle. Each update keeps the two adjacent split handles at the midpoints to
 * the fixed normal corners, and release clears the drag state and notifies the Listener.
 */
package com.zennerix.view.geofence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.geofence.ComplexGeofenceCoordinate;
import com.zennerix.model.geofence.ComplexGeofenceScreen;
import com.zennerix.util.common.MathUtil;
import com.zennerix.util.event.EventUtil;
import com.zennerix.view.common.GrabDrag;

import java.util.List;

/**
 * A view that allows a user to draw a complex geofence onscreen.
 */
public class ComplexGeofenceEditView extends View implements GrabDrag.GrabDragListener, View.OnTouchListener {

	/**
	 * Called from onItemDragReleasedWithNewPosition each time GrabDrag reports a release.
	 */
	public interface Listener {
		void onGeofenceCoordinateUpdated();
	}
	
	// VIEW DIMENSIONS
	private float m_totalWidth;
	private float m_totalHeight;	
	/**
	 * Centre at first draw, used only to place the default square; later methods recompute the
	 * centre from the current width and height.
	 */
	private float m_centerX;
	private float m_centerY;
	
	// GEOMETRY
	private ComplexGeofenceScreen m_geofence;
	
	// SIZE VALUES
	private float m_kDragToggleDistance;
	/**
	 * Half the side of each drawn handle square; the touch radius in m_kDragToggleDistance is
	 * separate, so the touchable area need not match the drawn size.
	 */
	private float m_kToggleHalfWidth;
	
	// GEOMETRY RECTS
	private RectF m_toggleRect;
	
	// PAINTS
	private Paint m_innerPaint;
	private Paint m_outlinePaint;
	private Paint m_normalToggleInnerPaint;
	private Paint m_normalToggleOutlinePaint;
	private Paint m_splitToggleInnerPaint;
	private Paint m_splitToggleOutlinePaint;
	
	// PATHS
	private Path m_drawPath;
	
	// DRAG STATE
	private ComplexGeofenceCoordinate m_draggingCoordinate;
	/**
	 * Exists only while a drag is active; move and release events are forwarded only when both
	 * this and m_draggingCoordinate are set.
	 */
	private GrabDrag m_grabDrag;
	/**
	 * Split handles on either side of the dragged handle, moved to the new midpoints on every drag
	 * update.
	 */
	private ComplexGeofenceCoordinate m_dragPreviousSplitCoordinate;
	private ComplexGeofenceCoordinate m_dragNextSplitCoordinate;
	/**
	 * Normal corners beyond those split handles; they stay fixed and anchor the midpoint
	 * calculation.
	 */
	private ComplexGeofenceCoordinate m_dragPreviousCoordinate;
	private ComplexGeofenceCoordinate m_dragNextCoordinate;
	
	// MISC
	private Listener m_listener;
	/**
	 * Set by init, which runs from the first onDraw; until then there are no paints, no path and
	 * no touch handling.
	 */
	private boolean m_initialized;

	// CONSTRUCTORS
	public ComplexGeofenceEditView(Context context) {
		this(context, null);
	}

	public ComplexGeofenceEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ComplexGeofenceEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// VIEW HEIRARCHY
	private void init() {
		// Runs once only, so later size changes do not refresh the stored dimensions or handle
		// sizes.
		if (m_initialized) {
			return;
		}
		m_initialized = true;
		
		// Set up sizes
		m_totalWidth = getWidth();
		m_totalHeight = getHeight();
		m_centerX = m_totalWidth/2;
		m_centerY = m_totalHeight/2;
		
		m_kDragToggleDistance = getResources().getDimensionPixelSize(R.dimen.complex_geofence_toggle_detect_distance);
		m_kToggleHalfWidth = getResources().getDimensionPixelSize(R.dimen.complex_geofence_toggle_half_width);
		
		// Set up geometry
		m_toggleRect = new RectF();
		m_drawPath = new Path();
		
		// Paints are built here only if setColorGeofence has not already created them, so a colour
		// chosen before the first draw survives.
		if (m_innerPaint == null) {
			m_innerPaint = new Paint();
			m_innerPaint.setColor(ContextCompat.getColor(getContext(), EventUtil.getFillColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC)));
			m_innerPaint.setStyle(Paint.Style.FILL);
			
			m_outlinePaint = new Paint();
			m_outlinePaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC));
			m_outlinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.complex_geofence_outline_width));
			m_outlinePaint.setStyle(Paint.Style.STROKE);
			
			m_normalToggleInnerPaint = new Paint();
			m_normalToggleInnerPaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC));
			m_normalToggleInnerPaint.setStyle(Paint.Style.FILL);
			
			m_normalToggleOutlinePaint = new Paint();
			m_normalToggleOutlinePaint.setColor(EventUtil.getStrongColorResourceForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC));
			m_normalToggleOutlinePaint.setStyle(Paint.Style.STROKE);
			
			m_splitToggleInnerPaint = new Paint();
			m_splitToggleInnerPaint.setColor(ContextCompat.getColor(getContext(), EventUtil.getFillColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC)));
			m_splitToggleInnerPaint.setStyle(Paint.Style.FILL);
			
			m_splitToggleOutlinePaint = new Paint();
			m_splitToggleOutlinePaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), Constants.PrivacyType.PUBLIC));
			m_splitToggleOutlinePaint.setStyle(Paint.Style.STROKE);
		}
		
		// Set up a simple geofence
		float halfLengthToEdge = ((m_totalWidth / 2) / 2);
		// The default square's half side is a quarter of the width, so a 400 px wide view gets a
		// 200 px square centred in it regardless of the view height.
		RectF rect = new RectF(m_centerX - halfLengthToEdge, m_centerY - halfLengthToEdge, m_centerX + halfLengthToEdge, m_centerY + halfLengthToEdge);
		
		// Coordinates supplied through setGeofenceWithCoordinates before the first draw take
		// precedence over the default square.
		if (m_geofence == null) {
			setupNewGeofenceInRect(rect);
		}
		
		// Set up touch event handling
		setOnTouchListener(this);
	}
	
	// LISTENER
	public void setListener(final Listener listener) {
		m_listener = listener;
	}
	
	// GEOMETRY SETUP
	public void setupNewGeofenceInRect(final RectF rect) {
		m_geofence = new ComplexGeofenceScreen();
		m_geofence.setupAsNewGeofenceInRect(rect);
	}
	
	/**
	 * Reuses the existing geofence object if there is one and requests a redraw; this works both
	 * before and after init.
	 */
	public void setGeofenceWithCoordinates(List<ComplexGeofenceCoordinate> coordinates) {
		if (m_geofence == null) {
			m_geofence = new ComplexGeofenceScreen();
		}
		m_geofence.setupAsGeofenceWithCoordinates(coordinates);
		invalidate();
	}
	
	// DRAGGING ALGORITHMS
	public int getIndexOfClosestApplicableCoord(final PointF point) {
		// Look at all coords to find the closest point that is inside the touch box
		List<ComplexGeofenceCoordinate> coordinates = m_geofence.getCoordinates();
		// An empty or null list returns -1, the same value as a miss, so onTouch does not start a
		// drag.
		if (coordinates==null || coordinates.size()==0) {
			return -1;
		}
		
		int applicableIndex = -1;
		// Starting one unit above the radius means the first coordinate inside it is always
		// accepted; the strict comparison below keeps the lower index on ties.
		float applicableDistance = m_kDragToggleDistance+1;
		ComplexGeofenceCoordinate coordAtIndex = null;
		for (int i = 0; i < coordinates.size(); i++) {
			coordAtIndex = coordinates.get(i);
			// First quickly see if we need to run the more complex hit detection algorithm
			if (Math.abs(coordAtIndex.point.x - point.x) <= m_kDragToggleDistance && Math.abs(coordAtIndex.point.y - point.y) <= m_kDragToggleDistance) {
				// Run specific hit detection algorithm
				float specificToggleDistance = MathUtil.calculateDistance(coordAtIndex.point, point);
				// The box test is only a cheap pre-filter. With a radius of 40, a handle 30 px off
				// on both axes passes the box, but the distance from MathUtil still decides, and a
				// straight-line measure puts it about 42.4 away, outside the radius.
				if (specificToggleDistance <= m_kDragToggleDistance && specificToggleDistance < applicableDistance) {
					applicableIndex = i;
					applicableDistance = specificToggleDistance;
				}
			}
		}
		
		return applicableIndex;
	}
	
	/**
	 * Sets up drag state so that the touched coordinate sits between two split handles and two
	 * fixed normal corners, then starts GrabDrag with the touch point and the handle's current
	 * position.
	 */
	public void initiateDraggingForIndex(final int touchedIndex, final PointF clickedPoint) {
		// NOTE - on the main geofence; the dragging coordinate is the center coord such that there will be 2 toggles on either side of the dragging coordinate after executing this method
		
		// Grab local references to the relevant points
		m_draggingCoordinate = m_geofence.getCoordinateAtIndex(touchedIndex);
		int indexCenterPrevious = m_geofence.getCoordinateIndexPreceedingIndex(touchedIndex);
		int indexCenterNext = m_geofence.getCoordinateIndexFollowingIndex(touchedIndex);

		// If the dragging coordinate is a normal point, its neighbours are split points and the next normal coords lie beyond them
		if (m_draggingCoordinate.type==ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal) {
			// A normal handle already has split neighbours, so nothing is inserted; the fixed
			// anchors are one step further out on each side.
			m_dragPreviousSplitCoordinate = m_geofence.getCoordinateAtIndex(indexCenterPrevious);
			m_dragNextSplitCoordinate = m_geofence.getCoordinateAtIndex(indexCenterNext);
			
			int indexOuterPrevious = m_geofence.getCoordinateIndexPreceedingIndex(indexCenterPrevious);
			int indexOuterNext = m_geofence.getCoordinateIndexFollowingIndex(indexCenterNext);
			
			m_dragPreviousCoordinate = m_geofence.getCoordinateAtIndex(indexOuterPrevious);
			m_dragNextCoordinate = m_geofence.getCoordinateAtIndex(indexOuterNext);
		}
		else {
			// A split handle's direct neighbours are normal corners and become the anchors; the
			// handle itself is promoted to normal and gains two new split handles.
			m_dragPreviousCoordinate = m_geofence.getCoordinateAtIndex(indexCenterPrevious);
			m_dragNextCoordinate = m_geofence.getCoordinateAtIndex(indexCenterNext);
			
			// Switch the base point to a normal coordinate
			m_geofence.switchToNormalCoordAtIndex(touchedIndex);
			
			// Add the 2 new midpoints that will toggle with the dragging point
			ComplexGeofenceCoordinate splitCoord;
			
			// Both midpoints are computed before any insertion, from the handle's current
			// position, so the new split handles start halfway along each edge.
			PointF midpointPrevious = MathUtil.calculateMidPoint(m_dragPreviousCoordinate.point, m_draggingCoordinate.point);
			splitCoord = new ComplexGeofenceCoordinate(midpointPrevious, ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
			
			PointF midpointNext = MathUtil.calculateMidPoint(m_draggingCoordinate.point, m_dragNextCoordinate.point);
			ComplexGeofenceCoordinate splitToggle2 = new ComplexGeofenceCoordinate(midpointNext, ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit);
			
			// Keep references to the new split coordinates for drawing
			m_dragPreviousSplitCoordinate = splitCoord;
			m_dragNextSplitCoordinate = splitToggle2;
			
			// Add the coordinates into the geofence
			m_geofence.insertCoordinate(splitCoord, touchedIndex);
			
			// After the first insertion the code treats touchedIndex+1 as the dragged handle's
			// position, so the second split goes at the index following it, giving the order
			// anchor, split, dragged, split, anchor.
			int indexOfNext = m_geofence.getCoordinateIndexFollowingIndex(touchedIndex+1);		
			m_geofence.insertCoordinate(m_dragNextSplitCoordinate, indexOfNext);		
		}
		
		// Bring the new dragging coordinate forward and translate it with the drag gesture
		m_grabDrag = new GrabDrag();
		// A new GrabDrag is created for each gesture, with this view receiving its position and
		// release callbacks.
		m_grabDrag.setGrabDragListener(this);
		m_grabDrag.onTouchDown(clickedPoint.x, clickedPoint.y, m_draggingCoordinate.point.x, m_draggingCoordinate.point.y);
		invalidate();
	}
	
	public void updatePositionForDraggingCoordinate(final PointF newPoint) {
		// A new PointF is stored so the caller's object is not shared with the geofence. Example:
		// with anchors at (0,0) and (200,0), dragging the handle to (100,80) puts the split
		// handles at (50,40) and (150,40).
		m_draggingCoordinate.point = new PointF(newPoint.x, newPoint.y);
		PointF midpointPrevious = MathUtil.calculateMidPoint(m_dragPreviousCoordinate.point, m_draggingCoordinate.point);
		m_dragPreviousSplitCoordinate.point = midpointPrevious;
		
		PointF midpointNext = MathUtil.calculateMidPoint(m_draggingCoordinate.point, m_dragNextCoordinate.point);
		m_dragNextSplitCoordinate.point = midpointNext;	
		invalidate();
	}
	
	// VIEW
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		// Initialisation waits for drawing because it needs the measured width and height.
		if (!m_initialized) {
			init();
		}
		
		// Draw the geofence
		List<ComplexGeofenceCoordinate> coordinates = m_geofence.getCoordinates();
		if (coordinates==null || coordinates.size() <= 0) {
			return;
		}
		
		// Add the polygon to the path
		m_drawPath.reset();		
		// The path is rebuilt on every draw from the current list, so split handles become path
		// vertices as well.
		ComplexGeofenceCoordinate selectedCoord = coordinates.get(0);
		m_drawPath.moveTo(selectedCoord.point.x, selectedCoord.point.y);
		for (int i = 1; i < coordinates.size(); i++) {
			selectedCoord = coordinates.get(i);
			m_drawPath.lineTo(selectedCoord.point.x, selectedCoord.point.y);
		}
		// Add a line back to the starting coord
		selectedCoord = coordinates.get(0);
		m_drawPath.lineTo(selectedCoord.point.x, selectedCoord.point.y);
		
		// Draw polygon path
		canvas.drawPath(m_drawPath, m_innerPaint);
		// The fill is drawn before the outline, and the handles after both, so the handles sit on
		// top of the edges.
		canvas.drawPath(m_drawPath, m_outlinePaint);
		
		// Draw toggle dragging points
		ComplexGeofenceCoordinate coord;
		for (int i = 0; i < coordinates.size(); i++) {
			coord = coordinates.get(i);
			drawToggleForCoordinate(canvas, coord);
		}
	}
	
	/**
	 * Draws a square of side twice m_kToggleHalfWidth centred on the coordinate, reusing
	 * m_toggleRect for every handle; coordinates of any other type are not drawn.
	 */
	private void drawToggleForCoordinate(final Canvas canvas, final ComplexGeofenceCoordinate coordinate) {		
		// Roll up the outline of the toggle rect to draw 
		m_toggleRect.left = coordinate.point.x - m_kToggleHalfWidth;
		m_toggleRect.top = coordinate.point.y - m_kToggleHalfWidth;
		m_toggleRect.right = m_toggleRect.left + (m_kToggleHalfWidth*2);
		m_toggleRect.bottom = m_toggleRect.top + (m_kToggleHalfWidth*2);

		if (coordinate.type==ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal) {
			canvas.drawRect(m_toggleRect, m_normalToggleInnerPaint);
			canvas.drawRect(m_toggleRect, m_normalToggleOutlinePaint);			
		}
		else if (coordinate.type==ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit) {
			canvas.drawRect(m_toggleRect, m_splitToggleInnerPaint);
			canvas.drawRect(m_toggleRect, m_splitToggleOutlinePaint);	
		}
	}
	
	// EDITING
	public List<ComplexGeofenceCoordinate> getGeofenceScreenCoordinates() {
		// Returns the geofence's coordinate list, or null if no geofence exists yet.
		return m_geofence != null ? m_geofence.getCoordinates() : null;
	}
	
	/**
	 * Returns the largest offset of any normal corner from the view centre, with each axis
	 * measured as a fraction of half the view size; split handles are skipped. Example: in a 400
	 * by 600 view, a corner at (350,300) gives 150/200 = 0.75 across and 0 down, so the result is
	 * 0.75. An empty list returns 0.5, which is what the default square gives in a square view; if
	 * every coordinate is a split handle, the result stays 0.
	 */
	public float closestEdgeCoordinatePercentageFromCenter() {		
		List<ComplexGeofenceCoordinate> coordinates = null;
		if (m_geofence != null) {
			coordinates = m_geofence.getCoordinates();
		}
		if (coordinates==null || coordinates.size() <= 0) {
			return 0.5f;
		}
		
		float centerX = getWidth()/2.0f;
		float centerY = getHeight()/2.0f;
		float percentFromCenter = 0.0f;

		for (ComplexGeofenceCoordinate coordinate : coordinates) {
			if (coordinate.type==ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeSplit) {
				continue;
			}
			
			float percentOffCenterX = Math.abs(coordinate.point.x - centerX) / centerX;
			float percentOffCenterY = Math.abs(coordinate.point.y - centerY) / centerY;
			percentFromCenter = Math.max(percentFromCenter, Math.max(percentOffCenterX, percentOffCenterY));
		}
		
		return percentFromCenter;
	}
	
	public void updateCoordsWithEdgeValue(final float percent) {
		// Find the percentage the coord list is off the given edge value
		float currentPercent = closestEdgeCoordinatePercentageFromCenter();
		// A current value of zero would divide by zero below, and targets at or below 0.05 leave
		// the shape unchanged.
		if (currentPercent <= 0 || m_geofence==null || percent <= 0.05) {
			return;
		}
		
		// Scale factor from the current edge percentage to the target
		float percentDifferenceToTarget = percent / currentPercent;

		// Every coordinate, split handles included, is scaled about the view centre by
		// target/current; because the scaling is linear, split handles remain midpoints. Example:
		// in a 400x400 view with current 0.5 and target 0.8, the factor is 1.6 and (300,200) moves
		// to (360,200), which is 0.8 of the half width. The Listener is not called here.
		List<ComplexGeofenceCoordinate> coordinates = m_geofence.getCoordinates();		
		if (coordinates!=null && coordinates.size() > 0) {
			float centerX = getWidth()/2.0f;
			float centerY = getHeight()/2.0f;
			
			float newX;
			float newY;
			for (ComplexGeofenceCoordinate coordinate : coordinates) {
				newX = ((coordinate.point.x - centerX) * percentDifferenceToTarget) + centerX;
				newY = ((coordinate.point.y - centerY) * percentDifferenceToTarget) + centerY;
				coordinate.point = new PointF(newX, newY);
			}
		}
		
		invalidate();
	}
	
	// PRIVACY/COLOR
	public void setColorGeofence(final Constants.PrivacyType type) {		
		// Rebuilds all six paints for the given privacy type. Fill colours are resource ids
		// resolved through ContextCompat, while stroke colours are used as returned. No redraw is
		// requested, so the new colours appear at the next draw.
		m_innerPaint = new Paint();
		m_innerPaint.setColor(ContextCompat.getColor(getContext(), EventUtil.getFillColorForPrivacyType(getContext(), type)));
		m_innerPaint.setStyle(Paint.Style.FILL);
		
		m_outlinePaint = new Paint();
		m_outlinePaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), type));
		m_outlinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.complex_geofence_outline_width));
		m_outlinePaint.setStyle(Paint.Style.STROKE);
		
		m_normalToggleInnerPaint = new Paint();
		m_normalToggleInnerPaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), type));
		m_normalToggleInnerPaint.setStyle(Paint.Style.FILL);
		
		m_normalToggleOutlinePaint = new Paint();
		m_normalToggleOutlinePaint.setColor(EventUtil.getStrongColorResourceForPrivacyType(getContext(), type));
		m_normalToggleOutlinePaint.setStyle(Paint.Style.STROKE);
		
		m_splitToggleInnerPaint = new Paint();
		m_splitToggleInnerPaint.setColor(ContextCompat.getColor(getContext(), EventUtil.getFillColorForPrivacyType(getContext(), type)));
		m_splitToggleInnerPaint.setStyle(Paint.Style.FILL);
		
		m_splitToggleOutlinePaint = new Paint();
		m_splitToggleOutlinePaint.setColor(EventUtil.getStrokeColorForPrivacyType(getContext(), type));
		m_splitToggleOutlinePaint.setStyle(Paint.Style.STROKE);
	}
	
	// TOUCH
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Make sure we actually hit the view
				if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
					// Touches outside the view's bounds are not claimed.
					return false;
				}
				
				PointF touchPoint = new PointF(event.getX(), event.getY());
				
				int closestIndex = getIndexOfClosestApplicableCoord(touchPoint);
				// Only a touch within the hit radius of a handle starts a drag and claims the
				// gesture.
				if (closestIndex >= 0) {
					initiateDraggingForIndex(closestIndex, new PointF(event.getX(), event.getY()));
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE:
				if (m_draggingCoordinate != null && m_grabDrag != null) {
					m_grabDrag.onTouchMoved(event.getX(), event.getY());
					return true;
				}
				return false;
			// A cancel is handled like a lift, so an interrupted drag leaves the handle where it
			// was last moved and still ends through GrabDrag.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (m_draggingCoordinate != null && m_grabDrag != null) {
					m_grabDrag.onTouchReleased(event.getX(), event.getY());
					return true;						
				}
				return false;								
		}

		return false;
	}

	@Override
	public void notifyItemMoved() {
		// Unused
	}

	@Override
	public void onNewItemDragPosition(float newItemX, float newItemY) {
		// Positions that arrive after the drag state has been cleared are ignored.
		if (m_draggingCoordinate != null) {
			updatePositionForDraggingCoordinate(new PointF(newItemX, newItemY));
		}
	}

	@Override
	public void onItemDragReleasedWithNewPosition(float newItemX, float newItemY, float touchX, float touchY, boolean wasClick) {
		// Inserted split handles, and any promotion of a split handle to normal, stay in the
		// geofence; only the references held by this view are dropped.
		if (m_draggingCoordinate != null) {
			// Clean up drag coordinates
			m_draggingCoordinate = null;
			m_dragNextCoordinate = null;
			m_dragPreviousCoordinate = null;
			m_dragNextSplitCoordinate = null;
			m_dragPreviousSplitCoordinate = null;
			m_grabDrag = null;
		}
		
		// The Listener is notified on every release, even when no coordinate was being dragged.
		if (m_listener != null) {
			m_listener.onGeofenceCoordinateUpdated();
		}
	}
}
