/*
 * Plays a sequence of story items (images or videos) as one continuous timeline, where each item
 * after the first starts earlier by its startTransitionDurationTime and so overlaps the end of the
 * item before it. setItems builds each item's start time and the total length, then starts
 * playback. A java.util.Timer task advances the playtime from wall-clock deltas about 24 times a
 * second. When the playtime passes the current item's end, jumpToTime (posted to the main thread)
 * picks the new item, and checkOrInitializeContentItemForIndex promotes the preloaded secondary
 * view to primary and preloads the next item. Between those points the fade handler blends the two
 * content layouts, and the listener is told of play, pause and time updates.
 */
package com.zennerix.view.story.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.geofilter.GeofilterUploadData;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.view.story.preview.transitions.PreviewPlayerFadeTransitionHandler;
import com.zennerix.view.story.preview.transitions.PreviewPlayerTransitionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View for playing preview of story
 */
public class PreviewPlayerView extends RelativeLayout {
    private static final String TAG = "PreviewPlayerView";

    /**
     * Tick rate of the playback timer: 1000 / 24 gives 41.67, which play() truncates to a 41 ms
     * period.
     */
    private static final float PREVIEW_PLAYER_FPS = 24f;

    private static final long WAIT_AFTER_SEEK_DELAY_MILLIS = 0l;

    /**
     * These two layouts host the current and the next item. checkOrInitializeContentItemForIndex
     * swaps the two references when the preloaded item becomes current, so each field names a role
     * rather than a fixed view.
     */
    @BindView(R.id.content_primary_layout) RelativeLayout m_contentPrimaryLayout;
    @BindView(R.id.content_secondary_layout) RelativeLayout m_contentSecondaryLayout;

    @BindView(R.id.play_image) ImageView m_playImageView;
    @BindView(R.id.pause_image) ImageView m_pauseImageView;

    StoryItemDownloadManager m_storyItemDownloadManager;

    private StoryCropPhoto[] m_storyCropPhotos;
    private StoryCropPhoto m_primaryStoryCropPhoto;
    private StoryCropPhoto m_secondaryStoryCropPhoto;

    Timer m_playTimer;

    /**
     * Flipped each time the two layouts swap roles, and passed to the transition handler along
     * with the fade alpha.
     */
    private boolean m_primaryTop;

    private boolean m_paused;
    private int m_photoCount;
    PreviewPlayerContentView m_primaryContentView;
    PreviewPlayerContentView m_secondaryContentView;
    private boolean m_hidesPauseIconOnPause;
    /**
     * Timeline second at which the current item ends, which is its start time plus its duration.
     * jumpToTime sets it, and each tick compares against it to decide when to advance.
     */
    private double m_currentItemFinishPlaytimeSeconds;
    /**
     * Timeline length from setItems: the sum of all durations, minus the overlap of every item
     * after the first.
     */
    private double m_totalPlaytimeSeconds;
    private double m_currentPlaytimeSeconds;

    private boolean m_muted;

    private PreviewPlayerListener m_previewPlayerListener;

    /**
     * Wall-clock millis of the previous tick. A value of 0 means the next tick only records the
     * time and adds no playtime; play and seekToTime rely on this.
     */
    private long m_lastTickTime;
    private long m_lastSeekedTime;
    private boolean m_waitingAfterSeek;

    /**
     * Maps each item index to the timeline second it starts at. setItems fills it and jumpToTime
     * reads it.
     */
    private HashMap<Integer, Double> m_itemStartTimeIndexMap;

    PreviewPlayerTransitionHandler m_transitionHandler;

    public PreviewPlayerView(Context context) {
        this(context, null);
    }

    public PreviewPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PreviewPlayerView(Context context, AttributeSet attributeSet, int defStyleId) {
        super(context, attributeSet, defStyleId);
        init(context);
    }

    protected void init(Context context) {
        m_itemStartTimeIndexMap = new HashMap<>();

        LayoutInflater.from(context).inflate(R.layout.preview_player_view, this, true);

        ButterKnife.bind(this);

        m_transitionHandler = new PreviewPlayerFadeTransitionHandler();
    }

    public void setStoryItemDownloadManager(final StoryItemDownloadManager storyItemDownloadManager) {
        m_storyItemDownloadManager = storyItemDownloadManager;
    }

    public void setListener(final PreviewPlayerListener previewPlayerListener) {
        m_previewPlayerListener = previewPlayerListener;
    }

