/*
 * Shows the signed-in user's own photos in the fullscreen gallery and pages them in from the
 * my-gallery endpoint until the last page arrives. makePhotosRequest registers a
 * GetMyGalleryPhotosCallback. That callback appends each page to the shared m_photos list,
 * refreshes the adapter and posts a LoadedNextPage event. A page with fewer than 25 photos sets
 * m_allPhotosLoaded, after which requestNextPage and canLoadMore stop further loading. Deleting a
 * photo asks for a yes/no confirmation only when the photo has no event_ids; otherwise a
 * PhotoLinksDialog opens. A story photo tied to one event gets a "View event" link in place of the
 * creator name.
 */
package com.zennerix.activity.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.activity.home.PhotoLinksDialog;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.ViewUtil;

import java.util.ArrayList;

import retrofit.Callback;

public class FullscreenGalleryMyGalleryFragment extends FullscreenGalleryBaseFragment
    implements PhotoLinksDialog.PhotoLinksDialogListener
{
	private static final String TAG = FullscreenGalleryMyGalleryFragment.class.getSimpleName();

	/**
	 * Set when a page returns fewer than 25 photos or none; subclasses may also preset it to turn
	 * paging off.
	 */
	protected boolean m_allPhotosLoaded;
	/**
	 * Holds whatever registerRetrofitCallback returned for the newest page request, and is passed
	 * back to it on the next request.
	 */
	GetMyGalleryPhotosCallback m_myGalleryCallback;

	/**
	 * Non-null only while a links dialog is open; its dismiss listener clears it.
	 */
	private PhotoLinksDialog m_photoLinksDialog;
	/**
	 * Set only when the host activity implements the listener and cleared in onDetach, so event
	 * clicks while detached are dropped.
	 */
	private FullscreenGalleryMyGalleryListener m_myGalleryListener;

	@Override
	protected String getTitleString() {
		return "My Gallery";
	}

	@Override
	protected boolean showTitle() {
		return true;
	}

	public static FullscreenGalleryMyGalleryFragment newInstance() {
		return new FullscreenGalleryMyGalleryFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that doesn't implement the interface leaves the listener null, and onEventClicked
		// then ignores clicks.
		if(activity instanceof FullscreenGalleryMyGalleryListener) {
			m_myGalleryListener = (FullscreenGalleryMyGalleryListener)activity;
		}

		// Dismiss any open links dialog
		if(null != m_photoLinksDialog) {
			m_photoLinksDialog.dismiss();
		}
	}

	public interface FullscreenGalleryMyGalleryListener
	{
		void myGalleryEventClicked(BaseEvent event);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_myGalleryListener = null;
	}

	@Override
	protected void makeObject() { }

	@Override
	protected void updateUiControlVisibility() {
		// Header, right action button and footer all follow the shared m_uiControlsVisible flag;
		// the button is also disabled while hidden so it takes no taps.
		ViewUtil.fadeView(m_galleryHeader, m_uiControlsVisible, 0L, true);
		if(null != m_rightButtonAction) {
			ViewUtil.fadeView(m_rightActionButton, m_uiControlsVisible, 0L, true);
			m_rightActionButton.setEnabled(m_uiControlsVisible);
			Log.i(TAG, "rightButtonEnabled = " + m_uiControlsVisible);
		}
		ViewUtil.fadeView(m_footer, m_uiControlsVisible, 0L, true);
		showHelpBalloonsIfNeeded();

		// Passes the new visibility on to the photo page currently shown, if there is one.
		if (m_currentGalleryPhotoFragment != null) {
			m_currentGalleryPhotoFragment.galleryBottomBarVisibilityToggled(m_uiControlsVisible);
		}
	}

	/**
	 * Keeps a reference to the new dialog so onAttach can dismiss it.
	 */
	private void showPhotoLinksDialog(final Responses.BasePhoto photo) {
		m_photoLinksDialog = new PhotoLinksDialog(getPPActivity(), photo, this);
		m_photoLinksDialog.setListener(this);
		m_photoLinksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_photoLinksDialog = null;
			}
		});
		m_photoLinksDialog.show();
	}

	@Override
	protected void performAction(Action action) {
		Responses.BasePhoto photo = (m_currentPhoto instanceof Responses.BasePhoto) ?
			(Responses.BasePhoto)m_currentPhoto : null;
		if(null == photo) {
			return;
		}

		switch (action) {
		case DeletePhoto:
			// A photo with null or empty event_ids can be deleted directly after a yes/no prompt;
			// a photo linked to any event shows the links dialog instead.
			if(photo.event_ids == null || photo.event_ids.size() < 1) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(R.string.photos_multiple_delete_title);
				b.setMessage(R.string.photo_delete_single_message);
				b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete callback is registered only when the user confirms, and it
						// disables the right action button while the request runs.
						m_deletePhotoCallback = registerRetrofitCallback(m_deletePhotoCallback,
							new DeletePhotoCallback(getActivity()));
						m_deletePhotoCallback.disableViewsWhileActive(true, m_rightActionButton);
						RestAPI.deletePhoto(m_currentPhoto.photo_id, m_deletePhotoCallback);
					}
				});
				b.setNegativeButton(R.string.no, null);
				// The flag is set before the prompt is shown and cleared by the dismiss listener,
				// so it stays true as long as the prompt is up, whichever button closes it.
				m_showingDeleteDialog = true;
				AlertDialog a = b.create();
				a.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog) {
						m_showingDeleteDialog = false;
					}
				});
				a.show();
			}
			else {
				showPhotoLinksDialog(photo);
			}
			break;
		}
	}

	@Override
	protected int getPhotoCount() {
		// Returns the base fragment's m_photosAvailable, not the number of photos loaded so far.
		return m_photosAvailable;
	}

	@Override
	protected void requestNextPage() {
		// The offset is the number of photos already loaded, or 0 when none are; once all photos
		// are loaded, no request is sent.
		if(!m_allPhotosLoaded) {
			makePhotosRequest(null, (null != m_photos) ? m_photos.size() : 0);
		}
	}

	@Override
	protected void makePhotosRequest(Callback<Responses.GetEventPhotos> callback, int currentPhotoCount)
	{
		// Sends m_photos.size() as the page offset, and stores the registered callback in the
		// field before the request goes out.
		RestAPI.downloadMyGalleryPhotos(
			m_photos.size(),
			m_myGalleryCallback = registerRetrofitCallback(m_myGalleryCallback,
				new GetMyGalleryPhotosCallback(getActivity())));
	}

	@Override
	public boolean canLoadMore() {
		return !m_allPhotosLoaded;
	}

	@Override
	protected void updateCurrentPhotoUsername() {
		Responses.BasePhoto photo = (m_currentPhoto instanceof Responses.BasePhoto) ?
			(Responses.BasePhoto)m_currentPhoto : null;
		if(null != photo && photo.isStory()) {
			// Example: a story photo with an empty event_id and event_ids [a, b] hides the label,
			// and the blank text keeps its layout space; with event_ids [a] the label shows "View
			// event".
			if(TextUtils.isEmpty(photo.event_id) && (photo.event_ids == null || photo.event_ids.size() != 1)) {
				m_photoCreator.setText(" ");
				m_photoCreator.setVisibility(View.INVISIBLE);
			}
			else {
				m_photoCreator.setText("View event");
				m_photoCreator.setVisibility(View.VISIBLE);
			}
		}
		else {
			super.updateCurrentPhotoUsername();
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.photo_creator_username)
	@Override
	public void onCreatorClicked(View view) {
		Responses.BasePhoto photo = (m_currentPhoto instanceof Responses.BasePhoto) ?
			(Responses.BasePhoto)m_currentPhoto : null;
		// Non-story photos, and story photos with no single resolvable event, keep the base click
		// behaviour.
		if(null == photo || !photo.isStory()) {
			super.onCreatorClicked(view);
		}
		else if(TextUtils.isEmpty(photo.event_id) && (photo.event_ids == null || photo.event_ids.size() != 1)) {
			super.onCreatorClicked(view);
		}
		else {
			// Get the first event
			if(null != m_listener) {
				// Opens event_id when set, otherwise the single entry of event_ids.
				String eventID = !TextUtils.isEmpty(photo.event_id) ? photo.event_id : photo.event_ids.get(0);
				// Only reached when event_id is set or event_ids has exactly one entry, so get(0)
				// is in range; with no m_listener the click does nothing.
				m_listener.onEventClicked(eventID);
			}
		}
	}

	@Override
	public void onEventClicked(final BaseEvent event) {
		// Forwards the event to the host activity only while the fragment is attached.
		if(null != m_myGalleryListener)
			m_myGalleryListener.myGalleryEventClicked(event);
	}

	/**
	 * Handles one page of my-gallery results, using the fragment's m_photos, m_photoAdapter and
	 * m_allPhotosLoaded.
	 */
	protected class GetMyGalleryPhotosCallback extends RetrofitCallback<Responses.GetMyGalleryPhotos>
	{
		public GetMyGalleryPhotosCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.GetMyGalleryPhotos response) {
			if (response.error == null) {
				// A page of 25 keeps paging open; 24 photos, or a null list, marks the end.
				if(null == response.photos || response.photos.size() < 25) {
					m_allPhotosLoaded = true;
				}
				if (null == m_photos) {
					// The list is created lazily on the first successful page, with that page's
					// size as its starting capacity.
					m_photos = new UniqueList<>(null != response.photos ? response.photos.size() : 0);
				}
				if (null != response.photos) {
					m_photos.addAll(response.photos);
				}
				m_photoAdapter.notifyDataSetChanged();

				// send out the newly loaded photos of this page
				ArrayList<Responses.BasePhoto> newPhotos = new ArrayList<>();
				if(null != response.photos && response.photos.size() > 0) {
					newPhotos.addAll(response.photos);
				}
				// Subscribers receive only this page's photos, or an empty list when the page had
				// none.
				BusProvider.get().post(new LoadedNextPage(newPhotos));
			} else {
				// A server-reported error leaves both the list and the end-of-list flag unchanged.
				ToastUtil.show(m_context, "error getting photos (current size " + m_photos.size() + ")");
			}
		}

		@Override
		protected void failure() { }
	}
}
