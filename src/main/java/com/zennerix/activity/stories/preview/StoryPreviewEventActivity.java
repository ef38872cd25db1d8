/*
 * Launches an event story preview by building StoryPreviewEventFragment from the activity's
 * extras.
 */
package com.zennerix.activity.stories.preview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class StoryPreviewEventActivity extends StoryPreviewActivity {

    private static final String TAG = StoryPreviewEventActivity.class.getSimpleName();

    public static final String KEY_EVENT_JSON = "EVENT_JSON";
    public static final String KEY_PHOTOS_LIST = "PHOTOS_LIST";
    public static final String KEY_ITEM_DEFAULT_SECONDS = "ITEM_DEFAULT_SECONDS";
    public static final String KEY_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String KEY_TELL_STORY_TYPE = "TELL_STORY_TYPE";

    @Override
    protected Fragment getDefaultFragment(Bundle extras) {
        // Both the event JSON and the photos list are required. Without either one, no default
        // fragment is created and null is returned.
        if (extras.containsKey(KEY_EVENT_JSON) && extras.containsKey(KEY_PHOTOS_LIST)) {
            // A missing item-seconds extra becomes 0 and a missing tell story id becomes "", while
            // a missing tell story type stays null.
            return StoryPreviewEventFragment.newInstance(
                    extras.getString(KEY_EVENT_JSON),
                    extras.getString(KEY_PHOTOS_LIST),
                    extras.getInt(KEY_ITEM_DEFAULT_SECONDS),
                    extras.getString(KEY_TELL_STORY_ID, ""),
                    extras.getString(KEY_TELL_STORY_TYPE));
        }

        return null;
    }
}
