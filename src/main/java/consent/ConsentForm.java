/*
 * Contract for a consent form shown over an activity, which reports the outcome to a callback.
 */
package consent;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ConsentForm {

    public interface ConsentFormCallback {
        void onFinished(FormError error);
    }

    void show(@NonNull Activity activity, @NonNull ConsentFormCallback callback);
}
