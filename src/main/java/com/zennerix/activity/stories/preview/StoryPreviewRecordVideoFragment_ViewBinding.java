/*
 * Extends the record-preview binding with the camera views, the zoom seek bar and click handlers
 * for mic and video recording on StoryPreviewRecordVideoFragment. Because super(target, source)
 * runs before the body, the parent has already set listeners on the pause and play capture views;
 * this constructor sets new listeners on the same ids, which replace the earlier ones, and both
 * route to the same fragment methods. unbind clears this level, then calls super.unbind, which
 * detaches those shared views again.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.AutoFitTextureView;
import com.zennerix.view.common.VerticalSeekBar;
import com.zennerix.view.video.RoundDraggableVideoView;

public class StoryPreviewRecordVideoFragment_ViewBinding extends StoryPreviewRecordFragment_ViewBinding {

  /**
   * Separate from the parent's private target field; both are cleared, each by its own unbind.
   */
  private StoryPreviewRecordVideoFragment target;

  /**
   * Same view id as the parent's pauseClickCaptureView; kept here so this level can detach its own
   * listener.
   */
  private View pauseClickCaptureView;

  private View micClickCaptureView;

  private View videoClickCaptureView;

  private View playClickCaptureView;

  public StoryPreviewRecordVideoFragment_ViewBinding(
      final StoryPreviewRecordVideoFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.m_cameraOverlayLayout =
        Utils.findRequiredViewAsType(source, R.id.camera_overlay_view, "field 'm_cameraOverlayLayout'", RelativeLayout.class);
    target.m_cameraTextureView =
        Utils.findRequiredViewAsType(source, R.id.camera_texture_view, "field 'm_cameraTextureView'", AutoFitTextureView.class);
    target.m_videoRecordDotView =
        Utils.findRequiredView(source, R.id.record_dot_video_layout, "field 'm_videoRecordDotView'");
    target.m_draggableVideoView =
        Utils.findRequiredViewAsType(source, R.id.round_dragger_video_view, "field 'm_draggableVideoView'", RoundDraggableVideoView.class);
    target.m_zoomSeekBar =
        Utils.findRequiredViewAsType(source, R.id.zoom_seek_bar, "field 'm_zoomSeekBar'", VerticalSeekBar.class);
    // Replaces the listener the parent binding attached to this view moments earlier in
    // super(target, source).
    view = Utils.findRequiredView(source, R.id.preview_pause_click_capture_view, "method 'onPauseButtonClicked'");
    pauseClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseButtonClicked(p0);
      }
    });
    // Only a handler is bound for the mic and video capture views; no fragment field receives
    // them.
    view = Utils.findRequiredView(source, R.id.preview_mic_click_capture_view, "method 'onMicRecordButtonClicked'");
    micClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicRecordButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_video_click_capture_view, "method 'onVideoRecordButtonClicked'");
    videoClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoRecordButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_play_click_capture_view, "method 'onPlayButtonClicked'");
    playClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoryPreviewRecordVideoFragment target = this.target;
    // Throws on a second call, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_cameraOverlayLayout = null;
    target.m_cameraTextureView = null;
    target.m_videoRecordDotView = null;
    target.m_draggableVideoView = null;
    target.m_zoomSeekBar = null;

    pauseClickCaptureView.setOnClickListener(null);
    pauseClickCaptureView = null;
    micClickCaptureView.setOnClickListener(null);
    micClickCaptureView = null;
    videoClickCaptureView.setOnClickListener(null);
    videoClickCaptureView = null;
    playClickCaptureView.setOnClickListener(null);
    playClickCaptureView = null;

    // The parent then clears its own fields and sets null listeners on the pause and play views
    // once more, leaving them without listeners as before.
    super.unbind();
  }
}
