/*
 * Decides whether an event can be opened. If the event's access status is "valid", the event goes
 * straight to the listener. Otherwise a password dialog is shown, and the entered password is sent
 * with the event id to fetch the private event. A successful fetch is posted on the event bus and
 * handed to the listener, while an error reply shows an "Incorrect password" alert. The owner
 * calls onStop to cancel the pending request and the dialog.
 */
package com.zennerix.activity.events;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.PasswordDialog;

public class EventAccessHandler implements PasswordDialog.Listener {
    private final Context m_context;
    private final Listener m_listener;
    private final com.zennerix.model.event.Event m_event;
    private PasswordDialog m_passwordDialog;
    private GetSingleEventCallback m_getSingleEventCallback;

    public EventAccessHandler(Context context, com.zennerix.model.event.Event event, Listener listener) {
        m_context = context;
        m_listener = listener;
        m_event = event;
        // A null access object counts as not valid, so it leads to the password dialog.
        if (event.access != null && TextUtils.equals(event.access.status, "valid")) {
            if (listener != null) {
                // This runs inside the constructor, so the listener fires before the caller even
                // holds the handler reference.
                listener.onAccessEvent(event);
            }
        } else {
            m_passwordDialog = new PasswordDialog(context, this);
            m_passwordDialog.show();
        }
    }

    /**
     * Either field may still be null here, for example when access was valid and no dialog or
     * request was ever made.
     */
    public void onStop() {
        if (m_getSingleEventCallback != null) {
            m_getSingleEventCallback.cancel();
        }
        if (m_passwordDialog != null) {
            m_passwordDialog.cancel();
        }
    }

    @Override
    public void onEnteredPassword(String password) {
        // Each password entry creates a new callback and overwrites the field, so onStop cancels
        // only the most recent request.
        m_getSingleEventCallback = new GetSingleEventCallback(m_context);
        RestAPI.getPrivateEvent(m_event.id, password, m_getSingleEventCallback);
    }

    public class GetSingleEventCallback extends RetrofitCallback<Responses.GetSingleEvent> {
        public GetSingleEventCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetSingleEvent responseObject) {
            // Any error in the reply, not just a wrong password, shows the same alert and leaves
            // the listener uncalled.
            if (responseObject.error == null) {
                BusProvider.get().post(new EventChangedEvent(responseObject.event));
                if (m_listener != null) {
                    m_listener.onAccessEvent(responseObject.event);
                }
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(m_context);
                alertBuilder.setMessage("Incorrect password");
                alertBuilder.show();
            }
        }

        @Override
        protected void handleErrorStatusCode(int statusCode) {

        }
    }

    public interface Listener {
        void onAccessEvent(com.zennerix.model.event.Event event);
    }
}
