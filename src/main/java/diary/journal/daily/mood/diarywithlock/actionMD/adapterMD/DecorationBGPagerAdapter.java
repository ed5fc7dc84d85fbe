/*
 * Shows background choices as six swipeable pages. Each page is a grid whose BackgroundAdapter is
 * built on that page's first bind and then cached by page position in pageAdapters. Page 0 gets
 * the whole entries list, and pages 1 to 5 each get a subset chosen by substrings of each entry's
 * identify value. On every bind the editor, once set, is handed to the page adapter as its click
 * listener. selectEntry pushes one chosen entry to the cached page adapters so the selection stays
 * the same across pages.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.adapterMD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import app.util.ViewUtils;
import app.util.AppPrefs;
import adapter.BackgroundAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed six-page pager. Each page is a grid RecyclerView backed by its own BackgroundAdapter.
 * That adapter is cached by position in pageAdapters, so rebinding a page reuses it instead of
 * building a new one.
 */
public class DecorationBGPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Master list of every background; setEntries refills it in place and never reassigns it.
     */
    public List<BackgroundEntryNew> entries = new ArrayList<>();
    public Context context;
    ActionMDBgViewEditor editor;
    BackgroundEntryNew selectedEntry;
    /**
     * True when the start time read from AppPrefs in the constructor is negative.
     */
    public boolean expired;
    /**
     * Keyed by page position 0 to 5; a page's adapter is here only after that page has been bound
     * once.
     */
    public final Map<Integer, BackgroundAdapter> pageAdapters = new HashMap<>();

    @Override
    public int getItemCount() {
        return 6;  // all entries, uncategorized entries, then the four category pages
    }
    /**
     * Clears and refills the same list object, so page 0's cached adapter was handed this very
     * list; nothing here notifies any adapter of the change.
     */
    public void setEntries(List<BackgroundEntryNew> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }


    public void setEditor(ActionMDBgViewEditor editor) {
        this.editor = editor;
    }

    /**
     * Stores the entry for pages bound later, then updates the cached page adapters; a page with
     * no cached adapter yet picks the entry up in onBindViewHolder. With pos null no key matches
     * it, so every cached page is updated.
     */
    public void selectEntry(BackgroundEntryNew entry, Integer pos) {
        selectedEntry = entry;
        List<Integer> keys = new ArrayList<>(pageAdapters.keySet());
        for (Integer key : keys) {
            // Skip the adapter of the given page
            if (key != pos) {
                BackgroundAdapter adapter = pageAdapters.get(key);
                if (adapter != null) {
                    adapter.selectEntry(entry);
                }
            }
        }
    }


    public DecorationBGPagerAdapter(Context context) {
        this.context = context;
        expired = AppPrefs.getVsTimeStartMillis() < 0L;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPageViewHolder(viewType, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageHolder pageHolder = (PageHolder) holder;
        BackgroundAdapter pageAdapter;
        if (position == 0) {
            pageAdapter = pageAdapters.get(position);
            if (pageAdapter == null) {
                pageAdapter = new BackgroundAdapter(this.context, entries);
                pageAdapters.put(position, pageAdapter);
            }
            pageHolder.recyclerView.setAdapter(pageAdapter);
            // Reapplied on every bind, so an editor set after a page was first built still reaches
            // that page's cached adapter.
            pageAdapter.setListener(editor != null ? editor : null);
        } else {
            // The subset is rebuilt on every bind but used only when the page has no cached
            // adapter yet; after that the cached adapter keeps the list it was created with.
            List<BackgroundEntryNew> filteredEntries = new ArrayList<>();
            for (BackgroundEntryNew item : entries) {
                if (item != null) {
                    // Each page runs its own test, so an entry whose identify contains both
                    // classic_bg and cute_bg appears on pages 2 and 3, while one such as plain_7,
                    // with none of the four markers, appears only on page 1.
                    if (position == 2 && item.getIdentify().contains("classic_bg")) {
                        filteredEntries.add(item);
                    } else if (position == 3 && item.getIdentify().contains("cute_bg")) {
                        filteredEntries.add(item);
                    } else if (position == 4 && item.getIdentify().contains("holiday_bg")) {
                        filteredEntries.add(item);
                    } else if (position == 5 && item.getIdentify().contains("color_bg")) {
                        filteredEntries.add(item);
                    } else if (position == 1 && !(item.getIdentify().contains("classic_bg") || item.getIdentify().contains("cute_bg") ||
                            item.getIdentify().contains("holiday_bg") || item.getIdentify().contains("color_bg"))) {
                        filteredEntries.add(item);
                    }
                } else {
                    // Null entries are kept on every page
                    filteredEntries.add(item);
                }
            }

            pageAdapter = pageAdapters.get(position);
            if (pageAdapter == null) {
                pageAdapter = new BackgroundAdapter(this.context, filteredEntries);
                pageAdapters.put(position, pageAdapter);
            }
            pageHolder.recyclerView.setAdapter(pageAdapter);
            pageAdapter.setListener(editor != null ? editor : null);
        }
        // Reapplied on bind because a page that had no cached adapter when selectEntry ran never
        // received the selection.
        if (selectedEntry != null) {
            pageAdapter.selectEntry(selectedEntry);
        }
    }

    /**
     * viewType is ignored; every page inflates the same layout holding the grid RecyclerView.
     */
    public final RecyclerView.ViewHolder createPageViewHolder(int viewType, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.bg_page_adapter, parent, false);
        return new PageHolder(view);
    }

    // View holder for one page of backgrounds
    public static class PageHolder extends RecyclerView.ViewHolder {


        public RecyclerView recyclerView;

        public PageHolder(@NonNull View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.rvBG);

            // Four columns normally, eight on screens that ViewUtils reports as large.
            int numOfColumns = 4;
            if (ViewUtils.isLargeScreen(view.getContext())) {
                numOfColumns = 8;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(),
                    numOfColumns, RecyclerView.VERTICAL, false));
        }


    }
}
