/*
 * Base activity for choosing story items. It keeps the crop action item from the options menu and
 * lets the hosted fragment enable or disable it. It forwards crop taps to the current fragment
 * when that fragment is a StorySelectItemsFragment. setupOptionsMenu must run before
 * setCropButtonEnabled, because the menu item is captured only there.
 */
package com.zennerix.activity.stories.select;

import android.view.Menu;
import android.view.MenuItem;

import com.zennerix.PPActivity;
import com.zennerix.R;

public abstract class StorySelectItemsActivity extends PPActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = "StorySelectItemsActivity";

    /**
     * Stays null until setupOptionsMenu has found the crop item.
     */
    private MenuItem m_cropActionItem;

    @Override
    protected void setupOptionsMenu(Menu menu)
    {
        m_cropActionItem = menu.findItem(R.id.crop);
    }

    public void setCropButtonEnabled(final boolean enabled)
    {
        m_cropActionItem.setEnabled(enabled);
    }

    @Override
    protected boolean refreshAvailable()
    {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.crop)
        {
            if (m_currentFragment instanceof StorySelectItemsFragment)
            {
                ((StorySelectItemsFragment)m_currentFragment).onCropClicked();
            }
        }
        // A crop tap still reaches the superclass after it is forwarded, so any base handling of
        // the item also runs.
        return super.onOptionsItemSelected(item);
    }

    protected int getOptionsMenuId()
    {
        return R.menu.story_select;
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
}
