/*
 * A RecyclerView that tracks its own scroll offsets and, for grid layouts, derives the column
 * count from the width of a sample item. A scroll listener added in every constructor sums each
 * scroll delta into x and y totals and reports them to an optional listener, while
 * resetScrollOffset and contentHeightChanged adjust those totals. setGridLayoutManager stores the
 * item layout and minimum span count, and each onLayout inflates and measures that item to set the
 * span count and item size that the coordinate helpers then use. setLayoutDisabled switches layout
 * off entirely.
 */
package com.zennerix.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PPRecyclerView extends RecyclerView {
    private static final String TAG = PPRecyclerView.class.getSimpleName();

    public interface OnOffsetChangedListener {
        public void onXOffsetChanged(final int a_xOffset);
        public void onYOffsetChanged(final int a_yOffset);
    }

    /**
     * When true, onLayout does nothing at all, not even the base layout of children.
     */
    protected boolean m_disableLayout;
    private OnOffsetChangedListener m_onOffsetChangedListener;
    private int m_gridItemLayoutId;
    private int m_gridMinSpans;
    private int m_itemWidth;
    private int m_itemHeight;
    /**
     * Running sums of scroll deltas since construction or the last reset, not read back from the
     * layout manager.
     */
    private int m_yOffset;
    private int m_xOffset;
    /**
     * Set by each grid onLayout; zero before the first one.
     */
    private int m_spanCount;

    public PPRecyclerView(final Context a_context) {
        super(a_context);
        setHasFixedSize(true);
        initScrollListener();
    }

    public PPRecyclerView(final Context a_context, final AttributeSet a_attrs) {
        super(a_context, a_attrs);
        setHasFixedSize(true);
        initScrollListener();
    }

    public PPRecyclerView(final Context a_context, final AttributeSet a_attrs, final int a_defStyle) {
        super(a_context, a_attrs, a_defStyle);
        setHasFixedSize(true);
        initScrollListener();
    }

    public void setLayoutDisabled(final boolean a_disabled) {
        m_disableLayout = a_disabled;
    }

    public int getItemWidth() {
        return m_itemWidth;
    }

    public int getItemHeight() {
        return m_itemHeight;
    }

    /**
     * Maps a point to an adapter position by treating cells as squares of width divided by span
     * count; with width 1080 and 3 spans a cell is 360, so (400,800) gives column 1 and row 2,
     * 1+2*3 = 7, plus the first visible position; 0 when not a grid.
     */
    public int getPositionOfGridItemAtCoordinate(final float a_x, final float a_y) {
        int position = 0;
        if(getLayoutManager() instanceof GridLayoutManager) {
            final int itemWidth = getWidth() / m_spanCount;
            final int firstItem = ((GridLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
            position = ((int)a_x / itemWidth) + ((int) a_y / itemWidth) * m_spanCount + firstItem;
            // Points past the last item clamp to the last position.
            if (getAdapter() != null && position >= getAdapter().getItemCount()) {
                position = getAdapter().getItemCount()-1;
            }
        }
        return position;
    }

    /**
     * Centre of a grid cell in pixels; with width 1080, 3 spans, index 4 and first visible
     * position 6, column is 1 and row is 1+2 = 3, giving (540, 1260); null for non-grid layouts.
     */
    public PointF getCenterCoordinatesOfGridItemIndex(final int a_gridItemIndex) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final int itemWidth = getWidth() / m_spanCount;
            final PointF point = new PointF(itemWidth/2.0f, itemWidth/2.0f);
            final int itemsPerRow = m_spanCount;
            final int column = (a_gridItemIndex % itemsPerRow);
            final int firstVisibleRow = ((GridLayoutManager)getLayoutManager()).findFirstVisibleItemPosition()/m_spanCount;
            final int row = (a_gridItemIndex / itemsPerRow) + firstVisibleRow;
            point.x += (column * itemWidth);
            point.y += (row * itemWidth);
            return point;
        } else {
            Log.e(TAG, "getCenterCoordinatesOfGridItemIndex called on Non Gird Layout recycler view");
        }
        return null;
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener());
    }

    public void setOnOffsetChangedListener(final OnOffsetChangedListener a_listener) {
        m_onOffsetChangedListener = a_listener;
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // Both totals are reported on every scroll event, even when only one of them changed.
            m_yOffset += dy;
            m_xOffset += dx;
            if (m_onOffsetChangedListener != null) {
                m_onOffsetChangedListener.onXOffsetChanged(m_xOffset);
                m_onOffsetChangedListener.onYOffsetChanged(m_yOffset);
            }
        }
    }

    public void setLinearLayoutManager(final int a_orientation) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(a_orientation);
        setLayoutManager(layoutManager);
    }

    public void setGridLayoutManager(final int a_orientation, final int a_gridItemLayoutId, final int a_minSpans) {
        // Starts with one span; onLayout replaces it with the computed count.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, a_orientation, false);
        m_gridItemLayoutId = a_gridItemLayoutId;
        m_gridMinSpans = a_minSpans;
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (!m_disableLayout) {
            super.onLayout(changed, l, t, r, b);
            final LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                // The item layout is inflated and measured unconstrained on every layout pass to
                // learn its natural size.
                final View itemView = inflater.inflate(m_gridItemLayoutId, this, false);
                final int itemMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                itemView.measure(itemMeasureSpec, itemMeasureSpec);
                final int itemWidth = itemView.getMeasuredWidth();
                final int viewWidth = getMeasuredWidth();
                // Fits as many items as the width allows but never fewer than the minimum: 1080
                // wide with 300-pixel items gives 3, raised to 4 if the minimum is 4.
                m_spanCount = Math.max(m_gridMinSpans, viewWidth / itemWidth);
                m_itemWidth = itemWidth;
                m_itemHeight = itemView.getMeasuredHeight();
                gridLayoutManager.setSpanCount(m_spanCount);
            }
        }
    }

    public void resetScrollOffset() {
        m_yOffset = 0;
        m_xOffset = 0;
    }

    /**
     * Pixels the first visible grid item has scrolled above the top edge; 0 for non-grid layouts
     * or when that item has no view.
     */
    public int getTopItemOffset() {
        int offset = 0;
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
            final View topItemView = layoutManager.findViewByPosition(firstPosition);
            if (topItemView != null) {
                offset = -topItemView.getTop();
            }
        }
        return offset;
    }

    public int getTopItemPosition() {
        int position = 0;
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            position = gridLayoutManager.findFirstVisibleItemPosition();
        }
        return position;
    }

    /**
     * Only the tracked y offset changes; the view itself is not scrolled here, and growth
     * (difference of zero or more) leaves it untouched.
     */
    public void contentHeightChanged(int difference, int contentHeight) {
        if (difference < 0) {
            // content has been cut
            int contentBottom = contentHeight+getPaddingTop();
            int viewHeight = m_yOffset+getHeight();
            if (contentBottom < viewHeight) {
                // we must scroll up
                m_yOffset += contentBottom-viewHeight;
                if (m_yOffset < 0) {
                    m_yOffset = 0;
                }
            }
        }
    }

    public int getYOffset() {
        return m_yOffset;
    }
}
