/*
 * Keeps the state of one gesture in fields. ACTION_DOWN fixes the touched area, the raw screen
 * point, and the view's translation, absolute scale, rotation, and distance and angle from its
 * centre. ACTION_MOVE works from these start values rather than from the previous event, so
 * changes do not build up step by step. The listener hears the result only at ACTION_UP or
 * ACTION_CANCEL.
 */
package gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of an editor sticker view. A drag moves the sticker; a drag that starts on the
 * bottom-right corner handle scales and turns it about its centre (within the scale limits).
 * Taps are reported to the listener by where they land: 4 on the top-left corner (remove),
 * 3 on the top-right corner (mirror), 2 on the bottom-right handle, 1 anywhere else. A gesture
 * that moved the sticker is reported through onActionCanceled instead.
 */
public class StickerTouchHelper implements View.OnTouchListener {
    public static final int ACTION_SELECT = 1;
    public static final int ACTION_SCALE = 2;
    public static final int ACTION_MIRROR = 3;
    public static final int ACTION_REMOVE = 4;

    /** Text stickers: set by the editor layer for stickers that hold text. */
    public boolean textMode = false;

    /**
     * Size in pixels: the same value sets the corner size and, divided by 3, the distance a finger
     * must travel before a touch counts as a drag.
     */
    private final int handleSize;
    private float minScale = 0.25f;
    private float maxScale = 5f;
    private ActionListener actionListener;

    /**
     * Per-gesture state, valid from ACTION_DOWN until the following ACTION_UP or ACTION_CANCEL.
     */
    private int action;
    private boolean moved;
    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private float startScale;
    private float startRotation;
    private double startDistance;
    private double startAngle;

    /** handleSize: the size in pixels of the corner areas that act as handles. */
    public StickerTouchHelper(int handleSize) {
        this.handleSize = handleSize;
    }

    public void setScaleLimits(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = actionAt(view, event.getX(), event.getY());
                moved = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                // Stores the absolute value because scaleX may be negative; each move puts the
                // sign back.
                startScale = Math.abs(view.getScaleX());
                startRotation = view.getRotation();
                float[] centre = centreOnScreen(view);
                // Distance and angle from the centre, in screen pixels and degrees; the scale and
                // turn on later moves are measured against these.
                startDistance = Math.hypot(downRawX - centre[0], downRawY - centre[1]);
                startAngle = Math.toDegrees(Math.atan2(downRawY - centre[1], downRawX - centre[0]));
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example with handleSize 48: nothing moves until the finger has gone 16 px from
                // the down point. Once past that, moved stays true for the rest of the gesture
                // even if the finger comes back.
                if (!moved && Math.hypot(dx, dy) < handleSize / 3f) {
                    return true;
                }
                moved = true;
                if (action == ACTION_SCALE) {
                    float[] c = centreOnScreen(view);
                    double distance = Math.hypot(event.getRawX() - c[0], event.getRawY() - c[1]);
                    if (startDistance > 0) {
                        // Scale follows the distance ratio: start scale 1, start distance 100 and
                        // current distance 150 give 1.5, which is then clamped to the limits. A
                        // zero start distance skips scaling to avoid dividing by zero.
                        float scale = (float) (startScale * distance / startDistance);
                        scale = Math.max(minScale, Math.min(maxScale, scale));
                        // Carries the current sign over so a mirrored sticker stays mirrored.
                        view.setScaleX(Math.signum(view.getScaleX()) * scale);
                        view.setScaleY(scale);
                    }
                    double angle = Math.toDegrees(Math.atan2(event.getRawY() - c[1], event.getRawX() - c[0]));
                    // Adds the finger's turn around the centre since the down event to the
                    // rotation the view had at that point.
                    view.setRotation((float) (startRotation + angle - startAngle));
                } else {
                    // Uses raw screen deltas because local coordinates would shift as the view
                    // itself moves.
                    view.setTranslationX(startTranslationX + dx);
                    view.setTranslationY(startTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (actionListener != null) {
                    if (moved) {
                        actionListener.onActionCanceled(action);
                    } else {
                        actionListener.onAction(action);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (actionListener != null) {
                    actionListener.onActionCanceled(action);
                }
                return true;
            default:
                return false;
        }
    }

    private int actionAt(View view, float x, float y) {
        // Example: a view narrower than twice handleSize counts as both left and right. The
        // top-left test comes first, so a tap at its top removes.
        boolean left = x < handleSize;
        boolean right = x > view.getWidth() - handleSize;
        boolean top = y < handleSize;
        boolean bottom = y > view.getHeight() - handleSize;
        if (top && left) {
            return ACTION_REMOVE;
        } else if (top && right) {
            return ACTION_MIRROR;
        } else if (bottom && right) {
            return ACTION_SCALE;
        }
        return ACTION_SELECT;
    }

    private static float[] centreOnScreen(View view) {
        int[] location = new int[2];
        ((View) view.getParent()).getLocationOnScreen(location);
        return new float[]{location[0] + view.getX() + view.getWidth() / 2f,
                location[1] + view.getY() + view.getHeight() / 2f};
    }

    public interface ActionListener {
        void onAction(int action);

        void onActionCanceled(int action);
    }
}
