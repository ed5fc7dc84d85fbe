/*
 * Base for list items that inflate their own view on construction and hold display state for
 * subclasses to render in bind. The constructor inflates the subclass layout unattached, tags the
 * view with this item, then calls bind, so getLayoutRes and bind run before any subclass
 * constructor body. Position is read back from a view tag, and removeSpans strips span types from
 * an EditText range.
 */
package app.editor;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

public abstract class BaseListItem {
    public int gravity = Gravity.START;
    public boolean dividerVisible;
    public boolean selected;

    public Context context;
    public LayoutInflater inflater;
    public Integer textColor;
    public String text;
    public View itemView;

    public BaseListItem(Context context, ViewGroup parent, boolean dividerVisible) {
        this.context = context;
        this.dividerVisible = dividerVisible;
        inflater = LayoutInflater.from(context);
        inflate2(parent);
    }

    public abstract String getKey();

    public abstract int getLayoutRes();

    public abstract MenuMDEditText getEditText();

    public abstract void bind();

    public int getGravity2() {
        return gravity;
    }

    public String getText3() {
        return text;
    }

    public int getPosition() {
        if (itemView == null) {
            return 0;
        }
        // Returns 0 when the view is missing or this tag is absent or not an Integer, so 0 also
        // means no position.
        Object value = itemView.getTag(R.id.a84);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    public View getItemView() {
        return itemView;
    }

    public Integer getTextColor2() {
        return textColor;
    }

    public void inflate2(ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params.
        itemView = inflater.inflate(getLayoutRes(), parent, false);
        itemView.setTag(R.id.a_v, this);
        bind();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor2(Integer textColor) {
        this.textColor = textColor;
        // The color is stored even when it cannot be applied; a null color leaves the edit text
        // unchanged.
        if (getEditText() != null && textColor != null) {
            getEditText().setTextColor(textColor);
            getEditText().setTag(R.id.bq, textColor);
        }
    }

    public void onRecycle() {

    }

    /**
     * Removes every span of each listed class overlapping start to end; a null or empty class list
     * removes nothing.
     */
    public static void removeSpans(EditText ed, int start, int end, Class... classz) {
        if (classz == null || classz.length == 0) {
            return;
        }
        Editable editable = ed.getText();
        for (Class clazz : classz) {
            Object[] arr = editable.getSpans(start, end, clazz);
            if (arr != null && arr.length > 0) {
                for (Object span : arr) {
                    editable.removeSpan(span);
                }
            }
        }
    }

}
