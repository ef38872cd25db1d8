/*
 * Hosts InviteesFragment and turns its outcome into this activity's result. The fragment is
 * created from the event id and the invitees JSON found in the launch arguments. When the fragment
 * reports a selection, the list is serialized to JSON and returned with RESULT_OK, and the
 * activity closes.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.model.common.Person;
import com.zennerix.util.GsonUtil;

import java.util.List;

public class InviteesActivity extends PPStylishTopBarActivity implements InviteesFragment.Listener
{
    private static final String TAG = "InviteesActivity";

    public static final int     RESULT_CODE = 17343;

    public static final String  ARG_EVENT_ID = "EVENT_ID";
    public static final String  ARG_INVITEES_JSON = "INVITEES_LIST_JSON";
    public static final String  RESULT_INVITEES_JSON = "RESULT_INVITEES_LIST_JSON";

    protected InviteesFragment m_fragment;

    @Override
    protected Fragment getDefaultFragment(Bundle arguments)
    {
        // Missing arguments give the fragment two null values instead of failing.
        m_fragment = InviteesFragment.newInstance(
            arguments != null ? arguments.getString( ARG_EVENT_ID ) : null,
            arguments != null ? arguments.getString( ARG_INVITEES_JSON ) : null
        );
        return m_fragment;
    }

    @Override
    protected boolean usesLocationServices()
    {
        return false;
    }

    @Override
    public void onInviteesSelected( List<Person> selectedInvitees)
    {
        String inviteesJson = null;
        if (selectedInvitees != null)
        {
            inviteesJson = GsonUtil.toJson(selectedInvitees);
        }

        Intent resultIntent = new Intent();

        // A null list, or one that serializes to an empty string, still returns RESULT_OK, only
        // without the RESULT_INVITEES_JSON extra.
        if (!TextUtils.isEmpty(inviteesJson))
        {
            resultIntent.putExtra(RESULT_INVITEES_JSON, inviteesJson);
        }
        setResult(Activity.RESULT_OK, resultIntent);

        this.finish();
    }

    @Override
    public void onFinishedAddingInvitees()
    {
        this.finish();
    }
}
