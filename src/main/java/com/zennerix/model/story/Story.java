/*
 * Holds a story's server record: its media items, authorship and revision, timestamps, privacy, a
 * free-form data map, and linked event and video keys.
 */
package com.zennerix.model.story;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Story {

    public List<StoryMedia> media;

    public String id;
    public long created_by;
    public String last_modified_by;
    public int revision;
    public Date modified;
    public Date created;
    public String name;
    public String status;
    public String privacy;
    public Map<String, Object> data;
    public String event_fk;
    public String video_fk;
}