    /**
     * When true, the pause icon stays hidden both now and on later pauses.
     */
    public void setHidesPauseIconOnPause(final boolean hideIcon) {
        m_hidesPauseIconOnPause = hideIcon;
        m_pauseImageView.setVisibility(hideIcon ? View.INVISIBLE : View.VISIBLE);
    }

    public double getCurrentPlaytimeSeconds() {
        return m_currentPlaytimeSeconds;
    }

    /**
     * Also true before any items are set, since both times are then 0.
     */
    public boolean isPlayerAtEnd() {
        return m_currentPlaytimeSeconds >= m_totalPlaytimeSeconds;
    }

    public boolean isPaused() {
        return m_paused;
    }

    /**
     * Starts playing preview player
     */
    public void play() {
        m_paused = false;
        m_pauseImageView.setVisibility(View.INVISIBLE);

        // Playing again after reaching the end restarts the timeline from the start.
        if (isPlayerAtEnd()) {
            jumpToTime(0);
        }

        // Only one timer runs at a time. A second play() while already playing just clears the
        // paused flag, and onPlayerPlaying fires only when a timer is actually started. Resetting
        // m_lastTickTime makes the first tick add no time, so the time spent paused is not counted
        // as playtime.
        if (m_playTimer == null) {
            m_lastTickTime = 0;
            m_playTimer = new Timer();

            m_playTimer.scheduleAtFixedRate(new PlaybackTimerTask(), 0, (long)(1000 / PREVIEW_PLAYER_FPS));

            if (m_previewPlayerListener != null) {
                m_previewPlayerListener.onPlayerPlaying();
            }
        }
    }

    /**
     * Pauses playing preview player
     */
    public void pause() {
        // Content views are paused even when the timer is already stopped. The icon and
        // onPlayerPaused follow only when a running timer is cancelled. The icon stays hidden at
        // the end of the timeline or when hiding was requested.
        m_paused = true;

        if (m_primaryContentView != null) {
            m_primaryContentView.pause();
        }

        if (m_secondaryContentView != null) {
            m_secondaryContentView.pause();
        }

        if (m_playTimer != null) {
            m_playTimer.cancel();
            m_playTimer = null;

            if (m_currentPlaytimeSeconds < m_totalPlaytimeSeconds && !m_hidesPauseIconOnPause) {
                m_pauseImageView.setVisibility(View.VISIBLE);
            }

            if (m_previewPlayerListener != null) {
                m_previewPlayerListener.onPlayerPaused();
            }
        }
    }

    /**
     * Stops player and releases all resources.
     */
    public void stop() {
        // Unlike pause, this drops both content views after cleanUp, so the next item switch
        // builds fresh views. The paused flag and the playtime are left as they were.
        if (m_playTimer != null) {
            m_playTimer.cancel();
            m_playTimer = null;
        }

        if (m_primaryContentView != null) {
            m_primaryContentView.cleanUp();
            m_primaryContentView = null;
        }

        if (m_secondaryContentView != null) {
            m_secondaryContentView.cleanUp();
            m_secondaryContentView = null;
        }
    }

    /**
     * Walks the items adding up each end time, minus the overlap of every item after the first,
     * and returns the first item whose end is after the given time; during an overlap that is
     * still the earlier item. Example: durations 3, 4, 5 with transitions 0, 1, 1 give ends 3, 6
     * and 10. So 2.5 maps to 0, 3.2 maps to 1, and 10 or more maps to 3, the item count, which
     * jumpToTime treats as the end.
     */
    private int getItemIndexForTime(final double timeSeconds) {
        // Negative times give -1, which jumpToTime ignores.
        if (timeSeconds < 0) {
            return -1;
        }

        double totalTimeAccumulator = 0;
        for (int i = 0; i < m_photoCount; i++) {
            double timeToSubtract = m_storyCropPhotos[i].startTransitionDurationTime;
            if (i <= 0) {
                timeToSubtract = 0;
            }
            totalTimeAccumulator -= timeToSubtract;
            totalTimeAccumulator += m_storyCropPhotos[i].getDuration();

            if (totalTimeAccumulator > timeSeconds) {
                return i;
            }
        }

        return m_photoCount;
    }

