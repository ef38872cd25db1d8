/*
 * Hosts the account screen: it supplies an AccountFragment built from the profile id and name in
 * its arguments, and it is the listener for that fragment and for the events, photos and follow
 * fragments. Each callback turns a click into navigation, either through NavigationUtil or by
 * starting an activity with an Intent whose extras carry the data. The gallery gets its photo list
 * through ActivityDataSharer under a fresh random id, not inside the Intent itself.
 */
package com.zennerix.activity.new_design.account;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.activity.account.EditAccountActivity;
import com.zennerix.activity.blocked.BlockedActivity;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.ActivityDataSharer;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.common.NavigationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AccountActivity extends PPStylishTopBarActivity
        implements AccountEventsFragment.Listener,
                   AccountPhotosFragment.AccountPhotosListener,
                   AccountFollowFragment.Listener,
                   AccountFragment.Listener
{
    /*** Bundle args ***/

    public static final String ARG_PROFILE_ID = "profile_id";
    public static final String ARG_PROFILE_NAME = "profile_name";

    private static final String TAG = "AccountActivity";

    /*** Member variables ***/

    private AccountFragment m_fragment;

    /*** Overridden methods ***/

    @Override
    protected Fragment getDefaultFragment(Bundle args)
    {
        // Keeps the fragment it returns in m_fragment; a key missing from args reaches newInstance
        // as null, since Bundle.getString returns null for absent keys.
        m_fragment = AccountFragment.newInstance(args.getString(ARG_PROFILE_ID), args.getString(ARG_PROFILE_NAME));
        return m_fragment;
    }

    /*** AccountEventsFragment.Listener methods ***/

    @Override
    public void openEvent(final Event event)
    {
        NavigationUtil.viewEvent(event, this);
    }

    /*** AccountPhotosFragment.AccountPhotosListener methods ***/

    @Override
    public void onClickPhoto(Responses.Profile account,
                             List<Responses.CommonPhoto> photosList,
                             final int pageSize,
                             final RestAPI.PhotoSort sortOrder,
                             final int position,
                             final int availablePhotoCount)
    {
        final Intent intent = new Intent(this, FullscreenGalleryActivity.class);

        // The profile travels as a JSON string under PROFILE_JSON, so the receiving activity has
        // to parse it back into the same shape.
        String accountJson = GsonUtil.toJson(account);
        intent.putExtra("PROFILE_JSON", accountJson);

        // A new UUID per click gives each gallery launch its own key in ActivityDataSharer; the
        // list is copied so later changes to the caller's list do not reach the gallery, and a
        // null list is stored as null.
        String shareId = UUID.randomUUID().toString();
        ArrayList<Responses.CommonPhoto> localPhotoList = null;
        if (photosList != null)
        {
            localPhotoList = new ArrayList<>(photosList);
        }
        ActivityDataSharer.sharedInstance().addDataForId(shareId, localPhotoList);
        intent.putExtra("PHOTO_LIST_SHARE_ID", shareId);

        // Page size, sort order, tapped position and available count go along as plain extras
        // whose literal key names the receiver has to match.
        intent.putExtra("PAGE_SIZE", pageSize);
        intent.putExtra("SORT_ORDER", sortOrder);
        intent.putExtra("POSITION", position);
        intent.putExtra("AVAILABLE_PHOTO_COUNT", availablePhotoCount);

        startActivity(intent);
    }

    /*** AccountFollowFragment.Listener methods ***/

    @Override
    public void openChatWithPerson(final Person person)
    {
        NavigationUtil.viewChatWithPerson(person, this);
    }

    /*** AccountFragment.Listener methods ***/

    @Override
    public void onChatButtonClicked(final Person remoteUser)
    {
        NavigationUtil.viewChatWithPerson(remoteUser, this);
    }

    @Override
    public void viewAccountForPerson(final Person person)
    {
        // Opens another account screen by user id, with fullName() as the display name.
        NavigationUtil.viewAccountFromAccountId(person.userId, person.fullName(), this);
    }

    @Override
    public void onEditClicked()
    {
        Intent intent = new Intent(this, EditAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMyBlocksClicked(String blockedUserJson)
    {
        // The scene transition options are built from this activity and handed to startActivity as
        // a Bundle; the blocked users arrive already serialised as JSON and are passed on
        // unchanged.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent intent = new Intent(this, BlockedActivity.class);
        intent.putExtra("BLOCKED_USERS_JSON", blockedUserJson);
        startActivity(intent, options.toBundle());
    }
}
