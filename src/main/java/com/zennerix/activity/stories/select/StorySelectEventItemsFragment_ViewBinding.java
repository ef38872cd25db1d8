/*
 * Wires the collaborator button in the layout to
 * StorySelectEventItemsFragment.onCollaboratorButtonClicked on top of the inherited
 * StorySelectItemsFragment bindings, and removes that listener in unbind before the parent
 * unbinds.
 */
package com.zennerix.activity.stories.select;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StorySelectEventItemsFragment_ViewBinding extends StorySelectItemsFragment_ViewBinding {

  private StorySelectEventItemsFragment target;

  private View collaboratorButtonView;

  public StorySelectEventItemsFragment_ViewBinding(final StorySelectEventItemsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Only a click handler is bound; the button is not stored on the fragment, so this binding
    // keeps the reference for unbind.
    View view = Utils.findRequiredView(source, R.id.collaborator_button, "method 'onCollaboratorButtonClicked'");
    collaboratorButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollaboratorButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StorySelectEventItemsFragment target = this.target;
    // Throws on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    collaboratorButtonView.setOnClickListener(null);
    collaboratorButtonView = null;

    super.unbind();
  }
}
