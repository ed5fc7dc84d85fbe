/*
 * On dialog dismissal, when no edit field has focus and the editor exists, resets the soft-input
 * mode if a cursor position was saved. It then posts focus to the last focused edit field, or to
 * the title when there is none.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class KeyboardDismissListener implements DialogInterface.OnDismissListener {
    final EditorMDActivity activity;
    final View view;

    KeyboardDismissListener(EditorMDActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.hasFocusEdit && activity.editorMDContainer != null) {
            // A value of -1 means no saved cursor. Otherwise the window goes back to soft-input
            // mode 0 and the marker is cleared, so this happens once per saved position.
            if (activity.lastCursorPos != -1) {
                activity.getWindow().setSoftInputMode(0);
                activity.lastCursorPos = -1;
            }

            EditText editText = activity.editorMDContainer.getEditorLayer().getLastFocusEdit();

            if (editText == null) {
                editText = activity.editorMDContainer.getEditorLayer().getTitleWidget().getEditText();
            }

            if (editText != null) {
                // Posted so focus and the keyboard are requested after the dismissal finishes, not
                // during it.
                editText.post(new FocusRunnable(this, editText));
            }
        }
    }
}
