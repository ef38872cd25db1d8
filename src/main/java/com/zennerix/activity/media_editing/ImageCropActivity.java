/*
 * Hosts the crop screen. getDefaultFragment turns the launching extras into an ImageCropFragment,
 * and the fragment reports the user's choice back through the Listener callback onCropSelected.
 * That callback copies every value into a result Intent under the KEY_RESULT_ constants, sets
 * RESULT_OK and finishes, so callers read the crop with those same keys. The input keys use the
 * same strings as the fragment's argument keys, so the extras pass straight through.
 */
package com.zennerix.activity.media_editing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;

public class ImageCropActivity extends PPActivity implements ImageCropFragment.Listener
{
    private static final String TAG = ImageCropActivity.class.getSimpleName();

    /**
     * These are the input extra keys. crop_type is required, while the photo JSON and the image
     * path are read with getString and may be absent.
     */
    public static final String KEY_PHOTO_JSON = "photo_json";
    public static final String KEY_IMAGE_PATH = "image_path";
    public static final String KEY_CROP_TYPE = "crop_type";

    /**
     * The caller reads these result keys after RESULT_OK. StoryImageCropActivity reuses them and
     * adds its own.
     */
    public static final String KEY_RESULT_CROP_BITMAP_ROTATION = "bitmap_rotation";
    public static final String KEY_RESULT_CROP_LEFT = "crop_left";
    public static final String KEY_RESULT_CROP_TOP = "crop_top";
    public static final String KEY_RESULT_CROP_RIGHT = "crop_right";
    public static final String KEY_RESULT_CROP_BOTTOM = "crop_bottom";
    public static final String KEY_RESULT_CROP_PERCENTAGE_LEFT = "crop_percentage_left";
    public static final String KEY_RESULT_CROP_PERCENTAGE_TOP = "crop_percentage_top";
    public static final String KEY_RESULT_CROP_PERCENTAGE_RIGHT = "crop_percentage_right";
    public static final String KEY_RESULT_CROP_PERCENTAGE_BOTTOM = "crop_percentage_bottom";

    @Override
    protected boolean refreshAvailable()
    {
        return false;
    }

    @Override
    public boolean isActionBarHidden()
    {
        return true;
    }

    @Override
    public boolean hasNavDrawer()
    {
        return false;
    }

    @Override
    protected Fragment getDefaultFragment(Bundle extras)
    {
        // Without a crop type no fragment is built: the error is logged and null is returned
        // instead.
        if (!extras.containsKey(KEY_CROP_TYPE))
        {
            Log.e(TAG, "Crop type key must be passed into imagecrop activity");
            return null;
        }

        String photoJson = extras.getString(KEY_PHOTO_JSON);
        String imagePath = extras.getString(KEY_IMAGE_PATH);
        return ImageCropFragment.newInstance(extras.getInt(KEY_CROP_TYPE), photoJson, imagePath);
    }

    @Override
    public void onCropSelected(float left, float top, float right, float bottom, int bitmapRotation, float percentageLeft, float percentageTop, float percentageRight, float percentageBottom)
    {
        // Each value is stored under its own key exactly as it was received, with no conversion
        // here. The left, top, right and bottom values are already percentages of the displayed
        // image, as computed by the fragment.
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
        setResult(RESULT_OK, cropResult);
        finish();
    }
}
