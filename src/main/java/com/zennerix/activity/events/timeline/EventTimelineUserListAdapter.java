/*
 * Backs a list of timeline contributors and keeps up to six of them selected in fixed slots. A
 * long press on a row toggles that contributor. Selecting fills the lowest empty slot and reports
 * its index to the listener. Unselecting reports first and then empties the slot. Either way every
 * row is rebound. onBindViewHolder fills in the name and avatar, then asks EventUtil for a
 * drawable based on the contributor and the slot array; it shows the colour view only for a
 * nonzero id. Slots are matched by accountId.
 */
package com.zennerix.activity.events.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.TimelineContributor;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.event.EventUtil;

import java.util.List;

public class EventTimelineUserListAdapter extends RecyclerView.Adapter {

	private static final String TAG = "EventTimelineUserListAdapter";

	public interface Listener {
		void onContributorSelected(final TimelineContributor selectedContributor, final int position);
		void onContributorUnselected(final TimelineContributor unselectedContributor);
	}

	/**
	 * Size of the slot array. Once all six slots are taken, a further long press on an unselected
	 * row selects nothing and fires no callback.
	 */
	public static final int MAX_SELECTABLE_CONTRIBUTORS = 6;
	/**
	 * The index of each slot is the position reported to the listener, and null marks a free slot.
	 * Free slots are reused lowest first: with slots 0 to 2 taken and slot 1 then freed, the next
	 * pick lands in slot 1, not slot 3.
	 */
	private final TimelineContributor[] m_selectedContributors;

	private List<TimelineContributor> m_contributors;
	private final LayoutInflater m_inflater;
	private final Context m_context;

	private Listener m_listener;

	public EventTimelineUserListAdapter(final Context context, final List<TimelineContributor> contributors) {
		super();
		m_context = context;
		m_selectedContributors = new TimelineContributor[MAX_SELECTABLE_CONTRIBUTORS];
		m_inflater = LayoutInflater.from(context);
		m_contributors = contributors;
	}

	/**
	 * Puts the first contributor whose accountId equals userId into the given slot, overwriting it
	 * and firing no callback. A position outside 0 to 5 throws ArrayIndexOutOfBoundsException, and
	 * an unknown userId or a null list changes nothing.
	 */
	public void setSelectedContributor(final String userId, final int position) {
		if (m_contributors == null) {
			return;
		}

		for (int i = 0; i < m_contributors.size(); i++) {
			final TimelineContributor contributor = m_contributors.get(i);
			if (contributor.accountId.equals(userId)) {
				m_selectedContributors[position] = contributor;
				break;
			}
		}
	}

	private void selectContributor(final TimelineContributor contributor) {

		// -1 means the scan found no free slot.
		int openIndex = -1;
		for (int i = 0; i < m_selectedContributors.length; i++) {
			if (m_selectedContributors[i] == null) {
				// found open position
				openIndex = i;
				break;
			}
		}

		if (openIndex == -1) {
			// no available positions
			return;
		}

		// add this user into that position
		m_selectedContributors[openIndex] = contributor;
		if (m_listener != null) {
			m_listener.onContributorSelected(contributor, openIndex);
		}
	}

	/**
	 * Matches by accountId rather than by reference, so an equal account from a reloaded list is
	 * still found. The listener hears of the change before the slot is cleared.
	 */
	private void unselectContributor(final TimelineContributor contributor) {
		TimelineContributor user;
		int index = -1;
		for (int i = 0; i < m_selectedContributors.length; i++) {
			user = m_selectedContributors[i];
			if (user != null && user.accountId.equals(contributor.accountId)) {
				// found user
				index = i;
				break;
			}
		}

		if (index == -1) {
			return;
		}

		if (m_listener != null) {
			m_listener.onContributorUnselected(contributor);
		}

		// replace the selected user with null
		m_selectedContributors[index] = null;
	}

