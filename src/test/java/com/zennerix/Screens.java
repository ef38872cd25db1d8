package com.zennerix;

import static com.zennerix.AppTestSupport.idleUntil;
import static com.zennerix.AppTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.activity.login.LoginWithUsernameActivity;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A user's way through the app in tests: signing up, opening screens as the app starts them, tapping. */
public final class Screens {
    private static final List<ActivityController<?>> s_open = new ArrayList<>();

    private Screens() {
    }

    /**
     * Registers {name}@example.com (password secret12) and keeps its session the way the sign-in
     * screens do: the auth token, then the account through UserAccountChangedEvent.
     */
    public static Responses.Register signedInAs(String name) {
        Responses.Register r = AppTestSupport.register(name);
        UserData.setAuthenticationToken(r.key);
        BusProvider.get().post(new UserAccountChangedEvent(r.account, null));
        return r;
    }

    /** Starts the app from its launcher with the stored session, which goes on to HomeActivity. */
    public static HomeActivity home() {
        open(LoginActivity.class, null);
        return started(HomeActivity.class);
    }

    /** Starts the app signed out: the splash, then its Sign in choice, which opens the sign-in screen. */
    public static LoginWithUsernameActivity signInScreen() {
        Activity splash = open(LoginActivity.class, null);
        idleUntil(() -> splash.findViewById(R.id.bottom_buttons_layout).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.signin_button).performClick();
        return started(LoginWithUsernameActivity.class);
    }

    /** Waits until an activity of that type is started (by any screen or the application), then opens it. */
    public static <T extends Activity> T started(Class<T> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        idleUntil(() -> {
            Intent intent;
            while (found.get() == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found.set(intent);
                }
            }
            return found.get() != null;
        });
        return open(type, found.get());
    }

    /** Creates and resumes the activity; an intent that clears the task first ends the screens opened before, as the system does. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = s_open.size() - 1; i >= 0; i--) {
                ActivityController<?> screen = s_open.get(i);
                if (screen.get().getApplication() == RuntimeEnvironment.getApplication() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            s_open.clear();
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        if (screen.get().isFinishing()) {
            return screen.destroy().get();   // finished in onCreate: the system ends it without starting it
        }
        s_open.add(screen.start().postCreate(null).resume().visible());
        return screen.get();
    }

    /**
     * Runs the main looper for the given time, drawing the window every 16 ms as a screen does:
     * Robolectric draws no frames itself, and some animations (a DrawerLayout's slide) move on draw.
     */
    public static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Opens the navigation drawer from the top bar's menu button and taps one of its entries. */
    public static void tapDrawer(Activity activity, PPDrawerController.NavEntry entry) {
        activity.findViewById(R.id.drawer_click_capture_view).performClick();
        frames(activity, 500);
        ViewGroup items = activity.findViewById(R.id.drawer_items_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getTag() == entry) {
                items.getChildAt(i).performClick();
            }
        }
        frames(activity, 500);
    }

    /** Taps the middle of the shown text with a finger: the view on top there gets the touch. */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // lets a new window lay out
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
