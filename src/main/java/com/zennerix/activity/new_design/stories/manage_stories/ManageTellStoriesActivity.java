package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.util.common.NavigationUtil;

/**
 * Hosts ManageTellingStoriesFragment. A completed request opens its story; a sent or received one
 * opens its event with the request, whose message the event screen shows.
 */
public class ManageTellStoriesActivity extends PPStylishTopBarActivity implements ManageTellingStoriesFragment.Listener {

    @Override
    protected Fragment getDefaultFragment(Bundle extras) {
        return ManageTellingStoriesFragment.newInstance();
    }

    @Override
    public void openEventForSentStory(final TellStoryRequest tellStoryRequest) {
        openEventForRequest(tellStoryRequest, true);
    }

    @Override
    public void openEventToTellStory(final TellStoryRequest tellStoryRequest) {
        openEventForRequest(tellStoryRequest, false);
    }

    @Override
    public void openStoryForRequest(final TellStoryRequest tellStoryRequest) {
        NavigationUtil.previewEventStoryForStoryId(tellStoryRequest.identifier, this);
    }

    /**
     * The request's other party is passed as the inviter name: the invitee for a sent request.
     */
    private void openEventForRequest(final TellStoryRequest tellStoryRequest, final boolean sentByLocal) {
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_ID", tellStoryRequest.event_id);
        intent.putExtra(EventDetailActivity.ARG_TELL_STORY_ID, tellStoryRequest.identifier);
        intent.putExtra(EventDetailActivity.ARG_TELL_STORY_TYPE, tellStoryRequest.commentary_type);
        intent.putExtra(EventDetailActivity.ARG_TELL_STORY_MESSAGE, tellStoryRequest.message);
        intent.putExtra(EventDetailActivity.ARG_TELL_STORY_INVITER_NAME, tellStoryRequest.decodedUsername());
        intent.putExtra(EventDetailActivity.ARG_TELL_STORY_SENT_BY_LOCAL, sentByLocal);
        startActivity(intent);
    }
}
