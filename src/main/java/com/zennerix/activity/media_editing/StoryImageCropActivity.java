/*
 * Extends the crop screen for story mode. getDefaultFragment builds a StoryImageCropFragment that
 * also receives a current duration and a previous crop state as JSON. The StoryCropListener
 * callback returns the crop together with a selected duration, a seconds-for-all value, the
 * orientation-swap flag and the crop state. Results reuse the parent's crop keys and add four of
 * their own, with the crop state serialized to JSON through GsonUtil.
 */
package com.zennerix.activity.media_editing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zennerix.model.CropImageState;
import com.zennerix.util.GsonUtil;

public class StoryImageCropActivity extends ImageCropActivity implements StoryImageCropFragment.StoryCropListener
{
    private static final String TAG = StoryImageCropActivity.class.getSimpleName();
    public static final String KEY_PREVIOUS_CROP_STATE_JSON = "previous_crop_state_json";
    public static final String KEY_CURRENT_DURATION_SECONDS = "current_duration";

    public static final String KEY_RESULT_DURATION_SECONDS = "duration_seconds";
    public static final String KEY_RESULT_ORIENTATION_SWAPPED = "orientation_swapped";
    public static final String KEY_RESULT_CROP_STATE_JSON = "crop_state";
    public static final String KEY_RESULT_ALL_DURATION_SECONDS = "all_duration_seconds";

    @Override
    protected Fragment getDefaultFragment(Bundle extras)
    {
        // As in the parent, a missing crop type logs an error and yields null.
        if (!extras.containsKey(KEY_CROP_TYPE))
        {
            Log.e(TAG, "Crop type key must be passed into storyimagecrop activity");
            return null;
        }

        String photoJson = extras.getString(KEY_PHOTO_JSON);
        String imagePath = extras.getString(KEY_IMAGE_PATH);
        // A duration that is absent, zero or negative is passed as null. For example, 0 or no
        // extra gives null, while 5.0 passes as 5.0. The previous crop state stays a JSON string
        // here and may be null.
        return StoryImageCropFragment.newInstance(
            extras.getInt(KEY_CROP_TYPE),
            photoJson,
            imagePath,
            extras.getDouble(KEY_CURRENT_DURATION_SECONDS, 0d) > 0 ? extras.getDouble(KEY_CURRENT_DURATION_SECONDS) : null,
            extras.getString(KEY_PREVIOUS_CROP_STATE_JSON)
        );
    }

    @Override
    public void onCropSelected(final float left, final float top, final float right, final float bottom, final int bitmapRotation, final float percentageLeft, final float percentageTop, final float percentageRight, final float percentageBottom, final double selectedDuration, final boolean swappedOrientation, final CropImageState cropState, final int cropSecondsForAll)
    {
        // Uses the same keys and result code as the parent callback, so callers can read the crop
        // values the same way from either activity.
        Intent cropResult = new Intent();
        cropResult.putExtra(KEY_RESULT_CROP_LEFT, left);
        cropResult.putExtra(KEY_RESULT_CROP_TOP, top);
        cropResult.putExtra(KEY_RESULT_CROP_RIGHT, right);
        cropResult.putExtra(KEY_RESULT_CROP_BOTTOM, bottom);
        cropResult.putExtra(KEY_RESULT_CROP_BITMAP_ROTATION, bitmapRotation);
        cropResult.putExtra(KEY_RESULT_CROP_PERCENTAGE_LEFT, percentageLeft);
        cropResult.putExtra(KEY_RESULT_CROP_PERCENTAGE_TOP, percentageTop);
        cropResult.putExtra(KEY_RESULT_CROP_PERCENTAGE_RIGHT, percentageRight);
        cropResult.putExtra(KEY_RESULT_CROP_PERCENTAGE_BOTTOM, percentageBottom);
        cropResult.putExtra(KEY_RESULT_DURATION_SECONDS, selectedDuration);
        cropResult.putExtra(KEY_RESULT_ALL_DURATION_SECONDS, cropSecondsForAll);
        cropResult.putExtra(KEY_RESULT_ORIENTATION_SWAPPED, swappedOrientation);
        cropResult.putExtra(KEY_RESULT_CROP_STATE_JSON, GsonUtil.toJson(cropState));
        setResult(RESULT_OK, cropResult);
        finish();
    }
}
