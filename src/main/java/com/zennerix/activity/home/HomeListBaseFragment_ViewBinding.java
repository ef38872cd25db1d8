/*
 * Fills in the two @BindView fields of HomeListBaseFragment from views found under the given root
 * view, and unbind sets them back to null.
 */
package com.zennerix.activity.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class HomeListBaseFragment_ViewBinding implements Unbinder {
    private HomeListBaseFragment target;

    @UiThread
    public HomeListBaseFragment_ViewBinding(HomeListBaseFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the view is missing or has the wrong type. The quoted
        // field name is used in its error message.
        target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    }

    @CallSuper
    public void unbind() {
        HomeListBaseFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.m_swipeRefreshLayout = null;
            target.m_recyclerView = null;
        }
    }
}
