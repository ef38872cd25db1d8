/*
 * Variant of the preview host that builds a remote preview fragment from a user id, a friend story
 * JSON and the item seconds, and reuses the parent's screen settings and post handling.
 */
package com.zennerix.activity.stories.preview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class RemoteMyStoryPreviewActivity extends MyStoryPreviewActivity
{
    /* Begin Constants */

    private static final String TAG = RemoteMyStoryPreviewActivity.class.getSimpleName();

    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_FRIEND_STORY_JSON = "FRIEND_STORY_JSON";

    /* End Constants */

    @Override
    protected Fragment getDefaultFragment(Bundle extras)
    {
        if (extras.containsKey(KEY_USER_ID))
        {
            return RemoteMyStoryPreviewFragment.newInstance(
                    extras.getString(KEY_USER_ID),
                    extras.getString(KEY_FRIEND_STORY_JSON),
                    extras.getInt(KEY_ITEM_DEFAULT_SECONDS));
        }

        return null;
    }
}
