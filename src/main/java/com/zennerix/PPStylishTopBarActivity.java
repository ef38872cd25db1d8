/*
 * Runs an activity that shows a custom top bar instead of the action bar and hosts PPFragment
 * screens in a single pane. onCreateInitialization wires up the views, sends an analytics screen
 * hit, creates the location helper and, on a fresh start, adds the default fragment.
 * pushNewFragment and onBackPressed keep m_currentFragment and the m_previousFragments stack in
 * step with the fragment back stack. The enter transition's listener records when the come-in
 * animation runs, so tasks can be delayed until it has finished. Back, done and group taps on the
 * top bar are routed to the current fragment.
 */
package com.zennerix;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennerix.util.LocationHelper;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.new_design.animation.StylishComeInAnimation;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;

import java.util.ArrayList;
import java.util.Date;

public abstract class PPStylishTopBarActivity
      extends PPActivity
      implements StylishTopBarBase.Listener {


   /**
    * Nominal length of the come-in enter transition, in milliseconds.
    */
   private static final long COME_IN_ANIMATION_DURATION = 200;
   /**
    * Extra wait added after the nominal animation length, so delayed tasks start only once the
    * animation has surely settled.
    */
   private static final long COME_IN_ANIMATION_END_PADDING_DURATION = 100;

   protected boolean m_animatingIn;

   protected long m_animateInStartTimestamp;

   protected StylishTopBarBase m_stylishTopBar;

   protected boolean m_stylishTopBarHidden;


   @Override
   protected void onCreateInitialization(Bundle inState) {

      // Starts the stack of earlier fragments empty; pushNewFragment and onBackPressed push and
      // pop it.
      m_previousFragments = new ArrayList<>();

      setAnimation();

      setContentView(getContentViewResource());

      final ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {
         actionBar.hide();
      }

      // Get the tracker for Google Analytics.
      Tracker tracker = ((ZenneRixApp)getApplication()).getTracker();
      tracker.setScreenName(this.getClass().getSimpleName());
      tracker.send(new HitBuilders.AppViewBuilder().build());

      m_generateStoryIndicator = (ProgressBar)findViewById(R.id.story_generation_indicator);
      m_uploadIndicator = (ProgressBar)findViewById(R.id.upload_indicator);
      m_busyIndicator = (ProgressBar)findViewById(R.id.busy_indicator);

      // We'll always be dealing with the single pane view.
      m_singlePane = findViewById(getBasePaneResource());

      m_locationHelper = new LocationHelper(this, needsHighPrecisionLocation());

      m_stylishTopBar = (StylishTopBarBase)findViewById(R.id.stylish_top_bar_short);
      m_stylishTopBar.setListener(this);

      final Intent initialIntent = getIntent();
      final Bundle extras = initialIntent != null ? initialIntent.getExtras() : null;

      // Only a fresh start adds the default fragment; on recreation the fragment manager restores
      // its own fragments, and adding one here would stack a duplicate in the pane.
      if (inState == null) {
         // Create the first fragment.
         final Fragment fragment = getDefaultFragment(extras);

         if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(m_singlePane.getId(), fragment);
            transaction.commit();

            // A default fragment that is not a PPFragment leaves m_currentFragment null, so back,
            // done and group presses skip the fragment hooks.
            m_currentFragment = fragment instanceof PPFragment ? (PPFragment)fragment : null;
         }
      }

      if (supportsDrawer()) {
         m_drawerController = new PPDrawerController(this);
      }

      m_keyboardShown = false;

      if (detectKeyboardEvents()) {
         setupKeyboardListener();
      }

      updateStylishTopBarVisibility();

      updateNewNotificationCountLabel(UserData.getNewNotificationCount());

   }


   public StylishTopBarBase getStylishTopBar() {
      return m_stylishTopBar;
   }


   // Executes the task after the lead-in animation has definitively finished, or immediately if it has already completed.
   public void performTaskPostComeInAnimation(final Runnable task) {
      // The delay is 0 when no animation is running, so the task is simply posted to the main
      // thread.
      ThreadUtil.executeOnMainThreadDelayed(task, getAnimateInRemainingDurationMs());
   }


   private void updateStylishTopBarVisibility() {
      if (m_stylishTopBar != null) {
         // INVISIBLE rather than GONE keeps the bar's layout space, so the content below does not
         // shift when the bar is hidden.
         m_stylishTopBar.setVisibility(m_stylishTopBarHidden ? View.INVISIBLE : View.VISIBLE);
      }
   }


   public void setStylishTopBarHidden(final boolean hidden) {
      m_stylishTopBarHidden = hidden;

      updateStylishTopBarVisibility();
   }


   @Override
   public ViewGroup getBaseView() {
      return (ViewGroup)findViewById(android.R.id.content).getRootView();
   }


   public void setAnimation() {
      StylishComeInAnimation comeInAnimation = new StylishComeInAnimation();
      comeInAnimation.setDuration(COME_IN_ANIMATION_DURATION);
      comeInAnimation.setInterpolator(new DecelerateInterpolator());
      comeInAnimation.excludeTarget(android.R.id.statusBarBackground, true);
      comeInAnimation.excludeTarget(android.R.id.navigationBarBackground, true);
      comeInAnimation.addListener(new Transition.TransitionListener() {
         @Override
         public void onTransitionStart(Transition transition) {
            // Start and resume both reset the timestamp, so the remaining-time calculation always
            // measures from the latest start or resume.
            m_animatingIn = true;
            m_animateInStartTimestamp = new Date().getTime();
         }

         @Override
         public void onTransitionEnd(Transition transition) {
            m_animatingIn = false;
         }

         @Override
         public void onTransitionCancel(Transition transition) {
            m_animatingIn = false;
         }

         @Override
         public void onTransitionPause(Transition transition) {
            // A paused transition counts as not animating, so tasks posted while paused run
            // without waiting.
            m_animatingIn = false;
         }

         @Override
         public void onTransitionResume(Transition transition) {
            m_animatingIn = true;
            m_animateInStartTimestamp = new Date().getTime();
         }
      });
      getWindow().setEnterTransition(comeInAnimation);
   }


   /**
    * Subtracts the elapsed time from 200 + 100 ms and clamps at zero. Example: 120 ms after the
    * start it returns 300 - 120 = 180; after 350 ms, -50 is clamped to 0.
    */
   public long getAnimateInRemainingDurationMs() {
      if (!m_animatingIn) {
         return 0;
      }

      final long animateElapsedDurationMs = (new Date().getTime()) - m_animateInStartTimestamp;
      final long remaining =
            (COME_IN_ANIMATION_DURATION + COME_IN_ANIMATION_END_PADDING_DURATION) - animateElapsedDurationMs;
      return remaining > 0 ? remaining : 0;
   }


   @Override
   public View getSinglePane() {
      return m_singlePane;
   }


   @Override
   public void pushNewFragment(PPFragment newFragment) {

      // Hides the soft keyboard before the new fragment covers the current one, so it does not
      // stay open over the new screen.
      final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

      // Push it on the backstack.
      FragmentManager fragmentManager = getSupportFragmentManager();
      // The returned count is discarded; this call has no effect on the transaction.
      fragmentManager.getBackStackEntryCount();
      FragmentTransaction frag = fragmentManager.beginTransaction();
      frag.add(m_singlePane.getId(), newFragment);
      // The entry name uses the count before this commit, so the first push is named "frag0", the
      // next "frag1", and so on.
      frag.addToBackStack("frag" + fragmentManager.getBackStackEntryCount());
      frag.commit();

      // Remember the previous fragment.
      m_previousFragments.add(m_currentFragment);
      m_currentFragment = newFragment;
   }


   @Override
   public void onBackPressed() {

      final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

      // If the current fragment handles back press, let it.
      if (m_currentFragment != null && m_currentFragment.handleBackPress()) {
         return;
      }

      final FragmentManager fm = getSupportFragmentManager();

      // Passes true when exactly one entry remains, meaning this press would pop the last pushed
      // fragment. The version in this class returns false, so control reaches the pop below.
      if (handleBackPress(fm.getBackStackEntryCount() == 1)) {
         return;
      }

      // popBackStackImmediate returns false when there is nothing to pop, and the activity then
      // finishes. After a successful pop, the last saved fragment becomes current again.
      if (!fm.popBackStackImmediate()) {
         // If there was nothing on the back stack to pop, finish the activity.
         finish();
      }
      else if (m_previousFragments.size() > 0) {
         // Get the previous fragment.
         m_currentFragment = m_previousFragments.remove(m_previousFragments.size() - 1);
      }
   }


   @Override
   public void setActionBarTitle(String title) {
      // Titles go to the custom top bar, because the action bar is hidden during initialization.
      m_stylishTopBar.setTitle(title);
   }


   @Override
   public void setActionBarTitle(int id) {
      setActionBarTitle(getString(id));
   }


   @Override
   public void onBackTapped(final StylishTopBarBase topBar) {
      onBackPressed();
   }


   @Override
   public void onDoneTapped(final StylishTopBarBase topBar) {
      // The fragment's return value does nothing further here; if no fragment handles the press,
      // the done tap is simply dropped.
      if ((m_currentFragment != null) && m_currentFragment.handleDonePressed()) {
         return;
      }
   }


   @Override
   public void onGroupTapped(final StylishTopBarBase topBar) {
      if ((m_currentFragment != null) && m_currentFragment.handleGroupPressed()) {
         return;
      }
   }


   @Override
   protected int getBasePaneResource() {
      return R.id.single_pane;
   }


   @Override
   protected int getContentViewResource() {
      return R.layout.activity_stylish_top_bar;
   }


   private void updateProgressBarsVisibility() {
      // At most one indicator is visible at a time, in priority order: story generation, then
      // upload, then busy. For example, busy and uploading together show only the upload bar.
      m_busyIndicator.setVisibility((m_busy && !m_uploadInProgress && !m_storyGenerationInProgress) ? View.VISIBLE : View.GONE);
      m_uploadIndicator.setVisibility((m_uploadInProgress && !m_storyGenerationInProgress) ? View.VISIBLE : View.GONE);
      m_generateStoryIndicator.setVisibility(m_storyGenerationInProgress ? View.VISIBLE : View.GONE);
   }

   private void updateNewNotificationCountLabel(final int newNotificationCount) {
   }

   @Override
   public boolean canBeNavDrawerActivity() {
      return false;
   }


   public void disableTopBar() {
      // Do nothing.
   }


   public void enableTopBar() {
      // Do nothing.
   }


   @Override
   public boolean handleBackPress(boolean isLastBackPress) {
      return false;
   }


   @Override
   public boolean hasNavDrawer() {
      return false;
   }


   @Override
   public void hideActionBar() {
      // Do nothing.
   }


   @Override
   public boolean isActionBarHidden() {
      // Always true, matching the action bar being hidden in onCreateInitialization.
      return true;
   }


   /**
    * Subclasses override this if refresh is available for them.
    */
   @Override
   protected boolean refreshAvailable() {
      return false;
   }


   @Override
   public void showActionBar() {
      // Do nothing.
   }


   @Override
   protected boolean supportsDrawer() {
      return false;
   }


}
