/*
 * Runs once the dialog has been dismissed: it records the content offset if none is stored yet,
 * marks editing as active, then focuses the chosen field and shows the keyboard.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.widget.EditText;

class FocusRunnable implements Runnable {
    final KeyboardDismissListener listener;
    final EditText editText;

    FocusRunnable(KeyboardDismissListener listener, EditText editText) {
        this.listener = listener;
        this.editText = editText;
    }

    @Override
    public void run() {
        // An offset of 0 means none has been measured yet. It is read from the view given to the
        // dismiss listener, and the floating views are realigned only for a positive height, so a
        // height of 0 leaves it unset for the next run.
        if (listener.activity.contentOffset == 0) {
            // Measured from the view handed to the dismiss listener
            listener.activity.contentOffset = listener.view.getMeasuredHeight();
            if (listener.activity.contentOffset > 0) {
                listener.activity.alignFloatingViews();
            }
        }

        listener.activity.hasFocusEdit = true;

        listener.activity.isToolbarHidden2 = true;

        // The keyboard is shown only when the field actually takes focus.
        if (editText.requestFocus()) {
            listener.activity.showKeyboard(editText);
        }
    }
}
