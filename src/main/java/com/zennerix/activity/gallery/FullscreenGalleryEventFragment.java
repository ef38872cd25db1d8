/*
 * Shows an event's photos full screen in a view pager, and inserts product pages at positions set
 * by the event's product spacing (offset, interval, count). makeObject parses the event from its
 * JSON argument. onViewCreated then hides the pager, resets the product list and requests
 * products. EventProductCallback fills that list, shifts the current page past the newly inserted
 * product pages and shows the pager again. getProductCountToIndex and the adapter translate
 * between pager positions and photo indexes; onViewCreated and onSaveInstanceState convert
 * m_position between the two. Unlinking a photo goes through a confirmation dialog and a REST call
 * whose callback posts cover-change and photo-removed events on the bus, and bus registration
 * spans onCreate to onDestroy.
 */
package com.zennerix.activity.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.f2prateek.dart.InjectExtra;
import com.zennerix.R;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.SetCoverPhotoEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.InfinitelyScrollable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

public class FullscreenGalleryEventFragment extends FullscreenGalleryBaseFragment {

    private static final String ARG_EVENT_JSON = "EVENT_JSON";

    @BindView( R.id.buy_from_amazon_image ) ImageView m_buyFromAmazonImage;
    @BindView( R.id.product_description ) TextView m_productDescriptionTextView;
    @BindView( R.id.share_image ) ImageView m_shareImageView;

    /**
     * onEventChanged also rewrites this field, so it tracks m_event after a bus update.
     */
    @InjectExtra( ARG_EVENT_JSON ) String m_eventJSON;

    /**
     * Each callback field is handed back to registerRetrofitCallback together with the new
     * callback, and the returned callback is stored for the next request.
     */
    EventProductCallback m_eventProductCallback;
    UnlinkPhotoCallback m_unlinkPhotoCallback;

    /**
     * Products shown on product pages. While this is null or empty, every spacing helper treats
     * the gallery as photos only: isProductItem is false and getProductCountToIndex returns 0.
     */
    ArrayList<Responses.Product> m_products;
    /**
     * This is null when the event has no spacing or did not parse, which also turns off all
     * product pages.
     */
    Responses.ProductSpacing m_productSpacing;

    public static FullscreenGalleryEventFragment newInstance( String eventJSON ) {
        FullscreenGalleryEventFragment photoGallery = new FullscreenGalleryEventFragment();

        Bundle args = new Bundle();
        args.putString( ARG_EVENT_JSON, eventJSON );
        photoGallery.setArguments( args );

        return photoGallery;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Registered here and unregistered in onDestroy, so onEventChanged receives bus events
        // between those two calls even while the view is gone.
        BusProvider.get().register( this );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        /*
         * Fix the position so that it is in the correct spot, taking the advert into account
         */
        if ( getProductCountToIndex( m_position ) > 0 ) {
            // This branch runs only when m_products already holds products, because
            // getProductCountToIndex returns 0 otherwise. m_position is still a photo index at
            // this point, so the photo is looked up in m_photos directly.
            m_currentPhoto = m_photos.get( m_position );
            onPhotoChanged( m_currentPhoto );

            // Turns the photo index into a pager index by adding the product pages before it,
            // measured at the already shifted position so that a slot pushed past also counts.
            // With offset 2, interval 5, count 3 and photo 8: the count at 8 is 2 and the count at
            // 10 is 2, so the pager index becomes 10.
            int productCount = getProductCountToIndex( m_position + getProductCountToIndex( m_position ) );
            m_position += productCount;
            // Setting the adapter again makes the pager rebuild its pages with the current count
            // before it jumps to the shifted index.
            m_viewPager.setAdapter( m_photoAdapter );
            m_viewPager.setCurrentItem( m_position, false );
        }

        // Hide the viewpager until we have the adverts init'd and setup
        m_viewPager.setVisibility( View.GONE );

        // Starts a fresh empty list, sized to the spacing's count or 16 without spacing, and hands
        // it to the adapter. No product pages appear until the request below succeeds.
        m_products = new ArrayList<>( m_productSpacing != null ? m_productSpacing.count : 16 );
        ( ( FullscreenGalleryEventAdapter ) m_photoAdapter ).setProducts( m_products );

        // request the products
        m_photoAdapter.notifyDataSetChanged();
        makeProductsRequest();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Remove the number of adverts before the current position from the current position
        m_position -= getProductCountToIndex( m_position );

        // m_position was reduced first, so the base class saves a photo index. With offset 2,
        // interval 5, count 3, pager index 10 drops the product pages at 2 and 7 and is saved as
        // photo 8.
        super.onSaveInstanceState( outState );
    }

