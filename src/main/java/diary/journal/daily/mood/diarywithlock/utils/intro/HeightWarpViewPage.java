/*
 * A right-to-left-aware view pager whose height wraps its tallest page instead of filling the
 * parent. onMeasure measures the pager normally, then measures every child with the pager's inner
 * width and no height limit. It finally re-measures the pager with an exact height equal to the
 * largest child.
 */
package diary.journal.daily.mood.diarywithlock.utils.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.view.RtlViewPager;

public class HeightWarpViewPage extends RtlViewPager {
    public HeightWarpViewPage(Context context) {
        super(context);
    }

    public HeightWarpViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the pager to the height of its tallest child.
    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 400 with 16 px padding on each side gives children 368, keeping the
        // original mode and never going below 0.
        int childMeasueWidth = View.MeasureSpec.makeMeasureSpec(Math.max(0, (View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight()), View.MeasureSpec.getMode(widthMeasureSpec));
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with no size, so each child reports its natural height.
            child.measure(childMeasueWidth, 0);
            int childHeight = child.getMeasuredHeight();
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight;
            }
        }
        // 1073741824 is the EXACTLY mode; with no children or only zero-height ones the incoming
        // height spec is kept.
        if (maxChildHeight != 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxChildHeight, 1073741824);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
