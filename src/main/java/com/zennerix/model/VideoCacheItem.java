/*
 * Plain record for a cached video: identifiers, local file, remote URL, last play time and size in
 * bytes.
 */
package com.zennerix.model;

public class VideoCacheItem {
    public String identifier;
    public String localFilename;
    public String remoteVideoUrl;
    public long lastPlayedTime;
    public String ppPhotoId;
    public long byteSize;
}
