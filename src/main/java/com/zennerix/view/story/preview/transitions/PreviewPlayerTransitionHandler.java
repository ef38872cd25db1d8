/*
 * Declares the one operation a preview player transition performs: given the primary and secondary
 * layouts and views, which one is on top, and a transition factor, set how the two layouts appear.
 */
package com.zennerix.view.story.preview.transitions;

import android.widget.RelativeLayout;

import com.zennerix.view.story.preview.PreviewPlayerContentView;

public abstract class PreviewPlayerTransitionHandler {
    /**
     * The fade subclass treats a factor of 0 or a null secondary view as no transition, showing
     * only the primary.
     */
    public abstract void performTransitionForItems(final RelativeLayout primaryContentLayout,
                                                  final RelativeLayout secondaryContentLayout,
                                                  final PreviewPlayerContentView primaryContentView,
                                                  final PreviewPlayerContentView secondaryContentView,
                                                  final boolean primaryTop, final double transitionFactor);
}
