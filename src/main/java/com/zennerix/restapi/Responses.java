/*
 * Holds the plain data classes that REST API JSON is mapped onto by Gson, which the
 * @SerializedName annotations rename where JSON keys differ from field names, plus small helpers
 * on some of them. Most response wrappers extend BaseResponse for the shared status, error and
 * message fields and add one payload field. The photo types form a chain: CommonPhoto holds the id
 * and declares the URL methods, BasePhoto builds URLs from base_url, a size path and filename and
 * picks entries out of related_media, and EventPhoto adds Parcelable support. Each Parcelable
 * class writes its fields in a fixed order that its Parcel constructor must read back in exactly
 * the same order. Identifiable gives many entities a common getId and includesIdentifier pair.
 */
package com.zennerix.restapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zennerix.Constants;
import com.zennerix.model.PlotEvent;
import com.zennerix.model.event.PhotoLinkEvent;
import com.zennerix.model.event.invitees.InviteeGroupDataObject;
import com.zennerix.model.geofilter.GeofilterPicture;
import com.zennerix.model.story.ContributorStory;
import com.zennerix.model.story.EventStory;
import com.zennerix.model.story.FriendStory;
import com.zennerix.model.story.MyStoryPhoto;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Responses {

    /**
     * The ordinal indexes Constants.SIZE_PATHS in both getFullUrl methods, so this order must
     * match that array; for example Medium is ordinal 2 and uses SIZE_PATHS[2], and reordering or
     * inserting a constant shifts every later size onto another path.
     */
    public enum PhotoSize {
        Thumb   ,
        Small   ,
        Medium  ,
        Large   ,
        High, ;
    }

    /**
     * Distinct single bits, so they can be OR-ed together: 0x01 | 0x02 gives 0x03 for read and
     * write, and a bit is tested with a mask such as (value & PERMISSION_WRITE) != 0.
     */
    public static final int PERMISSION_READ = 0x01;
    public static final int PERMISSION_WRITE = 0x02;

    /**
     * Most implementations below compare with getId().equals(id): a null argument gives false, but
     * a null own id throws NullPointerException. CommonPhoto reverses the receiver, so a null
     * argument throws there instead.
     */
    public interface Identifiable {
        public abstract String getId();
        public boolean includesIdentifier(String id);
    }

    /**
     * status and debug are boxed, so a key missing from the JSON leaves them null rather than 0 or
     * false; runtime is a primitive and stays 0.0 when absent.
     */
    public static class BaseResponse {
        public Integer status;
        public String error;
        public String message;
        public String success;
        /** running query time */
        public double runtime;
        public Boolean debug;

        @Override
        public String toString() {
            // Printing any response delegates to GsonUtil.toJson rather than Object's
            // class-and-hash string.
            return GsonUtil.toJson(this);
        }
    }

    public static class StoryResponse extends BaseResponse {
        /**
         * The same JSON key eventstory arrives as a list here but as a single object in
         * SingEventStoryResponse, so the two shapes need separate classes.
         */
        public List<com.zennerix.model.story.Story> eventstory;
    }

    public static class SingEventStoryResponse extends BaseResponse {
        public EventStory eventstory;
    }

    public static class MyStoryResponse extends BaseResponse {
        public ArrayList<MyStoryPhoto> mystory;
        /**
         * Present only when the server sends an account block; otherwise it stays null.
         */
        public MyStoryAccountDetails account;

        public static class MyStoryAccountDetails {
            public int mystorystreak_count;
            /**
             * Parsed into a Date by whatever date format the Gson instance in use is set up for.
             */
            public Date mystorystreak_ends;
        }
    }

    public static class GetFriendsStoriesResponse extends BaseResponse {
        public ArrayList<FriendStory> mystories;
    }

    public static class GetEventStoriesResponse extends BaseResponse {
        public ArrayList<EventStory> eventstories;
    }

    /**
     * Reuses the eventstories key of GetEventStoriesResponse but binds the elements to
     * ContributorStory instead of EventStory.
     */
    public static class GetContributionStoriesResponse extends BaseResponse {
        public ArrayList<ContributorStory> eventstories;
    }

    /**
     * The JSON keys lat and lng map onto latitude and longitude; radius keeps its own name.
     */
    public static class Location {
        @SerializedName("lat")
        public double latitude;
        @SerializedName("lng")
        public double longitude;
        public double radius;

        /** Comparing two locations compares whether or not they have the same lat,lng,radius */
        @Override public boolean equals(Object o) {
            // instanceof is false for null and for any other type, so both fall through to false.
            if (o instanceof Location) {
                Location lOther = (Location) o;
                // Plain == on doubles, so values must match exactly: 40.0 and 40.0000001 are
                // different locations.
                if ((lOther.latitude == latitude) && (lOther.longitude == longitude) && (lOther.radius == radius)){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds the event-specific fields to BasePhoto and lets the whole photo travel in a Parcel, for
     * example between Android components.
     */
    public static class EventPhoto extends BasePhoto implements Parcelable {
        public String ep_id;
        public String url;
        public Date meta_created;
        public String latlong_source;
        public String upload_source;
        public int event_is_private;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in a fixed order that the Parcel constructor below reads back one for one;
         * adding, removing or moving a write here without the same change there shifts every later
         * read onto the wrong field.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(photo_id);
            parcel.writeString(creator_id);
            parcel.writeString(event_id);
            parcel.writeString(event_creator_id);
            parcel.writeInt(event_is_private);
            parcel.writeString(ep_id);
            parcel.writeString(username);
            parcel.writeString(url);
            parcel.writeString(filename);
            parcel.writeLong(filesize);
            parcel.writeDouble(aspect);
            parcel.writeString(mime);
            parcel.writeInt(privacy);
            // A null Date is written as 0 and read back as null, so a date of exactly epoch 0 also
            // comes back as null.
            parcel.writeLong(meta_created != null ? meta_created.getTime() : 0);
            parcel.writeLong(created != null ? created.getTime() : 0);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
            parcel.writeString(latlong_source);
            parcel.writeString(upload_source);
            parcel.writeInt(comment_count);
            parcel.writeInt(like_aggr);
            parcel.writeInt(dislike_aggr);
            parcel.writeString(user_vote);
            parcel.writeString(user_favorite);
            parcel.writeString(base_url);
            // RelatedMedia is Serializable rather than Parcelable, so Parcel stores each element
            // through Java serialization; a null list is written as a null array.
            parcel.writeArray(related_media != null ? related_media.toArray() : null);
        }

        /**
         * Android finds this static field by name to rebuild EventPhoto objects and arrays of them
         * from a Parcel.
         */
        public static final Creator<EventPhoto> CREATOR = new Creator<EventPhoto>() {

            @Override
            public EventPhoto[] newArray(int size) {
                return new EventPhoto[size];
            }

            @Override
            public EventPhoto createFromParcel(Parcel source) {
                return new EventPhoto(source);
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes; see the note there before changing
         * either method.
         */
        protected EventPhoto(Parcel in) {
            photo_id = in.readString();
            creator_id = in.readString();
            event_id = in.readString();
            event_creator_id = in.readString();
            event_is_private = in.readInt();
            ep_id = in.readString();
            username = in.readString();
            url = in.readString();
            filename = in.readString();
            filesize = in.readLong();
            aspect = in.readDouble();
            mime = in.readString();
            privacy = in.readInt();
            // The same long slot is reused for both dates; 0 is the marker for a date that was
            // null when written.
            long time = in.readLong();
            if (time != 0) {
                meta_created = new Date();
                meta_created.setTime(time);
            }
            time = in.readLong();
            if (time != 0) {
                created = new Date();
                created.setTime(time);
            }
            latitude = in.readDouble();
            longitude = in.readDouble();
            latlong_source = in.readString();
            upload_source = in.readString();
            comment_count = in.readInt();
            like_aggr = in.readInt();
            dislike_aggr = in.readInt();
            user_vote = in.readString();
            user_favorite = in.readString();
            base_url = in.readString();
            // The class loader lets Parcel resolve RelatedMedia while deserializing each element;
            // a null array was written when the list was null.
            Object[] unknownTypeArray = in.readArray(RelatedMedia.class.getClassLoader());
            // The list is always created, so a photo whose related_media was null before parceling
            // comes back with an empty list instead.
            this.related_media = new ArrayList<RelatedMedia>();
            if (unknownTypeArray != null) {
                for (Object anUnknownTypeArray : unknownTypeArray) {
                    this.related_media.add((RelatedMedia) anUnknownTypeArray);
                }
            }
        }
    }


    /**
     * Adds the fields Gson fills for a photo, with URL building, like and favorite flags and the
     * lookups over related_media.
     */
    public static class BasePhoto extends CommonPhoto {
        /** the id of the person whose account this was uploaded under */
        @SerializedName("account_fk")
        public String creator_id;
        public ArrayList<String> event_ids;
        public String type;
        public String username;
        public Date photo_created;
        public String mime;
        public int privacy;
        public long filesize;
        public String filename;
        public Date created;
        public String event_id;
        /** ID of the user who created the event that this photo was attached to */
        public String event_creator_id;
        /** aspect ratio of picture */
        public double aspect;
        public String base_url;
        public String user_vote;
        public String user_favorite;
        /**
         * Extra media entries for this photo; the helpers below tell them apart only by their type
         * strings.
         */
        public List<RelatedMedia> related_media;

        public int comment_count;
        public int like_aggr;
        public int dislike_aggr;
        /** latitude where this photo was taken. */
        @SerializedName("lat")
        public double latitude;
        /** longitude where this photo was taken. */
        @SerializedName("long")
        public double longitude;

        @SerializedName("eventstory_fk")
        /** if it's a story type photo, it points back to the story it was uploaded as a part of*/
        public String eventstory_id;



        /**
         * Only the text "1", after trimming, counts as liked; null, "0", "-1" or any other value
         * gives false.
         */
        public boolean isLiked () {
            return user_vote != null && user_vote.trim().equalsIgnoreCase("1");
        }

        /**
         * Writes "1" or "0", the values isLiked reads back; like_aggr is left unchanged.
         */
        public void setLiked (boolean value) {
            user_vote = String.valueOf(value ? 1 : 0);
        }

        /**
         * Same rule as isLiked: only a trimmed "1" is a favorite.
         */
        public boolean isFavorite () {
            return user_favorite != null && user_favorite.trim().equalsIgnoreCase("1");
        }

        /**
         * Joins base_url, the size path and filename with slashes; for Small it uses
         * SIZE_PATHS[1]. String concatenation turns a null base_url or filename into the text
         * "null" rather than failing.
         */
        @Override
        public String getFullUrl(PhotoSize size) {
            return base_url + "/" + Constants.SIZE_PATHS[size.ordinal()] + "/" + filename;
        }

        /**
         * Takes the url of the entry videoRelativeMedia picks and returns an empty string, never
         * null, when there is no entry or its url is null.
         */
        @Override
        public String getFullVideoUrl() {
            RelatedMedia video = videoRelativeMedia();
            return video != null && video.url != null ? video.url : "";
        }

        /**
         * Any type containing "video" counts, and so does every story, so story photos are treated
         * as video even when their type holds no "video".
         */
        @Override
        public boolean isVideo() {
            return (type != null && type.contains("video")) || isStory();
        }

        /**
         * Exact match only; basePhotoFromEventStory sets this value.
         */
        public boolean isStory () {
            return type != null && type.equals("event-story");
        }

        /**
         * Gives NONE unless the photo is a story and has a commentary entry. dictationRelatedMedia
         * only returns entries whose type is non-null, so commentaryMedia.type.equals cannot fail
         * on null; a commentary type other than the two known ones is logged and still gives NONE.
         */
        public Constants.StoryDictationType getStoryDictationType () {
            RelatedMedia commentaryMedia = dictationRelatedMedia();
            if (isStory() && commentaryMedia != null) {
                Constants.StoryDictationType dictation = Constants.StoryDictationType.NONE;
                if (commentaryMedia.type.equals("video-commentary")) {
                    dictation = Constants.StoryDictationType.VIDEO;
                } else if (commentaryMedia.type.equals("audio-commentary")) {
                    dictation = Constants.StoryDictationType.AUDIO;
                } else {
                    Log.e(BasePhoto.class.getSimpleName(), "ERROR: getStoryDictationType, has commentary media but of invalid type:"+commentaryMedia.type);
                }
                return dictation;
            }
            return Constants.StoryDictationType.NONE;
        }

        /**
         * Returns the first entry whose type contains "commentary", in list order, or null when
         * none matches or the list is empty.
         */
        public RelatedMedia dictationRelatedMedia () {
            if (hasRelatedMedia()) {
                for (RelatedMedia rm : related_media) {
                    if (rm.type != null && rm.type.contains("commentary")) {
                        return rm;
                    }
                }
            }
            return null;
        }

        /**
         * Null both when related_media is null and when it is empty.
         */
        public RelatedMedia firstRelatedMedia () {
            return hasRelatedMedia() ? related_media.get(0) : null;
        }

        /**
         * Looks for the first entry typed exactly "video-video" or "mystory-video", skipping null
         * entries. Failing that it logs an error and falls back to the first entry whatever its
         * type, which may itself be null, or to null when the list is empty.
         */
        public RelatedMedia videoRelativeMedia () {
            if (hasRelatedMedia()) {
                for (int i = 0; i < related_media.size(); i++) {
                    RelatedMedia rm = related_media.get(i);
                    if (rm != null && ("video-video".equals(rm.type) || "mystory-video".equals(rm.type))) {
                        return rm;
                    }
                }
            }
            Log.e("PlotPhoto", "ERROR, video item with specific type not specified");
            return hasRelatedMedia() ? related_media.get(0) : null;
        }

        /**
         * Guards all lookups: a null list and an empty list both count as having no related media.
         */
        public boolean hasRelatedMedia () {
            return related_media != null && related_media.size() > 0;
        }

        /**
         * Builds a story photo from an EventStory. story.photo, story.account, story.event and
         * story.related_media must all be non-null, since the ArrayList copy constructor also
         * throws on a null collection. The list is a new shallow copy, so adding or removing
         * entries on the photo does not change the story's list. The type "event-story" makes
         * isStory and isVideo true.
         */
        public static BasePhoto basePhotoFromEventStory(EventStory story) {
            BasePhoto photo = new BasePhoto();
            photo.eventstory_id = story.identifier;
            photo.photo_id = story.photo.id;
            photo.base_url = story.photo.base_url;
            photo.filename = story.photo.filename;
            photo.related_media = new ArrayList<>(story.related_media);
            photo.type = "event-story";
            photo.username = story.account.username;
            photo.creator_id = story.account.id;
            photo.event_id = story.event.id;
            photo.event_ids = new ArrayList<>();
            // event_ids holds just the one event id, so code reading either event_id or event_ids
            // sees the same event.
            photo.event_ids.add(photo.event_id);
            return photo;
        }

        @Override
        public String getId() {
            return photo_id;
        }

        /**
         * Accepts any BasePhoto subclass, so an EventPhoto and a MyGalleryPhoto with the same id
         * are equal. The other photo's id must be non-null or the call throws
         * NullPointerException; a null argument or a non-photo gives false.
         */
        @Override
        public boolean equals(Object photo) {
            boolean passedTest = false;
            if (photo != null) {
                if (BasePhoto.class.isAssignableFrom(photo.getClass())) {
                    passedTest = ((BasePhoto) photo).getId().equals(getId());
                }
            }
            return passedTest;
        }
    }

    /**
     * Adds no members; it gives the gallery list in GetMyGalleryPhotos its own element type.
     */
    public static class MyGalleryPhoto extends BasePhoto {

    }

    /**
     * Root of the photo types; the JSON key id maps onto photo_id, which both getId and
     * includesIdentifier read.
     */
    public static abstract class CommonPhoto implements Identifiable {
        @SerializedName("id")
        public String photo_id;

        /** Provide the desired enum for the size of photo desired, and this will return the url of that photo */
        public abstract String getFullUrl(PhotoSize size);

        public abstract String getFullVideoUrl();

        public abstract boolean isVideo();

        @Override
        public String getId() {
            return photo_id;
        }

        /**
         * Calls equals on the argument, so a null id throws here, while a null photo_id only gives
         * false.
         */
        @Override
        public boolean includesIdentifier(String id) {
            return id.equals(photo_id);
        }
    }

    /**
     * Serializable so EventPhoto can put these objects into a Parcel through writeArray; type
     * values such as "video-video" or "audio-commentary" drive the BasePhoto lookups.
     */
    public static class RelatedMedia implements java.io.Serializable {

        public String id;
        /**
         * A double here, while BasePhoto.filesize is a long.
         */
        public double filesize;
        /** link to the photo/video */
        public String url;
        public String type;
        public String profile_pic;
        public String sub_type;

    }

    public static class GetSingleEvent extends BaseResponse {
        public com.zennerix.model.event.Event event;
    }

    public static class GetMyGalleryPhotos extends BaseResponse {
        public List<MyGalleryPhoto> photos;
    }

    public static class GetPhotos extends BaseResponse {
        public List<BasePhoto> photos;
    }

    public static class GetEventPhotos extends BaseResponse {
        public List<EventPhoto> photos;
    }

    public static class RefreshPhoto extends BaseResponse {
        public BasePhoto photo;
    }

    public static class SaveEvent extends BaseResponse {
        public com.zennerix.model.event.Event event;
    }

    public static class EventActivity extends BaseResponse {
        public String response;
        /**
         * Null whenever the JSON has no checked_in_event key.
         */
        public com.zennerix.model.event.Event checked_in_event;
    }

    public static class Sponsor implements Parcelable {
        public String banner;
        public String url;
        /**
         * The JSON key static is a Java keyword, so it is renamed onto banner_static.
         */
        @SerializedName("static") public boolean banner_static;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(banner);
            parcel.writeString(url);
            // The boolean is stored as 1 or 0; the Parcel constructor treats only 1 as true.
            parcel.writeInt(banner_static ? 1 : 0);
        }

        public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {

            @Override
            public Sponsor[] newArray(int size) {
                return new Sponsor[size];
            }

            @Override
            public Sponsor createFromParcel(Parcel source) {
                return new Sponsor(source);
            }
        };

        /**
         * Private, so outside this class a Sponsor is built from a Parcel only through CREATOR.
         */
        private Sponsor(Parcel in) {
            banner = in.readString();
            url = in.readString();
            banner_static = in.readInt() == 1;
        }
    }

    public static class UploadResponse extends BaseResponse {
        public EventPhoto photo;
    }

    public static class GetAutoCheckedInEventIds extends BaseResponse {
        public List<AutoIdEvent> events;
        public static class AutoIdEvent {
            public String id;
            public String name;
            public boolean muted;

            /**
             * Returns name unchanged when it is null or empty, so this can return null, unlike the
             * Profile decoders, which give "" in that case.
             */
            public String decodedName () {
                return !TextUtils.isEmpty(name) ? PPTextUtils.decodeUTF8EncodedString(name) : name;
            }
        }
    }

    public static class GetEventLikes extends BaseResponse { public List<EventLikeUser> likes; }

    /**
     * Identified by id; af_id is carried along but plays no part in matching.
     */
    public static class EventLikeUser implements Identifiable {
        public String id;
        public String af_id;
        public String username;
        public String email;
        public String first_name;
        public String last_name;
        public String profile_pic;
        public String city;
        public String state;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }
    }

    public static class GetEventInvitees extends BaseResponse {
        public List<EventInvitee> invitees;
        public long total;
        public long items;
    }

    public static class GetPhotoLinkEvents extends BaseResponse {
        public List<PhotoLinkEvent> events;
    }

    /**
     * Identified by the account id from account_fk rather than invitation_fk, so
     * includesIdentifier matches invitees by account.
     */
    public static class EventInvitee implements Identifiable {
        public String invitation_fk;
        @SerializedName("account_fk")
        public String user_id;
        public String username;
        public String first_name;
        public String last_name;
        public String profile_pic;
        public boolean organizer;
        public long type;
        public Date checked_in;

        @Override
        public String getId() {
            return user_id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }
    }

    /**
     * These three responses share the same shape, a single EventPhoto under the key photo.
     */
    public static class PublishStoryResponse extends BaseResponse {public EventPhoto photo; }
    public static class StoryUploadResponse extends BaseResponse {public EventPhoto photo; }
    public static class UploadMyStoryItemResponse extends BaseResponse {public EventPhoto photo; }
    public static class GetProfile extends BaseResponse { public Profile profile; }
    public static class GetAccount extends BaseResponse { public Account account; }
    /**
     * Identified by id; a null id makes includesIdentifier throw NullPointerException.
     */
    public static class Account implements Identifiable {
        public String id;
        public String username;
        public String first_name;
        public String last_name;
        public String email;
        public String profile_pic;
        public String city;
        public String state;
        public String country;
        public String postal_code;
        public Date created;
        public int credits;
        public String facebook_id;
        public Preferences preferences;
        public String type;

        /**
         * A non-static inner class, so every Preferences instance is tied to an enclosing Account
         * instance.
         */
        public class Preferences {
            public String auto_check_in;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

    }

    /**
     * Public profile data, with a copy constructor and getters that decode the encoded name and
     * city text.
     */
    public static class Profile implements Identifiable {
        public String id;
        public String username;
        public String first_name;
        public String last_name;
        public String profile_pic;
        public String city;
        public String state;
        public String country;
        public String postal_code;
        public Location location;
        public String friend_status;
        public String followed_status;
        public Date created;

        public int event_count;
        public int photo_count;
        public int orphans_count;
        public int following_count;
        public int followers_count;
        public int private_account;
        public int mystorystreak_count;

        public Profile() {
        }

        /**
         * Copies every field; Location and created are rebuilt as new objects, so changing the
         * copy's location or date does not alter the original, while the immutable Strings are
         * shared.
         */
        public Profile(Profile old){
            id = old.id;
            username = old.username;
            first_name = old.first_name;
            last_name = old.last_name;
            profile_pic = old.profile_pic;
            city = old.city;
            state = old.state;
            country = old.country;
            postal_code = old.postal_code;
            // A null location stays null in the copy; otherwise the three values are copied one by
            // one.
            if (old.location != null) {
                location = new Location();
                location.latitude = old.location.latitude;
                location.longitude = old.location.longitude;
                location.radius = old.location.radius;
            }
            friend_status = old.friend_status;
            followed_status = old.followed_status;

            // created.getTime() is read only after the null check, so a profile without a creation
            // date copies as null.
            if (old.created != null) {
                created = new Date();
                created.setTime(old.created.getTime());
            }

            event_count = old.event_count;
            photo_count = old.photo_count;
            orphans_count = old.orphans_count;
            following_count = old.following_count;
            followers_count = old.followers_count;
            private_account = old.private_account;
            mystorystreak_count = old.mystorystreak_count;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

        /**
         * An empty or null first_name gives "" without calling the decoder; the next three methods
         * follow the same rule for their fields.
         */
        public String decodedFirstName () {
            return !TextUtils.isEmpty(first_name) ? PPTextUtils.decodeUTF8EncodedString(first_name) : "";
        }

        public String decodedLastName () {
            return !TextUtils.isEmpty(last_name) ? PPTextUtils.decodeUTF8EncodedString(last_name) : "";
        }

        public String decodedUsername() {
            return !TextUtils.isEmpty(username) ? PPTextUtils.decodeUTF8EncodedString(username) : "";
        }

        public String decodedCity () {
            return !TextUtils.isEmpty(city) ? PPTextUtils.decodeUTF8EncodedString(city) : "";
        }

        /**
         * Always joins with one space, so a set first name with an empty last name, X, gives "X "
         * with a trailing space, and both empty gives a single space.
         */
        public String fullName () {
            return String.format("%s %s", decodedFirstName(), decodedLastName());
        }
    }
    /**
     * Address parts as separate String fields plus one formatted_address.
     */
    public static class Address implements Parcelable{
        public String street_address;
        public String street_number;
        public String locality;
        public String sublocality;
        public String neighborhood;
        public String administrative_area_level_1;
        public String administrative_area_level_2;
        public String country;
        public String postal_code;
        public String route;
        public String formatted_address;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write order starts with formatted_address and differs from the field declaration
            // order; the Parcel constructor must follow this write order, not the field list.
            parcel.writeString(formatted_address);
            parcel.writeString(street_address);
            parcel.writeString(street_number);
            parcel.writeString(postal_code);
            parcel.writeString(country);
            parcel.writeString(administrative_area_level_1);
            parcel.writeString(administrative_area_level_2);
            parcel.writeString(locality);
            parcel.writeString(sublocality);
            parcel.writeString(neighborhood);
            parcel.writeString(route);
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }

            @Override
            public Address createFromParcel(Parcel source) {
                return new Address(source);
            }
        };

        private Address(Parcel in) {
            formatted_address = in.readString();
            street_address = in.readString();
            street_number = in.readString();
            postal_code = in.readString();
            country = in.readString();
            administrative_area_level_1 = in.readString();
            administrative_area_level_2 = in.readString();
            locality = in.readString();
            sublocality = in.readString();
            neighborhood = in.readString();
            route = in.readString();
        }
    }

    public static class CoverPhoto {
        public String base_url;
        public String filename;
        public CropDetails crop;

        /**
         * Same URL scheme as BasePhoto.getFullUrl; crop is not applied to the URL.
         */
        public String getFullUrl(PhotoSize size) {
            return base_url + "/" + Constants.SIZE_PATHS[size.ordinal()] + "/" + filename;
        }
    }

    public static class CropDetails {
        public double x1;
        public double y1;
        public double x2;
        public double y2;
    }

    /**
     * created stays a String here, not a Date, so it is parceled as text.
     */
    public static class CheckInStatus implements Parcelable {
        public String name;
        public String created;
        public int type;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes created before name; the constructor below reads them in that same order.
            parcel.writeString(created);
            parcel.writeString(name);
            parcel.writeInt(type);
        }

        public static final Creator<CheckInStatus> CREATOR = new Creator<CheckInStatus>() {

            @Override
            public CheckInStatus[] newArray(int size) {
                return new CheckInStatus[size];
            }

            @Override
            public CheckInStatus createFromParcel(Parcel source) {
                return new CheckInStatus(source);
            }
        };

        private CheckInStatus(Parcel in) {
            created = in.readString();
            name = in.readString();
            type = in.readInt();
        }

    }

    public static class Person implements Identifiable {
        public String id;
        public int permissions;
        public int type;

        /**
         * Values for the type field; nothing in this class checks that type holds one of them.
         */
        public static final int TYPE_ZENNERIX_USER = 1;
        public static final int TYPE_FB = 2;
        public static final int TYPE_EMAIL = 3;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }
    }

    /**
     * Despite its name it does not extend BaseResponse; it is the element type of
     * SearchPeopleResponse.accounts.
     */
    public static class AddFriendPersonResponse implements Identifiable {

        public String id;

        public String af_id;

        public String username;

        public String email;

        public String first_name;

        public String last_name;

        public String profile_pic;

        public String city;

        public String state;

        public String followed_status;

        /**
         * Null and "0" give false; any other value, including "" or "2", counts as followed.
         */
        public boolean isFollowed(){
            return followed_status != null && !followed_status.equals("0");
        }

        public String phone;

        public String facebook_id;

        public String googleplus_id;

        public String amazon_id;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            // Reads this.id directly, so a null id throws NullPointerException just as the getId()
            // form does in the other classes.
            return this.id.equals(id);
        }
    }

    /**
     * A category tree: each Category may hold child categories in children, parceled recursively.
     */
    public static class Category implements Identifiable, Parcelable {
        public String id;
        public String name;
        public int status;
        public int parent;
        public String image;
        public int created_by;
        public Date created;
        public Date modified;
        public List<Category> children;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the scalar fields, both dates as millis with 0 for null, then the child count
         * followed by each child.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeInt(status);
            parcel.writeInt(parent);
            parcel.writeString(image);
            parcel.writeInt(created_by);
            parcel.writeLong(created != null ? created.getTime() : 0);
            parcel.writeLong(modified != null ? modified.getTime() : 0);
            // Each child goes through writeParcelable, which calls this same method, so a nested
            // tree is written depth-first; a null list is written as count 0.
            if (children != null) {
                parcel.writeInt(children.size());
                for (int counter = 0; counter < children.size(); counter++) {
                    parcel.writeParcelable(children.get(counter), i);
                }
            } else {
                parcel.writeInt(0);
            }
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }

            @Override
            public Category createFromParcel(Parcel source) {
                return new Category(source);
            }
        };

        private Category(Parcel in) {
            id = in.readString();
            name = in.readString();
            status = in.readInt();
            parent = in.readInt();
            image = in.readString();
            created_by = in.readInt();
            long millis = in.readLong();
            if (millis != 0) {
                created = new Date();
                created.setTime(millis);
            }
            millis = in.readLong();
            if (millis != 0) {
                modified = new Date();
                modified.setTime(millis);
            }
            // Reads the count first, then exactly that many children; children is always created,
            // so a null list before parceling comes back empty.
            int listSize = in.readInt();
            children = new ArrayList<Category>();
            for (int counter = 0; counter < listSize; counter++) {
                // The Category class loader lets Parcel find CREATOR for each nested child.
                children.add((Category) in.readParcelable(Category.class.getClassLoader()));
            }
        }

    }

    public static class SearchPeopleResponse extends BaseResponse {
        public List<AddFriendPersonResponse> accounts;
    }

    public static class RetrieveFirebaseAuthTokenResponse extends BaseResponse {
        public String token;
    }

    public static class GetCategories extends BaseResponse {
        public List<Category> categories;
    }

    public static class GetAccountPermissions extends BaseResponse {
        public AccountType account_type;
    }

    public static class AccountType {
        public String name;
        /**
         * Two levels of String keys with untyped leaves; with Gson's default handling, JSON
         * numbers stored as Object arrive as Double.
         */
        public HashMap<String, HashMap<String, Object>> settings;
    }

    public static class Access implements Parcelable {
        /**
         * The status text this class names as valid; nothing in this class compares against it.
         */
        public static final String VALID = "valid";
        public String status;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(status);
        }

        public static final Creator<Access> CREATOR = new Creator<Access>() {

            @Override
            public Access[] newArray(int size) {
                return new Access[size];
            }

            @Override
            public Access createFromParcel(Parcel source) {
                return new Access(source);
            }
        };
        private Access (Parcel in) {
            status = in.readString();
        }
    }

    /**
     * Carries the key and account on top of the BaseResponse fields, with checked_in_event null
     * when absent.
     */
    public static class Login extends BaseResponse {
        public String key;
        public Account account;
        public com.zennerix.model.event.Event checked_in_event;
    }

    /**
     * Not a BaseResponse: error here is a map of String to String and status a primitive int,
     * which clash with BaseResponse's String error and Integer status.
     */
    public static class Register {
        public Account account;
        public com.zennerix.model.event.Event checked_in_event;
        public String key;
        public int status;
        public Map<String, String> error;
    }

    public static class GetComments extends BaseResponse {
        public List<Comment> comments;
        public int items;
        public int total;
    }

    public static class PostComment extends BaseResponse {
        public String id;
    }

    /**
     * id maps onto comment_id and account_fk onto user_id; getId returns the comment id, not the
     * author's.
     */
    public static class Comment implements Identifiable {
        @SerializedName("id")
        public String comment_id;
        public String content;
        public Date created;

        @SerializedName("account_fk")
        public String user_id;
        public String username;
        public String first_name;
        public String last_name;
        public String profile_pic;

        @Override
        public String getId() {
            return comment_id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }
    }

    public static class PrivacyPolicy {
        public String url;
    }

    /**
     * Standalone like VoteResult's own fields; status is a primitive and reads 0 when the key is
     * missing.
     */
    public static class VoteResult {
        public int status;
        public String success;
        public int like_aggr;
    }

    public static class GetEvents extends BaseResponse {
        public List<com.zennerix.model.event.Event> events;
        public Date now;
        /**
         * Reuses Location, so its JSON uses the lat and lng keys.
         */
        public Location location;
        public int total;
    }

    /**
     * Carries only username through a Parcel.
     */
    public static class Contributor implements Parcelable {
        public String username;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(username);
        }

        public static final Creator<Contributor> CREATOR = new Creator<Contributor>() {

            @Override
            public Contributor[] newArray(int size) {
                return new Contributor[size];
            }

            @Override
            public Contributor createFromParcel(Parcel source) {
                return new Contributor(source);
            }
        };
        private Contributor (Parcel in) {
            username = in.readString();
        }
    }

    public static class ProductResponse extends BaseResponse {
        public List<Product> products;

    }

    public static class Product implements Parcelable {
        public String name;
        public String image;
        public String redirect;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(image);
            parcel.writeString(redirect);
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }

            @Override
            public Product createFromParcel(Parcel source) {
                return new Product(source);
            }
        };

        /**
         * Reads name, image and redirect in the order writeToParcel writes them.
         */
        private Product(Parcel in) {
            name = in.readString();
            image = in.readString();
            redirect = in.readString();
        }
    }

    public static class ProductSpacing implements Parcelable {
        public int interval;
        public int offset;
        public int count;
        public String size;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Three ints then a String; the constructor below reads them in this order.
            parcel.writeInt(interval);
            parcel.writeInt(offset);
            parcel.writeInt(count);
            parcel.writeString(size);
        }

        public static final Creator<ProductSpacing> CREATOR = new Creator<ProductSpacing>() {

            @Override
            public ProductSpacing[] newArray(int size) {
                return new ProductSpacing[size];
            }

            @Override
            public ProductSpacing createFromParcel(Parcel source) {
                return new ProductSpacing(source);
            }
        };

        private ProductSpacing(Parcel in) {
            interval = in.readInt();
            offset = in.readInt();
            count = in.readInt();
            size = in.readString();
        }
    }

    /**
     * Inside this class the simple names Contributor, Event and Story mean the nested classes
     * declared here, not Responses.Contributor or the model Event and Story types.
     */
    public static class TellStoryRequestRaw {
        public Inviter inviter;
        public Contributor contributor;
        public Event event;
        public Story eventstory;

        public static class Inviter {
            /**
             * Account id of the inviter, kept under its raw JSON key name.
             */
            public String account_fk;
            public String username;
            public String profile_pic;
        }

        public static class Event {
            public String id;
            public String name;
        }

        public static class Story {
            public String id;
        }

        public static class Contributor {
            public String id;
            public String account_fk;
            public String username;
            public String profile_pic;
            public Permissions permissions;
            public Data data;
            public Date invite_date;
            public Date decline_date;

            public static class Permissions {
                public String role;
                public String commentary;
            }

            public static class Data {
                public String message;
            }
        }
    }

    /**
     * Adds nothing; only the BaseResponse fields are read from the reply.
     */
    public static class Flag extends BaseResponse{}

    public static class GetFlagReasons extends BaseResponse {
        public List<FlagReason> reasons;
    }

    public static class FlagReason {
        public int id;
        public String description;
    }

    public static class FollowUser extends BaseResponse {
        public FollowedAccount followed_account;
    }

    /**
     * Identified by id; a null id makes includesIdentifier throw NullPointerException.
     */
    public static class FollowedAccount implements Identifiable {
        public String id;
        public String username;
        public String first_name;
        public String last_name;
        public String email;
        public String profile_pic;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

    }

    public static class BlockedUsersResponse extends BaseResponse {
        public List<BlockedUser> blocks;
    }

    /**
     * Identified by account_fk, so matching is by the blocked account.
     */
    public static class BlockedUser implements Identifiable {
        public String account_fk;
        public String username;
        public String profile_pic;
        public Date created;

        @Override
        public String getId() {
            return account_fk;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

        /**
         * Copies every field; created is rebuilt as a new Date so the copy's date can change on
         * its own, and a null date stays null.
         */
        public static BlockedUser newInstance(BlockedUser user) {
            BlockedUser newUser = new BlockedUser();
            newUser.account_fk = user.account_fk;
            newUser.profile_pic = user.profile_pic;
            newUser.username = user.username;
            newUser.created = user.created != null ? new Date(user.created.getTime()) : null;
            return newUser;
        }
    }

    public static class GetFollowing extends BaseResponse {
        public List<FollowedUser> following;
    }

    public static class GetFollowers extends BaseResponse {
        public List<FollowedUser> followers;
    }

    public static class FollowedUser implements Identifiable {
        public String id;
        public String username;
        public String first_name;
        public String last_name;
        public String email;
        public String profile_pic;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean includesIdentifier(String id) {
            return getId().equals(id);
        }

        /**
         * Copies the six shared identity fields from an Account; account must be non-null, and the
         * remaining Account fields are dropped.
         */
        public static FollowedUser followedUserFromUserAccount (Account account) {
            FollowedUser fu = new FollowedUser();
            fu.id = account.id;
            fu.username = account.username;
            fu.first_name = account.first_name;
            fu.last_name = account.last_name;
            fu.email = account.email;
            fu.profile_pic = account.profile_pic;
            return fu;
        }
    }

    public static class GetTellStoryInvitesResponse extends BaseResponse {
        public List<TellStoryRequestRaw> invites;
    }

    public static class GetGeofiltersResponse extends BaseResponse {
        /**
         * The name equals the field name, so this keeps the JSON key fixed even if the field is
         * renamed.
         */
        @SerializedName("geofilters")
        public List<GeofilterPicture> geofilters;
    }

    public static class GetEventPlot extends BaseResponse {
        public PlotEvent event;
    }

    public static class GetInviteeGroupsResponse extends BaseResponse {
        public List<InviteeGroupDataObject> groups;
    }
}
