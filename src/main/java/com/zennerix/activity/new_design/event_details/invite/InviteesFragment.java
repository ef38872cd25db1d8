/*
 * Lets the user choose event invitees from the accounts they follow and from saved invitee groups,
 * then either hands the choice back to the host or syncs it with an existing event on the server.
 * onViewCreated parses the initial invitees JSON into an InviteesDataController and starts a
 * FollowingDataFetcher. When the fetch finishes, a delayed main-thread task fills the controller
 * and builds the adapter on it. That controller is the state shared by search, row taps, group
 * actions and the top-bar buttons; each change refreshes the list or the group button. On Done,
 * the selection is compared with the event's current invitees, additions are invited first,
 * removals uninvited second, and the result is reported through Listener.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.FollowingDataFetcher;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.invitees.InviteeGroup;
import com.zennerix.model.event.invitees.InviteeGroupMapped;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.event.invitees.InviteeGroupDataManager;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.new_design.dialog.AddToGroupDialog;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Acts as its own data-fetcher listener, adapter listener, search TextWatcher and add-to-group
 * dialog listener, so every callback reaches the same controller and adapter fields.
 */
public class InviteesFragment extends PPFragment
    implements
        BaseDataFetcher.DataFetcherListener,
        InviteesAdapter.Listener,
        TextWatcher,
        AddToGroupDialog.AddToGroupDialogListener
{
    private static final String TAG = InviteesFragment.class.getSimpleName();

    /**
     * These values must stay equal to the strings InviteesFragment$$ExtraInjector reads; if one
     * side changes without the other, the matching field stays null.
     */
    public static final String ARG_EVENT_ID = "EVENT_ID";
    public static final String ARG_INVITEES_JSON = "INVITEES_LIST_JSON";

    /**
     * Host callbacks, attached in onAttach only when the context implements this.
     * onInviteesSelected carries the final selection, while onFinishedAddingInvitees is sent when
     * nothing changed or an uninvite call failed.
     */
    public interface Listener {
        void onFinishedAddingInvitees();
        void onInviteesSelected(List<Person> inviteesList);
    }

    /**
     * Null or empty means there is no existing event, so handleDonePressed returns the selection
     * to the host without any API calls.
     */
    @Nullable
    String m_eventId;

    /**
     * JSON array of Person objects; onViewCreated parses it and passes the list to the
     * InviteesDataController constructor.
     */
    @Nullable
    String m_initialInviteesJson;

    /**
     * Stores both values in the arguments bundle under the same keys that
     * InviteesFragment$$ExtraInjector reads into m_eventId and m_initialInviteesJson.
     */
    public static InviteesFragment newInstance(final String eventId, final String initialInviteesJson)
    {
        InviteesFragment fragment = new InviteesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        args.putString(ARG_INVITEES_JSON, initialInviteesJson);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stays null until the following accounts have loaded and been retrieved, so any path that can
     * run earlier must check it first.
     */
    @Nullable
    private InviteesAdapter m_inviteesAdapter;
    /**
     * The adapter is built on this same instance, so selection, filter and group changes made here
     * appear once the adapter is notified.
     */
    private InviteesDataController m_inviteesDataController;
    private FollowingDataFetcher m_followingDataFetcher;

    /**
     * Set on the first onResume so that later resumes skip the one-time setup.
     */
    private boolean m_initialUIConfigured;
    /**
     * Set on the first Done press and never cleared in this class, so later presses return at once
     * without saving or sending anything again.
     */
    private boolean m_addingInvitees;

    @BindView(R.id.search_clear_icon)
    ImageButton m_searchClearButton;

    @BindView(R.id.search_edit_text)
    EditText m_searchEditText;

    @BindView(R.id.invitees_recycler_view)
    PPRecyclerView m_inviteesRecyclerView;

    @BindView(R.id.loading_indicator)
    ProgressBar m_loadingIndicator;

    /**
     * Overlay shown while invite and uninvite calls run; hideFullscreenLoadingView removes it and
     * nulls this field.
     */
    @Nullable
    private FullscreenLoadingProgressView m_loadingView;

    @Nullable
    private Listener m_listener;

    public InviteesFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Stays null when no JSON was supplied, and the controller then receives null.
        List<Person> initialInvitees = null;

        if (!TextUtils.isEmpty(m_initialInviteesJson)) {
            // The anonymous TypeToken subclass keeps the ArrayList<Person> type at runtime, so
            // Gson builds Person elements rather than generic maps.
            Type listType = new TypeToken<ArrayList<Person>>(){}.getType();
            initialInvitees = (List<Person>) GsonUtil.fromJson(m_initialInviteesJson, listType);
        }

        // Must exist before configureTopBar runs, because updateGroupButtonEnabled reads the
        // selection from this controller.
        m_inviteesDataController = new InviteesDataController(initialInvitees);

        // The fragment itself is the watcher; afterTextChanged passes each edit to the
        // controller's filter.
        m_searchEditText.addTextChangedListener(this);

        m_searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Filtering already follows each keystroke, so the search key only closes the
                // keyboard; any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardFromSearch();
                    return true;
                }
                return false;
            }
        });

        m_inviteesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Any scroll state change, including the start of a drag, closes the keyboard.
                hideKeyboardFromSearch();
            }
        });

        configureTopBar();

        // Started last, after the listeners and top bar are set up; the result comes back through
        // onAllCompleted.
        loadFollowingAccounts();
    }

    /**
     * @see Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Hosts that don't implement Listener get no callbacks, and every callback site checks for
        // null.
        if (context instanceof Listener) {
            m_listener = (Listener)context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that network callbacks finishing after detach do not reach the old host.
        m_listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        initialConfigureUIComponents();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void configureTopBar()
    {
        final PPActivity ppActivity = getPPActivity();
        if (ppActivity != null) {

            ppActivity.setActionBarTitle("Invitees");

            // Only the stylish top bar has Done and group buttons; other activities receive just
            // the title.
            if (ppActivity instanceof PPStylishTopBarActivity) {
                PPStylishTopBarActivity stylishTopBarActivity = (PPStylishTopBarActivity) ppActivity;
                StylishTopBarBase topBar = stylishTopBarActivity.getStylishTopBar();
                topBar.setDoneHidden(false);
                topBar.setGroupButtonHidden(false);

                // Sets the group button's starting state from whatever is selected at this point.
                updateGroupButtonEnabled();
            }
        }
    }

    /**
     * Initial additional configuration to UI components.
     */
    private void initialConfigureUIComponents()
    {
        // Empty one-time hook: after the flag is set, later onResume calls return here.
        if (m_initialUIConfigured) {
            return;
        }

        m_initialUIConfigured = true;
    }

    private void hideKeyboardFromSearch()
    {
        final Context context = getContext();
        if (context != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the search field's window token; nothing happens when the fragment has no
            // context.
            imm.hideSoftInputFromWindow(m_searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_invitees;
    }

    private void loadFollowingAccounts()
    {
        // Loads the accounts followed by the local user; because this fragment registers as a
        // listener, completion continues in onAllCompleted.
        m_followingDataFetcher = new FollowingDataFetcher(UserData.getLocalUserId());
        m_followingDataFetcher.addListener(this);
        m_followingDataFetcher.fetchItems();
    }

    // called from onAllCompleted()
    private void onAllFollowingAccountsReceived()
    {
        // Wait for the top bar animate-in to finish before populating the list
        final PPStylishTopBarActivity stylishTopBarActivity = getStylishTopBarActivity();
        // Delay is the top bar's remaining animate-in time, or 0 without a stylish top bar; for
        // example, 150 ms left postpones filling the list by 150 ms.
        final long delayMs = (stylishTopBarActivity != null) ? stylishTopBarActivity.getAnimateInRemainingDurationMs() : 0;
        ThreadUtil.executeOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The run is delayed, so it can fire after the fragment has been removed. In that
                // case it does nothing.
                if (!isAdded()) {
                    return;
                }

                // Hidden before the results check, so the spinner goes away even when the fetch
                // brought nothing back.
                m_loadingIndicator.setVisibility(View.GONE);

                // When results were not retrieved, no adapter is created and the list stays empty.
                if (m_followingDataFetcher != null && m_followingDataFetcher.resultsRetrieved) {

                    final List<Person> followingArray = m_followingDataFetcher.getResultsAsPersonArray();
                    final List<InviteeGroup> inviteeGroups = InviteeGroupDataManager.sharedInstance(getApplicationContext()).getInviteeGroups();
                    // The controller gets people and saved groups before the adapter is built on
                    // it, so the first bind sees full data.
                    m_inviteesDataController.fillWithContacts(followingArray, inviteeGroups);

                    m_inviteesRecyclerView.setLinearLayoutManager(RecyclerView.VERTICAL);
                    m_inviteesAdapter = new InviteesAdapter(getContext(), m_inviteesDataController);
                    // Row, group and group-delete taps all come back to this fragment through
                    // InviteesAdapter.Listener.
                    m_inviteesAdapter.setListener(InviteesFragment.this);
                    m_inviteesRecyclerView.setAdapter(m_inviteesAdapter);

                    // Group button is enabled only while invitees are selected
                    updateGroupButtonEnabled();
                }
            }
        }, delayMs);
    }

    private void saveToMostRecentInvitees()
    {
        Context context = getContext();
        if (context != null) {
            // Records the ids selected when Done is pressed through the group manager's
            // most-recent update; without a context it only logs.
            List<String> selectedInviteeIds = m_inviteesDataController.getSelectedPeopleIdsCopy();
            InviteeGroupDataManager.sharedInstance(context).updateMostRecentInviteeGroup(context, selectedInviteeIds);
        } else {
            Log.e(TAG, "ERROR: saveToMostRecentInvitees, context is null");
        }
    }

    private void showAddToGroupDialog()
    {
        List<InviteeGroupMapped> filteredInviteeGroups = m_inviteesDataController.getInviteeGroupsCopy();

        // Leave the most recent group out of the groups offered in the dialog
        if (filteredInviteeGroups != null && filteredInviteeGroups.size() > 0) {
            // Only index 0 is checked: for example, [most_recent, Family, Work] becomes the
            // subList [Family, Work], and [most_recent] alone becomes an empty list.
            if (filteredInviteeGroups.get(0).inviteeGroup.id.equals("most_recent")) {
                if (filteredInviteeGroups.size() > 1) {
                    filteredInviteeGroups = filteredInviteeGroups.subList(1, filteredInviteeGroups.size());
                } else {
                    filteredInviteeGroups = new ArrayList<>();
                }
            }
        }

        List<Person> selectedInvitees = m_inviteesDataController.getSelectedInvitees();
        // The dialog gets the current selection and the remaining groups; its choice returns
        // through onAddToGroupSelected.
        AddToGroupDialog groupDialog = new AddToGroupDialog(getActivity(), selectedInvitees, filteredInviteeGroups);
        groupDialog.setListener(this);
        groupDialog.show();
    }

    private void updateGroupButtonEnabled()
    {
        final List<String> selectedInvitees = m_inviteesDataController.getSelectedPeopleIdsCopy();
        final PPStylishTopBarActivity stylishTopBarActivity = getStylishTopBarActivity();
        if (stylishTopBarActivity != null) {
            StylishTopBarBase tokenInputBar = stylishTopBarActivity.getStylishTopBar();
            // Enabled only when at least one id is selected: 0 ids or a null list disables it, 2
            // ids enable it.
            tokenInputBar.setGroupButtonEnabled(selectedInvitees != null && selectedInvitees.size() > 0);
        }
    }

    private void hideFullscreenLoadingView() {
        if (m_loadingView != null) {
            // Removes the overlay from whatever ViewGroup holds it and drops the reference, so a
            // second call does nothing.
            ViewParent loadingViewParent = m_loadingView.getParent();
            if (loadingViewParent instanceof ViewGroup) {
                ((ViewGroup) loadingViewParent).removeView(m_loadingView);
            }
            m_loadingView = null;
        }
    }

    @Override
    public boolean handleDonePressed()
    {
        if (m_addingInvitees) {
            return true;
        }

        m_addingInvitees = true;

        // Runs before the event check, so the recent selection is saved with or without an event
        // id and whatever the later API calls return.
        saveToMostRecentInvitees();

        if (!TextUtils.isEmpty(m_eventId)) {
            // We're inviting people to an existing event, so actually make the API call
            // to add invitees.
            PPStylishTopBarActivity stylishTopBarActivity = getStylishTopBarActivity();
            if (stylishTopBarActivity != null) {
                // The overlay covers the activity's base view until the no-change path or a final
                // callback hides it.
                m_loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(
                        stylishTopBarActivity,
                        stylishTopBarActivity.getBaseView()
                );
            }

            final List<Person> resultInviteesList = m_inviteesDataController.getSelectedInvitees();

            // Comparing the new invitees list to the existing invitees list
            // to figure out which people have been added and which need to be removed
            final List<Person> currentEventInvitees = m_inviteesDataController.getCurrentEventInvitees();
            // Matching is by userId only; for example, current [A, B] and result [B, C] give
            // removed [A] and added [C].
            final List<Person> addedInvitees = new ArrayList<>();
            final List<Person> removedInvitees = new ArrayList<>();

            // Add all the people on the original list who aren't on the result list to the remove list
            if (currentEventInvitees != null && currentEventInvitees.size() > 0) {
                for (Person p : currentEventInvitees) {
                    boolean foundEntry = false;
                    if (resultInviteesList != null && resultInviteesList.size() != 0) {
                        for (Person r : resultInviteesList) {
                            if (r.userId.equals(p.userId)) {
                                foundEntry = true;
                                break;
                            }
                        }
                    }

                    if (!foundEntry) {
                        removedInvitees.add(p);
                    }
                }
            }

            // Add all the people on the result list who aren't on the original list to our added list
            if (resultInviteesList != null && resultInviteesList.size() > 0) {
                for (Person r : resultInviteesList) {
                    boolean foundEntry = false;
                    if (currentEventInvitees != null && currentEventInvitees.size() != 0) {
                        for (Person p : currentEventInvitees) {
                            if (p.userId.equals(r.userId)) {
                                foundEntry = true;
                                break;
                            }
                        }
                    }

                    if (!foundEntry) {
                        addedInvitees.add(r);
                    }
                }
            }

            // Nothing differs, so no network call is made and the host gets
            // onFinishedAddingInvitees instead of onInviteesSelected.
            if (addedInvitees.size() == 0 && removedInvitees.size() == 0) {
                hideFullscreenLoadingView();
                if (m_listener != null) {
                    m_listener.onFinishedAddingInvitees();
                }
                return true;
            }

            // Second step of the chain, run only after the invite call returns, whether it
            // succeeded or failed, or directly when no one is added, so the two requests never
            // overlap.
            final Runnable removeInviteesRunnable = new Runnable() {
                @Override
                public void run() {
                    // Now if we need to remove anyone we attempt to remove them
                    if (removedInvitees.size() > 0) {
                        // On success the host gets the full result list; on failure it gets
                        // onFinishedAddingInvitees and no list.
                        RestAPI.uninviteFromEvent(
                                m_eventId,
                                removedInvitees,
                                new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                                    @Override
                                    public void success(Responses.BaseResponse baseResponse) {
                                        hideFullscreenLoadingView();
                                        if (m_listener != null) {
                                            m_listener.onInviteesSelected(resultInviteesList);
                                        }
                                    }

                                    @Override
                                    public void failure() {
                                        hideFullscreenLoadingView();
                                        Log.e(TAG, "Error removing invitees from event");
                                        if (m_listener != null) {
                                            m_listener.onFinishedAddingInvitees();
                                        }
                                    }
                                }
                        );
                    } else {
                        hideFullscreenLoadingView();
                        if (m_listener != null) {
                            m_listener.onInviteesSelected(resultInviteesList);
                        }
                    }
                }
            };

            // Invite the people who aren't already on the event
            if (addedInvitees.size() > 0) {
                // Both outcomes of the invite call go on to the removal step; a failed invite is
                // only logged.
                RestAPI.inviteToEvent(
                        m_eventId,
                        addedInvitees,
                        new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                            @Override
                            public void success(Responses.BaseResponse baseResponse) {
                                removeInviteesRunnable.run();
                            }

                            @Override
                            public void failure() {
                                // Adding failed; log it and still go on with the removals
                                Log.e(TAG, "Error result from adding inviting");
                                removeInviteesRunnable.run();
                            }
                        }
                );
            } else {
                // We have no one to add so begin by calling the remove runnable
                removeInviteesRunnable.run();
            }
        } else {
            // No event id, so pass the selected invitees straight back to the listener.
            List<Person> resultInviteesList = m_inviteesDataController.getSelectedInvitees();
            if (m_listener != null) {
                m_listener.onInviteesSelected(resultInviteesList);
            }
        }

        // Every path returns true, including a press ignored because a previous one is still in
        // progress.
        return true;
    }

    @Override
    public boolean handleGroupPressed()
    {
        showAddToGroupDialog();
        return true;
    }

    @Override
    public void onAddToGroupSelected(String groupName)
    {
        // Saves the selected ids as a new group under the chosen name, then reloads all groups so
        // the controller and list show it.
        InviteeGroupDataManager.sharedInstance(getContext()).addNewInviteeGroup(getContext(), groupName, m_inviteesDataController.getSelectedPeopleIdsCopy());
        List<InviteeGroup> updatedInviteeGroups = InviteeGroupDataManager.sharedInstance(getContext()).getInviteeGroups();
        m_inviteesDataController.updateGroups(updatedInviteeGroups);
        m_inviteesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInviteeClicked(final Person invitee, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView)
    {
        // Returns the person's new selected state, which is then applied to each matching visible
        // row.
        boolean selected = m_inviteesDataController.togglePersonSelection(invitee);

        // Now we need to make sure that every view holder other than the one tapped is modified if necessary
        LinearLayoutManager llm = (LinearLayoutManager) m_inviteesRecyclerView.getLayoutManager();
        if (llm != null) {
            int first = llm.findFirstVisibleItemPosition();
            int last = llm.findLastVisibleItemPosition();

            // Walks only the visible positions; for example, first 3 and last 9 check seven
            // holders. Each holder whose invitee has the tapped userId gets the new state.
            for (int pos = first; pos <= last; ++pos) {
                RecyclerView.ViewHolder holder = m_inviteesRecyclerView.findViewHolderForAdapterPosition(pos);

                if (holder instanceof InviteeViewHolder) {
                    InviteeViewHolder inviteeHolder = (InviteeViewHolder)holder;

                    if (inviteeHolder.getInvitee() != null && inviteeHolder.getInvitee().userId.equals(invitee.userId)) {
                        inviteeHolder.updateSelected(selected);
                    }
                }
            }
        }

        // The tap may have taken the selection from zero people to one or back, so the button
        // state is checked again.
        updateGroupButtonEnabled();
    }

    @Override
    public void onGroupClicked(final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView)
    {
        // Adds every person mapped in the group through addToInitialInvitees; a null or empty
        // group changes nothing, but the list is still refreshed.
        if (inviteeGroup != null && inviteeGroup.mappedInvitees != null && inviteeGroup.mappedInvitees.size() > 0) {
            m_inviteesDataController.addToInitialInvitees(new ArrayList<>(inviteeGroup.mappedInvitees.values()));

            updateGroupButtonEnabled();
        }

        m_inviteesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupDeleteClicked(final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView)
    {
        if (inviteeGroup != null) {
            // Deletes the group by its id, then reloads the groups into the controller the same
            // way adding a group does.
            InviteeGroupDataManager.sharedInstance(getContext()).deleteInviteeGroup(getContext(), inviteeGroup.inviteeGroup.id);
            List<InviteeGroup> updatedInviteeGroups = InviteeGroupDataManager.sharedInstance(getContext()).getInviteeGroups();
            m_inviteesDataController.updateGroups(updatedInviteeGroups);
            m_inviteesAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.search_clear_icon)
    public void onClearSearchClicked(final View view)
    {
        // Setting empty text fires afterTextChanged, which clears the filter and hides this
        // button.
        m_searchEditText.setText("");
        hideKeyboardFromSearch();
    }

    /**
     * @see DataFetcherListener#onAllCompleted(BaseDataFetcher)
     */
    @Override
    public void onAllCompleted(final BaseDataFetcher dataFetcher)
    {
        // The only fetcher callback this fragment acts on; page, item and failure callbacks are
        // ignored.
        onAllFollowingAccountsReceived();
    }

    /**
     * @see DataFetcherListener#onPageCompleted(BaseDataFetcher)
     */
    @Override
    public void onPageCompleted(final BaseDataFetcher dataFetcher)
    {
        // Don't care about this listener callback
    }

    /**
     * @see DataFetcherListener#onItemAdded(BaseDataFetcher, int)
     */
    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex)
    {
        // Don't care about this listener callback
    }

    /**
     * @see DataFetcherListener#onItemUpdated(BaseDataFetcher, int)
     */
    @Override
    public void onItemUpdated(final BaseDataFetcher dataFetcher, final int itemIndex)
    {
        // Don't care about this listener callback
    }

    /**
     * @see DataFetcherListener#onItemRemoved(BaseDataFetcher, int)
     */
    @Override
    public void onItemRemoved(final BaseDataFetcher dataFetcher, final int removedIndex)
    {
        // Don't care about this listener callback
    }

    /**
     * @see DataFetcherListener#onPageFailed(BaseDataFetcher, String)
     */
    @Override
    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage)
    {
        // Don't care about this listener callback
    }

    /**
     * @see TextWatcher#beforeTextChanged(CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
        // no-op
    }

    /**
     * @see TextWatcher#onTextChanged(CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
        // no-op
    }

    /**
     * @see TextWatcher#afterTextChanged(Editable)
     */
    @Override
    public void afterTextChanged(final Editable s)
    {
        // For example, typing "an" sets the filter to "an" and shows the clear button; emptying
        // the field resets the filter to "" and hides the button with INVISIBLE, which keeps its
        // layout space.
        if (m_searchEditText.getText().toString().length() == 0) {
            m_searchClearButton.setVisibility(View.INVISIBLE);
            m_inviteesDataController.setFilterString("");

            // The adapter only exists once the following accounts have loaded
            if (m_inviteesAdapter != null) {
                m_inviteesAdapter.notifyDataSetChanged();
            }
        } else {
            m_searchClearButton.setVisibility(View.VISIBLE);
            m_inviteesDataController.setFilterString(m_searchEditText.getText().toString());

            if (m_inviteesAdapter != null) {
                m_inviteesAdapter.notifyDataSetChanged();
            }
        }
    }
}
