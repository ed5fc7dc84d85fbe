package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The scrolling page of the editor: a ScrollView holding one EditorMDLayer. The layer is the
 * child given in the layout, or one created on first use when the layout gives none. Scrolls are
 * passed to the layer (it places new stickers in view) and to the scroll listener.
 */
public class EditorMDContainer extends ScrollView {

    private EditorMDLayer editorLayer;
    private ScrollChangeListener scrollChangeListener;

    public EditorMDContainer(Context context) {
        super(context);
    }

    public EditorMDContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorMDContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorMDLayer getEditorLayer() {
        if (editorLayer == null) {
            editorLayer = findLayer(this);
            if (editorLayer == null) {
                // A ScrollView holds one child: the layer goes into it, or becomes it.
                editorLayer = new EditorMDLayer(getContext());
                // Only the editor writes on the page; the detail and preview pages show it read-only
                // (mode 1 disables the text fields).
                if (!(getContext() instanceof diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity)) {
                    editorLayer.setEditMode(1);
                }
                editorLayer.init();
                ViewGroup host = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : this;
                if (host == this && getChildCount() > 0) {
                    removeAllViews();
                }
                host.addView(editorLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return editorLayer;
    }

    private static EditorMDLayer findLayer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditorMDLayer) {
                return (EditorMDLayer) child;
            }
            if (child instanceof ViewGroup) {
                EditorMDLayer found = findLayer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setMyOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getEditorLayer().updateScrollTop(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScroll(t);
        }
    }

    public interface ScrollChangeListener {
        void onScroll(int scrollY);
    }
}
