/*
 * Base activity for story preview screens, shown without a nav drawer, without refresh and with
 * the action bar hidden. The story_post menu item is forwarded to the current
 * StoryPreviewFragment's onPostClicked. When a story is posted, the event's detail screen opens.
 */
package com.zennerix.activity.stories.preview;

import android.content.Intent;
import android.view.MenuItem;

import com.zennerix.PPActivity;
import com.zennerix.R;
import com.zennerix.activity.events.EventDetailActivity;

abstract public class StoryPreviewActivity extends PPActivity implements StoryPreviewFragment.StoryPreviewFragmentListener {

    private static final String TAG = StoryPreviewActivity.class.getSimpleName();

    private MenuItem m_previewActionItem;

    @Override
    protected int getOptionsMenuId() {
        return R.menu.story_preview;
    }

    @Override
    protected boolean refreshAvailable() {
        return false;
    }

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.story_post) {
            // The post action is forwarded only when the current fragment is a story preview;
            // super still handles every item.
            if (m_currentFragment instanceof StoryPreviewFragment) {
                ((StoryPreviewFragment) m_currentFragment).onPostClicked(null);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStoryPosted(final String eventId) {
        Intent intent = new Intent(this, EventDetailActivity.class);
        // These flags reuse an EventDetailActivity already in the task and clear the activities
        // above it, including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EVENT_ID", eventId);
        startActivity(intent);
    }
}