    /**
     * Makes sure the primary content view shows the item at the specified index and prepares
     * the following item as the secondary content view.
     * @param index The index of the item to show as primary content.
     */
    private void checkOrInitializeContentItemForIndex(final int index) {
        // Captured before the pause() further down, so the new primary's initialized callback
        // resumes playback only if the player was playing when the switch began.
        final boolean pausedInitally = m_paused;
        // Nothing to do when the requested item is already primary; the secondary is left as it
        // is.
        if (m_primaryContentView != null && m_primaryContentView.getPhotoIndexNumber() == index) {
            return;
        }

        if (m_primaryContentView != null) {
            Log.i(TAG, "InitializeContent Clean Primary Index Number = " + (m_primaryContentView != null ? m_primaryContentView.getPhotoIndexNumber() : -1));
            m_primaryContentView.cleanUp();
            m_contentPrimaryLayout.removeView(m_primaryContentView);
            m_primaryContentView = null;
            m_primaryStoryCropPhoto = null;
        }

        Log.i(TAG, "InitializeContent Secondary Index Number = " + (m_secondaryContentView != null ? m_secondaryContentView.getPhotoIndexNumber() : -1));

        boolean usedSecondaryContentView = false;
        // The preloaded next item is promoted: the views and layouts swap roles, and the new
        // secondary layout is hidden with its alpha reset to 1 so the next fade starts from a
        // known state. Playback is not paused on this path, unlike when a new primary view is
        // built.
        if (m_secondaryContentView != null && m_secondaryContentView.getPhotoIndexNumber() == index) {
            Log.i(TAG, "InitializeContent switching secondary to primary");

            m_primaryContentView = m_secondaryContentView;

            m_primaryStoryCropPhoto = m_secondaryStoryCropPhoto;

            RelativeLayout temp = m_contentPrimaryLayout;
            m_contentPrimaryLayout = m_contentSecondaryLayout;
            m_contentSecondaryLayout = temp;
            m_primaryTop = !m_primaryTop;

            m_contentPrimaryLayout.setVisibility(View.VISIBLE);
            m_contentPrimaryLayout.setAlpha(1f);

            m_contentSecondaryLayout.setVisibility(View.INVISIBLE);
            m_contentSecondaryLayout.setAlpha(1f);

            m_secondaryContentView = null;
            m_secondaryStoryCropPhoto = null;

            usedSecondaryContentView = true;
        } else if (m_secondaryContentView != null) {
            m_secondaryContentView.cleanUp();
            m_contentSecondaryLayout.removeView(m_secondaryContentView);
            m_secondaryContentView = null;
            m_secondaryStoryCropPhoto = null;
        }

        // Building a fresh primary pauses playback. The callback calls play() once the content
        // reports it is initialized, and does nothing on failure, which leaves the player paused.
        if (!usedSecondaryContentView) {
            m_contentPrimaryLayout.setVisibility(View.VISIBLE);
            m_contentSecondaryLayout.setVisibility(View.INVISIBLE);

            Log.i(TAG, "InitializeContent New Primary View");
            PreviewPlayerContentView.PreviewPlayerContentInitializedCallback callback = new PreviewPlayerContentView.PreviewPlayerContentInitializedCallback() {
                @Override
                public void onItemInitialized(final PreviewPlayerContentView previewPlayerItem) {
                    if (!pausedInitally) {
                        play();
                    }
                }

                @Override
                public void onItemInitializeFailed(final PreviewPlayerContentView previewPlayerItem) {}
            };

            pause();

            StoryCropPhoto storyCropPhoto = m_storyCropPhotos[index];
            m_primaryStoryCropPhoto = storyCropPhoto;
            // Video views get the upload's geofilter data when the photo is an UploadPhoto, plus
            // the current mute setting.
            if (storyCropPhoto.photo.isVideo()) {
                Log.i(TAG, "InitializeContent New Primary Video View");
                GeofilterUploadData geofilterUploadData = null;
                if (storyCropPhoto.photo instanceof UploadPhoto) {
                    geofilterUploadData = ((UploadPhoto)storyCropPhoto.photo).geofilterUploadData;
                }
                PreviewPlayerVideoView videoPlayerView = new PreviewPlayerVideoView(getContext(), storyCropPhoto, geofilterUploadData, index, m_muted, m_storyItemDownloadManager, callback);
                m_primaryContentView = videoPlayerView;

                m_contentPrimaryLayout.addView(videoPlayerView);
            } else {
                Log.i(TAG, "InitializeContent New Primary Image View");
                PreviewPlayerImageView imagePlayerView = new PreviewPlayerImageView(getContext(), storyCropPhoto, index, m_storyItemDownloadManager, callback);
                m_primaryContentView = imagePlayerView;

                m_contentPrimaryLayout.addView(imagePlayerView);
            }
        }

        // The following item is preloaded into the hidden secondary layout with a null callback,
        // so its initialization never starts playback. The last item gets no secondary.
        int secondaryIndex = index + 1;
        if (secondaryIndex < m_storyCropPhotos.length) {
            StoryCropPhoto storyCropPhoto = m_storyCropPhotos[secondaryIndex];
            m_secondaryStoryCropPhoto = storyCropPhoto;
            if (storyCropPhoto.photo.isVideo()) {
                Log.i(TAG, "InitializeContent New Secondary Video View");
                GeofilterUploadData geofilterUploadData = null;
                if (storyCropPhoto.photo instanceof UploadPhoto) {
                    geofilterUploadData = ((UploadPhoto)storyCropPhoto.photo).geofilterUploadData;
                }
                PreviewPlayerVideoView secondaryVideoView = new PreviewPlayerVideoView(getContext(), storyCropPhoto, geofilterUploadData, secondaryIndex, m_muted, m_storyItemDownloadManager, null);
                m_secondaryContentView = secondaryVideoView;

                m_contentSecondaryLayout.addView(secondaryVideoView);
            }else {
                Log.i(TAG, "InitializeContent New Secondary Image View");
                PreviewPlayerImageView secondaryImageView = new PreviewPlayerImageView(getContext(), storyCropPhoto, secondaryIndex, m_storyItemDownloadManager, null);
                m_secondaryContentView = secondaryImageView;

                m_contentSecondaryLayout.addView(secondaryImageView);
            }
        }
    }

