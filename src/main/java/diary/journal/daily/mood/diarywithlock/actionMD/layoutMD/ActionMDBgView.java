/*
 * Shows a horizontal list of background choices: a white drawable, an all-colors marker, then
 * every BackgroundEntry from ResourceDrawBgMDManager. When the adapter reports a tap,
 * onColorSelected asks the BackgroundListener whether that value may be chosen. handleItemSelect
 * then marks the adapter position, unless a FlagEditorClickListener click has set suppressSelect,
 * which blocks exactly one call. editorHost reaches the adapter either in setEditorActivity or
 * when onFinishInflate builds the adapter, so the two may happen in either order.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ColorBackgroundAdapter;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceDrawBgMDManager;
import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionMDBgView extends FrameLayout implements ColorBackgroundAdapter.ColorSelectionListener {
    public Context context;
    public ColorBackgroundAdapter adapter;

    public BaseActivity editorHost;

    boolean suppressSelect = false;

    @Override
    public boolean onColorSelected(Object value, int pos) {
        if (backgroundListener != null) {
            return backgroundListener.canSelect(value);
        }
        return false;
    }

    public interface BackgroundListener {
        void onEditorDismissed(boolean isApply);

        boolean canSelect(Object value);
    }

    public BackgroundListener backgroundListener;

    public void setBackgroundListener( ActionMDBgView.BackgroundListener listener) {
        this.backgroundListener = listener;
    }

    public ActionMDBgView(Context context) {
        super(context);
        inflateView(context);
    }

    public ActionMDBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    /**
     * Both constructors call this. The layout is attached as children of this FrameLayout, so
     * later findViewById calls search it.
     */
    public final void inflateView(Context context) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.action_bg_view, this, true);

        // dx also sets a flag so that the next item selection is skipped
        content.findViewById(R.id.dx).setOnClickListener(new FlagEditorClickListener());
        content.findViewById(R.id.du).setOnClickListener(new EditorClickListener());
    }

    /**
     * The flag is one-shot: if it is set, this call clears it and returns false without touching
     * the adapter. For example, after one FlagEditorClickListener click, the next call returns
     * false and the one after that selects pos and returns true.
     */
    public boolean handleItemSelect(int pos) {
        if (suppressSelect) {
            suppressSelect = false;
            return false;
        }
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
        }
        return true;
    }

    /**
     * If the adapter does not exist yet, the host is only stored here, and onFinishInflate passes
     * it on later.
     */
    public void setEditorActivity(BaseActivity activity) {
        this.editorHost = activity;
        if (adapter != null) {
            adapter.setStyleHost(editorHost);
        }
    }

    public class EditorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            BaseActivity act = editorHost;
            if (act != null) {
                act.isLockEnabled();
            }
        }
    }

    /**
     * Does the same as EditorClickListener, but first arms suppressSelect so that the next
     * handleItemSelect is skipped.
     */
    public class FlagEditorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            suppressSelect = true;

            BaseActivity act = editorHost;
            if (act != null) {
                act.isLockEnabled();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dn);

        LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(lm);

        List<BackgroundEntry> backgrounds = ResourceDrawBgMDManager.getInstance().getEntries();
        ArrayList<Object> items = new ArrayList<>();
        // The two fixed items come first, so backgrounds start at position 2. For example, manager
        // entry 0 lands at position 2 with the name "B0".
        items.add(ColorBackgroundAdapter.whiteColorDrawable);
        items.add(ColorBackgroundAdapter.allColorsMarker);

        for (int i = 0; i < backgrounds.size(); i++) {
            BackgroundEntry entry = backgrounds.get(i);
            // Renames each entry object in place after its index in the manager's list.
            entry.setName("B" + i);
            items.add(entry);
        }
        adapter = new ColorBackgroundAdapter(items);

        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        adapter.setStyleHost(editorHost);
    }

    /**
     * Looks up the marker with indexOf, so it compares by equals. It does nothing if the adapter
     * is missing or the marker is absent.
     */
    public void selectEditItem() {
        if (adapter == null) return;
        List<Object> items = adapter.getItems();
        int pos = items.indexOf(ColorBackgroundAdapter.allColorsMarker);
        if (pos != -1) {
            adapter.updateSelection(pos);
        }
    }

    /**
     * Returns -1 until onFinishInflate has created the adapter.
     */
    public int getSelected() {
        return adapter != null ? adapter.selectedPosition : -1;
    }
}
