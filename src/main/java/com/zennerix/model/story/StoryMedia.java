package com.zennerix.model.story;

import java.util.Date;
import java.util.Map;

public class StoryMedia {
    public String type;
    public Date created; // when the media item was created
    public String id;
    public StorySupplementalData supplemental_data;
    /**
     * accountId is package-private, unlike the other fields, so only this package reads it
     * directly.
     */
    String accountId;
    public String applicationId;
    public Date recorded; /* When the media was actually recorded */
    public String storyId;
    public String sub_type;
    public String filename;
    public String filenameOrig;
    public double filesize;

    public Map<String, String> data;

    public String url;

    public String mime;
}
