package com.zennerix.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends both click and long click on the whole item view to one ClickListener, with a flag telling
 * them apart.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ClickListener m_clickListener;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.m_clickListener = clickListener;
    }


    @Override
    public void onClick(View v) {
        if (m_clickListener != null) {
            m_clickListener.onClick(v, getPosition(), false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (m_clickListener != null) {
            m_clickListener.onClick(v, getPosition(), true);
            // Consumes the long press so the view does not also treat it as an ordinary click.
            // Without a listener, false lets the press fall through.
            return true;
        }
        return false;
    }

    public interface ClickListener {
        /**
         * Called when the item or any particular view in the item is clicked or long pressed.
         * @param v the view which was interacted with
         * @param position the position within the recycler view for the item
         * @param isLongClick true if this was a long click
         */
        void onClick(View v, int position, boolean isLongClick);
    }
}
