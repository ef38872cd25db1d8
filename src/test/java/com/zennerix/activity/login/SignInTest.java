/*
 * Drives sign-in, sign-up and password reset end to end against the backend that startBackend
 * brings up once for the class. Each test clicks real views, then polls with idleUntil for a
 * toast, a dialog, a view state or a started activity, because server replies come back
 * asynchronously. Accounts are made through RestAPI or AppTestSupport.register before the screens
 * are used. Results are checked back through RestAPI calls and the StubServer's stored reset
 * codes. Gallery answers the media store query that the profile photo pick makes.
 */
package com.zennerix.activity.login;

import static com.zennerix.AppTestSupport.idleUntil;
import static com.zennerix.Screens.dialog;
import static com.zennerix.Screens.started;
import static com.zennerix.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.media_editing.ImageCropActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Runs once for all tests, so the backend's accounts persist between them; each test uses its
     * own usernames (ann, taken and cal, fay) to avoid clashes.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void signInWithUsernameAndPasswordOpensHome() {
        // The callback runs later on another turn of the looper, so the AtomicReference carries
        // the response out to the polling below; a failed registration throws instead of leaving
        // it null.
        AtomicReference<Responses.Register> registered = new AtomicReference<>();
        RestAPI.register("ann@example.com", "secret12", "ann", "Ann", "Lee", "Oslo", new Callback<Responses.Register>() {
            @Override public void success(Responses.Register r, Response response) { registered.set(r); }
            @Override public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        AppTestSupport.idleUntil(() -> registered.get() != null);

        // setup() runs the whole create-to-visible lifecycle, but the Sign in button is only
        // usable once the splash has faded in the bottom buttons, hence the wait.
        LoginActivity splash = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> splash.findViewById(R.id.bottom_buttons_layout).getVisibility() == android.view.View.VISIBLE);
        splash.findViewById(R.id.signin_button).performClick();
        // Robolectric only records the intent and does not launch the screen, so the next line
        // builds LoginActivity's successor from that intent itself.
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginWithUsernameActivity.class.getName(), signIn.getComponent().getClassName());

        LoginWithUsernameActivity login = Robolectric.buildActivity(LoginWithUsernameActivity.class, signIn).setup().get();
        // Facebook sign-in starts from its button; the stand-in SDK reports it cancelled, which gives the button back.
        View facebook = login.findViewById(R.id.facebook_login_button);
        facebook.performClick();
        idleUntil(facebook::isEnabled);
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        AppTestSupport.idleUntil(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        // peek does not consume the queue, so a Home intent started by the failed attempt would
        // show up here.
        assertNull(shadowOf(login).peekNextStartedActivity());
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.sign_in_button).performClick();
        // Polls with peek so the intent is still there for getNextStartedActivity to take on the
        // next line.
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(UserData.getAuthenticationToken());
    }

    @Test
    public void createAccountWithProfilePhoto() throws Exception {
        // Registers "taken" first so the first sign-up attempt below is refused by the server for
        // that username.
        AppTestSupport.register("taken");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        LoginActivity splash = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> splash.findViewById(R.id.bottom_buttons_layout).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.signup_button).performClick();
        // The sign-up form appears inside the same LoginActivity, not a new screen, so the wait is
        // on a view of the splash itself.
        idleUntil(() -> splash.findViewById(R.id.sign_up_button) != null);
        View facebook = splash.findViewById(R.id.facebook_login_button);
        facebook.performClick();
        idleUntil(facebook::isEnabled);
        type(splash, R.id.first_name, "Cal");
        type(splash, R.id.last_name, "Ray");
        type(splash, R.id.username, "taken");
        type(splash, R.id.city, "Oslo");
        type(splash, R.id.email, "cal@example.com");
        type(splash, R.id.password, "secret12");
        // Every text field is filled but no photo is set yet, so the button must still be
        // disabled.
        assertFalse(splash.findViewById(R.id.sign_up_button).isEnabled());

        // The photo is mandatory: picked from the gallery, then cropped.
        splash.findViewById(R.id.profile_pic_click_capture_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands back a content URI under the media authority; resolving it reaches Gallery.query,
        // which writes the photo file.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(splash).getNextStartedActivityForResult();
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        idleUntil(() -> ((ViewGroup) cropper.findViewById(R.id.crop_overlay_layout)).getChildCount() > 0);
        cropper.findViewById(R.id.crop_button).performClick();
        // Robolectric does not route the cropper's result back by itself, so its code and intent
        // are relayed to the sign-up screen by hand.
        shadowOf(splash).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        idleUntil(() -> splash.findViewById(R.id.sign_up_button).isEnabled());
        splash.findViewById(R.id.sign_up_button).performClick();
        // The toast must match exactly, trailing newline included; after it the form keeps its
        // fields, so only the username is retyped.
        idleUntil(() -> "Error registering:\nThis username is already taken\n".equals(ShadowToast.getTextOfLatestToast()));
        type(splash, R.id.username, "cal");
        splash.findViewById(R.id.sign_up_button).performClick();
        started(HomeActivity.class);
        // Reads the account of the user the sign-up left signed in, proving the photo was uploaded
        // with it.
        Responses.GetAccount account = AppTestSupport.call(RestAPI::getAccount);
        assertEquals("cal", account.account.username);
        assertNotNull(account.account.profile_pic);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The device's media store, as the gallery pick queries it: one photo file. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every call writes a black 600x400 PNG to the cache dir and returns one row of path and
         * 0; the row fills the projection's columns in order, so the caller must ask for exactly
         * two.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
                ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {photo.getPath(), 0});
                return cursor;
            } catch (java.io.IOException e) {
                // query cannot throw checked exceptions, so the write failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        AppTestSupport.register("fay");
        // Taps the view whose text is "Forgot password?" on a fresh sign-in screen.
        tap(Screens.signInScreen().getWindow().getDecorView(), "Forgot password?");
        ForgotUserPassActivity forgot = started(ForgotUserPassActivity.class);
        type(forgot, R.id.email, "nobody@example.com");
        forgot.findViewById(R.id.send_user_pass_button).performClick();
        // An unregistered email gets the error toast and no code dialog.
        idleUntil(() -> "Error sending Password".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.email, "fay@example.com");
        forgot.findViewById(R.id.send_user_pass_button).performClick();
        awaitDialog(forgot, R.string.forgot_password_success); // the code is sent
        tap(dialog(), "OK");
        idleUntil(() -> forgot.findViewById(R.id.new_password_edit_text).isEnabled());
        // Picks a code sure to be wrong: if the server holds 000000 it types 111111, otherwise
        // 000000.
        typeCode(forgot, "000000".equals(StubServer.resetCode("fay@example.com")) ? "111111" : "000000");
        type(forgot, R.id.new_password_edit_text, "newpass1");
        forgot.findViewById(R.id.send_user_pass_button).performClick();
        idleUntil(() -> "Error submitting new Password".equals(ShadowToast.getTextOfLatestToast()));

        typeCode(forgot, StubServer.resetCode("fay@example.com"));
        forgot.findViewById(R.id.send_user_pass_button).performClick();
        awaitDialog(forgot, R.string.forgot_password_submit_password_success);
        // The server drops the code once it has been used.
        assertNull(StubServer.resetCode("fay@example.com"));
        tap(dialog(), "OK");
        // Dismissing the success dialog closes the reset screen.
        assertTrue(forgot.isFinishing());
        assertNotNull(AppTestSupport.call((Callback<Responses.Login> cb) -> RestAPI.login("fay@example.com", "newpass1", cb)).key);
    }

    /** Waits until the dialog shown last says that string. */
    private static void awaitDialog(Activity activity, int message) {
        // Checks the latest dialog for null first, since none may have been shown yet, and
        // compares with the resource string in the app's language.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppTestSupport.texts(dialog()).contains(activity.getString(message)));
    }

    /** Types the code's digits into the six code boxes. */
    private static void typeCode(Activity activity, String code) {
        int[] boxes = {R.id.code_0_edit_text, R.id.code_1_edit_text, R.id.code_2_edit_text, R.id.code_3_edit_text, R.id.code_4_edit_text, R.id.code_5_edit_text};
        // The code needs at least six characters or substring throws; characters beyond the sixth
        // are ignored.
        for (int i = 0; i < boxes.length; i++) {
            type(activity, boxes[i], code.substring(i, i + 1));
        }
    }
}
