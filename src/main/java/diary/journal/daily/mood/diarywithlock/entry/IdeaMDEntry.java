/*
 * Holds the settings for one editable text field, namely style type, maximum length and hint, and
 * follows its content by acting as a TextWatcher. Of the three callbacks only afterTextChanged has
 * code: it stores the latest text and marks that an edit happened. The cursor and selection fields
 * are public and set only from outside this class.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.text.Editable;
import android.text.TextWatcher;

public class IdeaMDEntry implements TextWatcher {

    public int minLength = 20;

    public int maxLengthLimit = 21;

    public String text;

    public String hint;

    public int maxLength;

    public int cursorPosition;

    public int selectionStart;

    public int selectionEnd;

    public int styleType;

    // Set once the text has been edited.
    public boolean updateCount = false;

    public IdeaMDEntry(int styleType, int maxLength, String hint) {
        this.styleType = styleType;
        this.maxLength = maxLength;
        this.hint = hint;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String str;
        // A null Editable is stored as an empty string. text is therefore null only before the
        // first callback.
        if (editable != null) {
            str = editable.toString();
        } else {
            str = "";
        }
        this.text = str;
        // Once true the flag stays true, since nothing here sets it back.
        if (!this.updateCount) {
            this.updateCount = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public int getCursorPosition() {
        return this.cursorPosition;
    }

    public String getHint() {
        return this.hint;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public int getMaxLengthLimit() {
        return this.maxLengthLimit;
    }

    public int getMinLength() {
        return this.minLength;
    }

    public int getSelectionEnd() {
        return this.selectionEnd;
    }

    public int getSelectionStart() {
        return this.selectionStart;
    }

    public int getStyleType() {
        return this.styleType;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
