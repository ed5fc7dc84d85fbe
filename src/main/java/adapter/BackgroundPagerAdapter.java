/*
 * Shows six fixed pages, each a grid RecyclerView with its own BackgroundAdapter, which split the
 * background entries into all entries and per-category subsets. setEntries and setEditor must run
 * before pages bind, because binding reads the entries and the editor to build each page's adapter
 * and listener. Page adapters are created once per page index and cached in holderCache.
 * selectEntry uses that cache to push a chosen entry to the other pages, and binding re-applies
 * the stored selection to pages shown later.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ViewUtils;
import app.util.AppPrefs;

public class BackgroundPagerAdapter extends Adapter<ViewHolder> {
    /**
     * The last entry passed to selectEntry. It stays null until something is chosen, and while it
     * is null binding applies no selection.
     */
    BackgroundEntryNew selectedEntry;
    public List<BackgroundEntryNew> entries = new ArrayList();
    ActionMDBgViewEditor editor;
    /**
     * Maps a page index to the adapter built for that page. It is filled lazily in
     * onBindViewHolder and never cleared here, so a page reuses the same adapter on every rebind.
     */
    public final Map<Integer, BackgroundAdapter> holderCache = new HashMap();
    /**
     * Read once when the adapter is constructed; it is true when the stored start time is
     * negative.
     */
    public boolean defaultFlag = AppPrefs.getVsTimeStartMillis() < 0;

    @Override
    public int getItemCount() {
        // Six pages, index 0 to 5, match the branches in onBindViewHolder: 0 for everything, 1 for
        // uncategorized entries, and 2 to 5 for one category each.
        return 6;
    }

    /**
     * Refills the same list object in place rather than swapping the reference; page 0 hands this
     * very list to its adapter.
     */
    public void setEntries(List<BackgroundEntryNew> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public void setEditor(ActionMDBgViewEditor editor) {
        this.editor = editor;
    }

    /**
     * Records the choice and forwards it to every cached page adapter except currentAdapter, the
     * one the choice came from. Pages not cached yet get it from selectedEntry on their first
     * bind.
     */
    public void selectEntry(BackgroundEntryNew entry, Integer page, BackgroundAdapter currentAdapter) {
        this.selectedEntry = entry;
        // Iterates over a copy of the keys rather than over the live key set.
        for (Integer position : new ArrayList<>(this.holderCache.keySet())) {
            if (this.holderCache.get(position) != currentAdapter) {
                BackgroundAdapter backgroundAdapter = (BackgroundAdapter) this.holderCache.get(position);
                if (backgroundAdapter != null) {
                    backgroundAdapter.selectEntry(entry);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PageViewHolder holder = (PageViewHolder) viewHolder;
        BackgroundAdapter backgroundAdapter;
        ActionMDBgViewEditor editor;
        // Page 0 hands the full entries list to its adapter without filtering.
        if (position == 0) {
            backgroundAdapter = (BackgroundAdapter) this.holderCache.get(position);
            if (backgroundAdapter == null) {
                backgroundAdapter = new BackgroundAdapter(viewHolder.itemView.getContext(), this.entries);
                this.holderCache.put(position, backgroundAdapter);
            }
            holder.pageList.setAdapter(backgroundAdapter);
            editor = this.editor;
        } else {
            List<BackgroundEntryNew> filteredEntries = new ArrayList();
            for (BackgroundEntryNew entry : this.entries) {
                // Page 1 keeps entries outside the named categories, pages 2-5 keep one category each
                boolean skip = entry != null && ((position != 2 || !entry.getIdentify().contains("classic_bg")) && ((position != 3 || !entry.getIdentify().contains("cute_bg")) && ((position != 4 || !entry.getIdentify().contains("holiday_bg")) && ((position != 5 || !entry.getIdentify().contains("color_bg")) && (position != 1 || entry.getIdentify().contains("classic_bg") || entry.getIdentify().contains("cute_bg") || entry.getIdentify().contains("holiday_bg") || entry.getIdentify().contains("color_bg"))))));
                // A null entry makes skip false, so it is kept on every page. For example, an
                // entry whose identify contains cute_bg is kept on page 3 and skipped on pages 1,
                // 2, 4 and 5.
                if (!skip) {
                    filteredEntries.add(entry);
                }
            }
            // The filtered list is rebuilt on every bind, but it only reaches an adapter when this
            // page has none cached yet.
            backgroundAdapter = (BackgroundAdapter) this.holderCache.get(position);
            if (backgroundAdapter == null) {
                backgroundAdapter = new BackgroundAdapter(viewHolder.itemView.getContext(), filteredEntries);
                this.holderCache.put(position, backgroundAdapter);
            }
            holder.pageList.setAdapter(backgroundAdapter);
            editor = this.editor;
        }
        // The listener and the current selection are applied on each bind, so a cached adapter
        // attached to a recycled page still reports to the editor and marks the selected entry.
        backgroundAdapter.setListener(editor);
        if (this.selectedEntry != null) {
            backgroundAdapter.selectEntry(this.selectedEntry);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPage(viewType, parent);
    }

    /**
     * Every page uses the same layout, whatever the viewType.
     */
    public final ViewHolder createPage(int viewType, ViewGroup parent) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_page_adapter, parent, false));
    }

    public static class PageViewHolder extends ViewHolder {
        public RecyclerView pageList;

        public PageViewHolder(View itemView) {
            super(itemView);
            this.pageList = (RecyclerView) itemView.findViewById(R.id.rvBG);
            // The grid has 8 columns on large screens and 4 otherwise. The 1 is the vertical
            // orientation, and false keeps the layout unreversed.
            this.pageList.setLayoutManager(new GridLayoutManager(itemView.getContext(), ViewUtils.isLargeScreen(itemView.getContext()) ? 8 : 4, 1, false));
        }
    }
}
