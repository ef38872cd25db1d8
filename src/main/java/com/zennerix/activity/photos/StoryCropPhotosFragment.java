/*
 * Lists a story's photos and videos for cropping, trimming, reordering and deletion. onCreate
 * decodes the photo JSON from the arguments and pairs each photo with its crop state saved in the
 * story session, or with a fresh unmodified one, giving two lists with matching indices. The first
 * onResume hands both lists to the adapter. Clicks open the crop or trim editor through the
 * hosting activity, and onCropResult or onTrimResult write the result to the item at the stored
 * index and save it to the session. Drag reorders and deletions from the adapter are applied to
 * both lists and announced on the event bus.
 */
package com.zennerix.activity.photos;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.f2prateek.dart.InjectExtra;
import com.google.gson.reflect.TypeToken;
import com.zennerix.R;
import com.zennerix.busevents.story_events.StoryPhotoChangedPositionEvent;
import com.zennerix.busevents.story_events.StoryPhotoRemovedEvent;
import com.zennerix.model.CropImageState;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.stories.StorySessionHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StoryCropPhotosFragment extends PhotosFragment implements
    StoryCropPhotoAdapter.StoryCropEventPhotoListener {

    @InjectExtra(ARG_PHOTOS_JSON)
    String m_photosJson;

    private static final String TAG = StoryCropPhotosFragment.class.getSimpleName();

    private ArrayList<Responses.CommonPhoto> m_photos;
    private ArrayList<StoryCropPhoto> m_cropPhotos;
    private int m_cropIndex;
    private StoryCropPhotosListener m_cropPhotosListener;
    private boolean m_photosInitialized;
    private boolean m_dataFilled;
    private int m_defaultItemSeconds;

    protected static final String ARG_PHOTOS_JSON = "PHOTOS_JSON";

    /**
     * The JSON is stored under the same key the extra injector reads into m_photosJson.
     */
    public static PhotosFragment newInstance(final String photosJson) {
        PhotosFragment f = new StoryCropPhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTOS_JSON, photosJson);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, the field stays null and clicks do
        // nothing.
        if (activity instanceof StoryCropPhotosListener) {
            m_cropPhotosListener = (StoryCropPhotosListener)activity;
        }

        // Registering here and unregistering in onDetach limits bus delivery to the attached
        // lifetime.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_cropPhotosListener = null;
        BusProvider.get().unregister(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The element type comes from getTypeTokenForPhotos, which subclasses can override; here
        // it is LocalPhoto.
        m_photos = GsonUtil.fromJson(m_photosJson, getTypeTokenForPhotos().getType());
        // Entries are matched by photo id. A saved session entry replaces the fresh one, so
        // earlier crops survive reopening. m_cropPhotos ends with the same size and order as
        // m_photos.
        HashMap<String, StoryCropPhoto> cropPhotoMap = StorySessionHelper.sharedInstance().getStoryCropPhotoMap();
        m_cropPhotos = new ArrayList<>(m_photos.size());
        for (Responses.CommonPhoto curPhoto : m_photos) {
            if (cropPhotoMap.containsKey(curPhoto.getId())) {
                m_cropPhotos.add(cropPhotoMap.get(curPhoto.getId()));
            } else {
                StoryCropPhoto cropPhoto = new StoryCropPhoto();
                cropPhoto.photo = curPhoto;
                cropPhoto.modified = false;
                m_cropPhotos.add(cropPhoto);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh isn't available in this fragment
                m_swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The bottom padding is replaced by this dimension, not added to, so the last row can
        // scroll clear of that strip.
        final int bottomMargin = getResources().getDimensionPixelSize(R.dimen.stories_crop_bottom_bar_height);

        m_recyclerView.setPadding(m_recyclerView.getPaddingLeft(),
            m_recyclerView.getPaddingTop(),
            m_recyclerView.getPaddingRight(),
            bottomMargin);

        m_bottomTrashLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is filled once per fragment instance, not on every resume.
        if (!m_photosInitialized) {
            m_photosInitialized = true;
            requestNextPage(false);
        }
    }

    protected TypeToken getTypeTokenForPhotos() {
        return new TypeToken<ArrayList<LocalPhoto>>(){};
    }

    private void fillAdapter() {
        m_swipeRefreshLayout.setRefreshing(false);
        // The adapter wiring runs later on the UI thread; until it runs, the adapter has no parent
        // views, so a long press must not start a drag before then.
        m_recyclerView.post(new Runnable() {
            @Override
            public void run() {
                m_swipeRefreshLayout.setRefreshing(false);
                ((StoryCropPhotoAdapter)m_photoAdapter).setPhotoCropListener(StoryCropPhotosFragment.this);
                ((StoryCropPhotoAdapter)m_photoAdapter).setParentRecyclerView(m_recyclerView);
                ((StoryCropPhotoAdapter)m_photoAdapter).setParentSwipeRefreshLayout(m_swipeRefreshLayout);
                ((StoryCropPhotoAdapter)m_photoAdapter).setCropPhotos(m_cropPhotos, m_photosContentLayout);
                m_photoAdapter.setPhotos(m_photos);
                m_photoAdapter.setLoadingViewDisabled(false);
                m_photoAdapter.notifyDataSetChanged();
            }
        });
        m_recyclerView.invalidate();
    }

    @Override
    protected PhotoAdapter initializePhotoAdapter() {
        // The fragment serves as both the scroll listener and the short-click listener.
        return new StoryCropPhotoAdapter(getActivity(), this, this);
    }

    public void onCropResult(final RectF percentageCropRect,
                             final double durationSeconds,
                             final CropImageState state,
                             final float bitmapRotation,
                             final boolean orientationSwapped,
                             final int defaultItemSeconds) {
        // A non-positive default keeps the previous one.
        if (defaultItemSeconds > 0) {
            m_defaultItemSeconds = defaultItemSeconds;
        }

        // m_cropIndex is the index set by onClick when the editor was opened. The result marks
        // that item modified, stores the crop values and saves the item to the session helper
        // whose map onCreate reads.
        if (m_cropIndex < 0 || m_cropIndex >= m_cropPhotos.size()) {
            Log.e(TAG, "The crop index is outside the range of valid photos");
        } else {
            final StoryCropPhoto cropPhoto = m_cropPhotos.get(m_cropIndex);
            cropPhoto.modified = true;
            cropPhoto.cropRect = percentageCropRect;
            cropPhoto.imageDisplaySeconds = durationSeconds;
            cropPhoto.cropState = state;
            cropPhoto.bitmapRotation = bitmapRotation;
            cropPhoto.orientationSwapped = orientationSwapped;
            m_photoAdapter.notifyDataSetChanged();
            StorySessionHelper.sharedInstance().addStoryCropPhoto(cropPhoto);
        }
    }

    public void onTrimResult(final double startMs, final double endMs) {
        if (m_cropIndex < 0 || m_cropIndex >= m_cropPhotos.size()) {
            Log.e(TAG, "The crop index is outside the range of valid photos");
        } else {
            final StoryCropPhoto cropPhoto = m_cropPhotos.get(m_cropIndex);
            cropPhoto.modified = true;
            cropPhoto.trimStart = startMs;
            cropPhoto.trimEnd = endMs;
            // For example, trimStart 1500 and trimEnd 4500 give 3000.
            cropPhoto.videoDurationSeconds = cropPhoto.trimEnd - cropPhoto.trimStart;
            m_photoAdapter.notifyDataSetChanged();
            StorySessionHelper.sharedInstance().addStoryCropPhoto(cropPhoto);
        }
    }

    /**
     * These base-class hooks are left empty, because the list comes entirely from the arguments,
     * with no paging, refresh or count reporting.
     */
    @Override
    protected void getOfflineResults() {
    }

    @Override
    protected void postPhotoCountChangedEvent(int photoCount) {
    }

    @Override
    protected void updatePhotosAvailable() {
    }

    @Override
    protected void notifyListenerPhotoClicked(final int index) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        // position indexes m_cropPhotos directly, so it must be valid for that list even when no
        // listener is attached.
        StoryCropPhoto cropPhoto = m_cropPhotos.get(position);
        if (m_cropPhotosListener != null) {
            m_cropIndex = position;
            // Stored trim bounds are passed only when trimEnd is positive, and the display
            // duration only when it is positive; otherwise null is passed.
            if (cropPhoto.photo.isVideo()) {
                Double mVideoStartMs = null, mVideoEndMs = null;
                if (cropPhoto.trimEnd > 0) {
                    mVideoStartMs = cropPhoto.trimStart;
                    mVideoEndMs = cropPhoto.trimEnd;
                }
                m_cropPhotosListener.openVideoTrim(position, cropPhoto.photo, mVideoStartMs, mVideoEndMs);
            } else {
                Double displaySeconds = null;
                if (cropPhoto.imageDisplaySeconds > 0) {
                    displaySeconds = cropPhoto.imageDisplaySeconds;
                }
                m_cropPhotosListener.openPhotoCrop(
                    position,
                    cropPhoto.photo,
                    displaySeconds,
                    cropPhoto.cropState,
                    m_defaultItemSeconds);
            }
        }
    }

    @Override
    protected void requestNextPage(boolean clearExisting) {
        // Every page request rebuilds the adapter from the lists already held.
        fillAdapter();
    }

    @Override
    public void onPhotoIndexChanged(final int oldIndex, final int newIndex) {
        // Moves the entry in both lists by removing it and then inserting it at newIndex. For
        // example, (1, 3) on A B C D E gives A C D B E, which matches the adapter's moved row.
        final StoryCropPhoto cropPhoto = m_cropPhotos.get(oldIndex);
        final Responses.CommonPhoto photo = m_photos.get(oldIndex);
        m_cropPhotos.remove(oldIndex);
        m_photos.remove(oldIndex);
        m_cropPhotos.add(newIndex, cropPhoto);
        m_photos.add(newIndex, photo);

        BusProvider.get().post(new StoryPhotoChangedPositionEvent(oldIndex, newIndex, cropPhoto.photo));
    }

    @Override
    public void onPhotoIndexDeleted(final int deletedIndex) {
        // Drops the entry from both lists and posts the index and photo. The adapter shares
        // m_cropPhotos, so its count shrinks on its next query.
        final StoryCropPhoto cropPhoto = m_cropPhotos.get(deletedIndex);
        m_cropPhotos.remove(deletedIndex);
        m_photos.remove(deletedIndex);
        BusProvider.get().post(new StoryPhotoRemovedEvent(deletedIndex, cropPhoto.photo));
    }

    /**
     * Implemented by the hosting activity to open the photo crop or video trim editor for the
     * given index.
     */
    public interface StoryCropPhotosListener {
        void openPhotoCrop(final int photoIndex,
                           final Responses.CommonPhoto photo,
                           final Double desiredDisplayDurationSeconds,
                           final CropImageState initialState,
                           final int defaultItemSeconds);

        void openVideoTrim(final int photoIndex,
                           final Responses.CommonPhoto photo,
                           final Double desiredStartMs,
                           final Double desiredEndMs);
    }
}
