/*
 * Account photo grids use this adapter, which adds nothing to PhotoAdapter and passes its context,
 * scroll source and click listener straight to the base constructor.
 */
package com.zennerix.activity.photos;

import android.content.Context;

import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.RecyclerViewHolder;

public class AccountPhotoAdapter extends PhotoAdapter {
    public AccountPhotoAdapter(Context context,
                               InfinitelyScrollable infinitelyScrollable,
                               RecyclerViewHolder.ClickListener clickListener) {
        super(context, infinitelyScrollable, clickListener);
    }
}
