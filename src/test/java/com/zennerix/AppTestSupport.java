package com.zennerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennerix.activity.login.LoginWithUsernameActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;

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