    /**
     * Makes the next tick count no elapsed time and restart the primary content if it is paused.
     * The jump itself is posted to the main thread.
     */
    public void seekToTime(final double timeToSeek) {
        m_lastTickTime = 0;
        m_lastSeekedTime = (new Date()).getTime();
        m_waitingAfterSeek = true;
        jumpToTime(timeToSeek);
    }

    /**
     * Only read when content views are constructed, so it affects views created after this call.
     */
    public void setMuted(final boolean wantsMuted) {
        m_muted = wantsMuted;
    }

    /**
     * Runs on the main thread: picks the item for the given time, makes it primary, records its
     * end as the next advance point, and seeks the content within it. Times at or past the total
     * pause the player; negative times do nothing.
     */
    private void jumpToTime(final double timeToJumpTo) {
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                int index = getItemIndexForTime(timeToJumpTo);

                if (index >= 0 && index < m_photoCount) {
                    StoryCropPhoto newStoryCropPhoto = m_storyCropPhotos[index];

                    m_currentPlaytimeSeconds = timeToJumpTo;

                    checkOrInitializeContentItemForIndex(index);

                    // Example with start times 0, 2 and 5, and a last item of 5 seconds: jumping
                    // to 6.5 selects item 2. Its finish time becomes 5 + 5 = 10, and since 1.5 is
                    // past the 0.8 window, the content seeks to 1.5 s.
                    double itemStartTimeSeeconds = m_itemStartTimeIndexMap.get(index);
                    m_currentItemFinishPlaytimeSeconds = itemStartTimeSeeconds + m_storyCropPhotos[index].getDuration();

                    if (m_primaryContentView != null) {
                        double adjustedPlaytime = timeToJumpTo - itemStartTimeSeeconds;

                        // Shortly after an item's start the content is left to play on without seeking
                        double fixTime = 0.8;
                        if (!(index > 0 && adjustedPlaytime >= 0 && adjustedPlaytime <= fixTime)) {
                            m_primaryContentView.jumpToTime(timeToJumpTo - itemStartTimeSeeconds);
                        }
                    }
                } else {
                    if (index == m_photoCount) {
                        pause();
                    }
                }
            }
        });

    }

    /**
     * Sets the list of items to be played.
     * @param storyCropPhotos The items to play, in order.
     */
    public void setItems(ArrayList<StoryCropPhoto> storyCropPhotos) {
        // Copies the list into an array, so later changes to the list do not affect playback.
        m_storyCropPhotos = storyCropPhotos.toArray(new StoryCropPhoto[storyCropPhotos.size()]);

        m_photoCount = m_storyCropPhotos.length;

        // Each item starts at the previous item's end minus its own transition time, and the first
        // item starts at 0. For example, durations 3, 4, 5 with transitions 0, 1, 1 give starts 0,
        // 2 and 5 and a total of 10.
        double totalTime = 0;
        for (int i = 0; i < m_storyCropPhotos.length; i++) {
            double timeToSubtract =  m_storyCropPhotos[i].startTransitionDurationTime;
            if (i <= 0) {
                timeToSubtract = 0;
            }
            totalTime -= timeToSubtract;
            m_itemStartTimeIndexMap.put(i, totalTime);
            totalTime += m_storyCropPhotos[i].getDuration();
        }
        m_totalPlaytimeSeconds = totalTime;
        m_currentPlaytimeSeconds = 0;

        // Setting items always restarts playback from the beginning.
        jumpToTime(0);
        play();
    }

    /**
     * Runs on the Timer's background thread about every 41 ms. It advances the playtime and drives
     * the fade directly, and posts item switches and listener updates to the main thread.
     */
    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            long currentMillis = (new Date()).getTime();

            // Skips a tick when the clock reads earlier than the last tick.
            if (currentMillis - m_lastTickTime < 0) {
                return;
            }

            PreviewPlayerContentView primaryContentView = m_primaryContentView;
            // The first tick after a seek restarts primary content left paused by the jump, unless
            // the player itself is paused.
            if (m_waitingAfterSeek) {
                m_waitingAfterSeek = false;

                if (primaryContentView != null && primaryContentView.isPaused() && !m_paused) {
                    primaryContentView.play();
                }
            }

            // Every tick also keeps the primary content playing while the player is not paused.
            if (!m_paused && primaryContentView != null && primaryContentView.isPaused()) {
                primaryContentView.play();
            }


            currentMillis = (new Date()).getTime();
            long millisSinceLastUpdate = 0;

            // Elapsed time is counted only from a real previous tick. After play or a seek it
            // stays 0, and this tick only records the clock.
            if (m_lastTickTime > 0) {
                millisSinceLastUpdate = currentMillis - m_lastTickTime;
            }

            m_lastTickTime = currentMillis;

            if (millisSinceLastUpdate > 0) {
                // Example: 42 ms since the last tick adds 0.042 s.
                m_currentPlaytimeSeconds += millisSinceLastUpdate / 1000.0;

                Log.i(TAG, "PreviewPlayerView currentPlaytimeSeconds: " + m_currentPlaytimeSeconds);

                // Crossing the current item's end resolves the item again for the new time, which
                // moves on to the next item or, past the total, pauses. Before that point only the
                // fade is updated.
                if (m_currentPlaytimeSeconds >= m_currentItemFinishPlaytimeSeconds) {
                    jumpToTime(m_currentPlaytimeSeconds);
                } else {
                    checkUpdateAlphaForFadeEffect();
                }

                // Listener time updates stop once the playtime passes the total.
                if (m_currentPlaytimeSeconds <= m_totalPlaytimeSeconds) {
                    ThreadUtil.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_previewPlayerListener != null) {
                                m_previewPlayerListener.onPlayerTimeUpdated(m_currentPlaytimeSeconds);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fades in the next item over the last stretch of the current item, where the stretch is as
     * long as the next item's transition time. Example: the current item ends at 6 and the next
     * overlaps by 1, so alpha is 0 before 5, then rises linearly and is 0.5 at 5.5. With no next
     * item or a zero transition the window is empty, and since this runs only while playtime is
     * before the end, the division is not reached.
     */
    private void checkUpdateAlphaForFadeEffect() {
        if (m_transitionHandler != null) {
            double nextItemStartTransitionTimeSeconds = 0;
            if (m_secondaryStoryCropPhoto != null) {
                nextItemStartTransitionTimeSeconds = m_secondaryStoryCropPhoto.startTransitionDurationTime;
            }
            double currentItemTransitionStartTimeSeconds = m_currentItemFinishPlaytimeSeconds - nextItemStartTransitionTimeSeconds;

            double alpha = 0.0;
            if (m_currentPlaytimeSeconds >= currentItemTransitionStartTimeSeconds) {
                // The next item's content starts playing as soon as its fade window opens,
                // provided the player is running.
                if (!m_paused && m_secondaryContentView != null && m_secondaryContentView.isPaused()) {
                    m_secondaryContentView.play();
                }

                alpha = 1.0 - (m_currentItemFinishPlaytimeSeconds - m_currentPlaytimeSeconds) / nextItemStartTransitionTimeSeconds;
            }

            m_transitionHandler.performTransitionForItems(m_contentPrimaryLayout, m_contentSecondaryLayout, m_primaryContentView, m_secondaryContentView, m_primaryTop, alpha);
        }
    }

    /**
     * onPlayerTimeUpdated is posted to the main thread, while onPlayerPlaying and onPlayerPaused
     * are called directly from play and pause.
     */
    public interface PreviewPlayerListener {

        /**
         * Called when the preview player is playing
         */
        void onPlayerPlaying();

        /**
         * Called when the preview player is paused for any reason.
         */
        void onPlayerPaused();

        /**
         * Called when the current player time is updated
         * @param currentPlaytimeSeconds The current playback position in seconds.
         */
        void onPlayerTimeUpdated(final double currentPlaytimeSeconds);
    }
}
