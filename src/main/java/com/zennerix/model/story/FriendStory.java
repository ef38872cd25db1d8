/*
 * Models a summary of a friend's story with a cover image, item count, streak and update time; the
 * JSON "count" key fills itemCount.
 */
package com.zennerix.model.story;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zennerix.restapi.Responses;

import java.util.Date;

public class FriendStory implements Responses.Identifiable{
    public String filename;
    public String base_url;

    @SerializedName("count")
    public int itemCount;

    public String identifier;
    public String username;
    public String account_fk;
    public String profile_pic;
    public int mystorystreak_count;
    public Date updated;


    @Override
    public String getId() {
        return identifier;
    }

    @Override
    public boolean includesIdentifier(String identifier) {
        // Matches through getId(), so identifier must be non-null when this is called.
        return getId().equals(identifier);
    }

    public String getThumbPath() {
        // Concatenates without null checks, e.g. base_url "b" and filename "f.jpg" give
        // "b/_small/f.jpg".
        return base_url + "/_small/" + filename;
    }

    public boolean isBlank() {
        return TextUtils.isEmpty(base_url);
    }
}
