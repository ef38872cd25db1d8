/*
 * Wires a collaborator row's seven child views into the fields of a CollaboratorViewHolder and
 * later clears them. The constructor looks up each view by its resource id in the inflated row,
 * and unbind detaches the holder again so the views can be released; unbind may run only once per
 * binding.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCollaboratorUsersAdapter$CollaboratorViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as already cleared.
   */
  private StoryCollaboratorUsersAdapter.CollaboratorViewHolder target;

  public StoryCollaboratorUsersAdapter$CollaboratorViewHolder_ViewBinding(StoryCollaboratorUsersAdapter.CollaboratorViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from source.
    target.m_userPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'm_userPhoto'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_name'", TextView.class);
    target.m_username = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'm_username'", TextView.class);
    target.m_postButton = Utils.findRequiredViewAsType(source, R.id.post_button, "field 'm_postButton'", ImageButton.class);
    target.m_progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'm_progressSpinner'", ProgressBar.class);
    target.m_audioIcon = Utils.findRequiredViewAsType(source, R.id.audio_icon, "field 'm_audioIcon'", ImageView.class);
    target.m_videoIcon = Utils.findRequiredViewAsType(source, R.id.video_icon, "field 'm_videoIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    StoryCollaboratorUsersAdapter.CollaboratorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind hits the check above.
    this.target = null;

    target.m_userPhoto = null;
    target.m_name = null;
    target.m_username = null;
    target.m_postButton = null;
    target.m_progressSpinner = null;
    target.m_audioIcon = null;
    target.m_videoIcon = null;
  }
}
