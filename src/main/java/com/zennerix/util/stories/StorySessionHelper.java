/*
 * Holds one process-wide map of crop photos for the current story session, keyed by photo id and
 * created on the first sharedInstance call. initializeNewSession swaps in a fresh empty map, so a
 * map taken earlier from getStoryCropPhotoMap keeps the old entries.
 */
package com.zennerix.util.stories;

import com.zennerix.model.story.StoryCropPhoto;

import java.util.HashMap;

public class StorySessionHelper
{
   private static StorySessionHelper s_storySessionHelper;
   private static final String TAG = StorySessionHelper.class.getSimpleName();

   private HashMap<String, StoryCropPhoto> m_storyCropPhotoMap;

   private StorySessionHelper()
   {
      m_storyCropPhotoMap = new HashMap<String, StoryCropPhoto>();
   }

   public static StorySessionHelper sharedInstance()
   {
      if(s_storySessionHelper == null)
      {
         s_storySessionHelper = new StorySessionHelper();
      }
      return s_storySessionHelper;
   }

   public void addStoryCropPhoto(StoryCropPhoto storyCropPhoto)
   {
      // A photo whose id is already present replaces the earlier one.
      m_storyCropPhotoMap.put(storyCropPhoto.getId(), storyCropPhoto);
   }

   public void removeStoryCropPhoto(StoryCropPhoto storyCropPhoto)
   {
      m_storyCropPhotoMap.remove(storyCropPhoto.getId());
   }

   public HashMap<String, StoryCropPhoto> getStoryCropPhotoMap()
   {
      return m_storyCropPhotoMap;
   }

   public void initializeNewSession()
   {
      m_storyCropPhotoMap = new HashMap<String, StoryCropPhoto>();
   }
}
