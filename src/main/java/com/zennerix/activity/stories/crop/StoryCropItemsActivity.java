/*
 * Supplies the shared menu and screen settings for story crop screens. The preview action's
 * enabled state is kept in a field, so a call to setPreviewButtonEnabled made before the menu
 * exists takes effect when onCreateOptionsMenu finds the item. Choosing the preview item calls
 * onPreviewClicked on the current fragment when it is a StoryCropItemsFragment, then continues to
 * the base handler.
 */
package com.zennerix.activity.stories.crop;

import android.view.Menu;
import android.view.MenuItem;

import com.zennerix.PPActivity;
import com.zennerix.R;

/**
 *  Base class for the activities that crop items for stories.
 *
 */
public abstract class StoryCropItemsActivity extends PPActivity
{
    private static final String TAG = StoryCropItemsActivity.class.getSimpleName();

    private MenuItem m_previewActionItem;

    private boolean m_previewEnabled = true;

    public void setPreviewButtonEnabled(final boolean enabled)
    {
        m_previewEnabled = enabled;
        if (m_previewActionItem != null)
        {
            m_previewActionItem.setEnabled(enabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final boolean result = super.onCreateOptionsMenu(menu);
        m_previewActionItem = menu.findItem(R.id.preview);
        if (m_previewActionItem != null)
        {
            m_previewActionItem.setEnabled(m_previewEnabled);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.preview && m_currentFragment instanceof StoryCropItemsFragment)
        {
            ((StoryCropItemsFragment)m_currentFragment).onPreviewClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getOptionsMenuId()
    {
        return R.menu.story_crop_screen;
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
    protected boolean refreshAvailable()
    {
        return false;
    }
}
