/*
 * Mirrors a ViewPager for right-to-left layouts by turning the pager 180 degrees about its
 * vertical axis and turning each added child the same way. Page order and swipe direction are
 * reversed, while the double turn leaves each child's content reading normally.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // Only sets the rotation; a later switch back to left-to-right leaves it at 180.
        if(layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            setRotationY(180.0f);
        }
    }

    @Override
    public void onViewAdded(View child) {
        if(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            child.setRotationY(180.0f);
        }
        super.onViewAdded(child);
    }
}
