/*
 * Lets the user drag a compass overlay: touches on the capture view are fed to a GrabDrag, and its
 * position callbacks move the parent layout, clamped to optional bounds. A press creates a fresh
 * GrabDrag seeded with the touch point and the capture view's current position. Moves and releases
 * are forwarded only while that drag exists. While dragging, only the parent layout follows. On
 * release, both the capture view and the parent layout are placed at the clamped position and the
 * drag is cleared.
 */
package com.zennerix.util.camera;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennerix.view.common.GrabDrag;

public class CameraCompassTouchListener implements View.OnTouchListener, GrabDrag.GrabDragListener
{
    private final static String TAG = "CameraCompassTouchListener";
    final RelativeLayout m_parentLayout;
    GrabDrag m_grabDrag;
    /**
     * Optional limits for the layout's position; null turns clamping off on both axes.
     */
    RectF m_draggableViewBounds;
    private float m_compassScreenXPercent;
    private float m_compassScreenYPercent;
    final View m_compassTouchCaptureView;

    public CameraCompassTouchListener( final RelativeLayout parentLayout, View compassTouchCaptureView )
    {
        m_parentLayout = parentLayout;
        m_compassTouchCaptureView = compassTouchCaptureView;
        m_grabDrag = null;
        // Registering in the constructor makes this listener handle touches on the capture view
        // from the start.
        m_compassTouchCaptureView.setOnTouchListener(this);
    }

    public void setBounds( final RectF draggableBounds )
    {
        m_draggableViewBounds = draggableBounds;
    }

    protected void onUserPressedDragView( final MotionEvent ev )
    {
        // A new GrabDrag is created on each press so nothing carries over from an earlier drag;
        // the capture view's position is passed as the starting point of the item.
        m_grabDrag = new GrabDrag();
        m_grabDrag.setGrabDragListener(this);
        m_grabDrag.onTouchDown( ev.getX(), ev.getY(), m_compassTouchCaptureView.getX(), m_compassTouchCaptureView.getY() );
    }

    protected boolean onUserMovedDragView( final MotionEvent ev )
    {
        // Once a release has cleared m_grabDrag, later move events fall through and are reported
        // as unhandled.
        if ( m_grabDrag != null )
        {
            m_grabDrag.onTouchMoved( ev.getX(), ev.getY() );
            return true;
        }
        else
        {
            return false;
        }
    }

    protected boolean onUserReleasedDragView( final MotionEvent ev )
    {
        if ( m_grabDrag != null )
        {
            m_grabDrag.onTouchReleased( ev.getX(), ev.getY() );
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if ( m_parentLayout == null)
        {
            return false;
        }

        // Returning true for the down event keeps the following move and up events coming to this
        // listener.
        if ( event.getAction() == MotionEvent.ACTION_DOWN)
        {
            onUserPressedDragView( event );
            return true;
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            return onUserMovedDragView( event );
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP ||
                  event.getAction() == MotionEvent.ACTION_CANCEL )
        {
            return onUserReleasedDragView( event );
        }
        return false;
    }

    private float adjustXForBounds( float newItemX )
    {
        if ( m_draggableViewBounds == null )
        {
            return newItemX;
        }

        // Clamps x to the range from left to right minus the parent's width so the whole layout
        // stays inside; for example, bounds 0 to 1080 with a 200-wide layout allow x from 0 to
        // 880.
        if ( newItemX < m_draggableViewBounds.left )
        {
            return m_draggableViewBounds.left;
        }
        else if ( newItemX >= m_draggableViewBounds.right - m_parentLayout.getWidth() )
        {
            return m_draggableViewBounds.right - m_parentLayout.getWidth();
        }
        else
        {
            return newItemX;
        }
    }

    private float adjustYForBounds( float newItemY )
    {
        if ( m_draggableViewBounds == null )
        {
            return newItemY;
        }

        // Same clamp on the vertical axis, using the parent's height against top and bottom.
        if ( newItemY < m_draggableViewBounds.top )
        {
            return m_draggableViewBounds.top;
        }
        else if ( newItemY >= m_draggableViewBounds.bottom - m_parentLayout.getHeight() )
        {
            return m_draggableViewBounds.bottom - m_parentLayout.getHeight();
        }
        else
        {
            return newItemY;
        }
    }

    @Override
    public void notifyItemMoved() {

    }

    @Override
    public void onNewItemDragPosition(float newItemX, float newItemY) {
        newItemX = adjustXForBounds( newItemX );
        newItemY = adjustYForBounds( newItemY );
        // Only the parent layout moves during the drag; the capture view keeps its old position
        // until release.
        m_parentLayout.setX( newItemX );
        m_parentLayout.setY( newItemY );
    }

    @Override
    public void onItemDragReleasedWithNewPosition(float newItemX, float newItemY, float touchX, float touchY, boolean wasClick) {
        newItemX = adjustXForBounds( newItemX );
        newItemY = adjustYForBounds( newItemY );

        // The capture view is moved as well because the next press seeds GrabDrag with the capture
        // view's position, so the next drag starts where the layout was dropped.
        m_compassTouchCaptureView.setX( newItemX );
        m_compassTouchCaptureView.setY( newItemY );

        m_parentLayout.setX( newItemX );
        m_parentLayout.setY( newItemY );

        // Clearing the drag makes further moves and releases be ignored until the next press.
        m_grabDrag = null;
    }
}
