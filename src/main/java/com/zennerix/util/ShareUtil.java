package com.zennerix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennerix.R;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.share.walgreenscheckout.CalberelCheckoutActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the share choosers for photos, videos and events. Each entry either runs its own action
 * or sends the shared intent to an explicit activity.
 */
public class ShareUtil {
	@SuppressWarnings("unused")
	private static final String TAG = ShareUtil.class.getSimpleName();

	/**
	 * Gets an Uri from a Bitmap and possible fix the orientation of the
	 * bitmap image.
	 * 
	 * @param context
	 *            Context object for this call.
	 * @param photoFilename
	 *            The photo filename that bitmap should be saved to.
	 * @param bitmapRotation
	 *            the amount to rotate the bitmap for display. This is a
	 *            number 0 - 360, but will typically be 0, 90, 180 or 270.
	 * @param bitmap
	 *            Bitmap object to get Uri for.
	 * @return Uri for the bitmap, or return null if it could not be created.
	 */
	public static Uri getUriFromBitmap(final Context context,
			final String photoFilename,
			final int bitmapRotation, final Bitmap bitmap) {
		Uri anUri = null;

		// With a null bitmap or filename nothing is saved and null is returned.
		if(bitmap != null &&
				photoFilename != null) {
			Bitmap rotatedBitmap = null;

			// A zero rotation skips the copy, and the caller's bitmap is saved as it is.
			if(bitmapRotation != 0) {
				final Matrix rotateMatrix = new Matrix();

				/**
				 * IMPORTANT: Rotation should be done with negative value.
				 */
				rotateMatrix.postRotate(-bitmapRotation);

				// This makes a new bitmap. For 90 or 270 degrees its width and height are swapped
				// against the source.
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
			}

			// TODO: This needs to be done on background thread, because it
			// is a long synchronous call!
			anUri = ImageUtil.saveImageToFile(rotatedBitmap != null ? rotatedBitmap : bitmap,
					photoFilename) ? ImageUtil.getUriForImage(context, photoFilename) : null;

			// Only the rotated copy is recycled, so the caller's bitmap stays usable after this
			// call.
			if(rotatedBitmap != null) {
				// Do not hang on to large bitmaps...
				rotatedBitmap.recycle();
				System.gc();
			}
		}

		return anUri;
	}

	private static boolean isPackageInstalled(final Context context, final String packagename) {
		final PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;


	}
	/**
	 * this will return true if 'app' contains a string from the photo_share_sub_apps array
	 */
	private static boolean shareAppHasAllowedSubstring(final Context context, final String app) {
		boolean result = false;

		// The resource array is read again on every call, and this is called once per resolved
		// app.
		final String[] rename = context.getResources().getStringArray(R.array.photo_share_sub_apps);
		final List<String> renameList = new ArrayList<String>(Arrays.asList(rename));
		for (final String s : renameList)
		{
			// This is a substring test, so an entry matches any package name that contains it
			// anywhere.
			if (app.contains(s)) {
				result = true;
				break;
			}
		}
		return result;

	}

	/**
	 * Interface to get callback when user does the share for event action by
	 * specifying a specific share action.
	 */
	public interface ShareAppAction {
		public void shareAction();
	}

	/**
	 * Class for bundling options to be used in share app dialog options that are
	 * installed on the phone.
	 */
	static class ShareApp {
		/**
		 * When m_shareAction is set, a click runs it and the intent is not sent. Otherwise the
		 * intent goes to m_packageClassName.
		 */
		public final String m_name;
		public final Drawable m_icon;
		/**
		 * m_context can be null.
		 */
		public final String m_context;
		public final String m_packageClassName;
		public final ShareAppAction m_shareAction;

		public ShareApp(final String aName, final Drawable anIcon,
				final String aContext,
				final String aPackageClassName,
				final ShareAppAction aShareAction) {
			m_name = aName;
			m_icon = anIcon;
			m_context = aContext;
			m_packageClassName = aPackageClassName;
			m_shareAction = aShareAction;
		}

		@Override
		public String toString() {
			return m_name;
		}
	}

	/**
	 * Only BasePhoto is shared. Any other photo type returns without showing a dialog.
	 */
	public static void createSharePhotoDialog(final Context context,
			final Responses.CommonPhoto aCommonPhoto,
			final Bitmap aBitmap,
			final int theBitmapRotation,
			final DialogInterface.OnDismissListener onDismissListener) {
		// Only share BasePhotos at this time.
		final Responses.BasePhoto aPhoto = (aCommonPhoto instanceof Responses.BasePhoto)
				? (Responses.BasePhoto)aCommonPhoto : null;

		if(aPhoto == null) {
			return;
		}

		final Uri anUri = getUriFromBitmap(context,
				aPhoto.filename,
				theBitmapRotation,
				aBitmap);

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("image/*");
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, anUri);

