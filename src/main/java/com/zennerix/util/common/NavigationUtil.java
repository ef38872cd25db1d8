/*
 * Starts the app's screens from a PPActivity by building explicit intents and calling
 * startActivity on that activity. Objects handed to the target screen travel as JSON strings made
 * by GsonUtil, while ids travel as plain string extras. The photo, event and event story methods
 * first fetch data through RestAPI: they put a fullscreen loading view over the activity's base
 * view, then remove it in both the success and failure callbacks before launching anything. Most
 * methods that take an id check their arguments first and only log and return when the activity is
 * null or the id is empty.
 */
package com.zennerix.util.common;

import android.app.ActivityOptions;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zennerix.PPActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.activity.account.EditAccountActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.activity.new_design.account.AccountActivity;
import com.zennerix.activity.new_design.chat.MessagingActivity;
import com.zennerix.activity.new_design.stories.manage_stories.ManageTellStoriesActivity;
import com.zennerix.activity.stories.preview.RemoteMyStoryPreviewActivity;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.Responses.BasePhoto;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.common.FullscreenLoadingProgressView;

import java.util.ArrayList;
import java.util.List;

public class NavigationUtil {
    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = NavigationUtil.class.getSimpleName();

    /**
     * Views the account for the provided account id.
     * @param accountId Account id to view as string.
     * @param parentActivity Parent activity to perform the navigation.
     */
    public static void viewAccountFromAccountId(final String accountId, final PPActivity parentActivity) {
        // Delegates with an empty name, so the account screen still gets a profile_name extra,
        // just with no text.
        viewAccountFromAccountId(accountId, "", parentActivity);

    }

    /**
     * Views the account for the provided account id.
     * @param accountId Account id to view as string.
     * @param parentActivity Parent activity to perform the navigation.
     */
    public static void viewAccountFromAccountId(final String accountId, String name, final PPActivity parentActivity) {

        // TextUtils.isEmpty is true for both null and "", so either case logs and returns without
        // navigating.
        if (parentActivity == null || TextUtils.isEmpty(accountId)) {
            Log.e(TAG, "ERROR: viewAccountFromAccountId called but args are invalid");
            return;
        }

        // A scene transition with no shared elements; its bundle is passed to startActivity below,
        // and the chat screen is launched the same way.
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(parentActivity);

        Intent intent = new Intent(parentActivity, AccountActivity.class);
        // The extra keys are strings the target activity must read with the same spelling.
        intent.putExtra("profile_id", accountId);
        intent.putExtra("profile_name", name);
        parentActivity.startActivity(intent, options.toBundle());
    }

