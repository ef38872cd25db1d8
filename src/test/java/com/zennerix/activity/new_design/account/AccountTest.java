package com.zennerix.activity.new_design.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.blocked.BlockedActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Profiles: my account's events, photos, followers and following; another user's profile, follow, block; my blocked list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** ann is signed in and followed by bob; returns bob. */
    private static Responses.Register annFollowedByBob(String ann, String bob) {
        Responses.Register a = AppTestSupport.register(ann), b = AppTestSupport.register(bob);
        UserData.setAuthenticationToken(b.key);
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(a.account.id, cb));
        UserData.setAuthenticationToken(a.key);
        return b;
    }

    /** Home, the drawer's account header (its texts, once shownFirst shows, go to myTexts), then the followers tab's first row. */
    private static AccountActivity[] myAccountThenFollower(String shownFirst, List<String> myTexts) {
        HomeActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.drawer_click_capture_view).performClick();
        AppTestSupport.settle(home);
        home.findViewById(R.id.user_info_layout).performClick();
        AppTestSupport.settle(home);
        AccountActivity mine = AppTestSupport.next(home, AccountActivity.class);
        View root = mine.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).contains(shownFirst));
        myTexts.addAll(AppTestSupport.texts(root));
        AppTestSupport.nth(root, R.id.tab_click_capture_view, 2).performClick();
        AppTestSupport.settle(mine);
        myTexts.addAll(AppTestSupport.texts(root));
        AppTestSupport.nth(root, R.id.click_capture_view, 0).performClick();
        AccountActivity other = AppTestSupport.next(mine, AccountActivity.class);
        AppTestSupport.idleUntil(() -> other.findViewById(R.id.follow_button).getVisibility() == View.VISIBLE
                && other.findViewById(R.id.block_button).isEnabled());
        return new AccountActivity[] {mine, other};
    }

    private static boolean follows(String who, String whom) {
        for (Responses.FollowedUser p : AppTestSupport.<Responses.GetFollowers>call(cb -> RestAPI.getFollowers(whom, cb)).followers) {
            if (p.getId().equals(who)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myAccountShowsEventsPhotosFollowersFollowingThenAFollowersProfileFollowsAndUnfollows() throws Exception {
        Responses.Register bob = annFollowedByBob("profann", "profbob");
        Responses.Account carl = AppTestSupport.register("profcarl").account;
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(carl.id, cb));
        AppTestSupport.newPhoto(AppTestSupport.newEvent("Ann's party").id);

        List<String> mine = new java.util.ArrayList<>();
        AccountActivity[] screens = myAccountThenFollower("Ann's party", mine);
        System.out.println("MINE " + mine);
        assertTrue(mine.toString(), mine.containsAll(List.of("profann", "Ann's party", "profbob", "profcarl")));
        View photos = AppTestSupport.nth(screens[0].getWindow().getDecorView(), R.id.photos_recyclerview, 0);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) photos).getAdapter().getItemCount());

        AccountActivity other = screens[1];
        Button follow = other.findViewById(R.id.follow_button);
        System.out.println("BOB " + AppTestSupport.texts(other.getWindow().getDecorView()));
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        AppTestSupport.idleUntil(() -> follow.isEnabled() && follow.getText().toString().equals("Unfollow"));
        assertTrue(follows(UserData.getLocalUserId(), bob.account.id));
        follow.performClick();
        AppTestSupport.idleUntil(() -> follow.isEnabled() && follow.getText().toString().equals("Follow"));
        assertTrue(!follows(UserData.getLocalUserId(), bob.account.id));
    }

    @Test
    public void blockingAFollowerThenUnblockingFromMyBlockedList() {
        Responses.Register bob = annFollowedByBob("blockann", "blockbob");
        AccountActivity[] screens = myAccountThenFollower("Follower", new java.util.ArrayList<>());
        Button block = screens[1].findViewById(R.id.block_button);
        block.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> block.getText().toString().equals("Unblock"));
        List<Responses.BlockedUser> blocks = AppTestSupport.<Responses.BlockedUsersResponse>call(RestAPI::getBlockedUsers).blocks;
        assertEquals(bob.account.id, blocks.get(0).account_fk);
        assertTrue(!follows(bob.account.id, UserData.getLocalUserId()));

        screens[0].findViewById(R.id.block_button).performClick();
        BlockedActivity blocked = AppTestSupport.next(screens[0], BlockedActivity.class);
        View list = blocked.findViewById(R.id.blocked_users);
        assertTrue(AppTestSupport.texts(list).contains("blockbob"));
        Button unblock = (Button) AppTestSupport.nth(list, R.id.block_button, 0);
        unblock.performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.<Responses.BlockedUsersResponse>call(RestAPI::getBlockedUsers).blocks.isEmpty());
        System.out.println("BLOCKED " + AppTestSupport.texts(blocked.getWindow().getDecorView()));
    }
}
