/*
 * Linear layout manager whose smooth scroll moves the target item only the shortest distance
 * needed to make it visible. smoothScrollToPosition builds one InnerSmoothScroller on first use
 * and keeps it for later calls. The new target position is set before each start.
 */
package diary.journal.daily.mood.diarywithlock.view.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class InnerLayoutMDManager extends LinearLayoutManager {
    public RecyclerView.SmoothScroller smoothScroller;

    public InnerLayoutMDManager(Context context) {
        super(context);
    }

    public InnerLayoutMDManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public InnerLayoutMDManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (this.smoothScroller == null) {
            this.smoothScroller = new InnerSmoothScroller(this, recyclerView.getContext());
        }
        this.smoothScroller.setTargetPosition(position);
        startSmoothScroll(this.smoothScroller);
    }

    public class InnerSmoothScroller extends LinearSmoothScroller {
        public InnerSmoothScroller(InnerLayoutMDManager innerLayoutManager, Context context) {
            super(context);
        }

        // Scrolls only as far as needed to bring the view inside the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: a box from 0 to 1000 and a view from -50 to 150 return 50, which lines up
            // the view's start with the box. A view from 900 to 1100 returns -100, which lines up
            // its end. A view already inside returns 0. A view longer than the box that starts
            // before it gets its start aligned. The snap preference is ignored.
            if (viewStart < boxStart) {
                return boxStart - viewStart;
            }
            if (viewEnd > boxEnd) {
                return boxEnd - viewEnd;
            }
            return 0;
        }
    }
}
