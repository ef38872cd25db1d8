/*
 * Feeds a list of events to the infinite scrolling base adapter, creating one
 * AccountEventsListItemViewHolder per row and binding the event at each position. Row clicks come
 * back from the holders to this adapter, which forwards them to its own listener, the fragment.
 * The list reference is shared with the fragment and can be replaced, or set to null, through
 * setEvents.
 */
package com.zennerix.activity.new_design.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;

import java.util.List;

public class AccountEventsListAdapter extends InfiniteScrollingAdapter implements AccountEventsListItemViewHolder.Listener
{
    public interface Listener
    {
        void onEventRowClicked(final Event event, final int indexRow);
    }

    private static final String TAG = "AccountEventsListAdapter";

    private final LayoutInflater m_inflater;
    /**
     * May be null after setEvents(null), in which case getItemCount2 reports zero rows.
     */
    private List<Event> m_events;
    private Listener m_listener;

    public AccountEventsListAdapter(final Context context, final List<Event> events, final InfinitelyScrollable infinitelyScrollable)
    {
        super(context, infinitelyScrollable);
        m_inflater = LayoutInflater.from(context);
        m_events = events;
    }

    public void setListener(final Listener listener)
    {
        m_listener = listener;
    }

    public void setEvents(final List<Event> events)
    {
        m_events = events;
    }

    /*** InfiniteScrollingAdapter methods ***/

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType)
    {
        View layout = m_inflater.inflate(R.layout.account_event_list_item, parent, false);
        return new AccountEventsListItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof AccountEventsListItemViewHolder)
        {
            ((AccountEventsListItemViewHolder)holder).configureWithEvent(m_events.get(position), position, this);
        }
    }

    @Override
    public int getItemCount2()
    {
        return m_events != null ? m_events.size() : 0;
    }

    /*** AccountEventsListItemViewHolder.Listener methods ***/

    @Override
    public void onEventRowClicked(final Event event, final int indexRow)
    {
        // Clicks are dropped while no listener is set.
        if (m_listener != null)
        {
            m_listener.onEventRowClicked(event, indexRow);
        }
    }
}
