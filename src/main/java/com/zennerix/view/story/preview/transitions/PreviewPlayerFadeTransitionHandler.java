/*
 * Cross-fades two stacked content layouts of a preview player by a transition factor, doing all
 * view changes through ThreadUtil on the main thread. With a zero factor or no secondary view, the
 * primary shows fully opaque and the secondary is hidden. Otherwise both are visible and only the
 * layout on top gets a partial alpha.
 */
package com.zennerix.view.story.preview.transitions;

import android.view.View;
import android.widget.RelativeLayout;

import com.zennerix.util.ThreadUtil;
import com.zennerix.view.story.preview.PreviewPlayerContentView;

public class PreviewPlayerFadeTransitionHandler extends PreviewPlayerTransitionHandler {
    @Override
    public void performTransitionForItems(final RelativeLayout primaryContentLayout, final RelativeLayout secondaryContentLayout,
                                          final PreviewPlayerContentView primaryContentView,
                                          final PreviewPlayerContentView secondaryContentView,
                                          final boolean primaryTop, final double transitionFactor) {
        // Views must be changed on the main thread, so every change runs in this Runnable. It
        // reads the final parameters captured when the method was called.
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The double factor is compared with 0f, which widens to 0.0, so only an exact
                // zero takes this branch. Resetting both alphas to 1 means a later fade starts
                // from opaque layouts and the hidden secondary keeps no leftover alpha.
                if(transitionFactor == 0f || secondaryContentView == null) {
                    primaryContentLayout.setVisibility(View.VISIBLE);
                    primaryContentLayout.setAlpha(1f);
                    secondaryContentLayout.setVisibility(View.INVISIBLE);
                    secondaryContentLayout.setAlpha(1f);
                    return;
                }
                primaryContentLayout.setVisibility(View.VISIBLE);
                secondaryContentLayout.setVisibility(View.VISIBLE);
                // Both layouts start opaque and only one is changed below, so the layout
                // underneath always stays at alpha 1.
                float alphaPrimary = 1;
                float alphaSecondary = 1;
                // When primary is on top, the primary fades out over an opaque secondary:
                // factor 0.25 gives primary alpha 0.75. Otherwise the secondary fades in over an
                // opaque primary: factor 0.25 gives secondary alpha 0.25.
                if(primaryTop) {
                    alphaPrimary = 1f - (float)transitionFactor;
                    primaryContentLayout.setAlpha(alphaPrimary);
                    secondaryContentLayout.setAlpha(alphaSecondary);
                }
                else {
                    alphaSecondary = (float)transitionFactor;
                    primaryContentLayout.setAlpha(alphaPrimary);
                    secondaryContentLayout.setAlpha(alphaSecondary);
                }
            }});
    }
}
