package com.zennerix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.f2prateek.dart.Dart;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.upload.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that is used by {@link PPActivity} to provide the user with a certain UI / set of features.
 */
public abstract class PPFragment
      extends Fragment
      implements LocationClientListener {


   /**
    * Handles the removal of a done {@link RetrofitCallback} so that it is
    * no longer active on the fragment.
    */
   private class RetrofitCallbackDoneHandler implements RetrofitCallback.Listener {
      /**
       * Called when a registered callback finishes; it drops that callback from the active list.
       * The list is null only before the first registration or after onStop, and onStop detaches
       * this handler first, so a call with no list is treated as a state error.
       */
      @Override
      public void onCallbackDone(RetrofitCallback callback, RetrofitCallback.Result result) {

         if (m_retrofitCallbacks != null) {
            m_retrofitCallbacks.remove(callback);
         }
         else {
            throw new IllegalStateException(
                  "onCallbackDone called without any registered callbacks");
         }
      }
   }


   protected boolean m_attachedToActivity;
   /**
    * Created lazily on first registration and reset to null in onStop; null means no callbacks are
    * active.
    */
   private List<RetrofitCallback> m_retrofitCallbacks;

   /**
    * One instance per fragment, created in onCreate, so every addListener and removeListener call
    * refers to the same listener object.
    */
   private RetrofitCallbackDoneHandler m_retrofitCallbackDoneHandler;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final Bundle extras = getArguments();

      if (extras != null) {
         // Fills this fragment's injectable fields from its arguments; skipped when the fragment
         // was created without arguments.
         Dart.inject(this, extras);
      }

      // Initialize.
      m_retrofitCallbackDoneHandler = new RetrofitCallbackDoneHandler();
   }


   public void onRefresh() {
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      final View ret = inflater.inflate(getLayoutId(), container, false);

      // Bind views.
      ButterKnife.bind(this, ret);

      return ret;
   }


   @Override
   public void onStop() {
      super.onStop();

      // Each callback's listener is removed before it is cancelled. If cancel reports completion,
      // it then cannot reach the done handler and change the list while this loop iterates over
      // it.
      if (m_retrofitCallbacks != null) {
         for (final RetrofitCallback callback : m_retrofitCallbacks) {
            callback.removeListener(m_retrofitCallbackDoneHandler);
            callback.cancel();
         }

         // Clearing the list returns the fragment to its unregistered state; the next registration
         // creates a new list.
         m_retrofitCallbacks = null;
      }
   }


   @Override
   public void onDestroy() {
      super.onDestroy();
   }


   @Override
   public void onResume() {
      super.onResume();

       // Add a location client listener.
       final PPActivity ppActivity = (PPActivity)getActivity();
       // Listeners are added only when the host uses location services. onPause checks the same
       // condition, so every add has a matching remove.
       if (ppActivity != null && ppActivity.usesLocationServices()) {
           ppActivity.addLocationClientListener(this);
           // Also add the upload manager as a listener.
           ppActivity.addLocationClientListener(UploadManager.sharedInstance(getActivity()));

           // If the client connected before this fragment resumed, the connected event will not
           // arrive again. It is therefore delivered here directly, with no connection hint.
           if (ppActivity.isLocationClientConnected()) {
               // Location client is already connected, so simulate the connected callback for this fragment.
               onLocationClientConnected(null, getActivity() instanceof PPActivity ? (PPActivity)getActivity() : null);
           }
       }
   }


   @Override
   public void onPause() {
      super.onPause();

       // Remove the location client listener.
       final PPActivity ppActivity = (PPActivity)getActivity();
       // Same condition as in onResume, so only listeners that were added are removed.
       if (ppActivity != null && ppActivity.usesLocationServices()) {
           ppActivity.removeLocationClientListener(this);
           ppActivity.removeLocationClientListener(UploadManager.sharedInstance(getActivity()));
       }
   }


   @Override
   public void onAttach(Context activity) {
      super.onAttach(activity);

      // Mark attached.
      m_attachedToActivity = true;
   }


   @Override
   public void onDetach() {
      super.onDetach();

      // Set not attached.
      m_attachedToActivity = false;
   }


   public boolean addToBackstack() {
      return false;
   }


   /**
    * @return <code>true</code> if the back press is handled, <code>false</code> if not.  If <code>false</code> is
    *         returned, the {@link FragmentActivity} will attempt to
    *         handle the back press.
    */
   public boolean handleBackPress() {
      return false;
   }


   /**
    * @return <code>true</code> if the done press is handled, <code>false</code> if not.  A done press is a check mark pressed by the user when
    *         they are finished on a fragment.
    */
   public boolean handleDonePressed() {
       return false;
   }


   /**
    * @return <code>true</code> if the group press is handled, <code>false</code> if not.  A group press is a custom group pressed by the user.
    */
   public boolean handleGroupPressed() {
       return false;
   }


   @Override
   public boolean removeOnExcecuted() {
      return false;
   }


   @Override
   public void onLocationClientConnected(Bundle connectionHint, PPActivity ppActivity) {
       // Do nothing.
   }


   @Override
   public void onLocationClientDisconnected() {
       // Do nothing.
   }


   @Override
   public void onLocationRetrieved(Location location) {
       // Do nothing.
   }


   public void onPermissionResultReceived() {
       // Do nothing.
   }


   /**
    * True from onAttach until onDetach.
    */
   protected boolean isAttachedToParentActivity() {
      return m_attachedToActivity;
   }


   /**
    * Null while the fragment has no activity.
    */
   protected Context getApplicationContext() {
      final Context activity = getActivity();
      return activity != null ? activity.getApplicationContext() : null;
   }


   /**
    * Null when detached, or when the application object is not a ZenneRixApp.
    */
   protected ZenneRixApp getZenneRixApp() {
      final Activity activity = getActivity();

      if (activity != null) {
         final Application app = activity.getApplication();

         if (app instanceof ZenneRixApp) {
            return (ZenneRixApp)app;
         }
         else {
            return null;
         }
      }
      else {
         return null;
      }
   }


   protected PPActivity getPPActivity() {
       final FragmentActivity activity = getActivity();
       if (activity instanceof PPActivity) {
           return (PPActivity)activity;
       }
       else {
           return null;
       }
   }


   protected PPStylishTopBarActivity getStylishTopBarActivity() {
       final FragmentActivity activity = getActivity();
       if (activity instanceof PPStylishTopBarActivity) {
           return (PPStylishTopBarActivity)activity;
       }
       else {
           return null;
       }
   }


   /**
    * Does nothing when the host is not a PPActivity; the callback is then never invoked.
    */
   public void getLastLocation(GetLocationCallback getLocationCallback) {
       if (getPPActivity() != null) {
           getPPActivity().getLastLocation(getLocationCallback);
       }
   }


   /**
    * Cancels and unregisters oldCallback, then registers and initializes callback, and returns
    * callback so a field can be replaced in one step: m_call = registerRetrofitCallback(m_call,
    * new ...). Either argument may be null; a null callback only cancels the old one and returns
    * null.
    */
   public <T extends RetrofitCallback> T registerRetrofitCallback(T oldCallback, T callback) {
      if (oldCallback != null) {
         oldCallback.cancel();
         oldCallback.removeListener(m_retrofitCallbackDoneHandler);
         // The old callback may already have left the list through the done handler; removing an
         // absent element does nothing.
         unregisterRetrofitCallback(oldCallback);
      }

      if (callback != null) {
         if (m_retrofitCallbacks == null) {
            m_retrofitCallbacks = new ArrayList<>(4);
         }

         m_retrofitCallbacks.add(callback);
         // The done handler is attached before initialize(), so a callback that completes during
         // initialization is still removed from the list.
         callback.addListener(m_retrofitCallbackDoneHandler);
         callback.initialize();
      }

      return callback;
   }


   /**
    * callback must not be null. Unregistering a callback that is not in the list only detaches the
    * handler.
    */
   public void unregisterRetrofitCallback(RetrofitCallback callback) {
      callback.removeListener(m_retrofitCallbackDoneHandler);
      if (m_retrofitCallbacks != null) {
         m_retrofitCallbacks.remove(callback);
      }
   }


   protected int getNumActiveCallbacks() {
      return m_retrofitCallbacks != null ? m_retrofitCallbacks.size() : 0;
   }


   public String getTitle() {
       return null;
   }


   /**
    * @return The layout for this {@link PPFragment}.
    */
   abstract protected int getLayoutId();

}
