/*
 * Event photo grid adapter that inflates event_detail_photo_item rows and puts a badge on each
 * item: a coloured stories icon for stories, a play button for videos, neither otherwise. Binding
 * runs PhotoAdapter's onBindViewHolder2 first and then sets the two badge views.
 */
package com.zennerix.activity.photos;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.restapi.Responses;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.RecyclerViewHolder;

public class EventPhotoAdapter extends PhotoAdapter
{
    final static private String TAG = EventPhotoAdapter.class.getSimpleName();

    public EventPhotoAdapter(Context context,
                             InfinitelyScrollable infinitelyScrollable,
                             RecyclerViewHolder.ClickListener clickListener) {
        super(context, infinitelyScrollable, clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        View root = m_inflater.inflate(R.layout.event_detail_photo_item, parent, false);
        return new EventPhotoViewHolder(root);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder2(holder, position);

        EventPhotoViewHolder eventHolder = (EventPhotoViewHolder)holder;

        // A null entry is logged, and the holder keeps only what the base binding set.
        if (m_photos.get(position) == null) {
            Log.e(TAG, "Error: No item found at position: " + position);
            return;
        }

        Responses.CommonPhoto photo = m_photos.get(position);
        if (photo == null) {
            Log.e(TAG, "PhotoAdapter Error: Photo at position: " + position + " Is Null");
            return;
        }

        if(photo instanceof Responses.BasePhoto) {
            Responses.BasePhoto basePhoto = (Responses.BasePhoto)photo;

            // A story hides the play button and picks the icon colour by dictation type: VIDEO
            // gets the plain icon, AUDIO orange, and any other value, null included, blue; the
            // return skips the video branch.
            if (basePhoto.isStory()) {
                eventHolder.m_playButtonImage.setVisibility(View.GONE);
                eventHolder.m_storiesIcon.setVisibility(View.VISIBLE);

                Constants.StoryDictationType type = basePhoto.getStoryDictationType();
                if (type == Constants.StoryDictationType.VIDEO)
                    eventHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon);
                else if (type == Constants.StoryDictationType.AUDIO)
                    eventHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon_orange);
                else
                    eventHolder.m_storiesIcon.setImageResource(R.drawable.stories_floating_icon_blue);

                return;
            }
        }

        // Both badges are set on every bind because holders are reused, so a recycled row can't
        // keep an earlier item's badge.
        if (photo.isVideo()) {
            eventHolder.m_playButtonImage.setVisibility(View.VISIBLE);
            eventHolder.m_storiesIcon.setVisibility(View.GONE);
        }
        else {
            eventHolder.m_playButtonImage.setVisibility(View.GONE);
            eventHolder.m_storiesIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount2() {

        // checkLastContentsHeight runs on every count query; a null list counts as zero items.
        checkLastContentsHeight();
        return m_photos != null ? m_photos.size() : 0;
    }

    protected static class EventPhotoViewHolder extends PhotoViewHolder {
        public EventPhotoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The binding class fills this view when the holder is built and clears it on unbind.
         */
        @BindView(R.id.stories_icon)
        ImageView m_storiesIcon;
    }

}
