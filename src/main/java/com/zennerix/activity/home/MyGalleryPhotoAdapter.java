/*
 * Lists gallery photos using PhotoAdapter's binding and adds a badge counting the events each
 * photo is linked to. onCreateViewHolder2 inflates the gallery item layout into a holder that
 * carries the badge views. onBindViewHolder2 lets the base class bind the photo first and then
 * fills in the count.
 */
package com.zennerix.activity.home;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.activity.photos.PhotoAdapter;
import com.zennerix.restapi.Responses;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.RecyclerViewHolder;

public class MyGalleryPhotoAdapter extends PhotoAdapter {
    private static final String TAG = MyGalleryPhotoAdapter.class.getSimpleName();

    public MyGalleryPhotoAdapter(Context context, InfinitelyScrollable infiniteScroll, RecyclerViewHolder.ClickListener listener) {
        super(context, infiniteScroll, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        final View view = m_inflater.inflate(R.layout.my_gallery_photo_item, parent, false);
        return new MyGalleryPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder2(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder2(holder, position);
        final MyGalleryPhotoViewHolder typedHolder = (MyGalleryPhotoViewHolder) holder;

        // A null entry is logged and the badge views keep whatever this holder last showed.
        if (m_photos.get(position) == null) {
            Log.e(TAG, "Error: No item found at position: " + position);
            return;
        }

        final Responses.CommonPhoto commonPhoto = m_photos.get(position);
        // Only a BasePhoto carries event_ids, so any other CommonPhoto counts as 0 linked events.
        final Responses.BasePhoto photo = (commonPhoto instanceof Responses.BasePhoto) ? (Responses.BasePhoto) commonPhoto : null;

        int linkedCount = (photo != null && photo.event_ids != null) ? photo.event_ids.size() : 0;
        typedHolder.m_linkedCountText.setText("" + linkedCount);
        // The badge shows only for more than one link. With 1 link it is INVISIBLE but still takes
        // its space; with 3 links it shows "3".
        typedHolder.m_linkedCountLayout.setVisibility(linkedCount > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The two badge fields are filled by the matching view binding class from the ids in the
     * annotations.
     */
    protected static class MyGalleryPhotoViewHolder extends PhotoViewHolder {
        @BindView(R.id.linked_count_layout)
        RelativeLayout m_linkedCountLayout;
        @BindView(R.id.linked_count_text)
        TextView m_linkedCountText;

        public MyGalleryPhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
