package app.util;

import android.text.Layout;
import android.widget.EditText;

/**
 * Cursor and line positions in an editor text field. "Line" here is a paragraph (text up to and
 * including its '\n'), except for the layout-line helpers currentLine/lineStart/lineEnd.
 */
public class TextPositions {

    /** The cursor position (selection start), or -1 without a field. */
    public static int getCursorOffset(EditText editText) {
        return editText == null ? -1 : editText.getSelectionStart();
    }

    /** Start of the paragraph holding the offset. */
    public static int getLineStart(EditText editText, int offset) {
        CharSequence text = editText.getText();
        int i = Math.max(0, Math.min(offset, text.length()));
        while (i > 0 && text.charAt(i - 1) != '\n') {
            i--;
        }
        return i;
    }

    /** End of the paragraph holding the offset: just past its '\n', or the text end. */
    public static int getLineEnd(EditText editText, int offset) {
        CharSequence text = editText.getText();
        for (int i = Math.max(0, offset); i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                return i + 1;
            }
        }
        return text.length();
    }

    /** The layout line holding the cursor; 0 before the field is laid out. */
    public static int currentLine(EditText editText) {
        Layout layout = editText.getLayout();
        int offset = Math.max(0, editText.getSelectionStart());
        return layout == null ? 0 : layout.getLineForOffset(offset);
    }

    /** First character of a layout line. */
    public static int lineStart(EditText editText, int line) {
        Layout layout = editText.getLayout();
        return layout == null ? 0 : layout.getLineStart(line);
    }

    /** End of a layout line (past its last character). */
    public static int lineEnd(EditText editText, int line) {
        Layout layout = editText.getLayout();
        return layout == null ? editText.length() : layout.getLineEnd(line);
    }
}
