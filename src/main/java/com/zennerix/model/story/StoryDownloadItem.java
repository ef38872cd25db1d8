package com.zennerix.model.story;

import android.util.Size;

import com.zennerix.restapi.Responses;

/**
 * Media to download into a story; video size and duration stay unset for photos.
 */
public class StoryDownloadItem {
    public String filename; // optional (original file name source for new media creation
    public Size videoSize; // optional for photo
    public double videoDuration; // optional for photo
    public Responses.CommonPhoto photo; // source CommonPhoto image
    public long dateTimestamp; // when the story item was taken or created
    public int videoRotation;
}
