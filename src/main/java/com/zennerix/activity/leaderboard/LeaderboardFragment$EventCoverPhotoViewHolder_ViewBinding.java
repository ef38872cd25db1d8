/*
 * Binds and releases the photo ImageView of a leaderboard cover-photo view holder. The constructor
 * finds the required view in the given source view and stores it on the target, and unbind clears
 * both the target reference and that field.
 */
package com.zennerix.activity.leaderboard;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class LeaderboardFragment$EventCoverPhotoViewHolder_ViewBinding implements Unbinder {
  private LeaderboardFragment.EventCoverPhotoViewHolder target;

  public LeaderboardFragment$EventCoverPhotoViewHolder_ViewBinding(LeaderboardFragment.EventCoverPhotoViewHolder target,
      View source) {
    this.target = target;

    target.m_photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'm_photo'", ImageView.class);
  }

  @Override
  public void unbind() {
    LeaderboardFragment.EventCoverPhotoViewHolder target = this.target;
    // A second call fails here because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_photo = null;
  }
}
