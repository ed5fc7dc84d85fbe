package diary.journal.daily.mood.diarywithlock.aretool.alignment;

import android.text.Editable;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.function.UnaryOperator;

import app.editor.SpanToggle;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import tools.EditorTool;

/**
 * Base of the format bar tools: each works on the selection of the layer's focused text field
 * and tells the layer when it changed the text's style.
 */
public abstract class ARE_ABS_FreeStyle implements EditorTool {

    public EditorMDLayer layer;
    /** The tool's button on the format bar; null for tools without one. */
    protected final ImageView button;

    public ARE_ABS_FreeStyle(EditorMDLayer layer) {
        this(layer, null);
    }

    public ARE_ABS_FreeStyle(EditorMDLayer layer, ImageView button) {
        this.layer = layer;
        this.button = button;
    }

    @Override
    public ImageView getToggleButton() {
        return button;
    }

    /** Shows the tool as on or off: its button is selected while the style applies. */
    @Override
    public void setChecked(boolean checked) {
        if (button != null) {
            button.setSelected(checked);
        }
    }

    @Override
    public EditText getEditText() {
        return layer.getLastFocusEdit();
    }

    /**
     * Makes the button run the tool. The editor screen handles its own bold, italic and underline
     * buttons in onClick (it also marks the diary changed), so a host that listens for clicks gets
     * the click; otherwise the style is applied here.
     */
    public void bindClick(ImageView button, boolean hostHandles, Runnable apply) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            if (hostHandles && v.getContext() instanceof View.OnClickListener) {
                ((View.OnClickListener) v.getContext()).onClick(v);
            } else if (getEditText() != null) {
                apply.run();
                layer.onStyleChanged(this);
            }
        });
    }

    /** Toggles a span over the selection of the focused field; a reversed selection is ignored. */
    public <E> void toggleOnSelection(SpanToggle<E> toggle) {
        EditText edit = getEditText();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        if (start >= 0 && start <= end) {
            toggle.toggleSpan(edit.getEditableText(), start, end);
        }
    }

    /**
     * Replaces spans of the given class over the selection with a new span (null only removes
     * them). Parts of an old span outside the selection keep their style: the part after it gets
     * a copy made by copyOf.
     */
    public <T> void replaceOnSelection(Class<T> spanClass, T newSpan, UnaryOperator<T> copyOf) {
        EditText edit = getEditText();
        Editable text = edit.getEditableText();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        if (start < 0 || start >= end) {
            return;
        }
        for (T span : text.getSpans(start, end, spanClass)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(span, spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(copyOf.apply(span), end, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (newSpan != null) {
            text.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
