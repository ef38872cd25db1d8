/*
 * Drives a left-only swipe on RecyclerView items through ItemTouchHelper, limiting how far a row
 * is drawn to a per-holder value so a button behind it can be revealed. onChildDraw clamps the
 * offset and stores it in fields. During swipes it also installs a RecyclerView touch listener
 * that reads those fields to hit-test the revealed button through the holder's
 * SwipePositionViewHolder methods. Holders not implementing that interface are treated as having a
 * limit of 0.
 */
package com.zennerix.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ListSwipeController extends ItemTouchHelper.Callback {

    boolean swipeBack;
    RecyclerView.ViewHolder m_currentViewHolder;
    float m_absoluteLastUnderScrollDX;
    float m_lastReleasedAbsoluteUnderScrollDX;
    float m_currentLastDX;

    /**
    * This interface should be implemented by the data collection item view holder in order to display the
    * swipe animation up to the correct point.
    */
   public interface SwipePositionViewHolder {
      View.OnClickListener getOnSwippedClickListener();
      boolean isInButtonTouchedDown();
      /**
       * The dX passed in is the offset last used for drawing, so the holder can locate its
       * revealed button relative to the shifted row.
       */
      boolean isTouchEventInButtonView(final float dX, final MotionEvent event);
      /**
       * The value returned is the furthest a row may be drawn to the left; onChildDraw clamps
       * leftward offsets to its negative.
       */
      int getSwipeMinX();
      void onTouchReleased();
      void onInButtonTouchedDown();
   }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions and only a leftward swipe, so rows cannot be reordered or swiped to
        // the right.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // When swipeBack is set, one call reports no direction (0) and clears the flag, so
        // ItemTouchHelper sees no swipe direction for that check; later calls use the default
        // conversion.
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
           // The touch listener is reinstalled on every swipe-state frame, replacing any earlier
           // listener on the RecyclerView and capturing the holder being drawn now.
           setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        final float maxUnderScrollX = viewHolder instanceof  SwipePositionViewHolder ?
                ((SwipePositionViewHolder)viewHolder).getSwipeMinX() : 0.0f;
        float useDX;
        // Worked example with a limit of 200: dX -150 draws at -150 with no overflow; dX -300
        // draws at -200 and records 100 as the overflow beyond the limit; a positive dX of 50 is
        // mirrored and drawn at -50.
        if (dX > 0) {
           useDX = Math.min(-dX, maxUnderScrollX);
           m_absoluteLastUnderScrollDX = 0;
        } else {
            useDX = Math.max(dX, -1.0f * maxUnderScrollX);
            if (dX < -maxUnderScrollX) {
                m_absoluteLastUnderScrollDX = -maxUnderScrollX - dX;
            } else {
                m_absoluteLastUnderScrollDX = 0;
            }
        }
        // Stored so the touch listener hit-tests against the offset actually drawn, not the raw
        // finger distance.
        m_currentLastDX = useDX;
        super.onChildDraw(c, recyclerView, viewHolder, useDX, dY, actionState, isCurrentlyActive);
    }

   @SuppressLint("ClickableViewAccessibility")
   private void setTouchListener(Canvas c, RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   if (viewHolder instanceof  SwipePositionViewHolder && ((SwipePositionViewHolder)viewHolder).isTouchEventInButtonView(m_currentLastDX, event)) {
                       ((SwipePositionViewHolder)viewHolder).onInButtonTouchedDown();
                   }
               } else if (event.getAction() == MotionEvent.ACTION_UP) {
                   // A button click fires only when the press both started and ended inside the
                   // button; the release is reported afterwards on every lift, whether or not it
                   // was a click.
                   if (viewHolder instanceof  SwipePositionViewHolder && ((SwipePositionViewHolder)viewHolder).isInButtonTouchedDown() && ((SwipePositionViewHolder)viewHolder).isTouchEventInButtonView(m_currentLastDX, event)) {
                       ((SwipePositionViewHolder)viewHolder).getOnSwippedClickListener().onClick(v);
                   }
                  if (viewHolder instanceof SwipePositionViewHolder) {
                      ((SwipePositionViewHolder)viewHolder).onTouchReleased();
                  }
                  m_lastReleasedAbsoluteUnderScrollDX = m_absoluteLastUnderScrollDX;
               }
               // Returning false leaves the event unconsumed, so ItemTouchHelper and the
               // RecyclerView still handle it.
               return false;
            }
        });
    }
}
