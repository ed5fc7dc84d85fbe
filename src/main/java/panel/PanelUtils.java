package panel;

import android.view.View;

import keyboard.KeyboardUtils;

/**
 * Switches the text sticker panel in place of the soft keyboard: the keyboard of the focused
 * field goes away and the panel is shown in the space it used.
 */
public class PanelUtils {
    public static void showPanel(View panel) {
        View focused = panel.getRootView().findFocus();
        if (focused != null) {
            KeyboardUtils.hideKeyboard(focused);
        }
        panel.setVisibility(View.VISIBLE);
    }
}
