/*
 * Abstract input hook for the editor: a subclass gets the EditText, its Editable and a start..end
 * range for enter, delete and text-change events, and returns a boolean from each.
 */
package app.editor;

import android.text.Editable;
import android.widget.EditText;

public abstract class InputHandler {

    public interface Callback {
    }

    public void setCallback(Callback cb){
    }

    public abstract boolean onEnter(EditText et, Editable ed, int start, int end);

    public abstract boolean onDelete(EditText et, Editable ed, int start, int end);

    public abstract boolean onTextChanged(EditText et, Editable ed, int start, int end);
}
