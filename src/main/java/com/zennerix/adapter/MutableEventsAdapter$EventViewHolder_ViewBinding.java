/*
 * Connects every view field of an event row holder to its view in an inflated row, and later
 * clears those fields again. The constructor looks up each id inside the source view and stores
 * the holder, so that unbind can null the same fields afterwards. Each lookup fails with an
 * IllegalStateException if its id is missing or its view is of another type, so the row layout
 * must contain all of these ids. unbind may run only once per binding, because it clears the
 * stored holder first and throws on a second call.
 */
package com.zennerix.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;

public class MutableEventsAdapter$EventViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this object filled; it becomes null after unbind, and that null is the
   * marker that the bindings are already cleared.
   */
  private MutableEventsAdapter.EventViewHolder target;

  /**
   * source is the row's root view and every id is searched for inside its hierarchy; the quoted
   * field text is used only to build the error message when a lookup fails.
   */
  public MutableEventsAdapter$EventViewHolder_ViewBinding(MutableEventsAdapter.EventViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup also checks the view's class, so changing a widget type in the layout
    // without changing the field type makes construction fail here rather than later.
    target.m_coverPhoto = Utils.findRequiredViewAsType(source, R.id.cover_photo, "field 'm_coverPhoto'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_name'", TextView.class);
    target.m_host = Utils.findRequiredViewAsType(source, R.id.host_text_view, "field 'm_host'", TextView.class);
    target.m_startDateLayout = Utils.findRequiredViewAsType(source, R.id.start_date_layout, "field 'm_startDateLayout'", LinearLayout.class);
    target.m_startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'm_startDate'", TextView.class);
    target.m_startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'm_startTime'", TextView.class);
    target.m_endDateLayout = Utils.findRequiredViewAsType(source, R.id.end_date_layout, "field 'm_endDateLayout'", LinearLayout.class);
    target.m_endDate = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'm_endDate'", TextView.class);
    target.m_endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'm_endTime'", TextView.class);
    target.m_noPhotoText = Utils.findRequiredViewAsType(source, R.id.event_photo_no_photo_text, "field 'm_noPhotoText'", TextView.class);
    target.m_photoSpinner = Utils.findRequiredViewAsType(source, R.id.event_photo_spinner, "field 'm_photoSpinner'", ProgressBar.class);
    target.m_muteButtonsLayout = Utils.findRequiredViewAsType(source, R.id.mute_buttons_layout, "field 'm_muteButtonsLayout'", RelativeLayout.class);
    target.m_unmuteButtonLayout = Utils.findRequiredViewAsType(source, R.id.unmute_button_layout, "field 'm_unmuteButtonLayout'", RelativeLayout.class);
    target.m_muteButtonLayout = Utils.findRequiredViewAsType(source, R.id.mute_button_layout, "field 'm_muteButtonLayout'", RelativeLayout.class);
    target.m_primaryContentLayout = Utils.findRequiredViewAsType(source, R.id.primary_content_layout, "field 'm_primaryContentLayout'", RelativeLayout.class);
    target.m_unmuteClickCaptureView = Utils.findRequiredViewAsType(source, R.id.unmute_speaker_click_capture_view, "field 'm_unmuteClickCaptureView'", FrameLayout.class);
    target.m_muteClickCaptureView = Utils.findRequiredViewAsType(source, R.id.mute_speaker_click_capture_view, "field 'm_muteClickCaptureView'", FrameLayout.class);
    // Looked up without a type check because the field is declared as a plain View, so any widget
    // with this id is accepted.
    target.m_mutedOverlayView = Utils.findRequiredView(source, R.id.item_muted_overlay_view, "field 'm_mutedOverlayView'");
    target.m_swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipe_reveal_layout, "field 'm_swipeRevealLayout'", SwipeRevealLayout.class);
    target.m_unlinkButtonLayout = Utils.findRequiredViewAsType(source, R.id.unlink_button_layout, "field 'm_unlinkButtonLayout'", RelativeLayout.class);
    target.m_unlinkClickCaptureView = Utils.findRequiredViewAsType(source, R.id.unlink_click_capture_view, "field 'm_unlinkClickCaptureView'", FrameLayout.class);
    // Same untyped lookup as the muted overlay, since this field is also a plain View.
    target.m_removeOverlayView = Utils.findRequiredView(source, R.id.item_removed_overlay_view, "field 'm_removeOverlayView'");
    target.m_playButtonImage = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'm_playButtonImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local before the field is cleared, so the lines below can still reach the holder.
    MutableEventsAdapter.EventViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, which exposes a repeated release of the
    // same row.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a failure while nulling cannot leave this binding
    // looking active.
    this.target = null;

    // After this, every bound field of the holder is null, so any listener that still fires for
    // this row has to expect null views.
    target.m_coverPhoto = null;
    target.m_name = null;
    target.m_host = null;
    target.m_startDateLayout = null;
    target.m_startDate = null;
    target.m_startTime = null;
    target.m_endDateLayout = null;
    target.m_endDate = null;
    target.m_endTime = null;
    target.m_noPhotoText = null;
    target.m_photoSpinner = null;
    target.m_muteButtonsLayout = null;
    target.m_unmuteButtonLayout = null;
    target.m_muteButtonLayout = null;
    target.m_primaryContentLayout = null;
    target.m_unmuteClickCaptureView = null;
    target.m_muteClickCaptureView = null;
    target.m_mutedOverlayView = null;
    target.m_swipeRevealLayout = null;
    target.m_unlinkButtonLayout = null;
    target.m_unlinkClickCaptureView = null;
    target.m_removeOverlayView = null;
    target.m_playButtonImage = null;
  }
}
