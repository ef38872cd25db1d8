/*
 * Shows one account's events in a paged list, with a spinner choosing the filter: contributed to,
 * created or liked. onCreateView builds the list and adapter, selects the current filter and asks
 * for the first page; the scrolling adapter then calls canLoadMore, isLoading and onLoadMore to
 * pull further pages. Each request goes through RestAPI with the account id from the data fetcher,
 * which setDataFetcher must supply first, and GetEventsCallback appends the results to m_events.
 * Changing the filter or refreshing drops the list and starts again from offset zero.
 */
package com.zennerix.activity.new_design.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.PPSpinnerAdapter;

import java.util.Arrays;

public class AccountEventsFragment extends PPFragment implements AccountFragmentsAdapter.AccountFragmentsAdapterCompatible,
                                                                 InfinitelyScrollable,
                                                                 Spinner.OnItemSelectedListener,
                                                                 AccountEventsListAdapter.Listener
{
    /**
     * Sent as the limit on each request; offsets follow the number of events held, so after two
     * full pages the next request starts at 40.
     */
    private static final int EVENTS_PER_PAGE = 20;

    /**
     * Spinner positions index this array, so the order of R.array.event_sort_options has to match
     * it: position 0 is contributed_to, 1 is created, 2 is liked.
     */
    private static final RestAPI.ProfileEventFilter[] ACCOUNT_EVENT_FILTERS = new RestAPI.ProfileEventFilter[]{ RestAPI.ProfileEventFilter.contributed_to, RestAPI.ProfileEventFilter.created, RestAPI.ProfileEventFilter.liked };

    /*** For interaction with the containing Activity */

    public interface Listener
    {
        void openEvent(final Event event);
    }

    public static class EventCountChangedEvent
    {
        public final int m_eventCount;
        public final String m_profileId;

        public EventCountChangedEvent(final int eventCount, final String profileId)
        {
            m_eventCount = eventCount;
            m_profileId = profileId;
        }
    }

    /*** Member variables ***/

    private static final String TAG = AccountEventsFragment.class.getSimpleName();

    private Listener m_listener;
    private AccountScreenDataFetcher m_dataFetcher;

    /**
     * Null between a refresh and the next successful page; the adapter holds this same instance,
     * so appended events appear after notifyDataSetChanged.
     */
    private UniqueList<Event> m_events;
    private GetEventsCallback m_getEventsCallback;
    private AccountEventsListAdapter m_eventAdapter;
    private RestAPI.ProfileEventFilter m_currentEventFilter = RestAPI.ProfileEventFilter.created;
    /**
     * Total reported by the server for the current filter; it starts at 0 and changes only when a
     * page arrives.
     */
    private int m_eventsAvailable;
    /**
     * Remembered so a value set before the view exists is applied once the RecyclerView is
     * created.
     */
    private boolean m_contentScrollEnabled;

    /*** UI elements ***/

    @BindView(R.id.recycler_view)
    PPRecyclerView m_recyclerView;

    @BindView(R.id.sort_spinner)
    Spinner m_sortSpinner;

    /*** Public methods ***/

    public static AccountEventsFragment newInstance()
    {
        return new AccountEventsFragment();
    }

    /*** PPFragment methods ***/

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_account_events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final FragmentActivity parentActivity = getActivity();
        if (parentActivity == null)
        {
            Log.e(TAG, "ERROR: onCreateView parentActivity is null");
            return view;
        }

        /*** Set up RecyclerView ***/

        m_events = new UniqueList<>();
        m_eventAdapter = new AccountEventsListAdapter(parentActivity, m_events, this);
        m_eventAdapter.setListener(this);
        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
        m_recyclerView.setAdapter(m_eventAdapter);
        m_recyclerView.setNestedScrollingEnabled(m_contentScrollEnabled);

        /*** Set up spinner ***/

        PPSpinnerAdapter spinnerAdapter = new PPSpinnerAdapter(getActivity(), m_sortSpinner, R.layout.spinner_view, R.drawable.spinner_background_border, R.drawable.spinner_background_border_up, getResources().getStringArray(R.array.event_sort_options), false);
        m_sortSpinner.setAdapter(spinnerAdapter);
        // Selects the current filter's index, 1 for the default created, before the listener is
        // attached.
        m_sortSpinner.setSelection(Arrays.asList(ACCOUNT_EVENT_FILTERS).indexOf(m_currentEventFilter));
        m_sortSpinner.setOnItemSelectedListener(this);

        // First page load; it does nothing unless setDataFetcher has already been called.
        requestNextPage();

        return view;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        if (context instanceof Listener)
        {
            m_listener = (Listener)context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        m_listener = null;
    }

    /*** AccountFragmentsAdapterCompatible methods ***/

    @Override
    public void setDataFetcher(final AccountScreenDataFetcher dataFetcher)
    {
        m_dataFetcher = dataFetcher;
    }

    @Override
    public void onRefresh()
    {
        // With the list gone, the next request uses offset 0 and canLoadMore returns true until
        // the first page answers; the success callback then builds a new list and hands it to the
        // adapter.
        m_events = null;
        m_eventAdapter.setEvents(null);
        m_eventAdapter.notifyDataSetChanged();
        requestNextPage();
    }

    @Override
    public void setContentScrollEnabled(final boolean isEnabled)
    {
        m_contentScrollEnabled = isEnabled;
        if (m_recyclerView != null)
        {
            m_recyclerView.setNestedScrollingEnabled(isEnabled);
        }
    }

    @Override
    public void refreshFragment()
    {
        onRefresh();
    }

    @Override
    public boolean showSpinnerOnLoading()
    {
        return true;
    }

    /*** AdapterView.OnItemSelectedListener methods ***/

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The comparison stops a callback for the filter already in use, such as the spinner
        // reporting its initial selection, from reloading the list.
        if (m_currentEventFilter != ACCOUNT_EVENT_FILTERS[position])
        {
            m_currentEventFilter = ACCOUNT_EVENT_FILTERS[position];
            onRefresh();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    /* InfinitelyScrollable methods */

    @Override
    public boolean canLoadMore()
    {
        // With no list yet, more can always be loaded; otherwise loading stops once the held count
        // reaches the server total, e.g. 40 of 45 gives true and 45 of 45 gives false.
        return m_events == null || m_events.size() < m_eventsAvailable;
    }

    @Override
    public boolean isLoading()
    {
        // Before the first request there is no callback, so this is false.
        return m_getEventsCallback != null && !m_getEventsCallback.isComplete();
    }

    @Override
    public void onLoadMore()
    {
        requestNextPage();
    }

    @Override
    public void hideKeyboard()
    {
        // Unused
    }

    /**
     * Make further requests to get another page of Events.
     */
    private void requestNextPage()
    {
        if (m_dataFetcher == null)
        {
            Log.e(TAG, "ERROR: AccountEventsFragment, requestNextPage called but dataFetcher is null");
            return;
        }

        // Without a connection nothing is requested and nothing is logged.
        if (NetworkUtil.hasInternetConnection(ZenneRixApp.getAppContext()))
        {
            // The new callback is registered with the fragment in place of the previous one and
            // kept in the field so isLoading can check it.
            m_getEventsCallback = registerRetrofitCallback(m_getEventsCallback, new GetEventsCallback(getActivity()));

            final String accountId = m_dataFetcher.getAccountId();
            // The offset is the number of events already held, so a new or refreshed list starts
            // at 0.
            final int offset = m_events != null ? m_events.size() : 0;
            RestAPI.getProfileEvents(accountId, m_currentEventFilter, EVENTS_PER_PAGE, offset, m_getEventsCallback);
        }
    }

    /*** AccountEventsListAdapter.Listener Methods ***/

    @Override
    public void onEventRowClicked(final Event event, final int indexRow)
    {
        if (m_listener != null)
        {
            m_listener.openEvent(event);
        }
    }

    /*** Inner classes ***/

    private class GetEventsCallback extends RetrofitCallback<Responses.GetEvents>
    {
        public GetEventsCallback(final Context context)
        {
            super(context);
        }

        @Override
        protected void failure()
        {

        }

        @Override
        protected void success(final Responses.GetEvents events)
        {
            /*** Create the event list if it doesn't exist yet ***/

            if (m_events == null)
            {
                m_events = new UniqueList<Event>();
                m_eventAdapter.setEvents(m_events);
            }

            // The total is overwritten with every page, so canLoadMore compares against the latest
            // count the server gave.
            m_eventsAvailable = events.total;
            m_events.addAll(events.events);
            m_eventAdapter.notifyDataSetChanged();
        }
    }
}
