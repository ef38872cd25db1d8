/*
 * Binds the player's four layout views. The constructor looks each view up by id in the source
 * view and assigns it to the matching field of the target; each lookup is required and fails if
 * the view is missing or of the wrong type. Passing only the target uses the target itself as the
 * source. unbind clears the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.zennerix.view.story.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class PreviewPlayerView_ViewBinding implements Unbinder {
  private PreviewPlayerView target;

  public PreviewPlayerView_ViewBinding(PreviewPlayerView target) {
    this(target, target);
  }

  public PreviewPlayerView_ViewBinding(PreviewPlayerView target, View source) {
    this.target = target;

    target.m_contentPrimaryLayout = Utils.findRequiredViewAsType(source, R.id.content_primary_layout, "field 'm_contentPrimaryLayout'", RelativeLayout.class);
    target.m_contentSecondaryLayout = Utils.findRequiredViewAsType(source, R.id.content_secondary_layout, "field 'm_contentSecondaryLayout'", RelativeLayout.class);
    target.m_pauseImageView = Utils.findRequiredViewAsType(source, R.id.pause_image, "field 'm_pauseImageView'", ImageView.class);
    target.m_playImageView = Utils.findRequiredViewAsType(source, R.id.play_image, "field 'm_playImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PreviewPlayerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_contentPrimaryLayout = null;
    target.m_contentSecondaryLayout = null;
    target.m_pauseImageView = null;
    target.m_playImageView = null;
  }
}
