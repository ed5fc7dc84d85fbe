package consent;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;

/**
 * Holds no state. Each call asks com.google.android.ump.UserMessagingPlatform afresh with the given
 * context.
 */
public final class UserMessagingPlatform {

    // Obtem um objeto {@link ConsentInformation} para uma determinada instância de {@link Context}.
    @NonNull
    public static ConsentInformation getConsentInformation(@NonNull Context context) {
        return com.google.android.ump.UserMessagingPlatform.getConsentInformation(context);
    }

    public static void loadConsentForm(
            @NonNull final Activity activity, @NonNull final ConsentForm.ConsentFormCallback loadCallback) {
        // When ads can already be requested, the callback runs at once with a null error and no
        // form is loaded. The return skips the request below.
        if (getConsentInformation(activity).canRequestAds()) {
            loadCallback.onFinished(null);
            return;
        }

        // Loads the form and shows it when required; the callback gets the dismissal error, if any.
        com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                error -> loadCallback.onFinished(error == null ? null
                        : new FormError(error.getErrorCode(), error.getMessage())));
    }

    public interface LoadFailureListener {

        // Chamado quando o formulário falha no carregamento.
        void onConsentFormLoadFailure(@NonNull FormError error);
    }

    // Interface para receber o evento de carregamento do formulário.
    public interface LoadSuccessListener {

        // Chamado quando o formulário é carregado com sucesso.
        void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm);
    }
}
