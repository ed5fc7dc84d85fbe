/*
 * Lets an outside listener decide, when a finger lifts, whether this container takes the touch
 * away from its children. The decision uses the point where the touch began. onInterceptTouchEvent
 * stores the down coordinates and passes them to the listener on the up event. With no listener
 * set, nothing is intercepted.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class VipMDContainer extends LinearLayout {
    public float downX = 0;
    public float downY = 0;

    public InterceptActionListener mInterceptActionListener;

    public interface InterceptActionListener {
        public boolean onIntercept(float upX, float upY);
    }

    public VipMDContainer(Context context) {
        super(context);
    }

    public VipMDContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A NullPointerException thrown while dispatching to the children is swallowed, and the
        // event is reported as not handled.
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            return false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.mInterceptActionListener != null) {
            // The listener gets the stored down point, not the up point. If it returns true, this
            // container intercepts the up event instead of letting the children finish the tap.
            return this.mInterceptActionListener.onIntercept(this.downX, this.downY);
        } else {
            return false;
        }
    }

    public void setInterceptActionListener(InterceptActionListener interceptActionListener) {
        this.mInterceptActionListener = interceptActionListener;
    }
}
