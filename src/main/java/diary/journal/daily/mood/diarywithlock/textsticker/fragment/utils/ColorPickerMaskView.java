/*
 * Overlays a target view, draws a ColorPickerItem on top of it and turns one-finger scrolls into
 * marker drags, while touches landing outside the target's area are reported through the item's
 * PickListener. The item's offset and size come from targetView and, for an
 * ImageOutlineColorPickerItem, from its getSize(); they are pushed into the item once at setup and
 * again after every layout of the target. targetView has to be assigned before this view is
 * attached, since attaching is what registers the layout listener and posts the one-time setup.
 * The item in turn requests redraws through onChanged.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import sticker.TextSticker;

public class ColorPickerMaskView extends View implements ColorPickerItem.ChangeListener {

    /**
     * Null until setColorSelectItem; drawing, dragging and layout refreshes are skipped while it
     * is null.
     */
    public ColorPickerItem colorItem;
    public final GestureDetectorCompat gestureDetector;
    public View targetView;
    Context context;

    /**
     * True once setup has run for the current attach; cleared on detach.
     */
    public boolean initialized;


    public ColorPickerMaskView(Context context) {
        this(context, null, 0, 0);
    }

    public ColorPickerMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        layoutListener = new LayoutChangeListener();
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    private void getDstView() {
        ViewGroup parent = (ViewGroup) this.getParent();
    }


    @Override
    public void onChanged(ColorPickerItem item) {
        // Posting to the next animation frame lets changes from drags and layout refreshes
        // coalesce into one redraw.
        ViewCompat.postInvalidateOnAnimation(this);
    }


    public class LayoutChangeListener implements OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Posted to the target so the refresh runs after the current layout pass, when its
            // size and screen position are final.
            targetView.post(new RefreshRunnable(this));
        }

        public final class RefreshRunnable implements Runnable {
            public final LayoutChangeListener owner;

            public RefreshRunnable(LayoutChangeListener owner) {
                this.owner = owner;
            }

            @Override
            public final void run() {
                owner.refreshLayout();
            }
        }

        /**
         * Repeats the size and offset part of setup and rebuilds the item's corners, which also
         * recenters the marker.
         */
        public void refreshLayout() {
            if (colorItem != null) {
                PointF offset = computeOffset();
                colorItem.setOffset(offset.x, offset.y);
                colorItem.setWidth(getLayoutWidth());
                colorItem.setHeight(getLayoutHeight());
                colorItem.updateCorners();
                colorItem.notifyChanged();
            }
        }

    }

    public final OnLayoutChangeListener layoutListener;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Compares the down point, in this view's coordinates, with getCanvasRect and reports a
         * touch outside it.
         */
        public final void checkOutsideTouch(MotionEvent downEvent) {
            if (targetView == null || colorItem == null) return;
            int x = (int) downEvent.getX();
            int y = (int) downEvent.getY();
            Rect rect = getCanvasRect();
            if (!rect.contains(x, y)) colorItem.notifyOutsideTap();
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            // Returning true consumes double taps so they trigger nothing else.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            checkOutsideTouch(e);
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Multi-finger gestures are left alone so only single-finger movement drags the
            // marker.
            if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2) return false;
            // Scroll distances are previous minus current position, so negating them gives the
            // finger's movement.
            if (colorItem != null && colorItem.isVisible()) colorItem.drag(-distanceX, -distanceY);
            return true;
        }
    }

    /**
     * For an ImageOutlineColorPickerItem the target's rect is inset by the centering offset on
     * each side; otherwise the target's own bounds are used.
     */
    public Rect getCanvasRect() {
        if (!(colorItem instanceof ImageOutlineColorPickerItem)) {
            return new Rect(targetView.getLeft(), targetView.getTop(), targetView.getRight(), targetView.getBottom());
        } else {
            PointF offset = computeOffset();
            return new Rect(
                    targetView.getLeft() + (int) offset.x,
                    targetView.getTop() + (int) offset.y,
                    targetView.getRight() - (int) offset.x,
                    (int) (targetView.getBottom() - offset.y)
            );
        }
    }

    public final PointF computeOffset() {
        PointF result = new PointF();
        int[] ms = new int[2];
        this.getLocationOnScreen(ms);
        int[] ss = new int[2];
        if (targetView != null) targetView.getLocationOnScreen(ss);

        float y, x;
        // An outline item's content is centered in the target: a 1080x1920 target with a 1000x1000
        // size gives offset (40, 460).
        if (colorItem instanceof ImageOutlineColorPickerItem) {
            int hc = getLayoutHeight();
            int oh = getLayoutWidth();
            y = (targetView.getHeight() - hc) / 2f;
            x = (targetView.getWidth() - oh) / 2f;
        } else {
            // Otherwise the offset is the target's screen position relative to this view: target
            // at (0, 300) and mask at (0, 100) gives (0, 200).
            y = ss[1] - ms[1];
            x = ss[0] - ms[0];
        }
        result.y = y;
        result.x = x;
        return result;
    }

    public int getLayoutHeight() {
        // Falls back to the target's height when there is no outline size.
        if (colorItem instanceof ImageOutlineColorPickerItem && ((ImageOutlineColorPickerItem) colorItem).getSize() != null) {
            return (int) ((ImageOutlineColorPickerItem) colorItem).getSize().getHeight();
        }
        return targetView.getHeight();
    }

    public int getLayoutWidth() {
        if (colorItem instanceof ImageOutlineColorPickerItem && ((ImageOutlineColorPickerItem) colorItem).getSize() != null) {
            return (int) ((ImageOutlineColorPickerItem) colorItem).getSize().getWidth();
        }
        return targetView.getWidth();
    }

    public final class SetupRunnable implements Runnable {
        public final ColorPickerMaskView maskView;

        public SetupRunnable(ColorPickerMaskView maskView) {
            this.maskView = maskView;
        }

        @Override
        public final void run() {
            maskView.setupColorItem();
        }
    }

    public final void setupColorItem() {
        // The current sticker comes from the shared TextStickerManager; without one, the item uses
        // the plain target rectangle.
        TextSticker sticker = TextStickerManager.getInstance(context).getSticker();
        if (!initialized && colorItem != null) {
            PointF offset = computeOffset();
            // Offset and size are set before attachSticker because attaching runs updateCorners,
            // which reads them.
            colorItem.setOffset(offset.x, offset.y);
            colorItem.setChangeListener(this);
            colorItem.setAnchorView(targetView);
            colorItem.setWidth(getLayoutWidth());
            colorItem.setHeight(getLayoutHeight());
            if (sticker != null) colorItem.attachSticker(sticker);
            else colorItem.attachSticker(null);
        }
        // Set only once an item is present, so a later setColorSelectItem still runs setup.
        if (colorItem != null) initialized = true;
    }

    public final boolean isTargetAttached() {
        return targetView != null && targetView.isAttachedToWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getDstView();
        if (isTargetAttached()) {
            targetView.addOnLayoutChangeListener(layoutListener);
        }
        // Posting setup to the target defers it until after its pending layout, so its size is no
        // longer zero.
        if (!initialized && isTargetAttached()) targetView.post(new SetupRunnable(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (targetView != null) targetView.removeOnLayoutChangeListener(layoutListener);
        // Resetting the flag makes the next attach run setup again.
        initialized = false;
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (colorItem != null && colorItem.isVisible()) colorItem.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true so this view keeps receiving the whole gesture and views below get
        // none of it.
        return true;
    }

    public void setColorSelectItem(ColorPickerItem colorItem) {
        this.colorItem = colorItem;
        // When the target is already attached, setup runs at once instead of waiting for a post.
        if (!initialized && isTargetAttached()) setupColorItem();
        postInvalidateOnAnimation();
    }

}
