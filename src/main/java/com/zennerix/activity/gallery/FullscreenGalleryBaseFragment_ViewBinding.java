/*
 * Binds the views of a FullscreenGalleryBaseFragment layout into the fragment's fields and routes
 * taps to its handler methods, then undoes both in unbind. Each lookup goes through ButterKnife's
 * Utils, which throws if a required id is absent or the view has the wrong type. Eight views get
 * debounced click listeners. Four of them are also fragment fields: back, left action, right
 * action and creator name. The other four are click capture views held only by this binding. Each
 * view with a listener is saved here, so unbind can clear the listener after the fragment's fields
 * are nulled.
 */
package com.zennerix.activity.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.helperballoons.HelperBalloonLayout;

public class FullscreenGalleryBaseFragment_ViewBinding implements Unbinder {
  private FullscreenGalleryBaseFragment target;

  private View backButtonClickListenerView;

  private View leftActionButtonClickListenerView;

  private View rightActionButtonClickListenerView;

  private View photoCreatorClickListenerView;

  private View likeCountClickCaptureView;

  private View commentCountClickCaptureView;

  private View shareClickCaptureView;

  private View flagClickCaptureView;

  /**
   * There is no one-argument constructor, so the caller must pass the root view that contains
   * every id listed below.
   */
  public FullscreenGalleryBaseFragment_ViewBinding(final FullscreenGalleryBaseFragment target, View source) {
    this.target = target;

    // Header and footer are bound as plain View, so only View methods can be used on them without
    // a cast.
    target.m_galleryHeader = Utils.findRequiredView(source, R.id.gallery_header, "field 'm_galleryHeader'");
    target.m_viewPager = Utils.findRequiredViewAsType(source, R.id.fullscreen_gallery_view_pager, "field 'm_viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "field 'm_backButton' and method 'onClickBackButton'");
    target.m_backButton = Utils.castView(view, R.id.back_button, "field 'm_backButton'", ImageView.class);
    backButtonClickListenerView = view;
    // Debouncing ignores a second tap until the listener has re-enabled itself on the main thread,
    // so a double tap on back calls onClickBackButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_action_button, "field 'm_leftActionButton' and method 'onClickLeftActionButton'");
    target.m_leftActionButton = Utils.castView(view, R.id.left_action_button, "field 'm_leftActionButton'", ImageView.class);
    leftActionButtonClickListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeftActionButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_action_button, "field 'm_rightActionButton' and method 'onClickRightActionButton'");
    target.m_rightActionButton = Utils.castView(view, R.id.right_action_button, "field 'm_rightActionButton'", ImageView.class);
    rightActionButtonClickListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRightActionButton(p0);
      }
    });
    target.m_footer = Utils.findRequiredView(source, R.id.footer, "field 'm_footer'");
    target.m_photoCount = Utils.findRequiredViewAsType(source, R.id.photo_count_text, "field 'm_photoCount'", TextView.class);
    target.m_likeCount = Utils.findRequiredViewAsType(source, R.id.like_count_text, "field 'm_likeCount'", TextView.class);
    target.m_likeCountImage = Utils.findRequiredViewAsType(source, R.id.like_count_image, "field 'm_likeCountImage'", ImageView.class);
    target.m_commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count_text, "field 'm_commentCount'", TextView.class);
    target.m_commentCountImage = Utils.findRequiredViewAsType(source, R.id.comment_count_image, "field 'm_commentCountImage'", ImageView.class);
    target.m_shareButtonLayout = Utils.findRequiredViewAsType(source, R.id.share_button_layout, "field 'm_shareButtonLayout'", RelativeLayout.class);
    target.m_flagButtonLayout = Utils.findRequiredViewAsType(source, R.id.flag_button_layout, "field 'm_flagButtonLayout'", RelativeLayout.class);
    // The creator name is both a displayed TextView and the tap target for onCreatorClicked.
    view = Utils.findRequiredView(source, R.id.photo_creator_username, "field 'm_photoCreator' and method 'onCreatorClicked'");
    target.m_photoCreator = Utils.castView(view, R.id.photo_creator_username, "field 'm_photoCreator'", TextView.class);
    photoCreatorClickListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatorClicked(p0);
      }
    });
    target.m_helperBalloonContainer = Utils.findRequiredViewAsType(source, R.id.helper_balloon_container, "field 'm_helperBalloonContainer'", HelperBalloonLayout.class);
    // This view and the three capture views after it get no fragment field. This binding's own
    // field is the only way unbind can reach them to remove their listeners.
    view = Utils.findRequiredView(source, R.id.like_count_click_capture_view, "method 'onClickLike'");
    likeCountClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_count_click_capture_view, "method 'onClickComments'");
    commentCountClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickComments(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_click_capture_view, "method 'onClickShare'");
    shareClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flag_click_capture_view, "method 'onFlagButtonClick'");
    flagClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlagButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FullscreenGalleryBaseFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws here instead of acting on
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_galleryHeader = null;
    target.m_viewPager = null;
    target.m_backButton = null;
    target.m_leftActionButton = null;
    target.m_rightActionButton = null;
    target.m_footer = null;
    target.m_photoCount = null;
    target.m_likeCount = null;
    target.m_likeCountImage = null;
    target.m_commentCount = null;
    target.m_commentCountImage = null;
    target.m_shareButtonLayout = null;
    target.m_flagButtonLayout = null;
    target.m_photoCreator = null;
    target.m_helperBalloonContainer = null;

    // Listeners are cleared through the saved views, since the fragment fields above are already
    // null and the capture views were never fragment fields.
    backButtonClickListenerView.setOnClickListener(null);
    backButtonClickListenerView = null;
    leftActionButtonClickListenerView.setOnClickListener(null);
    leftActionButtonClickListenerView = null;
    rightActionButtonClickListenerView.setOnClickListener(null);
    rightActionButtonClickListenerView = null;
    photoCreatorClickListenerView.setOnClickListener(null);
    photoCreatorClickListenerView = null;
    likeCountClickCaptureView.setOnClickListener(null);
    likeCountClickCaptureView = null;
    commentCountClickCaptureView.setOnClickListener(null);
    commentCountClickCaptureView = null;
    shareClickCaptureView.setOnClickListener(null);
    shareClickCaptureView = null;
    flagClickCaptureView.setOnClickListener(null);
    flagClickCaptureView = null;
  }
}
