/*
 * A RelativeLayout that shows swipeable geofilter overlays in a ViewPager2 and draws the one on
 * screen onto a photo bitmap. The first setup creates a fetcher and waits for onAllCompleted to
 * build the adapter. The second setup takes an existing fetcher and builds the adapter at once.
 * Page selections go through the one shared PageChangeCallback to the listener. To composite, the
 * view snapshots the current overlay's ImageView, places it with calculateDestDrawRect and draws
 * it onto a mutable copy of the photo, either off the main thread or blocking.
 */
package com.zennerix.view.geofilters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.drawToBitmap
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.model.LatLng
import com.zennerix.R
import com.zennerix.adapter.geofilters.GeofiltersOverlayPagerAdapter
import com.zennerix.adapter.geofilters.GeofiltersOverlayViewHolder
import com.zennerix.data.datafetchers.BaseDataFetcher
import com.zennerix.data.datafetchers.geofilters.AvailableGeofiltersDataFetcher
import com.zennerix.model.geofilter.GeofilterApplyData
import com.zennerix.util.ThreadUtil
import com.zennerix.util.common.aspectFitInRect
import com.zennerix.util.common.scaledRect
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.roundToInt

class GeofilterOverlaySwipeView : RelativeLayout, BaseDataFetcher.DataFetcherListener {
    private val TAG = GeofilterOverlaySwipeView::class.simpleName

    private var _geofiltersPagerAdapter : GeofiltersOverlayPagerAdapter? = null
    private var _geofiltersFetcher : AvailableGeofiltersDataFetcher? = null
    private var _userLocation : LatLng? = null
    private var _availabilityDate : Date? = null

    val pageChangeCallback = PageChangeCallback()

    val geofiltersFetcher : AvailableGeofiltersDataFetcher?
        get() = _geofiltersFetcher

    private val currentGeofilterOverlay : GeofilterImageOverlayView?
        get() {
            // The fetcher's results only gate the lookup. The overlay itself comes from the view
            // holder bound at the pager's current item, so this is null while that page has no
            // holder.
            val geofilters = _geofiltersFetcher?.resultsArray
            if(geofilters != null) {
                // The cast assumes the pager's first child is its internal RecyclerView; any other
                // child makes it throw.
                var recyclerView = findViewById<ViewPager2>(R.id.geofilterPager)[0] as RecyclerView
                var holder = recyclerView.findViewHolderForAdapterPosition(findViewById<ViewPager2>(R.id.geofilterPager).currentItem)
                return (holder as? GeofiltersOverlayViewHolder)?.geofilterOverlayView
            }
            return null
        }

    val currentGeofilterIndex : Int
        get() = findViewById<ViewPager2>(R.id.geofilterPager).currentItem

