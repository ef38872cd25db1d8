package com.zennerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;
import com.zennerix.util.BusProvider;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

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

    /**
     * Registers the user and stores what the sign-in stores (the auth token, then the account by
     * UserAccountChangedEvent), so the launcher goes straight on to HomeActivity.
     */
    public static Responses.Account signedInAs(String username) {
        AtomicReference<Responses.Register> r = new AtomicReference<>();
        RestAPI.register(username + "@example.com", "secret12", username, username, "Lee", "Oslo",
                new Callback<Responses.Register>() {
                    @Override public void success(Responses.Register reg, Response response) { r.set(reg); }
                    @Override public void failure(RetrofitError error) { throw new AssertionError(error); }
                });
        idleUntil(() -> r.get() != null);
        UserData.setAuthenticationToken(r.get().key);
        BusProvider.get().post(new UserAccountChangedEvent(r.get().account, null));
        return r.get().account;
    }
}
