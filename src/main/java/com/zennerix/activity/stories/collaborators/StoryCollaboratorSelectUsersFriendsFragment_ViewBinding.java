/*
 * Binds the friends fragment's avatar and list views after the base binding has run, and clears
 * them again on unbind. Either view missing from the layout makes binding fail with an error that
 * names the field.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;

import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class StoryCollaboratorSelectUsersFriendsFragment_ViewBinding extends StoryCollaboratorSelectUsersBaseSubFragment_ViewBinding {
    private StoryCollaboratorSelectUsersFriendsFragment target;

    public StoryCollaboratorSelectUsersFriendsFragment_ViewBinding(StoryCollaboratorSelectUsersFriendsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.m_userPicture = Utils.findRequiredViewAsType(source, R.id.user_picture, "field 'm_userPicture'", CircularImageView.class);
        target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    }

    @Override
    public void unbind() {
        StoryCollaboratorSelectUsersFriendsFragment target = this.target;
        // A second call to unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_userPicture = null;
        target.m_recyclerView = null;

        // The superclass unbinds only after this class's own fields are nulled, the reverse of the
        // order used in the constructor.
        super.unbind();
    }
}
