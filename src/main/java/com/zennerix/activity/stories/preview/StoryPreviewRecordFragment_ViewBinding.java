/*
 * Binds the record-preview views from the source layout into StoryPreviewRecordFragment's fields
 * and routes four clickable views to its handlers, using ButterKnife's Utils lookups and
 * DebouncingOnClickListener. The superclass constructor runs first, so the inherited
 * StoryPreviewFragment bindings exist before these are added. unbind works in reverse: it nulls
 * this level's fields, detaches its listeners, then delegates to the superclass. A second unbind
 * throws IllegalStateException because target is cleared on the first call.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.story.StoryCountDownLayout;

public class StoryPreviewRecordFragment_ViewBinding extends StoryPreviewFragment_ViewBinding {

  /**
   * Private to this level; a subclass binding keeps its own target, so each level detects a
   * repeated unbind on its own.
   */
  private StoryPreviewRecordFragment target;

  /**
   * These view references are held apart from the fragment fields so unbind can still detach each
   * listener after the fragment's references are nulled.
   */
  private View smallMicButtonView;

  private View smallMusicButtonView;

  private View playClickCaptureView;

  private View pauseClickCaptureView;

  public StoryPreviewRecordFragment_ViewBinding(final StoryPreviewRecordFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView and its typed variant throw when the id is absent from source; the quoted
    // description names the field in that error.
    target.m_recordingImageLayout =
        Utils.findRequiredViewAsType(source, R.id.record_overlay_view, "field 'm_recordingImageLayout'", RelativeLayout.class);
    target.m_audioRecordDotView =
        Utils.findRequiredView(source, R.id.record_dot_audio_layout, "field 'm_audioRecordDotView'");
    target.m_recordingImageView =
        Utils.findRequiredViewAsType(source, R.id.recording_image_view, "field 'm_recordingImageView'", ImageView.class);
    target.m_recordingMusicImageView =
        Utils.findRequiredViewAsType(source, R.id.recording_music_image_view, "field 'm_recordingMusicImageView'", RelativeLayout.class);
    target.m_storyCountdownLayout =
        Utils.findRequiredViewAsType(source, R.id.preview_countdown_layout, "field 'm_storyCountdownLayout'", StoryCountDownLayout.class);
    view = Utils.findRequiredView(source, R.id.small_mic_button, "field 'm_smallMicButton' and method 'onSmallMicButtonClicked'");
    target.m_smallMicButton =
        Utils.castView(view, R.id.small_mic_button, "field 'm_smallMicButton'", RelativeLayout.class);
    smallMicButtonView = view;
    // The debouncing listener drops rapid repeated taps before forwarding the clicked view to the
    // fragment handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmallMicButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.small_music_button, "field 'm_smallMusicButton' and method 'onSmallMusicButtonClicked'");
    target.m_smallMusicButton =
        Utils.castView(view, R.id.small_music_button, "field 'm_smallMusicButton'", RelativeLayout.class);
    smallMusicButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmallMusicButtonClicked(p0);
      }
    });
    // The play and pause capture views get only a handler and no fragment field, so this binding
    // is the only holder of their references.
    view = Utils.findRequiredView(source, R.id.preview_play_click_capture_view, "method 'onPlayButtonClicked'");
    playClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_pause_click_capture_view, "method 'onPauseButtonClicked'");
    pauseClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoryPreviewRecordFragment target = this.target;
    // StoryPreviewRecordVideoFragment_ViewBinding reaches this check through super.unbind after
    // clearing its own target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_recordingImageLayout = null;
    target.m_audioRecordDotView = null;
    target.m_recordingImageView = null;
    target.m_recordingMusicImageView = null;
    target.m_storyCountdownLayout = null;
    target.m_smallMicButton = null;
    target.m_smallMusicButton = null;

    smallMicButtonView.setOnClickListener(null);
    smallMicButtonView = null;
    smallMusicButtonView.setOnClickListener(null);
    smallMusicButtonView = null;
    playClickCaptureView.setOnClickListener(null);
    playClickCaptureView = null;
    pauseClickCaptureView.setOnClickListener(null);
    pauseClickCaptureView = null;

    // Called last so the parent's bindings are released after this level's.
    super.unbind();
  }
}
