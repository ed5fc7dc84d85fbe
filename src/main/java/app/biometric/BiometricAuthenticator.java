/*
 * Runs authentication through the platform BiometricPrompt on API 28 and later and turns its
 * results into AuthListener calls. getInstance hands out one lazily created instance and, on every
 * call, rebuilds the static crypto object from a CryptoHelper cipher, leaving it null if that
 * throws. authenticate stores the listener, builds the prompt with fallback texts, creates a fresh
 * cancellation signal and starts the scan on the activity's main executor. AuthCallback then
 * delivers results to whichever listener was stored last. BiometricLauncher calls canAuthenticate
 * before authenticate, and canAuthenticate checks fingerprint hardware and enrollment.
 */
package app.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.concurrent.Executor;

public class BiometricAuthenticator implements Authenticator {

    public static BiometricAuthenticator instance;

    /**
     * Replaced by each authenticate call, so AuthCallback always reports to the listener passed
     * most recently.
     */
    public AuthListener callback;
    /**
     * Static and shared by all callers; it is left unchanged below API 28 and set to null when
     * cipher creation throws.
     */
    public static BiometricPrompt.CryptoObject cryptoObject;
    /**
     * One callback object reused across prompts; it reads the callback field at delivery time, not
     * at creation.
     */
    public BiometricPrompt.AuthenticationCallback authCallback = new AuthCallback();
    public CancellationSignal cancellationSignal;

    /**
     * getInstance
     */
    public static BiometricAuthenticator getInstance() {
        // Double-checked creation, so concurrent first calls still end with a single instance.
        if (instance == null) {
            synchronized (FingerprintAuthenticator.class) {
                if (instance == null) {
                    instance = new BiometricAuthenticator();
                }
            }
        }
        // This runs on every call, not only the first, so each caller gets a crypto object built
        // from a new cipher.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cryptoObject = new BiometricPrompt.CryptoObject(new CryptoHelper().createCipher());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null crypto object makes authenticate use the overload without a crypto object.
            cryptoObject = null;
        }
        return instance;
    }

    public BiometricAuthenticator() {
    }

    @Override
    public void authenticate(Activity activity, AuthPromptInfo promptInfo, AuthListener callback) {
        this.callback = callback;

        Parcel.obtain().writeList(null);

        // TextUtils.isEmpty treats null as empty, so a title that was never set falls back to the
        // R.string.cj resource.
        String title = TextUtils.isEmpty(promptInfo.getTitle()) ? activity.getString(R.string.cj) : promptInfo.getTitle();

        // BiometricPrompt.Builder.build throws when no negative button is set, so a label is
        // always supplied, defaulting to R.string.ci.
        String negativeButton = TextUtils.isEmpty(promptInfo.getNegativeButtonText()) ? activity.getString(R.string.ci) : promptInfo.getNegativeButtonText();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                .setTitle(title)
                .setNegativeButton(
                        negativeButton,
                        DirectExecutor.INSTANCE,
                        NegativeClickListener.INSTANCE)
                ;

        // Subtitle and description are optional and are only set when non-empty.
        if (!TextUtils.isEmpty(promptInfo.getSubtitle())) {
            builder.setSubtitle(promptInfo.getSubtitle());
        }
        if (!TextUtils.isEmpty(promptInfo.getDescription())) {
            builder.setDescription(promptInfo.getDescription());
        }
        BiometricPrompt biometricPrompt = builder.build();
        // A new signal per call, so cancelling one prompt does not affect a later one.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(CancelListener.INSTANCE);
        try {
            if (cryptoObject != null) {
                biometricPrompt.authenticate(cryptoObject, cancellationSignal, activity.getMainExecutor(), authCallback);
            } else {
                // Without a key store cipher the prompt runs without a crypto object.
                biometricPrompt.authenticate(cancellationSignal, activity.getMainExecutor(), authCallback);
            }
        } catch (Exception e) {
            // The error is posted to the main executor, so the listener hears about it on the main
            // thread after authenticate has returned, like a normal prompt result.
            Executor executor = activity.getMainExecutor();
            executor.execute(() -> {
                handleException(e);
            });

        }
    }

    public static final class CancelListener implements CancellationSignal.OnCancelListener {

        public static final CancelListener INSTANCE = new CancelListener();

        private CancelListener() {
        }

        public final void onCancel() {
            BiometricAuthenticator.onCancelSignal();
        }
    }

    public static void onCancelSignal() {
    }

    public static final class NegativeClickListener implements DialogInterface.OnClickListener {

        public static final NegativeClickListener INSTANCE = new NegativeClickListener();

        private NegativeClickListener() {
        }

        public final void onClick(DialogInterface dialogInterface, int i) {
            BiometricAuthenticator.onNegativeClick(dialogInterface, i);
        }
    }

    public static void onNegativeClick(DialogInterface dialogInterface, int i) {
    }

    public static final class DirectExecutor implements Executor {

        public static final DirectExecutor INSTANCE = new DirectExecutor();

        private DirectExecutor() {
        }

        public final void execute(Runnable runnable) {
            BiometricAuthenticator.runDirect(runnable);
        }
    }

    public static void runDirect(Runnable r) {

    }

    /**
     * The exception text becomes the error string passed along with the error code.
     */
    private void handleException(Exception e) {

        // AuthCallback reports this error code to the listener as a failure.
        authCallback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, e.toString());

    }

    /**
     * Hardware is checked before enrollment, so a device without a sensor reports onNotAvailable,
     * never onNotEnrolled. On false, exactly one listener method has been called. On true, none
     * has.
     */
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

    public class AuthCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errCode, CharSequence errString) {
            super.onAuthenticationError(errCode, errString);
            // Other error codes are reported to the listener as a failure.
            if (callback != null && (errCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                    || errCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)) {
                // Both a system cancel and a user cancel map to onCancel.
                callback.onCancel();
            } else if (callback != null) {
                callback.onFailed();
            }
        }

        /**
         * Help messages are not forwarded to the listener.
         */
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The null check covers results arriving before any authenticate call has stored a
            // listener.
            if (callback != null) {
                callback.onSuccess();
            }
        }

        /**
         * The platform calls this for an unrecognised biometric while the prompt stays open, so
         * onFailed can arrive several times before a final success or error.
         */
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

}
