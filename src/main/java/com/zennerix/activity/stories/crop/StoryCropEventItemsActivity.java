/*
 * Hosts the event story crop screen and turns its fragment's requests into screen launches.
 * getDefaultFragment builds a StoryCropEventItemsFragment from the launch extras. That fragment
 * calls back through its listener to open preview or collaborators, and the photo grid calls back
 * to open image crop or video trim; each call becomes an Intent whose objects are passed as JSON
 * strings. Crop and trim screens are started for a result. onActivityResult reads their extras and
 * passes them to the current fragment, which hands them on to its photo grid. The two request
 * codes tie each result to the screen that produced it.
 */
package com.zennerix.activity.stories.crop;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.R;
import com.zennerix.activity.media_editing.StoryImageCropActivity;
import com.zennerix.activity.media_editing.VideoTrimActivity;
import com.zennerix.activity.photos.StoryCropPhotosFragment;
import com.zennerix.activity.stories.collaborators.StoryCollaboratorEventActivity;
import com.zennerix.activity.stories.preview.StoryPreviewEventActivity;
import com.zennerix.model.CropImageState;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.crop.CropView;

import java.util.ArrayList;

public class StoryCropEventItemsActivity extends StoryCropItemsActivity implements StoryCropPhotosFragment.StoryCropPhotosListener, StoryCropEventItemsFragment.StoryCropEventItemsFragmentListener
{
    private static final String TAG = StoryCropEventItemsActivity.class.getSimpleName();

    /**
     * Keys read from the launching extras; getDefaultFragment requires the first two, and the
     * story id and type are optional.
     */
    public static final String KEY_EVENT_JSON = "EVENT_JSON";
    public static final String KEY_PHOTOS_LIST = "PHOTOS_LIST";
    public static final String KEY_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String KEY_TELL_STORY_TYPE = "TELL_STORY_TYPE";

    /**
     * Request codes given to startActivityForResult and compared in onActivityResult, so the two
     * values must differ.
     */
    private static final int RESULT_CROP_IMAGE_KEY = 131;
    private static final int RESULT_TRIM_VIDEO_KEY = 132;
    
    @Override
    protected Fragment getDefaultFragment(final Bundle extras)
    {
        // Without both the event JSON and the photo list there is nothing to crop, so no fragment
        // is built and null is returned.
        if (extras.containsKey(KEY_EVENT_JSON) == false || extras.containsKey(KEY_PHOTOS_LIST) == false)
        {
            return null;
        }

        // A missing story id becomes an empty string, while a missing type stays null; both reach
        // the fragment arguments as they are.
        String tellStoryId = extras.getString(KEY_TELL_STORY_ID, "");
        String tellStoryType = extras.getString(KEY_TELL_STORY_TYPE);

        return StoryCropEventItemsFragment.newInstance(extras.getString(KEY_EVENT_JSON), extras.getString(KEY_PHOTOS_LIST), tellStoryId, tellStoryType);
    }

    @Override
    public void setupOptionsMenu(final Menu menu)
    {
        // Only the title is set here; the preview action item comes from the menu resource chosen
        // by the base class.
        setActionBarTitle(getString(R.string.stories_crop_event_items_title));
    }

    @Override
    public void openStoryPreviewEvents(final Event event, final ArrayList<Responses.EventPhoto> photos, final int defaultItemSeconds, final String tellStoryId, final String tellStoryType)
    {
        // Preview needs camera permissions; when they are missing the request is made and this
        // call returns without starting the preview screen.
        if (hasCameraPermissions() == false)
        {
            requestPermissions(CAMERA_PERMISSIONS);

            return;
        }

        // The event and photo list travel as JSON under the same key strings this activity itself
        // reads, together with the per-item default length chosen while cropping.
        String eventJson = GsonUtil.toJson(event);
        String photosJson = GsonUtil.toJson(photos);

        Intent previewIntent = new Intent(this, StoryPreviewEventActivity.class);
        previewIntent.putExtra("EVENT_JSON", eventJson);
        previewIntent.putExtra("PHOTOS_LIST", photosJson);
        previewIntent.putExtra("TELL_STORY_ID", tellStoryId);
        previewIntent.putExtra("TELL_STORY_TYPE", tellStoryType);
        previewIntent.putExtra("ITEM_DEFAULT_SECONDS", defaultItemSeconds);

        startActivity(previewIntent);
    }
   
    @Override
    public void openCollaboratorsScreen(final Event event)
    {
        // The collaborators screen receives only the event, as JSON.
        String eventJson = GsonUtil.toJson(event);

        Intent previewIntent = new Intent(this, StoryCollaboratorEventActivity.class);
        previewIntent.putExtra("EVENT_JSON", eventJson);

        startActivity(previewIntent);
    }

