/*
 * Shows a captured photo for review before it is kept or skipped. The host supplies the bitmap, a
 * listener and optionally a geofilter fetcher with the filter index used at capture. Once the
 * views exist, the bitmap is displayed and the filter overlay is set up. Approving a drawing
 * replaces the preview bitmap and hides the overlay. Keeping bakes in a changed filter, writes an
 * altered bitmap to a new file, reports the file name and pops back. Detaching recycles the bitmap
 * and notifies the listener.
 */
package com.zennerix.activity.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.data.datafetchers.geofilters.AvailableGeofiltersDataFetcher;
import com.zennerix.ppdrawing.PPDrawing;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;

import java.io.File;

public class CameraPhotoPreviewFragment extends PPFragment implements PPDrawing.PPDrawingListener {
    private static final String TAG = "CameraPhotoPreviewFragment";

    /**
     * Holds the same string the extra injector reads into m_photoFilename.
     */
    protected static final String ARG_PHOTO_FILENAME = "photo_filename";

    @BindView(R.id.draw_view_container)
    RelativeLayout m_drawContainerView;
    @BindView(R.id.geofilter_overlay_swipe_view)
    GeofilterOverlaySwipeView m_geofilterSwipeView;
    @BindView(R.id.snapshot_preview_image_view)
    ImageView m_photoPreviewImageView;
    @BindView(R.id.draw_button)
    ImageButton m_drawButton;

    /**
     * Starts as the injected argument. It is replaced by the saved file's name when keeping writes
     * an edited bitmap.
     */
    String m_photoFilename;

    /**
     * Set by the host through setPreviewBitmap and replaced after drawing or a filter change. It
     * is recycled in onDetach and when a filtered copy replaces it on keep.
     */
    protected Bitmap m_previewBitmap;

    /**
     * Set when a drawing is approved or a changed filter is baked in. It decides whether keeping
     * writes a new file.
     */
    protected boolean m_imageDrawnTo;

    // The Geofilter that was applied at the time the user took the photo
    protected int m_initialGeofilterIndex;

    // The GeofilterDataFetcher that was applied at the time the user took the photo
    private AvailableGeofiltersDataFetcher m_initialGeofiltersDataFetcher;

    /**
     * May be null; every callback checks it first.
     */
    CameraPhotoPreviewFragmentListener m_cameraPhotoPreviewListener;

    public interface CameraPhotoPreviewFragmentListener {
        // Called when the preview fragment is detached
        void onCameraPhotoPreviewClosed();

        void onKeepPhotoClicked(final String previewFilename, final boolean isVideo, final boolean imageWasDrawnTo);
    }

