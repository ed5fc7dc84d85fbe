/*
 * Consumes a touch gesture until it turns vertical, then hands the rest of it back to the view. On
 * down it records the start point. On each move it compares the rounded displacement from that
 * point, and once the gesture is claimed it returns false until up or cancel.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GestureTouchWrapper implements View.OnTouchListener {

    public int touchSlop;
    public float downX, firstX;
    public float downY, firstY;
    public boolean claimed = false;

    public GestureTouchWrapper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        final int action = event.getActionMasked();
        // claimed is cleared before the check so the next gesture starts fresh; up and cancel
        // themselves always return false.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            claimed = false;
        }
        // once a vertical gesture is claimed, events are left to the view
        if (claimed) return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                claimed = false;
                firstX = x;
                downX = x;
                firstY = y;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int xPos = (int) (x + 0.5f);
                int yPos = (int) (y + 0.5f);
                int dx = (int) (xPos - downX);
                int dy = (int) (yPos - downY);
                // For example, with dx 5, dy 20 and a slop of 8, the gesture counts as vertical
                // and is claimed; with dy 6 it is not.
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {
                    claimed = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return false;
        }
        return true;
    }
}
