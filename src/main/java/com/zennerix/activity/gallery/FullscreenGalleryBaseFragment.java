/*
 * Shows a swipeable full-screen pager of gallery photos and videos, with header and footer
 * controls for like, comments, share, flag, delete, transfer and set-cover. onViewCreated builds
 * m_photos from saved or launch JSON or from a shared list, puts pending upload photos first, and
 * installs the pager adapter. Each time the pager sets its primary item, m_position and
 * m_currentPhoto are updated and the controls refresh. Building the last page asks the subclass
 * for the next page of photos. Actions go through performAction to RestAPI requests whose
 * callbacks post bus events, and the Subscriber, registered from onAttach to onDetach, applies
 * those events back to the list and the views.
 */
package com.zennerix.activity.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.count_changed_events.CommentsCountUpdatedEvent;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.busevents.flag_events.FlagReasonsChangedEvent;
import com.zennerix.busevents.photo_events.GalleryPhotoViewedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoLinkedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.SetCoverPhotoEvent;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.ActivityDataSharer;
import com.zennerix.util.BusProvider;
import com.zennerix.util.DrawableCache;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.VideoCache;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.LoadingImageView;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;

import timber.log.Timber;

public abstract class FullscreenGalleryBaseFragment extends PPFragment
		implements InfinitelyScrollable, HelperBalloonLayout.DismissListener, VideoCache.VideoCacheListener {

	private static final String TAG = "FullscreenGalleryBaseFragment";

	/**
	 * Multiplied by the screen width in onViewCreated to get the gap between pager pages.
	 */
	private static final float PAGE_VIEWER_MARGIN_FACTOR = 0.15f;
	// Static arrays of drawable resources to be cached in the Drawable Cache.
	private static final int[] s_drawablesToCache = {
			R.drawable.icon_like,
			R.drawable.icon_like_active,
			R.drawable.ic_delete,
			R.drawable.ic_transfer,
			R.drawable.ic_make_cover,
			R.drawable.ic_make_cover_active
	};

	/**
	 * Actions that the two side buttons and the flag button can start; performAction switches on
	 * them. updateCurrentPhoto only ever assigns SetCoverPhoto or TransferPhoto to the left button
	 * and DeletePhoto to the right one.
	 */
	protected enum Action {
		SetCoverPhoto,
		TransferPhoto,
		DeletePhoto,
		FlagPhoto
	}

	/**
	 * Bundle keys for onSaveInstanceState. The loaded photo list itself is saved under
	 * "PHOTO_LIST_JSON", the same key the launch extra uses, so onViewCreated reads both the same
	 * way.
	 */
	private static final String STATE_CURRENT_PHOTO_POSITION = "state_current_photo_position";
	private static final String STATE_PHOTOS_AVAILABLE = "state_photos_available";
	private static final String STATE_SHOWING_SHARE_DIALOG = "state_showing_share_dialog";
	private static final String STATE_SHOWING_DELETE_DIALOG = "state_showing_delete_dialog";
	private static final String STATE_SHOWING_FLAG_DIALOG = "state_showing_flag_dialog";
	private static final String STATE_UI_CONTROLS_VISIBLE = "state_ui_controls_visible";

	/**
	 * True while a share dialog is open; each share dismiss listener clears it. It is saved so the
	 * share flow reopens after recreation.
	 */
	protected boolean m_showingShareDialog;

	protected FullscreenGalleryAdapter m_photoAdapter;

	protected Listener m_listener;
	private DrawableCache m_drawableCache;
	/**
	 * The single bus subscriber for this fragment. It is registered in onAttach and unregistered
	 * in onDetach, so bus events are handled only while the fragment is attached.
	 */
	private Subscriber m_subscriber = new Subscriber();

	/**
	 * Whether the header, footer and action buttons are shown; a tap on the photo flips it.
	 * m_showingLeftButton and m_showingRightButton instead say whether the current photo allows
	 * that button at all.
	 */
	protected boolean m_uiControlsVisible;
	protected boolean m_showingRightButton;
	protected boolean m_showingLeftButton;

	@BindView(R.id.back_button) ImageView m_backButton;

	@BindView(R.id.left_action_button) ImageView m_leftActionButton;
	@BindView(R.id.photo_count_text) TextView m_photoCount;

	@BindView(R.id.photo_creator_username) TextView m_photoCreator;

	@BindView(R.id.right_action_button) ImageView m_rightActionButton;

	@BindView(R.id.like_count_image) ImageView m_likeCountImage;
	@BindView(R.id.like_count_text) TextView m_likeCount;

	@BindView(R.id.comment_count_image) ImageView m_commentCountImage;
	@BindView(R.id.comment_count_text) TextView m_commentCount;

	@BindView(R.id.flag_button_layout) RelativeLayout m_flagButtonLayout;

	@BindView(R.id.share_button_layout) RelativeLayout m_shareButtonLayout;
	@BindView(R.id.gallery_header) View m_galleryHeader;
	@BindView(R.id.helper_balloon_container) HelperBalloonLayout m_helperBalloonContainer;

	@BindView(R.id.fullscreen_gallery_view_pager) ViewPager m_viewPager;

	protected boolean m_showingDeleteDialog;

	/**
	 * Photos in pager order: upload photos first, then server photos, then each later page
	 * appended. onLikeChanged looks entries up by unique id.
	 */
	protected UniqueList<Responses.CommonPhoto> m_photos;
	@BindView(R.id.footer) View m_footer;

	/**
	 * Current photo that is being shown.
	 */
	protected Responses.CommonPhoto m_currentPhoto;
	/**
	 * Fragment the pager last made primary. It stays null until the first setPrimaryItem call.
	 */
	protected GalleryPhotoFragment m_currentGalleryPhotoFragment;
	protected Action m_leftButtonAction;
	protected Action m_rightButtonAction;
	/**
	 * Each callback field holds the latest request of its kind. registerRetrofitCallback is handed
	 * the previous one together with its replacement.
	 */
	private GetPhotosCallback m_getPhotosCallback;
	protected DeletePhotoCallback m_deletePhotoCallback;
	private SetEventCoverPhotoCallback m_setEventCoverPhotoCallback;
	private LinkPhotoCallback m_linkPhotoCallback;
	/**
	 * Contains all the photos that have been linked in this activity (photos can only be linked via transfer button).
	 *
	 * Needed to ensure that Link button is not shown on same photo multiple times
	 */
	private Set<String> m_linkedPhotos;
	private FlagPhotoCallback m_flagPhotoCallback;
	/**
	 * Cached list of flag reasons. This class does not fetch them itself, rather it monitors the ZenneRixApp
	 * instance for them.
	 */
	private List<Responses.FlagReason> m_flagReasons;
	protected boolean m_showingFlagDialog;
	/**
	 * Filled by the extra injector before the view is built. m_photoListJson and
	 * m_uploadPhotoListJson are also overwritten from saved state.
	 */
	String m_photoListJson;
	String m_uploadPhotoListJson;
	String m_photoListShareId;
	int m_pageSize;
	RestAPI.PhotoSort m_sortOrder;
	/** Photos available is set from the not-paged request as a total available. */
	int m_photosAvailable;
	/**
	 * Index in m_photos of the shown photo. If it is not below the list size when the view is
	 * created, the activity finishes.
	 */
	int m_position;
	private LikeEventPhotoCallback m_likeEventPhotoCallback;
	private int m_currentOrientation;
	protected Event m_event;
	/**
	 * Kept in a field so that onVideoReady can dismiss the video share progress dialog.
	 */
	private ProgressDialog m_shareProgressDialog;
	/**
	 * Set in onPause and cleared in onResume. While it is set, showHelpBalloonsIfNeeded does
	 * nothing.
	 */
	private boolean m_paused;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Listener) {
			m_listener = (Listener) activity;
		}

		// Registration is paired with the unregister in onDetach. The Subscriber touches m_photos
		// and views, and those exist only after onViewCreated.
		BusProvider.get().register(m_subscriber);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_listener = null;

		BusProvider.get().unregister(m_subscriber);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Open help balloons are dismissed when the fragment pauses, and none are shown again
		// until onResume clears the flag.
		m_paused = true;
		m_helperBalloonContainer.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the photos to json that we have currently loaded.
		outState.putString("PHOTO_LIST_JSON", GsonUtil.toJson(m_photos));
		// The dialog flags make onViewCreated reopen the matching dialog. m_position is the index
		// last set by initPrimaryItem or removePhoto.
		outState.putBoolean(STATE_SHOWING_FLAG_DIALOG, m_showingFlagDialog);
		outState.putBoolean(STATE_SHOWING_DELETE_DIALOG, m_showingDeleteDialog);
		outState.putBoolean(STATE_SHOWING_SHARE_DIALOG, m_showingShareDialog);
		outState.putBoolean(STATE_UI_CONTROLS_VISIBLE, m_uiControlsVisible);
		outState.putInt(STATE_CURRENT_PHOTO_POSITION, m_position);
		outState.putInt(STATE_PHOTOS_AVAILABLE, m_photosAvailable);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		makeObject();

		// The linked set starts empty on every view creation because it is not kept in the bundle.
		m_linkedPhotos = new HashSet<>();
		m_photoAdapter = initFullscreenGalleryAdapter();

		// Controls start hidden unless saved state turns them back on below.
		m_uiControlsVisible = false;
		// If we are coming from orientation change, recreate our state.
		if (savedInstanceState != null) {
			m_photoCreator.setVisibility(View.VISIBLE);
			// A saved list replaces the launch JSON, so photos paged in before recreation are
			// kept.
			m_photoListJson = savedInstanceState.getString("PHOTO_LIST_JSON");
			m_uploadPhotoListJson = savedInstanceState.getString("UPLOAD_PHOTO_LIST_JSON");
			// The flag and delete dialogs reopen at once. performAction sets their showing flags
			// back to true.
			if (savedInstanceState.getBoolean(STATE_SHOWING_FLAG_DIALOG)) {
				performAction(Action.FlagPhoto);
			}
			if (savedInstanceState.getBoolean(STATE_SHOWING_DELETE_DIALOG)) {
				performAction(Action.DeletePhoto);
			}
			if (savedInstanceState.getBoolean(STATE_SHOWING_SHARE_DIALOG)) {
				// Posted to run after the current pass. m_currentGalleryPhotoFragment, which
				// onClickShare reads, is not assigned yet at this point.
				view.post(new Runnable() {
					@Override
					public void run() {
						onClickShare(null);
					}
				});
			}
			m_uiControlsVisible = savedInstanceState.getBoolean(STATE_UI_CONTROLS_VISIBLE);
			m_position = savedInstanceState.getInt(STATE_CURRENT_PHOTO_POSITION);
			m_photosAvailable = savedInstanceState.getInt(STATE_PHOTOS_AVAILABLE);
		}

		// There are three sources: saved or launch JSON, then a shared list looked up by id, and
		// otherwise m_photos stays null and the activity finishes below.
		if (!TextUtils.isEmpty(m_photoListJson)) {
			// The my-gallery subclass decodes MyGalleryPhoto and always adds all upload photos,
			// regardless of includeUploadPhotos. Other fragments decode EventPhoto.
			if (this instanceof FullscreenGalleryMyGalleryFragment) {
				List<UploadPhoto> uploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();

				List<Responses.MyGalleryPhoto> photoList = new ArrayList<>();

				photoList = GsonUtil.fromJson(m_photoListJson, new TypeToken<List<Responses.MyGalleryPhoto>>() {
				}.getType());

				// Upload photos go first and server photos are appended through a raw List cast,
				// because the element types differ. For example, 2 uploads and 10 photos give 12
				// entries, with the uploads at indexes 0 and 1.
				if (null != uploadPhotos && uploadPhotos.size() > 0) {
					uploadPhotos.addAll((List) photoList);
					m_photos = new UniqueList<>(uploadPhotos.size());
					m_photos.addAll(uploadPhotos);
				} else {
					m_photos = new UniqueList<>(photoList.size());
					m_photos.addAll(photoList);
				}
			} else {
				List<UploadPhoto> uploadPhotos = new ArrayList<>();

				if (includeUploadPhotos()) {
					// With an event set, only that event's uploads are included.
					if (null != m_event) {
						uploadPhotos = UploadPhotoUtil.sharedInstance().uploadPhotosForEventId(m_event.id);
					} else {
						uploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();
					}
				}

				List<Responses.EventPhoto> photoList = new ArrayList<>();
				photoList = GsonUtil.fromJson(m_photoListJson, new TypeToken<List<Responses.EventPhoto>>() {
				}.getType());

				if (null != uploadPhotos && uploadPhotos.size() > 0) {
					uploadPhotos.addAll((List) photoList);
					m_photos = new UniqueList<>(uploadPhotos.size());
					m_photos.addAll(uploadPhotos);
				} else {
					m_photos = new UniqueList<>(photoList.size());
					m_photos.addAll(photoList);
				}
			}
		} else if (!TextUtils.isEmpty(m_photoListShareId)) {
			List<UploadPhoto> uploadPhotos = new ArrayList<>();
			// If we need to include upload photos AND if there ARE upload photos, insert them at the beginning
			// of the array so correct locations retrieved during pagination
			if (includeUploadPhotos()) {
				if (null != m_event) {
					uploadPhotos = UploadPhotoUtil.sharedInstance().uploadPhotosForEventId(m_event.id);
				} else {
					uploadPhotos = UploadPhotoUtil.sharedInstance().allUploadPhotos();
				}
			}
			// The shared list is taken by id and then removed from the sharer at the end of this
			// branch, so the id can be used only once.
			List<Responses.CommonPhoto> photoList = (List<Responses.CommonPhoto>) ActivityDataSharer.sharedInstance().getShareData(m_photoListShareId);

			// Capacity is the shared list size plus any upload photos, which are added first so
			// pagination offsets count them.
			m_photos = new UniqueList<Responses.CommonPhoto>(photoList.size() + (uploadPhotos != null ? uploadPhotos.size() : 0));

			if (null != uploadPhotos) {
				m_photos.addAll(uploadPhotos);
			}
			for (Responses.CommonPhoto photo : photoList) {
				m_photos.add(photo);
			}
			ActivityDataSharer.sharedInstance().removeShareDataForId(m_photoListShareId);
		}

		// The list must exist and m_position must index into it, or the else branch finishes the
		// activity.
		if (null != m_photos && m_position < m_photos.size()) {
			// If we don't have a total of available photos at this point, ask for it.
			if (m_photosAvailable == 0) {
				// Try to use the photo count if our photo list does not provide it.
				m_photosAvailable = getPhotoCount();
				// A negative count from getPhotoCount is treated as unknown. For example, with 25
				// photos loaded the total becomes 25, the counter reads 1 of 25, and canLoadMore
				// returns false.
				if (m_photosAvailable < 0) {
					// The number of available photos must be at least the amount of photos we have locally.
					m_photosAvailable = m_photos.size();
				}
			}

			updatePhotoCount();
			// The current photo is taken before the adapter is attached, so the onPhotoChanged and
			// updateCurrentPhoto calls below have a photo to work with.
			m_currentPhoto = m_photos.get(m_position);

			// For example, a screen 1080 px wide gives (int)(0.15 * 1080) = 162 px between pages.
			int pageMargin = (int) (PAGE_VIEWER_MARGIN_FACTOR * ViewUtil.getScreenWidth(getActivity()));

			m_viewPager.setAdapter(m_photoAdapter);

			m_viewPager.setPageMargin(pageMargin);
			// The jump to the saved or launch position is made with no scroll animation.
			m_viewPager.setCurrentItem(m_position, false);

			onPhotoChanged(m_currentPhoto);

			m_drawableCache = new DrawableCache(getResources(), 32768);
			m_drawableCache.populate(s_drawablesToCache);

			// This needs m_drawableCache, which is created just above, for the button icons.
			updateCurrentPhoto();

			updateUiControlVisibility();
			// On a fresh setup no fragment is primary yet, so this is skipped and initPrimaryItem
			// later applies the bar visibility.
			if (m_currentGalleryPhotoFragment != null) {
				m_currentGalleryPhotoFragment.galleryBottomBarVisibilityToggled(m_uiControlsVisible);
			}
			m_helperBalloonContainer.setDismissListener(this);
		} else {
			// Reached when no list could be built or m_position is out of range.
			getActivity().finish();
			Timber.e("Photo list empty in FullscreenGallery");
		}
	}

	/**
	 * Initialize a FullscreenAdapter.  Must be overriden for Fragments needing custom photoAdapter.
	 * Use this to override the PhotoFragment launched from the Adapter.
	 */
	protected FullscreenGalleryAdapter initFullscreenGalleryAdapter() {
		// The adapter reads the outer m_photos directly. Subclasses override this to return their
		// own adapter.
		return new FullscreenGalleryAdapter(getFragmentManager(), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		m_paused = false;
		if (null != getView()) {
			getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public boolean isUIControlsVisible() {
		return m_uiControlsVisible;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fullscreen_gallery;
	}

	abstract protected void makeObject();

	abstract protected boolean showTitle();

	abstract protected String getTitleString();

	@Override
	public boolean canLoadMore() {
		return null != m_photos && m_photos.size() < m_photosAvailable;
	}

	@Override
	public boolean isLoading() {
		// Loading means a page request exists whose callback has not completed.
		return null != m_getPhotosCallback && !m_getPhotosCallback.isComplete();
	}

	@Override
	public boolean showSpinnerOnLoading() {
		return true;
	}

	@Override
	public void onLoadMore() {
		requestNextPage();
	}

	protected void requestNextPage() {
		// A null list always requests. The offset is the number of photos already held, so with 20
		// loaded the next request starts at 20. The page size is left to makePhotosRequest.
		if (m_photos == null || m_photos.size() < m_photosAvailable) {
			m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback, new GetPhotosCallback(getActivity()));
			int offset = m_photos != null ? m_photos.size() : 0;
			makePhotosRequest(m_getPhotosCallback, offset);
		}
	}

	abstract protected void makePhotosRequest(Callback<Responses.GetEventPhotos> callback, int offset);
	abstract protected int getPhotoCount();

	protected void updatePhotoCount() {
		// The position is shown 1-based: m_position 0 with 45 available passes 1 and 45 to the
		// format string.
		m_photoCount.setText(getString(R.string.GALLERY_photo_count, m_position + 1, m_photosAvailable));
	}

	protected void updateCurrentPhotoUsername() {
		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		// Photos that are not BasePhoto, or that have an empty username, hide the name. INVISIBLE,
		// unlike GONE, keeps the view's space in the layout.
		if ((basePhoto != null) && !TextUtils.isEmpty(basePhoto.username)) {
			m_photoCreator.setText(basePhoto.username);
			m_photoCreator.setVisibility(View.VISIBLE);
		} else {
			m_photoCreator.setText(" ");
			m_photoCreator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hook for subclasses, called after each change of current photo. It is empty here.
	 */
	protected void onPhotoChanged(Responses.CommonPhoto photo) {

	}
	

	protected void updateCurrentPhoto() {
		// Works out which actions the shown photo allows, sets the button icons, flags and
		// username margin, refreshes like, comment and share state, and finally posts
		// GalleryPhotoViewedEvent. Entries that are not BasePhoto get no delete, transfer or cover
		// action.
		boolean canDelete = false;
		boolean canTransfer = false;

		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		String localUserId = UserData.getLocalUserId();
		Event event = m_event;

		// The event's creator may delete any photo in the event, while other users may delete only
		// photos they created.
		boolean isEventCreator = (event != null) && event.creator_id.equals(localUserId);
		boolean isPhotoCreator = (basePhoto != null) && localUserId.equals(basePhoto.creator_id);

		// Transfer is offered only for the user's own photo that has no event id and that has not
		// already been linked in this fragment.
		if (basePhoto != null && TextUtils.isEmpty(basePhoto.event_id)
				&& basePhoto.creator_id.equals(localUserId) && !m_linkedPhotos.contains(m_currentPhoto.photo_id)) {
			canTransfer = true;
		}

		if (basePhoto != null && (isEventCreator || isPhotoCreator)) {
			canDelete = true;
		}

		// First, determine if we need to show the delete button.
		if (canDelete) {
			m_rightActionButton.setImageDrawable(m_drawableCache.get(R.drawable.ic_delete));
			m_rightButtonAction = Action.DeletePhoto;
			m_showingRightButton = true;
			m_flagButtonLayout.setVisibility(View.INVISIBLE);
			// With delete showing, the username gets no end margin.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_photoCreator.getLayoutParams();
			params.setMarginEnd(0);
			m_photoCreator.setLayoutParams(params);
		} else {
			// If we're not allowed to show the delete button, show the flag button.
			if (basePhoto != null) {
				m_flagButtonLayout.setVisibility(View.VISIBLE);
			} else {
				// Photo is invalid (user is uploading)
				m_flagButtonLayout.setVisibility(View.INVISIBLE);
			}
			// Hide the trash icon if we cannot show it.
			m_showingRightButton = false;

			// If flag button is the only thing on the right side, free the space for the long title case.
			int margin = getResources().getDimensionPixelSize(R.dimen.gallery_footer_height);
			// Without delete, the username keeps an end margin the size of the footer height.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_photoCreator.getLayoutParams();
			params.setMarginEnd(margin);
			m_photoCreator.setLayoutParams(params);
		}

		// We show the cover photo button if the user is the event creator or has the set cover permission.
		if (basePhoto != null && (isEventCreator || UserData.doesAccountTypeHaveSetCoverPermission(UserData.getUserAccountPermissions()))) {
			// Set-cover takes priority, so the left button offers transfer only when set-cover
			// does not apply.
			m_leftButtonAction = Action.SetCoverPhoto;
			updateCoverPhotoButton();
			m_showingLeftButton = true;
		} else {
			if (canTransfer) {
				m_showingLeftButton = true;
				m_leftActionButton.setImageDrawable(m_drawableCache.get(R.drawable.ic_transfer));
				m_leftButtonAction = Action.TransferPhoto;
			} else {
				// Hide the left action button.
				m_showingLeftButton = false;
			}
		}

		// These refreshes read m_currentPhoto, which callers must set before calling this method.
		refreshLikeStatus();
		refreshCommentStatus();
		refreshSharableStatus();
		updateCurrentPhotoUsername();

		// Posted every time this method runs, including repeats for the same photo.
		BusProvider.get().post(new GalleryPhotoViewedEvent(m_currentPhoto.photo_id));
	}

	/**
	 * Updates the visibility and enabled status of the controls based on if the UI controls are visible or not.
	 */
	protected void updateUiControlVisibility() {
		ViewUtil.fadeView(m_galleryHeader, m_uiControlsVisible, 0, true);

		boolean leftButtonEnabled = false;
		boolean rightButtonEnabled = false;

		// A button is faded and enabled only once an action has been assigned to it. It is enabled
		// only when the controls are visible and the current photo allows it.
		if (m_leftButtonAction != null) {
			ViewUtil.fadeView(m_leftActionButton, m_uiControlsVisible && m_showingLeftButton, 0, true);
			leftButtonEnabled = m_uiControlsVisible && m_showingLeftButton;
			m_leftActionButton.setEnabled(leftButtonEnabled);
			Log.i(TAG, "leftButtonEnabled = " + leftButtonEnabled);
		}

		if (m_rightButtonAction != null) {
			ViewUtil.fadeView(m_rightActionButton, m_uiControlsVisible && m_showingRightButton, 0, true);
			rightButtonEnabled = m_uiControlsVisible && m_showingRightButton;
			m_rightActionButton.setEnabled(rightButtonEnabled);
			Log.i(TAG, "rightButtonEnabled = " + rightButtonEnabled);
		}

		ViewUtil.fadeView(m_footer, m_uiControlsVisible, 0, true);

		// Balloons are checked on each visibility change, and they only appear while the controls
		// are visible.
		showHelpBalloonsIfNeeded();
	}

	protected void showHelpBalloonsIfNeeded() {
		if (m_paused) {
			return;
		}

		if (m_uiControlsVisible) {
			// The cover and delete balloons depend on the current buttons. The general gallery
			// balloon is requested every time the controls are visible.
			if ((m_showingLeftButton && m_leftButtonAction == Action.SetCoverPhoto)) {
				HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewGalleryCoverShown, (ViewGroup) getView(), m_helperBalloonContainer);
			}
			if (m_rightButtonAction == Action.DeletePhoto) {
				HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewGalleryDeleteShown, (ViewGroup) getView(), m_helperBalloonContainer);
			}
			HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewGalleryShown, (ViewGroup) getView(), m_helperBalloonContainer);
		}
	}

	private void updateCoverPhotoButton() {
		// The current photo counts as the cover when its Small URL equals the event cover's Small
		// URL, and then the active icon is shown.
		if (m_leftButtonAction == Action.SetCoverPhoto && m_event != null) {
			String currentCoverUrl = m_event.cover.getFullUrl(Responses.PhotoSize.Small);
			String currentPhotoUrl = m_currentPhoto.getFullUrl(Responses.PhotoSize.Small);
			if (currentCoverUrl.equals(currentPhotoUrl)) {
				m_leftActionButton.setImageDrawable(m_drawableCache.get(R.drawable.ic_make_cover_active));
				m_leftActionButton.setEnabled(true);
			} else {
				m_leftActionButton.setImageDrawable(m_drawableCache.get(R.drawable.ic_make_cover));
				m_leftActionButton.setEnabled(true);
			}
		}
	}

	@OnClick(R.id.like_button_layout)
	public void onClickLike(View v) {
		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		if (basePhoto != null) {
			m_likeEventPhotoCallback = registerRetrofitCallback(m_likeEventPhotoCallback,
					new LikeEventPhotoCallback(getActivity(), basePhoto));

			m_likeEventPhotoCallback.disableViewsWhileActive(true, m_likeCount);

			if (basePhoto.isLiked()) {
				RestAPI.unlikePhoto(m_currentPhoto.photo_id, m_likeEventPhotoCallback);
			} else {
				RestAPI.likePhoto(m_currentPhoto.photo_id, m_likeEventPhotoCallback);
			}
		}
	}

	@OnClick(R.id.photo_creator_username)
	public void onCreatorClicked(View v) {
		// The tap is ignored with no listener or when the current entry is not a BasePhoto.
		if (m_listener != null) {
			Responses.BasePhoto basePhoto = null;
			if (m_currentPhoto instanceof Responses.BasePhoto) {
				basePhoto = (Responses.BasePhoto) m_currentPhoto;
			}
			if (basePhoto != null) {
				m_listener.onCreatorClicked(basePhoto.creator_id);
			}
		}
	}

	@OnClick(R.id.comment_button_layout)
	public void onClickComments(View v) {
		// Comments open only for BasePhoto entries, through the host listener.
		if (m_listener != null) {
			if (m_currentPhoto instanceof Responses.BasePhoto) {
				m_listener.onClickComments((Responses.BasePhoto) m_currentPhoto);
			}
		}
	}

	@OnClick(R.id.share_button_layout)
	public void onClickShare(View v) {
		final Responses.BasePhoto fCurrentBasePhoto = (Responses.BasePhoto) m_currentPhoto;

		if (fCurrentBasePhoto != null) {
			final LoadingImageView photoLoadingImageView = m_currentGalleryPhotoFragment.getPhotoLoadingImageView();
			if (!m_currentPhoto.isVideo()) {
				// An image's share sheet gets the bitmap and its rotation from the current page's
				// image view.
				if (photoLoadingImageView.getImageBitmap() != null) {
					if (m_listener != null) {
						m_showingShareDialog = true;
						m_listener.onSharePhoto(fCurrentBasePhoto, photoLoadingImageView.getImageBitmap(), photoLoadingImageView.getBitmapRotation(), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								m_showingShareDialog = false;
							}
						});
					}

				} else {
					final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.photo_loading), getString(R.string.share_photo_loading_caption), false);
					progressDialog.setCancelable(true);

					progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing or cancelling the progress dialog detaches the bitmap
							// listener, so a late load does not open the share sheet.
							photoLoadingImageView.setOnBitmapLoadedListener(null);
						}
					});

					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							photoLoadingImageView.setOnBitmapLoadedListener(null);
						}
					});

					photoLoadingImageView.setOnBitmapLoadedListener(new LoadingImageView.OnBitmapLoadedListener() {
						@Override
						public void onBitmapLoaded() {
							// The progress dialog is dismissed and the share opened only while a
							// host listener exists.
							if (m_listener != null) {
								progressDialog.dismiss();

								m_showingShareDialog = true;
								m_listener.onSharePhoto(fCurrentBasePhoto, photoLoadingImageView.getImageBitmap(), photoLoadingImageView.getBitmapRotation(), new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										m_showingShareDialog = false;
									}
								});
							}
						}
					});
				}
			} else {
				// Kept in a field so onVideoReady can close it.
				m_shareProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.video_loading), getString(R.string.share_video_loading_caption), false);
				m_shareProgressDialog.setCancelable(true);

				m_shareProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing or cancelling stops VideoCache from reporting back to this
						// fragment. onVideoReady's own dismiss also triggers this.
						VideoCache.sharedInstance().removeDownloadListenerForUrl(m_currentPhoto.getFullVideoUrl(), FullscreenGalleryBaseFragment.this);
					}
				});

				m_shareProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						VideoCache.sharedInstance().removeDownloadListenerForUrl(m_currentPhoto.getFullVideoUrl(), FullscreenGalleryBaseFragment.this);
					}
				});

				VideoCache.sharedInstance().retrievePlayableUrl(m_currentPhoto.photo_id, m_currentPhoto.getFullVideoUrl(), true, this);
			}
		}
	}

	@Override
	public void onVideoDownloadProgressUpdated(float percentComplete) {
		// Do nothing.
	}

	@Override
	public void onVideoReady(final String remoteUrl, final String localUrl) {
		// Dismissing runs the listener above, which unregisters this fragment. The field is then
		// cleared so a later call skips this step.
		if (null != m_shareProgressDialog) {
			m_shareProgressDialog.dismiss();
			m_shareProgressDialog = null;
		}
		if (m_listener != null) {
			m_showingShareDialog = true;
			// The share is for the photo current when the video becomes ready, with the downloaded
			// local URL.
			m_listener.onShareVideo(m_currentPhoto, localUrl, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					m_showingShareDialog = false;
				}
			});
		}
	}

	private void openCropForSetCoverPhoto() {
		// Only BasePhoto entries can become a cover, and it needs the current page fragment to
		// know the orientation.
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			if (m_currentGalleryPhotoFragment == null) {
				Log.e(TAG, "m_currentGalleryPhotoFragment is null on attempting to open photo crop");
				return;
			}

			boolean landscape = m_currentGalleryPhotoFragment.isLandscape();

			// Landscape photos skip the crop screen and use the whole image: a 0 to 100 percentage
			// rectangle with rotation 0.
			if (landscape) {
				// We skip this screen for landscapes, so just run the final cropping.
				onCropResult(null, 0, new RectF(0, 0, 100, 100));
			} else {
				// Tell activity to start up the crop activity.
				if (m_listener != null) {
					// The crop screen is opened by the host, which is expected to report back
					// through onCropResult.
					m_listener.openCropImageActivity((Responses.BasePhoto) m_currentPhoto);
				}
			}
		}
	}

	@OnClick(R.id.back_button)
	public void onClickBackButton(View v) {
		getActivity().onBackPressed();
	}

	@OnClick(R.id.left_action_button)
	public void onClickLeftActionButton(View v) {
		// Acts only when the button is visible and mostly faded in, so taps during a fade or on a
		// hidden button do nothing.
		if (m_leftActionButton.getAlpha() > 0.8f && m_leftActionButton.getVisibility() == View.VISIBLE) {
			performAction(m_leftButtonAction);
		}
	}

	@OnClick(R.id.right_action_button)
	public void onClickRightActionButton(View v) {
		if (m_rightActionButton.getAlpha() > 0.8f && m_rightActionButton.getVisibility() == View.VISIBLE) {
			performAction(m_rightButtonAction);
		}
	}

	@OnClick(R.id.flag_button_container)
	public void onFlagButtonClick(View v) {
		// The flag button has no visibility check.
		performAction(Action.FlagPhoto);
	}

	protected void performAction(Action action) {
		// Each case either starts a request with its callback stored in a field, or opens a dialog
		// whose showing flag is saved across recreation.
		switch (action) {
			case SetCoverPhoto:
				openCropForSetCoverPhoto();

				break;

			case TransferPhoto:
				// Hook up to the backend.
				Event event = UserData.getCheckinEvent();
				if (event != null) {
					m_linkPhotoCallback = registerRetrofitCallback(m_linkPhotoCallback,
							new LinkPhotoCallback(getActivity(), m_currentPhoto.photo_id));
					// The left button is disabled while the link request is pending.
					m_linkPhotoCallback.disableViewsWhileActive(true, m_leftActionButton);
					RestAPI.linkPhoto(event.id, m_currentPhoto.photo_id, m_linkPhotoCallback);
				} else {
					ToastUtil.show(getActivity(), "Must be checked into an event to transfer photos");
				}
				break;
			case DeletePhoto:
				// Hook up to yes/no for deletion.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.photos_multiple_delete_title);
				builder.setMessage(R.string.photo_delete_single_message);
				// The photo is deleted only on Yes. The DeletePhotoCallback captures
				// m_currentPhoto and m_position when it is built, so paging away before the reply
				// does not change which photo it reports.
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do the delete here.
						m_deletePhotoCallback = registerRetrofitCallback(m_deletePhotoCallback,
								new DeletePhotoCallback(getActivity()));
						m_deletePhotoCallback.disableViewsWhileActive(true, m_rightActionButton);
						RestAPI.deletePhoto(m_currentPhoto.photo_id, m_deletePhotoCallback);
					}
				});
				builder.setNegativeButton(R.string.no, null);

				// The flag is set before showing, and the dismiss listener clears it whether the
				// user chose Yes or No.
				m_showingDeleteDialog = true;
				AlertDialog deleteDialog = builder.create();
				deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						m_showingDeleteDialog = false;
					}
				});

				deleteDialog.show();
				break;

			case FlagPhoto:
				builder = new AlertDialog.Builder(getActivity());
				// The choices are built in the same order as m_flagReasons, so the clicked index
				// selects the matching reason id.
				if (m_flagReasons != null) {

					CharSequence choices[] = new CharSequence[m_flagReasons.size()];
					int idx = 0;
					for (Responses.FlagReason reason : m_flagReasons) {
						choices[idx] = reason.description;
						idx++;
					}

					builder.setTitle(R.string.photos_flag_photo_title);
					builder.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// A null photo is only logged, and the request below still reads its
							// id.
							if (m_currentPhoto == null) {
								Log.e(TAG, "Flag current photo is NULL, Cannot TAG");
							}
							int reason = m_flagReasons.get(which).id;
							m_flagPhotoCallback = registerRetrofitCallback(m_flagPhotoCallback,
									new FlagPhotoCallback(getActivity()));

							// The right button is disabled while the flag request runs.
							m_flagPhotoCallback.disableViewsWhileActive(true, m_rightActionButton);
							RestAPI.flagPhoto(m_currentPhoto.photo_id, reason, null, m_flagPhotoCallback);
						}
					});
				} else {
					// With no reasons cached, a message dialog is shown and a refresh is
					// requested. The reasons arrive later through FlagReasonsChangedEvent.
					builder.setMessage(R.string.photos_feature_unavailable);
					getZenneRixApp().getFlagReasonsProvider().refresh();
					// Otherwise, show the flag_photo_feature_unavailable message, since we're probably not sync'ed with the backend.
				}

				m_showingFlagDialog = true;
				AlertDialog flagDialog = builder.create();
				flagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						m_showingFlagDialog = false;
					}
				});
				flagDialog.show();
				break;
		}
	}

	protected void refreshLikeStatus() {
		// For example, like_aggr 3 shows "3", and 0 shows empty text. The icon reflects isLiked.
		// Entries that are not BasePhoto hide both views.
		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		if (basePhoto != null) {
			m_likeCount.setText((basePhoto.like_aggr > 0) ? String.valueOf(basePhoto.like_aggr) : "");
			m_likeCountImage.setImageResource(basePhoto.isLiked() ? R.drawable.icon_ev_favorite : R.drawable.icon_like_off_my_gallery);

			m_likeCount.setVisibility(View.VISIBLE);
			m_likeCountImage.setVisibility(View.VISIBLE);
		} else {
			m_likeCount.setVisibility(View.INVISIBLE);
			m_likeCountImage.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshCommentStatus() {
		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		if (basePhoto != null) {
			// A zero comment count shows a single space, and entries that are not BasePhoto hide
			// both views.
			m_commentCount.setText((basePhoto.comment_count > 0) ? String.valueOf(basePhoto.comment_count) : " ");

			m_commentCount.setVisibility(View.VISIBLE);
			m_commentCountImage.setVisibility(View.VISIBLE);
		} else {
			m_commentCount.setVisibility(View.INVISIBLE);
			m_commentCountImage.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshSharableStatus() {
		// Sharing is offered only for BasePhoto entries.
		Responses.BasePhoto basePhoto = null;
		if (m_currentPhoto instanceof Responses.BasePhoto) {
			basePhoto = (Responses.BasePhoto) m_currentPhoto;
		}

		if (basePhoto != null) {
			m_shareButtonLayout.setVisibility(View.VISIBLE);
		} else {
			m_shareButtonLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called when photos have been removed from an event.
	 *
	 * @param photoIds ids of the removed photos
	 */
	protected void photosWereUnlinked(final List<String> photoIds, final String eventId) {

	}

	/**
	 * Remove the photo defined by the photoId parameter, if it exists in our list.
	 */
	protected void removePhoto(final String photoId) {
		// Linear search by id. It removes the first match and lowers the available total by one.
		for (int i = 0; i < m_photos.size(); ++i) {
			Responses.CommonPhoto photo = m_photos.get(i);
			if (photoId.equals(photo.photo_id)) {
				m_photos.remove(i);
				m_photosAvailable--;
				if (m_photosAvailable <= 0 || m_photos.size() <= 0) {
					// Remove the adapter from the viewpager to avoid IndexOutOfBounds exception.
					m_viewPager.setAdapter(null);
					// The activity finishes once the list or the total is empty.
					getActivity().finish();
				} else {
					// The index is clamped by the total. For example, viewing index 4 of 5 leaves
					// a total of 4, so nextItem = min(4, 3) = 3.
					int nextItem = Math.min(m_viewPager.getCurrentItem(), m_photosAvailable - 1);
					m_position = nextItem;

					// Replace the adapter if not last item, as the old one was getting messed up.
					m_photoAdapter = new FullscreenGalleryAdapter(getFragmentManager(), this);

					m_viewPager.setAdapter(m_photoAdapter);
					m_viewPager.setCurrentItem(nextItem, false);
					updatePhotoCount();
				}
				// The search stops after the first match.
				break;
			}
		}
	}

	/**
	 * The percentage rectangle is copied into CropDetails for the later cover event and is also
	 * sent to the server. It requires m_event to be non-null.
	 */
	public void onCropResult(final RectF cropRect, final float bitmapRotation, final RectF percentageCropRect) {
		// Set the event cover photo.
		Responses.CropDetails cropDetails = new Responses.CropDetails();
		cropDetails.x1 = percentageCropRect.left;
		cropDetails.y1 = percentageCropRect.top;
		cropDetails.x2 = percentageCropRect.right;
		cropDetails.y2 = percentageCropRect.bottom;

		m_setEventCoverPhotoCallback = registerRetrofitCallback(m_setEventCoverPhotoCallback,
				new SetEventCoverPhotoCallback(getActivity(), cropDetails));
		// The left button is disabled while the cover request runs.
		m_setEventCoverPhotoCallback.disableViewsWhileActive(true, m_leftActionButton);

		RestAPI.setEventCoverPhoto(m_event.id, m_currentPhoto.photo_id, percentageCropRect, m_setEventCoverPhotoCallback);
	}

	@Override
	public void onHelperDismissed() {
		showHelpBalloonsIfNeeded();
	}

	/**
	 * Subclasses return false to keep upload photos out of the list.
	 */
	protected boolean includeUploadPhotos() {
		return true;
	}

	/**
	 * Implemented by the host activity and set in onAttach. All navigation and sharing go through
	 * it.
	 */
	public interface Listener {
		void onClickComments(Responses.BasePhoto photo);

		void onClickProduct(String productUrl);

		void onCreatorClicked(String creatorId);

		void onEventClicked(String eventId);

		void onSharePhoto(Responses.CommonPhoto photo, Bitmap bitmap, int rotation, DialogInterface.OnDismissListener dismissListener);

		void onShareVideo(Responses.CommonPhoto photo, String localUrl, DialogInterface.OnDismissListener dismissListener);

		void openCropImageActivity(final Responses.BasePhoto photo);
	}

	/**
	 * Posted on the bus after each page is appended. It carries only that page's photos.
	 */
	public static class LoadedNextPage {
		public final List<Responses.BasePhoto> m_photos;

		public LoadedNextPage(List<Responses.BasePhoto> photos) {
			m_photos = photos;
		}
	}

	/**
	 * Builds one fragment per entry of the outer m_photos, and its setPrimaryItem drives the
	 * current-photo state.
	 */
	protected class FullscreenGalleryAdapter extends FragmentStatePagerAdapter {
		protected InfinitelyScrollable m_infinitelyScrollable;

		public FullscreenGalleryAdapter(final FragmentManager fragmentManager, InfinitelyScrollable infinitelyScrollable) {
			super(fragmentManager);
			m_infinitelyScrollable = infinitelyScrollable;
		}

		@Override
		public Fragment getItem(int i) {
			// Building the last item while not already loading requests the next page. For
			// example, with 20 items, building index 19 fetches from offset 20.
			if (!m_infinitelyScrollable.isLoading() && m_infinitelyScrollable.canLoadMore()) {
				// If we're at the last item in the pager.
				if (i >= getCount() - 1) {
					m_infinitelyScrollable.onLoadMore();
				}
			}

			Responses.CommonPhoto photo = m_photos.get(i);

			Fragment fragment;
			// Collects a URL for every PhotoSize except the last constant, in enum order.
			ArrayList<String> photoUrls = new ArrayList<>(Responses.PhotoSize.values().length - 1);
			for (int j = 0; j < Responses.PhotoSize.values().length - 1; ++j) {
				photoUrls.add(photo.getFullUrl(Responses.PhotoSize.values()[j]));
			}

			// Stories, plain videos and images each get their own fragment type. Upload videos
			// also pass their geofilter file name and landscape flag when they have one.
			if (photo.isVideo()) {
				if ((photo instanceof Responses.BasePhoto) && ((Responses.BasePhoto) photo).isStory()){
					fragment = GalleryPhotoStoryFragment.newInstance(GsonUtil.toJson(photo), photo.photo_id, photoUrls, photo.getFullVideoUrl());
				} else {
					if (photo instanceof UploadPhoto) {
						UploadPhoto uploadPhoto = (UploadPhoto) photo;
						fragment = GalleryPhotoVideoFragment.newInstance(photo.photo_id, photoUrls, photo.getFullVideoUrl(),
								uploadPhoto.geofilterUploadData != null ? uploadPhoto.geofilterUploadData.getGeofilterBitmapFilename() : null,
								(uploadPhoto.geofilterUploadData != null) && uploadPhoto.geofilterUploadData.getGeofilterIsLandscape());
					} else {
						fragment = GalleryPhotoVideoFragment.newInstance(photo.photo_id, photoUrls, photo.getFullVideoUrl());
					}
				}
			} else {
				fragment = GalleryPhotoFragment.newInstance(photo.photo_id, photoUrls);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// With a null list the pager shows no pages.
			return m_photos != null ? m_photos.size() : 0;
		}

		/**
		 * Override setPrimaryItem to trigger comments/likes refresh when current fragment changes.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);

			// Skipped on an empty list, because initPrimaryItem indexes m_photos.
			if (m_photos.size() > 0) {
				initPrimaryItem(container, position, object);
			}
		}

		/**
		 * Holds the generic behavior for initiating a Primary Item. May be overridden, but error
		 * may be thrown if there are no Photos in the List
		 */
		protected void initPrimaryItem(ViewGroup container, int position, Object object) {
			// The cast requires every fragment from getItem to be a GalleryPhotoFragment.
			m_position = position;
			m_currentPhoto = m_photos.get(position);
			m_currentGalleryPhotoFragment = (GalleryPhotoFragment) object;
			updateCurrentPhoto();
			updateUiControlVisibility();

			updatePhotoCount();
			onPhotoChanged(m_currentPhoto);

			// The new page gets the current visibility, so its bottom bar matches the shared
			// controls.
			m_currentGalleryPhotoFragment.galleryBottomBarVisibilityToggled(m_uiControlsVisible);
		}
	}

	private class Subscriber {
		@Subscribe
		public void onPhotoDeleted(final PhotoDeletedEvent busEvent) {
			// A delete from anywhere removes the photo here by id. If it is not in the list,
			// nothing happens.
			removePhoto(busEvent.m_photo.photo_id);
		}

		@Subscribe
		public void onPhotoUnlinked(final PhotoRemovedFromEventBusEvent busEvent) {
			if (busEvent.getPhotoIds() != null) {
				photosWereUnlinked(busEvent.getPhotoIds(), busEvent.getEventId());
			}
		}

		@Subscribe
		public void onLikeChanged(final LikeChangedEvent busEvent) {
			// The matching entry is updated even when it is not shown. The like views are then
			// refreshed for the current photo.
			if (busEvent.m_type == LikeChangedEvent.Type.Photo) {
				Responses.BasePhoto photo = null;
				Responses.CommonPhoto commonPhoto = m_photos.getByUniqueId(busEvent.m_itemId);
				if (commonPhoto instanceof Responses.BasePhoto) {
					photo = (Responses.BasePhoto) commonPhoto;
				}

				if (photo != null) {
					photo.setLiked(busEvent.m_userLikes);
					photo.like_aggr = busEvent.m_likeCount;
				}

				if (m_currentPhoto != null) {
					refreshLikeStatus();
				}
			}
		}

		@Subscribe
		public void onSetCoverPhoto(SetCoverPhotoEvent busEvent) {
			// The cover is applied only when it is for this fragment's event, and the cover button
			// is then refreshed.
			if (m_event != null && m_event.id.equals(busEvent.m_eventId)) {
				m_event.cover = busEvent.m_coverPhoto;
				updateCoverPhotoButton();
			}
		}

		@Subscribe
		public void onFlagReasonsChanged(final FlagReasonsChangedEvent busEvent) {
			// The cached reasons are replaced, and FlagPhoto reads them when building its dialog.
			m_flagReasons = busEvent.m_reasons;
		}

		@Subscribe
		public void onClickedFullscreenPhoto(final GalleryPhotoFragment.ClickedPhoto busEvent) {
			// Taps are ignored while a help balloon is displayed. Otherwise each tap flips the
			// controls.
			if (!HelpBalloonUtil.sharedInstance().isHelpBalloonDisplayed()) {
				m_uiControlsVisible = !m_uiControlsVisible;
				updateUiControlVisibility();
				if (m_currentGalleryPhotoFragment != null) {
					m_currentGalleryPhotoFragment.galleryBottomBarVisibilityToggled(m_uiControlsVisible);
				}
			}
		}

		@Subscribe
		public void onClickedFullscreenProduct(final GalleryPhotoProductFragment.ClickedProduct busEvent) {
			if (m_listener != null) {
				m_listener.onClickProduct(busEvent.m_productUrl);
			}
		}

		@Subscribe
		public void onCommentsCountUpdated(final CommentsCountUpdatedEvent busEvent) {
			// Applies only to events with type 1 whose item id matches the shown photo.
			if ((m_currentPhoto instanceof Responses.BasePhoto) && (busEvent.m_type == 1)
					&& busEvent.m_itemId.equals(m_currentPhoto.photo_id)) {
				((Responses.BasePhoto) m_currentPhoto).comment_count = busEvent.m_commentCount;
				refreshCommentStatus();
			}
		}
	}

	private class GetPhotosCallback extends RetrofitCallback<Responses.GetEventPhotos> {
		/**
		 * Failure does nothing. On success the page is appended, the adapter is notified, and
		 * LoadedNextPage is posted. A response error shows a toast with the current count.
		 */
		public GetPhotosCallback(Context context) {
			super(context);
		}

		@Override
		protected void failure() {
		}

		@Override
		protected void success(Responses.GetEventPhotos data) {
			if (null == data.error) {
				// The list is created here if a page arrives before any local list exists.
				if (m_photos == null) {
					m_photos = new UniqueList<>(data.photos.size());
				}

				m_photos.addAll(data.photos);
				m_photoAdapter.notifyDataSetChanged();
				BusProvider.get().post(new LoadedNextPage((List) data.photos));
			} else {
				ToastUtil.show(m_context, "error getting photos (current size " + (m_photos != null ? m_photos.size() : 0) + ")");
			}
		}
	}

	/**
	 * On success, the posted like state is the opposite of the state when the request was built,
	 * and the count comes from the server.
	 */
	private class LikeEventPhotoCallback extends RetrofitCallback<Responses.VoteResult> {
		Responses.BasePhoto m_updatedPhoto;

		public LikeEventPhotoCallback(Context context, Responses.BasePhoto updatedPhoto) {
			super(context);
			this.m_updatedPhoto = updatedPhoto;
		}

		@Override
		protected void success(Responses.VoteResult results) {
			if (null != results) {
				BusProvider.get().post(new LikeChangedEvent(LikeChangedEvent.Type.Photo, m_updatedPhoto.photo_id, !m_updatedPhoto.isLiked(), results.like_aggr));
			} else {
				// A null response is only recorded to Crashlytics, so the like views keep their
				// old state.
				FirebaseCrashlytics.getInstance().recordException(new Exception("FullscreenGalleryBaseFragment: likeEventPhoto: response is null"));
			}
		}
	}

	/**
	 * Photo delete RetrofitCallback class
	 *
	 * note: this class CANNOT be private, as inheriting fragments must use it also
	 */
	protected class DeletePhotoCallback extends RetrofitCallback<Responses.BaseResponse> {
		/**
		 * These initializers capture the photo and position at construction, which is when the
		 * user confirms the delete.
		 */
		private final Responses.CommonPhoto m_deletedPhoto = m_currentPhoto;
		private final int m_deletedPosition = m_position;

		public DeletePhotoCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.BaseResponse results) {
			// If the event cover photo is deleted, then set the cover photo to the first available photo in the list.
			if (m_event != null) {
				// This check runs before removal, so the deleted photo is still in m_photos. If it
				// was the cover, the new cover is photos[1] when it sat at index 0, otherwise
				// photos[0]. For example, deleting A from [A,B,C] picks B, and deleting C picks A.
				if (TextUtils.equals(m_event.cover.getFullUrl(Responses.PhotoSize.Small), m_deletedPhoto.getFullUrl(Responses.PhotoSize.Small))) {
					// If the cover photo is actually deleted, set it to the first index in the current list.
					Responses.CommonPhoto cover = null;
					if (m_deletedPosition == 0) {
						if (m_photos.size() > 1) {
							cover = m_photos.get(1);
						}
					} else {
						if (m_photos.size() > 0) {
							cover = m_photos.get(0);
						}
					}

					Responses.CoverPhoto newCoverPhoto = new Responses.CoverPhoto();

					// If the cover is a user photo, give its base_url and filename, else set it to category.
					if (cover instanceof Responses.BasePhoto) {
						Responses.BasePhoto base = (Responses.BasePhoto) cover;
						newCoverPhoto.base_url = base.base_url;
						newCoverPhoto.filename = base.filename;
					} else {
						newCoverPhoto.base_url = "http://static.gallery-app.example/images/categories/";
						newCoverPhoto.filename = m_event.category.image;
					}

					// Post the event to change the cover.
					BusProvider.get().post(new SetCoverPhotoEvent(m_event.id, newCoverPhoto));
				}
			}

			// Post the event to remove this photo.
			BusProvider.get().post(new PhotoDeletedEvent(m_event, m_deletedPhoto));
		}
	}

	/**
	 * Call back to update the cover photo.
	 */
	private class SetEventCoverPhotoCallback extends RetrofitCallback<Responses.BaseResponse> {
		private final Responses.CropDetails m_cropDetails;
		/**
		 * Captures the current photo when the request starts, so paging before the reply does not
		 * change which photo becomes the cover.
		 */
		private final Responses.CommonPhoto m_coverPhoto = m_currentPhoto;

		public SetEventCoverPhotoCallback(Context context, final Responses.CropDetails cropDetails) {
			super(context);

			m_cropDetails = cropDetails;
		}

		@Override
		protected void success(Responses.BaseResponse baseResponse) {
			// Update button.
			if (m_coverPhoto instanceof Responses.BasePhoto) {
				m_leftActionButton.setImageDrawable(m_drawableCache.get(R.drawable.ic_make_cover_active));
				Responses.CoverPhoto coverPhoto = new Responses.CoverPhoto();
				coverPhoto.base_url = ((Responses.BasePhoto)m_coverPhoto).base_url;
				coverPhoto.filename = ((Responses.BasePhoto)m_coverPhoto).filename;

				coverPhoto.crop = m_cropDetails;

				// onSetCoverPhoto applies this to m_event and refreshes the button.
				BusProvider.get().post(new SetCoverPhotoEvent(m_event.id, coverPhoto));
			} else {
				Log.e(TAG, "Event Cover Photo set, callback, but current photo is not of type BasePhoto");
			}
		}

		@Override
		protected void failure() {
		}
	}

	private class LinkPhotoCallback extends RetrofitCallback<Responses.BaseResponse> {
		private final String m_photoId;
		/**
		 * The photo is captured at construction for the PhotoLinkedEvent.
		 */
		private final Responses.CommonPhoto m_linkedPhoto = m_currentPhoto;

		public LinkPhotoCallback(final Context context, final String photoId) {
			super(context);
			this.m_photoId = photoId;
		}

		@Override
		protected void success(Responses.BaseResponse results) {
			// Update the linked photos set to make sure we don't show the link button for the current photo again.
			if (TextUtils.isEmpty(results.error)) {
				m_linkedPhotos.add(m_photoId);
				BusProvider.get().post(new PhotoLinkedEvent(m_linkedPhoto));
				removePhoto(m_photoId);
			}
		}
	}

	private class FlagPhotoCallback extends RetrofitCallback<Responses.Flag> {
		/**
		 * Success and failure need no handling here.
		 */
		public FlagPhotoCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.Flag results) {

		}
	}
}
