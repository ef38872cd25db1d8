/*
 * Records microphone audio to AAC in an MPEG-4 file through MediaRecorder, with pause and resume,
 * and keeps the finished recordings. startRecordingAudio opens a recorder, and pause and resume
 * toggle m_recording while adding up un-paused time by wall clock. stopRecordingAudio stores the
 * measured duration on the AudioRecording, releases the recorder and puts the recording at the
 * front of the finished list, which getAudioRecording reads from.
 */
package com.zennerix.util.stories;

import android.Manifest;
import android.media.MediaRecorder;
import android.util.Log;

import com.zennerix.PPActivity;
import com.zennerix.model.story.AudioRecording;
import com.zennerix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoVoiceRecorder
{
   private static final String TAG = VideoVoiceRecorder.class.getSimpleName();

   private PPActivity m_parentActivity;
   private MediaRecorder m_mediaRecorder;

   /**
    * Newest first, since each stop inserts at index 0.
    */
   private List<AudioRecording> m_finishedAudioRecordings;
   private AudioRecording m_currentAudioRecording;

   private boolean m_recordingStarted; // Flag to determine if recording has been attempted
   private boolean m_recording; // Flag to determine if recording is ongoing, or paused

   /**
    * Wall-clock time at which the current un-paused span began; it is reset on start and on
    * resume.
    */
   private long m_recordingStartedMillis;
   private long m_recordingElapsedMillis; // Recorded duration accumulated before the latest pause

   public VideoVoiceRecorder(PPActivity parentActivity)
   {
      m_parentActivity = parentActivity;

      m_finishedAudioRecordings = new ArrayList<AudioRecording>();
   }

   /**
    * Files are deleted only for finished recordings; the current recording is just dropped.
    */
   public void clearRecordings(boolean removeFiles)
   {
      if(removeFiles)
      {
         for(AudioRecording audioRecording : m_finishedAudioRecordings)
         {
            File audioFile = new File(audioRecording.m_audioFilePath);
            if(audioFile.exists())
               audioFile.delete();
         }
      }

      m_finishedAudioRecordings.clear();
      m_currentAudioRecording = null;
   }

   /**
    * When the permission is missing, it asks the activity to request it and returns false, so the
    * caller has to check again later.
    */
   public boolean checkPermissions()
   {
      if(m_parentActivity == null)
         return false;

      if(!m_parentActivity.hasPermissions(Manifest.permission.RECORD_AUDIO))
      {
         m_parentActivity.requestPermissions(Manifest.permission.RECORD_AUDIO);
         return false;
      }
      return true;
   }

   public boolean isRecording()
   {
      return m_recording;
   }

   public boolean wasRecordingStarted()
   {
      return m_recordingStarted;
   }

   /**
    * Example: 3000 ms recorded before a pause plus 2000 ms since resuming gives 5000.
    */
   public long getCurrentRecordingDuration()
   {
      long currentTimeMillis = new Date().getTime();
      long currentDurationMillis = m_recordingElapsedMillis + (m_recording ? (currentTimeMillis -  m_recordingStartedMillis) : 0);

      return currentDurationMillis;
   }

   public AudioRecording getAudioRecording()
   {
      //TODO: handle multiple audio recordings
      return m_finishedAudioRecordings.size() > 0 ? m_finishedAudioRecordings.get(0) : null;
   }
   public void startRecordingAudio()
   {
      // Only one recorder at a time; a call while one exists does nothing.
      if(m_mediaRecorder != null)
         return;

      m_currentAudioRecording = new AudioRecording();
      m_recordingElapsedMillis = 0;

      File audioFile = FileUtil.generateNewStoryAudioFile();
      m_currentAudioRecording.m_audioFilePath = audioFile.getAbsolutePath();
      m_currentAudioRecording.m_startPositionMillis = 0;

      m_mediaRecorder = new MediaRecorder();
      // MediaRecorder needs the output format set before the encoder and the output file.
      m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      m_mediaRecorder.setOutputFile(m_currentAudioRecording.m_audioFilePath);
      m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

      try
      {
         m_mediaRecorder.prepare();
      }
      catch(IOException e)
      {
         Log.e(TAG, "mediaRecorder prepare() failed");
      }

      m_recordingStartedMillis = new Date().getTime();

      try
      {
         m_mediaRecorder.start();
      }
      catch(IllegalStateException ise)
      {
         // stopRecordingAudio releases the recorder and adds this recording to the finished list,
         // so the recording is taken out again here.
         stopRecordingAudio();
         m_finishedAudioRecordings.remove(m_currentAudioRecording);
         m_currentAudioRecording = null;

         Log.e(TAG, "IllegalStateException occurred when trying to record: " + ise.getLocalizedMessage());
         return;
      }

      m_recordingStarted = true;
      m_recording = true;
   }

   public void stopRecordingAudio()
   {
      if(m_mediaRecorder == null)
         return;

      long currentTimeMillis = new Date().getTime();

      // Computed before m_recording is cleared, because the live span only counts while recording.
      m_currentAudioRecording.m_durationMillis = m_recordingElapsedMillis + (m_recording ? (currentTimeMillis -  m_recordingStartedMillis) : 0);

      // The start position is set to 0 when recording starts, so the end equals the duration.
      m_currentAudioRecording.m_endPositionMillis = m_currentAudioRecording.m_startPositionMillis + m_currentAudioRecording.m_durationMillis;

      m_recording = false;
      m_recordingStarted = false;

      try
      {
         m_mediaRecorder.stop();
      }
      catch(IllegalStateException ise)
      {
         Log.e(TAG, "ERROR: Illegal state when stopping media recorder: " + ise.getLocalizedMessage());
      }
      try
      {
         m_mediaRecorder.reset();
         m_mediaRecorder.release();
      }
      catch(IllegalStateException ise)
      {
         Log.e(TAG, "ERROR: Illegal state when trying to release media recorder: " + ise.getLocalizedMessage());
      }
      m_mediaRecorder = null;

      m_finishedAudioRecordings.add(0, m_currentAudioRecording);
   }


   public void pauseRecordingAudio()
   {
      if (m_mediaRecorder == null || !m_recording)
         return;

      // Example: resumed at 10000 and paused at 13000 adds 3000 ms.
      long currentTimeMillis = new Date().getTime();
      m_recordingElapsedMillis += currentTimeMillis - m_recordingStartedMillis;
      m_recording = false;

      m_mediaRecorder.pause();
   }

   public void resumeRecordingAudio()
   {
      if (m_mediaRecorder == null || m_recording)
         return;

      // A new span start, so the paused interval is left out of the duration.
      m_recordingStartedMillis = new Date().getTime();
      m_recording = true;

      m_mediaRecorder.resume();
   }
}
