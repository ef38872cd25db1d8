package com.zennerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.activity.login.LoginWithUsernameActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What the app tests share: the stub backend, waiting for the app's work, and reading a screen. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void startBackend() {
        StubServer.ensureStarted();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static void savePng(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Registers an account and stores what the sign-in stores: the auth token, then the account (UserAccountChangedEvent). */
    public static Responses.Account signedInAs(String username) {
        Responses.Register registered = register(username);
        com.zennerix.UserData.setAuthenticationToken(registered.key);
        com.zennerix.util.BusProvider.get().post(new com.zennerix.busevents.UserAccountChangedEvent(registered.account, null));
        return registered.account;
    }

    /** Starts the launcher, which goes on to Home with the stored token, and waits until Home knows the signed-in user. */
    public static HomeActivity startHome() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HomeActivity home = next(launcher, HomeActivity.class);
        idleUntil(com.zennerix.UserData::isAuthenticated);
        return home;
    }

    /** Waits until {@code from} starts an activity of class {@code cls} (passing over others, e.g. permission requests) and sets it up. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        AtomicReference<android.content.Intent> intent = new AtomicReference<>();
        idleUntil(() -> {
            android.content.Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                intent.set(i);
            }
            return intent.get() != null;
        });
        return Robolectric.buildActivity(cls, intent.get()).setup().get();
    }

    /** Lets animations that step while drawing (a drawer opening or closing) run: a second of frames, each drawn. */
    public static void settle(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The signed-in user creates a public event open from now for a day, near Oslo. */
    public static com.zennerix.model.event.Event newEvent(String name) {
        return AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.createEvent(name, 59.91, 10.75, 200, new java.util.Date(),
                new java.util.Date(System.currentTimeMillis() + 86400000L), 1, "", 0, 1, new ArrayList<>(), "radius", null, cb)).event;
    }

    /** The signed-in user uploads a small JPEG photo into the event; returns the photo's id. */
    public static String newPhoto(String eventId) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return AppTestSupport.<Responses.UploadResponse>call(cb -> RestAPI.uploadMedia(org.robolectric.RuntimeEnvironment.getApplication(),
                android.net.Uri.fromFile(file), "up", "photo.jpg", RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto,
                "{\"event_id\":[\"" + eventId + "\"]}", null, cb)).photo.getId();
    }

    /** The n-th (from 0) shown view with this id under root, in layout order. */
    public static View nth(View root, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found.get(n);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Runs one REST call of the app and returns its answer; a failure fails the test. */
    public static <T> T call(Consumer<retrofit.Callback<T>> request) {
        AtomicReference<Object> out = new AtomicReference<>();
        request.accept(new retrofit.Callback<T>() {
            @Override public void success(T t, retrofit.client.Response response) { out.set(t); }
            @Override public void failure(retrofit.RetrofitError error) { out.set(error); }
        });
        idleUntil(() -> out.get() != null);
        if (out.get() instanceof retrofit.RetrofitError) {
            throw new AssertionError(out.get().toString(), (Throwable) out.get());
        }
        @SuppressWarnings("unchecked") T t = (T) out.get();
        return t;
    }

    /** Registers an account (login "name", e-mail name@example.com, password "secret12"); its key is the auth token. */
    public static Responses.Register register(String name) {
        return call(cb -> RestAPI.register(name + "@example.com", "secret12", name, "First", "Last", "Oslo", cb));
    }

    /** Signs in through the sign-in screen; returns the intent it starts (HomeActivity). */
    public static android.content.Intent signIn(String name) {
        LoginWithUsernameActivity login = org.robolectric.Robolectric.buildActivity(LoginWithUsernameActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(name + "@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.sign_in_button).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
