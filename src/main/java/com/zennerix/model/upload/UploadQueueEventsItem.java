package com.zennerix.model.upload;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.event.MutedEventsUtil;
import com.zennerix.util.upload.UploadPhotoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

// Generic version of upload queue item that includes event information and requires
// Location data to operate.
public class UploadQueueEventsItem extends UploadQueueItem {

  final transient Semaphore m_getEventIdsSemaphore = new Semaphore(1, true);

  @Override
  public boolean isValid() {
    return super.isValid() && itemLocation != null;
  }
  
  /**
   * Fills eventIds and metadata "event_id" for this item, then always reports back on the main
   * thread. With no location it fails without touching eventIds. The server branch blocks the
   * calling thread until the request finishes.
   */
  protected void addEventIdsToItemWithCallback(
      final Context context, final UploadQueueItemPreUploadCompletion callback) {
    
    // Don't perform any operations if location isn't set
    if (itemLocation == null) {
      // The failure is posted to the main thread, as is the completion at the end.
      ThreadUtil.executeOnMainThread(new Runnable() {
        @Override
        public void run() {
          callback.onUploadQueueItemPreUploadFailed(
              UploadQueueEventsItem.this, "No Location specified for photo");
        }
      });
      return;
    }
    
    // Compared with the user's auto check-in value to decide whether the server lookup is skipped.
    String none = context.getString(R.string.auto_checkin_setting_none);
    String autoCheckInValue = UserData.getAutoCheckInValue();
    double lat = itemLocation.latitude;
    double lng = itemLocation.longitude;
    Date uploadDate = created;

    
    // Starting auto checked in event ids...
    final List<String> uploadEventIds = new ArrayList<>();
    
    Event autoCheckedInEvent = UserData.getCheckinEvent();
    final Set<String> mutedEvents = MutedEventsUtil
        .getSharedInstance(ZenneRixApp.getAppContext()).getMutedEvents();
    
    // Check if currently checked in event is in muted events
    if (mutedEvents != null && autoCheckedInEvent != null) {
      if (mutedEvents.contains(autoCheckedInEvent.id)) {
        autoCheckedInEvent = null;
      }
    }
    
    
    // If the auto check in value is none and we have a checked in event, we just need to
    // add the event id to eventIds, no need for further processing
    if (autoCheckInValue.equals(none) && autoCheckedInEvent != null) {
      uploadEventIds.add(autoCheckedInEvent.id);
    } else {
      
      final Event currentlyCheckedInEvent = autoCheckedInEvent;
      
      // A local semaphore is used here, not the field. The callback releases its single permit,
      // and the loop below polls for it.
      final Semaphore getEventIdsSemaphore = new Semaphore(1, true);
      try {
        getEventIdsSemaphore.acquire();
      } catch (InterruptedException e) {
        // ignore
      }
      
      // "my_gallery" lets the server return zero events; any other or missing setting asks for at
      // least one.
      final String autoCheckInSetting = UserData.getNoEventUploadSetting();
      int minEvents = 1;
      if (autoCheckInSetting != null) {
        if (autoCheckInSetting.equals("my_gallery")) {
          minEvents = 0;
        }
      }
  
      RestAPI.getEventIdsForPhotoUpload(new LatLng(lat, lng), uploadDate,
          minEvents, new RetrofitCallback<Responses.GetAutoCheckedInEventIds>(ZenneRixApp.getAppContext()) {
        @Override
        public void success(Responses.GetAutoCheckedInEventIds getAutoCheckedInEventIds) {
          // Server results are filtered against the same muted set as the checked-in event.
          if (getAutoCheckedInEventIds.events != null) {
            if (getAutoCheckedInEventIds.events.size() > 0) {
              for (Responses.GetAutoCheckedInEventIds.AutoIdEvent autoIdEvent 
                  : getAutoCheckedInEventIds.events) {
                // add id for each event that isn't muted
                if (mutedEvents == null || !mutedEvents.contains(autoIdEvent.id)) {
                  uploadEventIds.add(autoIdEvent.id);
                }
              }
            }
          }
          
          // The checked-in event id is appended after the server ids. It is added on success only,
          // so a failed lookup leaves the list empty.
          if (currentlyCheckedInEvent != null) {
            uploadEventIds.add(currentlyCheckedInEvent.getId());
          }
          getEventIdsSemaphore.release();
        }
        
        @Override
        public void failure() {
          getEventIdsSemaphore.release();
        }
      });
      
      // Block until getEventIds completes.
      while(getEventIdsSemaphore.availablePermits() == 0) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          // ignore
        }
      }
    }
    
    // A copy is taken, so later changes to the working list do not reach eventIds.
    eventIds = new ArrayList<>(uploadEventIds);
    metadata.put("event_id", eventIds);
    UploadPhoto uploadPhoto = 
        UploadPhotoUtil.sharedInstance().getUploadPhotoForId(identifier);
    
    // Set event ids for the photos in our queue
    if (uploadPhoto != null) {
      uploadPhoto.setEventIds(eventIds);
    }
    
    ThreadUtil.executeOnMainThread(new Runnable() {
      @Override
      public void run() {  
        if (callback != null) {
         callback.onUploadQueueItemPreUploadComplete(UploadQueueEventsItem.this);
        }
      }
    });
  }

}
