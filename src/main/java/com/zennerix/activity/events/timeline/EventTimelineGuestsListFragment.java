/*
 * Shows the event's guests as a selectable vertical list and forwards selection changes to an
 * outer listener. setInvitees wraps each invitee in a TimelineContributor and records which
 * invitees start selected, keyed by id with a color index. refreshList then builds a new
 * EventTimelineUserListAdapter, applies those selections and attaches the adapter to the
 * RecyclerView. The data may arrive before or after the view exists, so refreshList runs from both
 * setInvitees and onViewCreated and does work only once both are present. The fragment listens to
 * the adapter and passes selection callbacks on when a listener is set.
 */
package com.zennerix.activity.events.timeline;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.model.TimelineContributor;
import com.zennerix.restapi.Responses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventTimelineGuestsListFragment extends PPFragment implements EventTimelineUserListAdapter.Listener {
  public static final String TAG = EventTimelineGuestsListFragment.class.getSimpleName();

  public interface EventTimelineGuestsListFragmentListener {
    void onContributorSelected(final TimelineContributor selectedContributor, final int colorIndex);

    void onContributorUnselected(final TimelineContributor unselectedContributor);

    void onAllContributorsUnselected();
  }

  @BindView(R.id.timeline_invitees_recyclerview)
  RecyclerView m_recyclerView;

  /**
   * Rebuilt on every refreshList call; null while nothing can be shown.
   */
  private EventTimelineUserListAdapter m_listAdapter;
  private List<TimelineContributor> m_invitees;
  /**
   * Maps each invitee id to the color index it starts selected with; reapplied each time the
   * adapter is rebuilt.
   */
  private Map<String,Integer> m_initialSelectedInvitees;
  private EventTimelineGuestsListFragmentListener m_listener;

  /**
   * The argument bundle is empty; invitees arrive later through setInvitees.
   */
  public static EventTimelineGuestsListFragment newInstance() {
    EventTimelineGuestsListFragment guestsListFragment = new EventTimelineGuestsListFragment();
    Bundle args = new Bundle();
    guestsListFragment.setArguments(args);
    return guestsListFragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_event_timeline_guests;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshList();
  }

  public void setListener(final EventTimelineGuestsListFragmentListener listener) {
    m_listener = listener;
  }

  /**
   * invitees must not be null, since the loop iterates it directly. Each call replaces the earlier
   * list and selections, and refreshes at once if the view is ready.
   */
  public void setInvitees(final List<Responses.EventInvitee> invitees, final Map<String,Integer> selectedInvitees) {
    m_invitees = new ArrayList<>();
    for (Responses.EventInvitee invitee : invitees) {
      final TimelineContributor contributor = new TimelineContributor(invitee, null);
      m_invitees.add(contributor);
    }
    m_initialSelectedInvitees = selectedInvitees;
    refreshList();
  }

  private void refreshList() {
    // With no invitees, no context or no view there is nothing to show, so the old adapter is discarded.
    // onViewCreated calls this again, so invitees set before the view existed still appear.
    if ((m_invitees == null) || (getContext() == null) || (m_recyclerView == null)) {
      m_listAdapter = null;
      return;
    }

    // A fresh adapter each time drops selection state held by the earlier adapter; only
    // m_initialSelectedInvitees is reapplied.
    m_listAdapter = new EventTimelineUserListAdapter(getContext(), m_invitees);

    // Look for the default selections in the Event-Tabs members list.  If present, "select" them.
    if (m_initialSelectedInvitees != null && m_initialSelectedInvitees.size() > 0) {
      // Example: an entry "42" -> 3 asks the adapter to select the invitee with id 42 using color
      // index 3.
      for (Map.Entry<String, Integer> anInitialSelectedInvitee : m_initialSelectedInvitees.entrySet()) {
        final String inviteeId = anInitialSelectedInvitee.getKey();
        // Unboxing means a null value in the map would throw NullPointerException here.
        final int colorIndex = anInitialSelectedInvitee.getValue();
        m_listAdapter.setSelectedContributor(inviteeId, colorIndex);
      }
    }
    // The listener is set after the preselection loop, so applying the initial selections does not
    // call back into this fragment.
    m_listAdapter.setListener(this);

    LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(getContext());
    linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);

    m_recyclerView.setLayoutManager(linearLayoutManagerVertical);
    m_recyclerView.setAdapter(m_listAdapter);
    m_recyclerView.invalidate();
    m_listAdapter.notifyDataSetChanged();
  }

  @Override
  public void onContributorSelected(final @NonNull TimelineContributor selectedContributor, final int colorIndex) {
    // Selections made while no listener is set are not forwarded.
    if (m_listener != null) {
      m_listener.onContributorSelected(selectedContributor, colorIndex);
    }
  }

  @Override
  public void onContributorUnselected(final @Nullable TimelineContributor unselectedContributor) {
    if (m_listener != null) {
      m_listener.onContributorUnselected(unselectedContributor);
    }
  }

}
