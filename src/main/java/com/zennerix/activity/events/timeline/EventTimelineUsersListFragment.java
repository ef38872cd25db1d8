/*
 * Shows one section's contributors in a vertical RecyclerView and relays the adapter's select and
 * unselect callbacks to its own listener. refreshList runs both when contributors are set and from
 * onViewCreated, so the two can happen in either order. Contributors set before the RecyclerView
 * is bound are shown once onViewCreated calls refreshList again. Each refresh installs a new
 * adapter, and the fragment registers itself as that adapter's listener.
 */
package com.zennerix.activity.events.timeline;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.model.TimelineContributor;

import java.util.List;

public class EventTimelineUsersListFragment extends PPFragment implements
	EventTimelineUserListAdapter.Listener {
	public static final String TAG = "EventTimelineUsersListFragment";

	/**
	 * The adapter methods below forward the first two callbacks with their arguments unchanged.
	 */
	public interface EventTimelineUsersListFragmentListener {
		void onContributorSelected(final TimelineContributor selectedContributor, final int position);
		void onContributorUnselected(final TimelineContributor unselectedContributor);
		void onAllContributorsUnselected();
	}
	private EventTimelineUsersListFragmentListener m_listener;

	@BindView(R.id.timeline_invitees_recyclerview) RecyclerView m_recyclerView;

	private EventTimelineUserListAdapter m_listAdapter;
	private List<TimelineContributor> m_sectionContributors;

	public EventTimelineUsersListFragment() {
		// Required empty public constructor
	}

	/**
	 * Sets an empty argument Bundle; the contributors arrive later through setSectionContributors.
	 */
	public static EventTimelineUsersListFragment newInstance() {
		EventTimelineUsersListFragment fragment = new EventTimelineUsersListFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_event_timeline_users_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Picks up contributors that were set before the view existed.
		refreshList();
	}

	public void setListener(final EventTimelineUsersListFragmentListener listener) {
		m_listener = listener;
	}

	public void setSectionContributors(final List<TimelineContributor> sectionContributors) {
		m_sectionContributors = sectionContributors;
		// Stores the list and rebuilds the adapter now if the view and context are ready;
		// otherwise it waits for onViewCreated.
		refreshList();
	}

	/**
	 * Builds a new adapter on every call, so any previous selection slots start over empty.
	 * Without contributors, a context or a RecyclerView it returns before touching the RecyclerView.
	 */
	private void refreshList() {
		if (m_sectionContributors == null || getContext() == null || m_recyclerView == null) {
			// Dropping the reference means no adapter stays around for an earlier list.
			m_listAdapter = null;
			return;
		}

		m_listAdapter = new EventTimelineUserListAdapter(getContext(), m_sectionContributors);
		// The fragment receives the adapter's callbacks and passes them on to m_listener.
		m_listAdapter.setListener(this);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		m_recyclerView.setLayoutManager(layoutManager);
		m_recyclerView.setAdapter(m_listAdapter);

		m_recyclerView.invalidate();
		m_listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onContributorSelected(final TimelineContributor selectedContributor, final int position) {
		// Nothing happens when no listener is set; the slot index is passed through as the adapter
		// gave it.
		if (m_listener != null) {
			m_listener.onContributorSelected(selectedContributor, position);
		}
	}

	@Override
	public void onContributorUnselected(final TimelineContributor unselectedContributor) {
		if (m_listener != null) {
			m_listener.onContributorUnselected(unselectedContributor);
		}
	}
}