    @Override
    public void openPhotoCrop(final int cropIndex, final Responses.CommonPhoto photo, final Double duration, final CropImageState cropState, final int itemDefaultSeconds)
    {
        // The crop type is sent as an enum ordinal, so the receiving screen has to read it with
        // the same CropView.CropType order.
        String json = GsonUtil.toJson(photo);
        
        Intent cropIntent = new Intent(StoryCropEventItemsActivity.this, StoryImageCropActivity.class);
        cropIntent.putExtra("photo_json", json);
        cropIntent.putExtra("crop_type", CropView.CropType.CropTypeRectangularStoryMode.ordinal());
        // A known duration wins; otherwise a positive default item length is sent, and with
        // neither no duration extra is added at all.
        if (duration != null)
            cropIntent.putExtra("current_duration", duration);
        else if(itemDefaultSeconds > 0)
        {
            // Widened to double so both branches store a double under current_duration, e.g.
            // itemDefaultSeconds 5 is sent as 5.0.
            double seconds = itemDefaultSeconds;
            cropIntent.putExtra("current_duration", seconds);
        }

        // An earlier crop state goes back to the crop screen as JSON under
        // previous_crop_state_json.
        if (cropState != null)
        {
            String cropStateJson = GsonUtil.toJson(cropState);

            cropIntent.putExtra("previous_crop_state_json", cropStateJson);
        }

        startActivityForResult(cropIntent, RESULT_CROP_IMAGE_KEY);
    }

    @Override
    public void openVideoTrim(final int trimIndex, final Responses.CommonPhoto video, final Double startTime, final Double endTime)
    {
        // Besides the JSON, the id and the high-size URL go as separate extras; start and end
        // times are added only when earlier trim values exist.
        String json = GsonUtil.toJson(video);

        Intent trimIntent = new Intent(StoryCropEventItemsActivity.this, VideoTrimActivity.class);
        trimIntent.putExtra("photo_json", json);
        trimIntent.putExtra("photo_id", video.getId());
        trimIntent.putExtra("cover_url", video.getFullUrl(Responses.PhotoSize.High));

        if (startTime != null)
        {
            trimIntent.putExtra("previous_start_time", startTime);
        }

        if (endTime != null)
        {
            trimIntent.putExtra("previous_end_time", endTime);
        }

        startActivityForResult(trimIntent, RESULT_TRIM_VIDEO_KEY);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, or results for other request codes, fall through and nothing is done.
        if (requestCode == RESULT_CROP_IMAGE_KEY && resultCode == RESULT_OK)
        {
            // Pixel crop edges; each defaults to 0, so a result without them gives an empty
            // rectangle that the check below rejects.
            float cleft = data.getFloatExtra("crop_left", 0);
            float ctop = data.getFloatExtra("crop_top", 0);
            float cright = data.getFloatExtra("crop_right", 0);
            float cbottom = data.getFloatExtra("crop_bottom", 0);
            int rotation = data.getIntExtra("bitmap_rotation", 0);

            // The same crop expressed as fractions of the image; the fragment and the grid work
            // with this rectangle.
            float percentCL = data.getFloatExtra("crop_percentage_left", 0);
            float percentCT = data.getFloatExtra("crop_percentage_top", 0);
            float percentCR = data.getFloatExtra("crop_percentage_right", 0);
            float percentCB = data.getFloatExtra("crop_percentage_bottom", 0);
            double durationSeconds = data.getDoubleExtra("duration_seconds", 3);  //default to 3 seconds
            // A positive value becomes the fragment's default item length; 0 means no length for
            // all items was chosen.
            int largestDurationInSeconds = data.getIntExtra("all_duration_seconds", 0);
            boolean orientationSwapped = data.getBooleanExtra("orientation_swapped", false);
            String cropStateJson = data.getStringExtra("crop_state");

            //if we have valid crop data, send the result to the fragment to process
            if (cright > cleft && cbottom > ctop)
            {
                // The result is dropped when no fragment is hosted or it is another type, because
                // onCropResult exists only on this fragment class.
                if (m_currentFragment == null || m_currentFragment instanceof StoryCropEventItemsFragment == false)
                {
                    return;
                }

                CropImageState previousState = null;
                // A null or empty crop_state string leaves previousState null.
                boolean hasState = TextUtils.isEmpty(cropStateJson) == false;
                if (hasState == true)
                {
                    previousState = GsonUtil.fromJson(cropStateJson, CropImageState.class);
                }

                RectF rfCropPixels = new RectF(cleft, ctop, cright, cbottom);
                RectF rfCropPercent = new RectF(percentCL, percentCT, percentCR, percentCB);

                ((StoryCropEventItemsFragment)m_currentFragment).onCropResult(rfCropPixels, rotation, rfCropPercent, durationSeconds, previousState, orientationSwapped, largestDurationInSeconds);
            }
        }
        else if(requestCode == RESULT_TRIM_VIDEO_KEY && resultCode == RESULT_OK)
        {
            // Both times default to 0 when missing.
            double startSeconds = data.getDoubleExtra("trim_start_time", 0);
            double endSeconds = data.getDoubleExtra("trim_end_time", 0);

            // A trim is forwarded only with a positive end time, so a result lacking trim_end_time
            // changes nothing.
            if (endSeconds > 0)
            {
                ((StoryCropEventItemsFragment)m_currentFragment).onTrimResult(startSeconds, endSeconds);
            }
        }
    }
}
