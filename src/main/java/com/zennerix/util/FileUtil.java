package com.zennerix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.photo.LocalPhoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's directories and file names. Private files live in the app's external files directory:
 * uploads/ holds media queued for upload, temp_cache/ the downloaded video and story media cache,
 * stories/ generated stories and their audio, logs/ debug logs. Recorded videos meant for the
 * gallery go to the public DCIM/ZenneRix directory.
 */
public class FileUtil {

    private static final long LOG_LIFETIME_MS = 1000 * 60 * 60 * 12;

    public static String getPrivateExternalZenneRixDirectory() {
        return ZenneRixApp.getAppContext().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getPrivateTempCacheDirectory() {
        return directory(getPrivateExternalZenneRixDirectory() + "/temp_cache");
    }

    /** Empty when the directory can't be made. */
    public static String getUploadPath() {
        String path = directory(getPrivateExternalZenneRixDirectory() + "/uploads");
        return new File(path).isDirectory() ? path : "";
    }

    public static String getDebugLogsDirectory() {
        return directory(getPrivateExternalZenneRixDirectory() + "/logs");
    }

    /** The temp cache path for a file name or for the name of a full path. */
    public static String getFullTempCachePathForFilename(String filename) {
        return filename == null ? null : getPrivateTempCacheDirectory() + "/" + new File(filename).getName();
    }

    public static String getFullUploadPathForFilename(String filename) {
        return filename == null ? null : getUploadPath() + "/" + new File(filename).getName();
    }

    public static File generateNewCacheVideoFile() {
        return new File(getPrivateTempCacheDirectory(), newName("VID_", "mp4"));
    }

    public static File generateNewStoryDictationCacheFile(String extension) {
        return new File(getPrivateTempCacheDirectory(), newName("DICT_", extension));
    }

    public static File generateNewPublicVideoRecordFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ZenneRix");
        return new File(directory(dir.getAbsolutePath()), newName("VID_", "mp4"));
    }

    public static File generateNewPrivateVideoFile() {
        return new File(getPrivateExternalZenneRixDirectory(), newName("VID_", "mp4"));
    }

    public static File generateNewStoryVideoFile() {
        return new File(storiesDirectory(), newName("STORY_", "mp4"));
    }

    public static File generateNewStoryAudioFile() {
        return new File(storiesDirectory(), newName("AUD_", "m4a"));
    }

    public static File generateNewStoryDictationFile(String extension) {
        return new File(storiesDirectory(), newName("DICT_", extension));
    }

    public static String generateDebugLogFile() {
        return getDebugLogsDirectory() + "/" + newName("LOG_", "txt");
    }

    /** Deletes debug logs older than 12 hours. */
    public static void checkCleanUpOldLogs() {
        File[] files = new File(getDebugLogsDirectory()).listFiles();
        if (files == null)
            return;
        long now = new Date().getTime();
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() >= LOG_LIFETIME_MS)
                file.delete();
        }
    }

    /** "mp4" for "https://host/a/clip.mp4?x=1". */
    public static String getFilenameExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    public static long getAvailableSpaceBytes() {
        return new File(getPrivateExternalZenneRixDirectory()).getUsableSpace();
    }

    public static boolean copyFile(String inputPath, String outputPath) {
        try (InputStream in = new FileInputStream(inputPath); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Puts inputPath/inputFile at outputPath/inputFile; with an empty inputFile both paths are full
     * file paths. The source is deleted only if deleteOriginal is set, otherwise it stays where it
     * is (e.g. a photo kept in the user's gallery).
     */
    public static boolean moveFile(String inputPath, String inputFile, String outputPath, boolean deleteOriginal) {
        File source = new File(inputPath, inputFile);
        File destination = new File(outputPath, inputFile);
        destination.getParentFile().mkdirs();
        if (deleteOriginal && source.renameTo(destination))
            return true;
        if (!copyFile(source.getAbsolutePath(), destination.getAbsolutePath()))
            return false;
        if (deleteOriginal)
            source.delete();
        return true;
    }

    /** The file path behind a file:// or MediaStore content:// uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (RuntimeException e) {
            // not a MediaStore uri
        }
        return null;
    }

    /** A local photo for a file that is about to be queued for upload. */
    public static LocalPhoto generateLocalPhotoFromFilepath(Context context, boolean isVideo, String filepath, String localId) {
        File file = new File(filepath);
        LocalPhoto photo = new LocalPhoto();
        photo.photo_id = localId;
        photo.filename = file.getName();
        photo.path = file.getParent();
        photo.photoUri = filepath;
        photo.dateModified = file.lastModified();
        photo.mimeType = isVideo ? "video/mp4" : "image/jpeg";
        if (isVideo)
            photo.videoMiniThumbUrl = filepath;
        return photo;
    }

    private static String storiesDirectory() {
        return directory(getPrivateExternalZenneRixDirectory() + "/stories");
    }

    private static String directory(String path) {
        new File(path).mkdirs();
        return path;
    }

    private static String newName(String prefix, String extension) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + time + "_" + (int) (10000 * Math.random()) + "." + extension;
    }
}
