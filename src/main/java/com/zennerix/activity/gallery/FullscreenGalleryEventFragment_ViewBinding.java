/*
 * Binds the event fragment's three extra views (the buy image, the product description and the
 * share image) after the base binding runs. It uses Butter Knife's required-view lookup, which
 * throws when a view with that id is missing or has another type. unbind clears those fields
 * before calling the base unbind, and a second call throws because target is already null.
 */
package com.zennerix.activity.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zennerix.R;

public class FullscreenGalleryEventFragment_ViewBinding extends FullscreenGalleryBaseFragment_ViewBinding {
  private FullscreenGalleryEventFragment target;

  @UiThread
  public FullscreenGalleryEventFragment_ViewBinding(FullscreenGalleryEventFragment target, View source) {
    super(target, source);

    this.target = target;

    target.m_buyFromAmazonImage = Utils.findRequiredViewAsType(source, R.id.buy_from_amazon_image, "field 'm_buyFromAmazonImage'", ImageView.class);
    target.m_productDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.product_description, "field 'm_productDescriptionTextView'", TextView.class);
    target.m_shareImageView = Utils.findRequiredViewAsType(source, R.id.share_image, "field 'm_shareImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullscreenGalleryEventFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_buyFromAmazonImage = null;
    target.m_productDescriptionTextView = null;
    target.m_shareImageView = null;

    super.unbind();
  }
}
