/*
 * Binds the fragment's circular user picture by resource id and clears it on unbind. The lookup
 * throws when the view is missing or of another type. unbind throws if it is called a second time,
 * since the first call drops the target.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;

@UiThread
public class StoryCollaboratorInstructionsFragment_ViewBinding implements Unbinder {
  private StoryCollaboratorInstructionsFragment target;

  @UiThread
  public StoryCollaboratorInstructionsFragment_ViewBinding(StoryCollaboratorInstructionsFragment target,
      View source) {
    this.target = target;

    target.m_userPicture = Utils.findRequiredViewAsType(source, R.id.user_picture, "field 'm_userPicture'", CircularImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollaboratorInstructionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_userPicture = null;
  }
}
