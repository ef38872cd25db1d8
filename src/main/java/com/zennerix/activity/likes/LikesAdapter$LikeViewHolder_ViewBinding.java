/*
 * Connects the three view fields of LikesAdapter.LikeViewHolder to views inside the row layout,
 * and clears them again. The constructor looks each id up in source and fails if a view is missing
 * or has another type. unbind() must follow the constructor and may run only once.
 */
package com.zennerix.activity.likes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class LikesAdapter$LikeViewHolder_ViewBinding implements Unbinder {
  private LikesAdapter.LikeViewHolder target;

  public LikesAdapter$LikeViewHolder_ViewBinding(LikesAdapter.LikeViewHolder target, View source) {
    this.target = target;

    target.m_notCheckedInAvatar = Utils.findRequiredViewAsType(source, R.id.not_checked_in_avatar, "field 'm_notCheckedInAvatar'", ImageView.class);
    target.m_checkedInAvatar = Utils.findRequiredViewAsType(source, R.id.checked_in_avatar, "field 'm_checkedInAvatar'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
  }

  @Override
  public void unbind() {
    LikesAdapter.LikeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a second unbind() throws instead
    // of clearing again.
    this.target = null;

    target.m_notCheckedInAvatar = null;
    target.m_checkedInAvatar = null;
    target.m_name = null;
  }
}
