/*
 * Loads a photo into a LoadingImageView, either from a server photo described by JSON or from a
 * local path, then lays a crop overlay over it. The flow runs from onViewCreated to initViews,
 * which queues the image; onBitmapLoaded then posts postImageLoaded, which builds a rectangular or
 * circular CropView from m_cropType. Zoom reports reach onImageScaled, which resizes the overlay's
 * crop area. Touches on the overlay are forwarded back to the image so it can still be panned.
 * Pressing crop turns the overlay rectangle into percentages of the displayed image and hands them
 * to the host Listener.
 */
package com.zennerix.activity.media_editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ortiz.touch.TouchImageView;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.LoadingImageView;
import com.zennerix.view.crop.CircularCropView;
import com.zennerix.view.crop.CropView;
import com.zennerix.view.crop.RectangularCropView;

public class ImageCropFragment extends PPFragment implements LoadingImageView.OnBitmapLoadedListener, LoadingImageView.LoadingImageViewListener, CropView.CropViewTouchEventListener
{
    private static final String TAG = ImageCropFragment.class.getSimpleName();

    protected static final String ARG_PHOTO_JSON = "photo_json";
    protected static final String ARG_IMAGE_PATH = "image_path";
    protected static final String ARG_CROP_TYPE = "crop_type";

    protected Responses.CommonPhoto m_photo;
    protected String m_photoJson;
    protected String m_imagePath;
    /**
     * Holds a CropView.CropType ordinal, which postImageLoaded compares against those ordinals.
     * Any value that is not one of the rectangular types gives a circular overlay.
     */
    protected Integer m_cropType;

    @BindView(R.id.crop_photo) protected LoadingImageView m_photoLoadingView;
    @BindView(R.id.image) protected ImageView m_photoImageView;
    @BindView(R.id.crop_overlay_layout) protected RelativeLayout m_cropOverlayLayout;
    protected Listener m_listener;
    protected CropView m_cropView;

    /**
     * Stores the last scale reported by onImageScaled. A scale that arrives before the overlay
     * exists can then be applied once postImageLoaded creates it.
     */
    protected float m_lastImageScale;

    /**
     * Inverts the view's isLandscape in isAdjustedPhotoLandscape. That result decides whether the
     * overlay is built for landscape and whether the crop rectangle is rotated.
     */
    protected boolean m_swapOrientation;

    public interface Listener
    {
        /**
         * The host activity implements this, as checked in onAttach. It receives the crop
         * rectangle, the bitmap rotation and the percentage values.
         */
        void onCropSelected(float left, float top, float right, float bottom, int bitmapRotation, float percentageLeft, float percentageTop, float percentageRight, float percentageBottom);
    }

    public static ImageCropFragment newInstance(int cropType, String photoJson, String imagePath)
    {
        ImageCropFragment fragment = new ImageCropFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CROP_TYPE, cropType);
        args.putString(ARG_PHOTO_JSON, photoJson);
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement Listener or attaching throws. onDetach drops the reference
        // again, so a click after detaching falls through the null check in onCropButtonClicked.
        if (!(context instanceof Listener))
            throw new RuntimeException("ImageCropActivity must extend Activity");
        m_listener = (ImageCropFragment.Listener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        m_listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Empty or null JSON skips parsing, so m_photo stays null and initViews loads the local
        // image path instead.
        if (!TextUtils.isEmpty(m_photoJson))
            m_photo = generatePhotoFromJson(m_photoJson);
        initViews();
    }

    protected int getLayoutId()
    {
        return R.layout.fragment_image_crop;
    }

    protected Responses.CommonPhoto generatePhotoFromJson(String photoJson)
    {
        return GsonUtil.fromJson(m_photoJson, Responses.BasePhoto.class);
    }

    private void initViews()
    {
        m_photoLoadingView.setOnBitmapLoadedListener(this);
        m_photoLoadingView.setListener(this);

        if (m_photo != null)
        {
            // A server photo is loaded at its Large size URL; otherwise the local path is queued.
            // startQueue then begins loading, and the listeners registered above receive the
            // results.
            m_photoLoadingView.queue(m_photo.getFullUrl(Responses.PhotoSize.Large));
        }
        else
        {
            m_photoLoadingView.queue(m_imagePath);
        }
        m_photoLoadingView.startQueue();
    }

