package auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.util.DialogUtils;
import diary.journal.daily.mood.diarywithlock.R;
import drive.GoogleSignOutHelper;

/**
 * Google sign-in for the Drive backup, over play-services-auth's GoogleSignIn. mode 0 is Google
 * Drive; mode 1 (Dropbox) has no sign-in in this build and always reads as signed out.
 */
public class GoogleAuthHelper {
    public static final int REQUEST_SIGN_IN = 9001;
    /**
     * Sign-in stand-in, used only while the Drive session points at a local Drive-like server
     * (GoogleSignOutHelper.getRootUrl() != null, under tests): that server takes calls without a
     * token, so signIn picks this plain account instead of Google's account picker.
     */
    public static String standInEmail = "backup.user@example.com";
    private static GoogleSignInAccount standInAccount;

    private static boolean useStandIn() {
        return GoogleSignOutHelper.getRootUrl() != null;
    }

    private static GoogleSignInOptions signInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .build();
    }

    private static GoogleSignInClient client(Context context) {
        return GoogleSignIn.getClient(context, signInOptions());
    }

    public static GoogleSignInAccount getSignedInAccount(Context context) {
        if (useStandIn()) {
            return standInAccount;
        }
        return context == null ? null : GoogleSignIn.getLastSignedInAccount(context);
    }

    public static boolean isSignedIn(int mode, Context context) {
        return mode == 0 && getSignedInAccount(context) != null;
    }

    /** Starts the Google account picker; the result comes back through handleSignInResult. */
    public static void signIn(int mode, Activity activity) {
        if (mode != 0 || activity == null) {
            return;
        }
        if (useStandIn()) {
            // the plain system account chooser; its result (any data) signs the stand-in in
            activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, null, null, null, null), REQUEST_SIGN_IN);
            return;
        }
        activity.startActivityForResult(client(activity).getSignInIntent(), REQUEST_SIGN_IN);
    }

    public static void handleSignInResult(int requestCode, Intent data, OnSuccessListener<GoogleSignInAccount> onSuccess,
                                          OnFailureListener onFailure) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        if (useStandIn()) {
            if (data == null) {
                onFailure.onFailure(new Exception("Sign-in cancelled"));
                return;
            }
            standInAccount = GoogleSignInAccount.fromAccount(new Account(standInEmail, "com.google"));
            onSuccess.onSuccess(standInAccount);
            return;
        }
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }

    public static Task<Void> signOut(Context context) {
        if (useStandIn()) {
            standInAccount = null;
            return Tasks.forResult(null);
        }
        return client(context).signOut();
    }

    /**
     * Asks for confirmation; the positive button signs the account out, then the caller's callback
     * gets the same button.
     */
    public static void signOut(int mode, Activity activity, DialogUtils.DialogCallback callback) {
        DialogUtils.showDefaultDialog(activity, R.string.logout_confirm, new DialogUtils.DialogCallback() {
            @Override
            public void onDialogButtonClick(AlertDialog dialog, int which) {
                DialogUtils.dismissSafely(activity, dialog);
                if (which == 0 && mode == 0) {
                    signOut(activity);
                }
                if (callback != null) {
                    callback.onDialogButtonClick(dialog, which);
                }
            }
        });
    }
}
