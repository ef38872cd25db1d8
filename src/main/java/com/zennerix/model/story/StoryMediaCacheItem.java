package com.zennerix.model.story;

/**
 * Cache record for one story media file; lastPlayedTime updates on download, access or creation.
 */
public class StoryMediaCacheItem {
    public String id; // story media item's globally unique identifier
    public long lastPlayedTime; // last system time that this item was successfully downloaded, last accessed, created...
    public String localFileName; // local filename of the cached media item
    public String mediaUrl; // last downloaded url for this media item
    public long byteSize; // last know byteSize of local file
}
