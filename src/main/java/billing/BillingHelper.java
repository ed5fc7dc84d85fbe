package billing;

import android.app.Activity;
import android.content.Context;

import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.R;

/**
 * Stand-in for the app's Play Billing helper (Play Billing is not served to this build): no
 * purchase can be made, so every status answers unpaid and every premium gate stays closed.
 */
public class BillingHelper {
    public static final int STATUS_UNPURCHASED = 0;
    public static final int STATUS_PURCHASED = 1;

    public static int getPurchaseStatus(Context context) {
        return STATUS_UNPURCHASED;
    }

    /**
     * The purchase flow for a premium feature; from names the feature that asked. Nothing can be
     * bought here: the user is told so and the answer is unpaid.
     */
    public static int launchPurchase(Activity activity, String from, int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            ViewUtils.showToastSafe(activity, R.string.billing_unavailable);
        }
        return STATUS_UNPURCHASED;
    }
}
