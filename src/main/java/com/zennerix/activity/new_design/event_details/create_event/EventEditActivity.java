/*
 * Hosts the event-editing fragment and carries out the requests it raises through its listener
 * callbacks. It opens the device gallery to pick a cover image or video, opens InviteesActivity to
 * choose invitees, and closes itself after a save or delete. Results from both launched screens
 * come back through onActivityResult, told apart by request code: 121 for the gallery and 17343
 * for invitees. The gallery result is turned into a LocalPhoto by querying MediaStore, and the
 * invitees result is parsed from JSON. The fragment built in getDefaultFragment is also kept in
 * m_fragment, so invitee results can be handed back to it.
 */
package com.zennerix.activity.new_design.event_details.create_event;

import android.app.ActivityOptions;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.new_design.event_details.invite.InviteesActivity;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EventEditActivity extends PPStylishTopBarActivity implements EventEditFragment.Listener {
    /**
     * Bundle keys read by getDefaultFragment. ARG_EVENT_JSON and ARG_INVITEES_JSON have the same
     * string values as the extras this class itself puts on the intents for EventDetailActivity
     * and InviteesActivity.
     */
    public static final String ARG_EVENT_JSON = "EVENT_JSON";
    public static final String ARG_INVITEES_JSON = "INVITEES_LIST_JSON";
    public static final String ARG_INITIAL_LATITUDE = "INITIAL_LATITUDE";
    public static final String ARG_INITIAL_LONGITUDE = "INITIAL_LONGITUDE";


    private static final String TAG = EventEditActivity.class.getSimpleName();
    /**
     * Request code for the gallery pick; onActivityResult tells it apart from the invitee pick,
     * which uses 17343.
     */
    private static final int RESULT_LOAD_COVER_IMAGE = 121;

    /**
     * Set as a side effect of getDefaultFragment and used only to deliver the invitee list,
     * whereas the cover result goes through the base class's m_currentFragment.
     */
    protected EventEditFragment m_fragment;
    @Override
    protected boolean usesLocationServices() { return true; }

    /**
     * Each argument falls back to null only when args itself is null. If args exists but lacks a
     * coordinate key, Bundle.getDouble returns 0.0, which is autoboxed into the Double passed on.
     */
    @Override
    protected Fragment getDefaultFragment(final Bundle args) {
        return (m_fragment = EventEditFragment.newInstance(
                args != null ? args.getString(ARG_EVENT_JSON) : null,
                args != null ? args.getString(ARG_INVITEES_JSON) : null,
                args != null ? args.getDouble(ARG_INITIAL_LATITUDE) : null,
                args != null ? args.getDouble(ARG_INITIAL_LONGITUDE) : null));
    }

    @Override
    public void setEventCoverPhotoTapped() {
        final Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Replaces the data set by the constructor with the image MIME type, and lists video too in
        // EXTRA_MIME_TYPES, so that videos as well as images can be picked as the cover.
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
        // Asks the picker to offer only items stored on the device.
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // The chosen item comes back to onActivityResult under RESULT_LOAD_COVER_IMAGE.
        startActivityForResult(galleryIntent, RESULT_LOAD_COVER_IMAGE);
    }

    @Override
    public void onSelectInviteesTapped(final Set<Person> currentInvitees, final String eventId) {
        // Scene transition options animate the switch into InviteesActivity; its result returns
        // under request code 17343.
        final ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        final Intent intent = new Intent(this, InviteesActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        // The current selection is sent as JSON so the invitee screen starts from it; a null set
        // is sent as an empty string rather than JSON.
        intent.putExtra("INVITEES_LIST_JSON",
                currentInvitees != null ? GsonUtil.toJson(currentInvitees) : "");
        startActivityForResult(intent, 17343, options.toBundle());
    }

    @Override
    public void onEventSaved(final Event event, final boolean openEventScreen) {
        // finish() only schedules this activity to close, so the detail screen can still be
        // started from it afterwards; with openEventScreen false the activity just closes.
        finish();

        if (openEventScreen) {
            final Intent intent = new Intent(this, EventDetailActivity.class);
            intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
            intent.putExtra("EVENT_NEEDS_REFRESH", true);
            startActivity(intent);
        }
    }

    @Override
    public void onEventDeleted() {
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery branch: it needs a successful result and a non-null intent, since the picked
        // item's content URI comes from data.getData().
        if (requestCode == RESULT_LOAD_COVER_IMAGE && resultCode == RESULT_OK && data != null) {
            final Uri coverUri = data.getData();
            // Only the image columns are asked for first; the MIME type read from them decides
            // whether a second query for the video columns is needed.
            final String[] filePathColumn = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE };
            final String[] videoColumn = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
            final Cursor cursor = getContentResolver().query(coverUri, filePathColumn, null, null, null);

            // A missing or empty cursor means the picked item could not be resolved; the cursor is
            // closed and the fragment is not told anything.
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "ERROR, Selected gallery photo not found");
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            // Move to first row
            cursor.moveToFirst();

            final int columnAlbum = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int columnMimeType = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

            final String albumName = cursor.getString(columnAlbum);
            final String photoUri = cursor.getString(columnData);
            final String photo_id = cursor.getString(columnId);
            final String mimeType = cursor.getString(columnMimeType);
            LocalPhoto localPhoto = null;
            // The cursor is closed once the four values are copied out, before any second query is
            // opened.
            cursor.close();

            // For example, a MIME type of video/mp4 contains "video" and takes the video path,
            // while image/jpeg takes the image path.
            final boolean isVideo = mimeType.contains("video");
            if (isVideo) {

                // Queries the same URI again for the video DATA and _ID columns, which end up in
                // videoMiniThumbUrl and videoThumbId; an empty result drops the pick, as above.
                final Cursor vid_cursor = getContentResolver().query(coverUri, videoColumn, null, null, null);

                if (vid_cursor == null || vid_cursor.getCount() == 0) {
                    Log.e(TAG, "ERROR, Selected gallery photo not found");
                    if (vid_cursor != null) {
                        vid_cursor.close();
                    }
                    return;
                }
                // Move to first row
                vid_cursor.moveToFirst();

                final int thumbData = vid_cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final int thumbId = vid_cursor.getColumnIndex(MediaStore.Video.Media._ID);

                localPhoto = new LocalPhoto();
                localPhoto.albumName = albumName;
                localPhoto.photoUri = photoUri;
                localPhoto.photo_id = photo_id;
                localPhoto.mimeType = mimeType;
                localPhoto.videoMiniThumbUrl = vid_cursor.getString(thumbData);
                localPhoto.videoThumbId = vid_cursor.getString(thumbId);

                vid_cursor.close();
            } else {
                localPhoto = new LocalPhoto();
                localPhoto.albumName = albumName;
                localPhoto.photoUri = photoUri;
                localPhoto.photo_id = photo_id;
                localPhoto.mimeType = mimeType;
            }
            // The picked item goes to whichever fragment the base activity currently shows, and
            // only if that fragment is an EventEditFragment.
            if (m_currentFragment instanceof EventEditFragment) {
                ((EventEditFragment) m_currentFragment).onEventCoverPhotoSelected(localPhoto);
            }
        } else if (requestCode == 17343 && resultCode == RESULT_OK) {
            // The chosen invitees come back as JSON in RESULT_INVITEES_LIST_JSON; if that extra is
            // absent or empty, the fragment is not called.
            final String res = data.getStringExtra("RESULT_INVITEES_LIST_JSON");
            if (!TextUtils.isEmpty(res)) {
                // Gson needs the TypeToken to keep the ArrayList<Person> element type, which a
                // plain class literal loses to erasure.
                final List<Person> resultList = (List<Person>) GsonUtil.fromJson(res, new TypeToken<ArrayList<Person>>(){}.getType());
                m_fragment.onInviteesSelected(resultList);
            }
        }
    }

}
