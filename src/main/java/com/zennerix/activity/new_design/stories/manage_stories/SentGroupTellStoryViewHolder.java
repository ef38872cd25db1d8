/*
 * Renders one row in a list of sent story requests grouped by event. The row has a main area
 * showing a plural people count, the event name and two dates, and a nested vertical list of the
 * group's filtered sub-requests that only has room when the row is open.
 * configureWithTellStoryRequest must run on every bind: it calls reset, sizes the row with
 * heightForGroupRequest, picks colours from the open flag and row parity, and attaches a fresh
 * sub-item adapter. Row taps toggle the open flag and ask the listener to re-measure. A long press
 * reveals a swipe panel whose buttons report the whole group and then close the panel.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Optional;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestGroup;
import com.zennerix.util.FormattingUtil;
import com.zennerix.view.PPRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the sub-adapter's listener, so clicks on nested rows reach m_listener tagged with both
 * the group row and the sub row. It also serves as the swipe layout's listener, so drag locking
 * follows the panel's state.
 */
public class SentGroupTellStoryViewHolder extends RecyclerView.ViewHolder implements SwipeRevealLayout.SwipeListener, GroupSubSentTellStoryAdapter.Listener {

    @SuppressWarnings("unused")
    private static final String TAG = SentGroupTellStoryViewHolder.class.getSimpleName();

    @BindView(R.id.base_layout) RelativeLayout m_baseLayout;
    @BindView(R.id.swipe_reveal_layout) SwipeRevealLayout m_swipeRevealLayout;
    @BindView(R.id.group_content_layout) RelativeLayout m_groupContentLayout;
    @BindView(R.id.message_text_view) TextView m_messageTextView;
    @BindView(R.id.time_text_view) TextView m_timeTextView;
    @BindView(R.id.elapsed_text_view) TextView m_elapsedTextView;

    @BindView(R.id.float_layout) RelativeLayout m_floatLayout;
    @BindView(R.id.floating_background_view) View m_floatingBackgroundView;
    @BindView(R.id.floating_right_gradient_image) ImageView m_floatingRightGradientImage;

    // Group Icon ImageView
    @BindView(R.id.group_icon_image) ImageView m_groupIconImage;

    /**
     * Nested list of sub-requests. Its adapter is replaced on every bind and detached in reset.
     */
    @BindView(R.id.sub_items_layout) PPRecyclerView m_subItemsLayout;

    /**
     * Null until the first bind, which is why refreshSubCellAtRowIndex checks it before use.
     */
    private GroupSubSentTellStoryAdapter m_subItemsAdapter;

    private TellStoryRequestGroup m_requestGroup;
    /**
     * Position supplied by the owning list. It is -1 while the holder is unbound (set in the
     * constructor and in reset).
     */
    private int m_index;
    /**
     * Whether the group is expanded. Row clicks flip it and pass the new value to onIsOpenChanged.
     */
    private boolean m_open;
    /**
     * May be null; every callback checks it before forwarding.
     */
    private Listener m_listener;

    SentGroupTellStoryViewHolder(final View itemView) {
        super(itemView);
        // Runs the binding class, which fills the @BindView fields and attaches the click
        // handlers. No field may be used before this line.
        ButterKnife.bind(this, itemView);
        m_index = -1;
    }

    /**
     * Returns a recycled holder to a blank, white, unbound state so nothing from its previous item
     * shows. Detaching the adapter drops the old sub-row views. m_open and m_listener are left
     * unchanged here; configureWithTellStoryRequest overwrites them right after.
     */
    private void reset() {
        m_index = -1;
        m_messageTextView.setText("");
        m_timeTextView.setText("");
        m_elapsedTextView.setText("");
        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
        m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
        m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
        m_floatingRightGradientImage.setImageResource(R.drawable.white_l_to_r_gradient);

        m_requestGroup = null;

        m_subItemsLayout.setAdapter(null);
    }

