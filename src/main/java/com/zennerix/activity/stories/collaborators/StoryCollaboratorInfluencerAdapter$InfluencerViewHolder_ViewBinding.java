/*
 * Binds the four views of an influencer list row to the holder's fields by resource id, and clears
 * them again on unbind. The constructor fills every field from the given source view. unbind nulls
 * those fields and drops the stored target, so the holder no longer keeps those views through this
 * object.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

@UiThread
public class StoryCollaboratorInfluencerAdapter$InfluencerViewHolder_ViewBinding implements Unbinder {
  private StoryCollaboratorInfluencerAdapter.InfluencerViewHolder target;

  @UiThread
  public StoryCollaboratorInfluencerAdapter$InfluencerViewHolder_ViewBinding(StoryCollaboratorInfluencerAdapter.InfluencerViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, and the quoted text
    // names the field in that error.
    target.m_influencerPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'm_influencerPhoto'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_name'", TextView.class);
    target.m_occupation = Utils.findRequiredViewAsType(source, R.id.occupation_text_view, "field 'm_occupation'", TextView.class);
    target.m_buyButton = Utils.findRequiredViewAsType(source, R.id.buy_button, "field 'm_buyButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCollaboratorInfluencerAdapter.InfluencerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_influencerPhoto = null;
    target.m_name = null;
    target.m_occupation = null;
    target.m_buyButton = null;
  }
}
