/*
 * Connects the creator-username view to the fragment's onCreatorClicked after the base bindings
 * are made, and removes that link on unbind. Clicks go through a debouncing listener, so rapid
 * repeated taps are filtered. unbind clears its own listener and references before calling the
 * base unbind, and throws if it is called twice.
 */
package com.zennerix.activity.gallery;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class FullscreenGalleryMyGalleryFragment_ViewBinding extends FullscreenGalleryBaseFragment_ViewBinding {
  private FullscreenGalleryMyGalleryFragment target;

  private View photoCreatorUsernameView;

  public FullscreenGalleryMyGalleryFragment_ViewBinding(final FullscreenGalleryMyGalleryFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout has no photo_creator_username view; the message names the method being
    // bound.
    view = Utils.findRequiredView(source, R.id.photo_creator_username, "method 'onCreatorClicked'");
    photoCreatorUsernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatorClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here, before any state is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;



    photoCreatorUsernameView.setOnClickListener(null);
    photoCreatorUsernameView = null;

    super.unbind();
  }
}
