/*
 * Copies the event summary row's views onto its holder from the row's root view: title, date and
 * time labels, address and what3words labels, and the directions, calendar and edit controls. The
 * adapter's bind code then writes to these fields directly. unbind nulls all ten fields and clears
 * the target so the binding no longer refers to the holder. The constructor and unbind are meant
 * to run once each, in that order.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventDetailInfoAdapter$EventSummaryViewHolder_ViewBinding implements Unbinder {
  private EventDetailInfoAdapter.EventSummaryViewHolder target;

  public EventDetailInfoAdapter$EventSummaryViewHolder_ViewBinding(
      EventDetailInfoAdapter.EventSummaryViewHolder target, View source) {
    this.target = target;

    // Each call needs the id to exist in the inflated summary layout and to match the declared
    // widget type, otherwise construction throws and the row cannot be created.
    target.m_title = Utils.findRequiredViewAsType(source, R.id.title, "field 'm_title'", TextView.class);
    target.m_startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'm_startDate'", TextView.class);
    target.m_startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'm_startTime'", TextView.class);
    target.m_endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'm_endDate'", TextView.class);
    target.m_endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'm_endTime'", TextView.class);
    target.m_address = Utils.findRequiredViewAsType(source, R.id.address, "field 'm_address'", TextView.class);
    target.m_w3wAddress = Utils.findRequiredViewAsType(source, R.id.w_three_w_address, "field 'm_w3wAddress'", TextView.class);
    target.m_getDirections = Utils.findRequiredViewAsType(source, R.id.get_directions, "field 'm_getDirections'", ImageView.class);
    target.m_calendarButton = Utils.findRequiredViewAsType(source, R.id.calendar_button, "field 'm_calendarButton'", ImageButton.class);
    target.m_editDetails = Utils.findRequiredViewAsType(source, R.id.edit_details, "field 'm_editDetails'", ImageButton.class);
  }

  @Override
  public void unbind() {
    EventDetailInfoAdapter.EventSummaryViewHolder target = this.target;
    // A second unbind finds target already null and throws, which makes double unbinding visible
    // instead of ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the holder no longer refers to the views, so any later write through these
    // fields would fail with a null pointer.
    target.m_title = null;
    target.m_startDate = null;
    target.m_startTime = null;
    target.m_endDate = null;
    target.m_endTime = null;
    target.m_address = null;
    target.m_w3wAddress = null;
    target.m_getDirections = null;
    target.m_calendarButton = null;
    target.m_editDetails = null;
  }
}
