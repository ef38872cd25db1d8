/*
 * Shows event photos in a grid where each cell carries a selection badge: a circle for stills and
 * a triangle for videos, turned blue with a 1-based number when the photo is in the shared
 * selection list. The caller hands in the list through setSelectedItems, changes it and asks for a
 * redraw; this adapter only reads it at bind time.
 */
package com.zennerix.activity.photos;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.restapi.Responses;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.RecyclerViewHolder;

import java.util.ArrayList;

public class StorySelectEventItemsPhotoAdapter extends PhotoAdapter {
    private final static String TAG = StorySelectEventItemsPhotoAdapter.class.getSimpleName();
    /**
     * Held by reference and not copied; its order is the selection order shown on the badges. Null
     * means nothing counts as selected.
     */
    private ArrayList<Responses.Identifiable> m_selectedItems;

    public StorySelectEventItemsPhotoAdapter(final Context context, InfinitelyScrollable infinitelyScrollable, final RecyclerViewHolder.ClickListener windowLayoutClickListener) {
        super(context, infinitelyScrollable, windowLayoutClickListener);
    }

    public void setSelectedItems(final ArrayList<Responses.Identifiable> selectedItems) {
        m_selectedItems = selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        final View view = m_inflater.inflate(R.layout.story_select_photo_item, parent, false);
        return new StorySelectEventItemsPhotoViewHolder(view);
    }

    /**
     * Matches by id rather than by object, so a photo counts as selected even when the list holds
     * another instance with the same id; returns the first match or -1.
     */
    private int getSelectedIndexForPhoto(final Responses.BasePhoto photo) {
        if(m_selectedItems == null) {
            return -1;
        }

        for(int i = 0; i < m_selectedItems.size(); i++) {
            if(m_selectedItems.get(i).getId().equals(photo.getId())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, final int position) {
        // The base class binds the thumbnail and shared views first; this method only overlays the
        // badge.
        super.onBindViewHolder2(holder, position);
        final StorySelectEventItemsPhotoViewHolder photoHolder = (StorySelectEventItemsPhotoViewHolder) holder;

        if(m_photos.get(position) == null) {
            Log.e(TAG, "Error: No item found at position: " + position);
            return;
        }

        final Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get(position);

        if(photo == null) {
            Log.e(TAG, "PhotoAdapter Error: Photo at position: " + position + " Is Null");
            return;
        }
        final int selectedIndex = getSelectedIndexForPhoto(photo);
        final boolean isSelected = selectedIndex >= 0;
        // With selectedIndex 2 the badge reads "3"; an unselected photo yields 0, which is never
        // shown.
        final int selectionNumber = selectedIndex + 1;

        if(photo.isVideo()) {
            photoHolder.m_selectImageView.setImageResource(isSelected ? R.drawable.story_select_triangle_blue : R.drawable.story_select_triangle);
        } else {
            photoHolder.m_selectImageView.setImageResource(isSelected ? R.drawable.story_select_circle_blue : R.drawable.story_select_circle);
        }

        if(isSelected) {
            photoHolder.m_selectTextView.setVisibility(View.VISIBLE);
            photoHolder.m_selectTextView.setText(String.valueOf(selectionNumber));
        } else {
            // INVISIBLE keeps the text's space in the layout, so the cell does not shift between
            // states.
            photoHolder.m_selectTextView.setVisibility(View.INVISIBLE);
        }

        // The play icon stays hidden here; the triangle badge marks videos instead.
        photoHolder.m_playButtonImage.setVisibility(View.INVISIBLE);
    }

    protected static class StorySelectEventItemsPhotoViewHolder extends PhotoViewHolder {

        @BindView(R.id.stories_select_item_number_image)
        ImageView m_selectImageView;

        @BindView(R.id.stories_select_item_number_text)
        TextView m_selectTextView;

        public StorySelectEventItemsPhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
