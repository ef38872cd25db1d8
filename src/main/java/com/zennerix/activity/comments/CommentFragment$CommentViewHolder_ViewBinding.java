package com.zennerix.activity.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

/**
 * Connects a comment row's views to the CommentViewHolder fields by resource id, and releases them
 * again. The constructor looks up each required view in the row, and ButterKnife's required
 * lookups throw when an id is absent or has the wrong type. unbind nulls those fields and can run
 * only once per binding, since the cleared target makes a second call throw.
 */
public class CommentFragment$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentFragment.CommentViewHolder target;

  public CommentFragment$CommentViewHolder_ViewBinding(CommentFragment.CommentViewHolder target,
      View source) {
    this.target = target;

    // The quoted field names appear only in the error message raised when a lookup fails.
    target.m_userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'm_userImage'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_name'", TextView.class);
    target.m_message = Utils.findRequiredViewAsType(source, R.id.message_content_text_view, "field 'm_message'", TextView.class);
    target.m_date = Utils.findRequiredViewAsType(source, R.id.date_text_view, "field 'm_date'", TextView.class);
    target.m_userImageClickView = Utils.findRequiredView(source, R.id.comment_user_image_click_capture_view, "field 'm_userImageClickView'");
  }

  @Override
  public void unbind() {
    CommentFragment.CommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_userImage = null;
    target.m_name = null;
    target.m_message = null;
    target.m_date = null;
    target.m_userImageClickView = null;
  }
}
