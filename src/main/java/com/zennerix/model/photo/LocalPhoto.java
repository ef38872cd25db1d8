/*
 * Describes a media file on the device as a CommonPhoto, treating it as video when its MIME type
 * contains "video".
 */
package com.zennerix.model.photo;

import com.zennerix.restapi.Responses;

public class LocalPhoto extends Responses.CommonPhoto {
    private static final String[] VIDEO_EXTENSIONS = new String[] {"mp4"};

    public LocalPhoto() {}

    public String filename;
    public String path;
    public String albumName;
    public String photoUri;
    public String mimeType;
    public long dateModified;
    public String videoMiniThumbUrl;
    public String videoThumbId;

    @Override
    public boolean isVideo() {
        // A null mimeType counts as a photo, while "video/mp4" counts as video.
        return (mimeType != null && mimeType.contains("video"));
    }

    @Override
    public String getFullUrl(Responses.PhotoSize ps) {
        // The requested size is ignored, so every size resolves to the same local URI.
        return photoUri;
    }

    public String getThumbUrl() {
        // Videos use the mini thumbnail URL instead of the file URI.
        return isVideo() ? videoMiniThumbUrl : photoUri;
    }

    @Override
    public String getFullVideoUrl() {
        return photoUri;
    }
}
