package com.zennerix.activity.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

/**
 * Connects each view field of an EventCardViewHolder to its view in the card layout, and clears
 * those fields again on unbind.
 */
public class HomeListAdapter$EventCardViewHolder_ViewBinding implements Unbinder {
  private HomeListAdapter.EventCardViewHolder target;

  @UiThread
  public HomeListAdapter$EventCardViewHolder_ViewBinding(HomeListAdapter.EventCardViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required. A missing id or a view of the wrong type fails here, and the quoted
    // field name appears in the error.
    target.m_noPhotoText = Utils.findRequiredViewAsType(source, R.id.event_photo_no_photo_text, "field 'm_noPhotoText'", TextView.class);
    target.m_coverPhoto = Utils.findRequiredViewAsType(source, R.id.event_photo_image_view, "field 'm_coverPhoto'", ImageView.class);
    target.m_clickCaptureFrameLayout = Utils.findRequiredView(source, R.id.event_photo_click_capture_view, "field 'm_clickCaptureFrameLayout'");
    target.m_coverPhotoSpinner = Utils.findRequiredViewAsType(source, R.id.event_photo_spinner, "field 'm_coverPhotoSpinner'", ProgressBar.class);
    target.m_eventName = Utils.findRequiredViewAsType(source, R.id.event_name_text_view, "field 'm_eventName'", TextView.class);
    target.m_eventDate = Utils.findRequiredViewAsType(source, R.id.event_date_text_view, "field 'm_eventDate'", TextView.class);
    target.m_eventLikeButton = Utils.findRequiredViewAsType(source, R.id.event_like_image_button, "field 'm_eventLikeButton'", ImageButton.class);
    target.m_eventCreator = Utils.findRequiredViewAsType(source, R.id.event_creator_username, "field 'm_eventCreator'", TextView.class);
    target.m_playImageView = Utils.findRequiredViewAsType(source, R.id.play_image, "field 'm_playImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeListAdapter.EventCardViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the holder's references to the card views.
    target.m_noPhotoText = null;
    target.m_coverPhoto = null;
    target.m_clickCaptureFrameLayout = null;
    target.m_coverPhotoSpinner = null;
    target.m_eventName = null;
    target.m_eventDate = null;
    target.m_eventLikeButton = null;
    target.m_eventCreator = null;
    target.m_playImageView = null;
  }
}
