/*
 * Starts authentication as soon as build() is called. The constructor picks the authenticator by
 * API level, lets it check hardware and enrollment, copies the Builder's settings into an
 * AuthPromptInfo, and calls authenticate. The Builder only carries values and holds no state after
 * build().
 */
package app.biometric;

import android.app.Activity;

public class BiometricLauncher {

    public BiometricLauncher(Builder builder) {
        Authenticator authenticator;
        // API 28 and later use BiometricPrompt, and older versions use the fingerprint manager.
        if (ApiLevels.isApi28OrLater()) {
            authenticator = BiometricAuthenticator.getInstance();
        } else if (ApiLevels.alwaysTrue()) {
            authenticator = FingerprintAuthenticator.getInstance();
        } else {
            builder.callback.onNotAvailable();
            return;
        }

        // On false, canAuthenticate has already told the listener why, so nothing more is done
        // here.
        if (authenticator.canAuthenticate(builder.activity, builder.callback)) {

            AuthPromptInfo promptInfo = new AuthPromptInfo();
            promptInfo.setTitleRes(builder.titleRes);
            promptInfo.setSubtitleRes(builder.subtitleRes);
            promptInfo.setDescriptionRes(builder.descriptionRes);
            promptInfo.setFlag(builder.flag);

            promptInfo.setTitle(builder.titleText);
            promptInfo.setSubtitle(builder.subtitleText);
            promptInfo.setDescription(builder.descriptionText);
            promptInfo.setNegativeButtonText(builder.negativeButtonText);
            authenticator.authenticate(builder.activity, promptInfo, builder.callback);
        }
    }

    /**
     * Only the callback has a setter, and the other fields are assigned directly. Unset ints stay
     * 0 and unset Strings stay null, which makes BiometricAuthenticator use its default title and
     * button text.
     */
    public static class Builder {

        public Activity activity;
        public AuthListener callback;
        public int titleRes;
        public int subtitleRes;
        public int descriptionRes;
        public String titleText;
        public String subtitleText;
        public String descriptionText;
        public String negativeButtonText;
        public boolean flag;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public BiometricLauncher build() {
            return new BiometricLauncher(this);
        }

        public Builder setCallback(AuthListener callback) {
            this.callback = callback;
            return this;
        }

    }
}
