/*
 * Shows the device's phone contacts in a vertical list and narrows them as the host passes in
 * search text, forwarding invite taps to the host activity. On each resume the contacts are
 * loaded, after an explanatory dialog when the read-contacts check fails. They are stored in
 * m_phoneContacts and run through filterContacts, which pushes the matching subset into the
 * SearchPeopleAdapter. The filter string and the loaded list can arrive in either order, and the
 * filter is reapplied whenever either one changes. Event bus registration follows attach and
 * detach, so a permissions-accepted event can reload contacts only while the fragment is attached.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.gms.common.util.ArrayUtils;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.busevents.permission_events.PermissionsAcceptedEvent;
import com.zennerix.model.common.AddFriendPerson;
import com.zennerix.model.common.Person;
import com.zennerix.util.BusProvider;
import com.zennerix.util.common.PhoneContactUtil;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.HideKeyboardListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsFragment extends PPFragment implements SearchPeopleAdapter.Listener
{
    private static final String TAG = SearchContactsFragment.class.getSimpleName();

    @BindView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout m_swipeRefreshLayout;
    @BindView(R.id.recycler_view) protected PPRecyclerView m_recyclerView;

    private SearchPeopleAdapter m_adapter;
    private String m_filterString;

    /**
     * Full list from the last contact load; null until the first callback delivers results.
     */
    private List<AddFriendPerson> m_phoneContacts;
    /**
     * The subset last handed to the adapter, rebuilt as a new list on every filter pass.
     */
    private List<AddFriendPerson> m_filteredPhoneContacts;

    /**
     * Host activity, set in onAttach and cleared in onDetach; invite taps are dropped while it is
     * null.
     */
    private Listener m_listener;
    private HideKeyboardListener m_hideKeyboardListener;

    public interface Listener
    {
        public void sendInviteSmsToPerson(Person person);
    }

    // Lifecycle ------------------------------------------------------------------------------------------------------
    public static SearchContactsFragment newInstance()
    {
        SearchContactsFragment fragment = new SearchContactsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // m_recyclerView and m_swipeRefreshLayout are used right after this call, so they must
        // already be bound when super returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        m_recyclerView.setLinearLayoutManager(RecyclerView.VERTICAL);

        m_adapter = new SearchPeopleAdapter(getContext(), new ArrayList<>());
        m_adapter.setListener(this);
        // Pull-to-refresh is switched off, so a pull gesture does nothing; contacts reload through
        // onResume and the permissions event instead.
        m_swipeRefreshLayout.setEnabled(false);

        m_recyclerView.setAdapter(m_adapter);
        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Hiding the keyboard as soon as a drag starts keeps it from covering the list
                // while the user scrolls through results.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    hideKeyboard();
                }
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_search_contacts;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive invite requests, rather than
        // failing later on the first tap.
        if(!(context instanceof Listener))
        {
            throw new RuntimeException("Parent Activity must implement SearchContactsFragment.Listener");
        }
        m_listener = (Listener) context;
        // Paired with the unregister in onDetach, so onPermissionsAccepted only receives events
        // between attach and detach.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        m_listener = null;
        BusProvider.get().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume: without the permission an explanation dialog is shown and its OK
        // button triggers the load; with it the load starts directly.
        if(!getPPActivity().hasReadContactsPermissions())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.invite_contacts_permission_title));
            builder.setMessage(getActivity().getString(R.string.invite_contacts_permission_message));
            builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    retrievePhoneContacts();
                }
            });
            builder.show();
        }
        else
        {
            retrievePhoneContacts();
        }
    }

    // Custom Accessors -----------------------------------------------------------------------------------------------
    public void setHideKeyboardListener(final HideKeyboardListener listener)
    {
        m_hideKeyboardListener = listener;
    }

    private void retrievePhoneContacts()
    {
        PhoneContactUtil.retrievePhoneContacts(getPPActivity(), new PhoneContactUtil.PhoneContactUtilCallback()
        {
            @Override
            public void onPhoneContactsResult(List<AddFriendPerson> results, String error)
            {
                // The error argument is not read; a null result leaves m_phoneContacts null, and
                // filterContacts then returns without touching the adapter.
                m_phoneContacts = results;
                filterContacts();
            }
        });
    }

    private void filterContacts()
    {
        // When the filter text arrives before the contacts, it is only stored here and gets
        // applied once the load callback calls this method.
        if(m_phoneContacts == null) { return; }

        if(TextUtils.isEmpty(m_filterString))
        {
            // An empty or null filter passes every contact, copied into a new list so the adapter
            // never holds m_phoneContacts itself.
            m_filteredPhoneContacts = m_phoneContacts != null ? new ArrayList<>(m_phoneContacts) : null;
        }
        else
        {
            m_filteredPhoneContacts = new ArrayList<>();
            // Matching is a case-insensitive substring test on any of four fields; for example,
            // the filter "Ann" becomes "ann" and keeps a contact named "Joanna Smith", and "0100"
            // keeps one whose phone is "555-0100".
            String filterString = m_filterString.toLowerCase();
            for(AddFriendPerson contact : m_phoneContacts)
            {
                String fullName = contact.fullName().toLowerCase();
                String username = contact.decodedUsername().toLowerCase();
                // A null email or phone becomes "", which can never match here because an empty
                // filter is handled by the branch above.
                String email = contact.email != null ? contact.email.toLowerCase() : "";
                String phone = contact.phone != null ? contact.phone.toLowerCase() : "";

                if(username.contains(filterString) ||
                   fullName.contains(filterString) ||
                   phone.contains(filterString) ||
                   email.contains(filterString))
                {
                    m_filteredPhoneContacts.add(contact);
                }
            }
        }
        m_adapter.updatePeople(m_filteredPhoneContacts);
    }

    public void updateFilterText(final String filterText)
    {
        // Stores the text even when no contacts are loaded yet, so it takes effect on the next
        // load.
        m_filterString = filterText;
        filterContacts();
    }

    private void hideKeyboard()
    {
        if(m_hideKeyboardListener != null)
        {
            m_hideKeyboardListener.hideKeyboard();
        }
    }

    // RecyclerView Configuration (Adapter) ---------------------------------------------------------------------------
    @Override
    public void onPersonClicked(final AddFriendPerson person) { }

    /**
     * Row, follow and unfollow taps have no action for phone contacts; only the invite callback
     * below does anything.
     */
    @Override
    public void onFollowPersonClicked(final AddFriendPerson person, final int rowIndex) { }

    @Override
    public void onUnfollowPersonClicked(final AddFriendPerson person, final int rowIndex) { }

    @Override
    public void onInvitePersonClicked(final AddFriendPerson person, final int rowIndex)
    {
        if(m_listener != null)
        {
            m_listener.sendInviteSmsToPerson(person);
        }
    }

    // Event Handlers -------------------------------------------------------------------------------------------------
    @Subscribe
    public void onPermissionsAccepted(final PermissionsAcceptedEvent busEvent)
    {
        String[] acceptedPermissions = busEvent.getAcceptedPermissions();
        // Only a READ_CONTACTS grant triggers a load, and only when nothing has been loaded yet,
        // so a list that is already filled is not fetched again.
        if(ArrayUtils.contains(acceptedPermissions, Manifest.permission.READ_CONTACTS))
        {
            if(m_phoneContacts == null || m_phoneContacts.size() == 0)
            {
                retrievePhoneContacts();
            }
        }
    }
}
