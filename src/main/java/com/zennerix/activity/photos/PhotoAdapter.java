/*
 * Shows a grid of remote and local photos in a RecyclerView, three per row, and tracks a user
 * selection over them. onBindViewHolder2 picks remote or local rendering by the photo's runtime
 * type. It also records each bound holder in m_viewHoldersMap under its photo id. That map is how
 * upload progress events from the Otto bus find the matching on-screen cell, and it only works
 * after registerForBusEvents. Recycling and cleanAllPhotoViewHolders take entries out of the map
 * again. Every item-count query recomputes the grid height and reports any change to an optional
 * listener.
 */
package com.zennerix.activity.photos;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.Constants.StoryDictationType;
import com.zennerix.R;
import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.photo.UploadPhoto.UploadPhotoState;
import com.zennerix.restapi.Responses.BasePhoto;
import com.zennerix.restapi.Responses.CommonPhoto;
import com.zennerix.restapi.Responses.PhotoSize;
import com.zennerix.util.BusProvider;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.RecyclerViewHolder;
import com.zennerix.view.common.CircularProgressView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoAdapter extends InfiniteScrollingAdapter{
    private static final String TAG = "PhotoAdapter";
	private static final int DEFAULT_THUMB_WIDTH = 300;

    /**
     * Guards m_viewHoldersMap between the bus receiver, recycling and cleanup, each of which reads
     * or changes it inside this lock.
     */
    protected final Object m_viewHoldersMapLock = new Object();
    /**
     * Height from the previous calculation. Zero means no height has been recorded yet, so the
     * first calculation is stored without notifying the listener.
     */
    private int m_lastContentsHeight;
    private ContentHeightChangeListener m_contentHeightChangeListener;

    protected List<CommonPhoto> m_photos;
    protected Map<String,CommonPhoto> m_photosMap;
    protected RecyclerViewHolder.ClickListener m_clickListener;
    protected PhotoAdapterBusReceiver m_busReceiver = new PhotoAdapterBusReceiver();
    /**
     * Position drawn with the green border. The default of -1 matches no position, so no cell
     * shows it until setTriggeredPhotoIndex is called.
     */
    private int m_triggerIndex = -1;
    /**
     * Selection is keyed by each photo's High-size full URL. The photo ids of the same photos are
     * kept in m_selectedPhotoIds alongside it.
     */
    protected Set<String> m_selectedPhotos = new HashSet<>();
    protected Set<String> m_selectedPhotoIds = new HashSet<>();
    /**
     * Maps a photo id to the holder currently showing that photo, so a progress event for an
     * upload id can reach the right cell.
     */
    protected HashMap<String, PhotoViewHolder> m_viewHoldersMap = new HashMap<>();
    protected UploadPhotoClickListener m_uploadPhotoClickListener;

    public PhotoAdapter(final Context context, final InfinitelyScrollable infiniteScrollView,
                        final RecyclerViewHolder.ClickListener clickListener) {
        super(context, infiniteScrollView);
        m_clickListener = clickListener;
    }

    public void setUploadPhotoClickListener(final UploadPhotoClickListener uploadPhotoClickListener) {
        m_uploadPhotoClickListener = uploadPhotoClickListener;
    }

    /**
     * Until the receiver is registered, PhotoUploadProgressEvent posts never reach any cell.
     * Unregister again when the screen stops showing the grid.
     */
    public void registerForBusEvents() {
        BusProvider.get().register(m_busReceiver);
    }

    public void unregisterForBusEvents() {
        BusProvider.get().unregister(m_busReceiver);
    }

    /**
     * Detaches every holder from the map. Progress events then stop updating any cell until the
     * cells are bound again.
     */
    public void cleanAllPhotoViewHolders() {
        if (m_viewHoldersMap != null) {
            synchronized (m_viewHoldersMapLock) {
                for (PhotoViewHolder viewHolder : m_viewHoldersMap.values()) {
                    // Blanking the id stops a later bind or recycle from matching these holders
                    // against entries keyed by their old photo ids.
                    viewHolder.m_photoId = "";
                }
                m_viewHoldersMap.clear();
            }
        }
    }

    public interface UploadPhotoClickListener {
        public void onDeleteUploadPhotoClicked(final CommonPhoto photo);
        public void onRetryUploadPhotoClicked(final CommonPhoto photo);
    }

    public interface ContentHeightChangeListener {
        public void onContentsHeightChanged(int change, int newHeight);
    }

    private class PhotoAdapterBusReceiver {
        @Subscribe
        public void onUploadProgressEvent(final PhotoUploadProgressEvent busEvent) {
            Log.i(TAG, "(PROGRESS_DEBUG) PhotoAdapter onUpload Progress Event progress=" + busEvent.m_progressPercentage + "Photo id=" + busEvent.m_uploadPhotoId);
            PhotoViewHolder viewHolder = null;
            synchronized (m_viewHoldersMapLock) {
                // The lookup is made under the lock, but the view update below runs outside it. An
                // event for an id with no bound cell is dropped.
                viewHolder = m_viewHoldersMap.get(busEvent.m_uploadPhotoId);
            }
            if (viewHolder != null) {
                Log.i(TAG, "(PROGRESS_DEBUG) PhotoAdapter onUpload Progress Event progress, Got Progress holder ");
                boolean animate = true;
                // The event carries a whole percentage, so 45 becomes 0.45f for the progress view.
                float progress = busEvent.m_progressPercentage * 0.01f;
                // A zero or negative percentage jumps to the value without animating.
                if (busEvent.m_progressPercentage <= 0) animate = false;
                if (viewHolder.m_circularProgressView.getVisibility() != View.VISIBLE)
                    viewHolder.m_circularProgressView.setVisibility(View.VISIBLE);
                // animate only if the progress is higher than the last progress value
                if (viewHolder.m_circularProgressView.getCurrentDrawProgress() > progress) animate = false;
                viewHolder.m_circularProgressView.setProgressPercentage(progress, animate);
            }
        }
    }

    public void setContentHeightChangeListener(final ContentHeightChangeListener listener) {
        m_contentHeightChangeListener = listener;
    }

    /**
     * The caller's list is stored as it is, not copied. Changing that list later without calling a
     * notify method leaves the grid out of sync.
     */
    public void setPhotos(final List<CommonPhoto> photos) {
        m_photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Each click adds the photo to the selection or removes it, keeping the URL set and the id set
     * in step with each other.
     */
    public void toggleSelection(final int position) {
        String photoFullurl = m_photos.get(position).getFullUrl(PhotoSize.High);
        String photoId = m_photos.get(position).photo_id;
        if (!m_selectedPhotos.remove(photoFullurl)){
            // At most 100 photos can be selected. At the limit, a click on an unselected photo is
            // ignored, but the item is still refreshed.
            if(m_selectedPhotos.size() < 100){
                m_selectedPhotos.add(photoFullurl);
                m_selectedPhotoIds.add(photoId);
            }
        } else {
            m_selectedPhotoIds.remove(photoId);
        }
        notifyItemChanged(position);
    }

    public void unselectAll() {
        m_selectedPhotos.clear();
        m_selectedPhotoIds.clear();
        notifyDataSetChanged();
    }

    public int getSelectionCount() {
        return m_selectedPhotos.size();
    }

    /**
     * The copy comes from a HashSet, so the order of the URLs matches neither the grid order nor
     * the order of selection.
     */
    public ArrayList<String> getSelectedPhotos() {
        ArrayList<String> result = new ArrayList<>(m_selectedPhotos.size());
        for (String photoUrl : m_selectedPhotos) {
            result.add(photoUrl);
        }
        return result;
    }

    public List<String> getSelectedPhotoIds() {
        List<String> resultPhotoIds = new ArrayList<>(m_selectedPhotoIds.size());
        for (String photoId : m_selectedPhotoIds) {
            resultPhotoIds.add(photoId);
        }
        return resultPhotoIds;
    }

    /**
     * Rebuilds m_photosMap from the current list on every call, then resolves each selected id
     * against it. An id whose photo is no longer in m_photos yields a null entry.
     */
    public List<CommonPhoto> getSelectedEventPhotos() {
        List<CommonPhoto> selectedPhotos = new ArrayList<>();
        m_photosMap = new HashMap<>();

        for(CommonPhoto photo : m_photos) {
            m_photosMap.put(photo.photo_id, photo);
        }

        for(String photoId : m_selectedPhotoIds) {
            selectedPhotos.add(m_photosMap.get(photoId));
        }

        return selectedPhotos;
    }

    /**
     * m_itemHeight and m_loadingViewHeight come from the base adapter and stay null until it has
     * measured them; until then the height is 0.
     */
    public int calculateHeight() {
		int height = 0;
		if (m_itemHeight != null && m_photos != null) {
			int count = m_photos.size();
			// The row count rounds up for a partly filled row. For example, 7 photos give 7/3 = 2
			// full rows plus 1, so 3 rows; with an item height of 100 that makes 300.
			int rows = count / 3 + (count % 3 > 0 ? 1 : 0);
			// The loading view's height is added below the rows only while the base adapter
			// reports it should be shown.
			if (shouldShowLoadingView() && m_loadingViewHeight != null)
				height = m_loadingViewHeight;
			height += rows * m_itemHeight;
		}
		return height;
    }

    /**
     * Runs on every getItemCount2 call, so the listener can be told a change of 0. For example,
     * going from 300 to 400 reports a change of 100 and a new height of 400.
     */
    protected void checkLastContentsHeight() {
        int height = calculateHeight();
        if (m_lastContentsHeight != 0) {
            int change = height - m_lastContentsHeight;
            if (m_contentHeightChangeListener != null) {
                m_contentHeightChangeListener.onContentsHeightChanged(change, height);
            }
        }
        m_lastContentsHeight = height;
    }


	/**
	 * One grid cell. Its views are bound in the constructor through
	 * PhotoAdapter$PhotoViewHolder_ViewBinding.
	 */
	public static class PhotoViewHolder extends RecyclerViewHolder {
        /**
         * The id this holder is registered under in m_viewHoldersMap. It is null before the first
         * bind and blank after being recycled or cleaned.
         */
        public String m_photoId;
		@BindView(R.id.photo) public ImageView m_photo;
		@BindView(R.id.pending_approval) public View m_pendingApproval;
		@BindView(R.id.selected_border) public View m_selectedBorder;
		@BindView(R.id.selected_green_border) public View m_selectedGreenBorder;
		@BindView(R.id.play_button_image) public ImageView m_playButtonImage;
		@BindView(R.id.stories_icon) public ImageView m_storiesIcon;
		@BindView(R.id.upload_photo_layout) public RelativeLayout m_uploadPhotoLayout;
		@BindView(R.id.upload_waiting_image) public ImageView m_uploadWaitingImage;
		@BindView(R.id.upload_retry_button) public ImageButton m_uploadRetryButton;
		@BindView(R.id.upload_cancel_button) public ImageButton m_cancelUploadButton;
        @BindView(R.id.circular_progress_view) public CircularProgressView m_circularProgressView;
        public String m_localPhotoPath;

		public PhotoViewHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}


    /**
     * Only affects the next bind, because nothing is notified here. Callers need to refresh the
     * grid themselves.
     */
    public void setTriggeredPhotoIndex(final int triggeredPhotoIndex) {
        m_triggerIndex = triggeredPhotoIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        final View v = m_inflater.inflate(R.layout.detail_photo_item, parent, false);
		return new PhotoViewHolder(v);
	}

    /**
     * Local items have no selection state: the selection border is always hidden here, whatever is
     * in m_selectedPhotos.
     */
    protected void bindLocalPhoto(final PhotoViewHolder photoViewHolder, final LocalPhoto photo) {
        photoViewHolder.m_localPhotoPath = photo.getThumbUrl();
        // Clears the previous photo left in a reused holder, so it does not show while Picasso
        // loads the new image.
        photoViewHolder.m_photo.setImageBitmap(null);
        if (photo.isVideo()) {
            if ( !TextUtils.isEmpty(photo.videoThumbId)) {
                // The video thumbnail id is appended to the MediaStore video URI as a number. An
                // id that is not numeric throws NumberFormatException here.
                Picasso.with(m_context).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,   Long.parseLong(photo.videoThumbId) )).resize(200, 200).centerCrop().into(photoViewHolder.m_photo);
            }
            photoViewHolder.m_playButtonImage.setVisibility(View.VISIBLE);
            photoViewHolder.m_storiesIcon.setVisibility(View.GONE);
        } else {
            String photoUri = "file:" + photo.getThumbUrl();
            // fit() waits until the ImageView has been measured and then scales the file thumbnail
            // to its size with a centre crop.
            Picasso.with(m_context).load(photoUri).centerCrop().fit().into(photoViewHolder.m_photo);
            photoViewHolder.m_playButtonImage.setVisibility(View.GONE);
            photoViewHolder.m_storiesIcon.setVisibility(View.GONE);
        }
        photoViewHolder.m_pendingApproval.setVisibility(View.GONE);
        photoViewHolder.m_selectedBorder.setVisibility(View.GONE);

        // Only upload items show the overlay. Its progress ring is shown only while uploading and
        // is hidden in every other state.
        if (photo instanceof UploadPhoto) {
            UploadPhoto uphoto = (UploadPhoto)photo;
            photoViewHolder.m_uploadPhotoLayout.setVisibility(View.VISIBLE);
            updateUIForUploadState(photoViewHolder, uphoto.state);
            if (uphoto.state == UploadPhotoState.UploadPhotoStateUploading) {
                updateUploadProgressForViewHolder(photoViewHolder, uphoto.uploadProgress);
            } else {
                clearUploadProgress(photoViewHolder);
            }
        } else {
            photoViewHolder.m_uploadPhotoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The Small size is shown in the grid, while the High-size URL is used for the selection
     * check, matching the key that toggleSelection stores.
     */
    protected void bindRemotePhoto(final PhotoViewHolder photoViewHolder, final BasePhoto photo) {
        String photoUri = photo.getFullUrl(PhotoSize.Small);
        Picasso.with(m_context).load(photoUri).into(photoViewHolder.m_photo);
        photoViewHolder.m_uploadPhotoLayout.setVisibility(View.INVISIBLE);
        photoViewHolder.m_pendingApproval.setVisibility(View.GONE);
        photoViewHolder.m_selectedBorder.setVisibility(m_selectedPhotos.contains(photo.getFullUrl(PhotoSize.High)) ? View.VISIBLE : View.GONE);
        // The story check comes before the video check, so a story that is also a video gets the
        // story icon and no play button.
        if (photo.isStory()) {
            photoViewHolder.m_playButtonImage.setVisibility(View.GONE);
            photoViewHolder.m_storiesIcon.setVisibility(View.VISIBLE);

            // decide what icon to use
            StoryDictationType dictationType = photo.getStoryDictationType();
            if (dictationType == StoryDictationType.VIDEO) {
                photoViewHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon);
            } else if (dictationType == StoryDictationType.AUDIO) {
                photoViewHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon_orange);
            } else {
                photoViewHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon_blue);
            }
        } else if (photo.isVideo()) {
            photoViewHolder.m_playButtonImage.setVisibility(View.VISIBLE);
            photoViewHolder.m_storiesIcon.setVisibility(View.GONE);
        } else {
            photoViewHolder.m_playButtonImage.setVisibility(View.GONE);
            photoViewHolder.m_storiesIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Unless the position holds a null or an unknown photo type, the holder is registered in the
     * map before the photo is rendered, so progress events can find it straight away.
     */
    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, final int position) {
		PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        if (m_photos.get(position) == null) {
            Log.e(TAG, "Error: No item found at position: " + position);
            return;
        }

        final CommonPhoto photo = m_photos.get(position);
        // Removes the holder's old id only if the map still points at this holder. Another holder
        // may have taken over that id since, and it must keep its entry.
        if (photoViewHolder.m_photoId != null && m_viewHoldersMap.get(photoViewHolder.m_photoId) == photoViewHolder) {
            m_viewHoldersMap.remove(photoViewHolder.m_photoId);
        }
        photoViewHolder.m_photoId = photo.getId();
        Log.i(TAG, "(PROGRESS_DEBUG) PhotoAdapter Bind viewholder with ID:" + photo.getId());
        m_viewHoldersMap.put(photoViewHolder.m_photoId, photoViewHolder);
        if (photo instanceof BasePhoto) {
            bindRemotePhoto(photoViewHolder, (BasePhoto) photo);
        } else if (photo instanceof LocalPhoto) {
            bindLocalPhoto(photoViewHolder, (LocalPhoto) photo);
        } else {
            Log.e(TAG, "ERROR: Binding photo of unknown class type");
            return;
        }

        // The trigger border is set here for both remote and local photos, after the type-specific
        // binding.
        photoViewHolder.m_selectedGreenBorder.setVisibility(m_triggerIndex == position ? View.VISIBLE : View.GONE);
        photoViewHolder.setClickListener(m_clickListener);
        // The click listeners capture the photo being bound now, so a reused holder always reports
        // the item it currently shows.
        photoViewHolder.m_cancelUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_uploadPhotoClickListener != null) {
                    m_uploadPhotoClickListener.onDeleteUploadPhotoClicked(photo);
                }
            }
        });
        photoViewHolder.m_uploadRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_uploadPhotoClickListener != null) {
                    m_uploadPhotoClickListener.onRetryUploadPhotoClicked(photo);
                }
            }
        });
    }

    @Override
    public int getItemCount2() {
    	// The height check runs here because the RecyclerView asks for the item count whenever the
    	// data may have changed.
    	checkLastContentsHeight();
        return (m_photos != null) ? m_photos.size() : 0;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Unregisters the holder so a late progress event cannot draw onto a cell that will be
        // reused for another photo.
        if (holder instanceof PhotoViewHolder) {
            synchronized (m_viewHoldersMapLock) {
                m_viewHoldersMap.remove(((PhotoViewHolder) holder).m_photoId);
            }
            ((PhotoViewHolder) holder).m_photoId = "";
        }
    }

    /**
     * The Waiting state shows the waiting image and the cancel button on blue. The Failed state
     * shows the retry and cancel buttons on red.
     */
    protected void updateUIForUploadState(final PhotoViewHolder photoViewHolder, final UploadPhotoState newState) {

        if (newState == UploadPhotoState.UploadPhotoStateWaiting) {
            photoViewHolder.m_uploadWaitingImage.setVisibility(View.VISIBLE);
            photoViewHolder.m_uploadRetryButton.setVisibility(View.GONE);
            photoViewHolder.m_cancelUploadButton.setVisibility(View.VISIBLE);
            photoViewHolder.m_uploadPhotoLayout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.upload_cover_blue));
        } else if (newState == UploadPhotoState.UploadPhotoStateFailed){
            photoViewHolder.m_uploadWaitingImage.setVisibility(View.GONE);
            photoViewHolder.m_uploadRetryButton.setVisibility(View.VISIBLE);
            photoViewHolder.m_cancelUploadButton.setVisibility(View.VISIBLE);
            photoViewHolder.m_uploadPhotoLayout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.upload_cover_red));
        } else {
            // Any other state, uploading included, shows the retry button, hides cancel and uses
            // the blue cover.
            photoViewHolder.m_uploadWaitingImage.setVisibility(View.GONE);
            photoViewHolder.m_uploadRetryButton.setVisibility(View.VISIBLE);
            photoViewHolder.m_cancelUploadButton.setVisibility(View.GONE);
            photoViewHolder.m_uploadPhotoLayout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.upload_cover_blue));
        }
    }

    /**
     * Hides the ring with INVISIBLE rather than GONE, so the layout keeps its space.
     */
    public void clearUploadProgress(final PhotoViewHolder viewHolder) {
        viewHolder.m_circularProgressView.setVisibility(View.INVISIBLE);
    }
    public void updateUploadProgressForViewHolder(final PhotoViewHolder viewHolder, final float progress) {
        // The value is passed to the view as it is. It animates only when positive and not lower
        // than what the ring already shows.
        boolean animate = (progress > 0)?true:false;

        viewHolder.m_circularProgressView.setVisibility(View.VISIBLE);
        // animate only if the progress is higher than the last progress value
        if (viewHolder.m_circularProgressView.getCurrentDrawProgress() > progress) animate = false;
        viewHolder.m_circularProgressView.setProgressPercentage(progress, animate);
    }

    /**
     * Changes only the overlay's buttons and colour. The progress ring is left as it is.
     */
    public void updateUploadState(final PhotoViewHolder viewHolder, final UploadPhotoState photoState) {
        updateUIForUploadState(viewHolder, photoState);
    }

}
