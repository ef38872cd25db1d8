/*
 * Decodes a story photo into a bitmap, rotates and crops it as the photo's crop settings say, and
 * shows the result in an ImageView. init inflates the layout, binds the view and runs loadBitmap.
 * loadBitmap then reports success or failure to the stored initialization callback, posted to the
 * main thread. The view owns only the final bitmap in m_imageBitmap: intermediate bitmaps are
 * recycled as soon as they are replaced, and cleanUp detaches and recycles the final one.
 */
package com.zennerix.view.story.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.story.StoryDownloadItem;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.stories.StoryItemDownloadManager;

public class PreviewPlayerImageView extends PreviewPlayerContentView {

    private static final String TAG = PreviewPlayerImageView.class.getSimpleName();

    /**
     * Assigned by ButterKnife.bind in init through the generated binding class, so it is null
     * before init runs.
     */
    @BindView(R.id.player_content_image) ImageView m_contentImageView;

    /**
     * The one bitmap this view owns: the cropped result, or the decoded (and maybe rotated) bitmap
     * when no crop was made; cleanUp recycles it.
     */
    private Bitmap m_imageBitmap;


    public PreviewPlayerImageView( Context context ) {
        this( context, null );
    }

    public PreviewPlayerImageView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public PreviewPlayerImageView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    /**
     * Passes muted as false to the base constructor, since a still image has nothing to mute.
     */
    public PreviewPlayerImageView( Context context,
                                   StoryCropPhoto storyCropPhoto, int photoIndexNumber,
                                   StoryItemDownloadManager storyItemDownloadManager,
                                   PreviewPlayerContentInitializedCallback initializedCallback ) {
        super( context, null, 0,
                storyCropPhoto, photoIndexNumber, false,
                storyItemDownloadManager, initializedCallback );
    }

    @Override
    protected void init( Context context,
                         StoryCropPhoto storyCropPhoto,
                         PreviewPlayerContentInitializedCallback initializedCallback ) {
        // Stored before loadBitmap because both callback runnables read this field.
        m_initializeCallback = initializedCallback;
        LayoutInflater.from( context ).inflate( R.layout.preview_player_image_view, this, true );
        // Must follow the inflate call, because the ImageView exists only after inflation and the
        // binding throws if it cannot find the id.
        ButterKnife.bind( this );

        loadBitmap();
    }

    private void loadBitmap() {
        boolean isLocalPhoto = m_storyCropPhoto.photo instanceof LocalPhoto;
        // An injected download manager takes priority; without one the shared instance is used.
        StoryItemDownloadManager downloadManager = ( m_storyItemDownloadManager != null )
                ? m_storyItemDownloadManager
                : StoryItemDownloadManager.sharedInstance();
        StoryDownloadItem downloadItem = downloadManager.getStoryDownloadItemForId( m_storyCropPhoto.photo.photo_id );
        Bitmap bitmap = null;

        // A downloaded file wins over the local photo. A non-local photo with no download item
        // shows nothing, and the failed callback fires.
        if ( downloadItem != null ) {
            bitmap = BitmapFactory.decodeFile( downloadItem.filename );
        } else if ( isLocalPhoto ) {
            bitmap = BitmapFactory.decodeFile( m_storyCropPhoto.photo.getFullUrl( Responses.PhotoSize.Large ) );
            if ( bitmap != null ) {
                // Only local photos get their initial crop state set here, from the decoded width
                // and height, before cropRect is read below; downloaded files skip this step.
                ImageUtil.setInitialCropStateForStoryCropPhoto( null, m_storyCropPhoto, bitmap.getWidth(), bitmap.getHeight() );
            } else {
                Log.e( TAG, "ERROR: PreviewPlayerImageView local Bitmap not found" );
            }
        } else {
            Log.e( TAG, "ERROR: PreviewPlayerImageView download item is null" );
        }

        if ( bitmap != null ) {

            if ( m_storyCropPhoto.orientationSwapped ) {
                // The stored rotation is rounded to whole degrees, for example 89.6 becomes 90.
                // The unrotated bitmap is recycled and replaced by the rotated one.
                Bitmap rotatedBitmap = ImageUtil.rotateBitmapToPortrait(bitmap, Math.round(m_storyCropPhoto.bitmapRotation));

                bitmap.recycle();
                bitmap = rotatedBitmap;
            }

            // Crop the bitmap.
            Bitmap croppedBitmap = null;
            // cropRect holds percentages, so each edge is divided by 100: left 10, top 20, right
            // 60, bottom 80 gives x 0.1, y 0.2, width 0.5, height 0.6.
            if (m_storyCropPhoto.cropRect != null) {

                croppedBitmap = ImageUtil.cropTransformBitmap(bitmap, m_storyCropPhoto.cropRect.left / 100f,
                        m_storyCropPhoto.cropRect.top / 100f,
                        (m_storyCropPhoto.cropRect.right - m_storyCropPhoto.cropRect.left) / 100f,
                        (m_storyCropPhoto.cropRect.bottom - m_storyCropPhoto.cropRect.top) / 100f);
            }

            m_imageBitmap = croppedBitmap;

            // When the crop produced a bitmap, the uncropped source is no longer needed and is
            // recycled. With no cropRect, or a null crop result, the uncropped bitmap is kept and
            // shown.
            if ( croppedBitmap != null ) {
                bitmap.recycle();
            } else {
                m_imageBitmap = bitmap;
            }

            m_contentImageView.setImageBitmap( m_imageBitmap );

            // Fires only after a successful decode. If decoding fails, the failed callback is called
            // instead.
            ThreadUtil.executeOnMainThread( new Runnable() {
                @Override
                public void run() {
                    if ( m_initializeCallback != null ) {
                        m_initializeCallback.onItemInitialized( PreviewPlayerImageView.this );
                    }
                }
            });

        } else {
            Log.e( TAG, "ERROR: LoadBitmap for PreviewPlayerImageView, Bitmap is null" );

            // Failure is also posted to the main thread, and is skipped when no callback was
            // given.
            ThreadUtil.executeOnMainThread( new Runnable() {
                @Override
                public void run() {
                    if ( m_initializeCallback != null ) {
                        m_initializeCallback.onItemInitializeFailed( PreviewPlayerImageView.this );
                    }
                }
            });
        }
    }

    /**
     * Clears the ImageView before recycling so it never draws a recycled bitmap. A second call
     * only clears the ImageView again, because the field is null after the first.
     */
    @Override
    public void cleanUp() {
        m_contentImageView.setImageBitmap( null );
        if ( m_imageBitmap != null && !m_imageBitmap.isRecycled() ) {
            m_imageBitmap.recycle();
            m_imageBitmap = null;
        }
    }
}
