/*
 * Lists, adds and deletes comments on one event or photo, chosen by the mode argument. Loads go
 * through RestAPI with the current list size as the offset and a page size of 1000, and each
 * response is appended to one list that both the fragment and its adapter read. Posting and
 * deleting change that list locally from the server reply instead of reloading it, then broadcast
 * the new count on the bus. Each request type keeps its latest callback in a field, and that field
 * is handed back to registerRetrofitCallback whenever a new request of that type starts.
 */
package com.zennerix.activity.comments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.UserProfileManager;
import com.zennerix.busevents.count_changed_events.CommentsCountUpdatedEvent;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.TextChangedListener;
import com.zennerix.util.UniqueList;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;

import java.util.Date;
import java.util.List;

public class CommentFragment extends PPFragment implements InfinitelyScrollable {
	/**
	 * Both modes store their id under this key, so a photo id also travels as "EVENT_ID".
	 */
	protected static final String ARG_ID = "EVENT_ID";  // intentional duplicate of CommentActivity.ARG_EVENT_ID
	protected static final String ARG_MODE = "MODE";
	protected static final String ARG_CREATED_BY = "CREATED_BY"; // username intentional duplicate
	protected static final String ARG_EVENT_OWNER_ID = "EVENT_OWNER_ID";
	/**
	 * A reply with exactly this many comments is taken to mean more may follow; 1000 sets
	 * canLoadMore and 999 clears it.
	 */
	protected static final int COMMENTS_PER_PAGE = 1000;
	/**
	 * These four fields are package-visible so the extra injector can assign them from the
	 * arguments.
	 */
	String m_id;   // eventId or photoId
	String m_createdBy;
	Mode m_mode;
	String m_eventOwnerId;

	public enum Mode {
		Event,
		Photo,
	}

	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout m_swipeRefreshLayout;
	@BindView(R.id.comments)
	PPRecyclerView m_commentsRecyclerView;
	@BindView(R.id.post)
	Button m_postButton;
	@BindView(R.id.comment_text)
	EditText m_commentEditText;
	@BindView(R.id.no_results_text_view)
	TextView m_noResultsTextView;

	/**
	 * The adapter holds this same instance, so changes here show after notifyDataSetChanged; its
	 * size is also the offset of the next page request.
	 */
	private UniqueList<Responses.Comment> m_comments;
	private CommentAdapter m_commentsAdapter;

	private String m_localUserId;

	/**
	 * Stays false until a page of comments has loaded.
	 */
	private boolean m_canLoadMore;

	private GetCommentsCallback m_getCommentsCallback;
	private PostCommentCallback m_postCommentCallback;
	private DeleteCommentCallback m_deleteCommentCallback;

