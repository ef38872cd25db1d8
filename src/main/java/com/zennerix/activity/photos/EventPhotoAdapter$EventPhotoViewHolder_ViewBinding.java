/*
 * Binds the stories icon of an EventPhotoAdapter.EventPhotoViewHolder on top of the base photo
 * holder bindings. The constructor finds R.id.stories_icon in the item view as an ImageView;
 * unbind clears it before the base unbind and throws if the bindings were already cleared.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zennerix.R;

public class EventPhotoAdapter$EventPhotoViewHolder_ViewBinding extends PhotoAdapter$PhotoViewHolder_ViewBinding {
  private EventPhotoAdapter.EventPhotoViewHolder target;

  public EventPhotoAdapter$EventPhotoViewHolder_ViewBinding(
      EventPhotoAdapter.EventPhotoViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.m_storiesIcon = Utils.findRequiredViewAsType(source, R.id.stories_icon, "field 'm_storiesIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    EventPhotoAdapter.EventPhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_storiesIcon = null;

    super.unbind();
  }
}
