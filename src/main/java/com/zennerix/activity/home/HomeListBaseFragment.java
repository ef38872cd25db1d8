/*
 * Keeps a paged event list for the home screen and forwards each fetcher callback to the
 * HomeListAdapter so the RecyclerView redraws. The EventListDataFetcher is built in onAttach and
 * released in onDetach, and the fragment is its listener. A spinner selection, a pull-to-refresh
 * and an end-of-list load all pass through displayEventsCategory or requestNextPage, and
 * subclasses supply displayEventsCategory and displayNoEventsMessage. Event taps go to an
 * EventAccessHandler, creator taps go to the host's Listener, and like taps are toggled in the
 * fetcher. Dropbox sharing has two steps: shareEventDropbox stores a pending event id and asks the
 * host for a token, then a DropboxGotTokenEvent sends that token to the server, and the server's
 * success reply triggers the share.
 */
package com.zennerix.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.events.EventAccessHandler;
import com.zennerix.busevents.data_retrieved_events.DropboxGotTokenEvent;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.events.EventListDataFetcher;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ShareUtil;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeListBaseFragment extends PPFragment
        implements AdapterView.OnItemSelectedListener, InfinitelyScrollable,
        HomeListAdapter.ClickListener, EventAccessHandler.Listener, ShareUtil.ShareEventListener,
        BaseDataFetcher.DataFetcherListener {
    /**
     * Spinner positions are indexes into this array, in onItemSelected and indexForEventViewType,
     * and the same index is saved with UserData.setHomeEventView, so the order of the entries is
     * part of that saved value.
     */
    protected static final RestAPI.EventView[] EVENT_VIEWS =
            {RestAPI.EventView.stories, RestAPI.EventView.popular, RestAPI.EventView.nearest,
                    RestAPI.EventView.recent, RestAPI.EventView.my_events, RestAPI.EventView.my_favorites,
                    RestAPI.EventView.invited, RestAPI.EventView.my_friends, RestAPI.EventView.following,
                    RestAPI.EventView.my_gallery};
    /**
     * Page size given to the EventListDataFetcher that onAttach creates.
     */
    protected static final int EVENTS_PER_PAGE = 20;
    private static final String ARG_INITIAL_FILTER = "initial_filter";
    /**
     * Subclasses set this in displayEventsCategory. onRefresh reloads it, and the page callbacks
     * pass it to displayNoEventsMessage.
     */
    protected RestAPI.EventView m_currentEventView;
    protected EventListDataFetcher m_dataFetcher;
    protected HomeListAdapter m_homeListAdapter;
    protected Listener m_listener;
    /**
     * True between onPause and onResume. Subclasses read it to skip UI work while paused.
     */
    protected boolean m_paused;
    protected HomeFragment m_parentFragment;
    /**
     * Event id waiting for a Dropbox token. An empty or null value means no share is pending, and
     * shareDropboxEvent clears it once the share request is sent.
     */
    protected String m_sharePendingEventId;
    @BindView(R.id.recycler_view)
    protected PPRecyclerView m_recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout m_swipeRefreshLayout;
    /**
     * Each of these two fields is passed back into registerRetrofitCallback along with its
     * replacement whenever a new request is made.
     */
    private ShareEventCallback m_shareEventCallback;
    private SetUserDropboxTokenCallback m_setUserDropboxTokenCallback;
    protected EventAccessHandler m_eventAccessHandler;

    public HomeListBaseFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.m_recyclerView.setLinearLayoutManager(1);
        this.m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Only onPageCompleted or onPageFailed clear the refresh indicator. With no
                // connection no reload starts here, so the indicator is cleared at once.
                if (NetworkUtil.hasInternetConnection(HomeListBaseFragment.this.getActivity())) {
                    HomeListBaseFragment.this.onRefresh();
                } else {
                    HomeListBaseFragment.this.m_swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeListBaseFragment.Listener) {
            this.m_listener = (HomeListBaseFragment.Listener) context;
        }

        // A new fetcher is built and subscribed on every attach. onDetach unsubscribes it first
        // and then removes the listener, the reverse of the order used here.
        this.m_dataFetcher = new EventListDataFetcher(EVENTS_PER_PAGE, this);
        this.m_dataFetcher.addListener(this);
        this.m_dataFetcher.subscribeForBusNotifications();
    }

    public void onDetach() {
        super.onDetach();
        this.m_listener = null;
        this.m_dataFetcher.unsubscribeFromBusNotifications();
        this.m_dataFetcher.removeListener(this);
    }

    public void onResume() {
        super.onResume();
        this.m_paused = false;
    }

    public void onPause() {
        super.onPause();
        this.m_paused = true;
    }

    public void onStop() {
        super.onStop();
        // Stops the handler that the last onClickEvent created, if there is one.
        if (this.m_eventAccessHandler != null) {
            this.m_eventAccessHandler.onStop();
        }

    }

    public void onRefresh() {
        this.displayEventsCategory(this.m_currentEventView);
    }

    public void setHomeFragment(HomeFragment parentFragment) {
        this.m_parentFragment = parentFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_list;
    }

    /**
     * Linear search that returns the spinner position for a view, for example my_events gives 4.
     * It returns -1 for a view that is not in EVENT_VIEWS, such as null.
     */
    protected int indexForEventViewType(RestAPI.EventView eventViewType) {
        for(int i = 0; i < EVENT_VIEWS.length; ++i) {
            if (EVENT_VIEWS[i] == eventViewType) {
                return i;
            }
        }

        return -1;
    }

    protected int getEventIndex(String eventId) {
        // Returns -1 when there is no fetcher yet or no results array.
        if (this.m_dataFetcher != null && this.m_dataFetcher.getResultsArray() != null) {
            int eventIndex = this.m_dataFetcher.getIndexForEventId(eventId);
            return eventIndex;
        } else {
            return -1;
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Prefixes five spaces to the label shown in the spinner, which indents it.
        if (view instanceof TextView) {
            TextView spinnerText = (TextView)view;
            spinnerText.setText("     " + spinnerText.getText());
        }

        // position must be within EVENT_VIEWS. For example, position 2 loads nearest and saves 2
        // as the home view.
        this.displayEventsCategory(EVENT_VIEWS[position]);
        UserData.setHomeEventView(position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    protected void requestNextPage() {
        this.m_dataFetcher.fetchPage();
    }

    protected abstract void displayEventsCategory(RestAPI.EventView eventView);

    protected abstract void displayNoEventsMessage(RestAPI.EventView eventView);

    public void onClickEvent(@NonNull Event event) {
        // Only one handler is kept at a time, and the previous one is stopped before it is
        // replaced. The fragment is passed to the new handler as its listener.
        if (this.m_eventAccessHandler != null) {
            this.m_eventAccessHandler.onStop();
        }

        this.m_eventAccessHandler = new EventAccessHandler(this.getActivity(), event, this);
    }

    public void onClickCreator(String creatorId) {
        if (this.m_listener != null) {
            this.m_listener.onClickCreator(creatorId);
        }

    }

    public void onClickLikeEvent(@NonNull Event event) {
        // Toggles the like state in the fetcher's data and then redraws only the row at the
        // event's current index.
        this.m_dataFetcher.toggleLikeEvent(event);
        int eventIndex = this.getEventIndex(event.id);
        this.m_homeListAdapter.notifyItemChanged(eventIndex);
    }

    public void onAccessEvent(@NonNull Event event) {
        if (this.m_listener != null) {
            this.m_listener.onClickEvent(event);
        }

    }

    /**
     * True only when the fetcher already holds at least one result.
     */
    public boolean showSpinnerOnLoading() {
        return this.m_dataFetcher != null && this.m_dataFetcher.getResultsArray().size() > 0;
    }

    /**
     * canLoadMore, isLoading and onLoadMore implement InfinitelyScrollable. onLoadMore asks the
     * same fetcher for its next page.
     */
    public boolean canLoadMore() {
        return this.m_dataFetcher.getPageInfo().hasNextPage();
    }

    public boolean isLoading() {
        return this.m_dataFetcher.isLoading();
    }

    public void onLoadMore() {
        this.requestNextPage();
    }

    @Override
    public void onAllCompleted(BaseDataFetcher dataFetcher) {}

    @Override
    public void onPageCompleted(final BaseDataFetcher dataFetcher) {
        // Every page result ends a running pull-to-refresh.
        this.m_swipeRefreshLayout.setRefreshing(false);
        // Both branches redraw the whole list, but the no-events message is shown only when the
        // result list is null or empty.
        if (this.m_dataFetcher.getResultsArray() != null && this.m_dataFetcher.getResultsArray().size() != 0) {
            this.m_homeListAdapter.notifyDataSetChanged();
        } else {
            this.m_homeListAdapter.notifyDataSetChanged();
            if (this.m_dataFetcher.getResultsArray() == null || this.m_dataFetcher.getResultsArray().size() == 0) {
                this.displayNoEventsMessage(this.m_currentEventView);
            }
        }
    }

    @Override
    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage) {
        this.m_swipeRefreshLayout.setRefreshing(false);
        // A failed page still redraws the list. The no-events message appears only if nothing is
        // loaded, so events loaded on earlier pages stay on screen.
        this.m_homeListAdapter.notifyDataSetChanged();
        if (this.m_dataFetcher.getResultsArray() == null || this.m_dataFetcher.getResultsArray().size() == 0) {
            this.displayNoEventsMessage(this.m_currentEventView);
        }
    }

    public void onLocationClientConnected(@Nullable Bundle connectionHint, @Nullable PPActivity activity) {
    }

    @Override
    public void onItemUpdated(final BaseDataFetcher dataFetcher, final int itemIndex) {
        this.m_homeListAdapter.notifyItemChanged(itemIndex);
    }

    @Override
    public void onItemRemoved(final BaseDataFetcher dataFetcher, final int removedIndex) {
        this.m_homeListAdapter.notifyItemRemoved(removedIndex);
    }

    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex) {
        this.m_homeListAdapter.notifyItemInserted(newItemIndex);
        // Scrolls so that the newly inserted row is visible.
        this.m_recyclerView.scrollToPosition(newItemIndex);
    }

    public void shareEventDropbox(List<String> photosToShare, String eventId) {
        // Without a host Listener nothing is stored, so no token request is made and no share
        // follows.
        if (this.m_listener != null) {
            this.m_sharePendingEventId = eventId;
            this.m_listener.onShareDropbox();
        }

    }

    /**
     * Runs when SetUserDropboxTokenCallback succeeds. The event name for the confirmation dialog
     * comes from the loaded results, and it is an empty string when the pending event is not in
     * the current list.
     */
    private void shareDropboxEvent() {
        if (!TextUtils.isEmpty(this.m_sharePendingEventId)) {
            Object event = null;
            int eventIndex = this.getEventIndex(this.m_sharePendingEventId);
            if (eventIndex >= 0) {
                event = this.m_dataFetcher.getResultsArray().get(eventIndex);
            }

            this.m_shareEventCallback = this.registerRetrofitCallback(this.m_shareEventCallback, new ShareEventCallback(this.getActivity(), R.string.dropbox_title, event != null ? ((Event)event).name : ""));
            RestAPI.shareEventToApp(this.m_sharePendingEventId, "dropbox", this.m_shareEventCallback);
            // Clearing the id stops a later token event from sharing the same event a second time.
            this.m_sharePendingEventId = "";
        }

    }

    @Subscribe
    public void onDropboxTokenReceivedEvent(DropboxGotTokenEvent event) {
        // A token event is ignored unless a share is pending and the token is non-empty.
        if (!TextUtils.isEmpty(this.m_sharePendingEventId)) {
            if (event != null && !TextUtils.isEmpty(event.token)) {
                this.m_setUserDropboxTokenCallback = this.registerRetrofitCallback(this.m_setUserDropboxTokenCallback, new SetUserDropboxTokenCallback(this.getActivity()));
                RestAPI.setDropboxToken(event.token, this.m_setUserDropboxTokenCallback);
            }
        }
    }

    /**
     * Implemented by the host activity. onAttach picks it up only when the context implements it.
     */
    interface Listener {
        void onClickCreator(String creatorId);

        void onClickEvent(Event event);

        void onClickCameraButton();

        void onClickShareEvent(Event event, ArrayList<String> photosToShare);

        void onShareDropbox();

        void onClickCreateEvent();
    }

    private class SetUserDropboxTokenCallback extends RetrofitCallback<Responses.BaseResponse> {
        public SetUserDropboxTokenCallback(Context activity) {
            super(activity);
        }

        protected void success(Responses.BaseResponse response) {
            HomeListBaseFragment.this.shareDropboxEvent();
        }
    }

    private class ShareEventCallback extends RetrofitCallback<Responses.BaseResponse> {
        final int m_appNameResource;
        final String m_eventName;

        public ShareEventCallback(Context activity, @StringRes int appNameResource, String eventName) {
            super(activity);
            this.m_appNameResource = appNameResource;
            this.m_eventName = eventName;
        }

        protected void success(Responses.BaseResponse response) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeListBaseFragment.this.getActivity());
            builder.setTitle(R.string.photos_event_shared_title);
            // The string's format arguments are the event name followed by the app name, which is
            // resolved from m_appNameResource.
            builder.setMessage(String.format(HomeListBaseFragment.this.getString(R.string.photos_event_shared_message), this.m_eventName, HomeListBaseFragment.this.getString(this.m_appNameResource)));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            Log.i("Callback", "Successfully shared event");
        }
    }
}
