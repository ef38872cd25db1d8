/*
 * Connects the preview fragment to its layout. The constructor finds each required view by id,
 * stores it in the fragment's fields, and routes taps on the post, back, pause and play views to
 * the matching handlers; unbind reverses all of this. The binding keeps the fragment and the four
 * click views so that unbind can clear them, and it can be unbound only once.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.story.preview.MyStoryProgressWidget;
import com.zennerix.view.story.preview.PreviewPlayerView;

public class MyStoryPreviewFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, so a null here marks the bindings as already
     * cleared.
     */
    private MyStoryPreviewFragment target;

    /**
     * Kept only so that unbind can remove the click listeners from these views.
     */
    private View postButtonView;
    private View backButtonView;
    private View pauseClickCaptureView;
    private View playClickCaptureView;

    public MyStoryPreviewFragment_ViewBinding(final MyStoryPreviewFragment target, View source)
    {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if an id is missing or its view has another type, so the
        // layout must contain all five views.
        target.m_myStoryProgressWidget = Utils.findRequiredViewAsType(source, R.id.my_story_progress_widget, "field 'm_myStoryProgressWidget'", MyStoryProgressWidget.class);
        target.m_myStoryPreviewPlayer = Utils.findRequiredViewAsType(source, R.id.preview_player, "field 'm_myStoryPreviewPlayer'", PreviewPlayerView.class);
        target.m_postButtonLayout = Utils.findRequiredViewAsType(source, R.id.post_button_layout, "field 'm_postButtonLayout'", RelativeLayout.class);
        target.m_pauseButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_pause_button_layout, "field 'm_pauseButtonLayout'", RelativeLayout.class);
        target.m_playButtonLayout = Utils.findRequiredViewAsType(source, R.id.preview_play_button_layout, "field 'm_playButtonLayout'", RelativeLayout.class);

        view = Utils.findRequiredView(source, R.id.post_button, "method 'onPostClicked'");
        postButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // on post does not run onPostClicked twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view)
            {
                target.onPostClicked(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view)
            {
                target.onBackClicked(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.preview_pause_click_capture_view, "method 'onPauseClicked'");
        pauseClickCaptureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view)
            {
                target.onPauseClicked(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.preview_play_click_capture_view, "method 'onPlayClicked'");
        playClickCaptureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view)
            {
                target.onPlayClicked(view);
            }
        });

    }

    @Override
    public void unbind()
    {
        MyStoryPreviewFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment's view fields are null; onDetach and onPostClicked check the
        // player for null before using it.
        target.m_myStoryProgressWidget = null;
        target.m_myStoryPreviewPlayer = null;
        target.m_postButtonLayout = null;
        target.m_pauseButtonLayout = null;
        target.m_playButtonLayout = null;

        postButtonView.setOnClickListener(null);
        postButtonView = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;

        pauseClickCaptureView.setOnClickListener(null);
        pauseClickCaptureView = null;

        playClickCaptureView.setOnClickListener(null);
        playClickCaptureView = null;
    }
}
