/*
 * Declares the app's HTTP contract with its backend as a Retrofit interface, together with the
 * request-body classes those calls send. A caller creates a body, fills its public fields, and
 * passes it with the header strings and a callback to the matching method; Retrofit's generated
 * implementation turns the body into JSON and the reply into the named Responses type. Many bodies
 * wrap their fields in one capitalized member such as Data, Comment or Vote, so the JSON has a
 * single outer key whose spelling is part of the wire format. Form-encoded and multipart methods
 * send named fields instead of a JSON body. Nothing here keeps state, and the caller supplies the
 * tokens on each call.
 */
package com.zennerix.restapi;

import com.google.gson.annotations.SerializedName;
import com.zennerix.model.ChangePassword;
import com.zennerix.model.ForgotPassword;
import com.zennerix.model.geofence.GeofenceSaveObject;
import com.zennerix.util.GsonUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit 1 service. Each method returns void and takes a Callback last, so the call runs
 * asynchronously and its result arrives only through that callback. Every request sends User-Agent
 * and X-APP-TOKEN. All calls except sign-in, registration, password recovery and terms also send
 * X-AUTH-TOKEN. Retrofit omits a header whose value is null.
 */
public interface ZenneRixService {
    /**
     * Body for getPrivateEvent, sent as {"Data":{"password":"..."}}. Gson uses the field name as
     * the key, so renaming Data changes what the server receives. Nested classes of an interface
     * are implicitly public and static, so callers can build it with new
     * ZenneRixService.GetSingleEventBody().
     */
    class GetSingleEventBody extends BaseRequestBody {
        public Params Data;

        public static class Params {
            public String password;
        }
    }

    /**
     * Body for eventActivity, shaped {"Activity":{"event_id":"...","type":n}}. Because type is a
     * primitive int, Gson writes it even when the caller never sets it, so an unset type goes out
     * as 0.
     */
    class EventActivityBody extends BaseRequestBody {
        public Params Activity;

        public static class Params {
            public String event_id;
            public int type;
        }
    }

    /**
     * Shares the /photo/delete endpoint with DeletePhotoBody. On the wire the only difference is
     * that Data.id is a JSON array, as in {"Data":{"id":["a","b"]}}, rather than the single string
     * {"Data":{"id":"a"}}.
     */
    class DeleteMultiplePhotosBody extends BaseRequestBody {
        public Params Data;

        public static class Params {
            public List<String> id;
        }

    }
    /**
     * Single-photo form of the delete body. Its Params class is separate from the one in
     * DeleteMultiplePhotosBody, so the id types can differ.
     */
    class DeletePhotoBody extends BaseRequestBody {
        public Params Data;

        static public class Params {
            public String id;
        }
    }

