/*
 * Shows photos drawn from a set of events full screen without a title, with the events passed in
 * as one JSON list argument. makeObject parses the list into a map keyed by event id.
 * onPhotoChanged uses each photo's event_id to track which event the current photo belongs to. An
 * attaching activity that implements Listener is held until detach, upload photos are excluded,
 * and getPhotoCount reports -1.
 */
package com.zennerix.activity.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.collection.SimpleArrayMap;

import com.f2prateek.dart.InjectExtra;
import com.google.gson.reflect.TypeToken;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;

import java.util.List;

import retrofit.Callback;

public class FullscreenGalleryLeaderboardFragment extends FullscreenGalleryBaseFragment {

    @InjectExtra( "EVENTS_JSON" ) String m_eventsJSON;

    private Listener m_listener;

    private BaseEvent m_currentEvent;
    private SimpleArrayMap<String, BaseEvent> m_eventIdToEventMap;

    public static FullscreenGalleryLeaderboardFragment newInstance( String eventsJSON ) {
        FullscreenGalleryLeaderboardFragment photoGallery = new FullscreenGalleryLeaderboardFragment();

        Bundle args = new Bundle();
        // This key matches the @InjectExtra on m_eventsJSON, which the generated injector reads.
        args.putString( "EVENTS_JSON", eventsJSON );
        photoGallery.setArguments( args );

        return photoGallery;
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // An activity that does not implement Listener leaves m_listener null.
        if ( activity instanceof Listener ) {
            m_listener = ( Listener ) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
    }

    @Override
    protected void makeObject() {
        List<BaseEvent> events = ( List<BaseEvent> ) GsonUtil.fromJson( m_eventsJSON,
                new TypeToken<List<BaseEvent>>() {}.getType() );

        // The map is sized to the event count, and when an id repeats the later event replaces the
        // earlier one.
        m_eventIdToEventMap = new SimpleArrayMap<>( events.size() );
        for ( BaseEvent event : events ) {
            m_eventIdToEventMap.put( event.id, event );
        }
    }

    @Override
    protected boolean showTitle() {
        return false;
    }

    @Override
    protected String getTitleString() {
        return "Snapshot";
    }

    protected void onPhotoChanged( Responses.BasePhoto newPhoto ) {
        BaseEvent photoEvent = m_eventIdToEventMap.get( newPhoto.event_id );

        // A photo whose event is not in the map keeps the previous current event.
        if ( photoEvent != null ) {
            m_currentEvent = photoEvent;
        }
    }

    @Override
    protected boolean includeUploadPhotos() {
        return false;
    }

    @Override
    protected int getPhotoCount() {
        return -1;
    }

    @Override
    protected void makePhotosRequest( Callback<Responses.GetEventPhotos> callback, int photoCount ) {
    }

    public interface Listener {
        void onClickEventName( BaseEvent event );
    }
}