		// TODO: Do we really need this?
		final ArrayList<String> aPhotoUrlList = new ArrayList<String>(1);
		// The extra is a JSON list holding one high-size URL. It uses the same key as the event
		// share.
		aPhotoUrlList.add(aCommonPhoto.getFullUrl(Responses.PhotoSize.High));
		shareIntent.putExtra("PHOTO_URLS",
				GsonUtil.toJson(aPhotoUrlList));

		final List<ShareApp> aSortedShareAppList = new ArrayList<ShareApp>();

		// Calberel...
		aSortedShareAppList.add(new ShareApp(context.getString(R.string.calberel_title),
				context.getResources().getDrawable(R.drawable.calberel),
				null,
				CalberelCheckoutActivity.class.getName(),
				null));

		final PackageManager packageManager = context.getPackageManager();
		// Without a saved file only Calberel, which prints from PHOTO_URLS, is offered.
		final List<ResolveInfo> availableShareApps = anUri != null
				? packageManager.queryIntentActivities(shareIntent, 0) : new ArrayList<ResolveInfo>();

		final ArrayList<ShareApp> filteredShareAppList = new ArrayList<ShareApp>(availableShareApps.size() + aSortedShareAppList.size());
		filteredShareAppList.addAll(aSortedShareAppList);

		final String[] prioritySharePackages = context.getResources().getStringArray(R.array.priority_share_apps);
		final List<String> priorityPackageList = new ArrayList<String>(Arrays.asList(prioritySharePackages));
		// string list of apps to be included in the share intent.
		final String[] photoSharePackages = context.getResources().getStringArray(R.array.photo_share_apps);
		final List<String> photoPackageList = new ArrayList<String>(Arrays.asList(photoSharePackages));
		for (int i = 0; i < availableShareApps.size(); i++) {
			final ResolveInfo resolveInfo = availableShareApps.get(i);

			final String aPackageName = resolveInfo.activityInfo.packageName;

			// An app is kept when its package is listed exactly in photo_share_apps or contains an
			// allowed substring.
			if (photoPackageList.contains(aPackageName) || shareAppHasAllowedSubstring(context, aPackageName)){
				final String aPackageClassName = resolveInfo.activityInfo.name;
				final CharSequence aSharePackageLabel = resolveInfo.loadLabel(packageManager);
				final Drawable aSharePackageIcon = resolveInfo.loadIcon(packageManager);

				// Priority apps are inserted at index 0, so they end up in reverse resolve order
				// ahead of all others. Other apps keep their resolve order.
				if (priorityPackageList.contains(aPackageName)) {
					filteredShareAppList.add(0, new ShareApp(aSharePackageLabel.toString(),
							aSharePackageIcon,
							aPackageName,
							aPackageClassName,
							null));
				} else {
					filteredShareAppList.add(new ShareApp(aSharePackageLabel.toString(),
							aSharePackageIcon,
							aPackageName,
							aPackageClassName,
							null));
				}
			}
		}

