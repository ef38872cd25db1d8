/*
 * Wires the fragment's fields to views in an inflated layout root. Each field is found by id
 * through Butterknife's required lookups, which fail if the view is missing or of the wrong type.
 * Six clickable views get debounced listeners that forward to the fragment's click methods. The
 * binder keeps the fragment and those six views so that unbind can later null every bound field
 * and detach each listener. Unbind works only once; a second call throws.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.story.preview.PreviewPlayerView;
import com.zennerix.view.story.preview.StoryPreviewSliderWidget;

public class StoryPreviewFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to reject a second call.
   */
  private StoryPreviewFragment target;

  /**
   * The clickable views are held only so that unbind can remove their listeners.
   */
  private View viewPostButton;

  private View viewBackButton;

  private View viewPlayClickCapture;

  private View viewPauseClickCapture;

  private View viewMicClickCapture;

  private View viewVideoClickCapture;

  public StoryPreviewFragment_ViewBinding(final StoryPreviewFragment target, View source) {
    this.target = target;

    View view;
    target.m_tipTopBar = Utils.findRequiredViewAsType(source, R.id.story_tip_bar_layout, "field 'm_tipTopBar'", RelativeLayout.class);
    target.m_thumbSliderWidget = Utils.findRequiredViewAsType(source, R.id.thumb_slider_widget, "field 'm_thumbSliderWidget'", StoryPreviewSliderWidget.class);
    target.m_previewPlayer = Utils.findRequiredViewAsType(source, R.id.preview_player, "field 'm_previewPlayer'", PreviewPlayerView.class);
    target.m_pauseButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_pause_button_layout, "field 'm_pauseButtonLayout'", RelativeLayout.class);
    target.m_playButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_play_button_layout, "field 'm_playButtonLayout'", RelativeLayout.class);
    target.m_playButtonImage = Utils.findRequiredViewAsType(source, R.id.preview_play_button_image, "field 'm_playButtonImage'", ImageView.class);
    target.m_micButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_mic_button_layout, "field 'm_micButtonLayout'", RelativeLayout.class);
    target.m_videoButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_video_button_layout, "field 'm_videoButtonLayout'", RelativeLayout.class);
    // The post button is both a field and a click target, so it is found once and then cast; the
    // description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.post_button, "field 'm_postButton' and method 'onPostClicked'");
    target.m_postButton = Utils.castView(view, R.id.post_button, "field 'm_postButton'", ImageButton.class);
    viewPostButton = view;
    // A debouncing listener drops a click that comes right after another, so a quick double tap
    // reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostClicked(p0);
      }
    });
    // The back button and the click-capture views only get listeners; the fragment keeps no field
    // for them.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_play_click_capture_view, "method 'onPlayButtonClicked'");
    viewPlayClickCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_pause_click_capture_view, "method 'onPauseButtonClicked'");
    viewPauseClickCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_mic_click_capture_view, "method 'onMicRecordButtonClicked'");
    viewMicClickCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicRecordButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_video_click_capture_view, "method 'onVideoRecordButtonClicked'");
    viewVideoClickCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoRecordButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoryPreviewFragment target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, fragment code that uses these fields must handle null, as onDetach and
    // onPlayerTimeUpdated do.
    target.m_tipTopBar = null;
    target.m_thumbSliderWidget = null;
    target.m_previewPlayer = null;
    target.m_pauseButtonLayout = null;
    target.m_playButtonLayout = null;
    target.m_playButtonImage = null;
    target.m_micButtonLayout = null;
    target.m_videoButtonLayout = null;
    target.m_postButton = null;

    // Removing the listeners keeps late clicks from reaching a fragment whose view fields are now
    // null.
    viewPostButton.setOnClickListener(null);
    viewPostButton = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewPlayClickCapture.setOnClickListener(null);
    viewPlayClickCapture = null;
    viewPauseClickCapture.setOnClickListener(null);
    viewPauseClickCapture = null;
    viewMicClickCapture.setOnClickListener(null);
    viewMicClickCapture = null;
    viewVideoClickCapture.setOnClickListener(null);
    viewVideoClickCapture = null;
  }
}