    /**
     * Maps the overlay's crop rectangle, given in container pixels, to percentages of the image as
     * currently displayed. The image is first scaled to cover the container, then multiplied by
     * the current zoom, and the normalized offset places it within the container. For example,
     * take a container of 1000x2000, a bitmap of 500x500, zoom 1 and offset (0.5, 0.5). The cover
     * scale of 4 gives a 2000x2000 image with its top-left at (500, 0), so a crop of (100, 200,
     * 900, 1800) becomes (30, 10, 70, 90).
     */
    @SuppressWarnings("SuspiciousNameCombination")
    protected RectF adjustedCropRectToImageScale()
    {
        final SizeF containerSizeF = m_photoLoadingView.getViewSize();
        RectF localSelectCropRect = m_cropView.getCropRect();
        PointF normalizedCenter = m_photoLoadingView.getCurrentOffset();
        float screenScale = m_photoLoadingView.getCurrentScale();
        SizeF bitmapSizeF = m_photoLoadingView.getBitmapSize();

        float screenMult = 1.0f;

        float previewWidthAccountForScaledPhotoSize = bitmapSizeF.getWidth();
        float previewHeightAccountForScaledPhotoSize = bitmapSizeF.getHeight();

        float initialImageScale = Math.max(containerSizeF.getWidth() / previewWidthAccountForScaledPhotoSize, containerSizeF.getHeight() / previewHeightAccountForScaledPhotoSize);
        SizeF imageSizeWithInitialScale = new SizeF(previewWidthAccountForScaledPhotoSize * initialImageScale, previewHeightAccountForScaledPhotoSize * initialImageScale);
        SizeF newSize = new SizeF(imageSizeWithInitialScale.getWidth() * screenScale, imageSizeWithInitialScale.getHeight() * screenScale);

        float tx = newSize.getWidth() / 2f;
        float py = newSize.getHeight() / 2f;
        float bwx = (normalizedCenter.x - .5f) * newSize.getWidth();
        float hbby = (normalizedCenter.y - .5f) * newSize.getHeight();
        // This works out to normalizedCenter times the scaled size, which is the image point shown
        // at the container's center.
        PointF imageCenterCoordinates = new PointF(tx + bwx, py + hbby);

        // Subtracting half the container size gives the image coordinate of the container's
        // top-left corner. The overlay's local rectangle is offset by that point.
        float left = imageCenterCoordinates.x - containerSizeF.getWidth() / 2f;
        float top = imageCenterCoordinates.y - containerSizeF.getHeight() / 2f;

        RectF fullCropRect_selectRegion = new RectF();
        fullCropRect_selectRegion.left = (screenMult * (left + localSelectCropRect.left)) / newSize.getWidth() * 100f;
        fullCropRect_selectRegion.top = (screenMult * (top + localSelectCropRect.top)) / newSize.getHeight() * 100f;
        fullCropRect_selectRegion.right = (screenMult * (left + localSelectCropRect.right)) / newSize.getWidth() * 100f;
        fullCropRect_selectRegion.bottom = (screenMult * (top + localSelectCropRect.bottom)) / newSize.getHeight() * 100f;

        // For a landscape-adjusted photo the rectangle is turned a quarter turn by mapping (x, y)
        // to (y, 100 - x). With (30, 10, 70, 90), whose width is 40 and height is 80, the result
        // is (10, 30, 90, 70).
        if (isAdjustedPhotoLandscape())
        {
            float full = 100f;
            float width = fullCropRect_selectRegion.right - fullCropRect_selectRegion.left;
            float height = fullCropRect_selectRegion.bottom - fullCropRect_selectRegion.top;
            float left_ = fullCropRect_selectRegion.top;
            float top_ = full - (fullCropRect_selectRegion.left + width);
            fullCropRect_selectRegion.left = left_;
            fullCropRect_selectRegion.top = top_;
            fullCropRect_selectRegion.right = left_ + height;
            fullCropRect_selectRegion.bottom = top_ + width;
        }

        return fullCropRect_selectRegion;
    }

    protected boolean isAdjustedPhotoLandscape()
    {
        // True when exactly one of m_swapOrientation and the view's isLandscape holds.
        return m_swapOrientation != m_photoLoadingView.isLandscape();
    }

    /**
     * Divides each edge of the rectangle from adjustedCropRectToImageScale by the loaded bitmap's
     * width or height and multiplies by 100. The bitmap must already be loaded.
     */
    private RectF percentageCropRect() {
        final RectF localSelectCropRect = adjustedCropRectToImageScale();

        Bitmap bitmap = m_photoLoadingView.getImageBitmap();

        final RectF percentCrop = new RectF();
        percentCrop.left = localSelectCropRect.left / bitmap.getWidth() * 100f;
        percentCrop.top = localSelectCropRect.top / bitmap.getHeight() * 100f;
        percentCrop.right = localSelectCropRect.right / bitmap.getWidth() * 100f;
        percentCrop.bottom = localSelectCropRect.bottom / bitmap.getHeight() * 100f;
        return percentCrop;
    }

