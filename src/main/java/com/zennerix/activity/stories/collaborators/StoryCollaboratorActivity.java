/*
 * Abstract base for the collaborator screens: it turns off refresh, the navigation drawer and
 * action bar hiding, and forwards the post menu item to the current fragment when that fragment is
 * a StoryPreviewFragment.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.MenuItem;

import com.zennerix.PPActivity;
import com.zennerix.R;
import com.zennerix.activity.stories.preview.StoryPreviewFragment;

public abstract class StoryCollaboratorActivity extends PPActivity
{
    private final static String TAG = StoryCollaboratorActivity.class.getSimpleName();
    private MenuItem m_previewActionItem;

    @Override
    protected boolean refreshAvailable()
    {
        return false;
    }

    @Override
    public boolean hasNavDrawer()
    {
        return false;
    }

    @Override
    public boolean isActionBarHidden()
    {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if( item.getItemId() == R.id.story_post )
        {
            if( m_currentFragment instanceof StoryPreviewFragment )
                ((StoryPreviewFragment)m_currentFragment).onPostClicked(null);
        }
        // After being forwarded, the post item still goes on to the base handler, the same as
        // every other item.
        return super.onOptionsItemSelected(item);
    }
}
