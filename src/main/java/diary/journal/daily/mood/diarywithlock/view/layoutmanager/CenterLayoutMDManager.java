/*
 * Linear layout manager whose smooth scroll brings the target item to the middle of the list, not
 * just into view. smoothScrollToPosition creates one CenterSmoothScroller on first use and reuses
 * it. Each later call sets a new target position on it and restarts it.
 */
package diary.journal.daily.mood.diarywithlock.view.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutMDManager extends LinearLayoutManager {
    public RecyclerView.SmoothScroller smoothScroller;

    public CenterLayoutMDManager(Context context) {
        super(context);
    }

    public CenterLayoutMDManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public CenterLayoutMDManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Created lazily because the scroller needs a context, and the RecyclerView passed here
        // supplies it.
        if (this.smoothScroller == null) {
            this.smoothScroller = new CenterSmoothScroller(this, recyclerView.getContext());
        }
        this.smoothScroller.setTargetPosition(position);
        startSmoothScroll(this.smoothScroller);
    }

    public class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(CenterLayoutMDManager centerLayoutManager, Context context) {
            super(context);
        }

        // Scrolls so that the centre of the view lands on the centre of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: a box from 0 to 1000 and a view from 100 to 300 give 500 - 100 - 100 = 300.
            // The view moves to 400–600, whose centre is 500. The snap preference plays no part.
            return (((boxStart + ((boxEnd - boxStart) / 2)) - viewStart) - ((viewEnd - viewStart) / 2)) + 0;
        }
    }
}
