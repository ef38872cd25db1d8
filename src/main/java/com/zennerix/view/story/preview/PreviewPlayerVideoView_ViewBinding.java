/*
 * ButterKnife binding for PreviewPlayerVideoView: it finds the video player and the geofilter
 * overlay by id in the source view and assigns them to the target's fields. unbind sets both
 * fields to null and drops the target reference.
 */
package com.zennerix.view.story.preview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.geofilters.GeofilterImageOverlayView;
import com.zennerix.view.video.VideoPlayerLayoutView;

public class PreviewPlayerVideoView_ViewBinding implements Unbinder {
  private PreviewPlayerVideoView target;

  public PreviewPlayerVideoView_ViewBinding(PreviewPlayerVideoView target) {
    // The one-argument form searches the target view itself for the bound ids.
    this(target, target);
  }

  public PreviewPlayerVideoView_ViewBinding(PreviewPlayerVideoView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, naming the field in
    // the message.
    target.m_videoPlayerLayoutView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerLayoutView'", VideoPlayerLayoutView.class);
    target.m_geofilterOverlayView = Utils.findRequiredViewAsType(source, R.id.geofilter_overlay_view, "field 'm_geofilterOverlayView'", GeofilterImageOverlayView.class);
  }

  @Override
  public void unbind() {
    PreviewPlayerVideoView target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_videoPlayerLayoutView = null;
    target.m_geofilterOverlayView = null;
  }
}
