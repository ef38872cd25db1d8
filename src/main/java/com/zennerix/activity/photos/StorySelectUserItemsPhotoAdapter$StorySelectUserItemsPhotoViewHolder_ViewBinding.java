/*
 * Binds the selection-badge image and number text of a user-photo story-select row onto its
 * holder, after the parent binding has filled the shared photo views; unbind releases them. Both
 * ids must exist in the row layout.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zennerix.R;

public class StorySelectUserItemsPhotoAdapter$StorySelectUserItemsPhotoViewHolder_ViewBinding extends PhotoAdapter$PhotoViewHolder_ViewBinding {
  private StorySelectUserItemsPhotoAdapter.StorySelectUserItemsPhotoViewHolder target;

  public StorySelectUserItemsPhotoAdapter$StorySelectUserItemsPhotoViewHolder_ViewBinding(StorySelectUserItemsPhotoAdapter.StorySelectUserItemsPhotoViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.m_selectImageView = Utils.findRequiredViewAsType(source, R.id.stories_select_item_number_image, "field 'm_selectImageView'", ImageView.class);
    target.m_selectTextView = Utils.findRequiredViewAsType(source, R.id.stories_select_item_number_text, "field 'm_selectTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StorySelectUserItemsPhotoAdapter.StorySelectUserItemsPhotoViewHolder target = this.target;
    // A second unbind throws, so each binding is released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Own fields are nulled before the parent's unbind runs.
    target.m_selectImageView = null;
    target.m_selectTextView = null;

    super.unbind();
  }
}
