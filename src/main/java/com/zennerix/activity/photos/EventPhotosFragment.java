/*
 * Shows one event's photos in a paged, sortable list and keeps that list current as photos are
 * uploaded, deleted, unlinked or liked elsewhere in the app. The event arrives as JSON in the
 * fragment arguments and is parsed in onCreate. Pages come from RestAPI through
 * GetEventPhotosCallback, and each successful result is also cached for offline use. Otto bus
 * handlers, registered only while the fragment is attached, edit m_photos in place and keep
 * m_photosAvailable and the event's own counters in step. An optional sponsor banner sits above
 * the list and shrinks as the list scrolls.
 */
package com.zennerix.activity.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.gallery.FullscreenGalleryBaseFragment;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.MultiplePhotosDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoLinkedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.NewPhotoUploadEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.PhotoUploadEventIdsEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoRemovedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoStateChangedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.OfflineResultCache;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the photos of a single {@link Event}, with an optional sponsor banner on top.
 */

public class EventPhotosFragment extends PhotosFragment {

	//=================================    Constants     ===================================\\

	private static final String TAG = "EventPhotosFragment";


	// Fragment Arguments
	protected static final String ARG_EVENT_JSON = "EVENT_JSON";

	/**
	 * The request in flight, or null; both callback outcomes reset it to null, and isLoading and
	 * onEventChanged depend on that.
	 */
	protected RetrofitCallback<Responses.GetEventPhotos> m_getPhotosCallback;

	/**
	 * Parsed in onCreate and replaced by copies in updateEvent and onEventChanged; many handlers
	 * guard it against null, but several bus handlers dereference it directly.
	 */
	protected Event m_event;
	/**
	 * Cleared in onViewCreated so each newly created view sets up the banner once; later
	 * initSponsor calls do nothing until the next view.
	 */
	private boolean m_sponsorInitialized;
	private EventListener m_eventListener;
	/**
	 * Set true by onRefresh and after each page to whether that page held at least 25 items;
	 * canLoadMore also requires fewer photos than m_photosAvailable.
	 */
	protected boolean m_canLoadMore;

	@BindView(R.id.no_results_text_view)
	TextView m_noResultsTextView;


	/**
	 * True only when the event has a sponsor with a non-empty url; the banner image url is not
	 * checked.
	 */
	private boolean m_hasSponsorBanner;
	/**
	 * Full banner height in pixels, read from a dimension resource; adjustBannerVisibility shrinks
	 * the banner from this value.
	 */
	private int m_sponsorBannerHeight;

	//=============================    Static Initializers    ==============================\\

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment EventPhotosFragment.
	 */
	public static PhotosFragment newInstance(String eventJSON) {
		// The event travels as JSON so it survives in the arguments Bundle; onCreate parses it
		// back.
		PhotosFragment fragment = new EventPhotosFragment();

		Bundle args = new Bundle();
		args.putString(ARG_EVENT_JSON, eventJSON);
		fragment.setArguments(args);

		return fragment;
	}


	//===============================    LifeCycle Methods    ===============================\\

	@Override
	public void onAttach(Activity mainActivity) {
		// A host that does not implement EventListener leaves m_eventListener null, which disables
		// pull-to-refresh and photo-click callbacks.
		super.onAttach(mainActivity);
		if (mainActivity instanceof EventListener) {
			m_eventListener = (EventListener) mainActivity;
		}

		// Registering here and unregistering in onDetach means the bus handlers run only while the
		// fragment is attached.
		BusProvider.get().register(this);
	}