    // Runs after the bitmap has loaded, posted to the view's message queue.
    protected void postImageLoaded()
    {
        m_photoLoadingView.setFitForCrop(true);
        m_photoLoadingView.setScaleToFull(true);

        // The three rectangular types get a RectangularCropView. Its boolean after the landscape
        // flag is true for free-form and story mode and false for fixed. Every other ordinal gets
        // a CircularCropView.
        if ( m_cropType == CropView.CropType.CropTypeRectangularFixed.ordinal() ||
            m_cropType == CropView.CropType.CropTypeRectangularFreeForm.ordinal() ||
            m_cropType == CropView.CropType.CropTypeRectangularStoryMode.ordinal()
        )
        {
            RectangularCropView rectView = new RectangularCropView(getActivity(), isAdjustedPhotoLandscape(),
                                                                   (m_cropType == CropView.CropType.CropTypeRectangularFreeForm.ordinal())
                                                                || (m_cropType == CropView.CropType.CropTypeRectangularStoryMode.ordinal())
                                                                , false, m_photoLoadingView.getBitmapSize());
            m_cropView = rectView;
        }
        else
        {
            m_cropView = new CircularCropView(getActivity(), isAdjustedPhotoLandscape());
        }
        m_cropView.setCropViewTouchListener(this);
        m_cropOverlayLayout.addView(m_cropView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // onImageScaled returns early while m_cropView is null, so the stored scale is replayed
        // here now that the overlay exists.
        if (m_photoLoadingView != null && m_lastImageScale > 0)
            onImageScaled(m_lastImageScale);

        if (getView() != null) {
            getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // When the right or bottom edge changes, the image is scaled back to full and
                    // the overlay is reset. This keeps the selection from staying in the old
                    // geometry.
                    if (oldRight != right || oldBottom != bottom) {
                        m_photoLoadingView.setScaleToFull(true);
                        m_cropView.resetCropView();
                    }
                }
            });
        }
    }

    /**
     * Keeps the crop area in step with zoom below 1. For example, with a minimum scale of 0.5, a
     * reported 0.3 is clamped to 0.5. That value goes to the width scale when the image aspect is
     * taller than the screen, otherwise to the height scale. At a scale of 1 or above, the area
     * scale is 1.
     */
    @Override
    public void onImageScaled(float newImageScale)
    {
        m_lastImageScale = newImageScale;

        if (m_cropView == null) return;

        if (newImageScale < 1f) {
            if (newImageScale < m_photoLoadingView.getMinimumImageScale()) {
                newImageScale = m_photoLoadingView.getMinimumImageScale();
            }

            if (m_photoLoadingView.isAspectTallerThanScreen()) {
                m_cropView.setCropWidthAreaScale(newImageScale);
            }
            else {
                m_cropView.setCropHeightAreaScale(newImageScale);
            }
        }
        else {
            if (m_photoLoadingView.isAspectTallerThanScreen()) {
                m_cropView.setCropWidthAreaScale(1f);
            }
            else {
                m_cropView.setCropHeightAreaScale(1f);
            }
        }
    }

    @Override
    public void onBitmapLoaded()
    {
        // Posting defers overlay creation to the view's message queue, after the current load
        // callback returns.
        getView().post(() -> postImageLoaded());
    }

    @Override public void onCropViewGotTouchEvent(View view, MotionEvent motionEvent)
    {
        // Overlay touches are handed to the TouchImageView, so pan and zoom keep working while the
        // overlay sits on top.
        m_photoLoadingView.getTouchImageView().handleExternalTouchEvent(view, motionEvent);
    }

    @OnClick(R.id.back_button) public void onBackButtonClicked(View view)
    {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    @OnClick(R.id.crop_button) public void onCropButtonClicked(View view)
    {
        // Taps are ignored while the TouchImageView is in any state other than NONE.
        if (m_photoLoadingView.getTouchImageView().getState() != TouchImageView.State.NONE)
            return;

        if (m_listener != null) {

            RectF localSelectCropRect = adjustedCropRectToImageScale();
            int imageRotation = m_photoLoadingView.getBitmapRotation();
            // percentCrop comes from the same method, so the percentage arguments equal the left,
            // top, right and bottom values.
            RectF percentCrop = adjustedCropRectToImageScale();
            if (localSelectCropRect != null)
            {
                m_listener.onCropSelected(localSelectCropRect.left, localSelectCropRect.top, localSelectCropRect.right, localSelectCropRect.bottom, imageRotation, percentCrop.left, percentCrop.top, percentCrop.right, percentCrop.bottom);
                return;
            }
        }

        // Without a listener or a rectangle, the screen is simply closed through a back press.
        if (getActivity() != null)
            getActivity().onBackPressed();
    }
}
