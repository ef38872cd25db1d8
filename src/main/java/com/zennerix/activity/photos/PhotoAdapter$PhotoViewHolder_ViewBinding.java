/*
 * Connects a photo grid cell's layout to the public view fields of PhotoAdapter.PhotoViewHolder.
 * The constructor looks up each view id under the given root and casts it to the field's type. It
 * fails at once if any view is missing, so the layout must contain every id listed here. unbind
 * releases the holder again: it nulls every field and drops the target, so calling unbind a second
 * time throws IllegalStateException.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.CircularProgressView;

public class PhotoAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private PhotoAdapter.PhotoViewHolder target;

  public PhotoAdapter$PhotoViewHolder_ViewBinding(PhotoAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    // The pending-approval view and the two border views are bound as plain Views without a cast,
    // because the adapter only toggles their visibility.
    target.m_photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'm_photo'", ImageView.class);
    target.m_pendingApproval = Utils.findRequiredView(source, R.id.pending_approval, "field 'm_pendingApproval'");
    target.m_selectedBorder = Utils.findRequiredView(source, R.id.selected_border, "field 'm_selectedBorder'");
    target.m_selectedGreenBorder = Utils.findRequiredView(source, R.id.selected_green_border, "field 'm_selectedGreenBorder'");
    target.m_playButtonImage = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'm_playButtonImage'", ImageView.class);
    target.m_storiesIcon = Utils.findRequiredViewAsType(source, R.id.stories_icon, "field 'm_storiesIcon'", ImageView.class);
    target.m_uploadPhotoLayout = Utils.findRequiredViewAsType(source, R.id.upload_photo_layout, "field 'm_uploadPhotoLayout'", RelativeLayout.class);
    target.m_uploadWaitingImage = Utils.findRequiredViewAsType(source, R.id.upload_waiting_image, "field 'm_uploadWaitingImage'", ImageView.class);
    target.m_uploadRetryButton = Utils.findRequiredViewAsType(source, R.id.upload_retry_button, "field 'm_uploadRetryButton'", ImageButton.class);
    target.m_cancelUploadButton = Utils.findRequiredViewAsType(source, R.id.upload_cancel_button, "field 'm_cancelUploadButton'", ImageButton.class);
    target.m_circularProgressView = Utils.findRequiredViewAsType(source, R.id.circular_progress_view, "field 'm_circularProgressView'", CircularProgressView.class);
  }

  /**
   * Clearing this.target first is what makes a second unbind call fail at the null check instead
   * of silently clearing the fields twice.
   */
  @Override
  public void unbind() {
    PhotoAdapter.PhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_photo = null;
    target.m_pendingApproval = null;
    target.m_selectedBorder = null;
    target.m_selectedGreenBorder = null;
    target.m_playButtonImage = null;
    target.m_storiesIcon = null;
    target.m_uploadPhotoLayout = null;
    target.m_uploadWaitingImage = null;
    target.m_uploadRetryButton = null;
    target.m_cancelUploadButton = null;
    target.m_circularProgressView = null;
  }
}
