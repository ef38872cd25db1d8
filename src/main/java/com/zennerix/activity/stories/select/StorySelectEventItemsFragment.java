/*
 * Lets the user choose photos of one event for a story. The event arrives either as JSON in the
 * arguments, parsed in onViewCreated, or as an id that loadEvent resolves through
 * RestAPI.getPublicEvent; only once the event is known does setupActionSpinner fill the action-bar
 * sort spinner. A spinner choice either reverses the option list (the swap_item entry) or maps a
 * client sort to a server sort and direction for onPhotoSortSelected, and that sort is reapplied
 * in onResume and after a late load. Crop and collaborator actions go to the host activity when it
 * implements the listener interface.
 */
package com.zennerix.activity.stories.select;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.OnClick;

import com.zennerix.PPActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.activity.photos.StorySelectEventItemsPhotosFragment;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.event.EventPhotoSortUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;
import com.zennerix.util.stories.StorySessionHelper;
import com.zennerix.view.PPSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StorySelectEventItemsFragment
    extends
    StorySelectItemsFragment
    implements
    StorySelectEventItemsPhotosFragment.StorySelectEventItemsPhotosFragmentListener,
    AdapterView.OnItemSelectedListener {

    private final static String TAG = "StorySelectEventItemsFragment";

    private static final String ARG_EVENT_JSON = "EVENT_JSON";
    private static final String ARG_EVENT_ID = "EVENT_ID";
    public static final String ARG_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String ARG_TELL_STORY_TYPE = "TELL_STORY_TYPE";

    // Injected from the arguments by StorySelectEventItemsFragment$$ExtraInjector
    String m_eventJson;

    String m_eventId;

    String m_tellStoryId;

    String m_tellStoryType;

    /**
     * The last spinner position that was a real sort rather than the swap entry; reverseSortList
     * reuses it as the new selection.
     */
    private int     m_lastSelectedPhotoSortIndex;
    /**
     * This field and m_currentPhotoSort hold the server-side sort chosen in onItemSelected; they
     * are null until a sort is picked, which onResume and loadEvent check before reapplying.
     */
    RestAPI.SortDir m_currentSortDir;
    public Spinner  m_sortViewSpinner;
    RestAPI.PhotoSort[]                   m_photoSortOptions;
    EventPhotoSortUtil.PhotoFilterOptionsType m_photoFilterOptionsType;
    RestAPI.PhotoSort                     m_currentPhotoSort;

    private Event m_event;
    /**
     * Flipped by reverseSortList and reset to false whenever the event is set up, so a newly
     * loaded event starts in normal order.
     */
    private boolean m_sortReversed;

    /**
     * Set only in onAttach when the context implements the interface; null otherwise, which makes
     * crop and collaborator clicks do nothing.
     */
    StorySelectEventItemsFragmentListener m_selectEventItemsListener;

    public interface StorySelectEventItemsFragmentListener {
        void onSelectEventItemsProceedButtonClicked(final Event event, final List<Responses.BasePhoto> selectedPhotoList,
                                                    final String tellStoryId, final String tellStoryType);

        void onCollaboratorClicked(final Event event);
    }

    public static StorySelectEventItemsFragment newInstance(final String eventJson,
                                                            final String tellStoryId, final String tellStoryType) {
        StorySelectEventItemsFragment fragment = new StorySelectEventItemsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJson);
        // Tell-story arguments are added only for a non-empty id, and the type is stored as given,
        // even null; without them the injector leaves both fields null.
        if(!TextUtils.isEmpty(tellStoryId)) {
            args.putString(ARG_TELL_STORY_ID, tellStoryId);
            args.putString(ARG_TELL_STORY_TYPE, tellStoryType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance but stores the event id instead, so onViewCreated falls back to
     * loadEvent.
     */
    public static StorySelectEventItemsFragment newInstanceWithId(final String eventId,
                                                                  final String tellStoryId, final String tellStoryType) {
        StorySelectEventItemsFragment fragment = new StorySelectEventItemsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        if(!TextUtils.isEmpty(tellStoryId)) {
            args.putString(ARG_TELL_STORY_ID, tellStoryId);
            args.putString(ARG_TELL_STORY_TYPE, tellStoryType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected PhotosFragment photoFragmentInstance() {
        // With no JSON yet there is no photos fragment; loadEvent calls initializePhotoFragment
        // after it has stored the event JSON.
        if(m_eventJson != null) {
            StorySelectEventItemsPhotosFragment fragment =
                    (StorySelectEventItemsPhotosFragment) StorySelectEventItemsPhotosFragment.newInstance(m_eventJson);
            fragment.setStorySelectListener(this);
            return fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty JSON string counts as missing here, so the event is fetched by id.
        if(!TextUtils.isEmpty(m_eventJson)) {
            m_event = GsonUtil.fromJson(m_eventJson, Event.class);
            initialSetupOnEventLoaded();
        } else {
            loadEvent();
        }

        // A new story session begins on every view creation, including recreation of the view.
        StorySessionHelper.sharedInstance().initializeNewSession();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if(context instanceof StorySelectEventItemsFragmentListener) {
            m_selectEventItemsListener = (StorySelectEventItemsFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later crop or collaborator clicks are ignored instead of reaching a detached
        // activity.
        m_selectEventItemsListener = null;

        // Cancel any background downloads that we may have added during the selection process
        StoryItemDownloadManager.sharedInstance().cancelAllDownloadsAndRemoveListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the last chosen server sort when the fragment returns to the foreground.
        if(m_currentPhotoSort != null) {
            ((PhotosFragment) m_photosFragment).setSortOption(m_currentPhotoSort, m_currentSortDir);
        }
    }

    private void loadEvent() {

        RestAPI.getPublicEvent(
            m_eventId,
            null,
            null,
            new RetrofitCallback<Responses.GetSingleEvent>(
                ZenneRixApp.getAppContext()) {
                @Override
                public void success(Responses.GetSingleEvent response) {
                    // A null response or event is ignored, leaving m_event and the UI unchanged.
                    if(response != null && response.event != null) {
                        m_event = response.event;

                        // Stored so code that checks m_eventJson, such as photoFragmentInstance,
                        // now sees the event.
                        m_eventJson = GsonUtil.toJson(m_event);

                        // The response can arrive after the fragment is removed. The event is
                        // still stored, but no UI is set up then.
                        if (isAdded()) {
                            // The photos fragment is created only once; when the event came by id
                            // it did not exist yet.
                            if(m_photosFragment == null) {
                                initializePhotoFragment();
                            }
                            initialSetupOnEventLoaded();

                            if (m_currentPhotoSort != null) {
                                ((PhotosFragment) m_photosFragment)
                                        .setSortOption(m_currentPhotoSort, m_currentSortDir);
                            }

                        }
                    }
                }

                @Override
                public void failure() {
                    // Failure is only logged; the spinner and photos stay unset.
                    Log.e(TAG, "Failed to get event");
                }
            });
    }

    private void initialSetupOnEventLoaded() {

        // Each setup starts in non-reversed order; the -1 below selects the default sort.
        m_sortReversed = false;

        setupActionSpinner(getPPActivity().getSupportActionBar(), -1);
    }

    public void setupActionSpinner(ActionBar actionBar, int initialSort){

        // Does nothing when the fragment is not attached to an activity.
        if(getActivity() != null) {
            // The spinner lives in the action bar's custom view, so that custom view must already
            // be set.
            m_sortViewSpinner = (Spinner) actionBar.getCustomView().findViewById(
                R.id.action_bar_sort_spinner);
            if (m_sortViewSpinner != null) {
                m_sortViewSpinner.setVisibility(View.VISIBLE);
            }

            if (initialSort < 0) {
                // For example, initialSetupOnEventLoaded passes -1, so the spinner opens at index
                // 2.
                initialSort = 2; // Default sort option
            }

            // The option type depends on the event and the reversed flag, and supplies both the
            // spinner labels and the PhotoSort values indexed by position.
            m_photoFilterOptionsType = EventPhotoSortUtil.getPhotoFilterOptionsType(m_event, m_sortReversed, false);

            PPSpinnerAdapter spinnerArrayAdapter = new PPSpinnerAdapter(getContext(),
                m_sortViewSpinner, R.layout.spinner_view,
                R.drawable.action_bar_stories_spinner_background,
                R.drawable.action_bar_stories_spinner_background_up,
                getResources().getStringArray(m_photoFilterOptionsType.getFilterListResourceId()),
                true,
                R.color.white);

            // Every call builds a new adapter and reattaches the listeners, which is how
            // reverseSortList swaps the option list in place.
            m_sortViewSpinner.setAdapter(spinnerArrayAdapter);

            m_sortViewSpinner.setSelection(initialSort);

            m_sortViewSpinner.setOnItemSelectedListener(this);
            m_sortViewSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        openSortFilter();
                    }
                    // Returning false lets the spinner handle the touch normally after
                    // openSortFilter runs.
                    return false;
                }
            });
        }
    }

    @Override
    public void onItemSelectionCountChanged(final int count) {
        // The crop button is enabled for one or more selected items, and only when the host is a
        // StorySelectItemsActivity.
        PPActivity activity = getPPActivity();
        if(activity instanceof StorySelectItemsActivity) {
            ((StorySelectItemsActivity)activity).setCropButtonEnabled(count > 0);
        }
    }

    @Override
    public void onCropClicked() {
        onCropClicked(null);
    }

    public void onCropClicked(final View view) {
        if(m_selectEventItemsListener != null) {
            // Each selected item is cast to BasePhoto, so any other Identifiable type would throw
            // ClassCastException.
            List<Responses.Identifiable> selectedList = ((StorySelectEventItemsPhotosFragment)m_photosFragment).getSelectedItems();
            List<Responses.BasePhoto> selectedPhotoList = new ArrayList<>();
            for(Responses.Identifiable identifiable : selectedList) {
                Responses.BasePhoto basePhoto = (Responses.BasePhoto) identifiable;
                selectedPhotoList.add(basePhoto);
            }
            // The event may still be null if it has not loaded; the tell-story id and type are
            // null when the arguments lacked them.
            m_selectEventItemsListener.onSelectEventItemsProceedButtonClicked(
                m_event, selectedPhotoList, m_tellStoryId, m_tellStoryType);
        }
    }

    private void reverseSortList() {

        m_sortReversed = !m_sortReversed;

        m_photoFilterOptionsType = EventPhotoSortUtil.getReverseSortListType(m_photoFilterOptionsType);
        // Clamps the old position to the new list: a last index of 4 with a three-value list gives
        // min(4, 2) = 2.
        int newIndex = Math.min(m_lastSelectedPhotoSortIndex, m_photoFilterOptionsType.getPhotoSortValues().length -1);

        setupActionSpinner(getPPActivity().getSupportActionBar(), newIndex);
    }

    private void openSortFilter() {
    }

    @OnClick(R.id.collaborator_button)
    public void onCollaboratorButtonClicked(final View view) {
        if(m_selectEventItemsListener!= null) {
            // Passes m_event, which is null until the event is parsed or loaded.
            m_selectEventItemsListener.onCollaboratorClicked(m_event);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(m_photoFilterOptionsType != null) {
            PPSpinnerAdapter spinnerAdapter = (PPSpinnerAdapter) m_sortViewSpinner.getAdapter();
            // A position whose adapter value is the swap marker reverses the list instead of
            // sorting, and leaves m_lastSelectedPhotoSortIndex unchanged.
            if(spinnerAdapter.getValues() != null &&
                    spinnerAdapter.getValues()[position].equals("swap_item")
                ) {

                reverseSortList();

            } else {
                m_lastSelectedPhotoSortIndex = position;

                if (view != null) {
                    TextView spinnerTextView = (TextView) view;
                    // The collapsed spinner always shows the label Sort instead of the chosen
                    // option's text.
                    spinnerTextView.setText("Sort");
                    spinnerTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                }

                // The same position indexes the adapter values and getPhotoSortValues, so both
                // arrays must stay aligned.
                RestAPI.PhotoSort clientSelectedSort = m_photoFilterOptionsType.getPhotoSortValues()[position];
                RestAPI.SortDir clientSelectedSortDir = m_photoFilterOptionsType.getSortDir();

                // The client choice is mapped to the server's sort, and the direction is derived
                // from the client sort itself through getSortDirForPhotoSort.
                m_currentPhotoSort = EventPhotoSortUtil.getServerSortOptionForSort(clientSelectedSort);

                m_currentSortDir = EventPhotoSortUtil.getSortDirForPhotoSort(clientSelectedSort);

                onPhotoSortSelected(m_currentPhotoSort, m_currentSortDir, null);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
