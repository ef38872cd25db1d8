package com.zennerix.stubserver;

import static com.zennerix.AppTestSupport.call;
import static com.zennerix.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zennerix.AppTestSupport;
import com.zennerix.UserData;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;

/** The stub backend's rules on accounts, follows, blocks, event privacy, votes and deletes, through the app's RestAPI. */
@RunWith(RobolectricTestRunner.class)
public class StubServerRulesTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static String as(Responses.Register user) {
        UserData.setAuthenticationToken(user.key);
        return user.account.id;
    }

    private static <T> void refused(Consumer<Callback<T>> request) {
        assertThrows(AssertionError.class, () -> call(request));
    }

    private static Responses.Profile profile(String id) {
        return AppTestSupport.<Responses.GetProfile>call(cb -> RestAPI.getProfile(id, cb)).profile;
    }

    @Test
    public void badPasswordAndTakenNamesAreRefused() {
        register("rules_ann1");
        refused((Callback<Responses.Login> cb) -> RestAPI.login("rules_ann1@example.com", "wrong", cb));
        assertEquals("rules_ann1", AppTestSupport.<Responses.Login>call(cb -> RestAPI.login("rules_ann1", "secret12", cb)).account.username);
        Responses.Register name = call(cb -> RestAPI.register("rules_new1@example.com", "secret12", "rules_ann1", "A", "B", "Oslo", cb));
        Responses.Register mail = call(cb -> RestAPI.register("rules_ann1@example.com", "secret12", "rules_new1", "A", "B", "Oslo", cb));
        assertEquals(List.of(0, 0), List.of(name.status, mail.status));
        assertNull(name.key);
        assertEquals("[username]", name.error.keySet().toString());
        assertEquals("[email]", mail.error.keySet().toString());
    }

    @Test
    public void followThenUnfollowCounts() {
        Responses.Register fay = register("rules_fay1");
        String gus = as(register("rules_gus1"));
        for (boolean follow : new boolean[] {true, false}) {
            call((Callback<Responses.FollowUser> cb) -> {
                if (follow) {
                    RestAPI.followUser(fay.account.id, cb);
                } else {
                    RestAPI.unfollowUser(fay.account.id, cb);
                }
            });
            assertEquals(follow ? 1 : 0, profile(fay.account.id).followers_count);
            assertEquals(follow ? 1 : 0, profile(gus).following_count);
        }
    }

    /** A blocker is hidden from the one it blocks (search, profile, follows) until it unblocks. */
    @Test
    public void blockHidesTheBlocker() {
        Responses.Register cat = register("rules_cat1"), dan = register("rules_dan1");
        as(dan);
        call((Callback<Responses.FollowUser> cb) -> RestAPI.followUser(cat.account.id, cb));
        as(cat);
        call((Callback<Responses.BaseResponse> cb) -> RestAPI.blockUser(dan.account.id, cb));
        assertEquals(0, profile(cat.account.id).followers_count);
        assertEquals(dan.account.id, AppTestSupport.<Responses.BlockedUsersResponse>call(RestAPI::getBlockedUsers).blocks.get(0).account_fk);
        as(dan);
        assertTrue(AppTestSupport.<Responses.SearchPeopleResponse>call(cb -> RestAPI.searchForPeople("rules_cat1", cb)).accounts.isEmpty());
        refused((Callback<Responses.GetProfile> cb) -> RestAPI.getProfile(cat.account.id, cb));
        refused((Callback<Responses.FollowUser> cb) -> RestAPI.followUser(cat.account.id, cb));
        as(cat);
        call((Callback<Responses.BaseResponse> cb) -> RestAPI.unblockUser(dan.account.id, cb));
        as(dan);
        assertEquals(1, AppTestSupport.<Responses.SearchPeopleResponse>call(cb -> RestAPI.searchForPeople("rules_cat1", cb)).accounts.size());
        assertEquals("rules_cat1", profile(cat.account.id).username);
    }

    private static Event event(String name, String password, int visible) {
        return AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.createEvent(name, 59.91, 10.75, 200, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), 1, password, 1, visible, new ArrayList<>(), "radius", null, cb)).event;
    }

    private static List<String> found(String name) {
        List<String> names = new ArrayList<>();
        AppTestSupport.<Responses.GetEvents>call(cb -> RestAPI.searchEvents(name, 0, 20, cb)).events.forEach(e -> names.add(e.name));
        names.sort(null);
        return names;
    }

    @Test
    public void privateEventNeedsPasswordAndSecretEventIsHidden() {
        Responses.Register eve = register("rules_eve1");
        as(eve);
        String locked = event("rules4locked", "pw4", 1).id, secret = event("rules4secret", "", 0).id;
        assertEquals(List.of("rules4locked", "rules4secret"), found("rules4"));
        as(register("rules_hal1"));
        assertEquals(List.of("rules4locked"), found("rules4"));
        refused((Callback<Responses.GetSingleEvent> cb) -> RestAPI.getPublicEvent(secret, null, null, cb));
        assertFalse(AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(locked, null, null, cb)).event.hasAccess());
        refused((Callback<Responses.GetSingleEvent> cb) -> RestAPI.getPrivateEvent(locked, null, cb));
        refused((Callback<Responses.GetSingleEvent> cb) -> RestAPI.getPrivateEvent(locked, "wrong", cb));
        assertTrue(AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPrivateEvent(locked, "pw4", cb)).event.hasAccess());
        assertTrue(AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(locked, null, null, cb)).event.hasAccess());
    }

    @Test
    public void votesCountOncePerUserAndDeletedPhotoLeavesEvent() throws Exception {
        as(register("rules_ivy1"));
        String event = AppTestSupport.newEvent("rules6").id, kept = AppTestSupport.newPhoto(event), gone = AppTestSupport.newPhoto(event);
        for (int i = 0; i < 2; i++) {
            assertEquals(1, AppTestSupport.<Responses.VoteResult>call(cb -> RestAPI.likePhoto(gone, cb)).like_aggr);
        }
        assertEquals(0, AppTestSupport.<Responses.VoteResult>call(cb -> RestAPI.unlikePhoto(gone, cb)).like_aggr);
        call((Callback<Responses.BaseResponse> cb) -> RestAPI.deletePhoto(gone, cb));
        List<String> ids = new ArrayList<>();
        AppTestSupport.<Responses.GetEventPhotos>call(cb -> RestAPI.getPhotos(RestAPI.GetPhotosView.event, RestAPI.PhotoSort.created,
                RestAPI.SortDir.desc, event, null, 0, 0, cb)).photos.forEach(p -> ids.add(p.getId()));
        assertEquals(List.of(kept), ids);
    }
}
