/*
 * Overrides update() to return early in two cases: when updateEnabled is false, or when the
 * content view's parent is a FrameLayout detached from the window. Otherwise it calls the platform
 * update.
 */
package app.export;

import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * PopupWindow that skips update() while its container is detached from the window.
 */
public class SafePopupWindow extends PopupWindow {
    public SafePopupWindow(View contentView) {
        super(contentView);
    }

    @Override
    public void update() {
        if (!updateEnabled) {
            return;
        }
        View contentView = getContentView();
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            // Only a FrameLayout parent is checked. A parent of any other type, or no parent at
            // all, falls through to super.update().
            if (parent instanceof FrameLayout && !((FrameLayout) parent).isAttachedToWindow()) {
                return;
            }
        }
        super.update();
    }

    /**
     * Defaults to true. Setting it false turns every update() call into a no-op until it is set
     * back.
     */
    public boolean updateEnabled = true;

}
