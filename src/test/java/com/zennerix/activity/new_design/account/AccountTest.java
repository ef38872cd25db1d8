/*
 * Drives the account screens in Robolectric against a backend started once per class, with each
 * test registering its own usernames. Helpers create users and follow links through RestAPI,
 * switching UserData's authentication token to act as another user and then back to the signed-in
 * one. Screens are opened from Home's drawer and driven by clicks, and every UI step is awaited
 * through AppTestSupport.idleUntil. Each outcome is then checked twice: in the visible texts and
 * again on the server through RestAPI, covering follow and unfollow, block and unblock, profile
 * edits, password change and photo upload.
 */
package com.zennerix.activity.new_design.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.zennerix.AppTestSupport;
import com.zennerix.PPDrawerController;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.account.ChangePasswordActivity;
import com.zennerix.activity.account.EditAccountActivity;
import com.zennerix.activity.blocked.BlockedActivity;
import com.zennerix.activity.login.SignInTest;
import com.zennerix.activity.media_editing.ImageCropActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Profiles: my account's events, photos, followers and following; another user's profile, follow, block; my blocked list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once before any test, so all tests in the class share one backend and its accounts.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** ann is signed in and followed by bob; returns bob. */
    private static Responses.Register annFollowedByBob(String ann, String bob) {
        // bob is registered before ann signs in; the two are joined in one declaration, so this
        // order is the order of the calls.
        Responses.Register b = AppTestSupport.register(bob), a = Screens.signedInAs(ann);
        // followUser acts as whoever holds the token, so bob's key is set here to make bob the
        // follower of ann's id.
        UserData.setAuthenticationToken(b.key);
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(a.account.id, cb));
        // Restores ann's key so later RestAPI calls and screens act as ann again.
        UserData.setAuthenticationToken(a.key);
        return b;
    }

    /** The drawer's My account: my profile. */
    private static AccountActivity myAccount(HomeActivity home) {
        Screens.tapDrawer(home, PPDrawerController.NavEntry.MyAccount);
        return Screens.started(AccountActivity.class);
    }

    /** My profile (its texts, once shownFirst shows, go to myTexts), then the followers tab's first row once the names show. */
    private static AccountActivity[] myAccountThenFollower(String shownFirst, List<String> myTexts, String... names) {
        // Reads the decor view's texts twice: once the profile shows shownFirst, and again once
        // the followers tab lists every name, so myTexts gets both snapshots.
        AccountActivity mine = myAccount(Screens.home());
        View root = mine.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).contains(shownFirst));
        myTexts.addAll(AppTestSupport.texts(root));
        // Index 2 picks the third tab capture view, which these tests use as the followers tab.
        AppTestSupport.nth(root, R.id.tab_click_capture_view, 2).performClick();
        Screens.frames(mine, 1000);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).containsAll(List.of(names)));
        myTexts.addAll(AppTestSupport.texts(root));
        // Clicks the first follower row, which opens that user's profile as a second
        // AccountActivity.
        AppTestSupport.nth(root, R.id.click_capture_view, 0).performClick();
        AccountActivity other = Screens.started(AccountActivity.class);
        // The follow button is visible and block is enabled only once the other profile has
        // loaded, so both screens are ready when returned as {mine, other}.
        AppTestSupport.idleUntil(() -> other.findViewById(R.id.follow_button).getVisibility() == View.VISIBLE
                && other.findViewById(R.id.block_button).isEnabled());
        return new AccountActivity[] {mine, other};
    }

    /**
     * Fetches whom's followers and scans them for who's id; an empty list gives false.
     */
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
        // A third account is registered and followUser is called with its id, so the followers tab
        // can be awaited for both profbob and profcarl.
        Responses.Account carl = AppTestSupport.register("profcarl").account;
        AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(carl.id, cb));
        // One photo on one event: the photos list on my profile is later expected to hold exactly
        // one item.
        AppTestSupport.newPhoto(AppTestSupport.newEvent("Ann's party").id);

        List<String> mine = new java.util.ArrayList<>();
        AccountActivity[] screens = myAccountThenFollower("Ann's party", mine, "profbob", "profcarl");
        System.out.println("MINE " + mine);
        // The list itself is the failure message, so a miss shows every text seen.
        assertTrue(mine.toString(), mine.containsAll(List.of("profann", "Ann's party", "profbob", "profcarl")));
        View photos = AppTestSupport.nth(screens[0].getWindow().getDecorView(), R.id.photos_recyclerview, 0);
        AppTestSupport.idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) photos).getAdapter().getItemCount() == 1);

        AccountActivity other = screens[1];
        // screens[1] is bob's profile, which ann does not follow yet, so its button starts as
        // Follow.
        Button follow = other.findViewById(R.id.follow_button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // Waits for both the new label and re-enabling, so the server call has finished before
        // follows() reads the server.
        AppTestSupport.idleUntil(() -> follow.isEnabled() && follow.getText().toString().equals("Unfollow"));
        assertTrue(follows(UserData.getLocalUserId(), bob.account.id));
        follow.performClick();
        AppTestSupport.idleUntil(() -> follow.isEnabled() && follow.getText().toString().equals("Follow"));
        assertTrue(!follows(UserData.getLocalUserId(), bob.account.id));
    }

    @Test
    public void blockingAFollowerThenUnblockingFromMyBlockedList() {
        Responses.Register bob = annFollowedByBob("blockann", "blockbob");
        // A fresh list is passed because this test does not check my profile's texts.
        AccountActivity[] screens = myAccountThenFollower("Follower", new java.util.ArrayList<>(), "blockbob");
        Button block = screens[1].findViewById(R.id.block_button);
        // The fourth count label on bob's profile.
        android.widget.TextView following = (android.widget.TextView) AppTestSupport.nth(screens[1].getWindow().getDecorView(), R.id.tab_count_label, 3);
        AppTestSupport.idleUntil(() -> following.getText().toString().equals("1")); // bob follows ann
        block.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> block.getText().toString().equals("Unblock"));
        assertEquals("No", following.getText().toString()); // the block ended it
        // Asserts that the blocked list's first entry is bob.
        List<Responses.BlockedUser> blocks = AppTestSupport.<Responses.BlockedUsersResponse>call(RestAPI::getBlockedUsers).blocks;
        assertEquals(bob.account.id, blocks.get(0).account_fk);
        // Blocking also removed bob's follow of ann on the server.
        assertTrue(!follows(bob.account.id, UserData.getLocalUserId()));

        // the open My account learns of the block only by a refetch: a fresh one opens the list once its data is in
        AccountActivity mine = myAccount(Screens.home());
        AppTestSupport.idleUntil(() -> mine.findViewById(R.id.block_button).isEnabled());
        // On my own profile the block button opens the blocked users list.
        mine.findViewById(R.id.block_button).performClick();
        BlockedActivity blocked = Screens.started(BlockedActivity.class);
        View list = blocked.findViewById(R.id.blocked_users);
        assertTrue(AppTestSupport.texts(list).contains("blockbob"));
        // The first row's button, which is bob's since he is the only block.
        Button unblock = (Button) AppTestSupport.nth(list, R.id.block_button, 0);
        // a request that fails, with the server out, leaves the button ready for another try
        StubServer.setDown(true);
        try {
            unblock.performClick();
            AppTestSupport.advanceUntil(unblock::isEnabled);
        } finally {
            StubServer.setDown(false);
        }
        // Same button, now with the server up: this click must succeed and flip the label back.
        unblock.performClick();
        AppTestSupport.idleUntil(() -> unblock.getText().toString().equals("Block"));
        // Unblocking empties the server's blocked list.
        assertTrue(AppTestSupport.<Responses.BlockedUsersResponse>call(RestAPI::getBlockedUsers).blocks.isEmpty());
    }

    @Test
    public void editMyProfileAndChangeMyPassword() {
        Screens.signedInAs("editann");
        AccountActivity mine = myAccount(Screens.home());
        AppTestSupport.idleUntil(() -> mine.findViewById(R.id.edit_account_button).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.edit_account_button).performClick();
        EditAccountActivity edit = Screens.started(EditAccountActivity.class);
        // Compares the five fields in one list, so a mismatch shows all of them at once.
        assertEquals(List.of("First", "Last", "editann@example.com", "editann", "Oslo"), List.of(text(edit, R.id.first_name),
                text(edit, R.id.last_name), text(edit, R.id.email), text(edit, R.id.username), text(edit, R.id.city)));
        // its Change Password button; a wrong old password or unequal new ones change nothing
        edit.findViewById(R.id.change_password_button).performClick();
        ChangePasswordActivity change = Screens.started(ChangePasswordActivity.class);
        // Each row is old password, new, confirmation and the toast expected; secret12 is the
        // account's current password, so only the third row changes it.
        for (String[] attempt : new String[][] {{"wrong", "newpass1", "newpass1", "Incorrect password"},
                {"secret12", "newpass1", "newpass2", "The new passwords don't match"}, {"secret12", "newpass1", "newpass1", "Password changed"}}) {
            type(change, R.id.old_password, attempt[0]);
            type(change, R.id.new_password, attempt[1]);
            type(change, R.id.new_password_confirm, attempt[2]);
            change.findViewById(R.id.change_password_button).performClick();
            // The button is re-enabled once the request has answered, so the toast read next
            // belongs to this attempt.
            AppTestSupport.idleUntil(() -> change.findViewById(R.id.change_password_button).isEnabled());
            assertEquals(attempt[3], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Only the successful attempt finishes the screen; the failing ones leave it open for
            // the next row.
            assertEquals(attempt[3].equals("Password changed"), change.isFinishing());
        }
        // a new photo: picked from the gallery, cropped, uploaded at once
        java.util.concurrent.atomic.AtomicBoolean refreshed = new java.util.concurrent.atomic.AtomicBoolean();
        // An Otto subscriber on the shared bus marks the refresh done once a profile change
        // arrives that carries a profile picture.
        com.zennerix.util.BusProvider.get().register(new Object() {
            @com.squareup.otto.Subscribe public void on(com.zennerix.busevents.UserProfileChangedEvent e) {
                refreshed.set(e.m_profile != null && e.m_profile.profile_pic != null);
            }
        });
        // Registers a test gallery provider under MediaStore's authority so the content URI handed
        // back below resolves.
        org.robolectric.Robolectric.setupContentProvider(SignInTest.Gallery.class, android.provider.MediaStore.AUTHORITY);
        edit.findViewById(R.id.edit_photo_button).performClick();
        // The photo button starts a gallery pick for a result; it is answered with RESULT_OK and a
        // media item URI.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The pick's result makes the edit screen start a crop for a result; its intent is used to
        // build the real crop screen.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        ImageCropActivity cropper = org.robolectric.Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // Cropping waits until the overlay has child views, and the extra frames let it lay out
        // before the crop button is clicked.
        AppTestSupport.idleUntil(() -> ((android.view.ViewGroup) cropper.findViewById(R.id.crop_overlay_layout)).getChildCount() > 0);
        Screens.frames(cropper, 500);
        cropper.findViewById(R.id.crop_button).performClick();
        // Hands the cropper's own result code and intent back to the edit screen, which starts the
        // upload.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the app then reloads my profile, which resets the form's privacy switch: edit after that
        AppTestSupport.idleUntil(() -> refreshed.get());
        // The server now holds a profile picture.
        assertNotNull(AppTestSupport.<Responses.GetAccount>call(RestAPI::getAccount).account.profile_pic);
        type(edit, R.id.first_name, "Ann");
        type(edit, R.id.last_name, "Lee");
        type(edit, R.id.username, "annlee");
        type(edit, R.id.city, "Bergen");
        ((android.widget.Switch) edit.findViewById(R.id.privacy_switch)).setChecked(true);
        edit.findViewById(R.id.done_button).performClick();
        // Done finishes the edit screen once the save is answered.
        AppTestSupport.idleUntil(edit::isFinishing);
        Responses.Account saved = AppTestSupport.<Responses.GetAccount>call(RestAPI::getAccount).account;
        assertEquals(List.of("Ann", "Lee", "annlee", "Bergen"), List.of(saved.first_name, saved.last_name, saved.username, saved.city));
        // The local copy of the account also takes the new username.
        assertEquals("annlee", UserData.getUserAccount().username);
        assertEquals(1, AppTestSupport.<Responses.GetProfile>call(cb -> RestAPI.getProfile(saved.id, cb)).profile.private_account);
        // Signing in with the new username and the new password from the loop proves both changes
        // reached the server.
        assertNotNull(AppTestSupport.<Responses.Login>call(cb -> RestAPI.login("annlee", "newpass1", cb)).key);
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }
}