    /**
     * Product pages sit where position minus offset is a non-negative multiple of interval within
     * the first count slots. Offset 2, interval 5, count 3 gives pages 2, 7 and 12 only.
     */
    private boolean isProductItem( int position ) {
        if ( m_productSpacing == null || m_products == null || m_products.size() == 0 ) {
            return false;
        }

        position -= m_productSpacing.offset;
        return position >= 0 && position % m_productSpacing.interval == 0 && position / m_productSpacing.interval < m_productSpacing.count;
    }

    /**
     * Counts the product slots at or before position, capped at count. The loop starts at 1 for
     * the slot at offset and adds one each time interval steps pass; positions before offset give
     * 0. With offset 2, interval 5, count 3, position 6 gives 1, position 7 gives 2, and position
     * 12 or later gives 3 through the early break.
     */
    private int getProductCountToIndex( int position ) {
        if ( m_productSpacing == null || m_products == null || m_products.size() == 0 ) {
            return 0;
        }

        if ( position - m_productSpacing.offset < 0 ) {
            return 0;
        }

        int targetPosition = position;
        int indexCount = m_productSpacing.interval;
        int productCount = 1;
        for ( int i = m_productSpacing.offset; i < targetPosition; i++ ) {
            if ( --indexCount <= 0 ) {
                // Exit when we meet the product maximum count
                indexCount = m_productSpacing.interval;
                productCount++;
                if ( productCount >= m_productSpacing.count ) {
                    break;
                }
            }
        }

        return Math.min( productCount, m_productSpacing.count );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.get().unregister( this );
    }

    @Override
    protected void makeObject() {
        // m_eventJSON comes from the injected argument or, after onEventChanged, from the
        // re-serialized updated event.
        m_event = GsonUtil.fromJson( m_eventJSON, Event.class );
        m_productSpacing = m_event != null ? m_event.product_spacing : null;
    }

    @Override
    protected String getTitleString() {
        return PPTextUtils.decodeUTF8EncodedString( m_event.name );
    }

    @Override
    protected int getPhotoCount() {
        return m_event.photo_count;
    }

    @Override
    protected void makePhotosRequest( Callback<Responses.GetEventPhotos> callback, int pageNumber ) {
        // Requests one page of this event's photos, m_pageSize per page, in descending
        // m_sortOrder.
        RestAPI.getPhotos( RestAPI.GetPhotosView.event, m_sortOrder, RestAPI.SortDir.desc, m_event.id,
                "0", m_pageSize, pageNumber, callback );
    }

    @Override
    protected FullscreenGalleryAdapter initFullscreenGalleryAdapter() {
        // The adapter keeps the m_products reference given here; onViewCreated and the products
        // callback replace it through setProducts.
        return new FullscreenGalleryEventAdapter( getFragmentManager(), this, m_products );
    }

    @Override
    protected void photosWereUnlinked( final List<String> photoIds, final String eventId ) {
        // If the photo was unlinked from the event we are displaying then remove it from the list
        if ( ( eventId.equals( m_event.getId() ) ) && photoIds != null ) {
            // Ids are removed one at a time. Ids unlinked from another event, or a null list,
            // leave the gallery unchanged.
            for ( String id : photoIds ) {
                removePhoto( id );
            }
        }
    }

    private void makeProductsRequest() {
        m_eventProductCallback = registerRetrofitCallback( m_eventProductCallback, new EventProductCallback( getActivity() ) );
        // The response lands in EventProductCallback, whose success and failure both reveal the
        // pager that onViewCreated hid.
        RestAPI.getEventProducts( m_event.id, m_eventProductCallback );
    }

    @Subscribe
    public void onEventChanged( EventChangedEvent busEvent ) {
        // Make sure this is the same event
        if ( m_event != null && m_event.id.equals( busEvent.m_event.id ) ) {
            // Bus updates for other events are ignored. For this event, the event is copied and
            // its JSON re-serialized so m_eventJSON matches it, and then the base
            // updatePhotoCount() runs.
            m_event = new Event( busEvent.m_event );
            m_eventJSON = GsonUtil.toJson( m_event );

            updatePhotoCount();
        }
    }

