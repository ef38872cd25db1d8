package com.zennerix.activity.stories;

import static com.zennerix.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.ZenneRixApp;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.new_design.stories.manage_stories.ManageTellStoriesActivity;
import com.zennerix.activity.stories.preview.RemoteMyStoryPreviewActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stories: the hub, My Story, event stories and "tell a story" requests, from the signed-in home screen. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private static int s_count;

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static String unique(String name) {
        return name + (++s_count) + Long.toString(System.nanoTime() % 100000, 36);
    }

    private static File jpeg(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(ZenneRixApp.getAppContext().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** As the given user: a public event running now. */
    private static String event(String name) {
        Date now = new Date();
        return call((retrofit.Callback<Responses.SaveEvent> cb) -> RestAPI.createEvent(name, 59.91, 10.75, 200, new Date(now.getTime() - 3600000),
                new Date(now.getTime() + 3600000), 0, null, 0, 1, new ArrayList<>(), "circle", null, cb)).event.id;
    }

    /** As the given user: a new story of the event. */
    private static String story(String eventId) {
        return call((retrofit.Callback<Responses.StoryResponse> cb) -> RestAPI.generateNewStory(eventId, cb)).eventstory.get(0).id;
    }

    /** The row of a list that shows the text, once it does. */
    private static View row(Activity activity, int listId, String text) {
        ViewGroup list = activity.findViewById(listId);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(list).toString().contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppTestSupport.texts(list));
    }

    /** The click area of the header tab with this title. */
    private static View tab(ViewGroup tabs, String title) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View child = tabs.getChildAt(i);
            if (child.findViewById(R.id.tab_click_capture_view) != null && AppTestSupport.texts(child).equals(List.of(title))) {
                return child.findViewById(R.id.tab_click_capture_view);
            }
            if (child instanceof ViewGroup && tab((ViewGroup) child, title) != null) {
                return tab((ViewGroup) child, title);
            }
        }
        return null;
    }

    /** Sets up: me follows friend, who has a photo in My Story, a published story of an event, and asks me to tell another. */
    private static Responses.Register[] friendWithStories(String me, String friend) throws Exception {
        Responses.Register my = AppTestSupport.register(me), fr = AppTestSupport.register(friend);
        UserData.setAuthenticationToken(my.key);
        call((retrofit.Callback<Responses.FollowUser> cb) -> RestAPI.followUser(fr.account.id, cb));
        UserData.setAuthenticationToken(fr.key);
        File photo = jpeg(friend, Color.RED);
        call((retrofit.Callback<Responses.UploadMyStoryItemResponse> cb) -> RestAPI.uploadMyStoryMedia(ZenneRixApp.getAppContext(), photo.getPath(), "a.jpg", "u1", false, false, false, null, cb));
        String eventId = event("Harbour " + friend);
        String told = story(eventId);
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.uploadEventStory(ZenneRixApp.getAppContext(), Uri.fromFile(photo), told, false, new Date(), null, cb));
        call((retrofit.Callback<Responses.PublishStoryResponse> cb) -> RestAPI.publishEventStory(told, cb));
        String asked = story(eventId);
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.assignCollaboratorToEventStory(asked, my.account.id, "Tell it!", "audio", cb));
        UserData.setAuthenticationToken(null);
        return new Responses.Register[] {my, fr};
    }

    /** Signs in and waits for the stories hub to show the friend. */
    private static HomeActivity hub(String me, String friend) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn(me)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(home.getWindow().getDecorView()).contains(friend));
        return home;
    }

    @Test
    public void hubShowsFriendsStoriesEventStoriesAndRequests() throws Exception {
        String me = unique("hubme"), friend = unique("hubfr");
        Responses.Register fr = friendWithStories(me, friend)[1];
        HomeActivity home = hub(me, friend);
        row(home, R.id.collaborators_recycler_view, "Harbour " + friend);
        assertTrue(AppTestSupport.texts(row(home, R.id.event_stories_recycler_view, friend)).contains("Harbour " + friend));

        row(home, R.id.my_friends_recycler_view, friend).findViewById(R.id.friend_story_cell_click_capture_view).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteMyStoryPreviewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(fr.account.id, story.getStringExtra("USER_ID"));

        row(home, R.id.collaborators_recycler_view, "Manage Invites").findViewById(R.id.story_cell_click_capture_view).performClick();
        assertEquals(ManageTellStoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageRequestsDeclineReceivedAndTurnSentToVideo() throws Exception {
        String me = unique("mgme"), friend = unique("mgfr");
        Responses.Register[] users = friendWithStories(me, friend);
        UserData.setAuthenticationToken(users[0].key);
        String mine = story(event("Picnic " + me));
        call((retrofit.Callback<Responses.BaseResponse> cb) -> RestAPI.assignCollaboratorToEventStory(mine, users[1].account.id, "Your turn", "audio", cb));
        UserData.setAuthenticationToken(null);
        HomeActivity home = hub(me, friend);
        row(home, R.id.collaborators_recycler_view, "Manage Invites").findViewById(R.id.story_cell_click_capture_view).performClick();
        ManageTellStoriesActivity manage = Robolectric.buildActivity(ManageTellStoriesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        row(manage, R.id.recycler_view, "Picnic " + me).findViewById(R.id.video_click_capture_view).performClick();
        AppTestSupport.idleUntil(() -> "video".equals(call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfSentTellStoryInvites(cb)).invites.get(0).contributor.permissions.commentary));

        tab(manage.findViewById(R.id.header_tabs), "Received").performClick();
        row(manage, R.id.recycler_view, "Harbour " + friend).findViewById(R.id.cross_click_capture_view).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(manage.findViewById(R.id.recycler_view)).toString().contains("You declined " + friend));
        assertTrue(call((retrofit.Callback<Responses.GetTellStoryInvitesResponse> cb) -> RestAPI.listOfReceivedTellStoryInvites(cb)).invites.isEmpty());
    }
}
