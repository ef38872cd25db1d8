/*
 * Shared event data that Gson fills from JSON, with annotations mapping keys such as lat, long and
 * private onto fields. The copy constructor builds a new cover photo and crop box but shares the
 * dates and strings with the source. Helpers decode the name and derive a privacy level from the
 * isPrivate and visible flags.
 */
package com.zennerix.model.event;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zennerix.Constants;
import com.zennerix.restapi.Responses;
import com.zennerix.util.PPTextUtils;

import java.util.Date;

public class BaseEvent implements Responses.Identifiable {

    public String id;
    public String name;
    public Responses.CoverPhoto cover;
    @SerializedName("account_fk")
    public String creator_id;
    @SerializedName("created_by")
    public String creator_username;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("long")
    public double longitude;
    @SerializedName("private")
    public int isPrivate;
    public int visible;
    public Date date_start;
    public Date date_end;

    public BaseEvent() {}
    /**
     * Requires event.cover to be non-null, since its fields are read without a check; the crop box
     * is copied only when present. isPrivate and visible are not copied here and keep their
     * default 0.
     */
    public BaseEvent(BaseEvent event) {
        this.id = event.id;
        this.name = event.name;
        this.creator_username = event.creator_username;
        this.latitude = event.latitude;
        this.longitude = event.longitude;
        this.cover = new Responses.CoverPhoto();
        this.cover.base_url = event.cover.base_url;
        this.cover.filename = event.cover.filename;
        if (event.cover.crop != null) {
            this.cover.crop = new Responses.CropDetails();
            this.cover.crop.x1 = event.cover.crop.x1;
            this.cover.crop.x2 = event.cover.crop.x2;
            this.cover.crop.y1 = event.cover.crop.y1;
            this.cover.crop.y2 = event.cover.crop.y2;
        }
        this.creator_id = event.creator_id;
        this.date_start = event.date_start;
        this.date_end = event.date_end;
    }
    
    // Interface methods
    @Override
    public String getId() {
        return id;
    }
    @Override
    public boolean includesIdentifier(String identifierToCheckFor) {
        // Calls equals on getId(), so a null id throws; a null argument simply gives false.
        return getId().equals(identifierToCheckFor);
    }
    
    public String decodedName() {
        // A null or empty name is returned as is, without decoding.
        return !TextUtils.isEmpty(this.name) ? PPTextUtils.decodeUTF8EncodedString(this.name): this.name;
    }

    /**
     * isPrivate 0 means PUBLIC whatever visible holds. Otherwise visible 0 means SECRET and any
     * other value PRIVATE, so isPrivate 1 with visible 0 gives SECRET.
     */
    public Constants.PrivacyType getPrivacyType() {
        if (this.isPrivate == 0) {
            return Constants.PrivacyType.PUBLIC;
        } else if (this.visible == 0) {
            return Constants.PrivacyType.SECRET;
        } else {
            return Constants.PrivacyType.PRIVATE;
        }
    }
}
