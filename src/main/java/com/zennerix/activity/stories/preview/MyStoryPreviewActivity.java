/*
 * Hosts the story preview screen with no nav drawer, refresh or action bar, builds its fragment
 * from the launch extras, and sends the user to the home screen once the fragment reports a post.
 */
package com.zennerix.activity.stories.preview;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;
import com.zennerix.activity.home.HomeActivity;

public class MyStoryPreviewActivity extends PPActivity
        implements MyStoryPreviewFragment.Listener
{
    /* Begin Constants */

    private static final String TAG = MyStoryPreviewActivity.class.getSimpleName();

    public static final String KEY_PHOTOS_LIST = "PHOTOS_LIST";
    public static final String KEY_ITEM_DEFAULT_SECONDS = "ITEM_DEFAULT_SECONDS";

    /* End Constants */

    @Override
    protected Fragment getDefaultFragment(Bundle extras)
    {
        if (extras.containsKey(KEY_PHOTOS_LIST))
        {
            // The item seconds extra falls back to 3 when absent; without a photos list no
            // fragment is built and null is returned.
            return MyStoryPreviewFragment.newInstance(
                    extras.getString(KEY_PHOTOS_LIST),
                    extras.getInt(KEY_ITEM_DEFAULT_SECONDS, 3));
        }

        return null;
    }

    @Override
    public boolean hasNavDrawer()
    {
        return false;
    }

    @Override
    protected boolean refreshAvailable() { return false; }

    @Override
    public boolean isActionBarHidden() { return true; }

    @Override
    public void onStoryPosted()
    {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity and finishes every activity
        // stacked above it, this one included.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }
}
