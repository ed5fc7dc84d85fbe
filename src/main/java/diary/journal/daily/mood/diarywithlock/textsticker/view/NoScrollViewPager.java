/*
 * ViewPager whose swipe paging can be switched off and whose one-argument setCurrentItem uses a
 * stored smooth-scroll flag.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
   public NoScrollViewPager(Context context) {
      super(context);
   }

   public boolean enableScroll = true;
   public boolean enableSmoothScroll = true;

   public void setEnableScroll(boolean enableScroll) {
      this.enableScroll = enableScroll;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent arg0) {
      // When scrolling is disabled, the short-circuit skips the superclass, so the pager neither
      // intercepts nor consumes touches.
      return enableScroll && super.onInterceptTouchEvent(arg0);
   }

   @Override
   public boolean onTouchEvent(MotionEvent arg0) {
      return enableScroll && super.onTouchEvent(arg0);
   }

   @Override
   public void setCurrentItem(int item) {
      super.setCurrentItem(item, enableSmoothScroll);
   }

   @Override
   public void setCurrentItem(int item, boolean smoothScroll) {
      super.setCurrentItem(item, smoothScroll);
   }

   public void setEnableSmoothScroll(boolean enableSmoothScroll) {
      this.enableSmoothScroll = enableSmoothScroll;
   }
}
