/*
 * Home list for each event view. For stories and my_gallery it shows a child fragment in its own
 * frame and creates that fragment on first selection. For every other view it points the shared
 * fetcher at the view, resets paging, attaches a new HomeListAdapter and requests the first page.
 * When a list is empty it shows a dialog, and for some views it also shows a placeholder image and
 * hides the camera button. Between attach and detach it is registered on the bus for event-created
 * and Dropbox-token events. Help balloons are shown when the view is created and shown again after
 * each dismissal while the fragment is not paused.
 */
package com.zennerix.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.home.homestories.HomeStoriesFragment;
import com.zennerix.busevents.data_retrieved_events.DropboxGotTokenEvent;
import com.zennerix.busevents.event_changes.EventCreatedEvent;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.BusProvider;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.squareup.otto.Subscribe;

public class HomeListFragment extends HomeListBaseFragment implements HelperBalloonLayout.DismissListener {
    private static final String TAG = "HomeListFragment";
    @BindView(R.id.camera_button)
    ImageButton m_cameraButton;
    @BindView(R.id.helper_balloon_container)
    HelperBalloonLayout m_helperBalloonContainer;
    @BindView(R.id.no_events_image_view)
    ImageView m_noEventsImage;
    @BindView(R.id.home_stories_frame_layout)
    FrameLayout m_homeStoriesFrameLayout;
    @BindView(R.id.my_gallery_frame_layout)
    FrameLayout m_myGalleryFrameLayout;
    /**
     * Both stay null until their view is first selected. They are then created inside a posted
     * runnable in displayEventsCategory.
     */
    private MyGalleryPhotosFragment m_myGalleryPhotosFragment;
    private HomeStoriesFragment m_homeStoriesFragment;

