/*
 * Shared base for the collaborator-picking pages; it owns the search box, clear button and message
 * text, the selection listener and the map of per-user invite states. Typing in the search box
 * toggles the clear button and forwards the trimmed text to the filter of whatever adapter the
 * subclass returns from getAdapter. Subclasses read m_messageText and m_selectCollaboratorListener
 * when a user is picked.
 */
package com.zennerix.activity.stories.collaborators;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.util.TextChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for the sub fragment pages in the SelectUsers Fragment.
 */

public abstract class StoryCollaboratorSelectUsersBaseSubFragment extends PPFragment {

    private static final String TAG = StoryCollaboratorSelectUsersBaseSubFragment.class.getSimpleName();

    @BindView(R.id.search_text)
    protected EditText m_search;

    @BindView(R.id.search_icon)
    protected View m_searchIcon;

    @BindView(R.id.message_text)
    protected EditText m_messageText;

    @BindView(R.id.clear_search_icon)
    protected ImageButton m_clearButton;

    protected StoryCollaboratorSelectUserListener m_selectCollaboratorListener;
    /**
     * Keyed by user id; it may be supplied through setInviteStates before the view exists, and is
     * otherwise created empty in onViewCreated.
     */
    protected Map<String, StoryCollaboratorUsersAdapter.ContributorInviteState> m_collaboratorInviteStates;

    public interface StoryCollaboratorSelectUserListener {

        void onCollaboratorSelected(final String userId, final String message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Keeps a map given earlier through setInviteStates instead of replacing it.
        if (m_collaboratorInviteStates == null) {

            m_collaboratorInviteStates = new HashMap<>();
        }

        m_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_search.addTextChangedListener(new TextChangedListener() {
            @Override
            public void onTextChanged(String string) {

                if (string == null || string.length() <= 0) {
                    m_clearButton.setVisibility(View.INVISIBLE);
                } else {
                    m_clearButton.setVisibility(View.VISIBLE);
                }

                SearchableAdapter adapter = getAdapter();
                // getAdapter may return null before the page has data, and the typed text is then
                // not applied.
                if (adapter != null) {
                    adapter.getFilter().filter(string.trim());
                }
            }
        });
    }

    protected abstract SearchableAdapter getAdapter();

    @OnClick(R.id.clear_search_icon)
    public void onClearButtonClicked() {

        // Setting empty text triggers the watcher, which hides the clear button and sends an empty
        // search to the adapter's filter.
        m_search.setText("");
    }

    public void setListener(final StoryCollaboratorSelectUserListener listener) {

        m_selectCollaboratorListener = listener;
    }

    public void setInviteStates(final   Map<String, StoryCollaboratorUsersAdapter.ContributorInviteState> inviteStates) {

        // Stores the caller's map itself, so later writes by a subclass go into that same map.
        m_collaboratorInviteStates = inviteStates;
    }
}
