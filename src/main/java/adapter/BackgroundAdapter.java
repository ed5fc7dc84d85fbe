/*
 * Shows background entries in a RecyclerView and tracks one selected row. A null item gets a plain
 * row, and every other item gets a preview row with a selection mark. Each bind attaches a click
 * object that holds the row's entry and position. Clicks go back to the adapter, which asks the
 * SelectionListener and then moves selectedPosition. The bind code reads selectedPosition to show
 * or hide marks, and updateSelection, selectEntry and clearSelection change it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.ResourceBgMDManager;

import java.util.List;

import app.util.AppPrefs;

public class BackgroundAdapter extends ItemListAdapter<BackgroundEntryNew> {
    /**
     * item atualmente selecionado
     */
    public int selectedPosition = 0;

    /**
     * When this is null, entry clicks never change the selection, but plain-row clicks still do.
     */
    public SelectionListener listener;

    /**
     * Copies the list into the inherited item list through setItems. A null list leaves the
     * adapter empty.
     */
    public BackgroundAdapter(Context context, List<BackgroundEntryNew> items) {
        setItems(items);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a null slot and type 0 a real entry. onCreateViewHolder tests for exactly
        // 1, so the two methods must agree.
        BackgroundEntryNew item = items.get(position);
        return item == null ? 1 : 0;
    }

    @Override
    public void bindItem(editor.style.BaseViewHolder itemViewHolder, int position) {
        // ItemListAdapter calls bindItem only for binds without payloads. This sends those binds
        // to the full bind below.
        onBindViewHolder(itemViewHolder, position);
    }

    @Override
    public void onBindViewHolder(editor.style.BaseViewHolder holder, int position) {
        if (holder instanceof EntryViewHolder) {
            EntryViewHolder entryHolder = (EntryViewHolder) holder;
            BackgroundEntryNew entry = items.get(position);
            // Loads the entry's cover into the preview, then passes the same entry to the
            // ResourceBgMDManager singleton on every bind.
            entry.showCoverInView(entryHolder.previewImage);
            ResourceBgMDManager.getInstance().markFirstShown(entry);

            // The listener keeps the position from bind time. If the list changes, rows must be
            // rebound or clicks will report stale positions.
            entryHolder.itemView.setOnClickListener(new EntryClickListener(this, entry, position));
            // Only the row whose position equals selectedPosition shows the mark, so -1 shows
            // none.
            entryHolder.selectedMark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            if (entry.isPremium()) {
                AppPrefs.isBackgroundFree(entry);
            }
            entryHolder.labelView.setVisibility(View.GONE);
        } else {
            // The plain holder has no mark field, so the mark view is looked up by the same id
            // that EntryViewHolder uses.
            holder.itemView.findViewById(R.id.e2).setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new BackgroundPositionClickListener(this, position));
        }
    }

    @Override
    public editor.style.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.bg_entry_adapter_editor, parent, false);
            return new editor.style.BaseViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.bg_entry_adpter_editor_1, parent, false);
            EntryViewHolder entryHolder = new EntryViewHolder(this, view);
            // Entry holders are kept out of the recycle pool, so each one keeps the preview it was
            // bound with.
            entryHolder.setIsRecyclable(false);
            return entryHolder;
        }
    }

    @Override
    public void onViewRecycled(editor.style.BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof EntryViewHolder) {
            EntryViewHolder entryHolder = (EntryViewHolder) holder;
            // Cancels or clears any Glide load bound to this preview, using the application
            // instance, so a late image does not land in the view.
            if (entryHolder.previewImage != null) {
                Glide.with(MvpMDApp.getInstance()).clear(entryHolder.previewImage);
            }
        }
    }

    /**
     * The selection moves only if the listener accepts. For example, a listener that returns false
     * for a locked entry leaves the mark where it was.
     */
    public void onEntryClicked(BackgroundEntryNew entry, int position, View itemView) {
        if (null != listener && listener.onEntrySelected(entry, position, this)) {
            updateSelection(position);
        }
    }

    /**
     * Plain rows send a null entry and ignore the listener's answer, so the selection moves every
     * time.
     */
    public void onPositionClicked(int position, View itemView) {
        if (listener != null) {
            listener.onEntrySelected(null, position, this);
        }

        updateSelection(position);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void selectEntry(BackgroundEntryNew backgroundEntryNew) {
        // indexOf uses equals. An entry that is not in the list gives -1, which stores no
        // selection and hides every mark.
        int position = getItems().indexOf(backgroundEntryNew);
        updateSelection(position);
    }

    public void updateSelection(int newPosition) {
        // Choosing the same row again does nothing, which avoids redrawing.
        if (newPosition == selectedPosition) return;

        int lastPos = selectedPosition;
        selectedPosition = newPosition;

        // The old index is checked because it may be -1 or past the end of a shorter list. For
        // example, going from 2 to 5 notifies rows 2 and 5, then refreshes everything.
        if (lastPos >= 0 && lastPos < getItemCount()) {
            notifyItemChanged(lastPos);
        }

        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }

        // ocultando a marca de seleção do item anterior
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // -1 matches no row position, so the refresh hides every mark.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Return true to let an entry click move the selection.
     */
    public interface SelectionListener {
        boolean onEntrySelected(BackgroundEntryNew entry, int position, BackgroundAdapter adapter);
    }

    public final class BackgroundPositionClickListener implements View.OnClickListener {
        public final BackgroundAdapter adapter;
        public final int position;

        public BackgroundPositionClickListener(BackgroundAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            adapter.onPositionClicked(position, view);
        }
    }

    public final class EntryClickListener implements View.OnClickListener {
        public final BackgroundAdapter adapter;
        public final BackgroundEntryNew entry;
        public final int position;

        public EntryClickListener(BackgroundAdapter adapter, BackgroundEntryNew entry, int position) {
            this.adapter = adapter;
            this.entry = entry;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            adapter.onEntryClicked(entry, position, view);
        }
    }

    public class EntryViewHolder extends editor.style.BaseViewHolder {
        public ImageView previewImage;
        public View selectedMark;
        public View labelView;

        public EntryViewHolder(BackgroundAdapter adapter, View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.dt);
            selectedMark = itemView.findViewById(R.id.e2);
            labelView = itemView.findViewById(R.id.dz);
        }
    }
}
