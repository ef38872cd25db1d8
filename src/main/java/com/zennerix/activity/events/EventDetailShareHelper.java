/*
 * Drives sharing of an event's photos from the event detail screen, including the Dropbox flow.
 * shareEvent gathers either every photo of the event in high quality or the user's current
 * selection, then opens the share dialog through ShareUtil. A Dropbox choice in that dialog comes
 * back through shareEventDropbox and is held as a pending event id until a Dropbox token arrives
 * on the event bus. The token is then saved on the server, and the share request is sent only
 * after that save succeeds. The helper stays registered on the bus from construction until cleanUp
 * is called.
 */
package com.zennerix.activity.events;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.busevents.data_retrieved_events.DropboxGotTokenEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.ShareUtil;
import com.zennerix.util.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ShareUtil listener for the dialogs it opens, so the Dropbox option in those dialogs
 * routes back into this helper.
 */
public class EventDetailShareHelper implements ShareUtil.ShareEventListener {

    private static final String TAG = EventDetailShareHelper.class.getSimpleName();

    /**
     * shareEvent does nothing until one is set; onShareDropbox is called when Dropbox is picked,
     * and the flow continues only once a DropboxGotTokenEvent arrives on the bus.
     */
    public interface Listener {
        void onShareEvent(Event event, ArrayList<String> photosToShare);
        void onShareDropbox();
    }

    private final EventDetailFragment m_eventDetailFragment;
    private Event m_event;
    private Listener m_listener;
    /**
     * Each callback field keeps the last registered instance, which is handed to the fragment
     * along with the replacement on the next registration.
     */
    private ShareEventCallback m_shareEventCallback;
    private SetUserDropboxTokenCallback m_setUserDropboxTokenCallback;

    private List<String> m_pendingSharePhotos;
    /**
     * Event id of a Dropbox share waiting for a token; null or empty means nothing is pending, so
     * token events are ignored.
     */
    private String m_pendingShareEventId;

    public EventDetailShareHelper(
            EventDetailFragment fragment,
            Event event) {
        m_eventDetailFragment = fragment;
        m_event = event;
        // Pairs with cleanUp; until cleanUp runs, the bus keeps a reference to this helper and it
        // keeps handling token events.
        BusProvider.get().register(this);
    }

