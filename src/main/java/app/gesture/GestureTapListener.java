/*
 * Single-method callback that is handed a MotionEvent and answers with a boolean.
 */
package app.gesture;

import android.view.MotionEvent;

public interface GestureTapListener {
    boolean onSingleTapUp(MotionEvent motionEvent);
}
