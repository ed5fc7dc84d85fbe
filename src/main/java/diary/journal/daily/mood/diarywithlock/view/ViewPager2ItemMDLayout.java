/*
 * Keeps a scrolling parent from taking over a drag that turns vertical inside this frame.
 * onInterceptTouchEvent records the down point and compares each move's horizontal and vertical
 * travel. On every event it tells the parent whether the parent may intercept. onTouchEvent
 * consumes touches only while that vertical flag is set.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class ViewPager2ItemMDLayout extends FrameLayout {
    public float downX;
    public float downY;
    public float deltaX;
    public float deltaY;
    /**
     * Set on the first move whose vertical travel exceeds its horizontal travel, and cleared only
     * by a new down or an up. Example: a down at (100,100) and a move to (105,130) give 5 < 30,
     * which sets it.
     */
    public boolean intercepting;

    public ViewPager2ItemMDLayout(Context context) {
        super(context);
    }

    public ViewPager2ItemMDLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.intercepting = false;
                break;
            case 1:
                this.intercepting = false;
                break;
            case 2:
                this.deltaX = motionEvent.getX() - this.downX;
                this.deltaY = motionEvent.getY() - this.downY;
                // Once the drag turns vertical, keep the parent from taking the gesture
                if (Math.abs(this.deltaX) < Math.abs(this.deltaY) && !this.intercepting) {
                    this.intercepting = true;
                    break;
                }
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // Sent on every event with the current flag, so the parent is released again once a
            // new touch starts.
            parent.requestDisallowInterceptTouchEvent(this.intercepting);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return intercepting;
    }
}
