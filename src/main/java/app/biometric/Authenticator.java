/*
 * Contract for the authentication backends: check availability, then start authentication,
 * reporting outcomes through an AuthListener.
 */
package app.biometric;

import android.app.Activity;
import android.content.Context;

public interface Authenticator {

    void authenticate(Activity activity, AuthPromptInfo promptInfo, AuthListener callback);

    boolean canAuthenticate(Context context, AuthListener callback);

}
