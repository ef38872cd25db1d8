/*
 * Extends the photo view holder binding with the two linked-count views of a
 * MyGalleryPhotoViewHolder. The base binding runs first in the constructor and last in unbind, so
 * inherited views are bound before these and released after them. A missing id or a wrong view
 * type fails in the required lookup. Unbinding twice throws because target is already null.
 */
package com.zennerix.activity.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.activity.photos.PhotoAdapter$PhotoViewHolder_ViewBinding;

public class MyGalleryPhotoAdapter$MyGalleryPhotoViewHolder_ViewBinding extends PhotoAdapter$PhotoViewHolder_ViewBinding {
  private MyGalleryPhotoAdapter.MyGalleryPhotoViewHolder target;

  public MyGalleryPhotoAdapter$MyGalleryPhotoViewHolder_ViewBinding(MyGalleryPhotoAdapter.MyGalleryPhotoViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.m_linkedCountLayout = Utils.findRequiredViewAsType(source, R.id.linked_count_layout, "field 'm_linkedCountLayout'", RelativeLayout.class);
    target.m_linkedCountText = Utils.findRequiredViewAsType(source, R.id.linked_count_text, "field 'm_linkedCountText'", TextView.class);
  }

  @Override
  public void unbind() {
    MyGalleryPhotoAdapter.MyGalleryPhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_linkedCountLayout = null;
    target.m_linkedCountText = null;

    super.unbind();
  }
}
