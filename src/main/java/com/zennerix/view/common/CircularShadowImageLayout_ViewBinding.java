/*
 * ButterKnife binding for CircularShadowImageLayout: the constructor finds the shadow view and the
 * image view by id under the source view and assigns them to the target's fields, and unbind
 * clears those fields.
 */
package com.zennerix.view.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class CircularShadowImageLayout_ViewBinding implements Unbinder {
  private CircularShadowImageLayout target;

  public CircularShadowImageLayout_ViewBinding(CircularShadowImageLayout target) {
    this(target, target);
  }

  public CircularShadowImageLayout_ViewBinding(CircularShadowImageLayout target, View source) {
    this.target = target;

    // The required lookups throw if no view has the id or, for the image view, if the view found
    // is not an ImageView.
    target.m_shadowView = Utils.findRequiredView(source, R.id.shadow_view, "field 'm_shadowView'");
    target.m_imageView = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'm_imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CircularShadowImageLayout target = this.target;
    // A second unbind is rejected, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_shadowView = null;
    target.m_imageView = null;
  }
}