    public void cleanUp() {
        BusProvider.get().unregister(this);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    /**
     * The share dialogs and the Dropbox request read m_event when they run, so they pick up the
     * event passed here.
     */
    public void updateEvent(Event event) {
        m_event = event;
    }

    public void shareEvent() {
        if (m_listener == null) {
            return;
        }

        // Without the photos fragment there is neither a selection nor a way to load all photos,
        // so nothing is shared.
        final PhotosFragment photosFragment = m_eventDetailFragment.getPhotosFragment();
        if (photosFragment == null) {
            return;
        }

        // Outside select mode the whole event is shared, which needs every photo loaded first; in
        // select mode only the chosen photos are shared.
        if (!photosFragment.isInSelectMode()) {
            if (m_listener != null) {
                // Get all photos in the event in high quality
                final ProgressDialog progressDialog = ProgressDialog.show(
                        m_eventDetailFragment.getActivity(),
                        m_eventDetailFragment.getString(R.string.photo_loading),
                        m_eventDetailFragment.getString(R.string.share_photo_loading_caption),
                        false);
                // Lets the user back out of a slow load; the cancel listener below then stops the
                // photo fetch.
                progressDialog.setCancelable(true);
                photosFragment.getAllPhotos(new PhotosFragment.OnAllPhotosReceivedListener() {
                    @Override
                    public void onAllPhotosReceived(List<Responses.CommonPhoto> photos) {
                        // For example, three photos give a three-element list of their High size
                        // URLs in the same order, passed with the flag true for the all-photos
                        // case.
                        ArrayList<String> photoUrls = new ArrayList<>(photos.size());
                        for (Responses.CommonPhoto photo : photos) {
                            photoUrls.add(photo.getFullUrl(Responses.PhotoSize.High));
                        }
                        ShareUtil.createShareEventDialog(
                                m_eventDetailFragment.getContext(),
                                EventDetailShareHelper.this,
                                m_event,
                                photoUrls,
                                true);
                        // Dismissing here also fires the dismiss listener, so cancelGetAllPhotos
                        // runs after a completed load as well.
                        progressDialog.dismiss();
                    }
                });
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        photosFragment.cancelGetAllPhotos();
                    }
                });
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        photosFragment.cancelGetAllPhotos();
                    }
                });
            }
        } else {
            m_pendingSharePhotos = photosFragment.getSelectedPhotos();
            // An empty selection shows a toast instead of opening an empty share dialog.
            if (m_pendingSharePhotos.size() > 0) {
                if (m_listener != null) {
                    ShareUtil.createShareEventDialog(
                            m_eventDetailFragment.getContext(),
                            this,
                            m_event,
                            m_pendingSharePhotos,
                            false);
                }
            } else {
                // getActivity can return null when the fragment is detached, so the toast is
                // skipped then.
                if (m_eventDetailFragment.getActivity() != null) {
                    ToastUtil.show(m_eventDetailFragment.getActivity(), "Please select at least 1 photo");
                }
            }
        }
    }

    /**
     * Share the event to user's dropbox.
     */
    private void shareDropboxEvent() {
        if (m_event == null) {
            Log.e(TAG, "shareDropboxEvent: Event not set");
            return;
        }
        // The share goes out for m_event's id, not the pending id recorded in shareEventDropbox;
        // the success dialog uses the event name captured here.
        m_shareEventCallback = m_eventDetailFragment.registerRetrofitCallback(
                m_shareEventCallback,
                new ShareEventCallback(
                        m_eventDetailFragment.getActivity(),
                        R.string.dropbox_title,
                        m_event != null ? m_event.name : ""));
        RestAPI.shareEventToDropBox(m_event.id, m_shareEventCallback);
        m_pendingSharePhotos = null;
    }

    @Override
    public void shareEventDropbox(List<String> photoUrls, String eventId) {
        // With no listener, the Dropbox choice is dropped and no id is marked pending.
        if (m_listener != null) {
            m_pendingShareEventId = eventId;
            m_listener.onShareDropbox();
        }
    }

    @Subscribe
    public void onDropboxTokenReceivedEvent(DropboxGotTokenEvent evt) {
        // Tokens that arrive when no Dropbox share was requested are ignored.
        if (TextUtils.isEmpty(m_pendingShareEventId)) {
            return;
        }
        // A null event or an empty token leaves the pending id set, so a later token event can
        // still complete the share.
        final String token = evt != null ? evt.token : "";
        if (!TextUtils.isEmpty(token)) {
            m_setUserDropboxTokenCallback = m_eventDetailFragment.registerRetrofitCallback(
                    m_setUserDropboxTokenCallback,
                    new EventDetailShareHelper.SetUserDropboxTokenCallback(m_eventDetailFragment.getActivity()));
            RestAPI.setDropboxToken(token, m_setUserDropboxTokenCallback);
            // Cleared as soon as the save is sent, so a second token event does not start another
            // save and share.
            m_pendingShareEventId = "";
        }
    }

    /**
     * On success, shows a confirmation naming the event and the target app, given as a string
     * resource (the Dropbox title in this helper).
     */
    private class ShareEventCallback extends RetrofitCallback<Responses.BaseResponse> {
        final int m_appNameResource;
        final String m_eventName;

        public ShareEventCallback(Context context, int appNameresource, String eventName) {
            super(context);
            m_appNameResource = appNameresource;
            m_eventName = eventName;
        }

        @Override
        protected void success(Responses.BaseResponse response) {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_eventDetailFragment.getActivity());
            builder.setTitle(R.string.photos_event_shared_title);
            // The event name is decoded from its UTF-8 encoded form before being formatted into
            // the message with the app name.
            builder.setMessage(String.format(
                    m_eventDetailFragment.getString(R.string.photos_event_shared_message),
                    PPTextUtils.decodeUTF8EncodedString(m_eventName),
                    m_eventDetailFragment.getString(m_appNameResource)));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            Log.i("Callback", "Successfully shared event");
        }
    }

    /**
     * Saving the token is the step that must succeed before shareDropboxEvent sends the actual
     * share request.
     */
    private class SetUserDropboxTokenCallback extends RetrofitCallback<Responses.BaseResponse> {
        public SetUserDropboxTokenCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.BaseResponse response) {
            shareDropboxEvent();
        }
    }
}
