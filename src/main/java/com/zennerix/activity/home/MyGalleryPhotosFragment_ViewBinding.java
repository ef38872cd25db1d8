/*
 * Binds the top tip bar view into MyGalleryPhotosFragment's m_topTipLayout, on top of the views
 * the PhotosFragment_ViewBinding superclass binds, and clears that field again in unbind.
 */
package com.zennerix.activity.home;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment_ViewBinding;

public class MyGalleryPhotosFragment_ViewBinding extends PhotosFragment_ViewBinding {
  private MyGalleryPhotosFragment target;

  public MyGalleryPhotosFragment_ViewBinding(MyGalleryPhotosFragment target, View source) {
    super(target, source);

    this.target = target;

    // The quoted field name only labels the error raised when the view is missing or is not a
    // RelativeLayout.
    target.m_topTipLayout = Utils.findRequiredViewAsType(source, R.id.top_tip_bar_layout, "field 'm_topTipLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyGalleryPhotosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw; the subclass field is cleared before
    // super.unbind() clears the inherited ones.
    this.target = null;

    target.m_topTipLayout = null;

    super.unbind();
  }
}
