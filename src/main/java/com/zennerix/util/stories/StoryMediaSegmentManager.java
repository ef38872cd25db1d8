/*
 * Keeps a list of recorded media segments ordered by story time, where each segment maps a span of
 * story time onto a media span of the same length, and answers playback queries against that list.
 * A caller records one segment at a time with startNewMediaSegment and stopCurrentMediaSegment.
 * Each finished segment is merged into the list and overwrites whatever story time it covers in
 * earlier segments. During playback, storyStartedPlayingAtTime finds the segment holding a story
 * time and the next one to begin, and getMediaOffsetForStoryTime converts a story time to a media
 * position.
 */
package com.zennerix.util.stories;

import android.util.Log;

import com.zennerix.model.story.StoryMediaRecordSegment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoryMediaSegmentManager
{
   private static final String TAG = StoryMediaSegmentManager.class.getSimpleName();

   /**
    * addCompletedSegmentToList keeps this ordered by storyStartMillis with no overlaps, provided
    * the list it starts from is already ordered.
    */
   private List<StoryMediaRecordSegment> m_mediaSegments;
   /**
    * The segment being recorded; it is non-null between startNewMediaSegment and the matching stop
    * or clear.
    */
   private StoryMediaRecordSegment m_currentMediaSegment;

   /**
    * This field and the next one hold indices into m_mediaSegments: the segment holding the play
    * position and the first segment starting after it, with -1 meaning none.
    */
   private int m_currentPlaySegment;
   private int m_nextPlaySegment;

   public StoryMediaSegmentManager()
   {
      m_mediaSegments = new ArrayList<StoryMediaRecordSegment>();
   }

   /**
    * Copies the list, so later changes to the caller's list don't reach it, though the segment
    * objects are shared. It also points the next-play index at the first segment.
    */
   public void setMediaSegments(List<StoryMediaRecordSegment> mediaSegments)
   {
      m_mediaSegments = new ArrayList<StoryMediaRecordSegment>(mediaSegments);
      m_nextPlaySegment = 0;
   }

   /**
    * Makes the segment that was playing the next one to start on resume; with no current segment
    * the next index is left alone.
    */
   public void onPlaybackPaused()
   {
      if(m_currentPlaySegment >= 0)
         m_nextPlaySegment = m_currentPlaySegment;
   }

   /**
    * Only one segment can be open at a time.
    */
   public void startNewMediaSegment(long storyTimeMillis, long currentMediaTimeMillis)
   {
      if(m_currentMediaSegment != null)
         throw new RuntimeException("Cannot start a new media segment while one is already in progress");

      m_currentMediaSegment = new StoryMediaRecordSegment();
      m_currentMediaSegment.segmentCreatedTimestamp = new Date().getTime();
      m_currentMediaSegment.storyStartMillis = storyTimeMillis;
      m_currentMediaSegment.mediaStartMillis = currentMediaTimeMillis;
   }

   /**
    * The same duration is applied to story and media time. For example, a segment started at story
    * 400 / media 5000 and stopped after 200 ms covers story 400–600 and media 5000–5200. Does
    * nothing if no segment is open.
    */
   public void stopCurrentMediaSegment(long mediaSegmentDurationMillis)
   {
      if(m_currentMediaSegment == null)
         return;

      m_currentMediaSegment.mediaStopMillis = m_currentMediaSegment.mediaStartMillis + mediaSegmentDurationMillis;
      m_currentMediaSegment.storyStopMillis = m_currentMediaSegment.storyStartMillis + mediaSegmentDurationMillis;

      addCompletedSegmentToList(m_currentMediaSegment);

      m_currentMediaSegment = null;
   }

   public StoryMediaRecordSegment getCurrentMediaSegment()
   {
      return m_currentMediaSegment;
   }

   public boolean isMediaSegmentInProgress()
   {
      return m_currentMediaSegment != null;
   }

   public void clearMediaSegments()
   {
      m_currentMediaSegment = null;
      m_currentPlaySegment = -1;
      m_nextPlaySegment = -1;

      m_mediaSegments.clear();
   }

   // Inserts the segment in story-time order, trimming, splitting or removing the segments it overlaps
   private void addCompletedSegmentToList(StoryMediaRecordSegment newSegment)
   {
      if(newSegment == null)
         return;

      // The tail of an existing segment that the new one splits in two; the recursive call at the
      // end re-inserts it.
      StoryMediaRecordSegment partialSegment = null;

      if(m_mediaSegments.size() == 0)
      {
         m_mediaSegments.add(newSegment);
         return;
      }

      // storySegmentIndex tracks the last segment ending strictly before the new start;
      // newSegmentIndex is where the new segment lands, and stays -1 until it is inserted.
      int storySegmentIndex = -1;
      int newSegmentIndex = -1;
      int i = 0;

      for(i = 0; i < m_mediaSegments.size(); i++)
      {
         StoryMediaRecordSegment curSegment = m_mediaSegments.get(i);

         // All earlier segments ended before the new start, so the new segment goes in at index i,
         // ahead of this one.
         if(curSegment.storyStartMillis >= newSegment.storyStartMillis)
         {
            newSegmentIndex = (storySegmentIndex + 1);
            m_mediaSegments.add(newSegmentIndex, newSegment);
            break;
         }
         else if(curSegment.storyStopMillis < newSegment.storyStartMillis)
         {
            storySegmentIndex = i;
            continue;
         }
         else
         {
            // This segment starts before the new one and runs into it, so the new segment is
            // inserted after it and this segment is cut back to the new start. If it also ran past
            // the new stop, its tail is kept. Example: A at story 0–1000 / media 0–1000 plus a new
            // 400–600 gives A 0–400 / media 0–400 and a tail at story 600–1000 / media 600–1000.
            newSegmentIndex = (i+1);

            m_mediaSegments.add(newSegmentIndex, newSegment);

            if(curSegment.storyStopMillis > newSegment.storyStopMillis)
            {
               partialSegment = new StoryMediaRecordSegment();
               partialSegment.segmentCreatedTimestamp = curSegment.segmentCreatedTimestamp;
               partialSegment.storyStopMillis = curSegment.storyStopMillis;
               partialSegment.mediaStopMillis = curSegment.mediaStopMillis;
               partialSegment.storyStartMillis = newSegment.storyStopMillis;
               // The tail keeps its original media end, so its media start moves by the same
               // amount as its story start.
               partialSegment.mediaStartMillis = partialSegment.mediaStopMillis -
                  (partialSegment.storyStopMillis - partialSegment.storyStartMillis);
            }

            curSegment.storyStopMillis = newSegment.storyStartMillis;
            curSegment.mediaStopMillis = curSegment.mediaStartMillis +
               (curSegment.storyStopMillis - curSegment.storyStartMillis);

            break;
         }
      }

      // Every segment ended before the new start, so the new segment is appended after the last
      // one.
      if(newSegmentIndex == -1)
      {
         if(storySegmentIndex == -1)
            Log.e(TAG, "New Segment Index is -1 and no proceeding segment, new segment was not added." +
               "Something went wrong");
         else
         {
            newSegmentIndex = storySegmentIndex + 1;
            m_mediaSegments.add(newSegmentIndex, newSegment);
         }
      }


      // Walks the segments after the new one. It drops those the new segment fully covers,
      // stepping the index back so the shifted element is checked. It trims the front of a segment
      // that starts inside the new one but ends later, keeping that segment's media end fixed.
      for(++newSegmentIndex; newSegmentIndex < m_mediaSegments.size(); newSegmentIndex++)
      {

         StoryMediaRecordSegment curSegment = m_mediaSegments.get(newSegmentIndex);

         if(curSegment.storyStartMillis >= newSegment.storyStartMillis &&
            curSegment.storyStopMillis <= newSegment.storyStopMillis) // Enclosed in new segment
         {
            m_mediaSegments.remove(newSegmentIndex--);
            continue;
         }
         else if(curSegment.storyStartMillis >= newSegment.storyStartMillis &&
            curSegment.storyStartMillis < newSegment.storyStopMillis &&
            curSegment.storyStopMillis > newSegment.storyStopMillis) // Seg Start is enclosed
         {
            curSegment.storyStartMillis = newSegment.storyStopMillis;
            curSegment.mediaStartMillis = curSegment.mediaStopMillis -
               (curSegment.storyStopMillis - curSegment.storyStartMillis);

            continue;
         }
      }

      // The tail starts at the new segment's stop, so the recursive insert places it right after
      // the new segment.
      if(partialSegment != null)
         addCompletedSegmentToList(partialSegment);
   }

   /**
    * Returns the live list, not a copy.
    */
   public List<StoryMediaRecordSegment> getMediaSegments()
   {
      return m_mediaSegments;
   }

   /**
    * Example with a segment at story 400–600 / media 5000–5200: story 450 maps to 5050. Story 700,
    * in a gap, maps to 5200, the media end of the last segment starting at or before it. A time
    * before every segment, or an empty list, gives 0.
    */
   public long getMediaOffsetForStoryTime(long storyTimeMillis)
   {
      int segmentIndex = -1;
      int previousSegmentIndex = - 1;

      for(int i = 0; i < m_mediaSegments.size(); i++)
      {
         StoryMediaRecordSegment curSegment = m_mediaSegments.get(i);

         if(curSegment.storyStartMillis <= storyTimeMillis)
            previousSegmentIndex = i;

         if(storyTimeMillis >= curSegment.storyStartMillis &&
            storyTimeMillis < curSegment.storyStopMillis)
         {
            segmentIndex = i;
            break;
         }
      }

      if(segmentIndex >= 0)
      {
         StoryMediaRecordSegment mediaSegment = m_mediaSegments.get(segmentIndex);

         return mediaSegment.mediaStartMillis +
            (storyTimeMillis - mediaSegment.storyStartMillis);
      }
      else if(previousSegmentIndex >= 0)
         return m_mediaSegments.get(previousSegmentIndex).mediaStopMillis;

      return 0;
   }

   /**
    * Current is the first segment with start <= time < stop, and next is the first segment
    * starting after the time. Either one stays -1 if nothing matches.
    */
   public void storyStartedPlayingAtTime(long storyTimeMillis)
   {
      m_currentPlaySegment = -1;
      m_nextPlaySegment = -1;

      for(int i = 0; i < m_mediaSegments.size(); i++)
      {
         StoryMediaRecordSegment curSegment = m_mediaSegments.get(i);

         if(m_currentPlaySegment == -1  &&
            storyTimeMillis >= curSegment.storyStartMillis &&
            storyTimeMillis < curSegment.storyStopMillis)
         {
            m_currentPlaySegment = i;
         }

         if(m_nextPlaySegment == -1 && storyTimeMillis < curSegment.storyStartMillis)
         {
            m_nextPlaySegment = i;
         }
      }
   }

   public long getCurrentSegmentEndTime()
   {
      if(m_currentPlaySegment == -1)
         return -1;

      if(m_mediaSegments == null || m_currentPlaySegment >= m_mediaSegments.size())
         return -1;
      else
         return m_mediaSegments.get(m_currentPlaySegment).storyStopMillis;
   }

   public long getNextSegmentStartTime()
   {
      if(m_nextPlaySegment == -1)
         return -1;

      if(m_mediaSegments == null || m_nextPlaySegment >= m_mediaSegments.size())
         return -1;
      else
         return m_mediaSegments.get(m_nextPlaySegment).storyStartMillis;
   }

   public void printSegmentList()
   {
      Log.i(TAG, "(Story_Media_Segment_Manager) List Dump: Size: " + m_mediaSegments.size());

      for(int i = 0; i < m_mediaSegments.size(); i++)
      {
         StoryMediaRecordSegment curSegment = m_mediaSegments.get(i);

         if(curSegment == null)
            continue;

         Log.i(TAG, "(Story_Media_Segment_Manager) item: " + i +
            " storyStartMillis=" + curSegment.storyStartMillis +
            "    storyEndMillis=" + curSegment.storyStopMillis +
            "    mediaStartMillis=" + curSegment.mediaStartMillis +
            "    mediaEndMillis=" + curSegment.mediaStopMillis);

      }
   }

}
