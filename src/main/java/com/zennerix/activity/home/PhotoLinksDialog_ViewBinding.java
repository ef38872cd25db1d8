/*
 * Connects PhotoLinksDialog's view fields to views found under a root view using Butter Knife, and
 * wires the trash and back buttons to the dialog's delete and back handlers through debouncing
 * click listeners. The constructor does every lookup at once, and each lookup throws if the id is
 * missing or the view has the wrong type, naming the field in the message. unbind reverses the
 * work: it clears every bound field, removes both click listeners and drops the held button views,
 * and it may run only once per binding.
 */
package com.zennerix.activity.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.GlowingCircularView;
import com.zennerix.view.video.VideoPlayerLayoutView;

public class PhotoLinksDialog_ViewBinding implements Unbinder {
  private PhotoLinksDialog target;

  private View view7f0905c4;

  private View view7f090097;

  /**
   * Searches from the window's decor view, so the dialog's layout must already be set on its
   * window, or the required lookups throw.
   */
  public PhotoLinksDialog_ViewBinding(PhotoLinksDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoLinksDialog_ViewBinding(final PhotoLinksDialog target, View source) {
    this.target = target;

    View view;
    target.m_popupContentLayout = Utils.findRequiredViewAsType(source, R.id.popup_content_layout, "field 'm_popupContentLayout'", RelativeLayout.class);
    target.m_galleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_gallery_recycler_view, "field 'm_galleryRecyclerView'", PPRecyclerView.class);
    target.m_topTipBarLayout = Utils.findRequiredViewAsType(source, R.id.top_tip_bar_layout, "field 'm_topTipBarLayout'", RelativeLayout.class);
    // The trash button needs both a typed field and a click handler, so the raw view is found
    // once, cast for the field, and kept in view7f0905c4 so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.trash_button, "field 'm_trashButton' and method 'onDeleteClicked'");
    target.m_trashButton = Utils.castView(view, R.id.trash_button, "field 'm_trashButton'", ImageButton.class);
    view7f0905c4 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a rapid double tap calls onDeleteClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked(p0);
      }
    });
    target.m_topTipText = Utils.findRequiredViewAsType(source, R.id.top_tip_bar_text, "field 'm_topTipText'", TextView.class);
    target.m_photoImageView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'm_photoImageView'", ImageView.class);
    // Same pattern as the trash button: the back button's view is kept in view7f090097, and its
    // handler takes no argument.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'm_backButton' and method 'onBackClicked'");
    target.m_backButton = Utils.castView(view, R.id.back_button, "field 'm_backButton'", ImageButton.class);
    view7f090097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    target.m_photoClickCaptureView = Utils.findRequiredViewAsType(source, R.id.photo_click_capture_view, "field 'm_photoClickCaptureView'", FrameLayout.class);
    target.m_fullscreenImageLayout = Utils.findRequiredViewAsType(source, R.id.fullscreen_image_layout, "field 'm_fullscreenImageLayout'", RelativeLayout.class);
    target.m_videoPlayerLayoutView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'm_videoPlayerLayoutView'", VideoPlayerLayoutView.class);
    target.m_fullscreenImageView = Utils.findRequiredViewAsType(source, R.id.fullscreen_image_view, "field 'm_fullscreenImageView'", ImageView.class);
    target.m_glowingCircularView = Utils.findRequiredViewAsType(source, R.id.glowing_circular_view, "field 'm_glowingCircularView'", GlowingCircularView.class);
    target.m_playButtonImage = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'm_playButtonImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoLinksDialog target = this.target;
    // Because target is nulled on the first call, a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_popupContentLayout = null;
    target.m_galleryRecyclerView = null;
    target.m_topTipBarLayout = null;
    target.m_trashButton = null;
    target.m_topTipText = null;
    target.m_photoImageView = null;
    target.m_backButton = null;
    target.m_photoClickCaptureView = null;
    target.m_fullscreenImageLayout = null;
    target.m_videoPlayerLayoutView = null;
    target.m_fullscreenImageView = null;
    target.m_glowingCircularView = null;
    target.m_playButtonImage = null;

    // Removing the listeners drops the anonymous listeners that refer back to the dialog, so the
    // views no longer reach it.
    view7f0905c4.setOnClickListener(null);
    view7f0905c4 = null;
    view7f090097.setOnClickListener(null);
    view7f090097 = null;
  }
}
