package diary.journal.daily.mood.diarywithlock.recyclerview_fastscroll.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's fast-scroll list: the com.simplecityapps fast scroller plus a "scroll to top" button
 * that shows once the list has been scrolled down by more than its own height.
 */
public class FastScrollRecyclerView extends com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView {

    /**
     * Adapter whose rows have uneven heights: c() is the number of rows, f(position) the row of an
     * adapter position (-1 if unknown), and h(..) a row's height, or with scrollDown its bottom
     * measured from the top of the list.
     */
    public interface c_2 {
        int c();

        int f(int position);

        int h(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, int row, boolean scrollDown);
    }

    private final FastScroller fastScroller = new FastScroller();

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    /** Extras of the scroller that belong to this list. */
    public class FastScroller {
        private View scrollUpFrame;

        /**
         * The frame (holding the button) is hidden at the top of the list and shown after the
         * list is scrolled past one screen; a tap on the button scrolls back to the first row.
         */
        public void setScrollUpButton(Activity activity, ImageView button, View frame) {
            scrollUpFrame = frame != null ? frame : button;
            if (scrollUpFrame == null) return;
            scrollUpFrame.setVisibility(View.GONE);
            View.OnClickListener toTop = v -> {
                stopScroll();
                scrollToPosition(0);
                scrollUpFrame.setVisibility(View.GONE);
            };
            if (button != null) button.setOnClickListener(toTop);
            if (frame != null) frame.setOnClickListener(toTop);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (activity != null && activity.isFinishing()) return;
                    boolean farDown = recyclerView.computeVerticalScrollOffset() > recyclerView.getHeight();
                    scrollUpFrame.setVisibility(farDown ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
