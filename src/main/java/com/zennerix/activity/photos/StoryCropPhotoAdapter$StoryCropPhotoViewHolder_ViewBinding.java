/*
 * Binds the crop-state icon and the fade cover view of a story crop photo row from its inflated
 * layout, after the parent binding has bound the base photo fields. On unbind it clears both
 * fields before handing off to the parent.
 */
package com.zennerix.activity.photos;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCropPhotoAdapter$StoryCropPhotoViewHolder_ViewBinding extends PhotoAdapter$PhotoViewHolder_ViewBinding {
  private StoryCropPhotoAdapter.StoryCropPhotoViewHolder target;

  public StoryCropPhotoAdapter$StoryCropPhotoViewHolder_ViewBinding(StoryCropPhotoAdapter.StoryCropPhotoViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // These lookups throw when the layout lacks the id, so a layout missing a view fails while
    // binding instead of at first use.
    target.m_cropStateIconImage = Utils.findRequiredViewAsType(source, R.id.crop_state_icon, "field 'm_cropStateIconImage'", ImageView.class);
    target.m_fadeCoverView = Utils.findRequiredView(source, R.id.fade_cover_view, "field 'm_fadeCoverView'");
  }

  @Override
  public void unbind() {
    StoryCropPhotoAdapter.StoryCropPhotoViewHolder target = this.target;
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_cropStateIconImage = null;
    target.m_fadeCoverView = null;

    super.unbind();
  }
}
