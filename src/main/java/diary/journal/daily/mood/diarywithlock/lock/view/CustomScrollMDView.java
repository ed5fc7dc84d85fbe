/*
 * A ScrollView that gates touch scrolling on one flag; while the flag is off, drags pass through
 * to the children instead of scrolling the view.
 */
package diary.journal.daily.mood.diarywithlock.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so finger moves drawing a pattern are not taken
 * as scrolls.
 */
public class CustomScrollMDView extends ScrollView {

    /**
     * Starts true, so the view acts as a plain ScrollView until setEnableScrolling(false) is
     * called.
     */
    private boolean enableScrolling = true;

    public CustomScrollMDView(Context context) {
        super(context);
    }

    public CustomScrollMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enable) {
        this.enableScrolling = enable;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, super is skipped and false is returned, so the child keeps the whole gesture.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }
}
