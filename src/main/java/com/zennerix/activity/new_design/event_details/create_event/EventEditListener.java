/*
 * Declares operations for validating an event and creating it through a Retrofit callback, reading
 * the entered event details, and reporting cover-photo clicks, deletion and saving, together with
 * the two types those operations use.
 */
package com.zennerix.activity.new_design.event_details.create_event;

import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;

import java.util.Date;
import java.util.List;
import java.util.Set;

import retrofit.Callback;

public interface EventEditListener {
    /**
     * Return type of validateCreate. Each constant names one form field, with None as the fourth
     * value.
     */
    enum InvalidField {
        Title,
        Location,
        Password,
        None
    }

    /**
     * Plain holder with package-private fields, so only code in this package can read or fill it;
     * it has no constructor logic or checks of its own.
     */
    class EventDetails {
        String title;
        Date startDate;
        Date endDate;
        boolean isPrivate;
        boolean isVisible;
        String password;
        Responses.Location location;
        String locationText;
        Set<Integer> selectedCategories;
        Set<Long> invitees;
        long savedId;
        Responses.Location savedLocation;

        // Complex geofence
        boolean complexGeofence;
        List<Double> polygonCoords;
        int radiusSeekBarValue;
    }

    InvalidField validateCreate();
    void createEvent(Callback<Responses.SaveEvent> callback);
    EventDetails getEventDetails();
    void onSetCoverPhotoClicked();
    void onEventDeleted(long id);
    void onEventSaved(final Event resultEvent, boolean openEvent);
}
