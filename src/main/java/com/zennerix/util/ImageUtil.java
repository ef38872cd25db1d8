package com.zennerix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.zennerix.model.story.StoryCropPhoto;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap decoding, scaling, cropping and saving, and the loading of remote profile pictures.
 */
public class ImageUtil {

    private static final int JPEG_QUALITY = 90;

    public interface OnBitmapDownloadedFromCloudListener {
        void onBitmapDownloadedFromCloud(Bitmap bitmap);
        void onFailed();
    }

    /**
     * The url to load for an image the server names: null for an empty url or one whose last
     * segment is "null" (the server's mark for no image), http upgraded to https.
     */
    public static String compatibleImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.endsWith("/null"))
            return null;
        return url.startsWith("http://") ? "https://" + url.substring(7) : url;
    }

    /** True for the stock cover images the server hands out, e.g. "generic_cover_3.jpg". */
    public static boolean isGenericZenneRixImage(String filename) {
        return filename != null && filename.toLowerCase(Locale.US).startsWith("generic");
    }

    public static void setProfilePic(String accountIdentifier, ImageView imageView, String url, int placeholderResId) {
        Picasso.with(imageView.getContext()).load(compatibleImageUrl(url))
                .placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    /** Downloads the whole image on a new thread; the listener is called on the main thread. */
    public static void decodeBitmapFromCloud(final Activity activity, final String url,
                                             final OnBitmapDownloadedFromCloudListener listener, View view) {
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Picasso.with(activity).load(url).get();
                } catch (IOException | RuntimeException e) {
                    // reported as failed below
                }
                final Bitmap result = bitmap;
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.onBitmapDownloadedFromCloud(result);
                        else
                            listener.onFailed();
                    }
                });
            }
        });
    }

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight. For a rotated (sideways stored) image the two bounds are swapped.
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight, boolean rotated) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = rotated ? options.outHeight : options.outWidth;
        int height = rotated ? options.outWidth : options.outHeight;
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap imageWithView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmapToPortrait(Bitmap bitmap, int rotation) {
        return rotateBitmap(bitmap, rotation);
    }

    /** Scales to fill width x height and cuts off what sticks out on either side. */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float scaledWidth = scale * bitmap.getWidth();
        float scaledHeight = scale * bitmap.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap scaleAspectFillBitmap(Bitmap bitmap, int width, int height) {
        return scaleCenterCrop(bitmap, width, height);
    }

    public static Rect centerSquareCropRectForImageDimens(Rect imageRect) {
        int side = Math.min(imageRect.width(), imageRect.height());
        int left = imageRect.left + (imageRect.width() - side) / 2;
        int top = imageRect.top + (imageRect.height() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The part at x, y of size width x height, all as fractions (0 to 1) of the bitmap's size. */
    public static Bitmap cropTransformBitmap(Bitmap bitmap, float x, float y, float width, float height) {
        int left = Math.max(0, Math.round(x * bitmap.getWidth()));
        int top = Math.max(0, Math.round(y * bitmap.getHeight()));
        int cropWidth = Math.min(bitmap.getWidth() - left, Math.round(width * bitmap.getWidth()));
        int cropHeight = Math.min(bitmap.getHeight() - top, Math.round(height * bitmap.getHeight()));
        if (cropWidth <= 0 || cropHeight <= 0)
            return null;
        // Always a new bitmap (callers recycle the source): for the whole of an immutable bitmap,
        // createBitmap returns the source itself.
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        return cropped != bitmap ? cropped : bitmap.copy(bitmap.getConfig(), false);
    }

    /** As above, first turning an orientation-swapped bitmap by rotation degrees. */
    public static Bitmap cropTransformBitmap(Bitmap bitmap, float x, float y, float width, float height,
                                            boolean orientationSwapped, int rotation) {
        if (!orientationSwapped)
            return cropTransformBitmap(bitmap, x, y, width, height);
        Bitmap rotated = rotateBitmapToPortrait(bitmap, rotation);
        Bitmap cropped = cropTransformBitmap(rotated, x, y, width, height);
        if (cropped != rotated)
            rotated.recycle();
        return cropped;
    }

    /** Reads the image size from the file, then as below. */
    public static void setInitialCropStateForStoryCropPhoto(Activity activity, StoryCropPhoto storyCropPhoto, String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        if (options.outWidth > 0 && options.outHeight > 0)
            setInitialCropStateForStoryCropPhoto(activity, storyCropPhoto, options.outWidth, options.outHeight);
    }

    /**
     * Gives the photo the crop the story crop screen starts with: for a portrait photo the largest
     * centred rect of the screen's shape, for a landscape one the whole photo. In percent.
     */
    public static void setInitialCropStateForStoryCropPhoto(Activity activity, StoryCropPhoto storyCropPhoto, int width, int height) {
        float screenWidth = ViewUtil.getScreenWidth(activity);
        float screenHeight = ViewUtil.getScreenHeight(activity);
        RectF rect = new RectF(0, 0, 100, 100);
        if (width <= height && screenWidth > 0 && screenHeight > 0) {
            float screenRatio = screenHeight / screenWidth;
            float cropWidth = Math.min(width, height / screenRatio);
            float cropHeight = cropWidth * screenRatio;
            float insetX = (width - cropWidth) / 2 / width * 100;
            float insetY = (height - cropHeight) / 2 / height * 100;
            rect.set(insetX, insetY, 100 - insetX, 100 - insetY);
        }
        storyCropPhoto.cropRect = rect;
    }

    /** Shrinks the image file in place, keeping its shape, so it still covers width x height. */
    public static void resizeImageFile(int width, int height, String filename) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap == null)
            return;
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            saveImageToAbsoluteFilePath(scaled, filename);
            scaled.recycle();
        }
        bitmap.recycle();
    }

    public static int interpolateColors(int fromColor, int toColor, float fraction) {
        return Color.argb(
                Math.round(Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * fraction),
                Math.round(Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * fraction),
                Math.round(Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * fraction),
                Math.round(Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * fraction));
    }

    /** Saves as JPEG. */
    public static boolean saveImageToAbsoluteFilePath(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves under a new name in the app's files directory; returns the path, or null. */
    public static String saveBitmapToFileSystem(Bitmap bitmap) {
        String path = FileUtil.getPrivateExternalZenneRixDirectory() + "/IMG_" + System.currentTimeMillis() + ".jpg";
        return saveImageToAbsoluteFilePath(bitmap, path) ? path : null;
    }

    /** Saves under the given name in the shared images directory, see getUriForImage. */
    public static boolean saveImageToFile(Bitmap bitmap, String filename) {
        return saveImageToAbsoluteFilePath(bitmap, sharedImageFile(filename).getAbsolutePath());
    }

    /** The FileProvider uri of an image saved by saveImageToFile. */
    public static Uri getUriForImage(Context context, String filename) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sharedImageFile(filename));
    }

    public static String saveTempProfileBitmapToFilesystem(Context context, Bitmap bitmap) {
        String path = context.getCacheDir() + "/profile_" + System.currentTimeMillis() + ".jpg";
        return saveImageToAbsoluteFilePath(bitmap, path) ? path : null;
    }

    private static File sharedImageFile(String filename) {
        File dir = new File(FileUtil.getPrivateExternalZenneRixDirectory(), "shared");
        dir.mkdirs();
        return new File(dir, new File(filename).getName());
    }
}
