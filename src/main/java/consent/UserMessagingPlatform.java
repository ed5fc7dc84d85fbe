package consent;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;

/**
 * Holds no state. Each call starts again from zzc.zza with the given context.
 */
public final class UserMessagingPlatform {

    // Obtem um objeto {@link ConsentInformation} para uma determinada instância de {@link Context}.
    @RecentlyNonNull
    public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
        return zzc.zza(context).zzb();
    }

    public static void loadConsentForm(
            @RecentlyNonNull final Activity activity, @RecentlyNonNull final ConsentForm.ConsentFormCallback loadCallback) {
        // When ads can already be requested, the callback runs at once with a null error and no
        // form is loaded. The return skips the request below.
        if (zzc.zza(activity).zzb().canRequestAds()) {
            loadCallback.onFinished(null);
            return;
        }

        zzbq requestTask = zzc.zza(activity).zzc();

        zzct.zza();
        requestTask.zzb(
                new zzbg(
                        activity,
                        loadCallback),
                loadCallback::onFinished);
    }

    public interface LoadFailureListener {

        // Chamado quando o formulário falha no carregamento.
        void onConsentFormLoadFailure(@RecentlyNonNull FormError error);
    }

    // Interface para receber o evento de carregamento do formulário.
    public interface LoadSuccessListener {

        // Chamado quando o formulário é carregado com sucesso.
        void onConsentFormLoadSuccess(@RecentlyNonNull ConsentForm consentForm);
    }
}
