/*
 * Hosts one fullscreen gallery fragment chosen from the launch arguments and answers the callbacks
 * those fragments raise, mostly by starting other screens. getDefaultFragment picks a container
 * fragment from the first matching key among event, profile, events, local gallery and single
 * photo, then copies any shared photo-list arguments into that fragment's own bundle. Navigation
 * callbacks open event detail, comments, an account or a browser link. A crop request starts the
 * crop screen for a result, and onActivityResult passes a valid crop back to the current fragment
 * only when it is a FullscreenGalleryBaseFragment.
 */
package com.zennerix.activity.gallery;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;
import com.zennerix.activity.comments.CommentActivity;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.home.PhotoLinksDialog;
import com.zennerix.activity.media_editing.ImageCropActivity;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ShareUtil;
import com.zennerix.util.common.NavigationUtil;

/**
 * Activity wrapper for a fragment to display a gallery in fullscreen
 */
public class FullscreenGalleryActivity extends PPActivity implements FullscreenGalleryBaseFragment.Listener, FullscreenGalleryLeaderboardFragment.Listener,
                                                                     PhotoLinksDialog.PhotoLinksDialogListener, FullscreenGalleryMyGalleryFragment.FullscreenGalleryMyGalleryListener
{
  // arguments for FullscreenGalleryActivity children
  public static final String ARG_PHOTO_LIST_JSON = "PHOTO_LIST_JSON";
  /**
   * These list keys are copied from the activity's arguments into whichever container fragment
   * getDefaultFragment builds.
   */
  public static final String ARG_UPLOAD_PHOTO_LIST_JSON = "UPLOAD_PHOTO_LIST_JSON";
  public static final String ARG_PHOTO_LIST_SHARE_ID = "PHOTO_LIST_SHARE_ID";
  public static final String ARG_PAGE_SIZE = "PAGE_SIZE";
  public static final String ARG_SORT_ORDER = "SORT_ORDER";
  public static final String ARG_POSITION = "POSITION";
  public static final String ARG_AVAILABLE_PHOTO_COUNT = "AVAILABLE_PHOTO_COUNT";

  // arguments for FullscreenGalleryActivity containers
  public static final String ARG_PROFILE_JSON = "PROFILE_JSON";
  public static final String ARG_EVENT_JSON = "EVENT_JSON";
  public static final String ARG_EVENTS_JSON = "EVENTS_JSON";
  public static final String ARG_LOCAL_USER_GALLERY = "LOCAL_USER_GALLERY";
  public static final String ARG_SINGLE_PHOTO_GALLERY = "SINGLE_PHOTO_GALLERY";

  /**
   * Request code that links a result from the crop screen back to the request made in
   * openCropImageActivity.
   */
  private static final int RESULT_CROP_IMAGE = 2;

  @Override
  protected boolean refreshAvailable() {
    return false;
  }

  @Override
  protected Fragment getDefaultFragment(Bundle safeArguments) {
    Fragment container = null;

    // With null arguments no container is built, and null is returned.
    if (safeArguments != null) {
      // Keys are tested in this order and only the first match counts: a bundle holding both
      // ARG_EVENT_JSON and ARG_PROFILE_JSON yields the event fragment.
      if (safeArguments.containsKey(ARG_EVENT_JSON)) {
        container = FullscreenGalleryEventFragment.newInstance(safeArguments.getString(ARG_EVENT_JSON));
      } else if (safeArguments.containsKey(ARG_PROFILE_JSON)) {
        container = FullscreenGalleryProfileFragment.newInstance(safeArguments.getString(ARG_PROFILE_JSON));
      } else if (safeArguments.containsKey(ARG_EVENTS_JSON)) {
        container = FullscreenGalleryLeaderboardFragment.newInstance(safeArguments.getString(ARG_EVENTS_JSON));
      } else if (safeArguments.containsKey(ARG_LOCAL_USER_GALLERY)) {
        container = FullscreenGalleryMyGalleryFragment.newInstance();
      } else if (safeArguments.containsKey(ARG_SINGLE_PHOTO_GALLERY)) {
        container = FullscreenGallerySinglePhotoFragment.newInstance();
      }

      // If none of the five container keys is present, container stays null and none of the list
      // arguments are copied.
      if (container != null) {
        // add valid existing arguments to the container child fragment
        Bundle containerArguments = container.getArguments();
        // Arguments already set by newInstance are kept and extended; a fresh bundle is used only
        // when the fragment has none.
        if (containerArguments == null) {
          containerArguments = new Bundle();
        }

        if (safeArguments.containsKey(ARG_PHOTO_LIST_JSON)) {
          containerArguments.putString(ARG_PHOTO_LIST_JSON, safeArguments.getString(ARG_PHOTO_LIST_JSON));
        }

        if (safeArguments.containsKey(ARG_UPLOAD_PHOTO_LIST_JSON)) {
          containerArguments.putString(ARG_UPLOAD_PHOTO_LIST_JSON, safeArguments.getString(ARG_UPLOAD_PHOTO_LIST_JSON));
        }

        if (safeArguments.containsKey(ARG_PHOTO_LIST_SHARE_ID)) {
          containerArguments.putString(ARG_PHOTO_LIST_SHARE_ID, safeArguments.getString(ARG_PHOTO_LIST_SHARE_ID));
        }

        if (safeArguments.containsKey(ARG_PAGE_SIZE)) {
          containerArguments.putInt(ARG_PAGE_SIZE, safeArguments.getInt(ARG_PAGE_SIZE));
        }

        if (safeArguments.containsKey(ARG_SORT_ORDER)) {
          // The stored sort value must be a RestAPI.PhotoSort for this cast to succeed.
          containerArguments.putSerializable(ARG_SORT_ORDER, (RestAPI.PhotoSort)safeArguments.getSerializable(ARG_SORT_ORDER));
        }

        if (safeArguments.containsKey(ARG_POSITION)) {
          containerArguments.putInt(ARG_POSITION, safeArguments.getInt(ARG_POSITION));
        }

        if (safeArguments.containsKey(ARG_AVAILABLE_PHOTO_COUNT)) {
          containerArguments.putInt(ARG_AVAILABLE_PHOTO_COUNT, safeArguments.getInt(ARG_AVAILABLE_PHOTO_COUNT));
        }

        // Setting the bundle back is needed for the case where a fresh bundle was created above.
        container.setArguments(containerArguments);
      }
    }

    return container;
  }

  // LeaderboardFragment - Override - Listeners

  @Override
  public void onEventClicked(String event_id) {
    // Opens event detail by id with EVENT_NEEDS_REFRESH set; onClickEventName,
    // myGalleryEventClicked and onEventClicked(BaseEvent) build the same intent from event.id.
    Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
    eventDetailIntent.putExtra("EVENT_ID", event_id);
    eventDetailIntent.putExtra("EVENT_NEEDS_REFRESH", true);
    startActivity(eventDetailIntent);
  }

  @Override
  public void onCreatorClicked(String owner_id) {
    NavigationUtil.viewAccountFromAccountId(owner_id, this);
  }

  // PhotoLinksDialog - Override - Listeners

  @Override
  public void onClickComments(Responses.BasePhoto photo) {
    // The scene transition built from this activity goes in as the start options bundle for the
    // comment screen.
    ActivityOptions transitionAnimation = ActivityOptions.makeSceneTransitionAnimation(FullscreenGalleryActivity.this);

    Intent commentActivityIntent = new Intent(FullscreenGalleryActivity.this, CommentActivity.class);
    commentActivityIntent.putExtra("PHOTO_ID", photo.photo_id);
    commentActivityIntent.putExtra("CREATED_BY", photo.username);
    commentActivityIntent.putExtra("EVENT_OWNER_ID", photo.event_creator_id);

    startActivity(commentActivityIntent, transitionAnimation.toBundle());
  }

  @Override
  public void onClickEventName(BaseEvent event) {
    Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
    eventDetailIntent.putExtra("EVENT_ID", event.id);
    eventDetailIntent.putExtra("EVENT_NEEDS_REFRESH", true);
    startActivity(eventDetailIntent);
  }

  @Override
  public void onClickProduct(String link) {
    // The link is parsed as a URI and handed to whatever app handles ACTION_VIEW; if no app
    // handles it, startActivity throws ActivityNotFoundException.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
  }

  // MyGalleryFragment - Override - Listeners

  @Override
  public void myGalleryEventClicked(BaseEvent event) {
    Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
    eventDetailIntent.putExtra("EVENT_ID", event.id);
    eventDetailIntent.putExtra("EVENT_NEEDS_REFRESH", true);
    startActivity(eventDetailIntent);
  }

  @Override
  public void openCropImageActivity(Responses.BasePhoto photo) {
    Intent imageCropIntent = new Intent(this, ImageCropActivity.class);
    // The photo goes to the crop screen as JSON under photo_json, with crop_type 0.
    imageCropIntent.putExtra("photo_json", GsonUtil.toJson(photo));
    imageCropIntent.putExtra("crop_type", 0);
    // The result comes back to onActivityResult under RESULT_CROP_IMAGE.
    startActivityForResult(imageCropIntent, RESULT_CROP_IMAGE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RESULT_CROP_IMAGE) {
      if (resultCode == RESULT_OK) {
        // On RESULT_OK the result intent is read directly, so the crop screen must return one; any
        // missing extra defaults to 0.
        float bitmapLeft = data.getFloatExtra("crop_left", 0);
        float bitmapTop = data.getFloatExtra("crop_top", 0);
        float bitmapRight = data.getFloatExtra("crop_right", 0);
        float bitmapBottom = data.getFloatExtra("crop_bottom", 0);
        // bitmap_rotation arrives as an int and is widened to float for onCropResult.
        float bitmapRotation = data.getIntExtra("bitmap_rotation", 0);
        float cropPercentageLeft = data.getFloatExtra("crop_percentage_left", 0);
        float cropPercentageTop = data.getFloatExtra("crop_percentage_top", 0);
        float cropPercentageRight = data.getFloatExtra("crop_percentage_right", 0);
        float cropPercentageBottom = data.getFloatExtra("crop_percentage_bottom", 0);

        // A crop is forwarded only if it has positive width and height in bitmap coordinates, so a
        // result of all zeros is dropped. For example, left 10 with right 10 fails. The percentage
        // rectangle is passed on without a check.
        if (bitmapRight > bitmapLeft && bitmapBottom > bitmapTop && m_currentFragment != null && m_currentFragment instanceof FullscreenGalleryBaseFragment) {
          ((FullscreenGalleryBaseFragment)m_currentFragment).onCropResult(new RectF(bitmapLeft, bitmapTop, bitmapRight, bitmapBottom), bitmapRotation,
                                                                          new RectF(cropPercentageLeft, cropPercentageTop, cropPercentageRight, cropPercentageBottom));
        }
      }
    }
  }

  @Override
  public boolean isActionBarHidden() {
    return true;
  }

  @Override
  public boolean hasNavDrawer() {
    return false;
  }

  @Override
  public boolean handleBackPress(boolean pressedConsecutiveTimes) {
    // Portrait is requested on every back press, whether or not pressedConsecutiveTimes is set.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    return false;
  }

  public FullscreenGalleryBaseFragment getActiveGalleryFragment() {
    // Returns null when there is no current fragment or it is not a gallery fragment, so callers
    // must check the result.
    return m_currentFragment != null && m_currentFragment instanceof FullscreenGalleryBaseFragment ? (FullscreenGalleryBaseFragment)m_currentFragment : null;
  }

  @Override
  public void onEventClicked(BaseEvent event) {
    Intent eventDetailIntent = new Intent(this, EventDetailActivity.class);
    eventDetailIntent.putExtra("EVENT_ID", event.id);
    eventDetailIntent.putExtra("EVENT_NEEDS_REFRESH", true);
    startActivity(eventDetailIntent);
  }

  @Override
  public void onSharePhoto(Responses.CommonPhoto photo, Bitmap bitmap, int fullScreenPhotoRotation, DialogInterface.OnDismissListener onDismissListener) {
    // Sharing is handed to ShareUtil, with the rotation and dismiss listener passed through
    // unchanged.
    ShareUtil.createSharePhotoDialog(this, photo, bitmap, fullScreenPhotoRotation, onDismissListener);
  }

  @Override
  public void onShareVideo(Responses.CommonPhoto photo, String path, DialogInterface.OnDismissListener onDismissListener) {
    // Video sharing works the same way, passing the file path instead of a bitmap.
    ShareUtil.createVideoPhotoDialog(this, photo, path, onDismissListener);
  }
}
