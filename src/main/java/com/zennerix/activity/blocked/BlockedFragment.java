/*
 * Shows a list of users decoded from a JSON argument and turns each row's button click into a
 * block or unblock REST call. A click marks the row busy, refreshes the list, and sends the
 * request with a callback registered through registerRetrofitCallback. The callback clears busy,
 * and on success records the new state and posts an event on the bus. The fragment is on the bus
 * from attach to detach. An empty list shows the empty-state layout instead, and no adapter is
 * created.
 */
package com.zennerix.activity.blocked;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.busevents.block_events.UserBlockedEvent;
import com.zennerix.busevents.block_events.UserUnblockedEvent;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class BlockedFragment extends PPFragment implements BlockedAdapter.BlockedUserListener {
    private List<Person> m_blockedUsers;
    public final static String TAG = "BlockedFragment";

    private BlockedAdapter m_blockedAdapter;
    public final static String ARG_BLOCKED_USERS_JSON = "BLOCKED_USERS_JSON";

    /**
     * The JSON is stored in the arguments bundle, so it is still available when the framework
     * recreates the fragment.
     */
    public static BlockedFragment newInstance(String blockedUsersJson) {
        BlockedFragment fragment = new BlockedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BLOCKED_USERS_JSON, blockedUsersJson);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.blocked_users)
    RecyclerView m_recyclerView;
    @BindView(R.id.no_blocked_layout)
    RelativeLayout m_noBlockedUsersLayout;

    /**
     * Registering here and unregistering in onDetach keeps the bus registration paired with
     * attachment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Null arguments or a null or empty string yield an empty list, which leads to the
        // empty-state layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            final String jsonStr = arguments.getString(ARG_BLOCKED_USERS_JSON);
            if (!TextUtils.isEmpty(jsonStr)) {
                // Gson returns null for the JSON text null, which initializeUI's null check
                // handles. Malformed JSON makes Gson throw here.
                m_blockedUsers = new Gson().fromJson(jsonStr, new TypeToken<List<Person>>() { }.getType());
            } else {
                m_blockedUsers = new ArrayList<Person>();
            }
        } else {
            m_blockedUsers = new ArrayList<Person>();
        }

        initializeUI();

    }

    private void initializeUI() {
        // The adapter exists only in this branch. Buttons, and so performBlockAction and
        // performUnblockAction, can only be reached once it is set.
        if (m_blockedUsers != null && m_blockedUsers.size() > 0) {
            m_blockedAdapter = new BlockedAdapter(getActivity(), m_blockedUsers);
            m_blockedAdapter.setBlockedUserListener(this);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            m_recyclerView.setLayoutManager(llm);
            m_recyclerView.setAdapter(m_blockedAdapter);

            m_blockedAdapter.notifyDataSetChanged();
            m_recyclerView.invalidate();
        } else {
            // The RecyclerView is left without an adapter, and the empty-state layout becomes
            // visible.
            m_noBlockedUsersLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void performBlockAction(final Person user) {

        // The row is marked busy before the request, so its button stays disabled until the
        // answer clears it.
        RetrofitCallback<Responses.BaseResponse> callback = registerRetrofitCallback(null, new BlockUserCallback(getActivity(), user, true));
        m_blockedAdapter.setBusy(user.getId(), true);
        m_blockedAdapter.notifyDataSetChanged();
        RestAPI.blockUser(user.getId(), callback);

    }

    @Override
    public void performUnblockAction(final Person user) {

        // This is the block path with the opposite direction: the callback receives false and the
        // unblock endpoint is called.
        RetrofitCallback<Responses.BaseResponse> callback = registerRetrofitCallback(null, new BlockUserCallback(getActivity(), user, false));
        m_blockedAdapter.setBusy(user.getId(), true);
        m_blockedAdapter.notifyDataSetChanged();
        RestAPI.unblockUser(user.getId(), callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blocked_users;
    }

    /**
     * On success, clears busy, records the new blocked state and posts an event. m_blockUser
     * selects both the new state and the event type. On failure, only clears busy.
     */
    private class BlockUserCallback extends RetrofitCallback<Responses.BaseResponse> {

        /**
         * Each callback is bound to one person and one direction when the click happens, so
         * overlapping requests for different rows do not mix.
         */
        final Person m_user;
        final boolean m_blockUser;

        public BlockUserCallback(Context context, final Person user, final boolean blockUser) {
            super(context);
            m_user = user;
            m_blockUser = blockUser;
        }

        @Override
        protected void success(Responses.BaseResponse result) {

            m_blockedAdapter.setBusy(m_user.getId(), false);
            // The new state takes effect only after the server answers. Example: unblocking "a"
            // removes it from the blocked set, and the row then offers Block.
            m_blockedAdapter.updateUserBlocked(m_user.getId(), m_blockUser);
            m_blockedAdapter.notifyDataSetChanged();
            if (m_blockUser) {
                BusProvider.get().post(new UserBlockedEvent(BlockedFragment.this, m_user));
            } else {
                BusProvider.get().post(new UserUnblockedEvent(BlockedFragment.this, m_user));
            }
        }

        @Override
        protected void failure() {
            // The blocked set is untouched, so after the refresh the button is enabled again with
            // its previous label.
            m_blockedAdapter.setBusy(m_user.getId(), false);
            m_blockedAdapter.notifyDataSetChanged();
        }

    }

}
