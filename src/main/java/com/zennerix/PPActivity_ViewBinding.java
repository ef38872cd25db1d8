/*
 * Binds PPActivity's action bar title, badge and badge number into its fields and routes badge
 * clicks to onClickNotificationBadge; unbind reverses this and may be called only once.
 */
package com.zennerix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PPActivity_ViewBinding implements Unbinder {
  private PPActivity target;

  private View actionBarBadgeView;

  public PPActivity_ViewBinding(PPActivity target) {
    // Uses the window's decor view as the lookup root, so the action bar views must already be
    // inflated when this runs; a missing id makes findRequiredView throw.
    this(target, target.getWindow().getDecorView());
  }

  public PPActivity_ViewBinding(final PPActivity target, View source) {
    this.target = target;

    View view;
    target.m_actionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title_view, "field 'm_actionBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_bar_notification_layout, "field 'm_actionBarBadgeView' and method 'onClickNotificationBadge'");
    target.m_actionBarBadgeView = view;
    // A separate reference is kept so that unbind can detach the listener without relying on the
    // target's fields.
    actionBarBadgeView = view;
    // The debouncing listener ignores rapid repeat clicks, so the handler is not triggered twice
    // by one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotificationBadge();
      }
    });
    target.m_actionBarBadgeNumber = Utils.findRequiredViewAsType(source, R.id.action_bar_notification_number, "field 'm_actionBarBadgeNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    PPActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_actionBarTitle = null;
    target.m_actionBarBadgeView = null;
    target.m_actionBarBadgeNumber = null;

    actionBarBadgeView.setOnClickListener(null);
    actionBarBadgeView = null;
  }
}
