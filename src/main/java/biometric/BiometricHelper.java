package biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

/**
 * Answers whether fingerprint (biometric) unlock can be offered. init caches the answer at app
 * start; a null context means the application context; refresh asks the system again.
 */
public class BiometricHelper {
    private static Boolean available;

    public static synchronized void init(Context context, boolean refresh) {
        if (available != null && !refresh) {
            return;
        }
        Context ctx = context != null ? context : MvpMDApp.getInstance();
        if (ctx == null) {
            return;
        }
        try {
            int status = BiometricManager.from(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx)
                    .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            available = status == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) {
            available = false;
        }
    }

    public static synchronized boolean isFingerprintAvailable(Context context, boolean refresh) {
        init(context, refresh);
        return available != null && available;
    }
}
