package com.zennerix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennerix.activity.media_editing.ImageCropActivity;
import com.zennerix.util.ExifUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.crop.CropView;

import timber.log.Timber;

/**
 * Common code for activities that choose a profile photo, eg. for a User or Group.
 */
public abstract class PPProfileChooserActivity extends PPStylishTopBarActivity {

    /**
     * Request codes that route results in onActivityResult; they must stay distinct from each
     * other and from any other request codes this activity uses.
     */
    private static final int RESULT_LOAD_PROFILE_IMAGE  = 7364;
    private static final int RESULT_CROP_PROFILE_IMAGE  = 2982;

    /**
     * Holds the bitmap between launching the crop screen and handling its result. It is recycled
     * and cleared in onProfileImageCropResult.
     */
    private Bitmap m_tempProfileBitmap;
    private String m_tempProfileBitmapPath;
    private int m_tempExifOrientation;
    private FullscreenLoadingProgressView m_loadingView;

    /**
     * Opens the Android Gallery application to allow the user to choose a profile photo.
     */
    protected void chooseProfilePhoto() {
        // Check for storage permissions.
        if (!hasPermissions(STORAGE_PERMISSIONS)) {
            // The gallery is started straight after this request, whether or not the permission
            // has been granted yet.
            requestPermissions(STORAGE_PERMISSIONS);
        }
        // Go to the Gallery
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                RESULT_LOAD_PROFILE_IMAGE);
    }

    private void addLoadingView() {
        m_loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(this, getBaseView());
    }

    private void removeLoadingView() {
        // Safe to call repeatedly; does nothing when no loading view is showing.
        if (null != m_loadingView) {
            m_loadingView.removeLoadingViewFromParent();
            m_loadingView = null;
        }
    }

    /**
     * Loads the chosen image, saves a temporary copy and passes both to onPhotoChosenResult. Cloud
     * images are downloaded asynchronously; local images are decoded on the calling thread.
     */
    protected void prepareChosenPhoto(final String imagePath, final boolean hasImagePathFromCloud) {
        // Get the image's orientation.
        try {
            m_tempExifOrientation = ExifUtil.getExifOrientation(imagePath);
        } catch (Exception e) {
            m_tempExifOrientation = ExifInterface.ORIENTATION_NORMAL;
        }
        // EXIF orientation 0 means undefined. Both 0 and a failed read are treated as normal, so
        // later checks only see values 1 to 8.
        if (m_tempExifOrientation == 0) {
            m_tempExifOrientation = ExifInterface.ORIENTATION_NORMAL;
        }

        // If from cloud, then we must download it in its entirety here so that
        // we can use it later (since we only have a URL path to access it).
        if (hasImagePathFromCloud) {
            // m_currentFragment must be non-null here. If the activity is closing or the fragment
            // has no view, the download is skipped and only the loading view is removed.
            if (isDestroyed() || isFinishing() || null == m_currentFragment.getView()) {
                // Not able to show the dialog anyway.
                removeLoadingView();

            } else {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.profile_photo_downloading_image));
                progressDialog.setMessage(getString(R.string.profile_photo_downloading_image_message));
                progressDialog.setCancelable(true);
                progressDialog.show();

                ImageUtil.decodeBitmapFromCloud(this, imagePath, new ImageUtil.OnBitmapDownloadedFromCloudListener() {
                    @Override
                    public void onBitmapDownloadedFromCloud(Bitmap bitmap) {
                        progressDialog.dismiss();

                        String tempImagePath = ImageUtil.saveTempProfileBitmapToFilesystem(PPProfileChooserActivity.this, bitmap);

                        removeLoadingView();
                        onPhotoChosenResult(bitmap, tempImagePath);
                    }

                    // On failure the subclass is not notified; only the dialog and the loading
                    // view are cleared.
                    @Override
                    public void onFailed() {
                        // FIXME show error.
                        removeLoadingView();
                        progressDialog.dismiss();
                    }
                }, m_currentFragment.getView());
            }

        // Otherwise decode the bitmap locally.
        } else {
            // The last argument is true for any orientation other than normal, i.e. EXIF values 2
            // to 8 after the normalization above.
            Bitmap tempImage = ImageUtil.decodeScaledBitmap(imagePath, 600, 1000,
                    m_tempExifOrientation >= 2);

            // If the bitmap is null, that means the image could not be loaded.
            if (tempImage == null) {
                // A failed decode is still reported, as (null, null), so subclasses must accept
                // null arguments.
                onPhotoChosenResult(null, null);
                removeLoadingView();
                Timber.e("scaled Bitmap is null");
                return;
            }

            // Saved to a file because the crop screen receives the image by path only.
            String tempImagePath = ImageUtil.saveTempProfileBitmapToFilesystem(this, tempImage);

            removeLoadingView();
            onPhotoChosenResult(tempImage, tempImagePath);
        }
    }

    /**
     * Shows the loading view and keeps the bitmap for the crop result; every branch of
     * onProfileImageCropResult removes the loading view again.
     */
    protected void cropProfilePhoto(Bitmap tempImage, String tempImagePath) {
        addLoadingView();

        m_tempProfileBitmap = tempImage;
        m_tempProfileBitmapPath = tempImagePath;

        Intent i = new Intent(this, ImageCropActivity.class);
        i.putExtra("image_path", tempImagePath);
        // Sent as the enum ordinal, so reordering CropType changes which crop shape the crop
        // screen receives.
        i.putExtra("crop_type", CropView.CropType.CropTypeCircular.ordinal());
        startActivityForResult(i, RESULT_CROP_PROFILE_IMAGE);
    }

    protected abstract void onPhotoChosenResult(final Bitmap tempImage, final String tempImagePath);
    protected abstract void onProfilePhotoCropResult(final Bitmap finalImage, final String finalImagePath);

    /**
     * Only RESULT_OK is handled. In that case data and its URI must be non-null.
     */
    private void onImageLoadedResult(int resultCode, Intent data) {
        switch(resultCode) {
            case RESULT_OK:
                addLoadingView();

                // Get the Image from data
                boolean hasImagePathFromCloud = false;
                String bitmapPath = data.getData().toString();
                // A URI containing "mediakey" marks a cloud-hosted image; its URI string is then
                // used as the path.
                if (bitmapPath.contains("mediakey")) {
                    // This means the bitmap is stored in the cloud - use the
                    // mediakey api to retrieve.
                    hasImagePathFromCloud = true;
                }
                else {
                    // Phone photo.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);

                    // If the cursor is zero, that means the image could not be loaded.
                    if (cursor.getCount() == 0) {
                        cursor.close();

                        removeLoadingView();
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.profile_photo_not_found_title))
                                .setMessage(getString(R.string.profile_photo_not_found_message))
                                .setPositiveButton(getString(android.R.string.ok), null)
                                .show();
                        return;
                    }

                    // The first row's file path replaces the URI string.
                    cursor.moveToFirst();
                    bitmapPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                }

                // Prepare the chosen photo for preview or crop operation.
                prepareChosenPhoto(bitmapPath, hasImagePathFromCloud);

                break;
            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * The percentage extras (0 to 100) locate the crop within the temporary bitmap; the absolute
     * crop coordinates only decide whether the crop is non-empty. For example, on a 600x800
     * bitmap, left 25 and right 75 give x 150 to 450, which is 300 pixels wide.
     */
    private void onProfileImageCropResult(int resultCode, Intent data) {
        if (null != data && resultCode == RESULT_OK) {
            // Get the crop coordinates.
            float cropLeft = data.getFloatExtra("crop_left", 0.f);
            float cropTop = data.getFloatExtra("crop_top", 0.f);
            float cropRight = data.getFloatExtra("crop_right", 0.f);
            float cropBottom = data.getFloatExtra("crop_bottom", 0.f);
            float bitmapRotation = (float)data.getIntExtra("bitmap_rotation", 0);
            float cropLeftPercentage = data.getFloatExtra("crop_percentage_left", 0.f);
            float cropTopPercentage = data.getFloatExtra("crop_percentage_top", 0.f);
            float cropRightPercentage = data.getFloatExtra("crop_percentage_right", 100.f);
            float cropBottomPercentage = data.getFloatExtra("crop_percentage_bottom", 100.f);

            // An empty or inverted crop rectangle is handled like a cancel.
            if (cropRight > cropLeft && cropBottom > cropTop) {
                Bitmap resizeBitmap = m_tempProfileBitmap;

                // Create the smaller bitmap either cropping or rotating/cropping if necessary.
                int scaledBitmapLeft = (int)(resizeBitmap.getWidth() * (cropLeftPercentage / 100.f));
                int scaledBitmapTop = (int)(resizeBitmap.getHeight() * (cropTopPercentage / 100.f));
                int scaledBitmapRight = (int)(resizeBitmap.getWidth() * (cropRightPercentage / 100.f));
                int scaledBitmapBottom = (int)(resizeBitmap.getHeight() * (cropBottomPercentage / 100.f));

                Bitmap smallerBitmap = Bitmap.createBitmap(resizeBitmap, scaledBitmapLeft, scaledBitmapTop,
                        scaledBitmapRight - scaledBitmapLeft, scaledBitmapBottom - scaledBitmapTop);
                // The source is recycled here, so the temporary fields are cleared below and must
                // not be used again.
                resizeBitmap.recycle();

                // If there was an orientation and it was 90 degrees, this means the original image must be rotated.
                if ((m_tempExifOrientation != ExifInterface.ORIENTATION_NORMAL) && (bitmapRotation == 90.f)) {
                    // Rotate the smaller bitmap 90 degrees.
                    Matrix rotationMatrix = new Matrix();
                    // Rotation is applied only when the EXIF orientation is not normal and the
                    // crop screen reported exactly 90 degrees.
                    rotationMatrix.postRotate(bitmapRotation);
                    resizeBitmap = Bitmap.createBitmap(smallerBitmap, 0, 0,
                            smallerBitmap.getWidth(), smallerBitmap.getHeight(),
                            rotationMatrix, false);
                    smallerBitmap.recycle();
                } else {
                    resizeBitmap = smallerBitmap;
                }

                m_tempProfileBitmap = null;
                m_tempProfileBitmapPath = null;
                final String profileImagePathStr = ImageUtil.saveTempProfileBitmapToFilesystem(this, resizeBitmap);

                removeLoadingView();
                onProfilePhotoCropResult(resizeBitmap, profileImagePathStr);

            } else {
                // The crop result was not completed, therefore this is just like a cancel activity result.
                removeLoadingView();
            }
        } else {
            // No data or not OK, this means the cropping was cancelled.
            removeLoadingView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; request codes not listed here are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_LOAD_PROFILE_IMAGE:
                onImageLoadedResult(resultCode, data);
                break;
            case RESULT_CROP_PROFILE_IMAGE:
                onProfileImageCropResult(resultCode, data);
                break;
            default:
                break;
        }
    }

}