    /**
     * Unlike the id-based methods there is no argument check here, so a null activity or event is
     * not caught and logged.
     */
    public static void viewEvent(final Event event, final PPActivity parentActivity) {

        Intent intent = new Intent(parentActivity, EventDetailActivity.class);
        // The event is passed as JSON, so EventDetailActivity gets a copy decoded from the string;
        // viewEventFromEventId sends the same two extras.
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);
        parentActivity.startActivity(intent);
    }

    /**
     * Views the user's ongoing story given thier user id.
     * @param userId String unique identifier of the user.
     * @param parentActivity Parent activity to perform navigation.
     */
    public static void viewUserMyStoryForAccountId(final String userId, final PPActivity parentActivity) {

        if (parentActivity == null || TextUtils.isEmpty(userId)) {
            Log.e(TAG, "ERROR: viewUserMyStoryForAccountId called but args are invalid");
            return;
        }

        // No transition options are passed, unlike the account and chat screens.
        Intent intent = new Intent(parentActivity, RemoteMyStoryPreviewActivity.class);
        intent.putExtra("USER_ID", userId);
        parentActivity.startActivity(intent);
    }

    // Currently does nothing.
    public static void viewChatWithAccountId(final String accountIdForChat, final PPActivity parentActivity) {
    }

    /**
     * The whole Person is serialized into remote_user_json, not just an id, and there is no
     * argument check.
     */
    public static void viewChatWithPerson(final Person accountIdForChat, final PPActivity parentActivity) {

        String accountIdJson = GsonUtil.toJson(accountIdForChat);

        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(parentActivity);

        Intent startChatIntent = new Intent();
        startChatIntent.setClass(parentActivity, MessagingActivity.class);
        startChatIntent.putExtra("remote_user_json", accountIdJson);
        parentActivity.startActivity(startChatIntent, options.toBundle());
    }

    /**
     * Launches fullscreen version of the photo provided.
     * @param photoId String unique identifier of the photo to view.
     * @param parentActivity Parent activity to perform navigation.
     */
    public static void viewPhotoFromPhotoId(final String photoId, final PPActivity parentActivity) {

        if (parentActivity == null || TextUtils.isEmpty(photoId)) {
            Log.e(TAG, "ERROR: viewPhotoFromPhotoId called but args are invalid");
            return;
        }

        // The loading view goes up before the request is sent; each callback branch below removes
        // it before doing anything else.
        final FullscreenLoadingProgressView loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(parentActivity, parentActivity.getBaseView());
        // The callback is built with the application context, not the activity.
        RestAPI.refreshPhotoWithIdentifier(photoId, new RetrofitCallback<Responses.RefreshPhoto>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.RefreshPhoto refreshPhoto) {

                // Remove loading view
                ViewParent parent = loadingView.getParent();
                // instanceof is false for a null parent, so a view that is already detached is
                // skipped without error.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(loadingView);
                }

                Intent intent = new Intent(parentActivity, FullscreenGalleryActivity.class);
                // A one-photo list at position 0, with a count of 1 and the single-photo flag,
                // opens the gallery on just the refreshed photo.
                List<BasePhoto> photos = new ArrayList<>();
                photos.add(refreshPhoto.photo);
                intent.putExtra("PHOTO_LIST_JSON", GsonUtil.toJson(photos));
                intent.putExtra("POSITION", 0);
                intent.putExtra("AVAILABLE_PHOTO_COUNT", 1);
                intent.putExtra("SINGLE_PHOTO_GALLERY", true);
                parentActivity.startActivity(intent);
            }

            @Override
            public void failure() {
                // On failure nothing is launched; the loading view is still removed so the screen
                // underneath is usable again.
                Log.e(TAG, "ERROR: failed to refresh photo: " + photoId);

                // Remove loading view
                ViewParent parent = loadingView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(loadingView);
                }
            }
        });
    }

    public static void viewEventFromEventId(final String eventId, final PPActivity parentActivity) {

        if (parentActivity == null || TextUtils.isEmpty(eventId)) {
            Log.e(TAG, "ERROR: viewEventFromEventId called but args are invalid");
            return;
        }

        final FullscreenLoadingProgressView loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(parentActivity, parentActivity.getBaseView());

        RestAPI.getPublicEvent(eventId, null, null,  new RetrofitCallback<Responses.GetSingleEvent>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.GetSingleEvent getSingleEvent) {
                // This branch uses removeLoadingViewFromParent instead of detaching by hand, and
                // does it before the null check so an empty response does not leave the loading
                // view up.
                loadingView.removeLoadingViewFromParent();
                // A null response or a response without an event ends silently: no log and no new
                // screen.
                if (getSingleEvent == null || getSingleEvent.event == null) {
                    return;
                }

                Intent intent = new Intent(parentActivity, EventDetailActivity.class);
                intent.putExtra("EVENT_JSON", GsonUtil.toJson(getSingleEvent.event));
                intent.putExtra("EVENT_NEEDS_REFRESH", true);
                parentActivity.startActivity(intent);
            }

            @Override
            public void failure() {
                Log.e(TAG, "ERROR: Failed to view event");

                loadingView.removeLoadingViewFromParent();
            }
        });
    }

    /**
     * Shows the event story with the given id in a single photo fullscreen gallery.
     * @param storyId String identifier of the event story to view.
     * @param parentActivity Current parent activity with which to present the full screen gallery.
     */
    public static void previewEventStoryForStoryId(final String storyId, final PPActivity parentActivity) {

        if (parentActivity == null || TextUtils.isEmpty(storyId)) {
            Log.e(TAG, "ERROR: viewPhotoFromPhotoId called but args are invalid");
            return;
        }

        // Same loading pattern as viewPhotoFromPhotoId, with the story fetched by id instead of a
        // photo.
        final FullscreenLoadingProgressView loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(parentActivity, parentActivity.getBaseView());
        RestAPI.getEventStoryForId(storyId, new RetrofitCallback<Responses.SingEventStoryResponse>(ZenneRixApp.getAppContext()) {
            @Override
            protected void success(Responses.SingEventStoryResponse singEventStoryResponse) {

                // Remove loading view
                ViewParent parent = loadingView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(loadingView);
                }

                // The loading view is already gone here, so a null story just logs and leaves the
                // user on the current screen.
                if (singEventStoryResponse.eventstory == null) {
                    Log.e(TAG, "ERROR: getEventStoryForId story is null");
                    return;
                }

                // The story is converted to a BasePhoto so it can go through the same single-photo
                // gallery extras as a photo.
                BasePhoto photo = BasePhoto.basePhotoFromEventStory(singEventStoryResponse.eventstory);

                Intent intent = new Intent(parentActivity, FullscreenGalleryActivity.class);
                List<BasePhoto> photos = new ArrayList<>();
                photos.add(photo);
                intent.putExtra("PHOTO_LIST_JSON", GsonUtil.toJson(photos));
                intent.putExtra("POSITION", 0);
                intent.putExtra("AVAILABLE_PHOTO_COUNT", 1);
                intent.putExtra("SINGLE_PHOTO_GALLERY", true);
                parentActivity.startActivity(intent);
            }

            @Override
            public void failure() {
                Log.e(TAG, "ERROR: failed to get event story for id: " + storyId);

                // Remove loading view
                ViewParent parent = loadingView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(loadingView);
                }
            }
        });
    }

    /**
     * Opens the local user's edit screen; no id is needed, only a non-null activity.
     */
    public static void viewLocalUserEditAccount(final PPActivity parentActivity) {

        if (parentActivity == null) {
            Log.e(TAG, "ERROR: viewUserMyStoryForAccountId called but args are invalid");
            return;
        }

        Intent intent = new Intent(parentActivity, EditAccountActivity.class);
        parentActivity.startActivity(intent);
    }

    /**
     * Opens ManageTellStoriesActivity; like viewLocalUserEditAccount, it checks only for a null
     * activity.
     */
    public static void viewManageTellingStories(final PPActivity parentActivity) {
        if (parentActivity == null) {
            Log.e(TAG, "ERROR: viewManageTellingStories called but parentActivity not provided");
            return;
        }

        Intent intent = new Intent(parentActivity, ManageTellStoriesActivity.class);
        parentActivity.startActivity(intent);
    }
}
