/*
 * A sort header bar that inflates its layout into itself and binds its image views through
 * ButterKnife in the constructor, so the setters work as soon as the view exists. setSortBarType
 * picks which header icons show for the given type. A tap on the event-name button flips a single
 * sort flag, swaps the button's arrow icon and reports the new flag to the listener.
 */
package com.zennerix.view.new_design.stories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;

public class ManageStoriesSortBarView extends RelativeLayout {

    private static final String TAG = ManageStoriesSortBarView.class.getSimpleName();

    public enum SortBarType {
        SortBarTypeSent,
        SortBarTypeReceived,
        SortBarTypeComplete,
    }

    public static int MANAGE_STORIES_SORT_USER_NAME_INDEX = 0;
    public static int MANAGE_STORIES_SORT_EVENT_NAME_INDEX = 1;
    public static int MANAGE_STORIES_SORT_TIME_INDEX = 2;

    @BindView(R.id.complete_story_image)
    ImageView m_completeStoryImage;
    @BindView(R.id.sent_story_image)
    ImageView m_sentStoryImage;
    @BindView(R.id.received_story_image)
    ImageView m_receivedStoryImage;
    @BindView(R.id.sort_event_name_button)
    ImageView m_sortEventButton;
    @BindView(R.id.views_image)
    ImageView m_viewsImage;
    @BindView(R.id.clock_image)
    ImageView m_clockImage;

    public interface Listener {
        void onManageStoriesSortChanged(final boolean ascending);
    }

    /**
     * Optional; clicks still toggle the flag and the icon when no listener is set.
     */
    private Listener m_listener;

    /**
     * Starts false, and the button's icon comes from the layout until updateEventSortEnabled first
     * sets it.
     */
    private boolean m_eventSortEnabled;

    public ManageStoriesSortBarView(final Context context) {
        this(context, null);
    }

    public ManageStoriesSortBarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManageStoriesSortBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated layout a child of this RelativeLayout, which
        // is where the bind below looks up the ids.
        layoutInflater.inflate(R.layout.manage_stories_sort_bar_view, this, true);

        // Fills the annotated fields and wires the click handler through the generated binding.
        // This must happen before any setter touches those fields.
        ButterKnife.bind(this);
    }

    /**
     * Only the story icon matching the type is visible. The views icon shows only for the complete
     * type, and the clock shows for every other type, including null. INVISIBLE keeps each hidden
     * icon's space, so the layout does not shift between types.
     */
    public void setSortBarType(final SortBarType sortBarType) {
        m_sentStoryImage.setVisibility(sortBarType == SortBarType.SortBarTypeSent ? View.VISIBLE : View.INVISIBLE);
        m_receivedStoryImage.setVisibility(sortBarType == SortBarType.SortBarTypeReceived ? View.VISIBLE : View.INVISIBLE);
        m_completeStoryImage.setVisibility(sortBarType == SortBarType.SortBarTypeComplete ? View.VISIBLE : View.INVISIBLE);
        m_viewsImage.setVisibility(sortBarType == SortBarType.SortBarTypeComplete ? View.VISIBLE : View.INVISIBLE);
        m_clockImage.setVisibility(sortBarType == SortBarType.SortBarTypeComplete ? View.INVISIBLE : View.VISIBLE);
    }

    public void updateEventSortEnabled(boolean enabled) {
        m_eventSortEnabled = enabled;
        // True shows the down arrow and false shows the up arrow.
        m_sortEventButton.setImageResource(enabled ? R.drawable.down_sort_arrow : R.drawable.up_sort_arrow);
    }

    public boolean isEventSortEnabled(){ return m_eventSortEnabled;}

    @OnClick(R.id.sort_event_name_button)
    public void onEventNameSortClicked(View view) {
        // The listener gets the flag as it is after the toggle, passed as its ascending argument.
        updateEventSortEnabled(!m_eventSortEnabled);

        if (m_listener != null) {
            m_listener.onManageStoriesSortChanged(m_eventSortEnabled);
        }
    }
}
