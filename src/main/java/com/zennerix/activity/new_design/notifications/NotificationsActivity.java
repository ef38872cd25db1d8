/*
 * Hosts NotificationsFragment as its default content and acts as that fragment's Listener. Each
 * navigation request becomes a NavigationUtil call with this activity as the context. The fragment
 * finds this listener in onAttach by checking whether its context implements the interface.
 */
package com.zennerix.activity.new_design.notifications;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.model.common.Person;
import com.zennerix.util.common.NavigationUtil;

public class NotificationsActivity extends PPStylishTopBarActivity implements NotificationsFragment.Listener {

    @SuppressWarnings("unused")
    private static final String TAG = "NotificationsActivity";

    protected NotificationsFragment m_fragment;

    @Override
    protected Fragment getDefaultFragment(final Bundle savedInstanceState) {
        // Makes a new fragment on every call, whatever savedInstanceState holds, and keeps it in
        // m_fragment.
        m_fragment = NotificationsFragment.newInstance();
        return m_fragment;
    }

    @Override
    protected boolean usesLocationServices() { return false; }

    // ----------------------------------------------------------------
    // NotificationsFragment.Listener interface
    // ----------------------------------------------------------------

    @Override
    public void openEvent(final String eventId) {
        NavigationUtil.viewEventFromEventId(eventId, this);
    }

    @Override
    public void openPhoto(final String photoId) {
        NavigationUtil.viewPhotoFromPhotoId(photoId, this);
    }

    @Override
    public void openAccount(final String accountId, final String accountUsername) {
        NavigationUtil.viewAccountFromAccountId(accountId, accountUsername, this);
    }

    @Override
    public void openChat(final String personId, final String personUsername) {
        // Builds a Person from only an id and a username. The fragment fills these with the
        // notification's account id and username.
        final Person person = Person.personWithIdUsername(personId, personUsername);
        NavigationUtil.viewChatWithPerson(person, this);
    }

    @Override
    public void openUserMyStory(final String accountId) {
        NavigationUtil.viewUserMyStoryForAccountId(accountId, this);
    }

    @Override
    public void openSetProfilePhoto() {
        // Setting a profile photo leads to the local user's account edit screen.
        NavigationUtil.viewLocalUserEditAccount(this);
    }


}
