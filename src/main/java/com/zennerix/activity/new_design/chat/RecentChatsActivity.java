/*
 * Hosts the recent-chats list and acts on its listener events: it opens the remote user's account
 * page, or it starts MessagingActivity for that user.
 */
package com.zennerix.activity.new_design.chat;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.model.messaging.RecentChatMessage;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.common.NavigationUtil;

public class RecentChatsActivity extends PPStylishTopBarActivity
        implements
            RecentChatsFragment.Listener
{
    private final static String TAG = "RecentChatsActivity";

    private RecentChatsFragment m_fragment;


    @Override
    protected boolean usesLocationServices() {
        return false;
    }

    @Override
    protected Fragment getDefaultFragment(final Bundle extras) {

        m_fragment = RecentChatsFragment.newInstance();

        return m_fragment;
    }

    // RecentChatsFragment.Listener
    @Override
    public void openUserAccount(final RecentChatMessage recentChatMessage) {
        // Navigation needs only the remote user's id and full name.
        NavigationUtil.viewAccountFromAccountId(recentChatMessage.remoteUser.userId, recentChatMessage.remoteUser.fullName(), this);
    }

    @Override
    public void openP2PChat(final RecentChatMessage recentChatMessage) {
        // The remote Person is passed as JSON under KEY_REMOTE_USER_JSON, the key
        // MessagingActivity reads to build its fragment; that fragment throws if the string is
        // empty.
        String remoteUserJson = GsonUtil.toJson(recentChatMessage.remoteUser);

        // Scene-transition options taken from this activity animate the launch.
        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);

        Intent intent = new Intent();
        intent.setClass(this, MessagingActivity.class);
        intent.putExtra(MessagingActivity.KEY_REMOTE_USER_JSON, remoteUserJson);

        startActivity(intent, activityOptions.toBundle());
    }
}
