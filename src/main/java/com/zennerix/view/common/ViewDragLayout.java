/*
 * Lets the user drag the first child of this layout with a finger. The layout listens to its own
 * touches. A press inside the child's current rectangle creates a new GrabDrag, with bounds taken
 * from the layout and child sizes. Later moves reposition the child through the drag callbacks,
 * and a release or cancel commits the final position and drops the drag. Each layout pass picks
 * the first child again and refreshes its rectangle.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 *
 * Relative Layout with a single child view that can be dragged around
 *
 */
public class ViewDragLayout extends RelativeLayout implements View.OnTouchListener, GrabDrag.GrabDragListener {

	private static final String TAG = "ViewDragLayout";

	protected View m_draggableView;
	protected GrabDrag m_grabDrag;
	protected RectF m_draggableViewBounds;
	/**
	 * How many pixels the child may reach past the left and right edges, with the vertical value
	 * doing the same for top and bottom.
	 */
	protected int m_horizontalOutBounds;
	protected int m_verticalOutBounds;

	public ViewDragLayout(Context context) {
		super(context);
		init();
	}

	public ViewDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		m_draggableViewBounds = new RectF(0, 0, 0, 0);

		// set the touch listener, so we can handle the drags
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// the first child is the draggable view
		super.onLayout(changed, l, t, r, b);
		// A layout with no children fails here, at layout time, rather than at construction.
		if (getChildCount() == 0) {
			throw new RuntimeException("ViewDragLayout must have atleast one child view");
		}

		m_draggableView = getChildAt(0);
		if (m_draggableView == null) {
			throw new RuntimeException("ViewDragLayout draggable child view is null");
		}

		updateDraggableViewBounds();
	}

	public void setOutBounds(final int horizontalBounds, final int verticalBounds) {
		m_horizontalOutBounds = horizontalBounds;
		m_verticalOutBounds = verticalBounds;
	}

	private void updateDraggableViewBounds() {
		// Uses getX and getY, which include translation, so the rectangle follows where the child
		// was dragged.
		m_draggableViewBounds.left = m_draggableView.getX();
		m_draggableViewBounds.right = m_draggableViewBounds.left + m_draggableView.getWidth();
		m_draggableViewBounds.top = m_draggableView.getY();
		m_draggableViewBounds.bottom = m_draggableViewBounds.top + m_draggableView.getHeight();
	}

	protected void onUserPressedDragView(final MotionEvent motionEvent) {
		// finger down is in the draggable view, so allow the view to
		// be moved around within the drag bounds
		m_grabDrag = new GrabDrag();
		m_grabDrag.setGrabDragListener(this);

		// Example: a layout 1000 wide, a child 200 wide and out bounds of 50 give x from -50 to
		// 1000 - 150 = 850, so the child can hang 50 px past either edge.
		m_grabDrag.setDragBounds(-m_horizontalOutBounds, getWidth() - (m_draggableView.getWidth() - m_horizontalOutBounds), -m_verticalOutBounds, getHeight() - (m_draggableView.getHeight() - m_verticalOutBounds));

		// Touch and child positions are both in this layout's coordinates, so the finger's offset
		// moves the child by the same amount.
		m_grabDrag.onTouchDown(motionEvent.getX(), motionEvent.getY(), m_draggableView.getX(), m_draggableView.getY());
	}

	protected boolean onUserMovedDragView(final MotionEvent motionEvent) {
		if (m_grabDrag != null) {
			// pass the new touch position on to the drag
			m_grabDrag.onTouchMoved(motionEvent.getX(), motionEvent.getY());
			return true;
		}
		return false;
	}

	protected boolean onUserReleasedDragView(final MotionEvent motionEvent) {
		if (m_grabDrag != null) {
			// finish the drag at the release position
			m_grabDrag.onTouchReleased(motionEvent.getX(), motionEvent.getY());
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		if (m_draggableView == null) {
			return false;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			updateDraggableViewBounds();
			// A press outside the child creates no drag, so later moves and the release return
			// false.
			if (m_draggableViewBounds.contains(motionEvent.getX(), motionEvent.getY())) {
				onUserPressedDragView(motionEvent);
				return true;
			}
		} else if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
			return onUserMovedDragView(motionEvent);
		} else if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
			return onUserReleasedDragView(motionEvent);
		}
		return false;
	}

	@Override
	public void onNewItemDragPosition(final float newItemX, final float newItemY) {
		m_draggableView.setX(newItemX);
		m_draggableView.setY(newItemY);
	}

	@Override
	public void onItemDragReleasedWithNewPosition(final float newItemX, final float newItemY, final float touchX, final float touchY, final boolean wasClick) {
		m_draggableView.setX(newItemX);
		m_draggableView.setY(newItemY);
		// Dropping the drag makes later moves return false until the next press inside the child;
		// the click flag and touch point are not used here.
		m_grabDrag = null;
	}

	@Override
	public void notifyItemMoved() {
		// nothing
	}
}