    // post these to /photo/delete
    @POST("/photo/delete")
    void deletePhoto(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body DeletePhotoBody body,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * Same path and response type as deletePhoto. Which request is sent depends only on which
     * method is called, and so on which body type is passed.
     */
    @POST("/photo/delete")
    void deleteMultiplePhotos(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body DeleteMultiplePhotosBody body,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * Body for deleteComment, shaped {"Comment":{"id":"...","type":n}}. The int type travels next
     * to id, and an unset value is sent as 0.
     */
    class DeleteCommentBody extends BaseRequestBody {
        public Params Comment;

        static public class Params {
            public String id;
            public int type;
        }
    }

    // post these to /comment/delete
    @POST("/comment/delete")
    void deleteComment(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body DeleteCommentBody body,
            Callback<Responses.BaseResponse> callback
    );

    // post these to /account/delete
    @POST("/account/delete")
    void deleteAccount(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.BaseResponse> callback
    );




    /**
     * Flat body with no wrapper key, sent as {"token":"...","secret":"..."}. Both values are
     * passed through unchanged.
     */
    class SetDropboxTokenBody extends BaseRequestBody {
        public String token;
        public String secret;
    }
    /**
     * Every path in this interface starts with "/" and is appended to the endpoint configured on
     * the RestAdapter. Calls under /api and calls without that prefix therefore share one base
     * URL.
     */
    @POST("/api/account/credentials/dropbox")
    void setDropboxToken(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body SetDropboxTokenBody body,
            Callback<Responses.BaseResponse> callback
    );



    /**
     * The body type is declared near the end of the interface. Java resolves member types
     * regardless of their position, so the order of declarations here does not matter.
     */
    @POST("/api/upload/event_ids")
    void getAutoCheckInEventIds(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body GetAutoCheckInEventIdsBody body,
            Callback<Responses.GetAutoCheckedInEventIds> callback
    );




    /**
     * Flat event body: unlike most bodies here, its fields sit at the top level of the JSON, with
     * no wrapper object. saveEvent and createQuickstartEvent both return Responses.SaveEvent.
     */
    class SaveEventRequest extends BaseRequestBody {
        public int category;
        /**
         * The start and end dates are plain strings sent exactly as given. Nothing in this class
         * checks their format or order.
         */
        public String date_end;
        public String date_start;
        /**
         * The geofence is serialized as a nested JSON object made from the fields of
         * GeofenceSaveObject.
         */
        public GeofenceSaveObject geofence;
        /**
         * The primitive doubles and ints in this class are written even when unset, as 0.0 or 0.
         */
        public double gps_range;
        public String id;
        @SerializedName("private") public int isPrivate;
        public double meta_lat;
        public double meta_long;
        public String name;
        public String password;
        public int status;
        public int visible;
        /**
         * Invitees go as an array of Person objects at the top level of the body. EventInviteBody
         * instead nests them under Invite.
         */
        public List<Responses.Person> invitees;
    }

    // post these to /event/save
    @POST("/event/save")
    void saveEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body SaveEventRequest body,
            Callback<Responses.SaveEvent> callback
    );

    /**
     * Flat body for the Dropbox copy call. ids becomes a JSON array next to event_id and select.
     */
    class ShareToDropboxBody extends BaseRequestBody {
        public String event_id;
        public List<String> ids;
        public String select;
    }
    @POST("/dropbox/copyeventphotos")
    void shareEventToDropbox(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body ShareToDropboxBody body,
            Callback<Responses.BaseResponse> callback
    );


    /**
     * GET with one path segment and two query values. For example, id "e1", list "a" and app "b"
     * give /event/download/e1?list=a&app=b, with the query pairs in parameter order.
     */
    @GET("/event/download/{id}")
    void shareEventToApp(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("list") String list,
      @Query("app") String app,
      @Path("id") String id,
      Callback<Responses.BaseResponse> callback
    );



    /**
     * radius is a boxed Double so that it can be null, and Retrofit leaves a null query value out
     * of the URL. latitude and longitude are primitives and are therefore always sent. Example:
     * 1.5, 2.0 and null give ?latitude=1.5&longitude=2.0.
     */
    @GET("/leaderboard/photos/recent")
    void getLeaderboardPhotosRecent(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("latitude") double latitude,
      @Query("longitude") double longitude,
      @Query("radius") Double radius,
      Callback<Responses.GetPhotos> callback
    );


    /**
     * Same query shape and response type as the recent-photos call; only the path differs.
     */
    @GET("/leaderboard/photos/popular")
    void getLeaderboardPhotosPopular(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("latitude") double latitude,
      @Query("longitude") double longitude,
      @Query("radius") Double radius,
      Callback<Responses.GetPhotos> callback
    );


    /**
     * Same location query as the photo leaderboards, but the result is parsed as
     * Responses.GetEvents.
     */
    @GET("/leaderboard/events/popular")
    void getLeaderboardEventsPopular(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("latitude") double latitude,
      @Query("longitude") double longitude,
      @Query("radius") Double radius,
      Callback<Responses.GetEvents> callback
    );

    /**
     * UpdateAccountBody is declared further down. Its private_account field goes out under the key
     * "private".
     */
    @POST("/account/update")
    void updateAccount(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body UpdateAccountBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Flat body {"account_id":"...","message":"..."}. It is posted to the chat notification path.
     */
    class ChatPostedBody extends BaseRequestBody {
        public String account_id;
        public String message;
    }

    /**
     * The reply carries only the base response type, so no data from the posted message comes back
     * through it.
     */
    @POST("/notification/chat")
    void postChat(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body ChatPostedBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Authenticated password change that sends X-AUTH-TOKEN and a ChangePasswordBody.
     * submitPassword instead posts to /auth/change_password without X-AUTH-TOKEN, using a
     * different body type.
     */
    @POST("/account/change_password")
    void changePassword(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body ChangePasswordBody body,
      Callback<Responses.BaseResponse> callback
    );




    /**
     * Takes no query or path values. The list returned depends only on the headers.
     */
    @GET("/eventstory")
    void getEventStories(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetEventStoriesResponse> callback
    );

    /**
     * Both this method and getEventStoryForStoryId take an id in the path, but the paths differ
     * (/eventstory/export/{id} versus /eventstory/{id}), and so do their response types. Swapping
     * them compiles but calls the other endpoint.
     */
    @GET("/eventstory/export/{id}")
    void getEventStory(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String id,
      Callback<Responses.StoryResponse> callback
    );

    /**
     * Returns Responses.SingEventStoryResponse, which is a different type from the StoryResponse
     * of the export call.
     */
    @GET("/eventstory/{id}")
    void getEventStoryForStoryId(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String id,
      Callback<Responses.SingEventStoryResponse> callback
    );



    @GET("/eventstory/contributing/account/{account_id}")
    void getCollaborationStories(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("account_id") String accountId,
      Callback<Responses.GetContributionStoriesResponse> callback
    );

    /**
     * offset and limit are primitive ints and are sent on each call, so paging always has explicit
     * bounds.
     */
    @GET("/geofilterpic/index/standard")
    void getGlobalGeofilters(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("offset") int offset,
      @Query("limit") int limit,
      Callback<Responses.GetGeofiltersResponse> callback
    );

    /**
     * This endpoint uses the query keys "lat" and "long", where the leaderboard calls use
     * "latitude" and "longitude". Caller code copied between them must keep the right keys. The
     * Java parameter is named longitude because long is a keyword.
     */
    @GET("/geofilter/search/location")
    void getAvailableGeofilters(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("lat") double lat,
      @Query("long") double longitude,
      @Query("offset") int offset,
      @Query("limit") int limit,
      Callback<Responses.GetGeofiltersResponse> callback
    );

    /**
     * The received, sent and completed invite calls differ only in their final path segment and
     * share one response type.
     */
    @GET("/eventstory/invites/received")
    void getReceivedTellStoryInvites(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetTellStoryInvitesResponse> callback
    );
    @GET("/eventstory/invites/sent")
    void getSentTellStoryInvites(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetTellStoryInvitesResponse> callback
    );
    @GET("/eventstory/invites/completed")
    void getCompletedTellStoryInvites(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetTellStoryInvitesResponse> callback
    );


    /**
     * Flat body with a nested permissions object. The permissions field is package-private, but
     * Gson reflects over fields whatever their access, so it is still serialized.
     */
    class UpdateCollaboratorForStoryBody extends BaseRequestBody {
        public String eventstorycontributor_id;
        public String message;
        /**
         * Carries only commentary. The Permissions class in AddStoryContributorBody also carries
         * role.
         */
        static public class Permissions {
            public String commentary;
        }
        Permissions permissions;
    }
    @POST("/eventstory/contributor/update")
    void updateCollaboratorForEventStory(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body UpdateCollaboratorForStoryBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Flat body {"id":"..."} for declining a story invite.
     */
    class DeclineStoryRequestBody extends BaseRequestBody {
        public String id;
    }
    @POST("/eventstory/invite/decline")
    void declineTellStoryRequest(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body DeclineStoryRequestBody body,
      Callback<Responses.BaseResponse> callback
    );


    /**
     * Mixed shape: source is a top-level key next to the Block wrapper, as in
     * {"source":"...","Block":{"id":"...","value":"..."}}. value is a String, not a boolean.
     */
    class BlockBody extends BaseRequestBody {
        public String source;
        public Params Block;

        static public class Params {
            public String id;
            public String value;
        }
    }
    /**
     * The reply is the base response type, so a caller that wants the updated list of blocked
     * users needs getBlockedUsers.
     */
    @POST("/block/submit")
    void blockAccount(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body BlockBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Lists stories from followed accounts. No paging values are sent.
     */
    @GET("/mystory/following")
    void getFriendsStories(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetFriendsStoriesResponse> callback
    );

    /**
     * The account id goes in the path. The reply is parsed as MyStoryResponse.
     */
    @GET("/mystory/account/{id}")
    void getMyStory(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String id,
      Callback<Responses.MyStoryResponse> callback
    );

    /**
     * Does not extend BaseRequestBody, so toString gives Object's default text rather than JSON.
     * The JSON sent is unaffected because Gson reads the fields directly.
     */
    class PublishEventStoryBody {
        public String id;
    }
    /**
     * The reply is parsed as PublishStoryResponse and not as the base response type.
     */
    @POST("/eventstory/publish")
    void publishEventStory(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body PublishEventStoryBody body,
      Callback<Responses.PublishStoryResponse> callback
    );


    /**
     * Plain authenticated GET with no parameters. The token comes back in the response object.
     */
    @GET("/firebase/token/auth")
    void retrieveFirebaseAuthToken(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.RetrieveFirebaseAuthTokenResponse> callback
    );


    /**
     * Like PublishEventStoryBody, it stands outside the BaseRequestBody hierarchy. Its only field
     * is event_id.
     */
    class EventStoryBody {
        public String event_id;
    }
    /**
     * Returns the same StoryResponse type as the export call, so one parser handles both.
     */
    @POST("/eventstory/new")
    void createNewEventStory(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body EventStoryBody body,
      Callback<Responses.StoryResponse> callback
    );

    /**
     * Outside the BaseRequestBody hierarchy. Its permissions object has both commentary and role,
     * and all of its fields are public.
     */
    class AddStoryContributorBody {
        public String contributor_account_id;
        public String eventstory_id;
        public String message;
        static public class Permissions {
            public String commentary;
            public String role;
        }
        public Permissions permissions;
    }

    /**
     * Adds a contributor by account id to the story given by eventstory_id. The message is sent
     * along with it.
     */
    @POST("/eventstory/contributor/add")
    void addStoryContributor(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body AddStoryContributorBody body,
      Callback<Responses.BaseResponse> callback
    );



    /**
     * The Java parameter order here is offset, then limit, while searchPeople takes limit, then
     * offset. Both are ints, so mixing them up compiles and silently changes the paging. The
     * search text is sent under the key search_value.
     */
    @GET("/api/search/events/name")
    void searchEvents(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("search_value") String name,
      @Query("search_field") String search_field,
      @Query("sort_by") String sort_by,
      @Query("sort_dir") String sort_dir,
      @Query("offset") int offset,
      @Query("limit") int limit,       //IRL: how many events to get
      Callback<Responses.GetEvents> callback
    );

    /**
     * searchField comes before query here, but the query keys are fixed by the annotations, so the
     * URL is correct whatever the argument order.
     */
    @GET("/search/accounts")
    void searchPeople(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("search_field") String searchField,
      @Query("search_value") String query,
      @Query("sort_by") String sort_by,
      @Query("sort_dir") String sort_dir,
      @Query("limit") int limit,
      @Query("offset") int offset,
      Callback<Responses.SearchPeopleResponse> callback
    );

    /**
     * Mixed shape: key sits at the top level next to the Token wrapper, as in
     * {"key":"...","Token":{"token":"...","app":"..."}}.
     */
    class SetUserTokenBody extends BaseRequestBody {
        public String key;
        public Params Token;
        static public class Params {
            public String token;
            public String app;
        }
    }
    /**
     * The reply is the base response type, so the server returns no token data through this call.
     */
    @POST("/token/set")
    void setUserToken(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body SetUserTokenBody body,
      Callback<Responses.BaseResponse> callback
    );


    /**
     * Fetches the saved invitee groups. There are no paging parameters.
     */
    @GET("/account/groups")
    void getInviteeGroups(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetInviteeGroupsResponse> callback
    );



    /**
     * Flat body. account_id is a list and becomes a JSON array, e.g.
     * {"account_id":["a","b"],"name":"...","type":"..."}.
     */
    class SaveInviteeGroupBody extends BaseRequestBody {
        public List<String> account_id;
        public String name;
        public String type;
    }
    /**
     * Posts SaveInviteeGroupBody. The reply is the base response type, so the new group's data
     * does not come back through it.
     */
    @POST("/group/save")
    void saveInviteeGroup(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body SaveInviteeGroupBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * DELETE with the group id in the path and no body.
     */
    @DELETE("/group/delete/{id}")
    void deleteInviteeGroup(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String id,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * String query values that are null are left out of the URL, while photo_hits and offset are
     * primitives and are always present.
     */
    @GET("/photo/get")
    void getPhotos(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("view") String view,
      @Query("photo_sort") String photoSort,
      @Query("photo_sort_dir") String photoSortDir,
      @Query("event_id") String eventId,
      @Query("account_id") String accountId,
      @Query("photo_hits") int photoHits,
      @Query("offset") int offset,
      @Query("type") String type,
      Callback<Responses.GetEventPhotos> callback
    );


    /**
     * Only an offset is sent, so the page size is decided by the server.
     */
    @GET("/photo/mygallery")
    void getMyGalleryPhotos(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("offset") int offset,
      Callback<Responses.GetMyGalleryPhotos> callback
    );

    /**
     * Fetches one photo by path id. The reply is parsed as RefreshPhoto.
     */
    @GET("/photo/view/{id}")
    void refreshPhoto(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String id,
      Callback<Responses.RefreshPhoto> callback
    );



    /**
     * Photo and event comments share the offset/limit query and the GetComments response. Only the
     * path prefix differs.
     */
    @GET("/photo/comments/{id}")
    void getPhotoComments(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String photoId,
      @Query("offset") int offset,
      @Query("limit") int limit,
      Callback<Responses.GetComments> callback
    );

    @GET("/event/comments/{id}")
    void getEventComments(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String eventId,
      @Query("offset") int offset,
      @Query("limit") int limit,
      Callback<Responses.GetComments> callback
    );

    /**
     * Lists the events linked to a photo. It pairs with linkPhoto and unlinkEventFromPhoto.
     */
    @GET("/photo/events/{id}")
    void getPhotoLinkedEvents(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String photoId,
      Callback<Responses.GetPhotoLinkEvents> callback
    );


    /**
     * The Java parameter is called caller_account_id, but it fills the {id} placeholder. The name
     * has no effect on the URL.
     */
    @GET("/profile/followers/{id}")
    void getFollowers(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String caller_account_id,
      Callback<Responses.GetFollowers> callback
    );

    /**
     * Same shape as getFollowers, with its own path and response type.
     */
    @GET("/profile/following/{id}")
    void getFollowing(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String caller_account_id,
      Callback<Responses.GetFollowing> callback
    );


    /**
     * Shaped {"Prefs":{"auto_check_in":"..."}}. The preference is sent as a string, not as a JSON
     * boolean.
     */
    class UpdateAutoCheckInBody extends BaseRequestBody {
        public Params Prefs;

        public static class Params {
            public String auto_check_in;
        }
    }
    /**
     * The reply is the base response type, so the stored preference is not returned through this
     * call.
     */
    @POST("/api/account/prefs")
    void updateAutoCheckInValue(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body UpdateAutoCheckInBody body,
      Callback<Responses.BaseResponse> callback
    );



    /**
     * The profile id goes in the path. The result is parsed as GetProfile.
     */
    @GET("/profile/details/{id}")
    void getProfile(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String profileId,
      Callback<Responses.GetProfile> callback
    );

    /**
     * filter is a string query that is left out when null, while event_hits and offset are always
     * sent.
     */
    @GET("/profile/events/{id}")
    void getProfileEvents(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Path("id") String profileId,
      @Query("filter") String filter,
      @Query("event_hits") int event_hits,
      @Query("offset") int offset,
      Callback<Responses.GetEvents> callback
    );


    /**
     * Fetches the list of flag reasons. No parameters beyond the headers are sent.
     */
    @GET("/flag/reasons")
    void getFlagReasons(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      Callback<Responses.GetFlagReasons> callback
    );



    /**
     * Linking nests its ids under Link and posts to /event/link_photo. Unlinking uses a flat body
     * on /photo/unlink, so the two bodies are not interchangeable.
     */
    class LinkPhotoBody extends BaseRequestBody {
        public Params Link;
        static public class Params {
            public String event_id;
            public String photo_id;
        }
    }
    @POST("/event/link_photo")
    void linkPhoto(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body LinkPhotoBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Flat body {"photo_id":"...","event_id":"..."}.
     */
    class UnlinkPhotoEventBody extends BaseRequestBody {
        public String photo_id;
        public String event_id;
    }
    @POST("/photo/unlink")
    void unlinkEventFromPhoto(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body UnlinkPhotoEventBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Checks an uploaded photo by its filename query. The video check uses the same shape on a
     * separate path.
     */
    @GET("/api/upload/verify")
    void getVerifyPhotoUploaded(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("filename") String filename,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Only the path differs from getVerifyPhotoUploaded.
     */
    @GET("/api/upload/verify_video")
    void getVerifyVideoUploaded(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Query("filename") String filename,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Shaped {"Invite":{"event_id":"...","invitees":[...]}}, with each Person serialized from its
     * own fields.
     */
    class EventInviteBody extends BaseRequestBody {
        public Params Invite;
        public static class Params {
            public String event_id;
            public List<Responses.Person> invitees;
        }
    }
    @POST("/event/invite")
    void inviteToEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body EventInviteBody body,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * Removes one account from an event. The body is
     * {"Uninvite":{"account_id":"...","event_id":"..."}}.
     */
    class EventUnInviteBody extends BaseRequestBody {
        public Params Uninvite;

        public static class Params {
            public String account_id;
            public String event_id;
        }
    }
    @POST("/event/uninvite")
    void unInviteFromEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body EventUnInviteBody body,
            Callback<Responses.BaseResponse> callback
    );



    /**
     * The event id goes in the path. The invitee list comes back as GetEventInvitees.
     */
    @GET("/event/invitees/{id}")
    void getEventInvitees(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String eventId,
            Callback<Responses.GetEventInvitees> callback
    );

    /**
     * Form-encoded, not JSON. The int status is written as text, e.g. event_id=e1&status=2 in the
     * request body.
     */
    @FormUrlEncoded
    @POST("/event/update_status")
    void updateEventStatus(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Field("event_id") String eventId,
            @Field("status") int status,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * The event id goes in the path. The result is parsed as ProductResponse.
     */
    @GET("/event/products/{id}")
    void getEventProducts(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String eventId,
            Callback<Responses.ProductResponse> callback
    );

    /**
     * The event id goes in the path. The result is parsed as GetEventPlot.
     */
    @GET("/event/plot/{id}")
    void getEventPlot(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String eventId,
            Callback<Responses.GetEventPlot> callback
    );

    /**
     * The event id goes in the path. The result is parsed as GetEventLikes.
     */
    @GET("/event/likes/{id}")
    void getEventLikes(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String eventId,
            Callback<Responses.GetEventLikes> callback
    );



    /**
     * Shaped
     * {"Cover":{"crop":{"x1":...,"x2":...,"y1":...,"y2":...},"event_id":"...","photo_id":"..."}}.
     * The crop box travels as four doubles.
     */
    class SetEventCoverPhotoBody extends BaseRequestBody {
        public Params Cover;
        static public class Params {
            public CropDetails crop;
            public String event_id;
            public String photo_id;
        }
        /**
         * Corner coordinates of the crop. Any coordinate the caller leaves unset is sent as 0.0,
         * and nothing here checks that x1 is below x2 or y1 below y2.
         */
        static public class CropDetails {
            public double x1;
            public double x2;
            public double y1;
            public double y2;
        }
    }
    /**
     * Posts SetEventCoverPhotoBody. The reply is the base response type.
     */
    @POST("/event/update_cover")
    void setEventCoverPhoto(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body SetEventCoverPhotoBody body,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * DELETE with the event id in the path. It sends no body.
     */
    @DELETE("/event/delete/{id}")
    void deleteEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String id,
            Callback<Responses.BaseResponse> callback
    );


    /**
     * Logout is a GET that sends the auth token header. The reply is parsed as the base response
     * type.
     */
    @GET("/auth/logout")
    void logout(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * Public events are read with a GET and optional sort queries. getPrivateEvent reaches the
     * same path with a POST carrying the password, and both parse into GetSingleEvent.
     */
    @GET("/event/view/{id}")
    void getPublicEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("id") String id,
            @Query("photo_sort") String photoSort,
            @Query("photo_sort_dir") String photoSortDir,
            Callback<Responses.GetSingleEvent> callback
    );

    /**
     * POST form of the event view. The password goes in the JSON body, not in the URL.
     */
    @POST("/event/view/{id}")
    void getPrivateEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body GetSingleEventBody body,
            @Path("id") String id,
            Callback<Responses.GetSingleEvent> callback
    );

    /**
     * Form-encoded sign-in with the Amazon id, name and email. There is no password field.
     */
    @POST("/auth/login_amzn")
    @FormUrlEncoded
    void loginWithAmazon(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("amazon_id") String amazonId,
            @Field("name") String name,
            @Field("email") String email,
            Callback<Responses.Login> callback
    );

    /**
     * All three registration methods post to /auth/register. This one adds facebook_id to the
     * shared account fields.
     */
    @POST("/auth/register")
    @FormUrlEncoded
    void registerWithFacebookId(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("facebook_id") String facebookId,
            @Field("email") String email,
            @Field("password") String password,
            @Field("confirm_password") String confirmPassword,
            @Field("username") String username,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            Callback<Responses.Register> callback
    );

    /**
     * Same fields as the Facebook variant, with amazon_id in place of facebook_id.
     */
    @POST("/auth/register")
    @FormUrlEncoded
    void registerWithAmazonId(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("amazon_id") String amazonId,
            @Field("email") String email,
            @Field("password") String password,
            @Field("confirm_password") String confirmPassword,
            @Field("username") String username,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            Callback<Responses.Register> callback
    );

    /**
     * The plain registration is the only variant that sends city and the only one without a
     * provider id.
     */
    @POST("/auth/register")
    @FormUrlEncoded
    void register(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("email") String email,
            @Field("password") String password,
            @Field("confirm_password") String confirmPassword,
            @Field("username") String username,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("city") String city,
            Callback<Responses.Register> callback
    );

    /**
     * Fetches the event categories. There are no parameters beyond the headers.
     */
    @GET("/event/category")
    void getCategories(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.GetCategories> callback
    );

    /**
     * Form-encoded sign-in that sends the fields "login" and "password". The callback parameter is
     * named response, but it works like every other callback here.
     */
    @FormUrlEncoded
    @POST("/auth/login")
    void login(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("login") String login,
            @Field("password") String password,
            Callback<Responses.Login> response
    );

    /**
     * updateFbId is sent as a string form field, not as a boolean.
     */
    @FormUrlEncoded
    @POST("/auth/login_fb")
    void loginWithFacebook(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Field("facebook_id") String facebookId,
            @Field("email") String email,
            @Field("updateFbId") String updateFbId,
            Callback<Responses.Login> response
    );

    /**
     * Unauthenticated. The body is the model ForgotPassword object, not a BaseRequestBody
     * subclass.
     */
    @POST("/auth/forgot_password")
    void forgotPassword(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Body ForgotPassword forgotPassword,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * Unauthenticated password change with the ChangePassword model as its body. Compare
     * changePassword above.
     */
    @POST("/auth/change_password")
    void submitPassword(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            @Body ChangePassword changePassword,
            Callback<Responses.BaseResponse> callback
    );




    /**
     * Shaped {"Follow":{"id":"...","value":"..."}}. value is a string.
     */
    class FollowUserBody extends BaseRequestBody {
        public Params Follow;

        public static class Params {
            public String id;
            public String value;
        }
    }
    /**
     * The reply is parsed as FollowUser, not as the base response type.
     */
    @POST("/follow/submit")
    void followUser(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body FollowUserBody body,
            Callback<Responses.FollowUser> callback
    );




    /**
     * Shaped {"Vote":{"id":"...","type":n,"value":"..."}}. An unset type is sent as 0.
     */
    class VoteBody extends BaseRequestBody {
        public Params Vote;

        public static class Params {
            public String id;
            public int type;
            public String value;
        }
    }
    /**
     * The result comes back as VoteResult.
     */
    @POST("/vote/submit")
    void vote(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body VoteBody body,
            Callback<Responses.VoteResult> callback
    );



    /**
     * Uses the same wrapper key, Comment, as DeleteCommentBody, and adds content.
     */
    class PostCommentBody extends BaseRequestBody {
        public Params Comment;

        public static class Params {
            public String content;
            public String id;
            public int type;
        }
    }
    /**
     * The reply is parsed as PostComment.
     */
    @POST("/comment/submit")
    void postComment(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body PostCommentBody body,
            Callback<Responses.PostComment> callback
    );


    /**
     * Shaped {"Flag":{"comment":"...","id":"...","reason":n,"type":n}}. Both ints are written even
     * when unset.
     */
    class FlagBody extends BaseRequestBody {
        public Params Flag;

        public static class Params {
            public String comment;
            public String id;
            public int reason;
            public int type;
        }
    }
    /**
     * The result comes back as Flags.Flag… rather, as Responses.Flag.
     */
    @POST("/flag/submit")
    void flag(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body FlagBody body,
            Callback<Responses.Flag> callback
    );

    /**
     * Multipart upload: the image goes as the part "userfile", with the content type taken from
     * the TypedFile, next to a "source" part.
     */
    @Multipart
    @POST("/account/profile_pic")
    void setProfilePic(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Part("source") String source,
            @Part("userfile") TypedFile image,
            Callback<Responses.BaseResponse> callback
    );

    /**
     * The account type is a path segment, e.g. "basic" gives /account/type/basic.
     */
    @GET("/account/type/{type}")
    void getAccountPermissions(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Path("type") String accountType,
            Callback<Responses.GetAccountPermissions> callback
    );

    /**
     * Fetches the signed-in account's details. No parameters beyond the headers are sent.
     */
    @GET("/account/details")
    void getAccount(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.GetAccount> callback
    );

    /**
     * Lists the accounts the user has blocked, the counterpart of blockAccount.
     */
    @GET("/account/blocks")
    void getBlockedUsers(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.BlockedUsersResponse> callback
    );

    /**
     * Unauthenticated GET. The reply is parsed as PrivacyPolicy.
     */
    @GET("/web/terms")
    void getPrivacyPolicy(
            @Header("User-Agent") String userAgent,
            @Header("X-APP-TOKEN") String appToken,
            Callback<Responses.PrivacyPolicy> callback
    );

    /**
     * Full overload of getEvents. radius is a boxed Double that is left out when null, and
     * account_id is left out when null. latitude, longitude and all the int paging values are
     * always sent.
     */
    @GET("/events/get")
    void getEvents(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Query("view") String view,
            @Query("event_sort") String event_sort,
            @Query("sort_dir") String sort_dir,
            @Query("event_hits") int event_hits,      //IRL: how many events to get
            @Query("photo_hits") int photo_hits,       //IRL: how many photos to get
            @Query("offset") int offset,
            @Query("photo_offset") int photo_offset,
            @Query("photo_sort") String photo_sort,
            @Query("photo_sort_dir") String photo_sort_dir,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("radius") Double radius,
            @Query("account_id") String account_id,
            Callback<Responses.GetEvents> callback
    );

    /**
     * Shorter overload on the same path. It sends no location, radius or account_id at all, so the
     * server applies its own defaults for them. Java picks the overload by argument count.
     */
    @GET("/events/get")
    void getEvents(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Query("view") String view,
            @Query("event_sort") String event_sort,
            @Query("sort_dir") String sort_dir,
            @Query("event_hits") int event_hits,      //IRL: how many events to get
            @Query("photo_hits") int photo_hits,       //IRL: how many photos to get
            @Query("offset") int offset,
            @Query("photo_offset") int photo_offset,
            @Query("photo_sort") String photo_sort,
            @Query("photo_sort_dir") String photo_sort_dir,
            Callback<Responses.GetEvents> callback
    );

    /**
     * Shaped {"Quickstart":{"latitude":...,"longitude":...}}. The reply is the same SaveEvent type
     * that saveEvent returns.
     */
    class CreateQuickstartEventBody extends BaseRequestBody {
        public Params Quickstart;
        static public class Params {
            public double latitude;
            public double longitude;
        }
    }
    @POST("/event/quickstart")
    void createQuickstartEvent(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body CreateQuickstartEventBody body,
            Callback<Responses.SaveEvent> callback
    );

    /**
     * Uses EventActivityBody from the top of the interface. The result comes back as
     * EventActivity.
     */
    @POST("/event/activity")
    void eventActivity(
            @Header("User-Agent") String userAgent,
            @Header("X-AUTH-TOKEN") String authToken,
            @Header("X-APP-TOKEN") String appToken,
            @Body EventActivityBody body,
            Callback<Responses.EventActivity> callback
    );

    /**
     * Body for changePassword, shaped
     * {"Data":{"old_password":"...","new_password_confirm":"...","new_password":"..."}}. Nothing
     * here checks that the new password and its confirmation match.
     */
    class ChangePasswordBody extends BaseRequestBody {
        public Params Data;
        public static class Params {
            public String old_password;
            public String new_password_confirm;
            public String new_password;
        }
    }

    /**
     * Shaped {"Update":{...}}. private_account is renamed to the JSON key "private" and sent as an
     * int.
     */
    class UpdateAccountBody extends BaseRequestBody {
        public Params Update;

        public static class Params {
            public String first_name;
            public String last_name;
            public String username;
            @SerializedName("private") public int private_account;
            public String city;
        }
    }

    /**
     * Flat body {"device_token":"...","device_id":"..."}. DeleteFirebaseTokenBody has the same
     * fields in a separate class.
     */
    class RegisterFirebaseTokenBody extends BaseRequestBody {
        public String device_token;
        public String device_id;
    }

    @POST("/api/account/credentials/firebase-device-token")
    void registerFirebasePushToken(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body RegisterFirebaseTokenBody body,
      Callback<Responses.BaseResponse> callback
    );

    /**
     * Same fields as the register body. Only the endpoint decides whether the token is added or
     * removed.
     */
    class DeleteFirebaseTokenBody extends BaseRequestBody {
        public String device_token;
        public String device_id;
    }

    /**
     * Posts the removal to its own path. The request shape is the same as for registration.
     */
    @POST("/api/account/deletecredentials/firebase-device-token")
    void deleteFirebasePushToken(
      @Header("User-Agent") String userAgent,
      @Header("X-AUTH-TOKEN") String authToken,
      @Header("X-APP-TOKEN") String appToken,
      @Body DeleteFirebaseTokenBody body,
      Callback<Responses.BaseResponse> callback
    );


    /**
     * Base of most bodies. It adds only a JSON toString.
     */
    class BaseRequestBody {
        @Override
        public String toString() {
            // Delegates to GsonUtil.toJson on this object, so printing a body shows its JSON as
            // GsonUtil renders it.
            return GsonUtil.toJson(this);
        }
    }

    /**
     * Flat body for getAutoCheckInEventIds. photo_created is a string sent as given, and
     * min_events is an int sent as 0 when unset.
     */
    class GetAutoCheckInEventIdsBody extends BaseRequestBody {
        public double latitude;
        public double longitude;
        public String photo_created;
        public String source;
        public int min_events;
    }

}
