/*
 * Looks up the fragment's five views by id in the given root, casts them and assigns them to its
 * fields, and routes clicks on the check-in bar to onClickCheckIn through a debouncing listener.
 * unbind nulls those fields and removes the click listener.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class EventDetailInfoFragment_ViewBinding implements Unbinder {
  private EventDetailInfoFragment target;

  private View checkInBarLayoutView;

  public EventDetailInfoFragment_ViewBinding(final EventDetailInfoFragment target, View source) {
    this.target = target;

    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'm_recyclerView'", PPRecyclerView.class);
    View view;
    // The description names both the field and the click method, so an error about a missing view
    // mentions both uses.
    view = Utils.findRequiredView(source, R.id.check_in_bar_layout, "field 'm_checkInBarLayout' and method 'onClickCheckIn'");
    target.m_checkInBarLayout = Utils.castView(view, R.id.check_in_bar_layout, "field 'm_checkInBarLayout'", RelativeLayout.class);
    // The bar view is kept so that unbind can remove its click listener after the fragment's field
    // has been nulled.
    checkInBarLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckIn();
      }
    });
    target.m_checkInBarUnderLayout = Utils.findRequiredViewAsType(source, R.id.check_in_bar_underlayout, "field 'm_checkInBarUnderLayout'", RelativeLayout.class);
    target.m_checkInTextView = Utils.findRequiredViewAsType(source, R.id.check_in_bar_text, "field 'm_checkInTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EventDetailInfoFragment target = this.target;
    // The target is cleared first, so a second unbind call always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_recyclerView = null;
    target.m_checkInBarLayout = null;
    target.m_checkInBarUnderLayout = null;
    target.m_checkInTextView = null;

    checkInBarLayoutView.setOnClickListener(null);
    checkInBarLayoutView = null;
  }
}
