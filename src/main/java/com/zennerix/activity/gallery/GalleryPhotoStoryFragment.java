/*
 * Plays a gallery story video together with its recorded commentary, either audio or a round
 * draggable video, kept in step through the story's sync segments. After the view is created, the
 * photo JSON is parsed and the story is fetched. The first media item whose type contains
 * "commentary" is then fetched through StoryMediaCache, whose callback opens the commentary. The
 * story video's start callback and the commentary path meet through m_storyVideoReady, so playback
 * starts only once both sides are ready. Player time updates then seek or advance the commentary
 * segment by segment, and an accelerometer listener rotates the commentary video.
 */
package com.zennerix.activity.gallery;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import butterknife.BindView;

import com.f2prateek.dart.InjectExtra;
import com.zennerix.Constants;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.model.story.Story;
import com.zennerix.model.story.StoryMedia;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.model.story.StorySupplementalData;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.common.OrientationUtil;
import com.zennerix.util.media.AudioPlayerUtil;
import com.zennerix.util.stories.StoryMediaSegmentManager;
import com.zennerix.util.stories.dictation.StoryMediaCache;
import com.zennerix.view.video.RoundDraggableVideoView;

import java.util.ArrayList;
import java.util.Date;

public class GalleryPhotoStoryFragment extends GalleryPhotoVideoFragment
 implements StoryMediaCache.StoryMediaCacheListener, RoundDraggableVideoView.RoundVideoViewListener,
  SensorEventListener
{
  private static final String TAG = "GalleryPhotoStoryFragment";

  private static final String ARG_STORY_PHOTO_JSON = "story_photo_json";

  /**
   * Filled by the extra injector from the same key that newInstance stores, and parsed into
   * m_storyPhoto in onViewCreated.
   */
  @InjectExtra(ARG_STORY_PHOTO_JSON)
  String m_storyPhotoJson;
  Responses.BasePhoto m_storyPhoto;

  @BindView(R.id.round_dragger_video_view)
  RoundDraggableVideoView m_draggableVideoView;

  protected boolean m_dictationVideoBig;

  /**
   * The flags below are written by the story, cache and player callbacks, and
   * onVideoPlayingStarted reads them to decide whether to hold the story video or start it.
   */
  Story m_story;
  boolean m_storyLoadFailed;
  boolean m_hasDictationMedia;
  boolean m_dictationMediaReady;
  StoryMedia m_dictationMediaItem;
  String m_localDictationMediaPath;
  boolean m_storyVideoReady;
  boolean m_isVideoDictation;
  boolean m_dictationVideoInitialPlayCalled;
  boolean m_dictationVideoInitialized;

  StoryMediaSegmentManager m_segmentManager;
  AudioPlayerUtil m_audioPlayerUtil;
  float m_lastPlayTime;
  private boolean m_playbackPaused;

  /**
   * registerListener reads this as a sampling period in microseconds, so 2000000 asks for roughly
   * one reading every two seconds.
   */
  private static final int SENSOR_DELAY = 2000000;
  private SensorManager m_sensorManager;
  private Sensor m_rotationSensor;
  private int m_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

  private static final float PLAYBACK_FORWARD_TIME_SECONDS = 0.5f;

  /**
   * The three parent keys and the story JSON key go into one argument bundle; the story key must
   * match ARG_STORY_PHOTO_JSON for the injector to find it.
   */
  public static GalleryPhotoStoryFragment newInstance(
   String storyPhotoJson, String photoId, ArrayList<String> photoQueue, String videoUrl) {
    GalleryPhotoStoryFragment fragment = new GalleryPhotoStoryFragment();
    Bundle args = new Bundle();
    args.putString("PHOTO_ID", photoId);
    args.putStringArrayList("PHOTO_URL_QUEUE", photoQueue);
    args.putString("VIDEO_URL", videoUrl);
    args.putString(ARG_STORY_PHOTO_JSON, storyPhotoJson);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The JSON must be injected before this point, since loadStory reads
    // m_storyPhoto.eventstory_id straight away.
    m_storyPhoto = GsonUtil.fromJson(m_storyPhotoJson, Responses.BasePhoto.class);
    loadStory();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A manager exists only after an earlier registration, which openVideoCommentaryFile performs,
    // so a first attach registers nothing and a later re-attach restores the listener that
    // onDetach removed.
    if (m_sensorManager != null) {
      initiateRotationSensor();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    removeRotationSensor();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
    // not doing anything for accuracy changes at the moment.
  }

  /**
   * Registration failures are logged and swallowed, so a missing sensor leaves the commentary
   * video unrotated rather than stopping playback.
   */
  private void initiateRotationSensor() {
    try {
      if (getActivity() != null) {
        m_sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        m_rotationSensor = m_sensorManager != null ?
         m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (m_sensorManager != null) {
          m_sensorManager.registerListener(this, m_rotationSensor, SENSOR_DELAY);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Error initializing sensor: " + e.getLocalizedMessage());
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Events from any sensor other than the registered accelerometer are ignored.
    if (event != null && event.sensor == m_rotationSensor && event.values != null) {
      int orientation = OrientationUtil.getOrientationFromSensorEvent(event);
      // only take action if we actually changed orientations
      if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN &&
       m_currentOrientation != orientation) {
        if (m_draggableVideoView != null) {
          // Each supported orientation maps to a quarter turn, for example landscape to 90
          // degrees; any other value still updates the stored orientation but applies no rotation.
          switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
              m_draggableVideoView.rotateVideoToDegrees(0);
              break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
              m_draggableVideoView.rotateVideoToDegrees(90);
              break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
              m_draggableVideoView.rotateVideoToDegrees(180);
              break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
              m_draggableVideoView.rotateVideoToDegrees(270);
              break;
          }
          // This is stored only while the video view exists, so a change seen without a view is
          // applied again once the view is present.
          m_currentOrientation = orientation;
        }
      }
    }
  }

  private void removeRotationSensor() {
    if (m_sensorManager != null) {
      m_sensorManager.unregisterListener(this);
    }
  }


  @Override
  protected boolean displayIconWhenPaused() {
    // The paused icon is hidden only for video dictation, where the commentary video itself stays
    // on screen.
    return (m_storyPhoto == null ||
     m_storyPhoto.getStoryDictationType() != Constants.StoryDictationType.VIDEO);
  }

  @Override
  protected void stopPlaying() {
    // Commentary has to stop together with the story video, so the audio player is shut down and
    // the round video is stopped here.
    super.stopPlaying();
    if (m_audioPlayerUtil != null) {
      m_audioPlayerUtil.shutdownMediaPlayer();
    }
    if (m_draggableVideoView != null) {
      m_draggableVideoView.stop();
    }
  }

  private void loadStory() {
    if (!TextUtils.isEmpty(m_storyPhoto.eventstory_id)) {
      // When the id is empty, no request is made and neither story callback runs.
      RestAPI.getStoryForStoryId(m_storyPhoto.eventstory_id, new RetrofitCallback<Responses.StoryResponse>(ZenneRixApp.getAppContext()) {
        @Override
        public void success(Responses.StoryResponse data) {
          // Only the first story of the response is used; a null or empty response leaves m_story
          // null, and prepareDictationMedia then returns without signalling commentary readiness.
          m_story = data != null && data.eventstory != null && data.eventstory.size() > 0 ?
           data.eventstory.get(0) : null;
          prepareDictationMedia();
        }

        @Override
        public void failure() {
          Log.e(TAG, "Error retrieving story for id: " + m_storyPhoto.eventstory_id);
          // Play the story video without commentary.
          m_storyLoadFailed = true;
          onCommentaryReady();
        }
      });
    }
  }

  private void prepareDictationMedia() {
    if (m_story == null) {
      return;
    }
    if (m_story.media != null && m_story.media.size() > 0) {
      // Only the first commentary item is used, and its type decides the mode: exactly
      // "video-commentary" selects video, and any other commentary type is played as audio.
      for (StoryMedia mediaItem : m_story.media) {
        if (mediaItem.type != null &&
         mediaItem.type.contains("commentary")) {
          m_dictationMediaItem = mediaItem;
          m_hasDictationMedia = true;
          m_isVideoDictation = mediaItem.type.equals("video-commentary");
          break;
        }
      }
    }
    if (m_hasDictationMedia) {
      retrieveDictationMedia();
    } else {
      // A story without commentary goes straight to the ready path.
      onCommentaryReady();
    }
  }

  private void retrieveDictationMedia() {
    // The cache reports back through onStoryMediaReady with a local path, or through the progress
    // and failure callbacks.
    StoryMediaCache.sharedInstance(getActivity()).localFilePathForMediaUrl(m_dictationMediaItem.url, this);
  }

  protected void onCommentaryReady() {
    // The video-start callback may not have happened yet; in that case onVideoPlayingStarted
    // performs the start itself once it arrives.
    if (m_storyVideoReady) {
      onVideoAndStoryDictationReady();
    }
  }

  /**
   * Initialize the media segments manager with sync data that arrived with the story.  This allows
   * us to track what position the commentary should be playing as the story is advancing.  We assume
   * that the audio or video is perfectly synced with the video, and that it plays at exactly the same speed.
   */
  protected void initializeMediaSegmentsManager() {
    if (m_dictationMediaItem == null) {
      return;
    }
    // A manager is created even when there are no sync segments, so the sync methods still run,
    // but setMediaSegments is then never called.
    m_segmentManager = new StoryMediaSegmentManager();
    ArrayList<StoryMediaRecordSegment> mediaSegments = new ArrayList<StoryMediaRecordSegment>();

    if (m_dictationMediaItem.supplemental_data != null &&
      m_dictationMediaItem.supplemental_data.sync_segments != null &&
      m_dictationMediaItem.supplemental_data.sync_segments.size() > 0) {
      for (StorySupplementalData.SyncSegment syncSegment : m_dictationMediaItem.supplemental_data.sync_segments) {
        StoryMediaRecordSegment segment = new StoryMediaRecordSegment();
        // Seconds become milliseconds by multiplying and truncating, for example 1.2345 becomes
        // 1234.
        segment.storyStartMillis = (long)(syncSegment.story_start_point * 1000.0);
        segment.storyStopMillis = (long)(syncSegment.story_end_point * 1000.0);
        segment.mediaStartMillis = (long)(syncSegment.sync_start_point * 1000.0);
        segment.mediaStopMillis = (long)(syncSegment.sync_end_point * 1000.0);
        segment.segmentCreatedTimestamp = new Date().getTime();
        mediaSegments.add(segment);
      }
      m_segmentManager.setMediaSegments(mediaSegments);
    }
  }

  public void openAudioCommentaryFile() {
    // A non-null audio player is what makes the sync methods drive audio instead of the round
    // video.
    m_audioPlayerUtil = AudioPlayerUtil.sharedInstance();
    initializeMediaSegmentsManager();
  }

  public void openVideoCommentaryFile() {
    initializeMediaSegmentsManager();
    m_draggableVideoView.setVisibility(View.VISIBLE);
    // The rotation listener is registered only for video commentary, and the listener set here
    // delivers onVideoInitialized.
    initiateRotationSensor();
    m_draggableVideoView.loadLocalVideoAtPath(m_localDictationMediaPath);
    m_draggableVideoView.setRoundVideoViewListener(this);
  }

  @Override
  protected void onPlayerTimeUpdated(final float playtimeSeconds) {
    super.onPlayerTimeUpdated(playtimeSeconds);
    // for these times, seek to that point in the media
    boolean jumpMediaPosition = playtimeSeconds < m_lastPlayTime ||
     playtimeSeconds > m_lastPlayTime + PLAYBACK_FORWARD_TIME_SECONDS;
    if (jumpMediaPosition) {
      if (m_playbackPaused) {
        // We were paused, but should be playing. Playback occurs when the video
        // time denotes that we've skipped in time (movement backwards, or
        // through forcing a seek of the progress bar)
        resumePlaying();
        m_playbackPaused = false;
      }
      // Any jump restarts commentary at the matching media offset, so 10.6 seconds is passed on as
      // 10600 ms.
      playerStartedPlayingAtOffset((long)(playtimeSeconds * 1000.0));
    } else {
      checkSegmentUpdateForPlaybackTime((long)(playtimeSeconds * 1000.0));
    }
    // The first update compares against the initial 0, so a first reading above 0.5 seconds is
    // also treated as a jump.
    m_lastPlayTime = playtimeSeconds;
  }


  protected void playerStartedPlayingAtOffset(long offsetTimeMillis) {
    // Without a segment manager, which exists only once commentary has opened, time updates have
    // no effect on commentary.
    if (m_segmentManager != null) {
      m_segmentManager.storyStartedPlayingAtTime(offsetTimeMillis);
      if (m_audioPlayerUtil != null) {
        long mediaOffset = m_segmentManager.getMediaOffsetForStoryTime(offsetTimeMillis);
        // Audio takes precedence over the round video; the offset is narrowed to int because the
        // audio call takes an int.
        m_audioPlayerUtil.playAudioFileAtOffset(getActivity(), m_localDictationMediaPath, (int)mediaOffset, false);
        // if we're paused, pause the audio file.  We still set the current position so that if
        // the media is resumed, it will already be at the right position.
        if (m_playbackPaused) {
          m_audioPlayerUtil.pause();
        }
      } else if (m_draggableVideoView != null) {
        long mediaOffset = m_segmentManager.getMediaOffsetForStoryTime(offsetTimeMillis);
        m_draggableVideoView.playAtOffset(mediaOffset);
        // if paused, pause our video, but play it so we can reposition it just right.
        if (m_playbackPaused) {
          m_draggableVideoView.pause();
        }
      }
    }
  }

  protected void checkSegmentUpdateForPlaybackTime(final long playbackTimeMillis) {
    if (m_segmentManager != null && !m_playbackPaused) {
      // Negative values from the manager mean there is no next segment or no current segment,
      // which is why both checks require a value of at least 0.
      long nextStartSegmentPositionMillis = m_segmentManager.getNextSegmentStartTime();
      long currentSegmentEndTimeMillis = m_segmentManager.getCurrentSegmentEndTime();
      // Reaching the next segment's start jumps the commentary to the mapped offset; passing the
      // current segment's end pauses it until a later segment begins.
      if (nextStartSegmentPositionMillis >= 0 && playbackTimeMillis >= nextStartSegmentPositionMillis) {
        long audioFileOffsetMillis = m_segmentManager.getMediaOffsetForStoryTime(playbackTimeMillis);
        m_segmentManager.storyStartedPlayingAtTime(playbackTimeMillis);
        if (m_audioPlayerUtil != null) {
          m_audioPlayerUtil.playAudioFileAtOffset(getActivity(), m_localDictationMediaPath, (int)audioFileOffsetMillis, false);
        } else if (m_draggableVideoView != null) {
          m_draggableVideoView.playAtOffset(audioFileOffsetMillis);
        }
      } else if (currentSegmentEndTimeMillis >= 0 && playbackTimeMillis >= currentSegmentEndTimeMillis) {
        // we've passed the end of the current segment, pause playing
        m_segmentManager.storyStartedPlayingAtTime(playbackTimeMillis);
        if (m_audioPlayerUtil != null) {
          m_audioPlayerUtil.pause();
        } else if (m_draggableVideoView != null) {
          m_draggableVideoView.pause();
        }
      }
    }
  }

  private void onPreparedVideoPlaying() {
    // The thumbnail is hidden after a 100 ms delay, so attachment is checked again because the
    // fragment may have detached in the meantime.
    ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isAttachedToParentActivity()) {
          return;
        }
        m_videoThumbLayout.setVisibility(View.GONE);
        // The round view is shown here only when the commentary type is exactly "video".
        boolean showDraggableVideo = m_dictationMediaItem != null && m_dictationMediaItem.type != null &&
         m_dictationMediaItem.type.equals("video");
        if (m_draggableVideoView != null && showDraggableVideo) {
          m_draggableVideoView.setVisibility(View.VISIBLE);
        }
      }
    }, 100);
    m_playbackPaused = false;
    m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);
    m_playButton.setVisibility(View.GONE);
    m_pauseButton.setVisibility(View.GONE);

    // The duration goes from milliseconds to seconds, for example 95000 becomes 95.0.
    double secondsDuration = m_videoPlayerLayoutView.getVideoDurationMillis() / 1000.0;
    updateDurationText(secondsDuration);
    showTrackerProgressView();
  }

  private void onVideoAndStoryDictationReady() {
    onPreparedVideoPlaying();
    // The video was paused while waiting for the story and commentary, so it is resumed here and
    // the download progress view is hidden.
    resumePlaying();
    m_videoProgressView.stopProgressAnimation();
    m_videoProgressView.stopAnimatingFadeColors();
    m_videoProgressView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onVideoPlayingStarted() {
    // This is set before the check so that a later onCommentaryReady can start playback.
    m_storyVideoReady = true;
    // Holds the story video while the story is still loading or the commentary is still downloading;
    // onCommentaryReady restarts it later.
    if ((m_story == null && !m_storyLoadFailed) || (m_hasDictationMedia && !m_dictationMediaReady)) {
      pausePlaying();
    } else if (!m_dictationVideoInitialPlayCalled) {
      // The full ready path runs only once, and later starts only refresh the playing UI.
      m_dictationVideoInitialPlayCalled = true;
      onVideoAndStoryDictationReady();
    } else {
      // if we're here, we probably went from Loading to Prepared playing state.
      onPreparedVideoPlaying();
    }
  }

  @Override
  public void onVideoPlayingLoading() {
    super.onVideoPlayingLoading();
    // if this is buffering due to starting a new video, pause behavior automatically.  It will
    // resume on Prepared.
    onVideoPlayingPaused();
  }

  @Override
  public void onVideoPlayingPaused() {
    super.onVideoPlayingPaused();
    // pause playing of commentary
    AudioPlayerUtil.sharedInstance().pause();
    if (m_draggableVideoView != null && m_draggableVideoView.isPlaying()) {
      m_draggableVideoView.pause();
    }
    // While this flag is set, segment checks are skipped and any seek leaves the commentary paused
    // at its new position.
    m_playbackPaused = true;
    if (m_segmentManager != null) {
      m_segmentManager.onPlaybackPaused();
    }
  }

  @Override
  public void onStoryMediaDownloadProgressUpdated(float percentage) {
    // Progress is shown only while the view is hidden and the download is unfinished, and it is
    // mapped onto the upper half of the bar, so 0.4 shows as 0.7. Once visible, later updates are
    // ignored.
    if (m_videoProgressView.getVisibility() != View.VISIBLE &&
      percentage < 1.0f) {
      m_videoProgressView.setVisibility(View.VISIBLE);
      m_videoProgressView.startAnimatingFadeColors();
      m_videoProgressView.setProgressPercentage(0.5f + percentage * 0.5f, true);
    }
  }

  @Override
  public void onStoryMediaReady(String localPath) {
    m_dictationMediaReady = true;
    // The path has to be stored before the open methods run, since both use it for loading or
    // playing.
    m_localDictationMediaPath = localPath;
    if (!m_isVideoDictation) {
      openAudioCommentaryFile();
    } else {
      openVideoCommentaryFile();
    }
    onCommentaryReady();
  }

  @Override
  public void onStoryMediaDownloadFailed(String localPath) {
    // nothing to do here
  }

  @Override
  public void onVideoInitialized() {
    // If the story was paused before the round video finished loading, the round video is paused
    // as well so that it does not play out of step.
    m_dictationVideoInitialized = true;
    if (m_playbackPaused) {
      m_draggableVideoView.pause();
    }
  }
}
