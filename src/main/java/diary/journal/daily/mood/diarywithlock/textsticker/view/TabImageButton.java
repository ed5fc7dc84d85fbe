/*
 * Image button that clears its selected state on press and sets it on release. It is set only when
 * the button is enabled, clickable and has a click listener, and the finger lifts inside its
 * on-screen bounds; the event then goes to the superclass.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabImageButton extends RippleImageView {
   public TabImageButton(Context context) {
      super(context);
   }

   public TabImageButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            setSelected(false);
            break;
         case MotionEvent.ACTION_UP:
            if (isEnabled() && isClickable() && hasOnClickListeners()) {
               if (isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                  setSelected(true);
               }
            }
            break;
      }
      return super.onTouchEvent(event);
   }
   /**
    * Edges count as inside: a view at (100, 300) measuring 50 by 40 accepts raw points up to (150,
    * 340).
    */
   public final boolean isTouchInside(int rawX, int rawY) {
      int[] l = new int[2];
      this.getLocationOnScreen(l);
      int x1 = l[0];
      int y1 = l[1];
      int x2 = x1 + getMeasuredWidth();
      int y2 = y1 + getMeasuredHeight();
      if (rawY >= y1 && rawY <= y2 && rawX >= x1 && rawX <= x2) {
         return true;
      }
      return false;
   }

}
