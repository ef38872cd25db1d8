/*
 * Binds the attendees page's user picture and recycler view on top of the base page's bindings.
 * The super constructor binds the base fields before these two. unbind clears these two fields
 * before calling super.unbind for the base ones. A second unbind throws, since the first drops the
 * target, and each lookup throws if the view is missing or of another type.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

@UiThread
public class StoryCollaboratorSelectUsersAttendeesFragment_ViewBinding extends StoryCollaboratorSelectUsersBaseSubFragment_ViewBinding {
  private StoryCollaboratorSelectUsersAttendeesFragment target;

  @UiThread
  public StoryCollaboratorSelectUsersAttendeesFragment_ViewBinding(StoryCollaboratorSelectUsersAttendeesFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.m_userPicture = Utils.findRequiredViewAsType(source, R.id.user_picture, "field 'm_userPicture'", CircularImageView.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollaboratorSelectUsersAttendeesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_userPicture = null;
    target.m_recyclerView = null;

    super.unbind();
  }
}
