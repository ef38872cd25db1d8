/*
 * Full event model that adds counters, photos, products, access, sponsorship and geofence data to
 * the base fields, filled by Gson from keys such as desc and public. The copy constructor chains
 * to the base copy and then reassigns most fields, sharing lists and nested objects by reference.
 * Query helpers read string flags, compare dates with the current clock and pick a photo counter
 * for a sort mode. The increment and decrement helpers keep the counters in step as photos are
 * added or removed.
 */
package com.zennerix.model.event;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.zennerix.Constants;
import com.zennerix.model.geofence.Geofence;
import com.zennerix.restapi.AccountPermissions;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import java.util.ArrayList;
import java.util.Date;

public class Event extends BaseEvent {
    
    public String url;
    public int status;
    @SerializedName("desc")
    public String description;
    public double gps_range;
    @SerializedName("public")
    public int isPublic;
    public boolean allow_invite;
    public Responses.Category category;
    public Date created;
    public Date modified;
    public Date expires;
    public int photo_count;
    public int my_photo_count;
    public int story_count;
    public int like_aggr;
    public int contributor_count;
    /**
     * Starts at -1 and stays there when the JSON carries no value for it.
     */
    public int sort_order = -1;
    public int comment_count;
    // Photos in the event from users the local user is following
    public int following_photo_count;
    public ArrayList<Responses.EventPhoto> photos;
    public ArrayList<Responses.Product> products;
    public String password;
    public Responses.Address address;
    public long eventaddress_id;
    public String user_vote;
    public String user_invited;
    public ArrayList<Responses.Contributor> contributors;
    public Responses.CheckInStatus user_checkin_status;
    public String favorite;
    public String featured;
    public long parent_fk;
    public Responses.Access access;
    public Responses.ProductSpacing product_spacing;
    public String cover_ref;
    public ArrayList<Integer> permissions;
    public Responses.Sponsor sponsor;
    public AccountPermissions account_permissions;
    public boolean account_is_followed;
    public Geofence geofence;

    public Event() {}
    /**
     * cover is reassigned to the source's own object after super built a fresh one, so the copy
     * ends up sharing the cover. isPrivate and visible, which the base copy skips, are taken here.
     * The geofence is the one nested object that gets a new instance, carrying the same id, coords
     * and type values.
     */
    public Event(Event event) {
        super(event);
        this.status = event.status;
        this.latitude = event.latitude;
        this.longitude = event.longitude;
        this.gps_range = event.gps_range;
        this.isPublic = event.isPublic;
        this.isPrivate = event.isPrivate;
        this.allow_invite = event.allow_invite;
        this.visible = event.visible;
        this.url = event.url;
        this.description = event.description;
        this.cover = event.cover;
        this.creator_id = event.creator_id;
        this.date_start = event.date_start;
        this.date_end = event.date_end;
        this.created = event.created;
        this.modified = event.modified;
        this.expires = event.expires;
        this.category = event.category;
        this.photos = event.photos;
        this.photo_count = event.photo_count;
        this.my_photo_count = event.my_photo_count;
        this.story_count = event.story_count;
        this.like_aggr = event.like_aggr;
        this.sort_order = event.sort_order;
        this.comment_count = event.comment_count;
        this.following_photo_count = event.following_photo_count;
        this.products = event.products;
        this.password = event.password;
        this.address = event.address;
        this.eventaddress_id = event.eventaddress_id;
        this.user_vote = event.user_vote;
        this.user_invited = event.user_invited;
        this.user_checkin_status = event.user_checkin_status;
        this.favorite = event.favorite;
        this.featured = event.featured;
        this.parent_fk = event.parent_fk;
        this.access = event.access;
        this.product_spacing = event.product_spacing;
        this.cover_ref = event.cover_ref;
        this.permissions = event.permissions;
        this.sponsor = event.sponsor;
        this.account_permissions = event.account_permissions;
        this.account_is_followed = event.account_is_followed;
        if (event.geofence != null) {
            this.geofence = new Geofence();
            this.geofence.id = event.geofence.id;
            this.geofence.coords = event.geofence.coords;
            this.geofence.type = event.geofence.type;
        }
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public boolean isLiked() {
        // Only the text 1, after trimming, counts as liked; null or any other value gives false.
        return (this.user_vote != null && this.user_vote.trim().equalsIgnoreCase("1"));
    }
    public void setLiked(boolean like) {
        // Stores 1 or 0 as text so that isLiked reads it back.
        this.user_vote = String.valueOf(like? 1 : 0);
    }
    public boolean isFavorite() {
        return (this.favorite != null && this.favorite.trim().equalsIgnoreCase("1"));
    }
    /**
     * Throws if date_end is null. An end exactly at the current time already counts as ended,
     * while isStarted needs the start strictly before now.
     */
    public boolean isEnded() {
        final Date now = new Date();
        return (this.date_end.compareTo(now) <= 0);
    }
    public boolean isStarted()
    {
        final Date now = new Date();
        return (this.date_start.compareTo(now) < 0);
    }
    /**
     * Matches valid ignoring case, whereas localUserHasAccess compares exactly, so a status of
     * VALID passes only here.
     */
    public boolean hasAccess() {
        return (this.access != null &&
                this.access.status != null &&
                this.access.status.equalsIgnoreCase("valid"));
    }
    public LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    public boolean localUserHasAccess() {
    	return (access != null && TextUtils.equals(access.status, "valid"));
    }

    /**
     * popularity and created return the total count, the three my_ sorts return my_photo_count,
     * and every other sort, including null, falls through to following_photo_count.
     */
    public int getPhotoCountForPhotoSort(RestAPI.PhotoSort sort) {
    	if (sort == RestAPI.PhotoSort.popularity || 
    		sort == RestAPI.PhotoSort.created)
    	{
    		return photo_count;
    	} else if (sort == RestAPI.PhotoSort.my_photos ||
    			sort == RestAPI.PhotoSort.my_popular ||
    			sort == RestAPI.PhotoSort.my_recent)
    	{
    		return my_photo_count;
    	} else
    	{
    		return following_photo_count;
    	}
    }

    /**
     * Same mapping as getPrivacyType but on passed-in flags, so visible 1 with isPrivate 1 gives
     * PRIVATE.
     */
    public static Constants.PrivacyType getPrivacyTypeFromVisibilityFlags(int visible, int isPrivate) {
        if (isPrivate == 0) {
            return Constants.PrivacyType.PUBLIC;
        } else if (visible == 0) {
            return Constants.PrivacyType.SECRET;
        } else {
            return Constants.PrivacyType.PRIVATE;
        }
    }
    
    /**
     * my_photo_count drops only when creator_id equals localUserId, while photo_count always drops
     * by one with no lower bound. A null creator_id throws.
     */
    public void decrementPhotoCountOnDeleted(String localUserId)
    {
    	if (this.creator_id.equals(localUserId))
    	{
    		this.my_photo_count--;
    	}
    	this.photo_count--;
    }
    /**
     * Mirrors the decrement with the same creator check, adding one instead.
     */
    public void incrementPhotoCountOnNew(String localUserId)
    {
    	if (this.creator_id.equals(localUserId))
    	{
    		this.my_photo_count++;
    	}
    	this.photo_count++;
    }
}
