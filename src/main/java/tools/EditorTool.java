package tools;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * A button of the editor's text format bar (bold, italic, colour, alignment, list, ...). The
 * editor screen keeps them all in one list, which each text field also reads.
 */
public interface EditorTool {
    ImageView getToggleButton();

    void setChecked(boolean checked);

    EditText getEditText();
}
