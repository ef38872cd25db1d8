/*
 * Hosts the user-items picker and serves as its listener. A crop request sends the selected photos
 * as JSON to the crop screen, the album action opens the system media picker, and the camera
 * action launches the app camera. A picked item comes back through onActivityResult. There its
 * MediaStore row is read into a LocalPhoto and handed to the current fragment's grid. The shared
 * request code ties the picker launches to that result branch.
 */
package com.zennerix.activity.stories.select;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.R;
import com.zennerix.activity.stories.crop.StoryCropUserItemsActivity;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.event.EventUtil;

import java.util.List;

public class StorySelectUserItemsActivity extends StorySelectItemsActivity implements StorySelectUserItemsFragment.StorySelectUserItemsFragmentListener
{
    @SuppressWarnings("unused")
    private static final String TAG = StorySelectUserItemsActivity.class.getSimpleName();

    /**
     * Both picker attempts use this request code, so a result from either is handled by the same
     * branch in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;

    @Override
    protected Fragment getDefaultFragment(Bundle savedInstanceState)
    {
        return StorySelectUserItemsFragment.newInstance();
    }

    @Override
    public void setupOptionsMenu(Menu menu)
    {
        setActionBarTitle(getString(R.string.stories_select_user_items_title));
        super.setupOptionsMenu(menu);
    }

    @Override
    public void onSelectUserItemsProceedButtonClicked(final List<Responses.CommonPhoto> photos)
    {
        // The list travels as a single JSON string under the PHOTOS_LIST key, and the crop
        // activity must parse it back into the same shape.
        String photoListJson = GsonUtil.toJson(photos);

        Intent cropIntent = new Intent(this, StoryCropUserItemsActivity.class);
        cropIntent.putExtra("PHOTOS_LIST", photoListJson);
        startActivity(cropIntent);
    }

    @Override
    public void onClickPhotoAlbum()
    {
        try
        {
            Intent photosPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // setType clears the data URI given to the constructor, so this first attempt relies
            // on the wildcard type plus EXTRA_MIME_TYPES to offer both images and videos.
            photosPickerIntent.setType("*/*");
            photosPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            startActivityForResult(photosPickerIntent, RESULT_LOAD_IMAGE);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(TAG, "ACTION_PICK */*, ActivityNotFoundException: " + e.getLocalizedMessage());

            try
            {
                // Retry with an explicit image/video type
                Intent photosPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setDataAndType keeps the images URI together with a concrete type, unlike
                // setType alone, which would drop the URI.
                photosPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                photosPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
                startActivityForResult(photosPickerIntent, RESULT_LOAD_IMAGE);
            }
            catch (ActivityNotFoundException ee)
            {
                // When neither picker can be resolved, the user gets a toast and no result will
                // arrive.
                ToastUtil.show(this, "Unable to open image/video chooser");
                Log.e(TAG, "ACTION_PICK images/video, ActivityNotFoundException: " + ee.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClickMyStoryCamera()
    {
        EventUtil.sharedInstance().launchZenneRixCamera(this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from this picker that carries an intent is processed; a
        // cancelled pick is ignored.
        if (requestCode == RESULT_LOAD_IMAGE
         && resultCode == RESULT_OK
         && data != null)
        {
            try
            {
                Uri selectedUri = data.getData();
                Uri.decode(selectedUri.toString());
                String[] filePathColumn = {
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.MIME_TYPE };

                // This second projection is used only for videos, to read the path and id of the
                // same URI again.
                String[] mediaPathColumn = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,};

                // A null URI or null cursor makes the following calls throw, and the outer catch
                // turns that into a toast.
                Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);

                // An empty result ends with only a log entry and no toast.
                if (cursor.getCount() == 0)
                {
                    cursor.close();
                    Log.e(TAG, "ERROR, Selected gallery photo not found");
                    return;
                }

                String albumName;
                String photoUri;
                String photo_id;
                String mime_type;
                // The finally block closes the cursor even if reading a column throws.
                try
                {
                    cursor.moveToFirst();
                    int albumColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int photoColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int photoIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

                    albumName = cursor.getString(albumColumnIndex);
                    photoUri = cursor.getString(photoColumnIndex);
                    photo_id = cursor.getString(photoIdIndex);
                    mime_type = cursor.getString(mimeTypeIndex);
                }
                finally
                {
                    cursor.close();
                }

                LocalPhoto localPhoto = null;

                // Any MIME type containing "video", such as video/mp4, takes the video branch; a
                // null type throws and ends in the outer catch.
                boolean isVideo = mime_type.contains("video");

                if (isVideo)
                {
                    Cursor videoCursor = getContentResolver().query(selectedUri, mediaPathColumn, null, null, null);
                    if (videoCursor.getCount() == 0)
                    {
                        videoCursor.close();
                        Log.e(TAG, "ERROR, Selected gallery photo not found");
                        return;
                    }
                    videoCursor.moveToFirst();
                    int photoColumnIndx = videoCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int photoIdIndx = videoCursor.getColumnIndex(MediaStore.Images.Media._ID);

                    localPhoto = new LocalPhoto();
                    localPhoto.albumName = albumName;
                    localPhoto.photoUri = photoUri;
                    localPhoto.photo_id = photo_id;
                    localPhoto.mimeType = mime_type;
                    // The video thumbnail fields are filled from the DATA and _ID columns of the
                    // picked item, read by the second query.
                    localPhoto.videoMiniThumbUrl = videoCursor.getString(photoColumnIndx);
                    localPhoto.videoThumbId = videoCursor.getString(photoIdIndx);
                    videoCursor.close();
                }
                else
                {
                    localPhoto = new LocalPhoto();
                    localPhoto.albumName = albumName;
                    localPhoto.photoUri = photoUri;
                    localPhoto.photo_id = photo_id;
                    localPhoto.mimeType = mime_type;
                }

                // If another fragment is current, the picked item is dropped.
                if (m_currentFragment instanceof StorySelectUserItemsFragment)
                {
                    ((StorySelectUserItemsFragment)m_currentFragment).addGalleryPhoto(localPhoto);
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the result ends in this toast rather than propagating
                // out of onActivityResult.
                ToastUtil.show(this, "Could not retrieve media item");
            }
        }
    }
}
