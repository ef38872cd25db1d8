/*
 * Shows the signed-in user's avatar and username for one event, with the avatar's drawable and
 * border colour showing whether the user is checked in to that event. The event id is read into
 * m_eventId from the EVENT_ID argument, and updateUserIconUI compares it with UserData's current
 * check-in event. While attached, the fragment is registered on the shared bus and redraws when
 * check-in or check-out events arrive, so the avatar follows changes without a reload.
 */
package com.zennerix.activity.events.timeline;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.f2prateek.dart.InjectExtra;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ImageUtil;
import com.squareup.otto.Subscribe;

public class EventTimelineUserFragment extends PPFragment {
  public static final String TAG = EventTimelineUserFragment.class.getSimpleName();

  /**
   * Same key the extra injector reads, so newInstance and injection must agree on it.
   */
  private static final String ARG_EVENT_ID = "EVENT_ID";

  @BindView(R.id.user_picture)
  CircularImageView m_localUserTabPicture;
  @BindView(R.id.user_name_text)
  TextView m_localUserNameTextView;

  /**
   * Must be set before the view is created, since updateUserIconUI calls equals on it whenever a
   * check-in event exists.
   */
  @InjectExtra(ARG_EVENT_ID)
  String m_eventId;

  public static EventTimelineUserFragment newInstance(final String eventId) {
    EventTimelineUserFragment userFragment = new EventTimelineUserFragment();
    Bundle args = new Bundle();
    args.putString(ARG_EVENT_ID, eventId);
    userFragment.setArguments(args);
    return userFragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_event_timeline_user;
  }


  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateUserIconUI();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registering on attach and unregistering on detach stop the bus from delivering to a detached
    // fragment. The subscribers still guard against the views being gone.
    BusProvider.get().register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    BusProvider.get().unregister(this);
  }

  private void updateUserIconUI() {
    final Event checkinEvent = UserData.getCheckinEvent();
    // Counts as checked in only when the current check-in event has this fragment's id; being
    // checked in to another event counts as not checked in here.
    final boolean isCheckedIn = (checkinEvent != null && (m_eventId.equals(checkinEvent.id)));
    final Responses.Account account = UserData.getUserAccount();
    // A missing account or empty picture URL falls back to the drawable alone.
    if (account != null && !TextUtils.isEmpty(account.profile_pic)) {
      final String profilePic = ImageUtil.compatibleImageUrl(account.profile_pic);
      ImageUtil.setProfilePic(account.getId(), m_localUserTabPicture, profilePic,
        (isCheckedIn) ? R.drawable.comment_avatar_back : R.drawable.comment_avatar_back_grey);
    } else {
      m_localUserTabPicture.setImageResource((isCheckedIn) ? R.drawable.comment_avatar_back : R.drawable.comment_avatar_back_grey);
    }
    // Without a context the colour resources cannot be read, so the border is left unchanged.
    if (getContext() != null) {
      m_localUserTabPicture.setBorderColor((isCheckedIn) ?
        ContextCompat.getColor(getContext(), R.color.avatar_border) :
        ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
    }
    // With no username, the name text keeps whatever it last showed.
    if (account == null || TextUtils.isEmpty(account.username)) {
      return;
    }
    m_localUserNameTextView.setText(account.username);
  }

  @Subscribe
  public void onCheckInToEvent(final EventCheckInEvent busEvent) {
    // A bus event can arrive before the views are bound or after they are cleared; a null field
    // means there is nothing to update.
    if (m_localUserTabPicture == null) {
      return;
    }
    updateUserIconUI();
  }

  @Subscribe
  public void onCheckOutOfEvent(final EventCheckOutEvent busEvent) {
    if (m_localUserTabPicture == null) {
      return;
    }
    updateUserIconUI();
  }
}
