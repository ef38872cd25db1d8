/*
 * Binds StoryImageCropFragment's views and click handlers with ButterKnife, on top of the parent
 * binding. The constructor calls super first. It then looks up each required view by id, assigns
 * the fragment field and attaches a DebouncingOnClickListener that forwards to the fragment's
 * handler. The three clicked views are kept in fields so that unbind can remove their listeners.
 * unbind nulls the fragment fields, detaches those listeners and then unbinds the parent.
 */
package com.zennerix.activity.media_editing;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.story.StoryTimeNumbersLayout;

public class StoryImageCropFragment_ViewBinding extends ImageCropFragment_ViewBinding {
  private StoryImageCropFragment target;

  /**
   * These clicked views are held only so that unbind can detach their listeners.
   */
  private View view7f090593;

  private View view7f090482;

  private View view7f090172;

  public StoryImageCropFragment_ViewBinding(final StoryImageCropFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.m_storyTimeNumbersLayout = Utils.findRequiredViewAsType(source, R.id.crop_time_layout_seconds_widget, "field 'm_storyTimeNumbersLayout'", StoryTimeNumbersLayout.class);
    view = Utils.findRequiredView(source, R.id.time_button, "field 'm_timeChooseButton' and method 'onClickTimeButton'");
    target.m_timeChooseButton = Utils.castView(view, R.id.time_button, "field 'm_timeChooseButton'", ImageButton.class);
    view7f090593 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTimeButton(p0);
      }
    });
    target.m_cropCoverView = Utils.findRequiredView(source, R.id.crop_cover_photo_view, "field 'm_cropCoverView'");
    target.m_rotateButtonLayout = Utils.findRequiredViewAsType(source, R.id.rotate_button_layout, "field 'm_rotateButtonLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rotate_button, "field 'm_rotateButton' and method 'onRotateClicked'");
    target.m_rotateButton = Utils.castView(view, R.id.rotate_button, "field 'm_rotateButton'", ImageButton.class);
    view7f090482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRotateClicked(p0);
      }
    });
    // The crop button gets no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.crop_button, "method 'onCropButtonClicked'");
    view7f090172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoryImageCropFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_storyTimeNumbersLayout = null;
    target.m_timeChooseButton = null;
    target.m_cropCoverView = null;
    target.m_rotateButtonLayout = null;
    target.m_rotateButton = null;

    view7f090593.setOnClickListener(null);
    view7f090593 = null;
    view7f090482.setOnClickListener(null);
    view7f090482 = null;
    view7f090172.setOnClickListener(null);
    view7f090172 = null;

    // The parent is unbound last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
