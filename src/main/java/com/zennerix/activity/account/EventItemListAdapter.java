/*
 * Supplies RecyclerView rows for a list of events through the ...2 hooks of
 * InfiniteScrollingAdapter. setEvents provides the list, and setClickListener can add a per-row
 * callback. Binding a row loads the cover photo with Picasso and shows either a spinner or a
 * no-photo label. It also fills the event name and creator, and splits each formatted start and
 * end value into a date part and a time part. The widths of those date and time columns are then
 * chosen from how long the strings are.
 */
package com.zennerix.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventItemListAdapter extends InfiniteScrollingAdapter {
  public interface OnEventClickListener {
    void onClickEvent(Event event);
  }

  /**
   * Holds the caller's list reference; it stays null until setEvents, and while null the adapter
   * reports zero items.
   */
  private List<Event> m_events;
  private OnEventClickListener m_clickListener;

  /**
   * Fields are filled by ButterKnife.bind through the generated binding class.
   */
  static class EventViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.cover_photo)
    ImageView m_coverPhoto;
    @BindView(R.id.name_text_view)
    TextView m_name;
    @BindView(R.id.host_text_view)
    TextView m_host;
    @BindView(R.id.start_date)
    TextView m_startDate;
    @BindView(R.id.start_time)
    TextView m_startTime;
    @BindView(R.id.end_date)
    TextView m_endDate;
    @BindView(R.id.end_time)
    TextView m_endTime;
    @BindView(R.id.event_photo_no_photo_text)
    TextView m_noPhotoText;
    @BindView(R.id.event_photo_spinner)
    ProgressBar m_photoSpinner;

    EventViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Context and retry delegate go straight to the superclass, which supplies m_context and
   * m_inflater.
   */
  EventItemListAdapter(Context context, InfinitelyScrollable retryDelegate) {
    super(context, retryDelegate);
  }

  /**
   * Only stores the reference; no change notification is sent here.
   */
  public void setEvents(List<Event> events) {
    m_events = events;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView attaches the row itself.
    View view = m_inflater.inflate(R.layout.account_event_item, parent, false);
    return new EventViewHolder(view);
  }

  @Override
  public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
    final EventViewHolder eventViewHolder = (EventViewHolder) holder;
    // Indexes m_events directly, so position must be below its size.
    final Event event = m_events.get(position);

    // cover photo url
    String coverPhotoUrl = event.cover.getFullUrl(Responses.PhotoSize.Small);
    // Only the last path segment is inspected, e.g. ".../null" selects the no-photo branch.
    String[] photoUrl = coverPhotoUrl.split("/");
    // Each branch sets both the label and the spinner visibility, so a recycled row starts from a
    // known state.
    if ((photoUrl.length > 0) && photoUrl[photoUrl.length - 1].equals("null")) {
      eventViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
      eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
    } else if ((photoUrl.length > 0) && ImageUtil.isGenericZenneRixImage(photoUrl[photoUrl.length - 1])) {
      eventViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
      eventViewHolder.m_noPhotoText.setVisibility(View.GONE);
      eventViewHolder.m_photoSpinner.setVisibility(View.VISIBLE);
    } else {
      eventViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
      eventViewHolder.m_noPhotoText.setVisibility(View.GONE);
      eventViewHolder.m_photoSpinner.setVisibility(View.VISIBLE);
    }
    // Picasso loads the URL in every branch; on success the spinner is hidden, and on error the
    // no-photo label replaces the spinner.
    Picasso.with(m_context).load(coverPhotoUrl).into(eventViewHolder.m_coverPhoto, new Callback() {
      @Override
      public void onSuccess() {
        eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
      }

      @Override
      public void onError() {
        eventViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
        eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
      }
    });

    // name
    eventViewHolder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(event.name));

    // host
    eventViewHolder.m_host.setText(m_context.getString(R.string.event_created_by, PPTextUtils.decodeUTF8EncodedString(event.creator_username)));

    // adjust date/times width
    String[] startString = FormattingUtil.formatDateAndTime(m_context, event.date_start).split("@");
    // Both strings are expected in a form like "date @ time"; the four fields are set only when
    // each splits into exactly two parts, otherwise they and their widths are left untouched.
    String[] endString = FormattingUtil.formatDateAndTime(m_context, event.date_end).split("@");
    if ((startString.length == 2) && (endString.length == 2)) {
      eventViewHolder.m_startDate.setText(startString[0].trim());
      eventViewHolder.m_startTime.setText(startString[1].trim());
      eventViewHolder.m_endDate.setText(endString[0].trim());
      eventViewHolder.m_endTime.setText(endString[1].trim());
      // Start and end share one width. If both trimmed dates are five characters the narrower
      // dimension is used, and if either is six the wider one applies to both.
      if ((startString[0].trim().length() == 5) && (endString[0].trim().length() == 5)) {
        ViewGroup.LayoutParams params = eventViewHolder.m_startDate.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_single_digit_date_width);
        eventViewHolder.m_startDate.setLayoutParams(params);
        params = eventViewHolder.m_endDate.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_single_digit_date_width);
        eventViewHolder.m_endDate.setLayoutParams(params);
      } else {
        ViewGroup.LayoutParams params = eventViewHolder.m_startDate.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_date_width);
        eventViewHolder.m_startDate.setLayoutParams(params);
        params = eventViewHolder.m_endDate.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_date_width);
        eventViewHolder.m_endDate.setLayoutParams(params);
      }
      // A colon at index 1 means a one-digit hour, e.g. "9:30" gets the narrow width and "10:30"
      // the wide one, again only when both times match.
      if ((startString[1].trim().charAt(1) == ':') && (endString[1].trim().charAt(1) == ':')) {
        ViewGroup.LayoutParams params = eventViewHolder.m_startTime.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_single_digit_time_width);
        eventViewHolder.m_startTime.setLayoutParams(params);
        params = eventViewHolder.m_endTime.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_single_digit_time_width);
        eventViewHolder.m_endTime.setLayoutParams(params);
      } else {
        ViewGroup.LayoutParams params = eventViewHolder.m_startTime.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_time_width);
        eventViewHolder.m_startTime.setLayoutParams(params);
        params = eventViewHolder.m_endTime.getLayoutParams();
        params.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_time_width);
        eventViewHolder.m_endTime.setLayoutParams(params);
      }
    }

    // set on click listener if any
    if (m_clickListener != null) {
      eventViewHolder.itemView.setClickable(true);
      eventViewHolder.itemView.setOnClickListener(view -> m_clickListener.onClickEvent(event));
    }
  }

  public void setClickListener(OnEventClickListener photoClickListener) {
    m_clickListener = photoClickListener;
  }

  @Override
  public int getItemCount2() {
    // A null list counts as empty.
    return m_events != null ? m_events.size() : 0;
  }
}
