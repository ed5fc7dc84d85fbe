/*
 * Shows number-list styles as rows, each rendering three sample items numbered 1 to 3, with at
 * most one row marked as selected. selectedPosition holds the marked row, or -1 for none. Every
 * change goes through selectPosition, which clears the selection when AppPrefs.isAlwaysEnabled()
 * is false. Row clicks reach onEntryClicked, which notifies the EntryClickListener and then
 * toggles the row, while selectByName selects a row by entry name from code.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.view.NumListItemMDView;

import java.util.ArrayList;
import java.util.List;

import listener.EntryClickListener;
import app.util.ViewUtils;
import app.util.AppPrefs;
import app.util.UiUtils;

public class NumListAdapter extends Adapter<NumListAdapter.NumListViewHolder> {
    public List<NumListMDEntry> items;
    public EntryClickListener<NumListMDEntry> listener;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition;

    /**
     * Copies the given entries into a new list, so later additions or removals on the caller's
     * list do not change the rows.
     */
    public NumListAdapter(List<NumListMDEntry> entityInfolist) {
        this.items = new ArrayList();
        this.selectedPosition = -1;
        this.items.clear();
        this.items.addAll(entityInfolist);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public NumListMDEntry getSelectedEntry() {
        // Returns null when nothing is selected; otherwise returns the entry at the selected
        // index.
        return this.selectedPosition != -1 ? (NumListMDEntry) this.items.get(this.selectedPosition) : null;
    }

    public void selectPosition(int position) {
        // With the preference off, every request becomes -1, so the selection is always cleared
        // and no row can be marked.
        if (!AppPrefs.isAlwaysEnabled()) {
            position = -1;
        }
        if (this.selectedPosition != position) {
            int prevSelectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            // The bounds checks keep -1 from reaching notifyItemChanged. For example, moving from
            // 3 to -1 rebinds only row 3.
            if (prevSelectedPosition >= 0 && prevSelectedPosition < getItemCount()) {
                notifyItemChanged(prevSelectedPosition);
            }
            if (this.selectedPosition >= 0 && this.selectedPosition < getItemCount()) {
                notifyItemChanged(this.selectedPosition);
            }
        }
    }

    @NonNull
    @Override
    public NumListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NumListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.num_list_adapter, parent, false));
    }

    public void onEntryClicked(NumListMDEntry entityInfo, int position, View view) {
        // The listener is told about every click, including the one that deselects, and is told
        // before the selection changes.
        if (this.listener != null) {
            this.listener.onEntryClick(entityInfo, position);
        }
        // Clicking the selected row clears the selection; clicking any other row selects it.
        if (this.selectedPosition == position) {
            selectPosition(-1);
        } else {
            selectPosition(position);
        }
    }

    public void setListener(EntryClickListener<NumListMDEntry> listener) {
        this.listener = listener;
    }

    /**
     * Selects the first row whose name equals name. A null or blank name, or no match, clears the
     * selection.
     */
    public void selectByName(String name) {
        if (!UiUtils.isNullOrBlank(name)) {
            for (int i = 0; i < this.items.size(); i++) {
                if (name.equals(((NumListMDEntry) this.items.get(i)).getName())) {
                    selectPosition(i);
                    return;
                }
            }
        }
        selectPosition(-1);
    }

    @Override
    public void onBindViewHolder(@NonNull NumListViewHolder holder, int position) {
        NumListMDEntry entityInfo = (NumListMDEntry) this.items.get(position);
        // Each row previews its style with the three sample numbers 1, 2 and 3.
        holder.firstItem.bind(entityInfo.getName(), 1);
        holder.secondItem.bind(entityInfo.getName(), 2);
        holder.thirdItem.bind(entityInfo.getName(), 3);
        // 0 is View.VISIBLE and 8 is View.GONE.
        ViewUtils.setVisibilitySafe(holder.selectedMark, this.selectedPosition == position ? 0 : 8);
        "md_Dots".equals(entityInfo.getName());
        // The click listener holds this entry and position as they are at bind time.
        holder.itemView.setOnClickListener(new NumListClickListener(this, entityInfo, position));
    }

    public static class NumListViewHolder extends ViewHolder {
        public NumListItemMDView firstItem;
        public NumListItemMDView secondItem;
        public NumListItemMDView thirdItem;
        public View selectedMark;
        public View dotsView;

        public NumListViewHolder(@NonNull View itemView) {
            super(itemView);
            this.firstItem = (NumListItemMDView) itemView.findViewById(R.id.p9);
            this.secondItem = (NumListItemMDView) itemView.findViewById(R.id.p_);
            this.thirdItem = (NumListItemMDView) itemView.findViewById(R.id.pa);
            this.selectedMark = itemView.findViewById(R.id.qf);
            this.dotsView = itemView.findViewById(R.id.qg);
        }
    }

    public final class NumListClickListener implements OnClickListener {
        private final NumListMDEntry entryInfo;
        private final NumListAdapter adapter;
        private final int position;

        public NumListClickListener(NumListAdapter adapter, NumListMDEntry entryInfo, int position) {
            this.adapter = adapter;
            this.entryInfo = entryInfo;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.onEntryClicked(this.entryInfo, this.position, view);
        }
    }
}
