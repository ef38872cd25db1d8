/*
 * Routes taps on post_button to onPostClicked through a debouncing listener, after the parent
 * bindings are set up. Unbinding removes the click listener and drops the view reference before
 * the parent's unbind runs. A second unbind throws, because the first one nulls the target.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryPreviewEventFragment_ViewBinding extends StoryPreviewRecordVideoFragment_ViewBinding {
  private StoryPreviewEventFragment target;

  private View view7f090428;

  public StoryPreviewEventFragment_ViewBinding(final StoryPreviewEventFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.post_button, "method 'onPostClicked'");
    view7f090428 = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps posts only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090428.setOnClickListener(null);
    view7f090428 = null;

    super.unbind();
  }
}
