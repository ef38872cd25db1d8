/*
 * Drives the account screens end to end under Robolectric against the stub backend. Each test
 * registers its own user, starts the app from its launcher, reaches Settings or the sign-in screen
 * and taps as a user would. It then checks stored user data, toasts, started intents or the
 * backend's own answers. Three nested classes replace device parts the app needs: StorePage
 * answers the store page fetch with a given HTML text, Sensor holds each biometric prompt until a
 * test succeeds it, and DeviceKeyStore keeps AES keys in memory under the AndroidKeyStore name.
 * Their statics outlive a test, so device() resets them before each one.
 */
package com.zennerix.activity.account;

import static com.zennerix.AppTestSupport.call;
import static com.zennerix.AppTestSupport.idleUntil;
import static com.zennerix.AppTestSupport.texts;
import static com.zennerix.Screens.dialog;
import static com.zennerix.Screens.started;
import static com.zennerix.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.zennerix.AppTestSupport;
import com.zennerix.PPDrawerController.NavEntry;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.activity.login.LoginWithUsernameActivity;
import com.zennerix.activity.privacypolicy.PrivacyPolicyActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.VersionCheckerUtil;
import com.zennerix.util.auth.BiometricAuth;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Callback;

/** Settings, biometric sign-in, deleting the account, the policies, logging out and the update prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {SettingsAndSessionTest.Sensor.class, SettingsAndSessionTest.StorePage.class},
        instrumentedPackages = "org.jsoup.helper")
public class SettingsAndSessionTest {
    @BeforeClass
    public static void backend() {
        // Runs once for the class, so every test talks to the same backend; each test therefore
        // signs up under a name no other test uses.
        AppTestSupport.startBackend();
    }

    @Before
    public void device() {
        // Providers are registered for the whole JVM, not per test, so the key store is added only
        // the first time; the keys it holds also live on between tests.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
        // A callback left by an earlier test would make the waits on s_callback pass at once, and
        // a leftover page would answer a version check this test never set up.
        Sensor.s_callback = null;
        StorePage.s_page = null;
        // A new process: Robolectric keeps statics, and a check left running by an earlier test would block the next.
        ReflectionHelpers.setStaticField(VersionCheckerUtil.class, "sVersionCheckerUtil", null);
    }

    /** Signed in as {name}@example.com, from the launcher through the drawer's Settings entry. */
    private static AccountSettingsActivity settings(String name) {
        Screens.signedInAs(name);
        HomeActivity home = Screens.home();
        Screens.tapDrawer(home, NavEntry.Settings);
        // The drawer entry starts the screen asynchronously, so started waits for its intent among
        // those the application recorded before creating it.
        return started(AccountSettingsActivity.class);
    }

    @Test
    public void changeSettings() {
        // the storage access the app asks for at its start, granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Approval starts off, so the later tap can show it turning on only once the permission is
        // granted.
        UserData.setApprovePhotos(false);
        AccountSettingsActivity settings = settings("sam");
        View screen = settings.getWindow().getDecorView();
        assertTrue(texts(screen).contains("1.71.7"));

        settings.findViewById(R.id.auto_checkin_option_checkbox).performClick();
        // The change reaches the backend asynchronously, so the test polls the account's
        // auto_check_in preference until the backend reports mine_and_friends, then checks the
        // local copy too.
        idleUntil(() -> "mine_and_friends".equals(autoCheckIn()));
        assertEquals("mine_and_friends", UserData.getAutoCheckInValue());
        tap(screen, "Wait for Wi-Fi");
        assertTrue(UserData.getWifiUploads());

        // Approving photos first asks the screen for reading storage; granting it turns approval on.
        tap(screen, "Approve Photos Before Upload");
        // The request the screen made is read back here; approval must still be off, since it
        // waits for the permission result.
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        assertEquals(AccountSettingsActivity.PERMISSION_REQUEST_READ_STORAGE, ask.requestCode);
        assertFalse(UserData.getApprovePhotos());
        // Robolectric does not answer permission requests, so the test grants the permission
        // itself and delivers the result the system would, with one PERMISSION_GRANTED entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(UserData.getApprovePhotos());
        // With the permission held, a second tap switches approval straight back off.
        tap(screen, "Approve Photos Before Upload");
        assertFalse(UserData.getApprovePhotos());
    }

    private static String autoCheckIn() {
        // The value is read from the backend, not UserData, so the assertion proves the change was
        // sent; call blocks until Retrofit answers and fails the test on an error.
        Responses.GetAccount answer = call(RestAPI::getAccount);
        return answer.account.preferences.auto_check_in;
    }

    @Test
    public void biometricSignInOnThenSignInWithIt() {
        AccountSettingsActivity settings = settings("bea");
        ToggleButton biometric = settings.findViewById(R.id.biometric_checkbox);
        // The password is confirmed first: cancelled or wrong, the switch goes back off.
        biometric.performClick();
        // The click has already toggled the switch, so Cancel must turn it back off.
        tap(dialog(), "Cancel");
        assertFalse(biometric.isChecked());
        biometric.performClick();
        ((EditText) dialog().findViewById(R.id.bio_pass_edit_text)).setText("wrong");
        tap(dialog(), "Enable");
        // The switch goes back off asynchronously, so the test waits for that before reading the
        // toast.
        idleUntil(() -> !biometric.isChecked());
        assertEquals("Failed to authenticate password", ShadowToast.getTextOfLatestToast());

        biometric.performClick();
        ((EditText) dialog().findViewById(R.id.bio_pass_edit_text)).setText("secret12");
        tap(dialog(), "Enable");
        // The right password leads the app to a biometric prompt; Sensor holds its callback, and
        // touch() answers it as a finger would.
        idleUntil(() -> Sensor.s_callback != null);
        Sensor.touch();
        assertEquals("Biometric Authentication successfully Enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(biometric.isChecked());

        // Signed out, the sign-in screen lists the account; a touch signs in with the stored password.
        UserData.setAuthenticationToken(null);
        LoginWithUsernameActivity login = Screens.signInScreen();
        login.findViewById(R.id.bio_auth_list_button).performClick();
        // The dialog lists enabled accounts by e-mail; choosing one opens a second prompt,
        // answered by the next touch.
        tap(dialog(), "bea@example.com");
        idleUntil(() -> Sensor.s_callback != null);
        Sensor.touch();
        // The password field is filled with the stored password, and the screen goes on to
        // HomeActivity as after a typed sign-in.
        assertEquals("secret12", ((EditText) login.findViewById(R.id.password)).getText().toString());
        HomeActivity home = started(HomeActivity.class);

        Screens.tapDrawer(home, NavEntry.Settings);
        started(AccountSettingsActivity.class).findViewById(R.id.biometric_checkbox).performClick();
        // Tapping the switch while it is on disables biometric sign-in for this account and server
        // address, with no prompt.
        assertFalse(BiometricAuth.sharedInstance().isBiometricAuthEnabledForAccount("bea@example.com", RestAPI.serverAddress()));
    }

    @Test
    public void deleteAccount() {
        View screen = settings("dee").getWindow().getDecorView();
        // Another account signed in from this address after mine: only mine is deleted.
        String mine = UserData.getAuthenticationToken();
        // Calling getAccount with the second account's token makes the backend see another account
        // from this client; the first token is then put back so the deletion runs as dee.
        UserData.setAuthenticationToken(AppTestSupport.register("deb").key);
        call(RestAPI::getAccount);
        UserData.setAuthenticationToken(mine);
        tap(screen, "Delete Account");
        tap(dialog(), "Delete");
        started(LoginActivity.class);
        assertNull(UserData.getAuthenticationToken());
        // call turns a failed request into an AssertionError, so a refused login for dee shows the
        // account is gone, while deb still signs in.
        assertThrows(AssertionError.class, () -> call((Callback<Responses.Login> cb) -> RestAPI.login("dee@example.com", "secret12", cb)));
        call((Callback<Responses.Login> cb) -> RestAPI.login("deb@example.com", "secret12", cb));
    }

    @Test
    public void readPrivacyPolicyAndTerms() {
        tap(settings("pia").getWindow().getDecorView(), "Privacy Policy");
        WebView page = started(PrivacyPolicyActivity.class).findViewById(R.id.privacy_policy_web_view);
        // The policy page has a fixed address; the terms address below is fetched from the backend
        // instead.
        assertEquals("https://www.snapshare.example/privacy-policy/", shadowOf(page).getLastLoadedUrl());

        // The terms of use, from the sign-in screen: their address comes from the backend.
        UserData.setAuthenticationToken(null);
        tap(Screens.signInScreen().getWindow().getDecorView(), "Terms of use");
        WebView terms = started(PrivacyPolicyActivity.class).findViewById(R.id.privacy_policy_web_view);
        // The web view loads only after the backend answers, so the test waits for a loaded URL
        // before comparing.
        idleUntil(() -> shadowOf(terms).getLastLoadedUrl() != null);
        assertEquals("https://localhost/web/page/terms", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void logOutFromTheDrawer() {
        // The token is kept so that after logout it can be put back and shown to be refused by the
        // backend, not only forgotten by the app.
        String token = Screens.signedInAs("lou").key;
        Screens.tapDrawer(Screens.home(), NavEntry.Logout);
        tap(dialog(), "Yes");
        started(LoginActivity.class);
        assertNull(UserData.getAuthenticationToken());
        UserData.setAuthenticationToken(token);
        assertThrows("the backend ended the session", AssertionError.class, () -> call(RestAPI::getAccount));
    }

    @Test
    public void badTokenSignsOut() {
        Screens.signedInAs("bob");
        call(RestAPI::logout);   // the session ends elsewhere; the app still holds its token
        Screens.home();
        // The app's first request with the ended session is refused, and it returns to
        // LoginActivity with the token cleared.
        started(LoginActivity.class);
        assertNull(UserData.getAuthenticationToken());
    }

    @Test
    public void newerStoreVersionAsksForUpdate() {
        Screens.signedInAs("uma");
        // Set before home() so the check the app runs at start reads 1.71.9 and must not prompt.
        StorePage.s_page = storePage("1.71.9");
        Screens.home();
        // Only a newer major or minor number counts, compared as numbers; other texts are not versions.
        for (String next : new String[] {"1.7.30", "Varies with device", "1.72.0"}) {
            versionChecked();
            assertFalse(updatePrompted());
            StorePage.s_page = storePage(next);
            VersionCheckerUtil.sharedInstance().checkForUpdateRequired();
        }
        versionChecked();
        assertTrue(updatePrompted());
        tap(dialog(), "Update");
        Intent store;
        // Other activities may have been started earlier, so recorded intents are drained until
        // the first ACTION_VIEW one, the store link.
        do {
            store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals("market://details?id=com.zennerix", store.getDataString());
    }

    /** Waits for the version check's background task, then for what it hands to the main thread. */
    private static void versionChecked() {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
        // after the check's task has finished; the second idle then runs what that task posted to
        // the main looper.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        idleUntil(() -> done.getCount() == 0);
        idleUntil(() -> true);
    }

    private static boolean updatePrompted() {
        // Every dialog shown so far is searched, and only one still showing with the Update
        // Required text counts.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("Update Required")) {
                return true;
            }
        }
        return false;
    }

    /** A store page as the version check reads it: the eighth detail cell holds the current version. */
    private static String storePage(String version) {
        // Builds the markup the check parses: eight div and span cells, the version last;
        // storePage("1.72.0") puts 1.72.0 in the eighth span.
        StringBuilder page = new StringBuilder("<html><body>");
        for (String cell : new String[] {"May 2, 2024", "24M", "10,000+", "Everyone", "Sample Studio", "No", "5.0 and up", version}) {
            page.append("<div class=hAyfc><span class=htlgb>").append(cell).append("</span></div>");
        }
        return page.append("</body></html>").toString();
    }

    /** The store's web page, which can't be had here: the page text given to the test, or no network. */
    @Implements(className = "org.jsoup.helper.HttpConnection", isInAndroidSdk = false)
    public static class StorePage {
        /**
         * Volatile because the check reads the page on a background thread while the test sets it
         * on the main thread.
         */
        static volatile String s_page;

        @Implementation
        public Document get() throws IOException {
            // Read once, so a page set while this runs cannot change between the null check and
            // the parse; null fails as a network error would.
            String page = s_page;
            if (page == null) {
                throw new IOException("no network");
            }
            return Jsoup.parse(page);
        }
    }

    /** The fingerprint sensor: a touch succeeds with the crypto object the prompt was given, as on a device. */
    @Implements(BiometricPrompt.class)
    public static class Sensor {
        /**
         * The last prompt's arguments, kept for touch(); a non-null s_callback also signals that a
         * prompt is waiting.
         */
        static BiometricPrompt.CryptoObject s_crypto;
        static Executor s_executor;
        static BiometricPrompt.AuthenticationCallback s_callback;

        /**
         * Nothing is shown and nothing answered here; the prompt stays open until a test calls
         * touch().
         */
        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                    BiometricPrompt.AuthenticationCallback callback) {
            s_crypto = crypto;
            s_executor = executor;
            s_callback = callback;
        }

        static void touch() {
            BiometricPrompt.AuthenticationCallback callback = s_callback;
            // Cleared before answering, so a wait for the next prompt cannot pass on this one; the
            // result comes from its non-public constructor, given the recorded crypto object and
            // the int 2, and the looper then runs what the callback posted.
            s_callback = null;
            s_executor.execute(() -> callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, s_crypto), ClassParameter.from(int.class, 2))));
            idleUntil(() -> true);
        }
    }

    /** The device's Android Keystore, which Robolectric lacks: AES keys made by its KeyGenerator, kept by alias. */
    public static class DeviceKeyStore extends Provider {
        /**
         * Static so keys made by any Generator are found by every Store instance the app obtains,
         * and they persist across tests.
         */
        static final Map<String, Key> s_keys = new HashMap<>();

        public DeviceKeyStore() {
            // Only a KeyStore and an AES KeyGenerator are registered under the name the app asks
            // for; other algorithms still come from the other providers.
            super("AndroidKeyStore", "1", "device keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String m_alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // The alias comes from the KeyGenParameterSpec the app passes, and
                // engineGenerateKey files the key under it, so this init must come first.
                m_alias = ((android.security.keystore.KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected SecretKey engineGenerateKey() {
                // A fresh random 256-bit key each time; generating again under the same alias
                // replaces the earlier key.
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                SecretKey secretKey = new SecretKeySpec(key, "AES");
                s_keys.put(m_alias, secretKey);
                return secretKey;
            }
        }

        /**
         * Holds only secret keys: there are no certificates, so chain, certificate and date
         * queries answer null and certificate entries are refused.
         */
        public static class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return s_keys.get(alias); }
            @Override public boolean engineContainsAlias(String alias) { return s_keys.containsKey(alias); }
            @Override public boolean engineIsKeyEntry(String alias) { return s_keys.containsKey(alias); }
            @Override public void engineDeleteEntry(String alias) { s_keys.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(s_keys.keySet()); }
            @Override public int engineSize() { return s_keys.size(); }
            /**
             * Loading and storing do nothing, since keys live only in s_keys, so loading before
             * use succeeds without any stream.
             */
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { s_keys.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        }
    }
}
