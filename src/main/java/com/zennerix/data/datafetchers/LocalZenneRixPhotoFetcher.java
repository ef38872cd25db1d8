/*
 * Builds the device's photo and video albums from the MediaStore content provider in one pass on
 * the calling thread. Image rows are read first, then video rows, both newest first by
 * DATE_MODIFIED. Each row becomes a LocalPhoto placed in the album named by its bucket, and an
 * album is created the first time its bucket appears, with that row as its cover. Each album's
 * entries are then sorted newest first so images and videos interleave, the album list replaces
 * m_localPhotoAlbums, and the listener is notified through postPhotosFetched.
 */
package com.zennerix.data.datafetchers;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.photo.LocalPhotoAlbum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocalZenneRixPhotoFetcher extends LocalPhotoFetcher {

    public LocalZenneRixPhotoFetcher(Context context) {
        super(context);
    }

    @Override
    protected void performFetch() {
        // An overlapping call returns at once without notifying; the flag is cleared just before
        // notifying, so a listener may start another fetch from its callback.
        if (m_fetchingPhotos) { return; }
        m_fetchingPhotos = true;

        // Albums are built in local lists and published only at the end, so readers see the empty
        // list left by fetchLocalPhotos, never a half-built set.
        ArrayList<LocalPhotoAlbum> localAlbums = new ArrayList<>();
        // Kept in step with localAlbums, one name per album in the same order, for the contains
        // check below.
        ArrayList<String> albumNames = new ArrayList<>();

        final String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};

        Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by DATE_MODIFIED descending makes the first row of each bucket its newest image,
        // which becomes that album's cover and id.
        Cursor cur = m_context.getContentResolver().query(photoUri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        // moveToFirst must succeed before the do-while because the loop reads a row before
        // advancing; a null or empty cursor skips straight to close.
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {

            int bucketColumn = cur.getColumnIndex(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cur.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
            int idColumn = cur.getColumnIndex(android.provider.MediaStore.Images.Media._ID);
            int mimeTypeColumn = cur.getColumnIndex(android.provider.MediaStore.Images.Media.MIME_TYPE);
            int dateModifiedColumn = cur.getColumnIndex(android.provider.MediaStore.Images.Media.DATE_MODIFIED);

            do {
                String bucketName = cur.getString(bucketColumn);
                String fileUri = cur.getString(dataColumn);
                String photoId = cur.getString(idColumn);
                String mimeType = cur.getString(mimeTypeColumn);
                long dateModified = cur.getLong(dateModifiedColumn);

                // Rows with no file path, or whose path contains a file URI prefix, are left out
                // of every album.
                if (fileUri != null && !fileUri.contains("file:///")) {
                    LocalPhoto photo = new LocalPhoto();
                    photo.albumName = bucketName;
                    photo.photoUri = fileUri;
                    photo.photo_id = photoId;
                    photo.mimeType = mimeType;
                    photo.dateModified = dateModified;

                    // Example: rows Camera at t=300, Screens at t=250 and Camera at t=200 create
                    // Camera with the t=300 cover, then Screens, and then append the t=200 row to
                    // Camera.
                    if (!albumNames.contains(bucketName)) {
                        LocalPhotoAlbum album = new LocalPhotoAlbum();
                        album.setId(photo.getId());
                        album.setName(bucketName);
                        album.setCoverUri(photo.photoUri);
                        album.getAlbumPhotos().add(photo);
                        localAlbums.add(album);
                        albumNames.add(bucketName);
                    } else {
                        // Find the album it already belongs to
                        for (LocalPhotoAlbum a : localAlbums) {
                            // Linear search by name; break stops at the album created for this
                            // bucket.
                            if (a.getName().equals(bucketName)) {
                                a.getAlbumPhotos().add(photo);
                                break;
                            }
                        }
                    }
                }
            } while (cur.moveToNext());
        }
        // Closed after the loop, including when the cursor held no rows.
        if (cur != null) cur.close();

        // DATA and _ID appear twice, and the mini-thumb reads below fetch those same columns, so
        // thumbUrl and thumbId equal the video's own path and id.
        final String[] videoProjection = { MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID};

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // scanFile returns before the scan finishes and its callback is empty, so the query below
        // runs without waiting for it.
        MediaScannerConnection.scanFile(m_context, new String[] {videoUri.getPath()}, new String[] { "mp4/*" },
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
        });

        // Same ordering as the image query, so a bucket first seen here gets its newest video as
        // cover.
        Cursor videoCur = m_context.getContentResolver().query(videoUri, videoProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if (videoCur != null && videoCur.getCount() > 0 && videoCur.moveToFirst()) {

            int bucketColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int dataColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns.DATA);
            int idColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns._ID);
            int mimeTypeColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns.MIME_TYPE);
            int dateModifiedColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns.DATE_MODIFIED);
            int miniThumbDataColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns.DATA);
            int miniThumbIdColumn = videoCur.getColumnIndex(android.provider.MediaStore.Video.VideoColumns._ID);

            do {
                String bucketName = videoCur.getString(bucketColumn);
                String fileUri = videoCur.getString(dataColumn);
                String photoId = videoCur.getString(idColumn);
                String mimeType = videoCur.getString(mimeTypeColumn);
                long dateModified = videoCur.getLong(dateModifiedColumn);
                String thumbUrl = videoCur.getString(miniThumbDataColumn);
                String thumbId = videoCur.getString(miniThumbIdColumn);

                // Videos are stored as LocalPhoto too, told apart only by mimeType and the thumb
                // fields.
                LocalPhoto photo = new LocalPhoto();
                photo.albumName = bucketName;
                photo.photoUri = fileUri;
                photo.photo_id = photoId;
                photo.mimeType = mimeType;
                photo.dateModified = dateModified;
                photo.videoMiniThumbUrl = thumbUrl;
                photo.videoThumbId = thumbId;

                // A bucket that already holds images keeps its image cover: a Camera image at
                // t=200 and a video at t=300 leave the image as cover even though the video is
                // newer.
                if (!albumNames.contains(bucketName)) {
                    LocalPhotoAlbum album = new LocalPhotoAlbum();
                    album.setId(photo.getId());
                    album.setName(bucketName);
                    album.setCoverUri(photo.photoUri);
                    album.getAlbumPhotos().add(photo);
                    localAlbums.add(album);
                    albumNames.add(bucketName);
                } else {
                    for (LocalPhotoAlbum a : localAlbums) {
                        if (a.getName().equals(bucketName)) {
                            a.getAlbumPhotos().add(photo);
                            break;
                        }
                    }
                }
            } while (videoCur.moveToNext());
        }
        if (videoCur != null) videoCur.close();

        // Sorted again because each album holds its images followed by its videos, each run
        // ordered on its own.
        if (localAlbums.size() > 0) {
            for (LocalPhotoAlbum album : localAlbums) {
                List<LocalPhoto> albumPhotos = album.getAlbumPhotos();
                if (albumPhotos != null && albumPhotos.size() > 0) {
                    // Newest first
                    albumPhotos.sort(new Comparator<LocalPhoto>() {
                        @Override
                        public int compare(LocalPhoto p1, LocalPhoto p2) {
                            // Positive when p2 is newer, which places p1 after it: p1=100 and
                            // p2=250 give 150, so the t=250 entry comes first.
                            return (int) (p2.dateModified - p1.dateModified);
                        }
                    });
                }
            }
        }

        // Published only after sorting, so getLocalPhotos sees finished albums.
        m_localPhotoAlbums = localAlbums;
        m_fetchingPhotos = false;
        // Runs even when no albums were found, so every completed pass ends in
        // onPhotosFetchCompleted and never in onPhotosFetchFailed.
        postPhotosFetched();
    }
}
