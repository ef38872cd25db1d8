/*
 * Connects an EventTimelineGuestsListFragment to its RecyclerView. The constructor finds the
 * required list view in source and stores it in the fragment, and unbind, which may run only once,
 * sets it back to null. The fragment's refreshList checks that field for null, so after unbind it
 * stops touching the list.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventTimelineGuestsListFragment_ViewBinding implements Unbinder {
  private EventTimelineGuestsListFragment target;

  @UiThread
  public EventTimelineGuestsListFragment_ViewBinding(EventTimelineGuestsListFragment target,
      View source) {
    this.target = target;

    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.timeline_invitees_recyclerview, "field 'm_recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTimelineGuestsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_recyclerView = null;
  }
}
