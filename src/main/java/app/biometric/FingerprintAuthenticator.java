/*
 * Fingerprint authentication through FingerprintManagerCompat, used below API 28, without any
 * prompt dialog. getInstance lazily creates one shared instance and, on every call, rebuilds the
 * static crypto object from a CryptoHelper cipher, nulling it if that throws. authenticate stores
 * the listener and a new cancellation signal, then starts the scan. FingerprintCallback forwards
 * success and unrecognised attempts to the stored listener.
 */
package app.biometric;

import android.app.Activity;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintAuthenticator implements Authenticator {

    public static FingerprintAuthenticator instance;

    public AuthListener callback;
    public FingerprintManagerCompat manager;
    /**
     * Static and shared, refreshed by each getInstance call.
     */
    public static FingerprintManagerCompat.CryptoObject cryptoObject;
    public CancellationSignal cancellationSignal;
    public FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintCallback();

    public static FingerprintAuthenticator getInstance() {
        if (instance == null) {
            synchronized (FingerprintAuthenticator.class) {
                if (instance == null) {
                    instance = new FingerprintAuthenticator();
                }
            }
        }
        // Runs on every call, even when the instance already exists.
        try {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(new CryptoHelper().createCipher());
        } catch (Exception e) {
            e.printStackTrace();
            cryptoObject = null;
        }
        return instance;
    }

    public FingerprintAuthenticator() {
        new AuthInit(this);
    }

    @Override
    public void authenticate(Activity activity, AuthPromptInfo promptInfo, AuthListener callback) {
        this.callback = callback;
        manager = FingerprintManagerCompat.from(activity);
        cancellationSignal = new CancellationSignal();
        try {
            // Flags are 0 and no handler is passed. An exception here is discarded, so a scan that
            // fails to start calls no listener method.
            manager.authenticate(cryptoObject, 0, cancellationSignal, authCallback, null);
        } catch (Exception e) {
        }
    }

    public class AuthInit {

        public AuthInit(FingerprintAuthenticator authenticator) {

        }

    }

    @Override
    public boolean canAuthenticate(Context context, AuthListener callback) {
        if (!FingerprintManagerCompat.from(context).isHardwareDetected()) {
            callback.onNotAvailable();
            return false;
        }

        if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
            callback.onNotEnrolled();
            return false;
        }

        return true;
    }

    public class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // No null check: this relies on authenticate having stored the listener before the
            // scan started.
            callback.onFailed();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            callback.onSuccess();
        }

        @Override
        public void onAuthenticationError(int code, CharSequence message) {
            // Errors and help messages only reach the superclass and are not forwarded to the
            // listener.
            super.onAuthenticationError(code, message);
        }

        @Override
        public void onAuthenticationHelp(int code, CharSequence message) {
            super.onAuthenticationHelp(code, message);
        }

    }

}
