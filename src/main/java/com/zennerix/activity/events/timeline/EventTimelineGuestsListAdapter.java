/*
 * Shows a list of event invitees in a RecyclerView, with one row per invitee showing a name and an
 * avatar. Each row is inflated once in onCreateViewHolder. onBindViewHolder then fills it for a
 * position, choosing one of two avatar images by whether the invitee has checked in. The list is
 * held as given and may be null, which yields an empty list.
 */
package com.zennerix.activity.events.timeline;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.restapi.Responses.EventInvitee;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;

import java.util.List;

public class EventTimelineGuestsListAdapter extends RecyclerView.Adapter {
  private static final String TAG = EventTimelineGuestsListAdapter.class.getSimpleName();

  static class TimelineInviteeViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.not_checked_in_avatar)
    ImageView m_notCheckedInAvatar;
    @BindView(R.id.checked_in_avatar)
    ImageView m_checkedInAvatar;
    @BindView(R.id.name)
    TextView m_name;
    @BindView(R.id.avatar_selected_color_view)
    View m_selectedColorView;

    /**
     * Binding in the constructor sets the four view fields once per inflated row, so each later
     * bind only reads them.
     */
    public TimelineInviteeViewHolder(final @NonNull View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  private final Context m_context;
  private final LayoutInflater m_inflater;
  /**
   * Held as given and may be null.
   */
  private List<EventInvitee> m_invitees;

  public EventTimelineGuestsListAdapter(final Context context, final List<EventInvitee> invitees) {
    m_context = context;
    m_inflater = LayoutInflater.from(m_context);
    m_invitees = invitees;
  }

  /**
   * A null list counts as zero rows, so the RecyclerView shows nothing rather than failing.
   */
  public int getCount() {
    return (m_invitees != null) ? m_invitees.size() : 0;
  }

  /**
   * Expects a non-null list and a position below getCount().
   */
  public EventInvitee getItem(int position) {
    return m_invitees.get(position);
  }

  @Override
  public int getItemCount() {
    return getCount();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // false keeps the row out of viewGroup because RecyclerView attaches it itself; viewGroup
    // still supplies the layout params.
    View view = m_inflater.inflate(R.layout.event_timeline_invitee_item, viewGroup, false);
    TimelineInviteeViewHolder viewHolder = new TimelineInviteeViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    TimelineInviteeViewHolder viewHolder = (TimelineInviteeViewHolder) holder;
    EventInvitee invitee = getItem(position);
    // A null entry is logged and the row is left as it is.
    if (invitee == null) {
      Log.e(TAG, "EventTimelineGuestsListAdapter, invitee is null for position: " + position);
      return;
    }
    viewHolder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(m_context.getString(R.string.full_name,
      invitee.first_name, invitee.last_name)));

    // Any non-null checked_in value counts as checked in.
    final boolean isCheckedIn = (invitee.checked_in != null);
    // badge is the image that stays visible, and the other one is hidden below. Both visibility
    // calls are needed because a recycled row may still carry the opposite state from a previous
    // invitee.
    final ImageView badge = (isCheckedIn) ? viewHolder.m_checkedInAvatar : viewHolder.m_notCheckedInAvatar;
    badge.setVisibility(View.VISIBLE);

    if (isCheckedIn) {
      viewHolder.m_notCheckedInAvatar.setVisibility(View.GONE);
    } else {
      viewHolder.m_checkedInAvatar.setVisibility(View.GONE);
    }

    String profilePic = ImageUtil.compatibleImageUrl(invitee.profile_pic);
    // Checked-in rows get the comment_avatar_back drawable and others get the grey one, matching
    // the badge chosen above.
    ImageUtil.setProfilePic(invitee.user_id, badge, profilePic,
      isCheckedIn ? R.drawable.comment_avatar_back
        : R.drawable.comment_avatar_back_grey);
  }
}
