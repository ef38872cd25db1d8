/*
 * Keeps one password per account and server, encrypted with an AES/CBC key in the Android Keystore
 * that needs user authentication for each use. The ciphertext, the IV and the per-server account
 * lists all live in one private SharedPreferences file. authenticateWithBioMetrics finds or
 * creates the key for a user and host, initialises a cipher in the requested mode and shows a
 * BiometricPrompt bound to it; on success the callback hands back the unlocked cipher. Callers
 * pass that cipher to storePrivateCredentials after an encrypt-mode prompt or to
 * getPrivatePassword after a decrypt-mode prompt, so an encryption with its saved IV has to come
 * before any decryption for the same user and host.
 */
package com.zennerix.util.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zennerix.ZenneRixApp;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BiometricAuth {

    /**
     * On success the result and cipher are set and the message is null. On any failure both are
     * null and the message carries either a local text or the prompt's error string.
     */
    public interface BiometricAuthCallback {
        void onBiometricAuthComplete(final boolean successfullyAuthenticated, final BiometricPrompt.AuthenticationResult result, final Cipher cipher, final String errMsg);
    }

    private static final String TAG = "BiometricAuth";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * Preference names: the per-server account set and each ciphertext share the enabled-accounts
     * prefix, the IV uses its own prefix, and KEY_NAME prefixes the keystore aliases.
     */
    private static final String BIOMETRIC_SHARED_PREFS = "biometric_prefs";
    private static final String BIOMETRIC_ENABLED_ACCOUNTS_KEY = "biometric_enabled_accounts_";
    private static final String BIOMETRIC_IV_KEY = "iv_key";
    private static final String BIOMETRIC_SECRET_KEY = "pp_s_key_";

    private static final String KEY_NAME = "pp_bio_key";

    private static BiometricAuth s_sharedInstance;
    public static BiometricAuth sharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new BiometricAuth();
        }
        return s_sharedInstance;
    }

    private BiometricAuth() {
    }


    /**
     * Returns the stored email set for the server, or a new empty set when none was saved.
     */
    public Set<String> authenticatedAccountsForServer(final String server) {
        String key = absoluteKeyForServer(server);
        return ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).getStringSet(key, new HashSet<>());
    }

    public boolean hasAuthenticatedAccountsForServer(final String server) {
        Set<String> s = authenticatedAccountsForServer(server);
        return s.size() > 0;
    }

    public boolean isBiometricAuthEnabledForAccount(final String email, final String server) {
        String key = absoluteKeyForServer(server);
        Set<String> s = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).getStringSet(key, new HashSet<>());
        return s.contains(email);
    }

    /**
     * Adding an email that is already in the set leaves it unchanged; apply writes the set
     * asynchronously.
     */
    public void addAccountToBiometricAccounts(final String email, final String server) {
        String key = absoluteKeyForServer(server);

        SharedPreferences prefs = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE);
        Set<String> accountSet = prefs.getStringSet(key, new HashSet<>());
        accountSet.add(email);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, accountSet);
        editor.apply();
    }

    /**
     * Besides leaving the set, the user's ciphertext is deleted, so getPrivatePassword then
     * returns null; the keystore key and the saved IV stay.
     */
    public void removeAccountFromBiometricAccounts(final String email, final String server) {
        String key = absoluteKeyForServer(server);

        SharedPreferences prefs = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE);
        Set<String> accountSet = prefs.getStringSet(key, new HashSet<>());
        accountSet.remove(email);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, accountSet);
        editor.remove(absoluteKeyForUserForServer(email, server));
        editor.apply();
    }

    public boolean isBiometricAuthAvailable() {
        BiometricManager bm = BiometricManager.from(ZenneRixApp.getAppContext());
        // Only BIOMETRIC_SUCCESS returns true; the listed errors and any other status code return
        // false.
        switch (bm.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d(TAG, "App can authenticate using biometrics.");
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e(TAG, "No biometric features available on this device.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e(TAG, "Biometric features are currently unavailable.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e(TAG, "The user hasn't associated any biometric credentials with their account.");
                return false;
        }
        return false;
    }

    public void authenticateWithBioMetrics(final Fragment parentFragment, final String loginReason, final String login, final String host, final int cipherMode, final BiometricAuthCallback callback) {
        // The key alias is per user and host. A missing key is generated and then read back; if
        // generation fails the key stays null, which is reported through the callback below.
        final Cipher cipher = getCipher();
        final String secretKeyName = secretKeyForUserForServer(login, host);
        SecretKey secretKey = getSecretKey(secretKeyName);
        if (secretKey == null) {
            generateSecretKey(secretKeyName);
            secretKey = getSecretKey(secretKeyName);
        }

        if (secretKey == null || cipher == null) {
            Log.e(TAG, "ERROR: secretKey or cipher is null when trying to store credentials");
            callback.onBiometricAuthComplete(false, null, null, "Failed to store secure credentials");
            return;
        }

        try {
            // In encrypt mode the cipher chooses a fresh IV at init. It is saved in Base64 so that
            // a later decrypt-mode call for the same user and host can rebuild the same
            // parameters.
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                cipher.init(cipherMode, secretKey);
                IvParameterSpec ivParams =
                        cipher.getParameters().getParameterSpec(IvParameterSpec.class);
                String iv = Base64.encodeToString(ivParams.getIV(), Base64.NO_WRAP);
                SharedPreferences.Editor editor = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(ivKeyForUserForServer(login, host), iv);
                editor.apply();
            }
            else {
                // Decrypt mode reuses the IV saved by the last encrypt-mode call. Any init
                // failure, including a key invalidated by a new biometric enrollment, is caught
                // and reported through the callback instead of being thrown.
                String ivValue = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).getString(ivKeyForUserForServer(login, host), "");
                byte[] ivBytes = ivValue != null ? Base64.decode(ivValue, Base64.NO_WRAP) : null;
                cipher.init(cipherMode, secretKey, new IvParameterSpec(ivBytes));
            }
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR: Failed to initialize cipher");
            callback.onBiometricAuthComplete(false, null, null, "Failed to initialize cipher");
            return;
        }
        // Prompt callbacks run on the main thread.
        final Executor executor = ContextCompat.getMainExecutor(ZenneRixApp.getAppContext());
        final BiometricPrompt biometricPrompt = new BiometricPrompt(parentFragment, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                if (callback != null) {
                    callback.onBiometricAuthComplete(false, null, null, errString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (callback != null) {
                    callback.onBiometricAuthComplete(true, result, cipher, null);
                }
            }

            // A biometric that does not match is not final: the prompt stays open and nothing is
            // reported. The Cancel button ends the prompt through onAuthenticationError.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric Authentication")
                .setSubtitle(loginReason)
                .setNegativeButtonText("Cancel")
                .build();

        // Binding the cipher in a CryptoObject means the keystore allows its use only after this
        // authentication succeeds; the same cipher object is returned to the callback.
        biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
    }

    /**
     * Needs the cipher from a successful encrypt-mode prompt: the check looks at the result's
     * crypto object, while the cipher argument does the encryption. The password bytes use the
     * default charset, as the decoding in getPrivatePassword does. The ciphertext is then stored
     * in Base64 and the username joins the server's account set, and true is returned only when
     * all of that runs without an exception.
     */
    public boolean storePrivateCredentials(final String username, final String password, final String host, final BiometricPrompt.AuthenticationResult result, final Cipher cipher) {
        if (result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null) {

            final String encryptString = password;
            byte[] encryptedInfo = null;
            try {
                encryptedInfo = cipher.doFinal(encryptString.getBytes(Charset.defaultCharset()));
                String encodedString = Base64.encodeToString(encryptedInfo, Base64.NO_WRAP);
                Log.d(TAG, "Encrypted information: " + encodedString);

                addAccountToBiometricAccounts(username, host);

                SharedPreferences.Editor editor = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).edit();
                editor.putString(absoluteKeyForUserForServer(username, host), encodedString);
                editor.apply();

                return true;
            } catch (Exception e) {
                Log.e(TAG, "ERROR: Failed to encrypt credentials: " + e.getLocalizedMessage());
            }
        } else {
            Log.e(TAG, "ERROR: storePrivateCredentials called but cypher is null");
        }
        return false;
    }

    public String getPrivatePassword(final String username, final String host, final BiometricPrompt.AuthenticationResult result, final Cipher cipher) {
        // Expects the cipher from a successful decrypt-mode prompt. A missing or empty entry
        // returns null before the cipher is used, and a decryption failure is logged and also
        // returns null.
        if (result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null) {
            try {
                String encodedString = ZenneRixApp.getAppContext().getSharedPreferences(BIOMETRIC_SHARED_PREFS, Context.MODE_PRIVATE).getString(absoluteKeyForUserForServer(username, host), "");

                if (TextUtils.isEmpty(encodedString)) {
                    return null;
                }

                byte[] encryptedData = Base64.decode(encodedString, Base64.NO_WRAP);
                byte[] decryptedData = cipher.doFinal(encryptedData);

                return new String(decryptedData);
            } catch (Exception e) {
                Log.e(TAG, "ERROR: Failed to decrypt credentials: " + e.getLocalizedMessage());
            }
        } else {
            Log.e(TAG, "ERROR: get Private password called but cypher is null");
        }

        return null;
    }

    /**
     * Example with server srv and user u1: the account set key is biometric_enabled_accounts_srv
     * and the ciphertext key is biometric_enabled_accounts_srv_u1.
     */
    private String absoluteKeyForServer(final String server) {
        return String.format(Locale.US, "%s%s", BIOMETRIC_ENABLED_ACCOUNTS_KEY, server);
    }

    private String absoluteKeyForUserForServer(final String username, final String server) {
        return String.format(Locale.US, "%s%s_%s", BIOMETRIC_ENABLED_ACCOUNTS_KEY, server, username);
    }

    /**
     * Keystore alias, such as pp_bio_key_srv_u1; the IV key below would be iv_key_srv_u1.
     */
    private String secretKeyForUserForServer(final String username, final String server) {
        return String.format(Locale.US, "%s_%s_%s", KEY_NAME, server, username);
    }

    private String ivKeyForUserForServer(final String username, final String server) {
        return String.format(Locale.US, "%s_%s_%s", BIOMETRIC_IV_KEY, server, username);
    }

    private boolean generateSecretKey(final String keyName) {
        try {
            // Block mode and padding must match the transformation in getCipher. Each use of the
            // key requires authentication, and enrolling a new biometric permanently invalidates
            // the key, so later cipher inits fail.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build();

            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
            // The caller ignores this result and checks for the key by reading it back.
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR: Failed to generate secret key");
            return false;
        }
    }

    private SecretKey getSecretKey(final String keyName) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The keystore has to be loaded before reading. An unknown alias gives null from
            // getKey, and any exception also returns null.
            keyStore.load(null);
            return ((SecretKey)keyStore.getKey(keyName, null));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: Failed to get secret key: " + e.getLocalizedMessage());
        }
        return null;
    }

    private Cipher getCipher() {
        try {
            // Builds the AES/CBC/PKCS7Padding transformation; a null return is handled by
            // authenticateWithBioMetrics.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: Failed to get cipher: " + e.getLocalizedMessage());
        }

        return null;
    }
}
