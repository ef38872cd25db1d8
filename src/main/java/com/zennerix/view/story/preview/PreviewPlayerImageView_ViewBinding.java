/*
 * ButterKnife binding for PreviewPlayerImageView: it finds the content ImageView by id in the
 * source view and assigns it to the target's field, and unbind clears that field again.
 */
package com.zennerix.view.story.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class PreviewPlayerImageView_ViewBinding implements Unbinder {
  private PreviewPlayerImageView target;

  public PreviewPlayerImageView_ViewBinding(PreviewPlayerImageView target) {
    this(target, target);
  }

  public PreviewPlayerImageView_ViewBinding(PreviewPlayerImageView target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it is not an ImageView; the message names the
    // field.
    target.m_contentImageView = Utils.findRequiredViewAsType(source, R.id.player_content_image, "field 'm_contentImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PreviewPlayerImageView target = this.target;
    // A binding can be unbound only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_contentImageView = null;
  }
}
