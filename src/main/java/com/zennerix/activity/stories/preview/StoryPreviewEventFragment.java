/*
 * Previews and posts an event's story. onCreate parses the Event from the arguments. After the
 * base class builds the photo list, this class starts story generation at half the screen size and
 * registers itself as the generator's listener. Posting marks the story as posted, asks the
 * generator to upload it, updates the upload queue entry and notifies the listener. On detach, an
 * unposted story that is still generating is cancelled, and the listener is cleared.
 */
package com.zennerix.activity.stories.preview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.stories.StoryGenerationUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.common.ProgressDialog;

public class StoryPreviewEventFragment extends StoryPreviewRecordVideoFragment
        implements StoryGenerationUtil.StoryGenerationUtilListener {

    public interface StoryPreviewEventListener {
    }

    private static final String TAG = StoryPreviewEventFragment.class.getSimpleName();

    private static final String ARG_EVENT_JSON = "EVENT_JSON";

    private ProgressDialog m_progressDialog;

    /**
     * Set only when the EVENT_JSON argument is present. Generation, posting, cancelling and
     * getStoryOwnerId all read its id.
     */
    protected Event m_event;
    /**
     * The raw generator value is kept before it is scaled for the dialog.
     */
    protected float m_lastProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_EVENT_JSON)) {
                m_event = GsonUtil.fromJson(args.getString(ARG_EVENT_JSON), Event.class);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancel the story generation if not posted
        if (!m_storyPosted) {
            if (StoryGenerationUtil.sharedInstance().isStoryCurrentlyGenerating()) {
                StoryGenerationUtil.sharedInstance().cancelGeneratingStory(m_event.id);
            }
        }

        // Clears the listener so the generator stops calling back into a detached fragment.
        StoryGenerationUtil.sharedInstance().setListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static StoryPreviewEventFragment newInstance(final String eventJson, final String photosListJson, final int defaultItemSeconds,
                                                        final String tellStoryId, final String tellStoryType) {
        StoryPreviewEventFragment fragment = new StoryPreviewEventFragment();

        // Create the bundle
        Bundle args = new Bundle();
        // onCreate reads the event JSON back under this key. The remaining values are stored under
        // literal keys.
        args.putString(ARG_EVENT_JSON, eventJson);
        args.putString("PHOTOS_JSON", photosListJson);
        args.putInt("DEFAULT_ITEM_SECONDS", defaultItemSeconds);
        // If regenerating story, tell story id and type will be set
        args.putString("TELL_STORY_ID", tellStoryId);
        args.putString("TELL_STORY_TYPE", tellStoryType);

        // Set the arguments
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void setupStoryPhotosList() {
        super.setupStoryPhotosList();
        // Generate any animated images necessary for the actual story
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer halving: a 1080x1920 display generates at 540x960.
        int screenWidth = displayMetrics.widthPixels / 2;
        int screenHeight = displayMetrics.heightPixels / 2;
        StoryGenerationUtil.sharedInstance().generateStoryFromStoryItems(screenWidth, screenHeight,
                m_event.getId(), m_localStoryId, m_tellStoryId, m_storyPhotos);

        // Set us as the listener for the story generator
        StoryGenerationUtil.sharedInstance().setListener(this);
    }

    @Override
    @OnClick(R.id.post_button)
    public void onPostClicked(final View view) {
        // The posted flag is set before the listener opens the event screen. If that navigation
        // detaches this fragment, onDetach then skips cancelling generation.
        super.onPostClicked(view);

        // Mark this story as posted
        m_storyPosted = true;

        // Tell the Upload Manager to upload the story video to the cloud
        StoryGenerationUtil.sharedInstance().uploadStoryToCloud(m_event.id);

        // Update the story upload queue item
        if (!m_dictationProcessRequested) {
            UploadManager.sharedInstance(getContext()).updateStoryUploadQueueItemForStoryId(m_localStoryId,
                    m_event.id, false, null, m_tellStoryId, null, "none");
        }

        // Notify the listener the story is being posted
        if (m_listener != null) {
            m_listener.onStoryPosted(m_event.id);
        }
    }

    @Override
    protected String getStoryOwnerId() {
        // The event id, not a user id, identifies the story's owner.
        return m_event.id;
    }

    //
    // StoryGenerationUtil Methods
    //
    @Override
    public void onStoryComplete(final String outputFilePath) {
        // Hide the progress dialog
        if (m_progressDialog != null) {
            // The activity is finished only when a progress dialog exists; otherwise completion
            // has no effect here.
            m_progressDialog.dismiss();

            // Close the activity
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onProgressUpdate(final float progress) {
        m_lastProgress = progress;

        // Update the progress dialog
        if (m_progressDialog != null) {
            // The dialog takes a 0 to 1 fraction, so a progress of 45 becomes 0.45.
            m_progressDialog.updateProgress(progress / 100.0f);
        }
    }
}
