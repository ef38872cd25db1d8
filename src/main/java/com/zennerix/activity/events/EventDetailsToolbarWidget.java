/*
 * Draws the event detail toolbar row: four tab buttons with count labels and selection markers, a
 * share button, a photo sort spinner, and a placeholder view handed to the owner for dragging.
 * Taps and sort choices are only reported to the registered listener. The highlight moves only
 * when onTabChanged is called. Sort choices are reported only after
 * setUpPhotoSpinnerInitiallyWithEvent has set the options type. Picking the spinner's swap entry
 * flips the list to its reverse form, which rebuilds the adapter and keeps the chosen position
 * when it still fits.
 */
package com.zennerix.activity.events;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.event.EventPhotoSortUtil;
import com.zennerix.view.PPSpinnerAdapter;

/**
 * Toolbar containing tab buttons, a photo sort spinner and a drag placeholder view
 */

public class EventDetailsToolbarWidget extends RelativeLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Callbacks for the owner. Every call from this widget is guarded by a null check, so with no
     * listener set, taps and sort changes are simply dropped.
     */
    public interface EventDetailsToolbarWidgetListener {
        void onPhotoSortSelected(RestAPI.PhotoSort sort, RestAPI.SortDir sortDir);
        void onTabSelected(EventDetailFragment.TabsPagerAdapter.Tabs tab);
        void onShareTabTapped();
    }

    private static final String TAG = EventDetailsToolbarWidget.class.getSimpleName();

    @BindView(R.id.info_button) ImageButton m_infoButton;
    @BindView(R.id.info_selected_view) View m_infoSelectedView;
    @BindView(R.id.share_button) ImageButton m_shareButton;
    @BindView(R.id.image_image) ImageView m_imageButton;
    @BindView(R.id.image_count) TextView m_imageCountTextView;
    @BindView(R.id.image_selected_view) View m_imageSelectedView;
    @BindView(R.id.like_image) ImageView m_likeButton;
    @BindView(R.id.like_count) TextView m_likeCountTextView;
    @BindView(R.id.like_selected_view) View m_likeSelectedView;
    @BindView(R.id.comment_image) ImageView m_commentButton;
    @BindView(R.id.comment_count) TextView m_commentCountTextView;
    @BindView(R.id.comment_selected_view) View m_commentSelectedView;
    @BindView(R.id.place_holder_drag_view) View m_dragPlaceholderView;
    @BindView(R.id.photo_sort_spinner) Spinner m_photoSortSpinner;

    private EventDetailsToolbarWidgetListener m_listener;
    RestAPI.PhotoSort[] m_photoSortOptions;
    /**
     * Options type the spinner is built from. It is null until setUpPhotoSpinnerInitiallyWithEvent
     * runs, and while it is null onItemSelected ignores every selection. reverseSortList replaces
     * it with its reverse type.
     */
    EventPhotoSortUtil.PhotoFilterOptionsType m_photoFilterOptionsType;
    /**
     * Position of the last real sort entry chosen (a swap entry is never stored here). It is
     * reused to pick the selection after the list is reversed, and reset to the initial position
     * whenever the spinner is rebuilt.
     */
    private int m_lastSelectedPhotoSortIndex;
    /**
     * Tab last passed to onTabChanged, returned by getCurrentTab. It is null until the first call.
     */
    EventDetailFragment.TabsPagerAdapter.Tabs m_currentTab;

    public EventDetailsToolbarWidget(final Context context) {
        this(context, null);
    }

    public EventDetailsToolbarWidget(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDetailsToolbarWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the toolbar layout directly into this RelativeLayout (attach set to true) and only
     * then binds. Binding looks the ids up among the freshly inflated children, so the order
     * matters.
     */
    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.event_detail_toolbar, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Derives the options type from the event, passing false and whether story_count is positive.
     * The start position comes from the event and the given sort name. Both then go to
     * setUpPhotoSpinner.
     */
    public void setUpPhotoSpinnerInitiallyWithEvent(final Event event, final String photoSort) {
        m_photoFilterOptionsType = EventPhotoSortUtil.getPhotoFilterOptionsType(event,
                false,
                (event.story_count > 0));
        int initialSelection = EventPhotoSortUtil.getInitialPhotoSpinnerSelectedIndex(event, photoSort);
        setUpPhotoSpinner(initialSelection);
    }

    /**
     * Rebuilds the spinner from scratch: the adapter shows the string array named by the current
     * options type, then the selection and this widget as listener are applied. It runs both at
     * setup and on every reversal, so the remembered index is overwritten with the position being
     * selected.
     */
    private void setUpPhotoSpinner(final int initialSelection) {
        m_lastSelectedPhotoSortIndex = initialSelection;
        PPSpinnerAdapter adapter = new PPSpinnerAdapter(getContext(),
                                                        m_photoSortSpinner,
                                                        R.layout.spinner_view,
                                                        R.drawable.spinner_background,
                                                        R.drawable.spinner_background_up,
                                                        getResources().getStringArray(m_photoFilterOptionsType.getFilterListResourceId()),
                                                        false,
                                                        R.color.dark_text);
        m_photoSortSpinner.setAdapter(adapter);
        // set initial selection
        m_photoSortSpinner.setSelection(initialSelection);
        // on select listener
        m_photoSortSpinner.setOnItemSelectedListener(this);
    }

    public void setListener(final EventDetailsToolbarWidgetListener listener) {
        m_listener = listener;
    }

    public View getDragPlaceholderView() {
        return m_dragPlaceholderView;
    }

    public EventDetailFragment.TabsPagerAdapter.Tabs getCurrentTab() {
        return m_currentTab;
    }

    /**
     * Swaps the like icon between its active and inactive drawables. onTabChanged never touches
     * this image, so the liked state survives tab changes.
     */
    public void setLikedValue(final boolean likedValue) {
        int likedIconId = likedValue ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive;
        m_likeButton.setImageResource(likedIconId);
    }

    /**
     * Resets every tab to its unselected look and hides the share button, then highlights only the
     * given tab. The spinner and the share button end up visible only for Photos; the like tab
     * shows selection only through its marker view.
     */
    public void onTabChanged(EventDetailFragment.TabsPagerAdapter.Tabs tab) {
        m_currentTab = tab;
        // reset everything
        m_infoButton.setImageResource(R.drawable.icon_info_grey);
        m_infoSelectedView.setVisibility(INVISIBLE);

        m_imageButton.setImageResource(R.drawable.icon_image);
        m_imageSelectedView.setVisibility(INVISIBLE);

        m_likeSelectedView.setVisibility(INVISIBLE);
        m_commentButton.setImageResource(R.drawable.icon_ev_comments_grey);
        m_commentSelectedView.setVisibility(INVISIBLE);

        m_shareButton.setVisibility(INVISIBLE);
        // change whichever tab is selected
        switch (tab) {
            case Info: {
                m_photoSortSpinner.setVisibility(INVISIBLE);
                m_infoButton.setImageResource(R.drawable.icon_info_hl);
                m_infoSelectedView.setVisibility(VISIBLE);
                break;
            }
            case Photos: {
                m_photoSortSpinner.setVisibility(VISIBLE);
                m_imageButton.setImageResource(R.drawable.icon_image_hl);
                m_imageSelectedView.setVisibility(VISIBLE);

                m_shareButton.setVisibility(VISIBLE);
                break;
            }
            case Likes: {
                m_photoSortSpinner.setVisibility(INVISIBLE);
                m_likeSelectedView.setVisibility(VISIBLE);
                break;
            }
            case Comments: {
                m_photoSortSpinner.setVisibility(INVISIBLE);
                m_commentButton.setImageResource(R.drawable.icon_ev_comments_hl);
                m_commentSelectedView.setVisibility(VISIBLE);
                break;
            }
        }

    }

    /**
     * Shows the count on the given tab's label, or blank text when the count is zero or negative:
     * 3 shows "3", 0 shows "". Info has no count label, so it is logged as an error and nothing
     * changes.
     */
    public void setTabCountText(EventDetailFragment.TabsPagerAdapter.Tabs tab, int count) {
        String countText = "";
        switch (tab) {
            case Photos:
                if (count > 0) countText = String.valueOf(count);
                m_imageCountTextView.setText(countText);
                break;
            case Comments:
                if (count > 0) countText = String.valueOf(count);
                m_commentCountTextView.setText(countText);
                break;
            case Likes:
                if (count > 0) countText = String.valueOf(count);
                m_likeCountTextView.setText(countText);
                break;
            default:
                Log.e(TAG, "setTabCountText called on invalid tabType: " + tab.ordinal());
                break;
        }
    }

    /**
     * Switches to the reverse options type and rebuilds the spinner, clamping the old position to
     * the new list. For example, last index 4 with 3 sort values selects min(4, 2) = 2.
     */
    private void reverseSortList() {
        m_photoFilterOptionsType = EventPhotoSortUtil.getReverseSortListType(m_photoFilterOptionsType);
        setUpPhotoSpinner(Math.min(m_lastSelectedPhotoSortIndex, m_photoFilterOptionsType.m_photoSortValues.length - 1));
    }

    public EventPhotoSortUtil.PhotoFilterOptionsType getPhotoFilterOptionsType() {
        return m_photoFilterOptionsType;
    }

    /**
     * A position whose adapter value is "swap_item" only triggers the reversal and is not
     * reported. Any other position is remembered and mapped through the options type's sort values
     * to the server sort option and direction passed to the listener.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (m_photoFilterOptionsType != null) {
            PPSpinnerAdapter adapter = (PPSpinnerAdapter) m_photoSortSpinner.getAdapter();
            if (adapter.getValues() != null && adapter.getValues()[position].equals("swap_item")) {
                reverseSortList();
            } else {
                m_lastSelectedPhotoSortIndex = position;
                if (m_listener != null) {
                    RestAPI.PhotoSort photoSort = m_photoFilterOptionsType.getPhotoSortValues()[position];
                    m_listener.onPhotoSortSelected(EventPhotoSortUtil.getServerSortOptionForSort(photoSort),
                            EventPhotoSortUtil.getSortDirForPhotoSort(photoSort));
                }
            }
        }
    }

    /**
     * Reports a cleared choice as null for both sort and direction.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        if (m_listener != null) {
            m_listener.onPhotoSortSelected(null, null);
        }
    }

    /**
     * Tap handlers wired through ButterKnife. Each only asks the listener to switch tabs or to
     * share; none changes the highlight itself.
     */
    @OnClick(R.id.info_button)
    void onInfoTabTapped() {
        if (m_listener != null) {
            m_listener.onTabSelected(EventDetailFragment.TabsPagerAdapter.Tabs.Info);
        }
    }

    @OnClick(R.id.share_button)
    void onShareTabTapped() {
        if (m_listener != null) {
            m_listener.onShareTabTapped();
        }
    }

    @OnClick(R.id.image_button_layout)
    void onImageTabTapped() {
        if (m_listener != null) {
            m_listener.onTabSelected(EventDetailFragment.TabsPagerAdapter.Tabs.Photos);
        }
    }

    @OnClick(R.id.like_button_layout)
    void onLikeTabTapped() {
        if (m_listener != null) {
            m_listener.onTabSelected(EventDetailFragment.TabsPagerAdapter.Tabs.Likes);
        }
    }

    @OnClick(R.id.comment_button_layout)
    void onCommentTabTapped() {
        if (m_listener != null) {
            m_listener.onTabSelected(EventDetailFragment.TabsPagerAdapter.Tabs.Comments);
        }
    }

}
