/*
 * Edit text that reports key events to a listener before the input method sees them. With a
 * listener set, the back key is reported and consumed, and any other key is reported and then left
 * to normal handling; without a listener nothing changes.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
   public MyEditText(Context context) {
      super(context);
   }

   public MyEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public BackKeyListener backKeyListener;

   public interface BackKeyListener {
      void onBackKeyPressed(TextView textView);
      void onOtherKeyPreIme(TextView textView);
   }

   public void setBackKeyListener(BackKeyListener listener) {
      backKeyListener = listener;
   }

   public boolean onKeyPreIme(int keyCode, KeyEvent event) {
      if (backKeyListener != null) {
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyListener.onBackKeyPressed(this);
            return true;
         }
         backKeyListener.onOtherKeyPreIme(this);
      }
      return false;
   }
}
