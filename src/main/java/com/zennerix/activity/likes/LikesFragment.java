/*
 * Shows who liked one event and lets the current user like or unlike it. The event arrives as
 * JSON, is parsed once in onCreate, and is written back into saved state, so local changes survive
 * recreation. onViewCreated pairs a fresh list with the adapter and starts loadLikes().
 * GetLikesCallback refills that same list in place. The like button changes the vote before the
 * request. On success, LikeUnlikeCallback changes the like count, posts a LikeChangedEvent on the
 * bus and reloads the list. On failure it restores the vote. Refresh and row taps go to the host
 * Activity through Listener.
 */
package com.zennerix.activity.likes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses.EventLikeUser;
import com.zennerix.restapi.Responses.GetEventLikes;
import com.zennerix.restapi.Responses.VoteResult;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.view.PPRecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class LikesFragment extends PPFragment implements LikesAdapter.Listener
{
    private static final String TAG                      = LikesFragment.class.getSimpleName();

    /**
     * Must match the key that LikesFragment$$ExtraInjector reads into m_eventJSON.
     */
    private static final String ARG_EVENT_JSON           = "EVENT_JSON";
    private static final String STATE_EVENT_JSON         = "STATE_EVENT_JSON";

    @BindView(R.id.swipe_refresh_layout)    SwipeRefreshLayout  m_swipeRefreshLayout;
    @BindView(R.id.likes_recyclerview)      PPRecyclerView      m_recyclerView;
    @BindView(R.id.like_button)             ImageButton         m_likeButton;
    @BindView(R.id.no_results_text_view)    TextView            m_noResultsTextView;

    @Nullable
    String                      m_eventJSON; // m_event JSON
    private Event               m_event;

    /**
     * The same instance is handed to LikesAdapter, so it must be refilled in place and never
     * reassigned.
     */
    private List<EventLikeUser> m_likeUsers;
    private LikesAdapter        m_adapter;

    /**
     * Each request passes the previous callback along with a new one to registerRetrofitCallback
     * and keeps whatever that returns.
     */
    private GetLikesCallback    m_getLikesCallback;
    private LikeUnlikeCallback  m_likeUnlikeCallback;

    private Listener            m_listener;

    public static LikesFragment newInstance(String eventJSON)
    {
        LikesFragment fragment = new LikesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJSON);

        fragment.setArguments(args);
        return fragment;
    }

    public LikesFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Parsed only here. Afterwards m_event is changed locally (vote, like count) and never
        // rebuilt from the arguments; on recreation it comes back from the saved state.
        String eventJSON = (savedInstanceState != null) ? savedInstanceState.getString(STATE_EVENT_JSON, m_eventJSON) : m_eventJSON;
        m_event = GsonUtil.fromJson(eventJSON, Event.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // When nothing is saved, onCreate falls back to the original argument JSON.
        if (m_event != null)
            outState.putString(STATE_EVENT_JSON, GsonUtil.toJson(m_event));
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_likes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A new list is made for each view, so the adapter and the list that the callbacks refill
        // are always the same pair.
        m_likeUsers = new ArrayList<>();
        m_adapter = new LikesAdapter(getActivity(), m_likeUsers);
        m_adapter.setListener(this);
        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
        m_recyclerView.setAdapter(m_adapter);

        // Pull to refresh asks the listener to reload the event details when online.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // When offline, the spinner is switched off at once because no reload is asked
                // for.
                if (NetworkUtil.hasInternetConnection(getActivity()))
                {
                    if (m_listener != null)
                        m_listener.onEventDetailsRefresh();
                }
                else
                    m_swipeRefreshLayout.setRefreshing(false);
            }
        });

        // updateUI runs here because the button only exists once the view is bound. It shows the
        // restored vote straight away.
        loadLikes();
        updateUI();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host that does not implement Listener leaves m_listener null, and refresh and row taps
        // are then ignored.
        if (context instanceof Listener)
        {
            m_listener = (Listener) context;
        }

        // Bus registration lives from attach to detach. It pairs with unregister in onDetach, so a
        // double register or a leaked subscriber is avoided.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        m_listener = null;

        BusProvider.get().unregister(this);
    }

    private void updateUI()
    {
        // A null event shows the grey, not-liked icon.
        if (m_event != null && m_event.isLiked())
            m_likeButton.setImageResource(R.drawable.icon_ev_favorite);
        else
            m_likeButton.setImageResource(R.drawable.icon_ev_favorite_grey);
    }

    public void loadLikes()
    {
        // The spinner started here is stopped by GetLikesCallback in both success and failure.
        m_swipeRefreshLayout.setRefreshing(true);

        m_getLikesCallback = registerRetrofitCallback(m_getLikesCallback, new GetLikesCallback(getActivity()));
        // Needs a non-null m_event and a bound view. It is also called again after each successful
        // like or unlike.
        RestAPI.getUsersWhoLikeEvent(m_event.id, m_getLikesCallback);
    }

    @OnClick(R.id.like_button)
    void onLikeButtonClicked()
    {
        // The change is made before the request. For example, an event that isLiked() reports as
        // liked gets user_vote "0", a grey icon and an unlikeEvent call. LikeUnlikeCallback later
        // confirms or reverts it.
        boolean isLiked = !m_event.isLiked();
        m_event.user_vote = isLiked ? "1" : "0";
        updateUI();

        // The callback keeps the direction that was sent, so success and failure know which way to
        // adjust.
        m_likeUnlikeCallback = registerRetrofitCallback(m_likeUnlikeCallback, new LikeUnlikeCallback(getActivity(), isLiked));
        if (isLiked)
            RestAPI.likeEvent(m_event.id, m_likeUnlikeCallback);
        else
            RestAPI.unlikeEvent(m_event.id, m_likeUnlikeCallback);
    }

    @Override
    public void onLikeUserClicked(final EventLikeUser eventLikeUser)
    {
        if (m_listener != null)
            m_listener.onLikeUserTapped(eventLikeUser);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //   C A L L B A C K
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private class GetLikesCallback extends RetrofitCallback<GetEventLikes>
    {
        public GetLikesCallback(final Context context)
        {
            super(context);
        }

        @Override
        public void success(GetEventLikes getEventLikes)
        {
            m_swipeRefreshLayout.setRefreshing(false);

            // The contents are replaced rather than the list object, because the adapter holds
            // this exact instance.
            m_likeUsers.clear();
            m_likeUsers.addAll(getEventLikes.likes);

            // INVISIBLE keeps the message's space in the layout while results are shown.
            m_noResultsTextView.setVisibility(m_likeUsers.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            m_adapter.notifyDataSetChanged();
        }

        @Override
        public void failure()
        {
            m_swipeRefreshLayout.setRefreshing(false);
            // The list from the previous load stays on screen.
            Log.e(TAG, "Failed to retrieve likes for event: " + (m_event != null ? m_event.id : "<Event is NULL>"));
        }
    }

    private class LikeUnlikeCallback extends RetrofitCallback<VoteResult>
    {
        boolean m_likeEvent;

        public LikeUnlikeCallback(final Context context, final boolean likeEvent)
        {
            super(context);
            m_likeEvent = likeEvent;
        }

        @Override
        public void success(VoteResult likeEventResponse)
        {
            Log.d(TAG, "Success action for liking/unliking an event: " + (m_event != null ? m_event.id : "<Event is NULL>"));

            // The count changes only after the server accepts the vote. For example, a count of 4
            // becomes 5 after a like, or 3 after an unlike.
            if (m_likeEvent)
                m_event.like_aggr++;
            else
                m_event.like_aggr--;

            // Sends the event id, the direction and the new count so that other screens can update
            // without reloading.
            BusProvider.get().post(new LikeChangedEvent(LikeChangedEvent.Type.Event, m_event.id, m_likeEvent, m_event.like_aggr));

            // Reloading gets the server's list of users, which now includes or leaves out the
            // current user.
            loadLikes();
        }

        @Override
        public void failure()
        {
            Log.e(TAG, "Failed to likes event: " + (m_event != null ? m_event.id : "<Event is NULL>"));

            // Revert the optimistic vote change
            if (m_likeEvent)
                m_event.user_vote = "0";
            else
                m_event.user_vote = "1";

            updateUI();
        }
    }

    /**
     * Must be implemented by the host context for refresh and row taps to have any effect.
     */
    public interface Listener
    {
        void onEventDetailsRefresh();
        void onLikeUserTapped(EventLikeUser eventLikeUser);
    }
}
