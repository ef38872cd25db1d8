/*
 * Binds the collaborator button to onCollaboratorButtonClicked on top of the base bindings.
 * findRequiredView throws if the layout lacks that id. The debouncing listener ignores taps that
 * arrive in quick succession. unbind clears the listener and the target, then runs the base
 * unbind; a second call throws IllegalStateException.
 */
package com.zennerix.activity.stories.crop;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCropEventItemsFragment_ViewBinding extends StoryCropItemsFragment_ViewBinding {
  private StoryCropEventItemsFragment target;

  private View view2131296542;

  @UiThread
  public StoryCropEventItemsFragment_ViewBinding(final StoryCropEventItemsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.collaborator_button, "method 'onCollaboratorButtonClicked'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollaboratorButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296542.setOnClickListener(null);
    view2131296542 = null;

    super.unbind();
  }
}
