/*
 * Comment list for an event. newInstance packs the mode and ids into the fragment's arguments, and
 * onViewCreated removes the swipe-refresh layout's top margin and the comment list's padding so
 * the list sits flush.
 */
package com.zennerix.activity.comments;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class EventCommentsFragment extends CommentFragment {
    public static CommentFragment newInstance(Mode mode, String eventId, String loggedInUsername, String eventOwnerId) {
        Bundle args = new Bundle();
        args.putSerializable("MODE", mode);
        args.putString("EVENT_ID", eventId);
        // The logged-in username is stored under the CREATED_BY key.
        args.putString("CREATED_BY", loggedInUsername);
        args.putString("EVENT_OWNER_ID", eventOwnerId);
        CommentFragment fragment = new EventCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the swipe-refresh layout's parent to be a RelativeLayout; any other
        // parent makes it throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_swipeRefreshLayout.getLayoutParams();
        params.topMargin = 0;
        m_swipeRefreshLayout.setLayoutParams(params);

        m_commentsRecyclerView.setPadding(0, 0, 0, 0);
    }
}
