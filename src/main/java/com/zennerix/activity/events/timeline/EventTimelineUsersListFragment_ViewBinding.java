/*
 * Finds the required RecyclerView in the fragment's view by id and stores it in the fragment, and
 * unbind clears that field. A second unbind throws IllegalStateException because the target
 * reference is already gone.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventTimelineUsersListFragment_ViewBinding implements Unbinder {
  private EventTimelineUsersListFragment target;

  public EventTimelineUsersListFragment_ViewBinding(EventTimelineUsersListFragment target, View source) {
    this.target = target;

    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.timeline_invitees_recyclerview, "field 'm_recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EventTimelineUsersListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_recyclerView = null;
  }
}
