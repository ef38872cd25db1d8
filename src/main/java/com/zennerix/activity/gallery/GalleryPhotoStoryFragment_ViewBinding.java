/*
 * Looks up the required round draggable video view in the story fragment's layout and assigns it
 * after the parent binding has run. unbind clears that field and then hands off to the parent
 * binding. Because the stored target is nulled, a second unbind throws IllegalStateException.
 */
package com.zennerix.activity.gallery;

import android.view.View;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.video.RoundDraggableVideoView;

public class GalleryPhotoStoryFragment_ViewBinding extends GalleryPhotoVideoFragment_ViewBinding {
  private GalleryPhotoStoryFragment target;

  public GalleryPhotoStoryFragment_ViewBinding(GalleryPhotoStoryFragment target, View source) {
    super(target, source);
    this.target = target;

    target.m_draggableVideoView = Utils.findRequiredViewAsType(source, R.id.round_dragger_video_view, "field 'm_draggableVideoView'", RoundDraggableVideoView.class);
  }

  @Override
  public void unbind() {
    GalleryPhotoStoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_draggableVideoView = null;

    super.unbind();
  }
}
