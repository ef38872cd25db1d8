/*
 * Hosts the story crop screen for the user's own photos. The photo list arrives as JSON in the
 * launching intent and is handed to a StoryCropUserItemsFragment. That fragment calls back through
 * the two listener interfaces to open the preview, the image cropper or the video trimmer. Crop
 * and trim are started for a result under separate request codes. onActivityResult reads their
 * extras and passes them back to m_currentFragment, which is expected to be the user-items
 * fragment.
 */
package com.zennerix.activity.stories.crop;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennerix.R;
import com.zennerix.activity.media_editing.StoryLocalImageCropActivity;
import com.zennerix.activity.media_editing.StoryVideoLocalTrimActivity;
import com.zennerix.activity.photos.StoryCropPhotosFragment;
import com.zennerix.activity.stories.preview.MyStoryPreviewActivity;
import com.zennerix.model.CropImageState;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.crop.CropView;

import java.util.ArrayList;

public class StoryCropUserItemsActivity extends StoryCropItemsActivity implements
    StoryCropPhotosFragment.StoryCropPhotosListener, StoryCropUserItemsFragment.StoryCropUserItemsFragmentListener {

    private static final String TAG = StoryCropUserItemsActivity.class.getSimpleName();

    /**
     * Intent extra holding the JSON array of photos; without it getDefaultFragment supplies no
     * fragment.
     */
    public static final String KEY_PHOTOS_LIST = "PHOTOS_LIST";

    /**
     * Request codes that let onActivityResult tell a crop result from a trim result, so the two
     * values must differ.
     */
    private static final int RESULT_CROP_IMAGE_KEY = 131;
    private static final int RESULT_TRIM_VIDEO_KEY = 132;

    @Nullable
    @Override
    protected Fragment getDefaultFragment(Bundle intentExtras) {
        // A missing key gives null. A present key builds the fragment with whatever string it
        // holds, even a null one.
        if (intentExtras.containsKey(KEY_PHOTOS_LIST)) {
            String photosJson = intentExtras.getString(KEY_PHOTOS_LIST);
            return StoryCropUserItemsFragment.newInstance(photosJson);
        }
        return null;
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        setActionBarTitle(getString(R.string.stories_crop_user_items_title));
    }

    @Override
    public void openMyStoryPreview(final ArrayList<Responses.CommonPhoto> photos, final int defaultItemSeconds) {
        // When called from the fragment's onPreviewClicked, this list is m_photos, which follows
        // reorder and delete events, so the preview gets the current order.
        String photosJson = GsonUtil.toJson(photos);

        Intent previewIntent = new Intent(this, MyStoryPreviewActivity.class);
        previewIntent.putExtra("PHOTOS_LIST", photosJson);
        previewIntent.putExtra("ITEM_DEFAULT_SECONDS", defaultItemSeconds);
        startActivity(previewIntent);
    }

    @Override
    public void openPhotoCrop(final int cropIndex, final Responses.CommonPhoto photoToCrop,
                              final Double durationSeconds, final CropImageState cropState, final int defaultSeconds) {
        String photoJson = GsonUtil.toJson(photoToCrop);
        Intent idIntent = new Intent(this, StoryLocalImageCropActivity.class);
        idIntent.putExtra("photo_json", photoJson);
        // The crop type travels as its enum ordinal, so the receiving activity must map the int
        // back using the same enum order.
        idIntent.putExtra("crop_type", CropView.CropType.CropTypeRectangularStoryMode.ordinal());
        // An explicit duration wins, otherwise a positive default is sent as a double. For
        // example, null with 5 sends 5.0, while null with 0 sends no current_duration extra at
        // all.
        if (durationSeconds != null) {
            idIntent.putExtra("current_duration", durationSeconds);
        } else if (defaultSeconds > 0) {
            idIntent.putExtra("current_duration", (double) defaultSeconds);
        }
        // An earlier crop state is sent as JSON under previous_crop_state_json; without one the
        // extra is left out.
        if (cropState != null) {
            idIntent.putExtra("previous_crop_state_json", GsonUtil.toJson(cropState));
        }
        startActivityForResult(idIntent, RESULT_CROP_IMAGE_KEY);
    }

    @Override
    public void openVideoTrim(final int trimIndex, final Responses.CommonPhoto photoToTrim, final Double previousStartTime, final Double previousEndTime) {
        String photoJson = GsonUtil.toJson(photoToTrim);
        Intent idIntent = new Intent(this, StoryVideoLocalTrimActivity.class);
        idIntent.putExtra("photo_json", photoJson);
        idIntent.putExtra("photo_id", photoToTrim.getId());
        idIntent.putExtra("cover_url", photoToTrim.getFullUrl(Responses.PhotoSize.High));
        // Start and end are sent independently, so either bound can be present without the other.
        if (previousStartTime != null) {
            idIntent.putExtra("previous_start_time", previousStartTime);
        }
        if (previousEndTime != null) {
            idIntent.putExtra("previous_end_time", previousEndTime);
        }

        startActivityForResult(idIntent, RESULT_TRIM_VIDEO_KEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK leaves the fragment untouched, for both request
        // types.
        if (requestCode == RESULT_CROP_IMAGE_KEY) {
            if (resultCode == RESULT_OK) {
                // Every missing extra falls back to 0, so an absent crop yields an empty rectangle
                // that the check below rejects.
                float percentCropLeft = data.getFloatExtra("crop_percentage_left", 0);
                float percentCropTop = data.getFloatExtra("crop_percentage_top", 0);
                float percentCropRight = data.getFloatExtra("crop_percentage_right", 0);
                float percentCropBottom = data.getFloatExtra("crop_percentage_bottom", 0);
                // Rotation arrives as an int extra and is widened to float for onCropResult.
                float rotation = data.getIntExtra("bitmap_rotation", 0);
                float cropLeft = data.getFloatExtra("crop_left", 0);
                float cropTop = data.getFloatExtra("crop_top", 0);
                float cropRight = data.getFloatExtra("crop_right", 0);
                float cropBottom = data.getFloatExtra("crop_bottom", 0);
                // An absent duration defaults to 3.0 seconds. all_duration_seconds defaults to 0,
                // which the fragment treats as no change to its default.
                double durationSeconds = data.getDoubleExtra("duration_seconds", 3.0);
                int setToDuration = data.getIntExtra("all_duration_seconds", 0);
                boolean isOrientationSwapped = data.getBooleanExtra("orientation_swapped", false);

                String cropStateJson = data.getStringExtra("crop_state");

                // Only a rectangle with positive width and height is passed on; for example, left
                // 40 with right 40 is rejected. The instanceof test guards the cast below.
                if (cropRight > cropLeft && cropBottom > cropTop && m_currentFragment != null &&
                    m_currentFragment instanceof StoryCropUserItemsFragment) {
                    RectF percentCropRect = new RectF(percentCropLeft, percentCropTop, percentCropRight, percentCropBottom);
                    RectF bitmapCropRect = new RectF(cropLeft, cropTop, cropRight, cropBottom);

                    CropImageState cropState = null;
                    // An empty or missing crop_state leaves cropState null instead of being
                    // parsed.
                    if (!TextUtils.isEmpty(cropStateJson)) {
                        cropState = GsonUtil.fromJson(cropStateJson, CropImageState.class);
                    }

                    ((StoryCropUserItemsFragment) m_currentFragment).onCropResult(bitmapCropRect, rotation, percentCropRect,
                        durationSeconds, cropState, isOrientationSwapped, setToDuration);
                }
            }

        } else if (requestCode == RESULT_TRIM_VIDEO_KEY) {
            if (resultCode == RESULT_OK) {
                double startTime = data.getDoubleExtra("trim_start_time", 0);
                double endTime = data.getDoubleExtra("trim_end_time", 0);
                // A missing end time reads as 0 and is ignored, so only a trim with a positive end
                // reaches the fragment; the start may be 0.
                if (endTime > 0) {
                    ((StoryCropUserItemsFragment) m_currentFragment).onTrimResult(startTime, endTime);
                }
            }
        }
    }
}
