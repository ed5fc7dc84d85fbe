/*
 * Triggers a virtual-key haptic pulse on a view, ignoring the global haptic setting, and prints
 * any exception instead of throwing it.
 */
package widget.seekbar;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class HapticFeedback {

    public static void performHaptic(View seekBar) {
        try {
            seekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
