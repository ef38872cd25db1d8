package com.zennerix.model.story;

import android.graphics.RectF;
import android.util.Size;

import com.zennerix.model.CropImageState;
import com.zennerix.restapi.Responses;

public class StoryCropPhoto implements Responses.Identifiable {
    public Responses.CommonPhoto photo; // photo associated with this crop
    public RectF cropRect; //TODO see if can be final
    public CropImageState cropState;

    // video specific properties
    public double videoDurationSeconds;
    public Size videoSize;

    // image properties
    public float bitmapRotation;

    // True if any users adjustments to this crop data have been made or are in progress.
    public boolean modified;
    public int videoRotation; // true source videoRotation of the original video file TODO store this value on RemoteThumb perhaps?
    public boolean orientationSwapped; // Whether or not the source video was orientation swapped

    public double imageDisplaySeconds;
    public double startTransitionDurationTime;

    public double trimStart; // trimStart offset in seconds
    public double trimEnd;

    /**
     * Videos use their file duration, images their display time; photo must be set, since it is
     * dereferenced here.
     */
    public double getDuration() {
        return photo.isVideo() ? videoDurationSeconds : imageDisplaySeconds;
    }

    @Override
    public String getId() {
        // Empty id when no photo, so includesIdentifier gets no null from this branch.
        return (photo != null ? photo.getId() : "");
    }

    @Override
    public boolean includesIdentifier(final String identifier) {
        return getId().equals(identifier);
    }
}
