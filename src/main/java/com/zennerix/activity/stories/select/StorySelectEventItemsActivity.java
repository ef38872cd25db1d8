/*
 * Hosts StorySelectEventItemsFragment and acts as its listener: it picks which factory builds the
 * fragment from the bundle contents, titles the action bar, and on the fragment's callbacks
 * serializes the event (and selected photos) to JSON and starts the crop or collaborator activity.
 */
package com.zennerix.activity.stories.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.R;
import com.zennerix.activity.stories.collaborators.StoryCollaboratorEventActivity;
import com.zennerix.activity.stories.crop.StoryCropEventItemsActivity;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;

import java.util.List;

public class StorySelectEventItemsActivity extends
    StorySelectItemsActivity implements StorySelectEventItemsFragment.StorySelectEventItemsFragmentListener {

    private final static String TAG = StorySelectItemsActivity.class.getSimpleName();

    /**
     * Bundle keys read in getDefaultFragment; they match the literal extra names used when
     * starting the next activities.
     */
    public static final String KEY_EVENT_JSON    = "EVENT_JSON";
    public static final String KEY_EVENT_ID      = "EVENT_ID";
    public static final String KEY_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String KEY_TELL_STORY_TYPE = "TELL_STORY_TYPE";

    @Override
    protected Fragment getDefaultFragment(Bundle savedInstanceState) {
        // Event JSON takes priority: a non-empty value builds the fragment from it, otherwise the
        // event id is used and the fragment loads the event itself; the id and tell-story id
        // default to an empty string when absent.
        String eventJson = savedInstanceState.getString(KEY_EVENT_JSON);
        String eventId = savedInstanceState.getString(KEY_EVENT_ID, "");
        String tellStoryId = savedInstanceState.getString(KEY_TELL_STORY_ID, "");
        String tellStoryType = savedInstanceState.getString(KEY_TELL_STORY_TYPE);
        if(!TextUtils.isEmpty(eventJson)) {
            return StorySelectEventItemsFragment.newInstance(eventJson, tellStoryId, tellStoryType);
        } else {
            return StorySelectEventItemsFragment.newInstanceWithId(eventId, tellStoryId, tellStoryType);
        }
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        // The title is set before the superclass builds the menu.
        setActionBarTitle(getString(R.string.stories_select_event_items_title));
        super.setupOptionsMenu(menu);
    }

    @Override
    public void onSelectEventItemsProceedButtonClicked(final Event event, final List<Responses.BasePhoto> photos,
                                                       final String tellStoryId, final String tellStoryType) {
        // The event and selected photos are passed as Gson JSON strings under EVENT_JSON and
        // PHOTOS_LIST, with the tell-story id and type passed unchanged.
        String eventJson = GsonUtil.toJson(event);
        String photosJson = GsonUtil.toJson(photos);
        Intent intent = new Intent(this, StoryCropEventItemsActivity.class);
        intent.putExtra("EVENT_JSON", eventJson);
        intent.putExtra("PHOTOS_LIST", photosJson);
        intent.putExtra("TELL_STORY_ID", tellStoryId);
        intent.putExtra("TELL_STORY_TYPE", tellStoryType);
        startActivity(intent);
    }

    @Override
    public void onCollaboratorClicked(final Event event) {
        String eventJson = GsonUtil.toJson(event);
        Intent intent = new Intent(this, StoryCollaboratorEventActivity.class);
        intent.putExtra("EVENT_JSON", eventJson);
        startActivity(intent);
    }

}
