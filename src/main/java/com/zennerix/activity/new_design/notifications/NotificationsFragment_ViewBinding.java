/*
 * Looks up the fragment's list, pull-to-refresh layout and loading indicator in its view by id.
 * Each is cast to its field type and assigned, and unbind nulls them again. A missing id or wrong
 * type throws during binding, and a second unbind throws IllegalStateException.
 */
package com.zennerix.activity.new_design.notifications;

import android.view.View;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class NotificationsFragment_ViewBinding implements Unbinder {
    private NotificationsFragment target;

    public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
        this.target = target;

        target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
        target.m_pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_pullToRefreshLayout'", SwipeRefreshLayout.class);
        target.m_loadingView = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'm_loadingView'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // Keeps a local copy so the member can be cleared first, marking the binding as released,
        // while the fields are still reachable.
        NotificationsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_recyclerView = null;
        target.m_pullToRefreshLayout = null;
        target.m_loadingView = null;
    }
}
