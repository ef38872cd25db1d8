/*
 * Binds the influencer fragment's avatar, list and five filter buttons after the base binding has
 * run. Each button is looked up as a plain View and then cast to Button. It is also given a
 * debouncing click listener that calls the matching fragment handler. The raw views are kept in
 * fields so that unbind can remove those listeners.
 */
package com.zennerix.activity.stories.collaborators;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class StoryCollaboratorSelectUsersInfluencersFragment_ViewBinding extends StoryCollaboratorSelectUsersBaseSubFragment_ViewBinding {
	/**
	 * Cleared to null by unbind. A non-null value therefore means the bindings are still active.
	 */
	private StoryCollaboratorSelectUsersInfluencersFragment target;

	/**
	 * Kept separately from the fragment's Button fields so that unbind can detach the listeners
	 * after those fields are nulled.
	 */
	private View allFilterView;
	private View tvFilterView;
	private View rockstarFilterView;
	private View comedianFilterView;
	private View athleteFilterView;

	public StoryCollaboratorSelectUsersInfluencersFragment_ViewBinding(final StoryCollaboratorSelectUsersInfluencersFragment target, View source) {
		super(target, source);

		this.target = target;

		target.m_userPicture = Utils.findRequiredViewAsType(source, R.id.user_picture, "field 'm_userPicture'", CircularImageView.class);
		target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
		// findRequiredView fails if the id is absent. castView fails if the view is not a Button.
		// Both error messages name the field, and the lookup message also names the click method.
		View allFilterButtonView = Utils.findRequiredView(source, R.id.influencer_filter_all, "field 'm_allFilterButton' and method 'onAllFilterClicked'");
		target.m_allFilterButton = Utils.castView(allFilterButtonView, R.id.influencer_filter_all, "field 'm_allFilterButton'", Button.class);
		allFilterView = allFilterButtonView;
		// ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks before forwarding
		// the view to the handler.
		allFilterButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onAllFilterClicked(p0);
			}
		});
		// Same lookup, cast, store and listener steps as the previous button, here for the TV/film
		// filter.
		View tvFilterButtonView = Utils.findRequiredView(source, R.id.influencer_filter_tv_film, "field 'm_tvFilterButton' and method 'onTVFilterClicked'");
		target.m_tvFilterButton = Utils.castView(tvFilterButtonView, R.id.influencer_filter_tv_film, "field 'm_tvFilterButton'", Button.class);
		tvFilterView = tvFilterButtonView;
		tvFilterButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onTVFilterClicked(p0);
			}
		});
		// Same pattern as the other filter buttons, for the rockstar filter.
		View rockstarFilterButtonView = Utils.findRequiredView(source, R.id.influencer_filter_rockstar, "field 'm_rockstarFilterButton' and method 'onRockstarFilterClicked'");
		target.m_rockstarFilterButton = Utils.castView(rockstarFilterButtonView, R.id.influencer_filter_rockstar, "field 'm_rockstarFilterButton'", Button.class);
		rockstarFilterView = rockstarFilterButtonView;
		rockstarFilterButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRockstarFilterClicked(p0);
			}
		});
		// Same pattern as the other filter buttons, for the comedian filter.
		View comedianFilterButtonView = Utils.findRequiredView(source, R.id.influencer_filter_comedian, "field 'm_comedianFilterButton' and method 'onComedianFilterClicked'");
		target.m_comedianFilterButton = Utils.castView(comedianFilterButtonView, R.id.influencer_filter_comedian, "field 'm_comedianFilterButton'", Button.class);
		comedianFilterView = comedianFilterButtonView;
		comedianFilterButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onComedianFilterClicked(p0);
			}
		});
		// Same pattern as the other filter buttons, for the athlete filter.
		View athleteFilterButtonView = Utils.findRequiredView(source, R.id.influencer_filter_athlete, "field 'm_athleteFilterButton' and method 'onAthleteFilterClicked'");
		target.m_athleteFilterButton = Utils.castView(athleteFilterButtonView, R.id.influencer_filter_athlete, "field 'm_athleteFilterButton'", Button.class);
		athleteFilterView = athleteFilterButtonView;
		athleteFilterButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onAthleteFilterClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		StoryCollaboratorSelectUsersInfluencersFragment target = this.target;
		// Guards against a second unbind, which would otherwise dereference the already-cleared
		// view fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.m_userPicture = null;
		target.m_recyclerView = null;
		target.m_allFilterButton = null;
		target.m_tvFilterButton = null;
		target.m_rockstarFilterButton = null;
		target.m_comedianFilterButton = null;
		target.m_athleteFilterButton = null;

		// Removing each listener drops the anonymous class's reference to the fragment from the
		// view hierarchy before the stored views are released.
		allFilterView.setOnClickListener(null);
		allFilterView = null;
		tvFilterView.setOnClickListener(null);
		tvFilterView = null;
		rockstarFilterView.setOnClickListener(null);
		rockstarFilterView = null;
		comedianFilterView.setOnClickListener(null);
		comedianFilterView = null;
		athleteFilterView.setOnClickListener(null);
		athleteFilterView = null;

		// The base binding is cleared last, after all fields and listeners of this class.
		super.unbind();
	}
}
