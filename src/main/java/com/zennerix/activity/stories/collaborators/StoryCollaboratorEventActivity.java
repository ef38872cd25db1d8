/*
 * Opens the collaborator screen for one event, building its default fragment from the event JSON
 * that the caller puts in the extras under KEY_EVENT_JSON.
 */
package com.zennerix.activity.stories.collaborators;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.activity.stories.preview.StoryPreviewEventActivity;

public class StoryCollaboratorEventActivity extends StoryCollaboratorActivity implements StoryCollaboratorSelectUsersFragment.Listener
{
    private final static String TAG = StoryPreviewEventActivity.class.getSimpleName();

    public static final String KEY_EVENT_JSON = "EVENT_JSON";

    @Override
    protected Fragment getDefaultFragment( Bundle extras )
    {
        // extras is dereferenced without a null check, so this activity must be started with
        // extras.
        if( extras.containsKey( KEY_EVENT_JSON ) )
        {
            return StoryCollaboratorEventFragment.newInstance( extras.getString( KEY_EVENT_JSON ) );
        }
        return null;
    }

}
