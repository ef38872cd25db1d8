/*
 * Binds each of GalleryPhotoVideoFragment's view fields to the view with the matching id in the
 * given root, after the superclass binds the inherited GalleryPhotoFragment fields. The instance
 * keeps the fragment so unbind can null the same fields later, once only.
 */
package com.zennerix.activity.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.CircularColoredProgressView;
import com.zennerix.view.geofilters.GeofilterImageOverlayView;
import com.zennerix.view.video.VideoPlaybackProgressView;
import com.zennerix.view.video.VideoPlayerLayoutView;

public class GalleryPhotoVideoFragment_ViewBinding extends GalleryPhotoFragment_ViewBinding {
  /**
   * Held only until unbind, which sets it to null and uses that to reject a second call.
   */
  private GalleryPhotoVideoFragment target;

  /**
   * Each lookup throws an exception naming the field if its id is missing from the layout or has
   * the wrong view type, so a layout change that drops one of these ids fails here.
   */
  public GalleryPhotoVideoFragment_ViewBinding(GalleryPhotoVideoFragment target, View source) {
    super(target, source);

    this.target = target;

    target.m_videoPlayerLayoutView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerLayoutView'", VideoPlayerLayoutView.class);
    target.m_videoProgressView = Utils.findRequiredViewAsType(source, R.id.video_progress_view, "field 'm_videoProgressView'", CircularColoredProgressView.class);
    target.m_videoThumbLayout = Utils.findRequiredViewAsType(source, R.id.video_thumb_layout, "field 'm_videoThumbLayout'", RelativeLayout.class);
    target.m_playButton = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'm_playButton'", ImageView.class);
    target.m_pauseButton = Utils.findRequiredViewAsType(source, R.id.pause_button_image, "field 'm_pauseButton'", ImageView.class);
    target.m_videoPlaybackProgressViewLayout = Utils.findRequiredViewAsType(source, R.id.video_playback_progress_view_layout, "field 'm_videoPlaybackProgressViewLayout'", RelativeLayout.class);
    target.m_playbackProgressView = Utils.findRequiredViewAsType(source, R.id.video_playback_progress_view, "field 'm_playbackProgressView'", VideoPlaybackProgressView.class);
    target.m_geofilterOverlayView = Utils.findRequiredViewAsType(source, R.id.geofilter_overlay_view, "field 'm_geofilterOverlayView'", GeofilterImageOverlayView.class);
    target.m_currentPlaybackTimeTextView = Utils.findRequiredViewAsType(source, R.id.current_playback_time_text_view, "field 'm_currentPlaybackTimeTextView'", TextView.class);
    target.m_durationTimeTextView = Utils.findRequiredViewAsType(source, R.id.duration_time_text_view, "field 'm_durationTimeTextView'", TextView.class);
    target.m_videoLoadingProgressTextView = Utils.findRequiredViewAsType(source, R.id.video_loading_progress_text, "field 'm_videoLoadingProgressTextView'", TextView.class);
  }

  /**
   * A second call throws because target is already null; this class's fields are nulled before
   * super.unbind clears the inherited ones, and fragment code touching them afterwards sees null.
   */
  @Override
  public void unbind() {
    GalleryPhotoVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_videoPlayerLayoutView = null;
    target.m_videoProgressView = null;
    target.m_videoThumbLayout = null;
    target.m_playButton = null;
    target.m_pauseButton = null;
    target.m_videoPlaybackProgressViewLayout = null;
    target.m_playbackProgressView = null;
    target.m_geofilterOverlayView = null;
    target.m_currentPlaybackTimeTextView = null;
    target.m_durationTimeTextView = null;
    target.m_videoLoadingProgressTextView = null;

    super.unbind();
  }
}
