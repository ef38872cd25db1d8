/*
 * Base Retrofit callback that turns one API call into a single Success, Failed or Cancelled
 * outcome. It hands that outcome to subclass hooks, to listeners, to the event bus and to an
 * optional blocking waiter. Construction posts a busy-start event, and whichever of success,
 * failure or cancel first finishes the call posts the matching busy-end event and re-enables views
 * registered through disableViewsWhileActive. Each finishing path records m_result, notifies
 * listeners once and releases the semaphore used by waitForCompletion. initialize throws on a
 * second call, and success or failure throws once either has already run.
 */
package com.zennerix.restapi;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zennerix.PPActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.busevents.busy_events.BusyStatusEndTaskEvent;
import com.zennerix.busevents.busy_events.BusyStatusStartTaskEvent;
import com.zennerix.util.BusProvider;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public abstract class RetrofitCallback<T>
  implements Callback<T>
{
  /**
   * Set by initialize; cancel does nothing until it is true.
   */
  private boolean m_initialized = false;
  /**
   * Set by whichever of success or failure runs first, even after a cancel, so a second delivery
   * throws.
   */
  private boolean m_completed = false;
  /**
   * Once set, success and failure return right after marking completion, because cancel has
   * already posted the busy-end event and notified listeners.
   */
  private boolean m_cancelled = false;
  private List<Listener> m_listeners;
  protected Context m_context;
  protected RetrofitError m_error;
  protected Response m_rawResponse;
  /**
   * Created only by waitForCompletion and released by the path that finishes the call; volatile
   * because it is written by the waiting thread and read by the completing thread.
   */
  private volatile Semaphore m_semaphore;
  private List<View> m_disabledViews;
  /**
   * Per view, the enabled state that enableViews restores: the view's prior state, or true when
   * restoring was not requested.
   */
  private Map<View, Boolean> m_disabledViewsEnabled;
  /**
   * Final outcome; waitForCompletion returns it at once when it is already set.
   */
  private volatile Result m_result;


  /**
   * Posts the busy-start event immediately; the busy-end event posted on completion or cancel
   * balances it.
   */
  public RetrofitCallback(Context context)
  {
    m_context = context;
    BusProvider.get().post(new
      BusyStatusStartTaskEvent());
  }

  public static enum Result
  {
    Success,
    Failed,
    Cancelled
    ;
  }

  public static interface Listener
  {
    void onCallbackDone(RetrofitCallback callback, Result result);
  }

  public void addListener(Listener listener)
  {
    if (m_listeners == null)
      m_listeners = new ArrayList<>(2);
    m_listeners.add(listener);
  }

  /**
   * Drops the list once it is empty so notifyListenersCallbackDone can skip it on null.
   */
  public void removeListener(Listener listener)
  {
    if (m_listeners != null)
    {
      m_listeners.remove(listener);
      if (m_listeners.isEmpty())
        m_listeners = null;
    }
  }

  /**
   * Disables each view now and records what enableViews should set it back to; with
   * restoreEnabledState false, every view is re-enabled afterwards, even one that started out
   * disabled. Repeated calls append to the same lists.
   */
  public void disableViewsWhileActive(boolean restoreEnabledState, View... views)
  {
    if (m_disabledViews == null)
      m_disabledViews = new ArrayList<>(views.length);
    if (m_disabledViewsEnabled == null)
      m_disabledViewsEnabled = new HashMap<>();
    for (View view : views)
    {
      m_disabledViews.add(view);
      m_disabledViewsEnabled.put(view, !restoreEnabledState ? true : view.isEnabled());
      view.setEnabled(false);
    }
  }

  /**
   * Walks the hierarchy depth first, disabling a child group's descendants before the group
   * itself; vg itself is not disabled. Example: a layout holding a button and a row with two
   * fields disables the button, both fields, then the row.
   */
  public void recursiveDisableViewsWhileActive(ViewGroup vg, boolean restoreEnabledState) {
    for (int i = 0; i < vg.getChildCount(); i++)
    {
      final View v = vg.getChildAt(i);
      if (v instanceof ViewGroup) {
        recursiveDisableViewsWhileActive((ViewGroup) v, restoreEnabledState);
        disableViewsWhileActive(restoreEnabledState, v);
      }
      else {
        if (v != null)
          disableViewsWhileActive(restoreEnabledState, v);
      }
    }
  }

  /**
   * Nulling m_disabledViews makes a second call a no-op, so each view is restored once.
   */
  protected void enableViews()
  {
    if (m_disabledViews != null)
    {
      for (View view : m_disabledViews)
        view.setEnabled(m_disabledViewsEnabled.get(view));
      m_disabledViews = null;
    }
  }

  /**
   * Null-tolerant helper for callers that may not have started a call.
   */
  public static void cancel(RetrofitCallback callback)
  {
    if (callback != null)
      callback.cancel();
  }

  /**
   * Must run before cancel can take effect.
   */
  public void initialize()
  {
    if (m_initialized)
      throw new IllegalStateException(String.format("RetrofitCallback instances cannot be reused (%s)", getClass().getName()));
    m_initialized = true;
  }

  /**
   * A BaseResponse with status null or 1 succeeds unless its error text is non-empty, any other
   * status fails, and a body of another type always succeeds. Example: status 0 with error "Bad
   * input" shows a toast, stores an IOException reading "status (0) error (Bad input)" in m_error
   * and calls failure().
   */
  public final void success(T response, Response rawResponse)
  {
    if (m_completed)
      throw new IllegalStateException(String.format("RetrofitCallback instances cannot be reused (%s)", getClass().getName()));
    m_completed = true;
    if (m_cancelled)
      return;

    enableViews();

    BusProvider.get().post(new
      BusyStatusEndTaskEvent());

    m_rawResponse = rawResponse;
    Result result = Result.Success;

    Responses.BaseResponse baseResponse = null;
    if (response instanceof Responses.BaseResponse) {
      baseResponse = (Responses.BaseResponse)response;
      if ((baseResponse.status == null) || (baseResponse.status == 1))
      {
        if (!TextUtils.isEmpty(baseResponse.error))
        {
          result = Result.Failed;
        }
      }
      else
      {
        // An auth-token error clears user data and returns without calling failure(), but still
        // notifies listeners and releases a waiter.
        if ((baseResponse.error != null) && (baseResponse.error.toLowerCase().contains("missing or invalid auth token"))) {
          onUnauthorized();
          m_result = Result.Failed;
          notifyListenersCallbackDone(Result.Failed);
          if (m_semaphore != null)
            m_semaphore.release();
          return;
        }
        // Errors containing "Log out" fail without a toast.
        boolean showErrorToast = (baseResponse.error == null) || (!baseResponse.error.contains("Log out"));
        if (showErrorToast)
        {
          ToastUtil.show(m_context, "%s", baseResponse.error);
        }

        result = Result.Failed;
      }
    }
    if (result == Result.Success)
    {
      success(response);
    }
    else
    {
      // baseResponse is non-null here because Failed is only chosen inside the BaseResponse
      // branch.
      m_error = RetrofitError.networkError("", new IOException(String.format("status (%d) error (%s)", baseResponse.status, baseResponse.error)));
      failure();
    }
    m_result = result;
    notifyListenersCallbackDone(result);

    if (m_semaphore != null)
      m_semaphore.release();
  }

  /**
   * Subclass hook for a successful result, called before listeners run and the waiter is released.
   */
  protected abstract void success(T paramT);

  /**
   * Handles transport and HTTP errors: a 401 status triggers onUnauthorized, then the body is
   * parsed as a BaseResponse and kept only if it carries a status.
   */
  public final void failure(RetrofitError error)
  {
    if (m_completed)
      throw new IllegalStateException(String.format("RetrofitCallback instances cannot be reused (%s)", getClass().getName()));
    m_completed = true;
    if (m_cancelled)
      return;

    enableViews();

    BusProvider.get().post(new
      BusyStatusEndTaskEvent());

    if (!NetworkUtil.hasInternetConnection(m_context)) {
      Timber.i("No internet connection");
    }
    if ((error != null) && (error.getResponse() != null))
      handleErrorStatusCode(error.getResponse().getStatus());
    Responses.BaseResponse baseResponse = null;

    Object object = null;
    if (error != null) {
      try {
        // A body that cannot be parsed is logged and treated as absent.
        object = error.getBodyAs(Responses.BaseResponse.class);
      } catch (RuntimeException runtimeException) {
        Timber.e("failure: unable to parse response body");
      }
    }
    if (object != null) {
      if ((object instanceof Responses.BaseResponse)) {
        Responses.BaseResponse br = (Responses.BaseResponse)object;
        if (br.status != null) baseResponse = br;
      }
    }

    if ((baseResponse != null) &&
      (baseResponse.error != null))
    {
      // Matches the lowercase text exactly here, whereas success lowercases first; this path skips
      // failure() but still reports Failed.
      if (baseResponse.error.contains("missing or invalid auth token")) {
        onUnauthorized();
        m_result = Result.Failed;
        notifyListenersCallbackDone(Result.Failed);
        if (m_semaphore != null)
          m_semaphore.release();
        return;
      }

      // Errors mentioning "Unknown" or "Account" are not shown as a toast.
      if ((!baseResponse.error.contains("Unknown")) && (!baseResponse.error.contains("Account"))) {
        ToastUtil.show(m_context, "%s", baseResponse.error);
      }
    }
    if (error != null) {
      String url = error.getUrl();
      Type successType = error.getSuccessType();
      if (url == null) {
        url = "?";
      }
      String type = successType != null ? successType.toString() : "?";

      String errorMessage = "Network Error";
      String serverError = baseResponse != null ? baseResponse.error : "?";
      Timber.d("API called failed. URL %s | Message %s | Type %s | Error %s | ServerError %s", url, error.getMessage(), type, errorMessage, serverError);
    }

    // m_error is set before failure() so subclass hooks can read it.
    m_error = error;
    failure();
    m_result = Result.Failed;
    notifyListenersCallbackDone(Result.Failed);

    if (m_semaphore != null)
      m_semaphore.release();
  }

  /**
   * Logs the user name, and only whether a token exists, to Crashlytics. It then clears stored
   * user data through the application, reached either directly from m_context or through the
   * activity's getApplication; other context types clear nothing.
   */
  private void onUnauthorized() {
    Responses.Account userAccount = UserData.getUserAccount();
    String userName = (userAccount != null) && (userAccount.username != null) ? userAccount.username : "";
    String authToken = UserData.getAuthenticationToken();
    // Only record whether a token was present, never its value
    FirebaseCrashlytics.getInstance().log("User Bad Token: " + userName + "  AuthToken: " + (authToken != null ? "<redacted>" : "NULL"));
    FirebaseCrashlytics.getInstance().recordException(new Exception("User Bad Token"));

    Context context = m_context;
    if ((context instanceof ZenneRixApp)) {
      ZenneRixApp app = (ZenneRixApp)context;
      app.clearUserData();
    }
    else if ((context instanceof PPActivity)) {
      Application application = ((PPActivity)context).getApplication();
      if ((application instanceof ZenneRixApp)) {
        ((ZenneRixApp)application).clearUserData();
      }
    }
  }

  /**
   * Only 401 is acted on; subclasses may override this to handle other codes.
   */
  protected void handleErrorStatusCode(int statusCode) {
    switch (statusCode) {
      case 401:
        onUnauthorized();
        break;
    }
  }

  protected void failure(int errorStatusCode)
  {
  }

  /**
   * Subclass hook for every failure except the auth-token case, including a failing body passed to
   * success; m_error describes the cause.
   */
  protected void failure()
  {
  }

  /**
   * Takes effect only between initialize and completion: it reports Cancelled and wakes a waiter,
   * and any later success or failure delivery is swallowed.
   */
  public void cancel()
  {
    if ((m_initialized) && (!m_cancelled) && (!m_completed)) {
      m_cancelled = true;

      BusProvider.get().post(new
        BusyStatusEndTaskEvent());

      enableViews();
      m_result = Result.Cancelled;
      notifyListenersCallbackDone(Result.Cancelled);
      if (m_semaphore != null) {
        m_semaphore.release();
      }
    }
  }

  public boolean isComplete()
  {
    return m_completed;
  }

  /**
   * Blocks a background thread until the call finishes and returns its Result. An interrupt is
   * printed, and the current m_result, possibly null, is returned.
   */
  public Result waitForCompletion()
  {
    if (Looper.myLooper() == Looper.getMainLooper())
      throw new IllegalThreadStateException("Cannot wait for completion from the main thread, since completion happens from the main thread.");
    // The semaphore exists before m_result is checked, so a completion landing in between still
    // finds one to release.
    m_semaphore = new Semaphore(0);
    if (m_result != null)
      return m_result;
    try {
      m_semaphore.acquire();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    m_semaphore = null;
    return m_result;
  }

  /**
   * Clears m_listeners before iterating, so each listener is called at most once and any listener
   * added during a callback goes into a fresh list.
   */
  private void notifyListenersCallbackDone(Result result)
  {
    if (m_listeners != null) {
      List<Listener> listeners = m_listeners;
      m_listeners = null;
      for (Listener listener : listeners)
        if (listener != null)
          listener.onCallbackDone(this, result);
    }
  }
}