    public static HomeListFragment newInstance() {
        HomeListFragment fragment = new HomeListFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(this.getActivity(), this.m_cameraButton);
        this.m_helperBalloonContainer.setDismissListener(this);
        // Shows the help balloons for this screen if they are still needed, inside the bound
        // balloon container.
        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewHomeListOpenned, (ViewGroup) this.getView(), this.m_helperBalloonContainer);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on the bus lets this class's @Subscribe methods receive events until
        // onDetach. This is separate from the fetcher's own bus subscription in the base class.
        BusProvider.get().register(this);
    }

    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(this);
    }

    public void onResume() {
        super.onResume();
        // Hides the placeholder on every resume. Only displayNoEventsMessage makes it visible
        // again.
        this.m_noEventsImage.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();
        // super.onPause has already set m_paused, so the onHelperDismissed call caused by this
        // dismissal does not show the balloons again.
        this.m_helperBalloonContainer.dismiss();
    }

    public void onStop() {
        super.onStop();
    }

    private void showNoEventsDialog(@StringRes int titleStringResource, @StringRes int messageStringResource) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(this.getActivity().getString(titleStringResource));
        dialog.setMessage(this.getActivity().getString(messageStringResource));
        dialog.setPositiveButton(this.getActivity().getString(R.string.ok), null);
        dialog.show();
    }

    protected void displayNoEventsMessage(RestAPI.EventView eventViewType) {
        // When offline, every view gets the same no-internet dialog, with the placeholder hidden
        // and the camera button visible.
        if (!NetworkUtil.hasInternetConnection(ZenneRixApp.getAppContext())) {
            this.m_noEventsImage.setVisibility(View.GONE);
            this.m_cameraButton.setVisibility(View.VISIBLE);
            this.showNoEventsDialog(R.string.no_internet_dialog_title, R.string.no_internet_dialog_message);
        } else {
            // my_favorites, my_events and my_friends each show their own placeholder image and
            // hide the camera button. invited, recent and all other views show only a dialog and
            // keep the camera visible. For example, nearest falls to default and uses the default
            // message.
            switch(eventViewType) {
                case my_favorites:
                    this.m_noEventsImage.setVisibility(View.VISIBLE);
                    this.m_noEventsImage.setImageDrawable(this.getResources().getDrawable(R.drawable.favorite_page_default));
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_my_favorites_message);
                    this.m_cameraButton.setVisibility(View.GONE);
                    break;
                case my_events:
                    this.m_noEventsImage.setVisibility(View.VISIBLE);
                    this.m_noEventsImage.setImageDrawable(this.getResources().getDrawable(R.drawable.my_events_page_default));
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_my_events_message);
                    this.m_cameraButton.setVisibility(View.GONE);
                    break;
                case my_friends:
                    this.m_noEventsImage.setVisibility(View.VISIBLE);
                    this.m_noEventsImage.setImageDrawable(this.getResources().getDrawable(R.drawable.my_friends_page_default));
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_default_message);
                    this.m_cameraButton.setVisibility(View.GONE);
                    break;
                default:
                    this.m_noEventsImage.setVisibility(View.GONE);
                    this.m_cameraButton.setVisibility(View.VISIBLE);
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_default_message);
                    break;
                case invited:
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_invited_message);
                    this.m_noEventsImage.setVisibility(View.GONE);
                    this.m_cameraButton.setVisibility(View.VISIBLE);
                    break;
                case recent:
                    this.showNoEventsDialog(R.string.home_no_events_title, R.string.home_no_events_most_recent_message);
                    this.m_noEventsImage.setVisibility(View.GONE);
                    this.m_cameraButton.setVisibility(View.VISIBLE);
            }

        }
    }

    protected void displayEventsCategory(RestAPI.EventView eventViewType) {
        // Stored before branching so that onRefresh and the no-events message both use the new
        // view.
        this.m_currentEventView = eventViewType;
        if (this.m_currentEventView == RestAPI.EventView.my_gallery) {
            this.m_myGalleryFrameLayout.setVisibility(View.VISIBLE);
            this.m_homeStoriesFrameLayout.setVisibility(View.INVISIBLE);
            this.m_cameraButton.setVisibility(View.VISIBLE);
            if (this.m_myGalleryPhotosFragment == null) {
                // Creating the child fragment is deferred to a posted runnable, which is skipped
                // if the fragment is detached by the time it runs.
                this.m_myGalleryFrameLayout.post(new Runnable() {
                    public void run() {
                        if (!HomeListFragment.this.isDetached()) {
                            HomeListFragment.this.m_myGalleryPhotosFragment = MyGalleryPhotosFragment.newInstance();
                            FragmentTransaction fragmentTransaction = HomeListFragment.this.getChildFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.my_gallery_frame_layout, HomeListFragment.this.m_myGalleryPhotosFragment, MyGalleryPhotosFragment.class.getSimpleName());
                            fragmentTransaction.show(HomeListFragment.this.m_myGalleryPhotosFragment);
                            fragmentTransaction.commit();
                        }
                    }
                });
            } else {
                // An existing gallery fragment is reused and only refreshes its photos.
                this.m_myGalleryPhotosFragment.refreshPhotos();
            }
        } else if (this.m_currentEventView == RestAPI.EventView.stories) {
            this.m_homeStoriesFrameLayout.setVisibility(View.VISIBLE);
            this.m_myGalleryFrameLayout.setVisibility(View.INVISIBLE);
            this.m_cameraButton.setVisibility(View.VISIBLE);
            // An existing stories fragment is shown again as it is, without a reload.
            if (this.m_homeStoriesFragment == null) {
                this.m_homeStoriesFrameLayout.post(new Runnable() {
                    public void run() {
                        if (!HomeListFragment.this.isDetached()) {
                            HomeListFragment.this.m_homeStoriesFragment = HomeStoriesFragment.newInstance();
                            FragmentTransaction fragmentTransaction = HomeListFragment.this.getChildFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.home_stories_frame_layout, HomeListFragment.this.m_homeStoriesFragment, HomeStoriesFragment.class.getSimpleName());
                            fragmentTransaction.show(HomeListFragment.this.m_homeStoriesFragment);
                            fragmentTransaction.commit();
                        }
                    }
                });
            }
        } else {
            this.m_myGalleryFrameLayout.setVisibility(View.INVISIBLE);
            this.m_homeStoriesFrameLayout.setVisibility(View.INVISIBLE);
            this.m_cameraButton.setVisibility(View.VISIBLE);
            // The fetcher is pointed at the new view and its paging is reset before a new adapter
            // is attached, so the page request that follows starts fresh instead of continuing the
            // previous view's paging.
            this.m_dataFetcher.setEventView(this.m_currentEventView);
            this.m_dataFetcher.resetPageInfo();
            this.m_homeListAdapter = new HomeListAdapter(this.getActivity(), this.m_dataFetcher, this, this);
            this.m_recyclerView.setAdapter(this.m_homeListAdapter);
            this.requestNextPage();
        }

    }

    @OnClick({R.id.camera_button})
    public void onCameraClick() {
        if (this.m_listener != null) {
            this.m_listener.onClickCameraButton();
        }

    }

    @OnClick({R.id.no_events_image_view})
    public void onNoEventsImageViewClicked() {
        // A tap on the placeholder acts only in my_events, where it asks the host to create an
        // event.
        if (this.m_currentEventView == RestAPI.EventView.my_events) {
            if (this.m_listener != null) {
                this.m_listener.onClickCreateEvent();
            }
        }

    }

    public void onHelperDismissed() {
        // While paused nothing is shown, which is how the dismissal in onPause avoids bringing the
        // balloons back.
        if (!this.m_paused) {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewHomeListOpenned, (ViewGroup) this.getView(), this.m_helperBalloonContainer);
        }

    }

    @Subscribe
    public void onEventCreated(EventCreatedEvent busEvent) {
        // A newly created event switches the list to my_events, moves the parent's spinner to
        // index 4 and saves 4 as the home view.
        this.displayEventsCategory(RestAPI.EventView.my_events);
        int index = this.indexForEventViewType(RestAPI.EventView.my_events);
        if (this.m_parentFragment != null) {
            this.m_parentFragment.m_eventViewSpinner.setSelection(index);
        }

        UserData.setHomeEventView(index);
    }

    public void onPageCompleted(final BaseDataFetcher dataFetcher) {
        super.onPageCompleted(dataFetcher);
        // This runs after super. Even when super has just shown the no-events message, the
        // placeholder image ends up hidden and the camera button visible.
        this.m_noEventsImage.setVisibility(View.GONE);
        this.m_cameraButton.setVisibility(View.VISIBLE);
    }

    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage) {
        super.onPageFailed(dataFetcher, errorMessage);
        // After a failure the placeholder is hidden, and the camera button keeps whatever
        // visibility it had.
        this.m_noEventsImage.setVisibility(View.GONE);
    }

    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex) {
        super.onItemAdded(dataFetcher, newItemIndex);
        // An added item means the list is no longer empty, so the placeholder is hidden.
        this.m_noEventsImage.setVisibility(View.GONE);
    }

    @Override
    @Subscribe
    public void onDropboxTokenReceivedEvent(DropboxGotTokenEvent event) {super.onDropboxTokenReceivedEvent(event);}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_list;
    }
}
