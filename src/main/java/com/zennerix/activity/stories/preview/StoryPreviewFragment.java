/*
 * Shows a playable preview of a story built from a JSON list of photos. When the view is created,
 * the list is parsed into StoryCropPhoto items, reusing items the session helper already holds,
 * and that one list is handed to both the thumbnail slider and the preview player. The player and
 * the slider call back into this fragment: player time updates move the slider, slider selections
 * seek the player, and play and pause events swap which button layout is visible. A tip bar slides
 * away three seconds after creation. Posting, recording and the playback-offset hook are empty
 * protected methods that a subclass may override.
 */
package com.zennerix.activity.stories.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.util.stories.StorySessionHelper;
import com.zennerix.view.story.preview.PreviewPlayerView;
import com.zennerix.view.story.preview.StoryPreviewSliderWidget;

import java.util.ArrayList;
import java.util.UUID;

public class StoryPreviewFragment
        extends PPFragment
        implements PreviewPlayerView.PreviewPlayerListener,
        StoryPreviewSliderWidget.StoryPreviewSliderWidgetListener {

    private static final String TAG = "StoryPreviewFragment";

    /**
     * Delay before the tip bar starts sliding up, used by animateOutTipAfterTime.
     */
    private static final long ANIMATE_TOP_TIP_OUT_MILLIS        = 3000L;
    /**
     * Fade-in length given to every item after the first in the list; the first item's transition
     * is left as it is.
     */
    private static final double FADE_TRANSITION_DURATION_SECONDS = 0.4;

    /**
     * Set in onAttach only when the host context implements it, and cleared in onDetach.
     */
    public interface StoryPreviewFragmentListener {
        void onStoryPosted(final String localStoryId);
    }

    /**
     * These keys must match the strings the extra injector reads into the fields below.
     */
    protected static final String ARG_PHOTOS_JSON           = "PHOTOS_JSON";
    protected static final String ARG_DEFAULT_ITEM_SECONDS  = "DEFAULT_ITEM_SECONDS";

    protected static final String ARG_TELL_STORY_ID         = "TELL_STORY_ID";
    protected static final String ARG_TELL_STORY_TYPE       = "TELL_STORY_TYPE";


    @BindView(R.id.story_tip_bar_layout)
    RelativeLayout m_tipTopBar;
    @BindView(R.id.thumb_slider_widget)
    StoryPreviewSliderWidget m_thumbSliderWidget;
    @BindView(R.id.preview_player)
    PreviewPlayerView m_previewPlayer;

    @BindView(R.id.preview_pause_button_layout)
    RelativeLayout m_pauseButtonLayout;
    @BindView(R.id.preview_play_button_layout)
    RelativeLayout m_playButtonLayout;
    @BindView(R.id.preview_play_button_image)
    ImageView m_playButtonImage;
    @BindView(R.id.preview_mic_button_layout)
    RelativeLayout m_micButtonLayout;
    @BindView(R.id.preview_video_button_layout)
    RelativeLayout m_videoButtonLayout;
    @BindView(R.id.post_button)
    protected ImageButton m_postButton;

    /**
     * Both are filled by the extra injector, which throws if either is missing.
     */
    String m_photosJson;
    int m_defaultItemSeconds;

    /**
     * Optional extras; they stay unset when absent.
     */
    String m_tellStoryId;
    String m_tellStoryType;

    /**
     * Rebuilt on every view creation, then passed to both the slider and the player.
     */
    protected ArrayList<StoryCropPhoto> m_storyPhotos;
    protected boolean m_storyPosted;

    /**
     * A new random UUID on each view creation, so a recreated view gets a different id.
     */
    protected String m_localStoryId;
    protected boolean m_dictationProcessRequested;

    protected StoryPreviewFragmentListener m_listener;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preview_story_items;
    }


    protected String getStoryOwnerId() {
        return "";
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_localStoryId = UUID.randomUUID().toString();

        // Listeners are registered before the slider and the player receive items, so any callback
        // raised while loading already has a receiver.
        m_thumbSliderWidget.setListener(this);
        m_previewPlayer.setListener(this);

        // Must run before the two setters below, which read m_storyPhotos. On an empty or
        // unparsable list it finishes the activity and returns early, leaving an empty but
        // non-null list for the setters.
        setupStoryPhotosList();

        animateOutTipAfterTime();
        setThumbsForSliderWidget();

        setPreviewPlayerItems();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other context leaves m_listener null, so every use of it must check for null.
        if (context instanceof StoryPreviewFragmentListener) {
            m_listener = (StoryPreviewFragmentListener)context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        m_listener = null;

        // The bindings may already be cleared by this point, so the player is stopped only if it
        // is still set.
        if (m_previewPlayer != null) {
            m_previewPlayer.stop();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback whenever the fragment leaves the foreground, reusing the click handler
        // with a null view.
        onPauseButtonClicked(null);
    }


    /**
     * Parses m_photosJson as a UniqueList of event photos and builds m_storyPhotos in the same
     * order. A photo already in the session's crop map is reused as is, keeping its earlier state.
     * Otherwise a fresh, unmodified item is made, taking video metadata or an initial image crop
     * state from the download manager when it has an item for that id.
     */
    @SuppressWarnings("unchecked")
    protected void setupStoryPhotosList() {
        m_storyPhotos = new ArrayList<>();

        UniqueList<Responses.EventPhoto> photos = (UniqueList<Responses.EventPhoto>)GsonUtil.fromJson(m_photosJson,
                                                        new TypeToken<UniqueList<Responses.EventPhoto>>(){}.getType());

        if ((photos == null) || (photos.size() == 0)) {
            getActivity().finish();
            return;
        }

        int currentStoryIndex = 0;

        for (Responses.BasePhoto photo : photos) {
            StoryCropPhoto existingPhoto = StorySessionHelper.sharedInstance()
                                            .getStoryCropPhotoMap().get(photo.getId());

            if (existingPhoto == null) {
                StoryCropPhoto storyPhoto = new StoryCropPhoto();
                storyPhoto.photo = photo;
                storyPhoto.modified = false;

                // Videos start untrimmed. Duration, rotation and size are copied only when a
                // download item exists; otherwise they keep the StoryCropPhoto defaults.
                if (photo.isVideo()) {
                    StoryDownloadItem downloadItem = StoryItemDownloadManager.sharedInstance()
                                                        .getStoryDownloadItemForId(photo.getId());
                    if (downloadItem != null) {
                        storyPhoto.videoDurationSeconds = downloadItem.videoDuration;
                        storyPhoto.videoRotation        = downloadItem.videoRotation;
                        storyPhoto.videoSize            = downloadItem.videoSize;
                    }

                    storyPhoto.trimStart = 0;
                    storyPhoto.trimEnd   = 0;

                } else {
                    // With a default of 5, an image shows for 5 seconds; with 0 or a negative
                    // value, it shows for 3.0.
                    storyPhoto.cropRect = null;
                    // Falls back to three seconds when no default duration was passed in
                    storyPhoto.imageDisplaySeconds = m_defaultItemSeconds > 0 ? m_defaultItemSeconds : 3.0;
                    storyPhoto.cropState = null;

                    StoryDownloadItem downloadItem = StoryItemDownloadManager.sharedInstance()
                                                        .getStoryDownloadItemForId(photo.getId());
                    // The initial crop needs the downloaded file name, so an image with no
                    // download item keeps a null crop state.
                    if (downloadItem != null) {
                        ImageUtil.setInitialCropStateForStoryCropPhoto(getActivity(), storyPhoto, downloadItem.filename);
                    }
                }

                existingPhoto = storyPhoto;
            }

            // The index counts every photo, reused or new, so with three photos the second and
            // third get 0.4 seconds. Reused items are changed in place here.
            if (currentStoryIndex > 0) {
                existingPhoto.startTransitionDurationTime = FADE_TRANSITION_DURATION_SECONDS;
            }

            ++currentStoryIndex;
            m_storyPhotos.add(existingPhoto);
        }
    }


    protected void switchThumbSliderScrollDirection(final boolean scrollLeft) {
        m_thumbSliderWidget.setScrollDirectionLeft(scrollLeft);
    }


    /**
     * After the delay, slides the tip bar up and hides it when the animation ends. Both steps
     * first check that the fragment still has a context, because the delayed task and the
     * animation can outlive it.
     */
    private void animateOutTipAfterTime() {
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || (getContext() == null)) {
                    return;
                }

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_bar_slide_up_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (isDetached() || (getContext() == null)) {
                            return;
                        }

                        // A view animation does not move the view itself, so without GONE the bar
                        // would show again in place once the animation ends.
                        m_tipTopBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                m_tipTopBar.startAnimation(animation);
            }
        }, ANIMATE_TOP_TIP_OUT_MILLIS);
    }


    private void setThumbsForSliderWidget() {
        m_thumbSliderWidget.setThumbs(m_storyPhotos);
    }


    private void setPreviewPlayerItems() {
        m_previewPlayer.setItems(m_storyPhotos);
    }


    protected void showVideoRecordOptions() {
    }

    protected void showVoiceRecordOptions() {
    }


    /**
     * Called from onPlayerPlaying with the current playtime in milliseconds.
     */
    protected void playerStartedPlayingAtOffset(final long offsetMillis) {

    }


    @OnClick(R.id.back_button)
    public void onBackClicked(final View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }


    @OnClick(R.id.post_button)
    public void onPostClicked(final View v) {

    }


    @OnClick(R.id.preview_play_click_capture_view)
    public void onPlayButtonClicked(final View v) {
        // Once playback has reached the end, a tap rewinds to the start rather than calling play.
        if (m_previewPlayer.isPlayerAtEnd()) {
            doJumpBack();
        } else {
            m_previewPlayer.play();
        }
    }


    @OnClick(R.id.preview_pause_click_capture_view)
    public void onPauseButtonClicked(final View v) {
        m_previewPlayer.pause();
    }


    @OnClick(R.id.preview_mic_click_capture_view)
    public void onMicRecordButtonClicked(final View v) {

    }


    @OnClick(R.id.preview_video_click_capture_view)
    public void onVideoRecordButtonClicked(final View v) {

    }


    /**
     * Moves the slider back to zero at once and pauses, then 400 ms later, on the main thread,
     * starts playing and seeks to time zero.
     */
    public void doJumpBack() {
        m_thumbSliderWidget.slideToOffsetX(0f);

        m_previewPlayer.pause();
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone by then; onDetach has already stopped the player.
                if (isDetached() || (getContext() == null)) {
                    return;
                }
                m_previewPlayer.play();
                m_previewPlayer.seekToTime(0);
            }
        }, 400);
    }


    @Override
    public void onPreviewSliderBeingDragged() {

    }


    @Override
    public void onPreviewSliderFinishedDrag() {

    }


    @Override
    public void onPlayerTimeUpdated(final double playtimeSeconds) {
        // Time updates can arrive after unbind has cleared the field, hence the null check.
        if (m_thumbSliderWidget != null) {
            m_thumbSliderWidget.updateCurrentPlaytimeSeconds(playtimeSeconds);
        }
    }


    @Override
    public void onPreviewPlayTimeSelected(final double playTime) {
        // The time chosen on the slider, in seconds, goes straight to the player.
        m_previewPlayer.seekToTime(playTime);
    }


    @Override
    public void onPlayerPaused() {
        // The play layout shows on any pause, but its image appears only when the player is at the
        // end.
        m_playButtonLayout.setVisibility(View.VISIBLE);
        m_pauseButtonLayout.setVisibility(View.INVISIBLE);

        if (m_previewPlayer.isPlayerAtEnd()) {
            m_playButtonImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPlayerPlaying() {
        // Converts seconds to milliseconds, truncating toward zero: 2.3456 seconds becomes 2345
        // ms.
        playerStartedPlayingAtOffset((long)(m_previewPlayer.getCurrentPlaytimeSeconds() * 1000));

        m_playButtonLayout.setVisibility(View.INVISIBLE);
        m_playButtonImage.setVisibility(View.INVISIBLE);
        m_pauseButtonLayout.setVisibility(View.VISIBLE);
    }
}