    @Override
    protected void performAction( Action action ) {
        // Only DeletePhoto is handled here: it opens a confirmation dialog whose Yes button
        // unlinks the photo from the event. Every other action goes to the base class.
        if ( action == Action.DeletePhoto ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

            // Setup title
            builder.setTitle( R.string.photos_multiple_unlink_title );

            // Setup message
            builder.setMessage( R.string.photo_unlink_single_message );

            // Setup button listeners
            builder.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // The callback is built when Yes is pressed, so the photo and position it
                    // captures are the ones on screen at that moment.
                    m_unlinkPhotoCallback = registerRetrofitCallback( m_unlinkPhotoCallback, new UnlinkPhotoCallback( getActivity() ) );
                    m_unlinkPhotoCallback.disableViewsWhileActive( true, m_rightActionButton );

                    RestAPI.unlinkEventFromPhoto( m_currentPhoto.photo_id, m_event.id, m_unlinkPhotoCallback );
                }
            } );
            builder.setNegativeButton( R.string.no, null );

            // Set before the dialog is shown and cleared by the dismiss listener, which fires
            // after either button or a cancel, so the flag is true only while the dialog is up.
            m_showingDeleteDialog = true;

            // Create and show the dialog
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dialog ) {
                    m_showingDeleteDialog = false;
                }
            } );
            dialog.show();
        } else {
            super.performAction( action );
        }
    }

    @Override
    protected boolean showTitle() {
        return true;
    }

    /**
     * Hides the count on product pages. Otherwise it shows the photo's 1-based number without the
     * product pages before it: pager position 8 with 2 earlier product pages reads as photo 7 of
     * m_photosAvailable.
     */
    protected void updatePhotoCount( int productsUpToPosition, boolean isProductItem ) {
        if ( isProductItem ) {
            m_photoCount.setVisibility( View.INVISIBLE );
        } else {
            m_photoCount.setVisibility( View.VISIBLE );
            m_photoCount.setText( getString( R.string.GALLERY_photo_count, m_position + 1 - productsUpToPosition,
                    m_photosAvailable ) );
        }
    }

    @Override
    protected void updateCurrentPhoto() {
        // Photo pages show share, comment and like and hide the buy image before the base class
        // updates the rest. A product page, where m_currentPhoto is null, hides all photo controls
        // and shows only the buy image.
        if ( m_currentPhoto != null ) {
            // Share
            m_shareImageView.setVisibility( View.VISIBLE );

            // Comment
            m_commentCount.setVisibility( View.VISIBLE );

            // Like
            m_likeCount.setVisibility( View.VISIBLE );

            m_buyFromAmazonImage.setVisibility( View.GONE );
            // The product description view stays hidden on both kinds of page.
            m_productDescriptionTextView.setVisibility( View.GONE );
            if ( m_leftActionButton != null ) { // Can be null
                m_leftActionButton.setVisibility( View.VISIBLE );
            }

            super.updateCurrentPhoto();
        } else {
            m_shareImageView.setVisibility( View.GONE );
            m_commentCount.setVisibility( View.GONE );
            m_likeCount.setVisibility( View.GONE );

            // Hide the action buttons
            if ( m_leftActionButton != null ) {
                m_leftActionButton.setVisibility( View.GONE );
            }
            m_rightActionButton.setVisibility( View.GONE );

            // Hide photo creator
            m_photoCreator.setVisibility( View.GONE );

            m_buyFromAmazonImage.setVisibility( View.VISIBLE );
            m_productDescriptionTextView.setVisibility( View.GONE );
        }
    }

    /**
     * Appends the returned products, shifts the current page so the same photo stays on screen
     * once product pages are inserted, and then shows the pager.
     */
    private class EventProductCallback extends RetrofitCallback<Responses.ProductResponse> {

        public EventProductCallback( Context context ) {
            super( context );
        }

        @Override
        protected void success( Responses.ProductResponse productResponse ) {
            // The list is recreated if it is null so the append has a target, with capacity from
            // the spacing count or 16.
            if ( m_products == null ) {
                m_products = new ArrayList<>( m_event.product_spacing != null ? m_event.product_spacing.count : 16 );
            }
            m_products.addAll( productResponse.products );

            // With no products before this response, the current item is a photo index. The same
            // double count used in onViewCreated turns it into a pager index: with offset 2,
            // interval 5, count 3, item 8 becomes 10.
            int currentPosition = m_viewPager.getCurrentItem();
            int productCountToIndex = getProductCountToIndex( currentPosition + getProductCountToIndex( currentPosition ) );
            int targetPosition = currentPosition + productCountToIndex;

            ( ( FullscreenGalleryEventAdapter ) m_photoAdapter ).setProducts( m_products );
            m_photoAdapter.notifyDataSetChanged();

            // The adapter is set again so the pages are rebuilt with the new count before the
            // jump, and only then is the pager made visible.
            m_viewPager.setAdapter( m_photoAdapter );
            m_viewPager.setCurrentItem( targetPosition, false );
            m_viewPager.setVisibility( View.VISIBLE );
        }

        @Override
        protected void failure() {
            m_viewPager.setVisibility( View.VISIBLE ); // Show it even if it failed so that the user can use it
        }
    }

    protected class UnlinkPhotoCallback extends RetrofitCallback<Responses.BaseResponse> {
        /**
         * Both values are captured when the callback is constructed, so paging away while the
         * request runs does not change which photo is treated as unlinked.
         */
        private final Responses.CommonPhoto m_unlinkedPhoto = m_currentPhoto;
        private final int m_unlinkedPosition = m_position;

        public UnlinkPhotoCallback( Context context ) {
            super( context );
        }

        @Override
        protected void success( Responses.BaseResponse baseResponse ) {
            // Check if the photo we unlinked was the event cover
            if ( m_event != null && TextUtils.equals( m_event.cover.getFullUrl( Responses.PhotoSize.Small ),
                    m_unlinkedPhoto.getFullUrl( Responses.PhotoSize.Small ) ) ) {
                // A match is judged by comparing small-size URLs. m_photos still holds the
                // unlinked photo here, because the removal is only broadcast below. So when it sat
                // at position 0 the photo at index 1 becomes the cover, and otherwise the first
                // photo does; too few photos leave newCover null.
                Responses.CommonPhoto newCover = null;
                if ( m_unlinkedPosition == 0 ) {
                    if ( m_photos.size() > 1 ) {
                        // If we are still loading then this can be null
                        newCover = m_photos.get( 1 );
                    }
                } else {
                    if ( m_photos.size() > 0 ) {
                        // If we are still loading then this can be null
                        newCover = m_photos.get( 0 );
                    }
                }

                Responses.CoverPhoto newEventCover = new Responses.CoverPhoto();
                // A null newCover takes the same category-image fallback as a photo that is not a
                // BasePhoto.
                if ( newCover == null || !( newCover instanceof Responses.BasePhoto ) ) {
                    // Use the category image since this is not a BasePhoto which has the base_url and filename
                    newEventCover.base_url = "http://static.gallery-host.example/images/categories/";
                    newEventCover.filename = m_event.category.image;
                } else {
                    newEventCover.base_url = ( ( Responses.BasePhoto ) newCover ).base_url;
                    newEventCover.filename = ( ( Responses.BasePhoto ) newCover ).filename;
                }

                // Posted before the removal event below, so subscribers receive the new cover
                // first.
                BusProvider.get().post( new SetCoverPhotoEvent( m_event.id, newEventCover ) );
            }

            // Now broadcast that we are removing this photo
            List<String> photoIds = new ArrayList<>();
            // The captured photo's id is broadcast, not m_currentPhoto, which may have changed
            // during the request.
            photoIds.add( m_unlinkedPhoto.getId() );
            BusProvider.get().post( new PhotoRemovedFromEventBusEvent( photoIds, m_event.id ) );
        }
    }

    /**
     * Pager adapter that places product fragments in the spacing slots and maps every other
     * position back to a photo index for the base adapter.
     */
    private class FullscreenGalleryEventAdapter extends FullscreenGalleryAdapter {
        List<Responses.Product> m_products;
        /**
         * Product fragments keyed by pager position, so setProducts can fill in fragments created
         * before products arrived. destroyItem removes entries.
         */
        Map<Integer, GalleryPhotoProductFragment> m_advertFragmentReferenceMap;

        public FullscreenGalleryEventAdapter( FragmentManager fm, InfinitelyScrollable infinitelyScrollable,
                                              List<Responses.Product> products ) {
            super( fm, infinitelyScrollable );
            m_products = products;
            m_advertFragmentReferenceMap = new HashMap<>();
        }

        @Override
        public Fragment getItem( int position ) {
            // The load-more threshold moves earlier by the number of product pages up to position.
            // With a count of 12 and 2 product pages up to position 11, loading starts once
            // position is at least 12 - (2 + 1) = 9.
            if ( !m_infinitelyScrollable.isLoading() && m_infinitelyScrollable.canLoadMore() ) {
                // Load more if we are about to reach the end
                if ( position >= getCount() - ( getProductCountToIndex( position ) + 1 ) ) {
                    m_infinitelyScrollable.onLoadMore();
                }
            }

            if ( m_productSpacing != null && m_products != null && m_products.size() > 0 ) {
                // Calculate the index and now we know where we are in the list of products
                int productCount = getProductCountToIndex( position );

                if ( isProductItem( position ) ) {
                    // The product is chosen by slot number: with offset 2 and interval 5, pager
                    // position 7 uses product 1.
                    int productIndex = getProductIndexFromIndex( position );

                    Responses.Product product = null;
                    if ( m_products != null && productIndex < m_products.size() ) {
                        product = m_products.get( productIndex );
                    }

                    if ( product != null ) {
                        GalleryPhotoProductFragment productFragment = GalleryPhotoProductFragment.newInstance(
                                "", product.image, product.redirect );
                        m_advertFragmentReferenceMap.put( position, productFragment );
                        return productFragment;
                    } else {
                        // When there are fewer products than slots, the slot still gets a page,
                        // built with empty strings; setProducts can fill it later.
                        GalleryPhotoProductFragment productFragment = GalleryPhotoProductFragment.newInstance( "", "", "" );
                        m_advertFragmentReferenceMap.put( position, productFragment );
                        return productFragment;
                    }
                }

                // Photo pages subtract the product pages before them: with offset 2, interval 5,
                // count 3, pager position 8 becomes photo index 6.
                position -= productCount;
            }

            return super.getItem( position );
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            super.destroyItem( container, position, object );
            // Removing the entry keeps setProducts from updating a fragment the pager has
            // destroyed.
            m_advertFragmentReferenceMap.remove( Integer.valueOf( position ) );
        }

        private int getProductIndexFromIndex( int position ) {
            // Slot number clamped to 0 through count - 1; positions before offset map to 0.
            return Math.min( Math.max( position - m_productSpacing.offset, 0 ) / m_productSpacing.interval,
                    Math.max( m_productSpacing.count - 1, 0 ) );
        }

        public void setProducts( List<Responses.Product> products ) {
            m_products = products;

            if ( m_productSpacing != null ) {
                // Visits each slot position from offset in steps of interval for count slots (2, 7
                // and 12 for offset 2, interval 5, count 3). Any live fragment there gets its
                // product if the list is long enough.
                int startingIndex = m_productSpacing.offset;
                int endIndex = m_productSpacing.offset + m_productSpacing.interval * m_productSpacing.count;

                for ( int i = startingIndex; i < endIndex; i += m_productSpacing.interval ) {
                    GalleryPhotoProductFragment productFragment = m_advertFragmentReferenceMap.get( Integer.valueOf( i ) );
                    if ( productFragment != null ) {
                        int index = getProductIndexFromIndex( i );

                        if ( m_products != null && m_products.size() > index ) {
                            productFragment.setProduct( m_products.get( index ) );
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // Photo count plus the product slots up to that count: 10 photos with offset 2,
            // interval 5, count 3 give 10 + 2 = 12 pages.
            int count = super.getCount();
            return count + getProductCountToIndex( count );
        }

        @Override
        protected void initPrimaryItem( ViewGroup container, int position, Object object ) {
            // Decrease the number of adverts and then worry about the position
            int productCount = getProductCountToIndex( position );

            // m_position holds the pager position from here on; onSaveInstanceState converts it
            // back to a photo index.
            m_position = position;
            if ( isProductItem( position ) ) {
                m_currentPhoto = null;
            } else {
                // Photo pages index m_photos after removing the product pages before them.
                m_currentPhoto = m_photos.get( position - productCount );
            }
            m_currentGalleryPhotoFragment = ( GalleryPhotoFragment ) object;
            updateCurrentPhoto();
            // A product page hides the buttons itself; a photo's show as updateCurrentPhoto chose.
            if ( m_currentPhoto != null ) {
                updateUiControlVisibility();
            }

            // Passes the number of product pages up to this position and whether this page is a
            // product page.
            updatePhotoCount( getProductCountToIndex( position ), m_currentPhoto == null );
        }
    }
}