    /**
     * tellStoryRequest and its mainTellStoryRequest must be non-null, because both are
     * dereferenced without checks.
     */
    void configureWithTellStoryRequest(final TellStoryRequestGroup tellStoryRequest, final int index, final boolean open, final Listener listener) {
        reset();

        m_listener = listener;
        m_index = index;
        m_open = open;
        m_requestGroup = tellStoryRequest;

        m_subItemsLayout.setLinearLayoutManager(LinearLayoutManager.VERTICAL);

        m_swipeRevealLayout.setSwipeListener(this);
        // Drag stays locked unless the panel is already open. onOpened and onClosed then keep the
        // lock in step, so a swipe can only close an open panel; opening goes through the long
        // press.
        m_swipeRevealLayout.setLockDrag(!m_swipeRevealLayout.isOpened());

        // The height is set explicitly because it depends on the sub-row count. For example, open
        // with 3 filtered sub-requests gives 3 × sub-row height + main-area height; closed gives
        // the main-area height alone.
        int itemHeight = heightForGroupRequest(itemView.getContext(), tellStoryRequest, open);
        ViewGroup.LayoutParams params = m_baseLayout.getLayoutParams();
        params.height = itemHeight;
        m_baseLayout.setLayoutParams(params);
        m_baseLayout.requestLayout();

        // A null request list counts as zero people, so the plural resource still gets a number.
        int numPeople = 0;
        if (tellStoryRequest.tellStoryRequests != null) {
            numPeople = tellStoryRequest.tellStoryRequests.size();
        }
        String people = itemView.getContext().getResources().getQuantityString(R.plurals.story_group_people, numPeople, numPeople);
        String message = itemView.getContext().getString(R.string.manage_stories_sent_group_message);
        // The event name is HTML-escaped before it goes into the HTML-formatted message, so
        // characters such as < or & in it appear as text instead of markup. String.valueOf turns a
        // null name into the text "null". Locale.US keeps the formatting independent of the device
        // locale.
        message = String.format(Locale.US, message, people, Html.escapeHtml(String.valueOf(tellStoryRequest.decodedEventname())));
        m_messageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

        TellStoryRequest mainRequest = tellStoryRequest.mainTellStoryRequest;

        // The elapsed label is filled only when request_date exists; otherwise it stays empty from
        // reset.
        if (mainRequest.request_date != null) {
            m_elapsedTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_text));
            m_elapsedTextView.setText(FormattingUtil.stringDisplayDateDaysHoursBeforeShort(mainRequest.request_date));
        }

        // Uses the group's getRequestDate, not the main request's request_date used just above.
        m_timeTextView.setText(FormattingUtil.stringDisplayDateLong(tellStoryRequest.getRequestDate()));

        // Open rows use the open colour and a light grey gradient. Closed odd rows use off-white.
        // Closed even rows keep the white set by reset: index 4 closed stays white, index 5 closed
        // turns off-white. Each gradient image matches its background so the floating overlay
        // blends in.
        if(open) {
            m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_floatingRightGradientImage.setImageResource(R.drawable.light_grey_l_to_r_gradient);
        }else if(index % 2 == 1) {
            m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
            m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
            m_floatingRightGradientImage.setImageResource(R.drawable.off_white_l_to_r_gradient);
        }

        // Setup subCells
        m_subItemsAdapter = new GroupSubSentTellStoryAdapter(itemView.getContext(), tellStoryRequest.filteredTellStoryRequests);
        m_subItemsAdapter.setListener(this);

        m_subItemsLayout.setAdapter(m_subItemsAdapter);
    }

    /**
     * Recolours the row for the new state using the same rules as configureWithTellStoryRequest,
     * except that closed even rows are set to white explicitly here, since reset is not called. It
     * then tells the listener so the owner can resize the row.
     */
    public void onIsOpenChanged(final boolean open, final int rowIndex) {
        m_open = open;

        if(open) {
            m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.group_open_color));
            m_floatingRightGradientImage.setImageResource(R.drawable.light_grey_l_to_r_gradient);
        }else {
            if(rowIndex % 2 == 1) {
                m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
                m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
                m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
                m_floatingRightGradientImage.setImageResource(R.drawable.off_white_l_to_r_gradient);
            }else {
                m_groupContentLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
                m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
                m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
                m_floatingRightGradientImage.setImageResource(R.drawable.white_l_to_r_gradient);
            }
        }

        heightForGroupRequest(itemView.getContext(), m_requestGroup, m_open);

        if (m_listener != null)
            m_listener.onGroupItemHeightChanged(m_index);
    }

    /**
     * row is a position inside the nested list. The call does nothing before the first bind.
     */
    public void refreshSubCellAtRowIndex(final int row) {
        if (m_subItemsAdapter != null) {
            m_subItemsAdapter.notifyItemChanged(row);
        }
    }

    // region Exposed static
    public static int heightForGroupRequest(final Context context, final TellStoryRequestGroup tellStoryRequestGroup, final boolean open) {
        // Static so the owner can size rows without a holder. A null filtered list counts as zero
        // sub-rows. For example, with a sub-row height of 60px and a main area of 80px, an open
        // group with 2 sub-requests gives 200 and a closed one gives 80.
        int size = (open && tellStoryRequestGroup.filteredTellStoryRequests != null)?tellStoryRequestGroup.filteredTellStoryRequests.size() * context.getResources().getDimensionPixelSize(R.dimen.manage_stories_group_sub_row_height):0;
        // The main row area is always shown, even when closed.
        int mainHeight = context.getResources().getDimensionPixelSize(R.dimen.manage_stories_group_row_main_area_height);

        return size + mainHeight;
    }
    // endregion Exposed static

    // region Exposed acquisition methods

    public List<GroupSubSentTellStoryViewHolder> getSubCellViewHolders() {
        // Without a layout manager nothing has been laid out, so the method returns an empty list.
        if (m_subItemsLayout.getLayoutManager() == null) {
            return new ArrayList<>();
        }
        List<GroupSubSentTellStoryViewHolder> viewHolders = new ArrayList<>();
        // Counts only the sub-row views currently attached to the nested list, not every item in
        // the adapter.
        int count = m_subItemsLayout.getChildCount();

        if (count == 0) {
            return new ArrayList<>();
        }

        for(int i = 0; i < count; i++) {
            View view = m_subItemsLayout.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = m_subItemsLayout.getChildViewHolder(view);

            // The instanceof check skips any child whose holder is of another type.
            if (viewHolder instanceof GroupSubSentTellStoryViewHolder) {
                viewHolders.add((GroupSubSentTellStoryViewHolder) viewHolder);
            }
        }

        return viewHolders;
    }

    // endregion Exposed Acquisition methods

    // region ButterKnife onClicks

    @OnClick(R.id.group_row_click_capture_view)
    public void onRowClicked(final View view) {
        // With no listener the click is ignored entirely, including the toggle. The listener hears
        // about the click before the open state flips.
        if (m_listener != null) {
            m_listener.onGroupItemClicked(m_requestGroup, m_index);
            onIsOpenChanged(!m_open, m_index);
        }

    }

    @OnLongClick(R.id.group_row_click_capture_view)
    public boolean onRowLongClicked(final View view) {
        // Opens the panel only when it is closed. Returning true consumes the long press, so no
        // click follows it.
        if (m_swipeRevealLayout.isClosed()) {
            m_swipeRevealLayout.open(true);
        }
        return true;
    }

    // endregion ButterKnife OnClicks


    // region Group SubCell interface

    @Override
    public void onGroupSubItemClicked(TellStoryRequest tellStoryRequest, int row) {
        // Forwards the sub-row click with this group's m_index added, so the listener can locate
        // both levels.
        if (m_listener != null) {
            m_listener.onGroupSubTellStoryClicked(tellStoryRequest, m_index, row);
        }
    }

    @Override
    public void onGroupSubItemDeclineClicked(TellStoryRequest tellStoryRequest, int row) {
        if (m_listener != null) {
            m_listener.onGroupSubTellStoryDeclineClicked(tellStoryRequest, m_index, row);
        }
    }

    @Override
    public void onGroupSubItemVideoClicked(TellStoryRequest tellStoryRequest, int row) {
        if (m_listener != null) {
            m_listener.onGroupSubTellStoryVideoClicked(tellStoryRequest, m_index, row);
        }
    }

    @Override
    public void onGroupSubItemAudioClicked(final TellStoryRequest tellStoryRequest, final int row) {
        if (m_listener != null) {
            m_listener.onGroupSubTellStoryAudioClicked(tellStoryRequest, m_index, row);
        }
    }

    // endregion SubCell interface

    // region Expanded Options Click Listeners

    @OnClick(R.id.cross_click_capture_view)
    public void onCrossButtonClicked(final View view) {
        // The panel closes with animation whether or not a listener was told.
        if (m_listener != null) {
            m_listener.onDeclineGroupTellStoryClicked(m_requestGroup, m_index);
        }
        m_swipeRevealLayout.close(true);
    }

    @OnClick(R.id.music_click_capture_view)
    @Optional
    public void onMusicButtonClicked(final View view) {
        m_swipeRevealLayout.close(true);
    }

    @OnClick(R.id.audio_click_capture_view)
    @Optional
    public void onAudioButtonClicked(final View view) {
        if (m_listener != null) {
            m_listener.onGroupTellStoryAudioClicked(m_requestGroup, m_index);
        }
        m_swipeRevealLayout.close(true);
    }

    @OnClick(R.id.video_click_capture_view)
    @Optional
    public void onVideoButtonClicked(final View view) {
        if (m_listener != null) {
            m_listener.onGroupTellStoryVideoClicked(m_requestGroup, m_index);
        }
        m_swipeRevealLayout.close(true);
    }

    // endregion Expanded Options Click Listeners

    // region Swipe Listener

    @Override
    public void onClosed(SwipeRevealLayout view) {
        // Re-locks dragging once the panel is closed, so it cannot be swiped open again.
        m_swipeRevealLayout.setLockDrag(true);
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        // Unlocks dragging while the panel is open, so the user can swipe it shut.
        m_swipeRevealLayout.setLockDrag(false);
    }

    @Override
    public void onSlide(SwipeRevealLayout view, float slideOffset) {
    }

    // endregion Swipe Listener

    // region Listener interface

    public interface Listener {
        /**
         * Each row or groupRow value is the m_index stored at bind time, and each subRow is a
         * position in the nested list.
         */
        void onGroupItemClicked(TellStoryRequestGroup tellStoryRequest, int row);
        void onGroupSubTellStoryClicked(TellStoryRequest tellStoryRequest, final int groupRow, final int subRow);
        void onGroupSubTellStoryDeclineClicked(TellStoryRequest tellStoryRequest, final int groupRow, final int subRow);
        void onGroupSubTellStoryVideoClicked(TellStoryRequest tellStoryRequest, final int groupRow, final int subRow);
        void onGroupSubTellStoryAudioClicked(TellStoryRequest tellStoryRequest, final int groupRow, final int subRow);
        void onDeclineGroupTellStoryClicked(final TellStoryRequestGroup request, final int groupRow);
        void onGroupTellStoryVideoClicked(final TellStoryRequestGroup request, final int groupRow);
        void onGroupTellStoryAudioClicked(final TellStoryRequestGroup request, final int groupRow);
        /**
         * Sent after each open/closed toggle so the owner can re-measure the row with
         * heightForGroupRequest.
         */
        void onGroupItemHeightChanged(final int groupRow);
    }
    // endregion Listener interface
}