		createShareDialog(context,
				shareIntent,
				context.getString(R.string.share_photo),
				filteredShareAppList,
				false,
				onDismissListener);
	}

	public static void createVideoPhotoDialog(final Context context,
			final Responses.CommonPhoto aCommonPhoto,
			final String theVideoFilePath,
			final DialogInterface.OnDismissListener onDismissListener) {
		// This uses the system chooser, not the custom dialog. A null URI shows the failure toast
		// and starts nothing.
		final Uri anUri = VideoUtil.getUriForVideo(context,
				theVideoFilePath);

		if(anUri != null) {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("video/*");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, anUri);

			// The receiving app needs these grants to open the content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			context.startActivity(Intent.createChooser(shareIntent,
					context.getString(R.string.share_video)));
		} else {
			ToastUtil.show(context,
					context.getString(R.string.share_video_failed));
		}
	}

	/**
	 * Listener for shareEventDropbox() callback.
	 */
	public interface ShareEventListener {
		public void shareEventDropbox(final List<String> photoUrlList,
				final String eventId);
	}

	/**
	 * The text extra exists only so text-sharing targets accept the intent. The checkout entry
	 * appears only for a non-null URL list that is not a full event. The action entry always
	 * appears.
	 */
	public static void createShareEventDialog(final Context context,
			final ShareEventListener shareEventListener,
			final Event anEvent,
			final List<String> photoUrlList,
			final boolean fullEvent) {
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		// Just need to put some text, so it can be shared...
		final String aShareText = "http://app.example/";
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				aShareText);

		// A null photoUrlList is still serialized into this extra.
		shareIntent.putExtra("PHOTO_URLS",
				GsonUtil.toJson(photoUrlList));

		final List<ShareApp> aSortedShareAppList = new ArrayList<ShareApp>();

		if(photoUrlList != null &&
				fullEvent == false) {
			// Calberel...
			aSortedShareAppList.add(new ShareApp(context.getString(R.string.calberel_title),
					context.getResources().getDrawable(R.drawable.calberel),
					null,
					CalberelCheckoutActivity.class.getName(),
					null));
		}

		// Dropbox...
		aSortedShareAppList.add(new ShareApp(context.getString(R.string.dropbox_title),
				context.getResources().getDrawable(R.drawable.dropbox_icon),
				null,
				null,
				new ShareAppAction() {
					@Override
					public void shareAction() {
						// With a null listener, tapping this entry only dismisses the dialog.
						if(shareEventListener != null) {
							shareEventListener.shareEventDropbox(photoUrlList,
									anEvent.id);
						}
					}
				}));

		createShareDialog(context,
				shareIntent,
				context.getString(R.string.share_event_andor_calberel),
						aSortedShareAppList,
						true,
						null);
	}

	/**
	 * Creates a share dialog listing the given share apps.
	 * @param context Context object to be used in Share Dialog creation.
	 * @param shareIntent Intent to be used in the Share Dialog creation.
	 * @param theDialogTitle String object to be used for title of the dialog.
	 * @param theShareAppList List of ShareApp objects to be used in the dialog.
	 */
	private static void createShareDialog(final Context context,
			final Intent shareIntent,
			final String theDialogTitle,
			final List<ShareApp> theShareAppList,
			final boolean eventShare,
			final DialogInterface.OnDismissListener onDismissListener) {
		final PackageManager packageManager = context.getPackageManager();

		packageManager.queryIntentActivities(shareIntent, 0);


		// The adapter gets an array copy, so changes to theShareAppList after this point are not
		// shown.
		final ArrayAdapter<ShareApp> adapter =
				new ArrayAdapter<ShareApp>(context, android.R.layout.select_dialog_item, android.R.id.text1,
						theShareAppList.toArray(new ShareApp[theShareAppList.size()])) {
					@Override
					public View getView(final int position, final View convertView, final ViewGroup parent) {
						final ShareApp aShareApp = getItem(position);

						// User super class to create the view.  We can then customize it.
						final View view = super.getView(position, convertView, parent);
						final TextView textView = (TextView) view.findViewById(android.R.id.text1);

						// Put the image on the left side of text view.
						final int aDesiredSize = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);

						// Every m_icon must be non-null. setCompoundDrawables draws using the
						// bounds set here, not the intrinsic size.
						aShareApp.m_icon.setBounds(0, 0, aDesiredSize, aDesiredSize);
						textView.setCompoundDrawables(aShareApp.m_icon, null, null, null);

						// Add margin between image and name of application.
						final int aDesiredDrawablePadding = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);

						textView.setCompoundDrawablePadding(aDesiredDrawablePadding);

						return view;
					}
				};

		final AlertDialog.Builder aBuilder =
				new AlertDialog.Builder(context);

		aBuilder.setTitle(theDialogTitle);
		aBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				// Dismissing first means the dismiss listener fires on every pick, even when the
				// pick starts another activity.
				dialog.dismiss();

				final ShareApp aShareApp = adapter.getItem(item);

				if(aShareApp.m_shareAction != null) {
					aShareApp.m_shareAction.shareAction();
				} else {
					// m_context holds a package name here. When it is empty, the class is resolved
					// inside this app's own package.
					if(!TextUtils.isEmpty(aShareApp.m_context)) {
						// The same intent object is reused, so each tap overwrites the previous
						// target.
						shareIntent.setClassName(aShareApp.m_context,
								aShareApp.m_packageClassName);
					} else {
						shareIntent.setClassName(context,
								aShareApp.m_packageClassName);
					}

					// Launch the share activity...
					context.startActivity(shareIntent);
				}
			}
		});
		final AlertDialog aDialog = aBuilder.create();

		// The event share passes null here, so it gets no dismiss callback.
		aDialog.setOnDismissListener(onDismissListener);

		aDialog.show();
	}
}
