/*
 * Extends the base binding with a click handler that sends camera-button clicks to onCameraClicked
 * through a debouncing listener, which drops rapid repeat taps. unbind removes that listener and
 * clears its own target before calling the base unbind, which clears the view fields. Calling
 * unbind a second time throws IllegalStateException.
 */
package com.zennerix.activity.stories.select;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StorySelectUserItemsFragment_ViewBinding extends StorySelectItemsFragment_ViewBinding {
  private StorySelectUserItemsFragment target;

  private View cameraButtonView;

  @UiThread
  public StorySelectUserItemsFragment_ViewBinding(final StorySelectUserItemsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.camera_button, "method 'onCameraClicked'");
    cameraButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listener is removed before the base unbind, so a late click cannot reach a fragment
    // whose bindings are cleared.
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;

    super.unbind();
  }
}