	public static CommentFragment newInstance(Mode mode, String id, String createdBy, String eventOwnerId) {
		CommentFragment fragment = new CommentFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_MODE, mode);
		args.putString(ARG_ID, id);
		args.putString(ARG_CREATED_BY, createdBy);
		args.putString(ARG_EVENT_OWNER_ID, eventOwnerId);
		fragment.setArguments(args);
		return fragment;
	}

	private Listener m_listener;

	/**
	 * The host becomes the listener only if it implements Listener. Bus registration here is
	 * paired with unregistering in onDetach.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Listener) {
			m_listener = (Listener) context;
		}

		BusProvider.get().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_listener = null;

		BusProvider.get().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comments;
	}

	@Override
	public boolean showSpinnerOnLoading() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is created before any view exists, and onViewCreated attaches it to the
		// list.
		m_comments = new UniqueList<>(8);
		m_commentsAdapter = new CommentAdapter(getActivity(), m_comments, this);
		m_commentsAdapter.setCommentClickListener(new CommentAdapter.OnCommentClickListener() {
			// A tap on the row and a tap on the profile photo both open the commenter's account.
			@Override
			public void onClick(Responses.Comment withComment) {
				if (m_listener != null) {
					m_listener.onClickUser(withComment.user_id);
				}
			}

			@Override
			public void onLongClick(int itemPosition, Responses.Comment comment) {
				deleteComment(itemPosition, comment);
			}

			@Override
			public void onProfilePhotoClick(Responses.Comment withComment) {
				if (m_listener != null) {
					m_listener.onClickUser(withComment.user_id);
				}
			}
		});

		m_localUserId = UserData.getLocalUserId();
		// preload local user's profile
		UserProfileManager.get().getProfile(m_localUserId);
	}

	/**
	 * The post button is enabled only while the text box is non-empty and no callbacks are active,
	 * so a request in flight keeps it off.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		m_commentsRecyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
		m_commentsRecyclerView.setAdapter(m_commentsAdapter);

		m_postButton.setEnabled(false);
		m_commentEditText.addTextChangedListener(new TextChangedListener() {
			@Override
			public void onTextChanged(String newText) {
				m_postButton.setEnabled(!TextUtils.isEmpty(newText) && getNumActiveCallbacks() == 0);
			}
		});

		// Only Event mode has pull-to-refresh; the pull asks the host to refresh the event details
		// instead of reloading comments here, and without a connection it just stops the spinner.
		if (m_mode == Mode.Event) {
			m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (NetworkUtil.hasInternetConnection(getActivity())) {
						if (m_listener != null) {
							m_listener.onEventDetailsRefresh();
						}
					} else {
						m_swipeRefreshLayout.setRefreshing(false);
					}
				}
			});
		} else {
			m_swipeRefreshLayout.setEnabled(false);
		}

		// Loads the first page each time the view is created.
		requestNextPage();
	}

	@Override
	public void onRefresh() {
		m_comments.clear();
		m_commentsAdapter.notifyDataSetChanged();
		requestNextPage();
	}

	private void updateNoResultsTextVisibility() {
		// INVISIBLE keeps the text's layout space while it is hidden.
		m_noResultsTextView.setVisibility(m_comments != null && m_comments.size() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public boolean canLoadMore() {
		return m_canLoadMore;
	}

	@Override
	public boolean isLoading() {
		return m_getCommentsCallback != null && !m_getCommentsCallback.isComplete();
	}

	@Override
	public void onLoadMore() {
		requestNextPage();
	}

	public void resetComments() {
		// The null check covers a call made before onCreate has created the list.
		if (m_comments != null) {
			m_comments.clear();
			m_commentsAdapter.notifyDataSetChanged();
			m_commentsAdapter.setLoadingViewDisabled(true);
		}
		requestNextPage();
	}

	/**
	 * Sends a page request whose offset is the current list size; with 1000 comments loaded it
	 * asks for those from 1000 on.
	 */
	private void requestNextPage() {
		// An empty list means a first load, shown with the pull spinner while the adapter's
		// loading row is hidden.
		if (m_comments != null && m_comments.size() == 0) {
			m_swipeRefreshLayout.setRefreshing(true);
			m_commentsAdapter.setLoadingViewDisabled(true);
		}

		// The new callback replaces the old one, and isLoading reads whichever is current.
		m_getCommentsCallback = registerRetrofitCallback(m_getCommentsCallback, new GetCommentsCallback(getActivity()));
		if (m_mode == Mode.Event) {

			RestAPI.getEventComments(m_id, m_comments.size(), COMMENTS_PER_PAGE, m_getCommentsCallback);
		} else if (m_mode == Mode.Photo) {
			RestAPI.getPhotoComments(m_id, m_comments.size(), COMMENTS_PER_PAGE, m_getCommentsCallback);
		}

	}

	private class GetCommentsCallback extends RetrofitCallback<Responses.GetComments> {
		public GetCommentsCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.GetComments result) {
			m_swipeRefreshLayout.setRefreshing(false);
			m_commentsAdapter.setLoadingViewDisabled(false);

			m_comments.addAll(result.comments);
			updateNoResultsTextVisibility();
			m_commentsAdapter.notifyDataSetChanged();

			if (m_commentsAdapter.getItemCount() > 0) {
				m_commentsRecyclerView.smoothScrollToPosition(m_commentsAdapter.getItemCount()-1);
			}

			m_canLoadMore = result.comments.size() == COMMENTS_PER_PAGE;
		}

		@Override
		protected void failure() {
			m_swipeRefreshLayout.setRefreshing(false);
			m_commentsAdapter.setLoadingViewDisabled(false);
		}
	}

	private class PostCommentCallback extends RetrofitCallback<Responses.PostComment> {
		public PostCommentCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.PostComment result) {
			Person localUserPerson = UserData.getLocalUserPerson();

			if (localUserPerson == null) {
				return;
			}

			Responses.Comment newComment = new Responses.Comment();
			newComment.comment_id = result.id;
			// The text has to be read here, before it is cleared below.
			newComment.content = m_commentEditText.getText().toString();
			newComment.profile_pic = localUserPerson.profilePicUrl;
			newComment.first_name = localUserPerson.firstName;
			newComment.last_name = localUserPerson.lastName;
			newComment.user_id = localUserPerson.userId;
			newComment.created = new Date();

			m_comments.add(newComment);
			updateNoResultsTextVisibility();
			m_commentsAdapter.notifyDataSetChanged();

			if (m_commentsAdapter.getItemCount() > 0) {
				m_commentsRecyclerView.smoothScrollToPosition(m_commentsAdapter.getItemCount()-1);
			}

			m_commentEditText.setText("");

			if (m_mode == Mode.Event) {
				// The first argument is 0 for events and 1 for photos; the count is the number of
				// comments in the list.
				BusProvider.get().post(new CommentsCountUpdatedEvent(0, m_id, m_commentsAdapter.getItemCount2()));
			} else {
				BusProvider.get().post(new CommentsCountUpdatedEvent(1, m_id, m_commentsAdapter.getItemCount2()));
			}
		}

		@Override
		protected void enableViews() {
			super.enableViews();

			// do this then to prevent post button from putting itself back into enabled state if they type in the edit text field during our network call
			// (we only want to enable the post button if there is text in it and there are no network calls in progress
			if (TextUtils.isEmpty(m_commentEditText.getText())) {
				m_postButton.setEnabled(false);
			}
		}
	}

	/**
	 * Holds the comment object so that success removes it by identity; an index could point at
	 * another row after the list has changed.
	 */
	private class DeleteCommentCallback extends RetrofitCallback<Responses.BaseResponse> {
		final Responses.Comment m_comment;

		public DeleteCommentCallback(Context context, Responses.Comment comment) {
			super(context);
			m_comment = comment;
		}

		@Override
		protected void success(Responses.BaseResponse result) {
			m_deleteCommentCallback = null;

			m_comments.remove(m_comment);

			updateNoResultsTextVisibility();
			m_commentsAdapter.notifyDataSetChanged();

			if (m_commentsAdapter.getItemCount() > 0) {
				m_commentsRecyclerView.smoothScrollToPosition(m_commentsAdapter.getItemCount()-1);
			}

			if (m_mode == Mode.Event) {
				BusProvider.get().post(new CommentsCountUpdatedEvent(0, m_id, m_commentsAdapter.getItemCount2()));
			} else {
				BusProvider.get().post(new CommentsCountUpdatedEvent(1, m_id, m_commentsAdapter.getItemCount2()));
			}
		}
	}

	@OnClick(R.id.post)
	public void onClickPost(View v) {
		m_postCommentCallback = registerRetrofitCallback(m_postCommentCallback, new PostCommentCallback(getActivity()));

		String comment = m_commentEditText.getText().toString();

		if (m_mode == Mode.Event) {
			RestAPI.postEventComment(m_id, comment, m_postCommentCallback);
		} else if (m_mode == Mode.Photo) {
			RestAPI.postPhotoComment(m_id, comment, m_postCommentCallback);
		}


		m_postCommentCallback.disableViewsWhileActive(true, m_commentEditText, m_postButton);
	}

	/**
	 * Only three cases may delete: the comment's author; in Event mode, the local user whose
	 * username equals m_createdBy; in Photo mode, the user whose id equals m_eventOwnerId. Anyone
	 * else gets no dialog at all.
	 */
	private void deleteComment(int itemPosition, final Responses.Comment comment) {
		Person localUserPerson = UserData.getLocalUserPerson();
		if (localUserPerson == null) {
			return;
		}

		final boolean allow_user_to_delete =
				(localUserPerson.userId.equals(comment.user_id)) || (m_mode == Mode.Event && localUserPerson.username.equals(m_createdBy)) || (m_mode == Mode.Photo && localUserPerson.userId.equals(m_eventOwnerId));

		if (!allow_user_to_delete) {
			return;
		}

		final String commentId = comment.comment_id;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Would you like to delete this comment?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The request starts only after "Yes"; "No" just closes the dialog.
				m_deleteCommentCallback = registerRetrofitCallback(m_deleteCommentCallback, new DeleteCommentCallback(getActivity(), comment));

				if (m_mode == Mode.Event) {
					RestAPI.deleteEventComment(commentId, m_deleteCommentCallback);
				} else if (m_mode == Mode.Photo) {
					RestAPI.deletePhotoComment(commentId, m_deleteCommentCallback);
				}

			}
		});

		builder.setNegativeButton("No", null);

		builder.show();
	}

	public interface Listener {
		void onClickUser(String user_id);

		void onEventDetailsRefresh();
	}

	/**
	 * Shows the shared comment list and maps taps and long presses on a row back to its comment
	 * through the position stored in the row's tag.
	 */
	private static class CommentAdapter extends InfiniteScrollingAdapter implements View.OnClickListener, View.OnLongClickListener {
		public interface OnCommentClickListener {
			void onClick(Responses.Comment withComment);
			void onLongClick(int itemPosition, Responses.Comment comment);
			void onProfilePhotoClick(Responses.Comment withComment);
		}

		private OnCommentClickListener m_commentClickListener;
		private final List<Responses.Comment> m_comments;

		public CommentAdapter(Context context, List<Responses.Comment> comments, InfinitelyScrollable infinitelyScrollable) {
			super(context, infinitelyScrollable);
			m_comments = comments;
		}

		public void setCommentClickListener(OnCommentClickListener listener) {
			m_commentClickListener = listener;
		}

		@Override
		protected RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
			View view = m_inflater.inflate(R.layout.comment_item, parent, false);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			return new CommentViewHolder(view);
		}

		@Override
		protected void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
			// Storing the position as the row's tag on every bind lets onClick and onLongClick
			// find the comment of a recycled row.
			holder.itemView.setTag(position);

			final Responses.Comment comment = m_comments.get(position);
			final CommentViewHolder commentHolder = (CommentViewHolder) holder;
			String compatibleProfileUrl = ImageUtil.compatibleImageUrl(comment.profile_pic);

			// A null or empty image URL shows the placeholder instead of loading a picture.
			if (compatibleProfileUrl == null || compatibleProfileUrl.length() <= 0) {
				commentHolder.m_userImage.setImageResource(R.drawable.no_image_icon);
			} else {
				ImageUtil.setProfilePic(comment.user_id, commentHolder.m_userImage, compatibleProfileUrl, R.drawable.no_image_icon);
			}

			// A new listener is set on each bind so the photo tap points at this row's comment.
			commentHolder.m_userImageClickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_commentClickListener != null) {
						m_commentClickListener.onProfilePhotoClick(comment);
					}
				}
			});

			String fullName = m_context.getString(R.string.full_name, comment.first_name, comment.last_name);

			commentHolder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(fullName));
			commentHolder.m_message.setText(PPTextUtils.decodeUTF8EncodedString(comment.content));
			if (comment.created != null) {
				commentHolder.m_date.setText(FormattingUtil.formatAbbreviatedAbsoluteTime(m_context, comment.created));
			} else {
				commentHolder.m_date.setText("");
			}

			// Rows alternate colours: odd positions such as 3 are off-white and even ones white.
			if (position % 2 == 1) {
				commentHolder.itemView.setBackgroundColor(ContextCompat.getColor(commentHolder.itemView.getContext(), R.color.slightly_off_white_color));
			} else {
				commentHolder.itemView.setBackgroundColor(ContextCompat.getColor(commentHolder.itemView.getContext(), R.color.white));
			}
		}

		@Override
		protected int getItemCount2() {
			return m_comments.size();
		}

		@Override
		public void onClick(View v) {
			if (m_commentClickListener != null) {
				// The tag holds the Integer set in onBindViewHolder2.
				int position = (int) v.getTag();
				Responses.Comment comment = m_comments.get(position);
				m_commentClickListener.onClick(comment);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (m_commentClickListener != null) {
				int position = (int) v.getTag();
				Responses.Comment comment = m_comments.get(position);
				m_commentClickListener.onLongClick(position, comment);

				return true;
			}

			return false;
		}
	}

	/**
	 * Gets its row views through ButterKnife.bind, which uses the matching view binding class.
	 */
	static class CommentViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.user_image)
		ImageView m_userImage;
		@BindView(R.id.name_text_view)
		TextView m_name;
		@BindView(R.id.message_content_text_view)
		TextView m_message;
		@BindView(R.id.date_text_view)
		TextView m_date;
		@BindView(R.id.comment_user_image_click_capture_view)
		View m_userImageClickView;

		public CommentViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