    /**
     * The listener is stored on pageChangeCallback, which initializePagerAdapter re-registers, so
     * it carries over when the adapter is rebuilt.
     */
    var listedner : GeofilterOverlaySwipeViewListener?
        get() {
            return pageChangeCallback.listener
        }
        set(value) {
            pageChangeCallback.listener = value
        }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context : Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_geofilter_overlay_swipe, this, true)
    }

    /**
     * Starts a fresh fetch; the pager stays empty until onAllCompleted builds the adapter.
     */
    fun setup(userLocation : LatLng, date : Date) {
        _userLocation = userLocation
        _availabilityDate = date

        _geofiltersFetcher = AvailableGeofiltersDataFetcher(userLocation, date)
        _geofiltersFetcher?.addListener(this)
        _geofiltersFetcher?.fetchItems()
    }

    /**
     * Expects a fetcher that already holds results, since the adapter is built from resultsArray
     * right away.
     */
    fun setup(geofiltersFetcher: AvailableGeofiltersDataFetcher, initialIndex : Int) {
        _geofiltersFetcher = geofiltersFetcher
        initializePagerAdapter()
        //Select the initial geofilter if the adapter already has items
        if(_geofiltersPagerAdapter?._geofilters != null
            && _geofiltersPagerAdapter?._geofilters?.size!! >= initialIndex) {
            // Jumps without animation so no scroll from page 0 is shown.
            findViewById<ViewPager2>(R.id.geofilterPager).setCurrentItem(initialIndex, false)
        }
    }

    /**
     * Each call replaces the adapter with one over the fetcher's current results. Unregistering
     * first keeps the callback from being registered twice when both setup and onAllCompleted run.
     */
    fun initializePagerAdapter() {
        _geofiltersPagerAdapter = GeofiltersOverlayPagerAdapter(context, _geofiltersFetcher?.resultsArray)
        findViewById<ViewPager2>(R.id.geofilterPager).adapter = _geofiltersPagerAdapter
        //call after setting adapter
        findViewById<ViewPager2>(R.id.geofilterPager).unregisterOnPageChangeCallback(pageChangeCallback)
        findViewById<ViewPager2>(R.id.geofilterPager).registerOnPageChangeCallback(pageChangeCallback)
    }

    fun gotoBeginning() {
        findViewById<ViewPager2>(R.id.geofilterPager).setCurrentItem(0, false)
    }

    /**
     * Passes the view's own size as both the target and view size, so the rect is in view
     * coordinates. Returns null if there is no overlay, no picture or no snapshot.
     */
    fun getCurrentGeofilterApplicationData() : GeofilterApplyData? {
        var currentGeofilterOverlay = currentGeofilterOverlay
        if(currentGeofilterOverlay == null) return null
        val geofilterPicture = currentGeofilterOverlay.geofilterPicture
        if(geofilterPicture == null) return null
        val geofilterBitmap = geofilterBitmapFromOverlayView(currentGeofilterOverlay)
        if(geofilterBitmap == null) return null
        val dstSize = Size(width, height)
        val dstRect = calculateDestDrawRect(dstSize, geofilterBitmap, dstSize);
        return GeofilterApplyData(geofilterBitmap, dstRect, dstSize, geofilterPicture)
    }

    /**
     * The snapshot is taken on the calling thread because it draws the view; only the compositing
     * moves to a new thread, and the result comes back on the main thread. A missing overlay
     * reports an Error, while a missing picture reports (null, null).
     */
    fun applyGeofilterToBitmap(bitmap : Bitmap, callback: (result: Bitmap?, error: Error?) -> Unit) {
        val currentGeofilterOverlay = currentGeofilterOverlay
        if(currentGeofilterOverlay == null) {
            callback(null, Error("Geofilter could not be found in GeofilterOverlay widget"))
            return
        }
        val geofilterBitmap = geofilterBitmapFromOverlayView(currentGeofilterOverlay)

        if(geofilterBitmap == null) {
            callback(null, null)
            return
        }

        val viewSize = Size(width, height)
        // Holding the view weakly means a collected view ends the work early, and then the
        // callback never fires.
        val wSelf = WeakReference(this)
        ThreadUtil.executeOnNewThread { ->
            val view = wSelf.get() ?: return@executeOnNewThread

            val srcRect =
                Rect(0, 0, geofilterBitmap.width, geofilterBitmap.height)
            val dstRect =
                view.calculateDestDrawRect(
                    Size(
                        bitmap.width,
                        bitmap.height
                    ), geofilterBitmap, viewSize
                )

            // Compositing into a mutable copy leaves the caller's bitmap unchanged; Canvas needs a
            // mutable bitmap.
            val combinedBitmap = bitmap.copy(bitmap.config, true)
            val canvas = Canvas(combinedBitmap)
            canvas.drawBitmap(geofilterBitmap, srcRect, dstRect, null)

            ThreadUtil.executeOnMainThread { ->
                callback(combinedBitmap, null)
            }
        }
    }

    /**
     * Does the same work as applyGeofilterToBitmap on the caller's thread and returns null in
     * either failure case.
     */
    fun applyGeofilterToBitmapBlocking(bitmap : Bitmap) : Bitmap? {
        val currentGeofilterOverlay = currentGeofilterOverlay ?: return null
        val geofilterBitmap = geofilterBitmapFromOverlayView(currentGeofilterOverlay) ?: return null

        val viewSize = Size(width, height)

        val srcRect = Rect(0,0,geofilterBitmap.width, geofilterBitmap.height)
        val dstRect = calculateDestDrawRect(Size(bitmap.width, bitmap.height), geofilterBitmap, viewSize)

        val combinedBitmap = bitmap.copy(bitmap.config, true)
        val canvas = Canvas(combinedBitmap)
        canvas.drawBitmap(geofilterBitmap, srcRect, dstRect, null)

        return combinedBitmap
    }

    /**
     * First the view's shape is fitted into the target bitmap, then the geofilter is fitted into
     * that area pinned bottom-centre. A 1080x1920 view (width < height) fits with
     * BOTTOM|CENTER_HORIZONTAL and skips the landscape step. A 1920x1080 view uses
     * START|CENTER_VERTICAL and goes through the landscape step.
     */
    fun calculateDestDrawRect(destBitmapSize : Size, geofilterBitmap : Bitmap, viewSize : Size) : Rect {
        val viewRect = Rect(0,0,viewSize.width, viewSize.height)
        val destBitmapRect = Rect(0,0,destBitmapSize.width, destBitmapSize.height)
        val geofilterRect = Rect(0,0,geofilterBitmap.width, geofilterBitmap.height)

        val gravity = if(viewSize.width < viewSize.height) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.START or Gravity.CENTER_VERTICAL
        val dstRect = viewRect.aspectFitInRect(destBitmapRect, gravity)

        var drawRect = geofilterRect.aspectFitInRect(dstRect, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

        if(viewSize.width >= viewSize.height) {
            val focusPoint = Point(drawRect.centerX(), drawRect.centerY())
            //landscape: rescale by the view's aspect ratio and keep it anchored to the bottom of dstRect
            val ratioChange = viewSize.height.toFloat() / viewSize.width
            val adjustedDrawRect=  drawRect.scaledRect(ratioChange, Point(drawRect.centerX(), (focusPoint.y / ratioChange).roundToInt()))

            // The rescaled rect is used only if it is no taller than the view. It is then moved so
            // its bottom sits on dstRect.bottom; otherwise the unscaled fit is kept.
            if(adjustedDrawRect.height() <= viewSize.height) {
                val newHeight = adjustedDrawRect.height()
                drawRect = Rect(adjustedDrawRect.left, dstRect.bottom - newHeight, adjustedDrawRect.right, dstRect.bottom)
            }
        }

        return drawRect
    }

    /**
     * The ImageView is laid out again at its current bounds so that drawToBitmap, which needs a
     * laid-out view, can draw it. Returns null only when the overlay has no picture.
     */
    fun geofilterBitmapFromOverlayView(geofilterOverlayView : GeofilterImageOverlayView) : Bitmap? {
        if(geofilterOverlayView.geofilterPicture == null) return null

        geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).layout(
            geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).left,
            geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).top,
            geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).right,
            geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).bottom);

        return geofilterOverlayView.findViewById<ImageView>(R.id.geofilterImageView).drawToBitmap()
    }

    /**
     * Only completion is acted on: the adapter is built once every page is in. Failures and
     * single-item changes are not shown in the pager.
     */
    override fun onPageCompleted(dataFetcher: BaseDataFetcher<*>) {}

    override fun onPageFailed(dataFetcher: BaseDataFetcher<*>, errorMessage: String) {

    }

    override fun onAllCompleted(dataFetcher: BaseDataFetcher<*>) {
        initializePagerAdapter()
    }

    override fun onItemAdded(
        dataFetcher: BaseDataFetcher<*>,
        newItemIndex: Int,
    ) {

    }

    override fun onItemRemoved(
        dataFetcher: BaseDataFetcher<*>,
        removedIndex: Int,
        ) {

    }

    override fun onItemUpdated(
        dataFetcher: BaseDataFetcher<*>,
        itemIndex: Int,
        ) {

    }

    /**
     * Forwards only page selections to the listener; scroll progress and state changes are
     * ignored.
     */
    class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        var listener : GeofilterOverlaySwipeViewListener? = null

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            listener?.onGeofilterIndexUpdated(position)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
}
