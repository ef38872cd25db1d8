/*
 * Binds the nine views of one event row into an EventItemListAdapter.EventViewHolder, looking each
 * up by id and casting it to its widget type. unbind nulls those same fields and works only once.
 */
package com.zennerix.activity.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventItemListAdapter$EventViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private EventItemListAdapter.EventViewHolder target;

  public EventItemListAdapter$EventViewHolder_ViewBinding(EventItemListAdapter.EventViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so the row layout must contain every one of these ids with a
    // matching widget type.
    target.m_coverPhoto = Utils.findRequiredViewAsType(source, R.id.cover_photo, "field 'm_coverPhoto'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_name'", TextView.class);
    target.m_host = Utils.findRequiredViewAsType(source, R.id.host_text_view, "field 'm_host'", TextView.class);
    target.m_startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'm_startDate'", TextView.class);
    target.m_startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'm_startTime'", TextView.class);
    target.m_endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'm_endDate'", TextView.class);
    target.m_endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'm_endTime'", TextView.class);
    target.m_noPhotoText = Utils.findRequiredViewAsType(source, R.id.event_photo_no_photo_text, "field 'm_noPhotoText'", TextView.class);
    target.m_photoSpinner = Utils.findRequiredViewAsType(source, R.id.event_photo_spinner, "field 'm_photoSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EventItemListAdapter.EventViewHolder target = this.target;
    // Throws on a second call instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_coverPhoto = null;
    target.m_name = null;
    target.m_host = null;
    target.m_startDate = null;
    target.m_startTime = null;
    target.m_endDate = null;
    target.m_endTime = null;
    target.m_noPhotoText = null;
    target.m_photoSpinner = null;
  }
}
