/*
 * Looks up the four views of one blocked-user row by id and stores them in the row holder's
 * fields. Each lookup fails if the view is missing or has the wrong type. unbind clears the same
 * fields and works only once.
 */
package com.zennerix.activity.blocked;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class BlockedAdapter$BlockedUserViewHolder_ViewBinding implements Unbinder {
  private BlockedAdapter.BlockedUserViewHolder target;

  public BlockedAdapter$BlockedUserViewHolder_ViewBinding(BlockedAdapter.BlockedUserViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row or the view is not the
    // given class. The quoted field name appears in that error message.
    target.m_contactPhoto = Utils.findRequiredViewAsType(source, R.id.blocked_user_image, "field 'm_contactPhoto'", ImageView.class);
    target.m_nameTextView = Utils.findRequiredViewAsType(source, R.id.blocked_user_name, "field 'm_nameTextView'", TextView.class);
    target.m_usernameTextView = Utils.findRequiredViewAsType(source, R.id.blocked_user_username, "field 'm_usernameTextView'", TextView.class);
    target.m_blockButton = Utils.findRequiredViewAsType(source, R.id.block_button, "field 'm_blockButton'", Button.class);
  }

  @Override
  public void unbind() {
    BlockedAdapter.BlockedUserViewHolder target = this.target;
    // target is nulled just below, so a second unbind call always lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_contactPhoto = null;
    target.m_nameTextView = null;
    target.m_usernameTextView = null;
    target.m_blockButton = null;
  }
}
