/*
 * Custom RelativeLayout that shows a geofilter overlay image loaded by Picasso. The image comes
 * from a local file path or from the first URL of a GeofilterPicture. It is shown in one of two
 * inflated ImageViews: a portrait one pinned to the bottom, or a landscape one on the start edge
 * whose bitmap is rotated 90 degrees. Setting geofilterPicture or calling
 * setAsLocalGeofilterOverlay runs onGeofilterUpdated, which cancels the earlier load, hides both
 * image views, shows a loading layout and starts a new load. onLayout sizes the image views from
 * the current bounds and sets _laidOut, which the load callback checks before revealing the image.
 */
package com.zennerix.view.geofilters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zennerix.ZenneRixApp
import com.zennerix.R
import com.zennerix.model.geofilter.GeofilterPicture
import com.zennerix.util.ImageUtil
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File
import java.lang.ref.WeakReference

class GeofilterImageOverlayView : RelativeLayout {
    private val TAG = GeofilterImageOverlayView::class.simpleName

    /**
     * Backing field that the Picasso callbacks compare by identity to drop the results of stale
     * loads.
     */
    internal var _geofilterPicture: GeofilterPicture? = null
    var geofilterPicture: GeofilterPicture?
        get() { return this._geofilterPicture }
        set(value) {
            // Every assignment reloads, even when the same picture is set again.
            this._geofilterPicture = value
            this.onGeofilterUpdated()
        }

    /**
     * Takes priority over _geofilterPicture when geofilterImageUri is built; it is set only
     * through setAsLocalGeofilterOverlay.
     */
    private var _geofilterLocalImagePath: String? = null

    /**
     * When true, loads go into the landscape image view and its bitmap is rotated after loading.
     */
    var _mimicLandscape = false
    /**
     * Set at the end of onLayout; a successful load makes its image view visible only once this is
     * true.
     */
    internal var _laidOut = false

    /**
     * The local path wins; otherwise the first value of the picture's url collection is parsed.
     * Null when neither gives a string.
     */
    val geofilterImageUri: Uri?
        get() {
            _geofilterLocalImagePath?.let {
                return Uri.fromFile(File(it))
            }
            _geofilterPicture?.let {
                val uriString: String? = it.url?.values?.firstOrNull()
                return if (uriString != null) Uri.parse(uriString) else null
            }
            return null
        }

    private var _layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    private var _landscapeLayoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

    constructor(context: Context) : super(context) {
        this.initView(context)
    }

    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        this.initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView(context)
    }

    fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the layout's children to this view; every findViewById lookup in this class
        // depends on it.
        inflater.inflate(R.layout.view_geofilter_image_overlay, this, true)
    }

    fun setAsLocalGeofilterOverlay(localImagePath: String?, mimicLandscape: Boolean) {
        _mimicLandscape = mimicLandscape
        _geofilterLocalImagePath = localImagePath
        onGeofilterUpdated()
    }

    fun onGeofilterUpdated() {
        // Only the portrait image view's pending request is cancelled here.
        Picasso.with(ZenneRixApp.getAppContext()).cancelRequest(this.findViewById<ImageView>(R.id.geofilterImageView))

        val geofilterImageUri = this.geofilterImageUri
        // With no image source the portrait view is cleared and the loading layout hidden; the
        // landscape view is left as it is.
        if (geofilterImageUri == null) {
            (this.findViewById(R.id.geofilterImageView) as ImageView).setImageBitmap(null)
            (findViewById(R.id.loadingLayout) as RelativeLayout).visibility = View.GONE
            return
        }
        (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).visibility = View.INVISIBLE
        (this.findViewById(R.id.geofilterImageView) as ImageView).visibility = View.INVISIBLE

        val geofilterImageView: ImageView
        if (_mimicLandscape) {
            geofilterImageView = findViewById(R.id.geofilterImageViewLandscape)
        }
        else {
            geofilterImageView = findViewById(R.id.geofilterImageView)
        }
        (findViewById(R.id.loadingLayout) as RelativeLayout).visibility = View.VISIBLE

        val geofilterPicture = this.geofilterPicture
        // The weak reference lets the callbacks return early if this view has been collected.
        val weakSelf = WeakReference(this)

        Picasso.with(ZenneRixApp.getAppContext()).load(geofilterImageUri).into(geofilterImageView, object : Callback {
            override fun onSuccess() {
                val iv = weakSelf.get() ?: return
                // Ignore results for a geofilter that has since been replaced
                if (geofilterPicture !== iv._geofilterPicture) return
                iv.findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                // Runs after Picasso has set the drawable, so the rotation sees the newly loaded
                // bitmap.
                if (iv._mimicLandscape) {
                    iv.updateImageBitmapForLandscape()
                }
                if (_laidOut) {
                    geofilterImageView.visibility = View.VISIBLE
                }
            }
            // On failure only the loading layout is hidden; both image views stay invisible.
            override fun onError() {
                val iv = weakSelf.get() ?: return
                if (geofilterPicture !== iv._geofilterPicture) return
                iv.findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
            }
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Compares the right edge against the bottom edge as a width-versus-height test, treating
        // the view as landscape when it is wider.
        if (r > b) {
            // The guard stops the post from repeating on later layout passes once the width
            // already matches.
            if (_layoutParams.width != b) {
                _layoutParams.width = b
                _layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                _layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                _layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                (this.findViewById(R.id.geofilterImageView) as ImageView).post {
                    (this.findViewById(R.id.geofilterImageView) as ImageView).layoutParams = _layoutParams
                    (this.findViewById(R.id.geofilterImageView) as ImageView).visibility = View.VISIBLE
                }
            }
        }
        else if (b > r && _layoutParams.width != RelativeLayout.LayoutParams.MATCH_PARENT) {
            // Portrait bounds: the portrait view spans the full width at the bottom. The landscape
            // view gets height r, centered vertically at the start edge, because its content is
            // shown rotated 90 degrees.
            _layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            _layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            _layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            _layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            (this.findViewById(R.id.geofilterImageView) as ImageView).post {
                (this.findViewById(R.id.geofilterImageView) as ImageView).layoutParams = _layoutParams
                // Only the image view that matches the current mode is revealed.
                if (!_mimicLandscape) {
                    (this.findViewById(R.id.geofilterImageView) as ImageView).visibility = View.VISIBLE
                }
            }

            _landscapeLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            _landscapeLayoutParams.height = r
            _landscapeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            _landscapeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).post {
                (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).layoutParams = _landscapeLayoutParams
                if (_mimicLandscape) {
                    (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).visibility = View.VISIBLE
                }
            }
        }

        _laidOut = true
    }

    /**
     * Rotates the bitmap that the landscape view currently shows by 90 degrees and sets it back.
     * It does nothing when the drawable is not a BitmapDrawable. Calling it twice rotates the
     * image twice.
     */
    fun updateImageBitmapForLandscape() {
        val ivDrawable: Drawable? =  (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).drawable
        val drawable: BitmapDrawable? =
            if (ivDrawable is BitmapDrawable) { ivDrawable }
            else { null }
        val bitmap: Bitmap = drawable?.bitmap ?: return
        val rotatedBitmap = ImageUtil.rotateBitmap(bitmap, 90f)
        (this.findViewById(R.id.geofilterImageViewLandscape) as ImageView).setImageBitmap(rotatedBitmap)
    }
}
