/*
 * Owns one lazily created SafePopupWindow and its content view, and reuses both on every later
 * show. showAbove and showBeside run showPopup to create or reuse the window and to wire click
 * listeners and enabled states. They then post a runnable to the anchor, so the window is shown on
 * a later pass of the anchor's message queue. The runnable checks the activity and anchor again
 * before showing and then applies the eye-protection overlay. setHighlightTop stores a pixel
 * offset, which updateHighlight pushes to the guide mask and anchorView while the popup is
 * showing.
 */
package app.export;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import diary.journal.daily.mood.diarywithlock.view.GuideBgMDView;

import app.util.AppPrefs;
import app.util.ViewUtils;
import editor.style.BaseActivity;

public class PopupHelper {
    /**
     * Cached inflated view. It is shared by every show, so listeners and enabled states set
     * earlier stay until overwritten.
     */
    public View contentView;
    public SafePopupWindow popupWindow;
    public View anchorView;
    /**
     * Nothing in this class assigns highlightView, and updateHighlight does nothing while it is
     * null.
     */
    public GuideBgMDView highlightView;
    public int highlightTop;

    /**
     * Dismiss current popup if it is visible.
     *
     * @return true when a showing popup has been dismissed, false otherwise.
     */
    public boolean dismissPopup() {
        // Returns true even when dismiss() throws, because the exception is swallowed after the
        // showing check has already passed.
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * @return true if the popup currently on screen, false otherwise.
     */
    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * layoutResId, width and height apply only when the window is first created, or when no
     * content view can be found. Later calls reuse the first layout whatever id they pass. Every
     * id in ids gets filterClick. viewIds and viewStates are parallel arrays: with viewIds {a,b,c}
     * and viewStates {true,false}, a is enabled, b is disabled and c is left untouched. Zero ids
     * are skipped.
     */
    public final void showPopup(Activity activity, int layoutResId, int width, int height, View.OnClickListener filterClick, int[] viewIds, boolean[] viewStates, int... ids) {
        if (popupWindow == null) {
            contentView = LayoutInflater.from(activity).inflate(layoutResId, null, false);
            popupWindow = new SafePopupWindow(contentView);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(contentView);
        } else {
            // Recovery path for when the window exists but the cached field is null. It takes the
            // window's own content view and inflates a new one only if that is also missing.
            if (contentView == null) {
                contentView = popupWindow.getContentView();
                if (contentView == null) {
                    contentView = LayoutInflater.from(activity).inflate(layoutResId, null, false);
                    popupWindow.setContentView(contentView);
                }
            }
        }
        if (filterClick != null && ids != null) {
            View content = contentView;
            for (int id : ids) {
                if (content != null && id != 0) {
                    View view = content.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(filterClick);
                    }
                }
            }
        }
        if (viewIds != null) {
            for (int i = 0; i < viewIds.length; i++) {
                int id = viewIds[i];
                if (contentView != null && id != 0 && viewStates != null && i < viewStates.length) {
                    View view = contentView.findViewById(id);
                    if (view != null) {
                        view.setEnabled(viewStates[i]);
                    }
                }
            }
        }
    }

    /**
     * Show popup above the anchor view and apply optional callbacks.
     */
    public void showAbove(final Activity activity, int layoutResId, final View anchor, View.OnClickListener filterClick, int[] viewIds, boolean[] viewStates, int... ids) {
        // A finishing or destroyed activity cannot host a window, so nothing is built. A null
        // activity throws here, because it is dereferenced before the anchor check.
        if (activity.isFinishing() || activity.isDestroyed() || anchor == null) {
            return;
        }
        showPopup(activity, layoutResId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, filterClick, viewIds, viewStates, ids);
        // Showing is deferred to the anchor's queue, so the anchor has a position first. The
        // runnable repeats the lifecycle checks, because the activity may finish before it runs.
        anchor.post(new AboveAnchorRunnable(activity, anchor));
    }

    public final void updateHighlight() {
        if (popupWindow == null || !popupWindow.isShowing() || highlightView == null) {
            return;
        }
        highlightView.setHighlightTop(highlightTop);
        // Places anchorView's top margin 91 dp above the highlight. At density 2 with highlightTop
        // 500 px, the margin is 500 − 182 = 318 px.
        ViewUtils.setTopMarginSafe(anchorView, highlightTop - ViewUtils.dpToPxInt(91));
    }

    /**
     * Store the highlight top and sync the guide mask with it.
     */
    public void setHighlightTop(int viewTopPx) {
        highlightTop = viewTopPx;
        updateHighlight();

    }

    /**
     * Show popup to the side of the anchor view and apply optional callbacks.
     */
    public void showBeside(final Activity activity, int layoutResId, final View anchor, View.OnClickListener filterClick, int[] viewIds, boolean[] viewStates, int... ids) {
        if (activity.isFinishing() || activity.isDestroyed() || anchor == null) {
            return;
        }
        showPopup(activity, layoutResId, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, filterClick, viewIds, viewStates, ids);
        anchor.post(new SideAnchorRunnable(activity, anchor));
    }

    public class AboveAnchorRunnable implements Runnable {
        public final Activity activity;
        public final View anchor;

        public AboveAnchorRunnable(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        @Override
        public void run() {
            if (activity.isFinishing() || activity.isDestroyed() || !anchor.isAttachedToWindow()) {
                return;
            }
            // Skips showing when the window is already up, so repeated calls do not show it twice.
            // The overlay is still applied on every run.
            if (popupWindow != null && !popupWindow.isShowing()) {
                // A y offset of −232 dp lifts the window from the drop-down position below the
                // anchor to above it.
                popupWindow.showAsDropDown(anchor, 0, -ViewUtils.dpToPxInt(232));
            }
            BaseActivity.setPopupOverlay(popupWindow, AppPrefs.isProtectEyesEnabled());
        }
    }

    public class SideAnchorRunnable implements Runnable {
        public final Activity activity;
        public final View anchor;

        public SideAnchorRunnable(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        @Override
        public void run() {
            if (activity.isFinishing() || activity.isDestroyed() || !anchor.isAttachedToWindow()) {
                return;
            }
            if (popupWindow != null && !popupWindow.isShowing()) {
                // A −16 dp x offset shifts the drop-down left of the anchor's start edge, with no
                // vertical shift.
                popupWindow.showAsDropDown(anchor, -ViewUtils.dpToPxInt(16), 0);
            }
            BaseActivity.setPopupOverlay(popupWindow, AppPrefs.isProtectEyesEnabled());
        }
    }
}
