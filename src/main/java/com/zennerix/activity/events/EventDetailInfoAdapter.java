/*
 * Backs a RecyclerView showing one event's details. Row 0 summarises the event, row 1 is a guest
 * header with the invitee count, and each later row shows one invitee. Callers push data in
 * through setEvent, setInvitees and the other setters, and each setter rebinds only the rows it
 * affects. onBindViewHolder then reads the shared event and invitee fields. Row taps go to the
 * ClickListener given at construction. The what3words and calendar lookups answer asynchronously,
 * and notifyDetached sets a flag that makes the what3words callback return without touching views.
 */
package com.zennerix.activity.events;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.PPActivity;
import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.common.CalendarUtil;
import com.zennerix.util.common.W3WUtil;
import com.what3words.javawrapper.response.ConvertTo3WA;

import java.util.List;
import java.util.Locale;

public class EventDetailInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	/**
	 * Receives user actions from the rows; every call site checks for a null listener, so passing
	 * null simply ignores taps.
	 */
	public interface ClickListener {
		void onClickGetDirections();
		void onClickCheckIn();
		void onClickEditDetails();
		void onClickInviteGuests();
		void onClickGuest(Responses.EventInvitee guest);
	}

	/**
	 * Ordinals double as view type codes and as fixed positions: Summary is row 0 and GuestHeader
	 * is row 1. Guest's ordinal 2 is both the number of fixed rows and the offset subtracted to
	 * index invitees.
	 */
	private enum ViewType {
		Summary,
		GuestHeader,
		Guest
	}

	private final PPActivity m_activity;
	private final LayoutInflater m_inflater;
	private final ClickListener m_clickListener;
	private final boolean m_userIsEventOwner;
	/**
	 * The summary and header rows read this field directly when they bind.
	 */
	private Event m_event;
	private String m_currentUser;
	private boolean m_checkInEnabled;
	/**
	 * Null means not loaded: the header shows "-" and there are no guest rows. An empty list shows
	 * "0" instead.
	 */
	private List<Responses.EventInvitee> m_invitees;

	/**
	 * Set by notifyDetached and checked by the what3words callback, which may arrive after the
	 * screen is gone.
	 */
	private boolean m_isDetached;


	/**
	 * The activity supplies the inflater, resources and context for formatting and calendar calls.
	 * eventOwner is fixed for the adapter's lifetime and decides whether the edit button shows.
	 */
	public EventDetailInfoAdapter(PPActivity activity,
                                  ClickListener clickHandler,
                                  boolean eventOwner,
                                  String currentUser) {
		m_activity = activity;
		m_inflater = LayoutInflater.from(activity);
		m_clickListener = clickHandler;
		m_userIsEventOwner = eventOwner;
		m_currentUser = currentUser;
	}

	public void notifyDetached() {
		m_isDetached = true;
	}

	/**
	 * Only the summary and header rows read the event, so only positions 0 and 1 are refreshed and
	 * guest rows keep their binding.
	 */
	public void setEvent(Event event) {
		m_event = event;
		notifyItemChanged(ViewType.Summary.ordinal());
		notifyItemChanged(ViewType.GuestHeader.ordinal());
	}

	/**
	 * The distance argument is not read here; the call just rebinds row 0.
	 */
	public void setDrivingDistance(double distanceInMeters) {
		notifyItemChanged(ViewType.Summary.ordinal());
	}

	/**
	 * Rebinds the summary row only when the flag actually changes, so repeated calls with the same
	 * value trigger no refresh.
	 */
	public void setCheckInEnabled(boolean checkInEnabled) {
		if (m_checkInEnabled != checkInEnabled) {
			m_checkInEnabled = checkInEnabled;
			notifyItemChanged(ViewType.Summary.ordinal());
		}
	}

	/**
	 * A new list can change the item count, so the whole data set is refreshed rather than single
	 * rows.
	 */
	public void setInvitees(List<Responses.EventInvitee> invitees) {
		m_invitees = invitees;
		notifyDataSetChanged();
	}

	/**
	 * Compares each invitee's id with the current user id in a linear scan; a null list counts as
	 * not invited.
	 */
	private boolean isCurrentUserAnInvitee() {
		if (m_invitees == null) {
			return false;
		}
		for (Responses.EventInvitee invitee : m_invitees) {
			if (invitee.getId().equals(m_currentUser)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 3 invitees: position 0 gives Summary, position 1 gives GuestHeader, and
		// positions 2 to 4 all give Guest.
		switch (position) {
			case 0: return ViewType.Summary.ordinal();
			case 1: return ViewType.GuestHeader.ordinal();
			default: return ViewType.Guest.ordinal();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// viewType is the ordinal returned by getItemViewType, so indexing values() maps it back
		// to the enum constant.
		switch (ViewType.values()[viewType]) {
			case Summary: {
				View itemView = m_inflater.inflate(R.layout.event_detail_info_summary_item, viewGroup, false);
				return new EventSummaryViewHolder(itemView);
			}
			case GuestHeader: {
				View itemView = m_inflater.inflate(R.layout.event_detail_info_guest_header_item, viewGroup, false);
				return new EventGuestHeaderViewHolder(itemView);
			}
			case Guest: {
				View itemView = m_inflater.inflate(R.layout.event_detail_info_guest_item, viewGroup, false);
				return new EventGuestViewHolder(itemView);
			}
			default:
				throw new IllegalArgumentException("invalid viewType " + viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (ViewType.values()[getItemViewType(position)]) {
			case Summary: {
				final EventSummaryViewHolder summaryVH = (EventSummaryViewHolder)holder;
				summaryVH.m_title.setText(PPTextUtils.decodeUTF8EncodedString(m_event.name));
				// Date and time are split on '@'. The four labels are filled only when both the
				// start and end strings split into exactly two parts; otherwise they keep their
				// previous text.
				String[] startDateTime = FormattingUtil.formatDateAndTime(m_activity, m_event.date_start).split("@");
				String[] endDateTime = FormattingUtil.formatDateAndTime(m_activity, m_event.date_end).split("@");
				if (startDateTime.length == 2 && endDateTime.length == 2) {
					summaryVH.m_startDate.setText(startDateTime[0].trim());
					summaryVH.m_startTime.setText(startDateTime[1].trim());
					summaryVH.m_endDate.setText(endDateTime[0].trim());
					summaryVH.m_endTime.setText(endDateTime[1].trim());
					// A colon at index 1 marks a one-digit hour: "9:30" has ':' there, while
					// "10:30" has '0'. Only when both times have one-digit hours do both labels
					// get the narrower width; otherwise both get the wider one.
					if(startDateTime[1].trim().charAt(1) == ':' && endDateTime[1].trim().charAt(1) == ':') {
						ViewGroup.LayoutParams layoutParams1 = summaryVH.m_startTime.getLayoutParams();
						layoutParams1.width = m_activity.getResources().getDimensionPixelSize(R.dimen.event_detail_time_single_digit_width);
						summaryVH.m_startTime.setLayoutParams(layoutParams1);
						ViewGroup.LayoutParams layoutParams2 = summaryVH.m_endTime.getLayoutParams();
						layoutParams2.width = m_activity.getResources().getDimensionPixelSize(R.dimen.event_detail_time_single_digit_width);
						summaryVH.m_endTime.setLayoutParams(layoutParams2);
					} else {
						ViewGroup.LayoutParams layoutParams1 = summaryVH.m_startTime.getLayoutParams();
						layoutParams1.width = m_activity.getResources().getDimensionPixelSize(R.dimen.event_detail_time_width);
						summaryVH.m_startTime.setLayoutParams(layoutParams1);
						ViewGroup.LayoutParams layoutParams2 = summaryVH.m_endTime.getLayoutParams();
						layoutParams2.width = m_activity.getResources().getDimensionPixelSize(R.dimen.event_detail_time_width);
						summaryVH.m_endTime.setLayoutParams(layoutParams2);
					}
				}
				// A formatted_address containing a comma is shown as is. Otherwise two lines are
				// built from the structured parts, and an event with no address shows empty text.
				String displayAddress = "";
				String address = m_event != null && m_event.address != null && m_event.address.formatted_address != null ? m_event.address.formatted_address : "";
				int index = address.indexOf(',');
				if(index < 0 || index >= address.length()){
					if(m_event != null && m_event.address != null) {
						// Null parts become empty strings, and trim plus the " +" collapse remove
						// the gaps they leave. Example: street_number null and route "Main St"
						// give " Main St", which becomes "Main St".
						String line1 = String.format("%s %s", FormattingUtil.emptyStringForNull(m_event.address.street_number), FormattingUtil.emptyStringForNull(m_event.address.route)).trim().replaceAll(" +", " ");
						String line2 = String.format("%s %s %s %s", FormattingUtil.emptyStringForNull(m_event.address.locality), FormattingUtil.emptyStringForNull(m_event.address.administrative_area_level_1), FormattingUtil.emptyStringForNull(m_event.address.postal_code), FormattingUtil.emptyStringForNull(m_event.address.country)).trim().replaceAll(" +", " ");
						if (line1.equals("")) {
							line1 = "";
						}
						// If line2 is empty, only line1 is shown.
						if (!line2.equals("")) {
							displayAddress = line1+"\n"+line2;
						} else {
							displayAddress = line1;
						}
					}
				} else {
					displayAddress = address;
				}
				summaryVH.m_address.setText(PPTextUtils.decodeUTF8EncodedString(displayAddress));


				// The lookup answers later through the callback, which writes to the holder
				// captured at bind time. A failed result hides the label with INVISIBLE, which
				// keeps its space in the layout.
				W3WUtil.sharedInstance().what3WordsForCoordinates(m_event.latitude, m_event.longitude, new W3WUtil.W3WResultCallback<ConvertTo3WA>() {
					@Override
					public void onComplete(final ConvertTo3WA result, final String error) {
						// Once notifyDetached has been called, the callback skips all view
						// updates.
						if (m_isDetached) {
							return;
						}

						if(result.isSuccessful()){
							summaryVH.m_w3wAddress.setVisibility(View.VISIBLE);
							summaryVH.m_w3wAddress.setText(String.format(Locale.US, "///%s", result.getWords()));
						}else{
							summaryVH.m_w3wAddress.setVisibility(View.INVISIBLE);
						}
					}
				});


				// The edit button shows only for the event owner; GONE also removes its space from
				// the layout.
				summaryVH.m_editDetails.setVisibility(m_userIsEventOwner ? View.VISIBLE : View.GONE);
				summaryVH.m_editDetails.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_clickListener != null) {
							m_clickListener.onClickEditDetails();
						}
					}
				});

				summaryVH.m_getDirections.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_clickListener != null) {
							m_clickListener.onClickGetDirections();
						}
					}
				});

				//Add to calendar
				CalendarUtil.calendarContainsEvent(m_activity, m_event.name, m_event.date_start, new CalendarUtil.CalendarCallback() {
					@Override
					public void onContainsEventResult(boolean exists) {
						// The answer arrives later, so the button is changed only while still
						// attached to a window. An event already in the calendar gets the green
						// icon and a disabled button.
						if (summaryVH.m_calendarButton.isAttachedToWindow()) {
							summaryVH.m_calendarButton.setImageResource(exists ? R.drawable.icon_add_to_calendar_green : R.drawable.icon_add_to_calendar);
							summaryVH.m_calendarButton.setEnabled(exists ? false : true);
						}
					}
				});

				// Tapping adds the event and switches to the green icon at once, without waiting
				// for a calendar check. The button stays enabled until a later bind finds the
				// event and disables it.
				summaryVH.m_calendarButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CalendarUtil.addEventToCalendar(m_activity, m_event.name, m_event.date_start, m_event.date_end);
						summaryVH.m_calendarButton.setImageResource(R.drawable.icon_add_to_calendar_green);
					}
				});

				break;
			}
			case GuestHeader: {
				EventGuestHeaderViewHolder headerVH = (EventGuestHeaderViewHolder)holder;
				// "-" rather than "0" separates not loaded from no guests.
				if (m_invitees != null) {
					headerVH.m_guestCount.setText(String.valueOf(m_invitees.size()));
				} else {
					headerVH.m_guestCount.setText("-");
				}

				boolean allowInvite = m_event.allow_invite;
				// INVISIBLE rather than GONE keeps the icon's space whether or not inviting is
				// allowed.
				headerVH.m_inviteGuest.setVisibility(allowInvite ? View.VISIBLE : View.INVISIBLE);
				headerVH.m_inviteGuest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_clickListener != null) {
							m_clickListener.onClickInviteGuests();
						}
					}
				});

				break;
			}
			case Guest: {
				final EventGuestViewHolder guestVH = (EventGuestViewHolder)holder;
				// Guest rows start at position 2, so position 2 maps to invitee 0; with 3
				// invitees, position 4 gives index 2, the last one.
				final Responses.EventInvitee guest = m_invitees.get(position - ViewType.Guest.ordinal());
				guestVH.m_name.setText(PPTextUtils.decodeUTF8EncodedString(m_activity.getString(R.string.full_name, guest.first_name, guest.last_name)));

				// A non-null checked_in marks the guest as checked in. Exactly one avatar is
				// visible and the other is GONE, and the visible one gets the profile picture with
				// a placeholder matching its state.
				final boolean checkedIn = guest.checked_in != null;
				final ImageView visibleAvatar = checkedIn ? guestVH.m_checkedInAvatar : guestVH.m_notCheckedInAvatar;
				visibleAvatar.setVisibility(View.VISIBLE);
				(checkedIn ? guestVH.m_notCheckedInAvatar : guestVH.m_checkedInAvatar).setVisibility(View.GONE);

				String profileUrl = ImageUtil.compatibleImageUrl(guest.profile_pic);
				ImageUtil.setProfilePic(guest.user_id, visibleAvatar, profileUrl, checkedIn ? R.drawable.comment_avatar_back : R.drawable.comment_avatar_back_grey);

				// The listener captures this row's invitee, so a tap reports the guest bound to
				// this row.
				guestVH.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_clickListener != null) {
							m_clickListener.onClickGuest(guest);
						}
					}
				});

				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// Two fixed rows plus one per invitee: no invitees, or none loaded, gives 2, and 3
		// invitees give 5.
		return ViewType.Guest.ordinal() + (m_invitees != null ? m_invitees.size() : 0);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * ButterKnife.bind fills the annotated fields from the inflated summary row in the
	 * constructor, before onBindViewHolder writes to them.
	 */
	static class EventSummaryViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.title) TextView m_title;
		@BindView(R.id.start_date) TextView m_startDate;
		@BindView(R.id.start_time) TextView m_startTime;
		@BindView(R.id.end_date) TextView m_endDate;
		@BindView(R.id.end_time) TextView m_endTime;
		@BindView(R.id.address) TextView m_address;
		@BindView(R.id.w_three_w_address) TextView m_w3wAddress;
		@BindView(R.id.get_directions) ImageView m_getDirections;
		@BindView(R.id.calendar_button) ImageButton m_calendarButton;
		@BindView(R.id.edit_details) ImageButton m_editDetails;

		public EventSummaryViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Built for row 1 only; binding fills the count label and invite icon from the inflated header
	 * layout.
	 */
	static class EventGuestHeaderViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.invite_guest) ImageView m_inviteGuest;
		@BindView(R.id.guests_count) TextView m_guestCount;

		public EventGuestHeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * One holder per guest row, reused across invitees, so each bind resets both avatars'
	 * visibility instead of relying on earlier state.
	 */
	static class EventGuestViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.not_checked_in_avatar) ImageView m_notCheckedInAvatar;
		@BindView(R.id.checked_in_avatar) ImageView m_checkedInAvatar;
		@BindView(R.id.name) TextView m_name;
		@BindView(R.id.organizer_status) TextView m_organizerStatus;
		@BindView(R.id.add_guests_button) ImageButton m_addGuestsButton;

		public EventGuestViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
