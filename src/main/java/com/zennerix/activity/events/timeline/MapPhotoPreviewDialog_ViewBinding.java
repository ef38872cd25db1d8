/*
 * Binds the views of a MapPhotoPreviewDialog layout into the dialog's fields and attaches two
 * listeners, then undoes both in unbind. The one-argument constructor searches under the dialog
 * window's decor view; the two-argument one searches any given source view. ButterKnife's Utils
 * throws if a required id is missing or the view has the wrong type. The two views that carry
 * listeners are also kept in fields here, so unbind can detach their listeners. Each binding can
 * be unbound only once.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.video.VideoPlayerLayoutView;

public class MapPhotoPreviewDialog_ViewBinding implements Unbinder {
  private MapPhotoPreviewDialog target;

  private View backgroundViewClickListenerView;

  private View clickCaptureViewLongClickView;

  public MapPhotoPreviewDialog_ViewBinding(MapPhotoPreviewDialog target) {
    // The decor view is the root of the dialog's window, so every id in the dialog's content can
    // be found under it; the window must already exist when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MapPhotoPreviewDialog_ViewBinding(final MapPhotoPreviewDialog target, View source) {
    this.target = target;

    target.m_popupLayout = Utils.findRequiredViewAsType(source, R.id.popup_layout, "field 'm_popupLayout'", RelativeLayout.class);
    target.m_popupContentLayout = Utils.findRequiredViewAsType(source, R.id.popup_content_layout, "field 'm_popupContentLayout'", RelativeLayout.class);
    target.m_previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image_view, "field 'm_previewImageView'", ImageView.class);
    target.m_upArrowView = Utils.findRequiredViewAsType(source, R.id.up_arrow_view, "field 'm_upArrowView'", ImageView.class);
    target.m_videoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerView'", VideoPlayerLayoutView.class);
    target.m_videoCoverView = Utils.findRequiredView(source, R.id.video_player_cover_view, "field 'm_videoCoverView'");
    target.m_loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.video_loading_progress_bar, "field 'm_loadingProgressBar'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.background_view, "field 'm_backgroundView' and method 'onBackgroundClick'");
    target.m_backgroundView = Utils.castView(view, R.id.background_view, "field 'm_backgroundView'", RelativeLayout.class);
    backgroundViewClickListenerView = view;
    // DebouncingOnClickListener ignores further clicks until it has re-enabled itself on the main
    // thread, so a fast double tap on the background reaches onBackgroundClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_click_capture_view, "field 'm_clickCaptureView' and method 'onPreviewLongClick'");
    target.m_clickCaptureView = Utils.castView(view, R.id.preview_click_capture_view, "field 'm_clickCaptureView'", FrameLayout.class);
    clickCaptureViewLongClickView = view;
    // The long click is not debounced, and its result is whatever onPreviewLongClick returns: true
    // consumes the event, false lets the view keep handling it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onPreviewLongClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MapPhotoPreviewDialog target = this.target;
    // The first unbind clears target, so a second call throws here instead of touching views that
    // are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_popupLayout = null;
    target.m_popupContentLayout = null;
    target.m_previewImageView = null;
    target.m_upArrowView = null;
    target.m_videoPlayerView = null;
    target.m_videoCoverView = null;
    target.m_loadingProgressBar = null;
    target.m_backgroundView = null;
    target.m_clickCaptureView = null;

    // Listeners are removed through the saved views, because the matching target fields were set
    // to null above.
    backgroundViewClickListenerView.setOnClickListener(null);
    backgroundViewClickListenerView = null;
    clickCaptureViewLongClickView.setOnLongClickListener(null);
    clickCaptureViewLongClickView = null;
  }
}
