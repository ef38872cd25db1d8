package com.zennerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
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

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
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
        long end = System.currentTimeMillis() + 60000;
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

    /**
     * Like idleUntil, but the main looper's clock goes on 20 ms a step, about as fast as real time, so
     * that messages posted with a delay are handled too. The looper runs at least once.
     */
    public static void advanceUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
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

    /**
     * Installs the Play Store and Play services packages, signed with the certificate that
     * play-services-basement looks for, so that the app finds Play services and its location
     * client connects (to the fused location stand-in).
     */
    public static void playServicesInstalled() {
        try {
            Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            certs.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
            for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.versionCode = 230000000;
                info.signatures = new Signature[] {google};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the shared instances these classes keep in a static field of their own type. Each
     * test gets a new application, as after a restart, while statics live on in the JVM.
     */
    public static void dropSingletons(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ButterKnife takes no click until the runnable it posts after each click has run; a test that
     * ended right after a click left it unrun, as each test starts with an empty main looper.
     */
    public static void clicksTaken() {
        try {
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
