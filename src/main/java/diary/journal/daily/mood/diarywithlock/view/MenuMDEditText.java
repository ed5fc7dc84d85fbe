package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;

import diary.journal.daily.mood.diarywithlock.aretool.AREditText;

/**
 * The text field of every editor widget (title, body, tags, ...). It adds to AREditText the
 * title flag, a one-shot attach callback and the menu/tool names shared by the editor layer and
 * the editor screen.
 */
public class MenuMDEditText extends AREditText {

    /** Set by the attach listener once its first-attach work has been done. */
    public boolean attached = false;
    private boolean titleEdit = false;
    private AttachListener attachListener;
    private EditMenuListener editTextMenuListener;

    public MenuMDEditText(Context context) {
        super(context);
    }

    public MenuMDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuMDEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitleEdit(boolean titleEdit) {
        this.titleEdit = titleEdit;
    }

    public boolean isTitleEdit() {
        return titleEdit;
    }

    /** The editor layer that hears this field's menu actions. */
    public void setEditTextMenuListener(EditMenuListener listener) {
        this.editTextMenuListener = listener;
    }

    public EditMenuListener getEditTextMenuListener() {
        return editTextMenuListener;
    }

    /** The listener is told about every attach; it reads and sets {@link #attached} itself. */
    public void setOnAttachedToWindow(AttachListener listener) {
        this.attachListener = listener;
        if (listener != null && isAttachedToWindow()) {
            listener.onAttached(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttached(this);
        }
    }

    public interface AttachListener {
        void onAttached(MenuMDEditText view);
    }

    /** The kinds of content a menu action inserts or opens. */
    public enum MenuAction {
        TEXT, PICS, AUDIO, STICKER, TEXT_STICKER, MOOD, DATE
    }

    /** The tool panels of the editor; PARENT closes whichever panel is open. */
    public enum ToolType {
        TEXT, PICS, AUDIO, STICKER, PARENT
    }

    /** Implemented by the editor layer, which forwards each call to the editor screen. */
    public interface EditMenuListener {
        void onMenuOpen(MenuAction action);

        void onMenuAction(MenuAction action, Object arg);

        void onContentChanged();

        boolean canUndo();

        boolean canRedo();
    }
}