    /**
     * Returns a CameraPhotoPreviewFragment that will be displaying the given filename.
     */
    public static CameraPhotoPreviewFragment newInstance(final String photoFilename) {
        CameraPhotoPreviewFragment fragment = new CameraPhotoPreviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_FILENAME, photoFilename);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_preview;
    }

    /**
     * The bitmap and fetcher may be handed over before the views exist. These calls apply them now
     * that the views are bound. A bitmap set after this point is not displayed by loadPhoto.
     */
    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        loadPhoto();
        setupGeofilterView();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    /**
     * The image view is cleared before the bitmap is recycled, so the view is never left showing
     * recycled pixels.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Loaded photo. Purge it from memory
        if (m_previewBitmap != null) {
            m_photoPreviewImageView.setImageDrawable(null);
            m_previewBitmap.recycle();
        }

        // Let the listener know that the preview has closed.
        if (m_cameraPhotoPreviewListener != null) {
            m_cameraPhotoPreviewListener.onCameraPhotoPreviewClosed();
        }
    }

    @Override
    public void onDrawingViewClosed() {
    }

    /**
     * When the filter overlay is visible, drawing starts from a filtered copy of the preview. If
     * filtering returns null, it falls back to the unfiltered bitmap.
     */
    protected void showDrawView() {
        Bitmap bitmap = m_previewBitmap;

        if (m_geofilterSwipeView.getVisibility() == View.VISIBLE) {
            Bitmap filterBitmap = m_geofilterSwipeView.applyGeofilterToBitmapBlocking(m_previewBitmap);
            if (filterBitmap != null) {
                bitmap = filterBitmap;
            }
        }

        PPDrawing.initiateDrawingViewInsideLayout(getActivity(), m_drawContainerView, bitmap, this);
    }

    /**
     * May be called before or after the views are bound. If the overlay view exists, setup runs
     * now; otherwise onViewCreated runs it.
     */
    public void setGeofilterDataFetcher(final AvailableGeofiltersDataFetcher fetcher, final int initialFilterIndex) {
        m_initialGeofilterIndex = initialFilterIndex;
        m_initialGeofiltersDataFetcher = fetcher;

        if (m_geofilterSwipeView != null) {
            setupGeofilterView();
        }
    }

    public void setCameraPhotoPreviewListener(final CameraPhotoPreviewFragmentListener listener) {
        m_cameraPhotoPreviewListener = listener;
    }

    public void setPreviewBitmap(final Bitmap bitmap) {
        m_previewBitmap = bitmap;
    }

    /**
     * Needs both the overlay view and a fetcher. Without either, it returns and the overlay is not
     * made visible.
     */
    private void setupGeofilterView() {
        if ((m_geofilterSwipeView == null) || (m_initialGeofiltersDataFetcher == null)) {
            return;
        }

        m_geofilterSwipeView.setup(m_initialGeofiltersDataFetcher, m_initialGeofilterIndex);
        m_geofilterSwipeView.setVisibility(View.VISIBLE);
    }

    private void loadPhoto() {
        if (m_previewBitmap != null) {
            m_photoPreviewImageView.setImageBitmap(m_previewBitmap);
        }
    }

    /**
     * The drawn bitmap already contains any filter applied in showDrawView, so the overlay is
     * hidden to keep it from appearing on top a second time.
     */
    @Override
    public void onDrawingApproved(final Bitmap bitmap) {
        m_geofilterSwipeView.setVisibility(View.GONE);
        m_imageDrawnTo = true;
        m_previewBitmap = bitmap;
        m_photoPreviewImageView.setImageBitmap(bitmap);
    }

    ////////////////////////////////////////////
    /// Click Handling: Buttons / Tapping
    ////////////////////////////////////////////
    @OnClick(R.id.draw_button)
    public void onDrawClicked(final View button) {
        showDrawView();
    }

    @OnClick(R.id.keep_button_layout)
    public void onKeepButtonClicked() {
        // Everything up to the listener call is skipped when no listener is set, but the fragment
        // still pops back.
        if (m_cameraPhotoPreviewListener != null) {

            // If the filter is visible and was changed since the photo was taken, apply it now.
            if (m_geofilterSwipeView.getVisibility() == View.VISIBLE) {
                // For example, if the photo was taken with filter index 2 and the user swiped to
                // index 3, filter 3 is drawn into a new bitmap and the old one is recycled. If the
                // index is still 2, nothing is applied here.
                if (m_geofilterSwipeView.getCurrentGeofilterIndex() != m_initialGeofilterIndex) {
                    Bitmap bmp = m_geofilterSwipeView.applyGeofilterToBitmapBlocking(m_previewBitmap);
                    if (bmp != null) {
                        m_previewBitmap.recycle();
                        m_previewBitmap = bmp;
                        m_imageDrawnTo = true;
                    }
                }
            }

            // If the image has been drawn on, or the Geofilter has been changed, save the result to disk
            if (m_imageDrawnTo) {
                // The new name is adopted only when saving returns a path that exists on disk.
                // Otherwise the original filename is reported, even though m_imageDrawnTo is true.
                String filename = ImageUtil.saveBitmapToFileSystem(m_previewBitmap);
                if ((filename != null) && (new File(filename).exists())) {
                    m_photoFilename = filename;
                }
            }

            // Tell the listener that the user has chosen to keep the photo they have taken.
            m_cameraPhotoPreviewListener.onKeepPhotoClicked(m_photoFilename, false, m_imageDrawnTo);
        }
        // Pops back whether or not a listener was set.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.skip_button_layout)
    public void onSkipButtonClicked() {
        // No keep callback is sent. The listener hears about the close only through onDetach.
        getActivity().onBackPressed();
    }
}