	@Override
	public void onDetach() {
		super.onDetach();
		m_eventListener = null;
		BusProvider.get().unregister(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if ((arguments != null) && arguments.containsKey(ARG_EVENT_JSON)) {
			m_event = GsonUtil.fromJson(arguments.getString(ARG_EVENT_JSON), Event.class);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Pull-to-refresh is enabled only when a listener and an event exist; it asks the host to
		// reload the event details, and without a connection it just stops the spinner.
		super.onViewCreated(view, savedInstanceState);

		if (m_eventListener != null && m_event != null) {
			m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					if (NetworkUtil.hasInternetConnection(getActivity())) {
						if (m_eventListener != null) {
							m_eventListener.onEventDetailsRefresh();
						}
					} else {
						m_swipeRefreshLayout.setRefreshing(false);
					}
				}
			});
		} else {
			m_swipeRefreshLayout.setEnabled(false);
		}

		// Reset before initSponsor so the banner is set up again on the newly inflated views.
		m_sponsorInitialized = false;
		initSponsor();
	}

	private void updateNoResultsText() {
		// Shown only when nothing is loaded and nothing is expected, so an empty list still
		// waiting for a page keeps the text hidden.
		m_noResultsTextView.setVisibility((m_photos == null || m_photos.size() <= 0) && m_photosAvailable <= 0 ? View.VISIBLE : View.INVISIBLE);
	}

	//====================================    Methods    ====================================\\

	public void updateEvent(final Event event) {
		m_event = new Event(event);
	}


	@Override
	protected PhotoAdapter initializePhotoAdapter() {
		return new EventPhotoAdapter(getActivity(),this, this);
	}



	/**
	 * Runs once per view: makes the banner visible, loads its image, pads the list by the banner
	 * height and follows scroll offsets; without a sponsor url the banner is hidden.
	 */
	private void initSponsor() {
		if (m_event != null && !m_sponsorInitialized) {
			m_sponsorInitialized = true;

			// Set the sponsor banner
			m_hasSponsorBanner = (m_event.sponsor != null && !TextUtils.isEmpty(m_event.sponsor.url));

			if (m_hasSponsorBanner) {

				m_sponsorBannerLayout.setVisibility(View.VISIBLE);

				Picasso.with(getActivity()).load(m_event.sponsor.banner).into(m_sponsorBanner);

				m_sponsorBannerHeight = Math.round(getResources().getDimension(R.dimen.sponsor_banner_height));

				// Add a top padding to the list to accommodate the sponsor banner
				m_recyclerView.setPadding(0, m_sponsorBannerHeight, 0, 0);

				m_recyclerView.setOnOffsetChangedListener(new PPRecyclerView.OnOffsetChangedListener() {
					@Override
					public void onXOffsetChanged(int xOffset) {

					}

					@Override
					public void onYOffsetChanged(int offset) {
						adjustBannerVisibility(offset);
					}
				});

				adjustBannerVisibility(m_recyclerView.getScrollY());

			} else {
				m_sponsorBannerLayout.setVisibility(View.GONE);
			}

			m_sponsorBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The url is checked again at click time because m_event may have been
					// replaced since setup.
					if (!TextUtils.isEmpty(m_event.sponsor.url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_event.sponsor.url));
						startActivity(intent);

					}

				}
			});
		}
	}

	/**
	 * Shrinks the banner by the scroll offset and hides it once the offset reaches its full
	 * height; a static banner always uses offset 0. Example: height 120 and offset 45 give a 75 px
	 * banner, while offset 130 hides it.
	 */
	private void adjustBannerVisibility(int yOffset) {
		// Scroll the sponsor banner off the screen
		float offset = (m_event != null && m_event.sponsor != null && m_event.sponsor.banner_static) ? 0 : yOffset;
		if (offset < m_sponsorBannerHeight) {
			m_sponsorBannerLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					m_sponsorBannerHeight - Math.round(offset));

			m_sponsorBannerLayout.setLayoutParams(params);
		} else {
			m_sponsorBannerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected List<Responses.CommonPhoto> getPhotosArray() {
		// Returns the live list itself, so whatever the adapter is given is the list the bus
		// handlers later edit.
		return m_photos;
	}


	@Override
	public void onRefresh() {

		// A refresh may load again even if the last page was short.
		m_canLoadMore = true;

		// Don't let the sponsor banner smooth scroll off the screen on refresh
		// Just show it right away.
		if (m_hasSponsorBanner) {
			adjustBannerVisibility(0);
		}

		super.onRefresh();
	}


	@Override
	protected void postPhotoCountChangedEvent(int photoCount) {
		PhotosFragment.PhotoCountChanged event = new PhotosFragment.PhotoCountChanged(photoCount, "", (m_event != null ? m_event.id : ""));
		BusProvider.get().post(event);
	}

	/**
	 * Example: 50 loaded photos and 2 empty responses give offset 52, so the next request starts
	 * after every slot already asked for.
	 */
	private int getPhotoRequestOffset() {
		// Empty responses count toward the offset as well.
		return (m_photos.size() + m_emptyResponses);
	}

	/**
	 * Does nothing while m_stopLoadingPhotos is set. Online, it asks for 25 photos, or for all
	 * remaining ones when allPhotos is true, but only while fewer than m_photosAvailable are
	 * loaded; offline, it falls back to the cache.
	 */
	@Override
	protected void requestNextPage(boolean allPhotos) {

		if (m_stopLoadingPhotos) {
			return;
		}

		if (NetworkUtil.hasInternetConnection(getActivity())) {

			// Show the refresh spinner while the first page loads
			if (m_photos.size() == 0) {
				// The spinner stands in for the adapter's loading row only while the list is
				// empty; both callback outcomes turn it off again.
				m_swipeRefreshLayout.setRefreshing(true);
				m_photoAdapter.setLoadingViewDisabled(true);
			}

			if (m_photos.size() < m_photosAvailable) {
					m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback, getGetPhotosCallback());

					if (m_event != null) {
						RestAPI.getPhotos(RestAPI.GetPhotosView.event, m_currentSort, m_currentSortDir, m_event.id, "0", (allPhotos ? m_photosAvailable : 25), getPhotoRequestOffset(), m_getPhotosCallback);
					}

			} else {
				// Everything expected is loaded, so any pending all-photos request is answered
				// once here and its listener cleared.
				updateNoResultsText();
				if (m_onAllPhotosReceivedListener != null) {
					// Return the fetched photos to the listener
					m_onAllPhotosReceivedListener.onAllPhotosReceived((List) m_photos);
					m_onAllPhotosReceivedListener = null;
				}

				m_swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			getOfflineResults();
		}
	}


	@Override
	protected void getOfflineResults() {
		// The sort spinner position is part of the cache key, so each sort order has its own
		// cached list.
		int sortOrdinal = m_sortSpinnerSelectedItemPosition;

		String cachedResult = null;
		if (m_event != null) {
			// Same key format that GetEventPhotosCallback.success writes to.
			cachedResult = OfflineResultCache.get().getResultJson("getEventPhotos:" + m_event.getId() + ":" + sortOrdinal);

		}

		if (! TextUtils.isEmpty(cachedResult)) {
			Gson gson = new Gson();
			Responses.GetPhotos response = gson.fromJson(cachedResult, Responses.GetPhotos.class);

			// The list is replaced and given to the adapter before the cached photos are added, so
			// the adapter holds the list that gets filled. An empty cache leaves the current list
			// untouched.
			m_photos = new UniqueList<>();
			m_photoAdapter.setPhotos(getPhotosArray());
			m_photos.addAll(response.photos);

		}
	}


	@Override
	protected void updatePhotosAvailable() {
		if (m_event != null) {

			// Pending local uploads for this event are added to the server count because they
			// appear in the list too.
			Integer userUploadCount = 0;

			ArrayList<UploadPhoto> uploadPhotos = UploadPhotoUtil.sharedInstance().uploadPhotosForEventId(m_event.id);
			if (uploadPhotos != null) {  userUploadCount = uploadPhotos.size(); }
			// Each sort reads a different event counter: my_* sorts use my_photo_count,
			// following_popular uses following_photo_count, stories uses story_count, and all
			// others use photo_count. Example: photo_count 40 with 3 pending uploads gives 43.
			if (m_currentSort != RestAPI.PhotoSort.my_popular && m_currentSort != RestAPI.PhotoSort.my_recent) {

				if (m_currentSort == RestAPI.PhotoSort.following_popular) {
					m_photosAvailable = m_event.following_photo_count + userUploadCount;
					m_totalPhotosAvailable = m_event.following_photo_count + userUploadCount;

				} else if (m_currentSort == RestAPI.PhotoSort.stories) {
					m_photosAvailable = m_event.story_count + userUploadCount;
					m_totalPhotosAvailable = m_event.story_count + userUploadCount;
				}
				else {
					m_photosAvailable = m_event.photo_count + userUploadCount;
					m_totalPhotosAvailable = m_event.photo_count + userUploadCount;
				}
			} else {
				m_photosAvailable = m_event.my_photo_count + userUploadCount;
				m_totalPhotosAvailable = m_event.my_photo_count + userUploadCount;
			}
		}
	}


	@Override
	public void setSortOption(final RestAPI.PhotoSort sortOption, final RestAPI.SortDir sortDirectionAsc) {
		super.setSortOption(sortOption, sortDirectionAsc);
	}

	/**
	 * Passes the clicked photo, together with the loaded photos of this event, to the
	 * {@link EventListener}.
	 *
	 * @param photoIndex position of the clicked photo
	 */
	@Override
	protected void notifyListenerPhotoClicked(final int photoIndex) {
		if (m_eventListener != null) {
			// Passes the live photo list, the page size of 25 and the expected total, so the
			// receiver can keep paging with the same settings.
			m_eventListener.onClickPhoto(m_event, m_photos, 25, m_currentSort, photoIndex, m_photosAvailable);
		}
	}


	// Informative Methods

	@Override
	public boolean isLoading() {
		// A request counts as loading until its callback completes; success and failure also clear
		// the field.
		return m_getPhotosCallback != null && !m_getPhotosCallback.isComplete();
	}

	@Override
	public boolean canLoadMore() {
		// A null list counts as 0 photos but still makes canLoadMore false.
		int currentCount = m_photos != null ? m_photos.size() : 0;
		int fullCount = m_photosAvailable;
		return m_canLoadMore && m_photos != null && currentCount < fullCount;
	}


	//===============================    Otto Bus Receivers    =============================\\

	@Subscribe
	public void onPhotoUnlinkedFromEvent(PhotoRemovedFromEventBusEvent event) {

		if (event != null && event.getPhotoIds() != null) {
			if (m_photos != null) {

				// Only ids present in the list change the counts, so unknown or duplicate ids do
				// not decrement m_photosAvailable twice.
				for (String photoId : event.getPhotoIds()) {

					int index = m_photos.getIndexForId(photoId);
					if (index >= 0 && index < m_photos.size()) {
						Responses.CommonPhoto initialPhoto = m_photos.get(index);
						m_photos.removeById(photoId);
						m_photosAvailable--;
						if (m_event != null) {
							m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());
						}
					}

				}
				// The adapter is notified and the count is posted once, after all removals.
				m_photoAdapter.notifyDataSetChanged();
				postPhotoCountChangedEvent(m_photosAvailable);
				// Posted so that the offset is read after the list has laid out again without the
				// removed rows.
				m_recyclerView.post(new Runnable() {
					@Override
					public void run() {
						adjustBannerVisibility(m_recyclerView.getYOffset());
					}
				});
			}

			updateNoResultsText();
			clearSelection();
		}
	}

	@Subscribe
	public void onPhotoDeleted(PhotoDeletedEvent event) {

		// event.m_photo is read without a null check; a missing list gives index -1 and skips the
		// removal.
		int deletedIndex = (m_photos != null) ? m_photos.getIndexForId(event.m_photo.photo_id) : -1;
		if (deletedIndex >= 0 && deletedIndex < m_photos.size()) {
			if (m_event != null) {
				m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());
			}
			m_photos.removeById(event.m_photo.photo_id);
			m_photoAdapter.notifyDataSetChanged();
			m_photosAvailable--;
			postPhotoCountChangedEvent(m_photosAvailable);
		}

		updateNoResultsText();
	}

	@Subscribe
	public void onMultiplePhotosDeleted(MultiplePhotosDeletedEvent event) {

		if (m_photos != null) {

			// Same per-id removal as onPhotoUnlinkedFromEvent, but the event is used before any
			// null check.
			for (String photoId : event.photoIds) {

				int index = m_photos.getIndexForId(photoId);
				if (index >= 0 && index < m_photos.size()) {
					Responses.CommonPhoto initialPhoto = m_photos.get(index);
					m_photos.removeById(photoId);
					m_photosAvailable--;
					if (m_event != null) { m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());	}
				}
			}
			m_photoAdapter.notifyDataSetChanged();
			postPhotoCountChangedEvent(m_photosAvailable);
			m_recyclerView.post(new Runnable() {
				@Override
				public void run() {
					adjustBannerVisibility(m_recyclerView.getYOffset());
				}
			});
		}

		updateNoResultsText();

		if (event != null && event.photoIds != null) {
			clearSelection();
		}
	}

	@Subscribe
	public void onUploadFinished(UploadFinishedEvent event) {


		// Only finished uploads tagged with this event's id are handled here.
		if (event.m_eventIds == null) {
			return;
		}

		if (! event.m_eventIds.contains(m_event.id)) {
				return; // Doesn't belong to this event
		}

		boolean updateCount = false;
		boolean insertAtTop = false;
		boolean insertAtEnd = false;

 		// Orphaned uploads and sorts outside the two groups below change neither the list nor the
 		// counts.
 		if (! event.m_orphaned) {
			switch (m_currentSort) {

				// Newest-first sorts show the photo at once, just after any still-uploading
				// photos.
				case my_recent:
				case created:
					updateCount = true;
					insertAtTop = true;
					break;
				// Popularity sorts append the photo only when the whole set is already loaded;
				// otherwise it can arrive with a later page. Example: 30 of 30 loaded puts it at
				// index 30, and the count becomes 31.
				case popularity:
				case my_popular:
				case following_popular:
					updateCount = true;
					insertAtEnd = (m_photos != null && m_photos.size() == m_photosAvailable);
					break;
			}
		}

		if (insertAtTop) {
			// Uploads in progress stay first, so the finished photo goes right after them.
			int insertionIndex = getFirstNonUploadPhotoIndex();

			((ArrayList<Responses.CommonPhoto>) m_photos).add(insertionIndex, event.m_photo);
			m_photoAdapter.notifyDataSetChanged();

		} else if (insertAtEnd) {

			((ArrayList<Responses.CommonPhoto>) m_photos).add(m_photos.size(), event.m_photo);
			m_photoAdapter.notifyDataSetChanged();

		}

		// Both the fragment count and the event's own counter grow, so later updatePhotosAvailable
		// calls agree.
		if (updateCount) {
			if (m_event != null) { m_event.incrementPhotoCountOnNew(UserData.getLocalUserId()); }
			m_photosAvailable++;
			postPhotoCountChangedEvent(m_photosAvailable);
		}

		updateNoResultsText();

	}

	@Subscribe
	public void onNewUploadPhoto(NewPhotoUploadEvent event) {

		// The upload is shown at the top, but m_photosAvailable is left as it is.
		UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
		if (uploadPhoto != null && uploadPhoto.eventIds != null && uploadPhoto.eventIds.contains(m_event.id)) {
			((ArrayList<Responses.CommonPhoto>) m_photos).add(0, uploadPhoto);
			m_photoAdapter.notifyDataSetChanged();
		}

		updateNoResultsText();
	}

	@Subscribe
	public void onEventIdsAddedToUploadPhoto(PhotoUploadEventIdsEvent event) {

		UploadPhoto uploadPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
		if (uploadPhoto != null) {
			// Unlike onNewUploadPhoto, this path also counts the upload toward m_photosAvailable.
			if (event.getEventIds().contains(m_event.id)) {
				m_photosAvailable++;
				((ArrayList<Responses.CommonPhoto>) m_photos).add(0, uploadPhoto);
				m_photoAdapter.notifyDataSetChanged();

			}
		}

		updateNoResultsText();
	}

	@Subscribe
	public void onUploadPhotoRemoved(UploadPhotoRemovedEvent event) {

		// Removing a pending upload lowers only the fragment count, not the event's counters.
		int removedIndex = (m_photos != null) ? m_photos.getIndexForId(event.getUploadPhotoId()) : -1;
		if (removedIndex >= 0 && removedIndex < m_photos.size()) {
			m_photos.removeById(event.getUploadPhotoId());
			m_photoAdapter.notifyDataSetChanged();
			m_photosAvailable--;
			postPhotoCountChangedEvent(m_photosAvailable);
		}

		updateNoResultsText();
	}

	@Subscribe
	public void onUploadPhotoStateChanged(UploadPhotoStateChangedEvent event) {

		// The shared upload registry holds the current state; it is copied onto the list entry,
		// which is updated only if it is still an upload.
		UploadPhoto newPhoto = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.getUploadPhotoId());
		if (newPhoto != null && m_photos != null) {
			int index = m_photos.getIndexForId(event.getUploadPhotoId());

			if (index >= 0 && index < m_photos.size()) {
				Responses.CommonPhoto photo = m_photos.get(m_photos.getIndexForId(event.getUploadPhotoId()));
				if (photo instanceof UploadPhoto) {
					((UploadPhoto) photo).state = newPhoto.state;
					m_photoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Subscribe
	public void onStoryUploadFinished(StoryUploadFinishedEvent event) {

		// Stories are placed after pending uploads whatever the sort, and counted at once.
		if (! event.m_eventId.equals(m_event.id)) {
			return;  // not posted to this event
		}
		int insertionIndex = getFirstNonUploadPhotoIndex();
		((ArrayList<Responses.CommonPhoto>) m_photos).add(insertionIndex, event.m_photo);
		m_photoAdapter.notifyDataSetChanged();

		if (m_event != null) { m_event.incrementPhotoCountOnNew(UserData.getLocalUserId());	}
		m_photosAvailable++;
		postPhotoCountChangedEvent(m_photosAvailable);
	}

	protected RetrofitCallback<Responses.GetEventPhotos> getGetPhotosCallback() {
		return new GetEventPhotosCallback(getActivity());
	}

	@Subscribe
	public void onLikeChanged(LikeChangedEvent event) {

		// Only photo likes are handled; the first matching photo gets the new like state and
		// total, and the search stops there.
		switch (event.m_type) {
			case Photo:
				for (Responses.CommonPhoto photo : m_photos) {
					if (photo instanceof Responses.BasePhoto && photo.photo_id.equals(event.m_itemId)) {
						((Responses.BasePhoto) photo).setLiked(event.m_userLikes);
						((Responses.BasePhoto) photo).like_aggr = event.m_likeCount;
						return;
					}
				}
				break;
		}
	}

	/** Second+ page of photos got brought-in, we're merging them to reflect on the fragment */
	@Subscribe
	public void onLoadedNextPage(FullscreenGalleryBaseFragment.LoadedNextPage event) {
		// Pages that the full-screen gallery loaded are appended here, so this list stays in step
		// with it.
		m_photos.addAll(event.m_photos);
		m_photoAdapter.notifyDataSetChanged();
	}


	@Subscribe
	public void onEventChanged(EventChangedEvent event) {
		// Only updates for this fragment's event are applied; the copy keeps later edits here from
		// reaching the sender's object.
		if (m_event != null && m_event.id.equals(event.m_event.id)) {
			m_event = new Event(event.m_event);

			initSponsor();

			// A reload starts only if no request is in flight.
			if (m_getPhotosCallback == null) {
				onRefresh();
			}
		}
	}

	@Subscribe
	public void onPhotoLinked(PhotoLinkedEvent busEvent) {
	}


	//===========================    EventListener Interface    ==============================\\

	public interface EventListener {

		/**
		 * Implemented by the host activity, which opens the photo viewer and reloads event details
		 * on pull-to-refresh.
		 */
		void onClickPhoto(final Event event, final List<Responses.CommonPhoto> photos,
                          final int pageSize, final RestAPI.PhotoSort currentSortOption,
                          final int clickPosition, final int totalAvailable);

		void onEventDetailsRefresh();

	}

	protected class GetEventPhotosCallback extends RetrofitCallback<Responses.GetEventPhotos> {

		public GetEventPhotosCallback(final Context context) {
			super(context);
		}

		@Override
		protected void success(final Responses.GetEventPhotos response) {
			// Cleared first so isLoading reports false and onEventChanged may refresh again.
			m_getPhotosCallback = null;

			m_swipeRefreshLayout.setRefreshing(false);
			m_photoAdapter.setLoadingViewDisabled(false);

			if (response.error == null) {
				ArrayList retrievedData = (ArrayList) response.photos;

				// On the first page the banner is reset to full height after layout, and the
				// event's pending uploads are placed ahead of the server photos.
				if (m_photos == null || m_photos.size() == 0) {

					m_recyclerView.post(new Runnable() {
						@Override
						public void run() {
							adjustBannerVisibility(0);
						}
					});

					ArrayList uploadPhotos = UploadPhotoUtil.sharedInstance().uploadPhotosForEventId(m_event.id);
					if (uploadPhotos != null) {
						uploadPhotos.addAll(response.photos);
						retrievedData = uploadPhotos;
					}
				} else {
					// On later pages only a static banner is adjusted again, using the list's
					// scroll position.
					if (m_event != null && m_event.sponsor != null && m_event.sponsor.banner_static) {
						m_recyclerView.post(new Runnable() {
							@Override
							public void run() {
								adjustBannerVisibility(m_recyclerView.getScrollY());
							}
						});
					}
				}

				// The live list goes to the adapter before the new items are added to it.
				m_photoAdapter.setPhotos(getPhotosArray());
				m_photos.addAllGetFailedCount(retrievedData);

				updateNoResultsText();

				m_canLoadMore = (retrievedData != null && retrievedData.size() >= 25);

				// The whole accumulated list is cached, not just this page, so an offline load can
				// restore everything shown so far.
				Responses.GetPhotos photoResponse = new Responses.GetPhotos();
				photoResponse.photos = (UniqueList) m_photos;
				Gson gson = new Gson();
				String responseJson = gson.toJson(photoResponse);
				int sortOrdinal = m_sortSpinnerSelectedItemPosition;

				if (m_event != null) {
					OfflineResultCache.get().addResultJson("getEventPhotos:" + m_event.getId() + ":" + sortOrdinal, responseJson);
				}

				// An all-photos request keeps asking for the remaining photos with allPhotos set
				// until canLoadMore is false, then returns the list once.
				if (m_onAllPhotosReceivedListener != null) {
					if (canLoadMore()) {
						requestNextPage(true);
					} else {
						// Return the fetched photos to the listener
						m_onAllPhotosReceivedListener.onAllPhotosReceived((List) m_photos);
						m_onAllPhotosReceivedListener = null;
					}
				}

			} else {
				// An error response leaves the list and m_canLoadMore unchanged and only shows a
				// toast.
				ToastUtil.show(m_context, "error getting photos (current size " + m_photos.size() + ")");
			}

			m_photoAdapter.notifyDataSetChanged();
		}

		@Override
		protected void failure() {
			// Failure clears the request and the trigger photo id, and turns the loading
			// indicators off; the list is left as it was.
			m_getPhotosCallback = null;
			m_triggerPhotoId = "";

			m_swipeRefreshLayout.setRefreshing(false);
			m_photoAdapter.setLoadingViewDisabled(false);

		}
	}
}