	/**
	 * Scans all six slots and skips empty ones; matching is by accountId.
	 */
	private boolean isContributorSelected(final TimelineContributor contributor) {
		for (int i = 0; i < m_selectedContributors.length; i++) {
			if (m_selectedContributors[i] != null &&
			    m_selectedContributors[i].accountId.equals(contributor.accountId)) {
				return true;
			}
		}

		return false;
	}

	public void setListener(final Listener listener) {
		this.m_listener = listener;
	}

	/**
	 * Same count as getItemCount; a list that was never set counts as empty.
	 */
	public int getCount() {
		return (m_contributors == null) ? 0 : m_contributors.size();
	}

	/**
	 * Reads the list directly, so a null list or an out-of-range position throws.
	 */
	public TimelineContributor getItem(final int position) {
		return m_contributors.get(position);
	}

	@Override
	public int getItemCount() {
		return (m_contributors == null) ? 0 : m_contributors.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View v = m_inflater.inflate(R.layout.event_timeline_invitee_item, parent, false);
		return new TimelineInviteeViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		// The cast holds because onCreateViewHolder creates only this holder type.
		final TimelineInviteeViewHolder calloutViewHolder = (TimelineInviteeViewHolder) holder;
		final TimelineContributor contributor = getItem(position);
		if (contributor == null) {
			// uh oh, that's unexpected...
			Log.e(TAG, "EventTimelineUserListAdapter, contributor is null for position: " + position);
			return;
		}

		calloutViewHolder.m_name.setText(contributor.userName);

		// Every bind shows the not-checked-in avatar and hides the checked-in one, which resets
		// whatever a recycled holder showed before.
		ImageView avatarToFill = calloutViewHolder.m_notCheckedInAvatar;
		avatarToFill.setVisibility(View.VISIBLE);
		calloutViewHolder.m_checkedInAvatar.setVisibility(View.GONE);

		// Without a picture URL the grey placeholder is set directly, which also replaces an image
		// left over from a recycled row.
		if (!TextUtils.isEmpty(contributor.profilePicUrl)) {

			final String newImageUrl = ImageUtil.compatibleImageUrl(contributor.profilePicUrl);
			ImageUtil.setProfilePic(contributor.getId(), avatarToFill, newImageUrl, R.drawable.comment_avatar_back_grey);
		}
		else {
			avatarToFill.setImageResource(R.drawable.comment_avatar_back_grey);
		}

		// A result of 0 means no selection drawable for this contributor, so the colour view is
		// hidden.
		final int drawableResourceId =
				EventUtil.getSelectionDrawableForEventContributor(contributor, m_selectedContributors);
		if (drawableResourceId != 0) {
			calloutViewHolder.m_selectedColorView.setBackgroundResource(drawableResourceId);
			calloutViewHolder.m_selectedColorView.setVisibility(View.VISIBLE);
		}
		else {
			calloutViewHolder.m_selectedColorView.setVisibility(View.GONE);
		}

		// Each bind installs a fresh listener that captures this row's contributor, replacing the
		// one for the holder's previous item.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {

				if (isContributorSelected(contributor)) {
					unselectContributor(contributor);
				}
				else {
					selectContributor(contributor);
				}

				// Rebinds every row so that each selection view is recomputed from the updated
				// slot array.
				notifyDataSetChanged();
				// Returning true consumes the long press.
				return true;
			}
		});

	}

	/**
	 * Holds the four views of one row; ButterKnife.bind in the constructor fills them from the
	 * row's layout.
	 */
	static class TimelineInviteeViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.not_checked_in_avatar) ImageView m_notCheckedInAvatar;
		@BindView(R.id.checked_in_avatar) ImageView m_checkedInAvatar;
		@BindView(R.id.name) TextView m_name;
		@BindView(R.id.avatar_selected_color_view) View m_selectedColorView;

		/**
		 * Provide a reference to the views for each data item
		 * Complex data items may need more than one view per item, and
		 * you provide access to all the views for a data item in a view holder
		 */
		public TimelineInviteeViewHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}
}
