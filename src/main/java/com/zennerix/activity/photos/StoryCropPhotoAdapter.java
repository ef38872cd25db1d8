/*
 * Shows the story's items as a grid and lets the user reorder or delete them by long-press
 * dragging. A short click is passed on to the single-click listener. A long click records the
 * dragged index, cancels the gestures the parent list and refresh layout are tracking, and lays an
 * ItemDragView over the parent layout. Touches captured by that layout then drive the drag view,
 * which calls back with new positions, deletions and the end of the drag. setCropPhotos and
 * setParentRecyclerView must run before a drag starts, since the drag path uses both fields
 * unchecked.
 */
package com.zennerix.activity.photos;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.ItemDragView;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.RecyclerViewHolder;
import com.zennerix.view.TouchCaptureRelativeLayout;

import java.util.ArrayList;

public class StoryCropPhotoAdapter extends PhotoAdapter
    implements RecyclerViewHolder.ClickListener,
    TouchCaptureRelativeLayout.TouchCaptureListener,
    ItemDragView.ItemDragViewListener {

    private static final String TAG = StoryCropPhotoAdapter.class.getSimpleName();

    private RecyclerViewHolder.ClickListener m_singleClickListener;
    private StoryCropEventPhotoListener m_storyCropListener;
    private ArrayList<StoryCropPhoto> m_cropPhotos;
    private PPRecyclerView m_parentRecyclerView;
    private SwipeRefreshLayout m_parentSwipeRefreshLayout;
    private ItemDragView m_photoDragView;
    private RelativeLayout m_parentLayout;
    /**
     * -1 when no drag is in progress; otherwise the adapter position the dragged item now
     * occupies, which changes as it passes over other cells.
     */
    private int m_draggingIndex = -1;
    /**
     * Last touch position reported by the capturing layout; it becomes the finger start point when
     * a drag view is set up.
     */
    private float m_lastTouchX;
    private float m_lastTouchY;

    public StoryCropPhotoAdapter(Context context, InfinitelyScrollable listener, RecyclerViewHolder.ClickListener singleClickListener) {
        // Null goes to the base class, then this adapter is installed as the click listener, so
        // every row click reaches onClick here first.
        super(context, listener, null);
        m_clickListener = this;
        m_singleClickListener = singleClickListener;
    }

    public void setCropPhotos(final ArrayList<StoryCropPhoto> cropPhotos, final TouchCaptureRelativeLayout parentLayout) {
        // The list is kept by reference, so reorders and deletions the owner makes on that same
        // list are seen here without another call.
        parentLayout.setTouchCaptureListener(this);
        m_parentLayout = parentLayout;
        m_cropPhotos = cropPhotos;
    }

    public void setPhotoCropListener(final StoryCropEventPhotoListener listener) {
        m_storyCropListener = listener;
    }

    public void setParentRecyclerView(final PPRecyclerView recyclerView) {
        m_parentRecyclerView = recyclerView;
    }

    public void setParentSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        m_parentSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public int getItemCount2() {
        // Returns 0 until setCropPhotos has supplied a list.
        checkLastContentsHeight();
        return m_cropPhotos != null ? m_cropPhotos.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        View v = m_inflater.inflate(R.layout.story_crop_photo_item, parent, false);
        return new StoryCropPhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder2(final RecyclerView.ViewHolder viewHolder, final int position) {
        super.onBindViewHolder2(viewHolder, position);
        final StoryCropPhotoViewHolder photoViewHolder = (StoryCropPhotoViewHolder)viewHolder;
        if (m_cropPhotos.get(position) == null) {
            Log.e(TAG, "Error: No item found at position: " + position);
            return;
        }
        final StoryCropPhoto storyPhoto = m_cropPhotos.get(position);
        final Responses.CommonPhoto photo = storyPhoto.photo;

        if (photo == null) {
            Log.e(TAG, "PhotoAdapter Error: Photo at position: " + position + " Is Null");
            return;
        }

        // Videos get a trim icon and photos a crop icon; each switches to its orange filled
        // variant once the item is modified.
        if (photo.isVideo()) {
            photoViewHolder.m_cropStateIconImage.setImageResource(
                storyPhoto.modified ? R.drawable.small_triangle_icon_orange_filled : R.drawable.small_trim_icon);
        } else {
            photoViewHolder.m_cropStateIconImage.setImageResource(
                storyPhoto.modified ? R.drawable.small_crop_icon_orange_filled : R.drawable.small_crop_icon);
        }

        photoViewHolder.m_playButtonImage.setVisibility(View.INVISIBLE);
        // Only the row at m_draggingIndex is made invisible, leaving a gap where the dragged item
        // would land. Every other row is reset to visible with its cover gone, because recycled
        // holders keep their earlier state.
        photoViewHolder.m_fadeCoverView.setVisibility(m_draggingIndex == position ? View.VISIBLE : View.GONE);
        photoViewHolder.itemView.setVisibility(m_draggingIndex == position ? View.INVISIBLE : View.VISIBLE);
    }

    private void initiateDragViewForPosition(final int position) {
        m_photoDragView = new ItemDragView(m_context);
        m_photoDragView.setLayoutParams(new PPRecyclerView.LayoutParams(PPRecyclerView.LayoutParams.MATCH_PARENT, PPRecyclerView.LayoutParams.MATCH_PARENT));
        m_photoDragView.setListener(this);
        m_parentLayout.addView(m_photoDragView);
        RecyclerView.ViewHolder holderForLongClick = m_parentRecyclerView.findViewHolderForLayoutPosition(position);
        // The drag view is seeded with the pressed row's centre, its left edge plus half its width
        // (e.g. x 200 and width 100 give 250), and with the last finger position.
        m_photoDragView.setupWithViewToDrag(
            holderForLongClick.itemView,
            holderForLongClick.itemView.getX() + holderForLongClick.itemView.getWidth() / 2.0f,
            holderForLongClick.itemView.getY() + holderForLongClick.itemView.getHeight() / 2.0f,
            m_lastTouchX,
            m_lastTouchY,
            true,
            holderForLongClick.itemView.getWidth() / 2.0f);
    }

    @Override
    public void onClick(View v, final int adapterPosition, boolean isLongClick) {
        if (!isLongClick) {
            if (m_singleClickListener != null) {
                m_singleClickListener.onClick(v, adapterPosition, isLongClick);
            }
        } else {
            // The index is stored first so that the full rebind below hides this row.
            m_draggingIndex = adapterPosition;
            // Cancel the gestures the parent views are tracking, including pull to refresh, before the drag starts
            MotionEvent cancelEvent = MotionEvent.obtain(100, 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            if (m_parentRecyclerView != null) {
                m_parentRecyclerView.dispatchTouchEvent(cancelEvent);
            }
            if (m_parentSwipeRefreshLayout != null) {
                m_parentSwipeRefreshLayout.dispatchTouchEvent(cancelEvent);
            }
            cancelEvent.recycle();
            initiateDragViewForPosition(adapterPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCapturedTouchEvent(final MotionEvent event) {
        m_lastTouchX = event.getX();
        m_lastTouchY = event.getY();
        Log.i(TAG, "(TOUCH_DEBUG) onCaptureTouchEvent");
        // Events that arrive while no drag view exists only update the last touch position.
        if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (m_photoDragView != null) {
                PointF destCoords = m_parentRecyclerView.getCenterCoordinatesOfGridItemIndex(m_draggingIndex);
                int firstVisibleRowOffset = 0;
                final RecyclerView.LayoutManager layoutManager = m_parentRecyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int firstItemIndex = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    View v = layoutManager.findViewByPosition(firstItemIndex);
                    // The integer division by 3 treats the grid as three items per row. For
                    // example, first visible index 7 with 120 px rows gives 2 × 120 = 240 px,
                    // which is subtracted from the target centre along with the list's scroll
                    // offset.
                    firstVisibleRowOffset = (firstItemIndex / 3) * v.getHeight();
                }

                destCoords.y -= m_parentRecyclerView.getYOffset() + firstVisibleRowOffset;

                m_photoDragView.onCustomTouchReleased(event.getX(), event.getY(), destCoords.x, destCoords.y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (m_photoDragView != null) {
                m_photoDragView.onCustomTouchMoved(event.getX(), event.getY());
            }
        }
    }

    @Override
    public void onNewItemPosition(final float x, final float y, final RectF currentPosition) {
        // When the finger enters a different cell, the listener is told first so its lists match,
        // then the row move is notified. For example, dragging item 2 over cell 5 reports (2, 5),
        // and m_draggingIndex becomes 5.
        if (m_draggingIndex >= 0) {
            final int newIndexAtPosition = m_parentRecyclerView.getPositionOfGridItemAtCoordinate(x, y);
            if (newIndexAtPosition != m_draggingIndex) {
                final int oldDraggingIndex = m_draggingIndex;
                m_draggingIndex = newIndexAtPosition;

                if (m_storyCropListener != null) {
                    m_storyCropListener.onPhotoIndexChanged(oldDraggingIndex, newIndexAtPosition);
                }

                notifyItemMoved(oldDraggingIndex, newIndexAtPosition);
            }
        }
    }

    @Override
    public void onItemDragFinished(final View view) {
        // Removes the overlay and clears the drag index, then rebinds every row so the hidden row
        // shows again.
        if (m_photoDragView != null) {
            m_photoDragView.cleanUp();
            m_parentLayout.removeView(m_photoDragView);
            m_photoDragView = null;
        }

        m_draggingIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDeleted(final View view) {
        // Only passes the index to the listener, which removes the entry from the shared list; no
        // row change is notified here.
        if (m_draggingIndex >= 0 && m_storyCropListener != null) {
            m_storyCropListener.onPhotoIndexDeleted(m_draggingIndex);
        }
    }

    @Override
    public void onItemReleased() {

    }

    /**
     * Both callbacks use adapter positions, so the owner can keep its data lists in the grid's
     * order.
     */
    public interface StoryCropEventPhotoListener {
        void onPhotoIndexChanged(final int oldIndex, final int newIndex);
        void onPhotoIndexDeleted(final int deletedIndex);
    }

    protected static class StoryCropPhotoViewHolder extends PhotoViewHolder {
        @BindView(R.id.crop_state_icon)
        ImageView m_cropStateIconImage;
        @BindView(R.id.fade_cover_view)
        View m_fadeCoverView;

        public StoryCropPhotoViewHolder(View v) {
            super(v);
        }
    }
}
