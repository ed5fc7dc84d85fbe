/*
 * Turns a list of diary entries into list or grid item views, and works out each item's pixel
 * height before binding so a fast-scroll bar can place every row. The data observer starts
 * computeLayouts on a worker thread. It fills rowLayouts with one RowLayout per index, then posts
 * refreshUi back to the main thread, which sets refreshing so the observer keeps those layouts.
 * buildSectionHeaders, buildSelectionPair and buildHeadersForStyle produce a (selection flags,
 * headers) pair that submitListWithSections installs before the new data. The headers then drive
 * getItemSpan, header spacing and the date label. bindEntry sizes each item from the cached
 * layout, or measures it on the spot, then applies colours, fonts, text, images, audio and date
 * labels.
 */
package diary.notelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.recyclerview_fastscroll.views.FastScrollRecyclerView;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.MDImageViewSquare;
import layout.GridUtils;
import editor.style.BaseActivity;
import app.util.AppPrefs;
import app.util.DateUtils;
import app.util.LocaleUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * List adapter for diary entries. It gives section names to the fast-scroll bar, and its c, f and
 * h overrides answer row counts, column values and offsets from the rowLayouts cache.
 */
public class NoteListAdapter
        extends BaseRecyclerAdapter<DiaryEntry, EntryViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter,
        FastScrollRecyclerView.c_2 {

    /**
     * One flag per adapter position, true when that item is selected. updateSelectionBackground
     * reads it, and submitListWithSections replaces its contents. Both builders and submit lock on
     * the list itself.
     */
    public List<Boolean> selectedFlags = new ArrayList();
    /**
     * Value 1 turns selection highlighting on. updateSelectionBackground needs both this value and
     * the item's flag.
     */
    public int selectionMode = 0;
    /**
     * Set through setRecyclerView. Its context is needed to start background measuring, and when
     * it is a FastScrollRecyclerView its scrollbar is refreshed whenever the cache is cleared.
     */
    RecyclerView recyclerView;

    /**
     * Fonts copied from FontManager once in the default constructor and searched by name in
     * measuring and binding, so both pick the same typeface.
     */
    private List<TypefaceMDEntry> typefaces = new ArrayList();
    /**
     * Fallback faces used by bindEntry when the entry's font is "Default" or not found; each stays
     * null if its Roboto entry is missing from the list.
     */
    private Typeface regularTypeface, mediumTypeface;

    // ===== Grid state =====
    public int itemWidth = 0;
    /**
     * Number of grid columns. getItemSpan, GridUtils.columnOf and the backward header scans in
     * measureItemHeight and bindEntry read it; setGrouping sets it.
     */
    private int spanCount = 1;
    private final float smallSpacing = 3;
    private final float largeSpacing = 3.5f;
    /**
     * Item view bound at position 0 while sections are enabled; it is replaced on each such bind.
     */
    public View firstView;
    /**
     * Index-to-RowLayout cache shared by the worker thread and the main thread. Writes in
     * computeLayouts, measureItemHeight and clearLayoutCache hold its own lock. Keys are expected
     * to run densely from 0, which c() relies on.
     */
    public SparseArrayCompat<RowLayout> rowLayouts = new SparseArrayCompat<>();
    /**
     * Becomes true once a full computeLayouts pass ends; from then on data changes only clear the
     * cache, and bindEntry measures items on demand.
     */
    private boolean layoutDone = false;

    private final boolean showsFooter;
    private final boolean useFastCalc;
    /**
     * Main-looper handler, needed because computeLayouts runs off the main thread but the adapter
     * must be notified on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only inside refreshUi. notifyDataSetChanged reaches observers before it returns, so the
     * observer sees this flag and keeps the freshly computed layouts.
     */
    private boolean refreshing = false;

    public boolean selectable = false;

    /** Whether only the time (no date) should be shown in the date label. */
    public boolean timeOnly = false;

    /**
     * Maps an item index to the date string that starts a section there. SparseArrayCompat keeps
     * keys in ascending order, which findSectionStart's backward scan depends on.
     */
    public SparseArrayCompat<String> sectionHeaders = new SparseArrayCompat<>();

    /**
     * Grid mode flag set by setGrouping. It switches measuring to shared row heights, spans and
     * grid text caps.
     */
    private boolean grouping = false;

    /** Selects the patterns used by formatDate and formatTime (0, 1 or any other value). */
    public int dateStyle = 0;

    final boolean hasStableIds;

    /**
     * Default layout constructor. Registers the observer that clears cached layouts and
     * re-measures on change, then loads the fonts used for measuring and binding.
     */
    public NoteListAdapter() {
        super(R.layout.rv_notelist_adapter);
        rowLayouts = new SparseArrayCompat<>();
        showsFooter = false;
        useFastCalc = true;
        mainHandler = new Handler(Looper.getMainLooper());
        sectionHeaders = new SparseArrayCompat<>();
        hasStableIds = true;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The refresh posted by computeLayouts keeps the layouts it has just measured.
                if (!refreshing) {
                    clearLayoutCache();
                }
                // Until a full pass completes, each data change starts another measuring thread.
                // Nothing is measured here if setRecyclerView was never called.
                if (!layoutDone) {
                    View view = recyclerView;
                    if (view != null) {
                        computeLayoutsAsync(view.getContext());
                    }
                }
                super.onChanged();
            }
        });
        // The font list is filled after the observer is registered, but measuring only runs on a
        // later data change, so lookups see the full list.
        typefaces.addAll(FontManager.getInstance().getFonts());
        // The medium face serves titles and date labels, and the regular face serves content and
        // conclusion labels, when the entry has no usable font of its own.
        TypefaceMDEntry medium = FontManager.findFontInList(typefaces, "Roboto Medium");
        if (medium != null) {
            mediumTypeface = medium.getTypeface();
        }
        TypefaceMDEntry regular = FontManager.findFontInList(typefaces, "Roboto Regular");
        if (regular != null) {
            regularTypeface = regular.getTypeface();
        }
    }

    /**
     * Variant with a caller-chosen item layout. It registers no observer and loads no fonts, so
     * layouts are measured only on demand in bindEntry and font lookups find nothing.
     */
    public NoteListAdapter(int itemLayoutRes) {
        super(itemLayoutRes);
        rowLayouts = new SparseArrayCompat<>();
        showsFooter = false;
        useFastCalc = true;
        mainHandler = new Handler(Looper.getMainLooper());
        sectionHeaders = new SparseArrayCompat<>();
        hasStableIds = true;
    }

    /**
     * Builds new selection flags and section headers for a list about to be submitted, carrying
     * the current selection over. It returns two empty collections when sections are off or the
     * list is null.
     */
    public Pair buildSelectionPair(List<DiaryEntry> list) {
        List flags = new ArrayList();
        SparseArrayCompat headers = new SparseArrayCompat();
        if (isSectionsEnabled() && list != null) {
            ArrayList arrayList = new ArrayList();
            boolean shrunk;
            // Reads the current flags under the same lock submitListWithSections uses to replace
            // them.
            synchronized (this.selectedFlags) {
                // True when the new list is shorter than the current flags; every remembered index
                // is then lowered by one below.
                shrunk = this.selectedFlags.size() > list.size();
                int lastIndex = this.selectedFlags.size() - 1;
                Iterator it = this.selectedFlags.iterator();
                int count = 0;
                while (it.hasNext()) {
                    if (((Boolean) it.next()).booleanValue()) {
                        // Indices are stored mirrored from the end. With 4 old flags and position
                        // 0 selected, the stored value is 3 - 0 = 3.
                        arrayList.add(Integer.valueOf(lastIndex - count));
                    }
                    count++;
                }
            }
            // One pass gives each item a false flag and decides its header: an item starts a
            // section when no earlier diary is found or its formatted date differs. With dateStyle
            // 0 ("yyyy") and years 2023, 2023, 2022, headers land at 0 and 2.
            for (int idx = 0; idx < list.size(); idx++) {
                // The flag is added before the null check, so the flag list keeps one slot per
                // item, ad slot included.
                flags.add(false);
                DiaryEntry item = list.get(idx);
                // The home list's ad slot is a null item: it has no date, and the item before it
                // stands as the previous one.
                if (item == null) continue;
                DiaryEntry prev = idx > 0 ? list.get(idx - 1) : null;
                // Steps over a single null slot only; a null at index 0 leaves index 1 with no
                // previous item, so it gets a header.
                if (prev == null && idx > 1) prev = list.get(idx - 2);
                String date = formatDate(item.getDiaryTime());
                String dateBefore = prev != null ? formatDate(prev.getDiaryTime()) : null;
                String header = (dateBefore == null || !date.equals(dateBefore)) ? date : null;
                if (header != null) {
                    headers.put(idx, header);
                }
            }

            Iterator indexIt = arrayList.iterator();
            while (indexIt.hasNext()) {
                int selected = ((Integer) indexIt.next()).intValue();
                // Continuing the example: stored 3 in a list shrunk to 3 items becomes 2, and flag
                // 2 is set.
                int index = shrunk ? selected - 1 : selected;
                // Indices that fall outside the new list are dropped instead of extending it.
                if (index >= 0 && index < flags.size()) {
                    flags.set(index, true);
                }
            }
        }
        return new Pair(flags, headers);
    }

    /**
     * Content text as spans, the same text measured in measureItemHeight and shown in bindEntry.
     */
    private SpannableStringBuilder contentSpan(Context context, DiaryEntry entry, String highlightText, boolean formatted) {
        return entry.getSpanStringContent(context);
    }

    /** Measures every item and refreshes the list on the main thread when done. */
    private void computeLayouts(Context context) {
        // Reads the adapter's data list directly on the worker thread; the count is taken once, so
        // the pass covers the items present at its start.
        List<DiaryEntry> items = getData();
        int count = items.size();

        int index = 0;
        while (index < count) {
            // measureItemHeight already stores a RowLayout for this index; the one built here
            // replaces it, titled with the item's formatted date whatever the section settings
            // are. A null slot gets a null title and height 0.
            int height = measureItemHeight(context, index, items);
            RowLayout layout = new RowLayout(height, items.get(index) == null ? null : formatDate(items.get(index).getDiaryTime()));

            if (grouping) {
                RowLayout prev = null;
                if (index > 0) {
                    prev = rowLayouts.get(index - 1);
                }

                // Span of this item, more than 1 only for the last item before a header, so the
                // next section starts on a fresh grid row.
                int span = getItemSpan(index);

                if (prev != null) {
                    layout.previous = prev;
                    // start accumulates spans: the first item sits at span - 1, and each later one
                    // adds its own span to its predecessor's start.
                    layout.start = prev.start + span;
                    layout.column = GridUtils.columnOf(layout.start, spanCount);
                    // Items with equal column values share one height and one bottom. Example:
                    // prev.bottom 300, prev.height 120 and this height 150 give bottom 300 - 120 +
                    // 150 = 330. That value and height 150 are both pushed back to the earlier
                    // items of the group.
                    if (prev.column == layout.column) {
                        layout.bottom = prev.bottom - prev.height + height;
                        if (layout.bottom < prev.bottom) {
                            layout.bottom = prev.bottom;
                        } else if (layout.bottom > prev.bottom) {
                            prev.propagateBottom(layout.bottom);
                        }
                        if (layout.height < prev.height) {
                            layout.height = prev.height;
                        } else if (layout.height > prev.height) {
                            prev.propagateHeight(layout.height);
                        }
                    } else {
                        // A new column value starts below the previous one, e.g. bottom 330 plus
                        // height 100 gives 430.
                        layout.bottom = prev.bottom + height;
                    }
                } else {
                    layout.start = span - 1;
                    layout.column = GridUtils.columnOf(layout.start, spanCount);
                    layout.bottom = height;
                }
            }

            // The write holds the cache lock that clearLayoutCache also takes, so a concurrent
            // clear cannot run mid-put.
            synchronized (rowLayouts) {
                rowLayouts.put(index, layout);
                index++;
            }
        }

        // Marks the pass finished so later observer calls stop launching passes; the refresh is
        // posted because notifyDataSetChanged must run on the main thread.
        layoutDone = true;
        mainHandler.post(this::refreshUi);
    }

    private void computeLayoutsAsync(Context context) {
        // Measuring builds StaticLayouts for every item, so it runs on a fresh thread each time
        // this is called.
        new Thread(() -> computeLayouts(context)).start();
    }

    /**
     * Recomputes headers after a date style change. dateStyle is stored first because formatDate
     * reads it. The pair's null first part makes submitListWithSections keep the current selection
     * flags.
     */
    public Pair buildHeadersForStyle(int dateStyle) {
        this.dateStyle = dateStyle;
        List<DiaryEntry> items = getData();
        if (!isSectionsEnabled() || items == null) {
            SparseArrayCompat headers = new SparseArrayCompat();
            return new Pair(null, headers);
        } else {
            SparseArrayCompat headers = new SparseArrayCompat();
            headers.clear();
            // Same header rule as buildSelectionPair: a header wherever the formatted date differs
            // from the nearest earlier diary, skipping one null slot.
            for (int idx = 0; idx < items.size(); idx++) {
                DiaryEntry item = items.get(idx);
                if (item == null) continue;
                DiaryEntry prev = idx > 0 ? items.get(idx - 1) : null;
                if (prev == null && idx > 1) prev = items.get(idx - 2);
                String date = formatDate(item.getDiaryTime());
                String dateBefore = prev != null ? formatDate(prev.getDiaryTime()) : null;
                String header = (dateBefore == null || !date.equals(dateBefore)) ? date : null;
                if (header != null) {
                    headers.put(idx, header);
                }
            }
            return new Pair(null, headers);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Layout helpers
    // ─────────────────────────────────────────────────────────────────────

    private void applyThemeColor(Context context, TextView textView, TypedValue typedValue) {
        int colorId = typedValue.resourceId;
        if (colorId != 0) {
            textView.setTextColor(context.getResources().getColor(colorId));
        } else {
            textView.setTextColor(typedValue.data);
        }
    }

    /**
     * Estimates the pixel height of an item and stores its row layout.
     */
    private int measureItemHeight(Context context, int position, List<DiaryEntry> items) {
        DiaryEntry entry = items.get(position);
        Resources res = context.getResources();
        if (entry == null) {
            // The ad slot is not measured from text.
            return 0;
        }

        int height = 0;
        // The same padding dimension is added twice, once for the top and once for the bottom.
        height += res.getDimensionPixelOffset(R.dimen.diary_infor_padding_bottom_top);
        height += res.getDimensionPixelOffset(R.dimen.diary_infor_padding_bottom_top);

        String dateHeader = null;
        // Header space is counted only when sections are on and full dates are shown, matching
        // when bindEntry shows the date label.
        if (isSectionsEnabled() && !timeOnly) {
            dateHeader = formatDate(entry.getDiaryTime());
            boolean hasDate;
            // Position 0 always starts a section. A null previous slot at index 0 gives no
            // previous diary, so no header space is added for position 1 then.
            if (position > 0) {
                DiaryEntry previous = items.get(position - 1);
                if (previous == null && position > 1) previous = items.get(position - 2);
                if (previous != null) {
                    hasDate = !formatDate(previous.getDiaryTime()).equals(dateHeader);
                    // In a grid an item with the same date still reserves header height when a
                    // header sits earlier in its row. Either the item just before is a header, or
                    // the scan from 2 back up to spanCount - 1 reaches one before a different date
                    // or null. This keeps every cell of the row the same height.
                    if (!hasDate && grouping) {
                        if (isHeaderAt(position - 1)) {
                            hasDate = true;
                        } else {
                            for (int back = 2; back < spanCount; back++) {
                                int prevIdx = position - back;
                                if (prevIdx < 0) break;
                                DiaryEntry prev = getData().get(prevIdx);
                                if (prev == null || !formatDate(prev.getDiaryTime()).equals(dateHeader)) break;
                                if (isHeaderAt(prevIdx)) {
                                    hasDate = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    hasDate = false;
                }
            } else {
                hasDate = true;
            }
            if (hasDate) {
                height += res.getDimensionPixelOffset(R.dimen.diary_group);
            }
        }

        height += res.getDimensionPixelOffset(R.dimen.diary_infor_margin_top);

        // Title and content are measured from the same spans bindEntry sets, so cached heights and
        // bound label heights agree.
        SpannableStringBuilder titleSpan = titleSpan(context, entry, null, true);
        SpannableStringBuilder contentSpan = contentSpan(context, entry, null, true);

        boolean hasTitle = titleSpan.length() > 0;
        boolean hasContent = contentSpan.length() > 0;

        Typeface tf = null;
        // tf stays null when the entry's title font is not in the list, which also picks the
        // unscaled factor in scaleHeight on older releases.
        TypefaceMDEntry match = FontManager.findFontInList(typefaces, entry.getDiaryTitle().getTitleText().getTypefaceName());
        if (match != null) {
            tf = match.getTypeface();
        }

        entry.getFontHEntry();
        // lines is an integer count held in a float, so lines < 2 means one line or none. Without
        // content the title is capped at two lines: 4 lines totalling 200 px count as 200 * 2 / 4
        // = 100.
        if (hasTitle) {
            StaticLayout layout = buildLayout(context, titleSpan, res.getDimensionPixelOffset(R.dimen.sp_16), tf, 0);
            float lines = layout.getLineCount();
            float titleHeight;
            if (!hasContent) {
                if (lines < 2) {
                    if (lines <= 1) titleHeight = layout.getHeight();
                    else titleHeight = layout.getHeight() / lines;
                } else {
                    if (lines <= 2) titleHeight = layout.getHeight();
                    else titleHeight = (layout.getHeight() * 2) / lines;
                }
                height += scaleHeight(titleHeight, tf != null);
            } else {
                if (grouping) {
                    if (lines < 2) {
                        if (lines <= 1) titleHeight = layout.getHeight();
                        else titleHeight = layout.getHeight() / lines;
                    } else {
                        if (lines <= 2) titleHeight = layout.getHeight();
                        else titleHeight = (layout.getHeight() * 2) / lines;
                    }
                    height += scaleHeight(titleHeight, tf != null);
                } else {
                    // In list mode with content, the title counts as one average line, matching
                    // the single title line bindEntry allows there.
                    float descent = layout.getHeight() / lines;
                    height += scaleHeight(descent, tf != null);
                }
            }
        }

        // Time label and content margin are added whether or not the item has content.
        height += res.getDimensionPixelOffset(R.dimen.diary_time);
        height += res.getDimensionPixelOffset(R.dimen.diary_content_margin_top);

        int imageCount = entry.getAllImageCheckBackup().size();
        if (hasContent) {
            StaticLayout layout = buildLayout(context, contentSpan, res.getDimensionPixelOffset(R.dimen.sp_14), tf, res.getDimensionPixelOffset(R.dimen.r));
            float lines = layout.getLineCount();
            float contentHeight;
            // Grid caps for content: one line when the entry has images, else six. Nine lines of
            // 270 px become 270 * 6 / 9 = 180.
            if (grouping) {
                if (imageCount > 0) {
                    if (lines <= 1) contentHeight = layout.getHeight();
                    else contentHeight = layout.getHeight() / lines;
                } else {
                    if (lines <= 6) contentHeight = layout.getHeight();
                    else contentHeight = (layout.getHeight() * 6) / lines;
                }
                height += scaleHeight(contentHeight, tf != null);
            } else {
                // grouping is false in this branch, so singleLine is true. The caps used are two
                // lines with a title and three without, as in bindEntry.
                boolean singleLine = !grouping || imageCount > 0;
                if (hasTitle) {
                    if (singleLine) {
                        if (lines <= 2) contentHeight = layout.getHeight();
                        else contentHeight = (layout.getHeight() * 2) / lines;
                    } else {
                        if (lines <= 7) contentHeight = layout.getHeight();
                        else contentHeight = (layout.getHeight() * 7) / lines;
                    }
                    height += scaleHeight(contentHeight, tf != null);
                } else {
                    if (singleLine) {
                        if (lines <= 3) contentHeight = layout.getHeight();
                        else contentHeight = (layout.getHeight() * 3) / lines;
                    } else {
                        if (lines <= 8) contentHeight = layout.getHeight();
                        else contentHeight = (layout.getHeight() * 8) / lines;
                    }
                    height += scaleHeight(contentHeight, tf != null);
                }
            }
        }

        // Images add the fixed 76 dp strip that bindEntry gives the image row, plus its top
        // margin.
        if (imageCount > 0) {
            height += ViewUtils.dpToPxInt(76);
            height += res.getDimensionPixelOffset(R.dimen.diary_image_margin_top);
        }

        // Grid placement follows the same chaining rules as computeLayouts, so a later pass over
        // the same items gives the same row heights and bottoms.
        if (grouping) {
            RowLayout prev = position > 0 ? rowLayouts.get(position - 1) : null;
            RowLayout layout = new RowLayout(height, dateHeader);
            int span = getItemSpan(position);
            if (prev != null) {
                layout.previous = prev;
                layout.start = prev.start + span;
                layout.column = GridUtils.columnOf(layout.start, spanCount);
                if (prev.column == layout.column) {
                    layout.bottom = prev.bottom - prev.height + height;
                    if (layout.bottom < prev.bottom) {
                        layout.bottom = prev.bottom;
                    } else if (layout.bottom > prev.bottom) {
                        prev.propagateBottom(layout.bottom);
                    }
                    if (layout.height < prev.height) {
                        layout.height = prev.height;
                    } else if (layout.height > prev.height) {
                        prev.propagateHeight(layout.height);
                    }
                } else {
                    layout.bottom = prev.bottom + height;
                }
            } else {
                layout.start = span - 1;
                layout.column = GridUtils.columnOf(layout.start, spanCount);
                layout.bottom = height;
            }
            synchronized (rowLayouts) {
                rowLayouts.put(position, layout);
            }
        } else {
            // In list mode only height and header text are stored; start, column and bottom stay
            // 0.
            synchronized (rowLayouts) {
                rowLayouts.put(position, new RowLayout(height, dateHeader));
            }
        }
        return height;
    }

    /**
     * Drops every cached layout. After this, c, f and h fall back to estimates until items are
     * measured again, and the scrollbar is told to recalculate.
     */
    private void clearLayoutCache() {
        synchronized (rowLayouts) {
            rowLayouts.clear();
        }
        if (recyclerView != null && recyclerView instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) recyclerView).onUpdateScrollbar();
        }
    }

    /**
     * Corrects StaticLayout heights against the rendered labels. On API 28 and later the factor is
     * 1.07 for any font. Below that it is 1.4 with a found custom font and 1.0 without, so 100 px
     * becomes 140 or 100. The result is truncated.
     */
    private int scaleHeight(float baseHeight, boolean fontLoaded) {
        float scale;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            scale = 1.07f;
        } else {
            scale = fontLoaded ? 1.4f : 1.0f;
        }
        return (int) (baseHeight * scale);
    }

    @Override
    public int c() {
        // Looks up the key rowLayouts.size() - 1, so it assumes keys run densely from 0. With an
        // empty cache get(-1) yields null and the method returns 0.
        RowLayout last = rowLayouts.get(rowLayouts.size() - 1);
        if (last != null) {
            return last.column + 1;
        }
        return 0;
    }

    @Override
    public int f(int position) {
        // Column value of a measured position, or -1 when the position has no cached layout.
        RowLayout layout = rowLayouts.get(position);
        return layout != null ? layout.column : -1;
    }

    /** Placement of one item in the grid; items of the same row share height and bottom. */
    class RowLayout {
        public int start;
        public int column;
        public int bottom;
        public RowLayout previous;
        public int height;
        public String title;

        public RowLayout(int height, String title) {
            this.height = height;
            this.title = title;
        }

        /**
         * Walks back through previous, overwriting each height, and stops at the first item whose
         * column value differs, so only the current group changes.
         */
        public void propagateHeight(int height) {
            this.height = height;
            if (this.previous == null || this.previous.column != this.column) return;
            this.previous.propagateHeight(height);
        }

        /**
         * Same backward walk as propagateHeight, giving every item of the group the new bottom.
         */
        public void propagateBottom(int bottom) {
            this.bottom = bottom;
            if (this.previous == null || this.previous.column != this.column) return;
            this.previous.propagateBottom(bottom);
        }
    }

    /**
     * Title text as spans; measuring and binding both use it, and an empty result hides the title
     * label.
     */
    private SpannableStringBuilder titleSpan(Context context, DiaryEntry entry, String highlightText, boolean formatted) {
        return entry.getSpanStringTitle(context);
    }

    /**
     * Must run on the main thread; it is posted through mainHandler at the end of computeLayouts.
     */
    private void refreshUi() {
        refreshing = true;
        notifyDataSetChanged();
        refreshing = false;
    }

    /**
     * Needed before data changes for background measuring to start, since the observer takes its
     * context from this view.
     */
    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    /**
     * The string decides section membership: two items share a section exactly when their strings
     * match. Style 0 gives the year; style 1 and other values build the pattern through
     * LocaleUtils.joinNameParts. SimpleDateFormat without a locale uses the default locale, and a
     * new formatter is made on each call.
     */
    public String formatDate(long timeMillis) {
        String pattern;
        if (dateStyle != 0) {
            String localizedFormat;
            if (dateStyle == 1) {
                localizedFormat = null;
                pattern = "MMM yyyy";
            } else {
                localizedFormat = "dd";
                pattern = "dd MMM yyyy";
            }
            pattern = LocaleUtils.joinNameParts(localizedFormat, "MMM", "yyyy", " ", pattern);
        } else {
            pattern = "yyyy";
        }
        Date date = new Date(timeMillis);
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Answers from the cache when it can: bottom when scrolling down, else the item's own height.
     */
    @Override
    public int h(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position, int row, boolean scrollDown) {
        RowLayout layout = rowLayouts.get(row);
        if (layout != null) {
            return scrollDown ? layout.bottom : layout.height;
        }
        Context context = recyclerView.getContext();
        List<DiaryEntry> data = getData();
        int itemCount = data.size();
        // Placeholder height of 72 dp, used only for rows past the data size.
        int result = dpToPx(context, 72);

        // Unmeasured rows inside the data use a flat 400 px per row, so row 2 gives 1200 when
        // scrolling down and 400 otherwise.
        if (row < itemCount) {
            if (scrollDown) {
                return (row + 1) * 400;
            }
            return 400;
        }

        layout = rowLayouts.get(row);
        String sectionName = layout != null ? layout.title : "";
        RowLayout newLayout = new RowLayout(result, sectionName);

        // Rows beyond the data are chained to the row before with the same shared height and
        // bottom rules as computeLayouts.
        if (grouping) {
            int span;
            layout = rowLayouts.get(row - 1);
            span = getItemSpan(row);
            if (layout != null) {
                newLayout.previous = layout;
                newLayout.start = layout.start + span;
                newLayout.column = GridUtils.columnOf(newLayout.start, spanCount);
                if (layout.column == newLayout.column) {
                    newLayout.bottom = layout.bottom - layout.height + result;
                    if (newLayout.bottom < layout.bottom) {
                        newLayout.bottom = layout.bottom;
                    } else if (newLayout.bottom > layout.bottom) {
                        layout.propagateBottom(newLayout.bottom);
                    }
                    if (newLayout.height < layout.height) {
                        newLayout.height = layout.height;
                    } else if (newLayout.height > layout.height) {
                        layout.propagateHeight(newLayout.height);
                    }
                } else {
                    newLayout.bottom = layout.bottom + result;
                }
            } else {
                newLayout.start = span - 1;
                newLayout.column = GridUtils.columnOf(newLayout.start, spanCount);
                newLayout.bottom = result;
            }
        }

        // The placeholder is cached, so later calls for this row return it directly.
        rowLayouts.put(row, newLayout);

        // A scroll-down offset needs a previous row; without one only the placeholder height is
        // returned.
        if (scrollDown && layout != null) {
            return newLayout.bottom;
        }
        return result;
    }

    /**
     * meta comes from one of the build methods. A null first part keeps the current selection, and
     * a null second part keeps the current headers. Both are installed before setNewData so binds
     * started by the new data see them.
     */
    public void submitListWithSections(List<DiaryEntry> items, Pair meta) {
        if (meta != null) {
            if (meta.first != null) {
                synchronized (selectedFlags) {
                    selectedFlags.clear();
                    selectedFlags.addAll((List) meta.first);
                }
            }
            if (meta.second != null) {
                sectionHeaders.clear();
                sectionHeaders.putAll((SparseArrayCompat) meta.second);
            }
        }
        super.setNewData(items);
    }

    public Pair buildSectionHeaders(List<DiaryEntry> items) {
        // Unlike buildSelectionPair, every flag is false here, so submitting this pair clears the
        // selection.
        List flags = new ArrayList();
        SparseArrayCompat headers = new SparseArrayCompat();
        if (isSectionsEnabled() && items != null) {
            flags.clear();
            headers.clear();
            for (int idx = 0; idx < items.size(); idx++) {
                // Flags are added for null slots too, keeping one flag per position.
                flags.add(false);
                DiaryEntry item = items.get(idx);
                if (item == null) continue;
                DiaryEntry prev = idx > 0 ? items.get(idx - 1) : null;
                if (prev == null && idx > 1) prev = items.get(idx - 2);
                String date = formatDate(item.getDiaryTime());
                String dateBefore = prev != null ? formatDate(prev.getDiaryTime()) : null;
                String header = (dateBefore == null || !date.equals(dateBefore)) ? date : null;
                if (header != null) {
                    headers.put(idx, header);
                }
            }
        }
        return new Pair(flags, headers);
    }

    // ─────────────────────────────────────────────────────────────────────
    // Selection mode
    // ─────────────────────────────────────────────────────────────────────

    public void enterSelectionMode() {
        selectionMode = 1;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every item so markers and highlight backgrounds are dropped.
     */
    public void exitSelectionMode() {
        selectionMode = 0;
        notifyDataSetChanged();
    }

    public void resetSelection() {
        // Rebuilds one false flag per current item, so the flag list size matches getItemCount.
        selectedFlags.clear();
        for (int idx = 0; idx < getItemCount(); idx++) {
            selectedFlags.add(false);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Grouping / grid support
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Sets grouping state and span count and drops the cached row layouts.
     */
    public void setGrouping(boolean enabled, int spanCount) {
        this.grouping = enabled;
        // The cached layouts were chained using the old span count and mode, so they are dropped.
        // itemWidth is set separately; buildLayout uses it only in grid mode and when positive.
        this.spanCount = spanCount;
        clearLayoutCache();
    }

    /** Converts dp to pixels. */
    public static int dpToPx(Context context, int dp) {
        // The result is truncated: 72 dp at density 2.0 gives 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Lays text out at the width the label gets. That is itemWidth in grid mode, or the screen
     * width minus twice R.dimen.ma otherwise, each less the icon size and end margin.
     * text.toString() drops spans, so span styling does not change the measured height.
     */
    private StaticLayout buildLayout(Context context, SpannableStringBuilder text, float textSize, Typeface tf, int spacing) {
        Resources res = context.getResources();
        float iconSize = res.getDimension(R.dimen.fe);
        float marginEnd = res.getDimension(R.dimen.lz);
        float horizontalPadding = iconSize + marginEnd;
        float availableWidth;
        if (grouping && itemWidth > 0) {
            availableWidth = itemWidth - horizontalPadding;
        } else {
            availableWidth = MainMDActivity.getScreenWidth(context)
                    - res.getDimension(R.dimen.ma) * 2
                    - horizontalPadding;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        if (tf != null) {
            textPaint.setTypeface(tf);
        }
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        int sdk = Build.VERSION.SDK_INT;
        int textLength = text.length();
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                        text.toString(), 0, textLength, textPaint, (int) availableWidth)
                .setAlignment(alignment)
                .setLineSpacing(0.0f + spacing, 1.0f)
                .setIncludePad(true)
                .setMaxLines(Integer.MAX_VALUE);
        // setUseLineSpacingFromFallbacks exists only from API 28, hence the guard.
        if (sdk >= 28) {
            builder.setUseLineSpacingFromFallbacks(true);
        }
        return builder.build();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Internal helpers
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Returns how many grid columns this item should span.
     * The last item before a section header spans the rest of its row.
     */
    public int getItemSpan(int itemPosition) {
        // The last item and any item not followed by a header take one column. Example: spanCount
        // 3, section starting at 5, header at 10. Item 9 has offset 4 and 4 % 3 = 1, so it spans 3
        // - 1 = 2.
        if (itemPosition == getItemCount() - 1 || !isHeaderAt(itemPosition + 1)) {
            return 1;
        }
        int offset = itemPosition - findSectionStart(itemPosition);
        return spanCount - offset % spanCount;
    }

    /**
     * Walks backward from {@code itemPosition} to find the nearest section header.
     * Falls back to 0 when no header exists at or before this item.
     */
    public final int findSectionStart(int itemPosition) {
        // Scans keys from largest to smallest, so the first key not above the position is the
        // nearest header. With headers at 0, 5 and 10, item 7 gives 5.
        for (int idx = sectionHeaders.size() - 1; idx >= 0; idx--) {
            if (itemPosition >= sectionHeaders.keyAt(idx)) {
                return sectionHeaders.keyAt(idx);
            }
        }
        return 0;
    }

    /** Width of one grid item for the given total width, column count and spacing. */
    public final int computeItemWidth(int totalWidth, int columns, float spacing) {
        // A quarter of the spacing is taken on each side of every column. Width 1080, 3 columns
        // and spacing 12 remove 3 * 4 = 12, giving (1080 - 12) / 3 = 356.
        return (int) ((totalWidth - spacing / 4.0F * (columns + 1)) / columns);
    }

    /**
     * Formats the time label of an item according to {@link #timeOnly} and {@link #dateStyle}.
     */
    public String formatTime(long timeMillis) {
        // With timeOnly the label shows the time in 12- or 24-hour form per AppPrefs. Otherwise
        // style 0 uses a day and month pattern from joinNameParts, style 1 the weekday and day,
        // and other styles the time.
        String pattern = timeOnly
                ? (!AppPrefs.is24HourFormat() ? "hh:mm a" : "HH:mm")
                : (dateStyle == 0 ? LocaleUtils.joinNameParts("dd", "MMMM", null, " ", "dd MMMM")
                : dateStyle == 1 ? "EEEE, dd"
                : !AppPrefs.is24HourFormat() ? "hh:mm a" : "HH:mm");
        Date date = new Date(timeMillis);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    // ─────────────────────────────────────────────────────────────────────
    // Binding
    // ─────────────────────────────────────────────────────────────────────

    public final boolean isHeaderAt(int itemPosition) {
        // True when a section header starts exactly at this position.
        return sectionHeaders.containsKey(itemPosition);
    }

    /**
     * Binds one entry and returns true when both its title and its text content are blank.
     */
    public boolean bindEntry(EntryViewHolder holder, DiaryEntry entry) {

        View root;
        root = holder.findView(R.id.rv_note_list_adapter);
        if (root != null) {
            ViewGroup.LayoutParams lp_1 = root.getLayoutParams();
            if (grouping && itemWidth > 0) {
                // In grid mode the root gets the computed item width; -1 is MATCH_PARENT in list
                // mode.
                lp_1.width = itemWidth;
            } else {
                lp_1.width = -1;
            }
        }
        // The position comes from indexOf, which finds the first equal entry, so two equal entries
        // share the first one's cached layout.
        int position = getData().indexOf(entry);
        RowLayout layout = rowLayouts.get(position);
        // A cached height keeps the item matching the fast-scroll offsets; without one, measuring
        // now also stores the layout.
        int height = layout != null && root != null
                ? layout.height
                : measureItemHeight(root.getContext(), position, getData());
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.height = height;
        root.setLayoutParams(lp);

        BgScreenViewMDEditor bgCoverView = (BgScreenViewMDEditor) holder.findView(R.id.bgCoverView);
        BgScreenViewMDEditor bgFooterView = (BgScreenViewMDEditor) holder.findView(R.id.bgFoooterView);
        Context context = bgCoverView.getContext();

        TextView titleLb = (TextView) holder.findView(R.id.a6z);
        TextView contentLb = (TextView) holder.findView(R.id.a6b);
        TextView extraDateLb = (TextView) holder.findView(R.id.a6_);
        TextView dateLb = (TextView) holder.findView(R.id.a6j);
        TextView conclusionLb = (TextView) holder.findView(R.id.a6d);
        TextView imageTagLb = (TextView) holder.findView(R.id.da);
        ImageView ic_audio = (ImageView) holder.findView(R.id.img_audio);
        View rowAudio = holder.findView(R.id.s2);

        boolean light;
        BackgroundEntryNew backgroundEntry = entry.findBackgroundEntry();
        // An entry background shows the cover and footer views. Its light flag also picks a light
        // or dark theme wrapper, so the attributes resolved below follow the background.
        if (backgroundEntry != null) {
            bgCoverView.setVisibility(View.VISIBLE);
            bgFooterView.setVisibility(View.VISIBLE);
            bgCoverView.tileMode = true;
            bgCoverView.setBackgroundEntry(backgroundEntry);
            light = backgroundEntry.getLight();
            context = new ContextThemeWrapper(context, light ? R.style.theme_light : R.style.theme_dark);
        } else {
            bgCoverView.setVisibility(View.GONE);
            bgFooterView.setVisibility(View.GONE);
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                if (entry.version == -10001L) {
                    light = new Random().nextBoolean();
                } else {
                    light = baseActivity.isDarkTheme();
                }

                View bgTheme = holder.findView(R.id.bgThemeColor);
                bgTheme.setVisibility(View.VISIBLE);
                int colorIndex;
                // Finds the accent colour's slot in the palette for this light flag; indexOf
                // yields -1 when it is absent, and that value is passed on as is.
                if (baseActivity.accentColor != 0) {
                    colorIndex = ColorPickerMDView.getPrimaryColors(baseActivity, light).indexOf(baseActivity.accentColor);
                } else {
                    colorIndex = 0;
                }
                int colorBg = ColorPickerMDView.getItemBgColor(baseActivity, true, light, colorIndex);
                bgTheme.setBackgroundColor(colorBg);
            } else {
                light = false;
            }
        }

        // One TypedValue is reused: each resolveAttribute call overwrites it before the matching
        // colour is applied.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.a2k, typedValue, true);
        applyThemeColor(context, titleLb, typedValue);

        context.getTheme().resolveAttribute(R.attr.a2i, typedValue, true);
        applyThemeColor(context, contentLb, typedValue);

        // Date, conclusion and duration labels and the audio icon share one colour picked by the
        // light flag.
        int color = context.getResources().getColor(light ? R.color.date_color : R.color.date_color_dark);
        extraDateLb.setTextColor(color);
        dateLb.setTextColor(color);
        conclusionLb.setTextColor(color);
        imageTagLb.setTextColor(color);
        ic_audio.setImageTintList(ColorStateList.valueOf(color));

        int cardColor;

        // The audio row's background is wrapped and tinted, black for light and white otherwise.
        cardColor = context.getResources().getColor(light ? R.color.black : R.color.white);

        Drawable wrapped = DrawableCompat.wrap(rowAudio.getBackground());
        DrawableCompat.setTint(wrapped, cardColor);
        rowAudio.setBackground(wrapped);

        Typeface typeface = null;
        // A named font other than "Default" goes on all text labels. The same typeface is passed
        // to buildLayout below, so heights are measured in the font that is shown.
        TypefaceMDEntry entryFont = FontManager.findFontInList(typefaces, entry.getDiaryTitle().getTitleText().getTypefaceName());
        if (entryFont != null && !entryFont.fontName.equals("Default")) {
            typeface = entryFont.getTypeface();
            titleLb.setTypeface(typeface);
            contentLb.setTypeface(typeface);
            extraDateLb.setTypeface(typeface);
            dateLb.setTypeface(typeface);
            dateLb.setTypeface(typeface);
            conclusionLb.setTypeface(typeface);
        } else {
            if (entryFont != null) {
                typeface = entryFont.getTypeface();
            }
            if (mediumTypeface != null) {
                titleLb.setTypeface(mediumTypeface);
                extraDateLb.setTypeface(mediumTypeface);
                dateLb.setTypeface(mediumTypeface);
            }
            if (regularTypeface != null) {
                contentLb.setTypeface(regularTypeface);
                conclusionLb.setTypeface(regularTypeface);
            }
        }

        entry.getFontHEntry();

        // Gravity 0 means none was stored, and START is used in its place.
        int gravity = entry.getDiaryTitle().getTitleText().getGravity();
        if (gravity == 0) {
            gravity = Gravity.START;
        }
        titleLb.setGravity(gravity);
        contentLb.setGravity(gravity);

        // Position 0 with sections on records its view as firstView; every other case hides
        // R.id.qo.
        if (isSectionsEnabled() && position == 0) {
            firstView = holder.itemView;
        } else {
            holder.setVisible(R.id.qo, false);
        }

        bindSelection(holder);

        holder.clearBackground(R.id.fp);
        holder.clearTint(R.id.fp);

        // A stored entry colour overrides the theme on all five labels. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        String colorToBind = entry.getDiaryTitle().getTitleText().getTextColor();
        if (colorToBind != null && !colorToBind.isEmpty()) {
            int targetColor = Color.parseColor(colorToBind);
            titleLb.setTextColor(targetColor);
            contentLb.setTextColor(targetColor);
            extraDateLb.setTextColor(targetColor);
            dateLb.setTextColor(targetColor);
            conclusionLb.setTextColor(targetColor);
        } else {
            titleLb.setTextColor(UiUtils.getColorAttr(context, R.attr.a2k));
            contentLb.setTextColor(UiUtils.getColorAttr(context, R.attr.a2i));
        }

        // Set title and content text
        titleLb.setMaxLines(Integer.MAX_VALUE);
        String titleString = entry.getDiaryTitle().getTitleText().getContent();
        String content = entry.getAllTextWithoutRow(true);

        int imageCount = entry.getAllImageInfo().size();

        SpannableStringBuilder titleSpan = titleSpan(context, entry, null, true);
        SpannableStringBuilder contentSpan = contentSpan(context, entry, null, true);

        // The title and content layouts are built with the same sizes, spacing and typeface as
        // measureItemHeight, so the label heights set below match the cached row height.
        StaticLayout titleLayout = buildLayout(context, titleSpan, context.getResources().getDimensionPixelOffset(R.dimen.sp_16), typeface, 0);
        float titleLines = (float) titleLayout.getLineCount();
        StaticLayout descriptionLayout = buildLayout(context, contentSpan, context.getResources().getDimensionPixelOffset(R.dimen.sp_14), typeface, context.getResources().getDimensionPixelOffset(R.dimen.r));
        float descriptionLines = (float) descriptionLayout.getLineCount();
        float descriptionHeight;

        // Without a title the label is hidden and content may show three lines in list mode or
        // eight in a grid without images. E.g. 12 lines of 360 px give 360 * 3 / 12 = 90.
        if (titleSpan.length() == 0) {
            titleLb.setText("");
            holder.setVisible(R.id.a6z, false);

            boolean hasImage = !grouping || imageCount > 0;
            contentLb.setMaxLines(10);

            if (hasImage) {
                if (descriptionLines <= 3.0f) {
                    descriptionHeight = (float) descriptionLayout.getHeight();
                } else {
                    descriptionHeight = (descriptionLayout.getHeight() * 3) / descriptionLines;
                }
            } else {
                if (descriptionLines <= 8.0f) {
                    descriptionHeight = (float) descriptionLayout.getHeight();
                } else {
                    descriptionHeight = (descriptionLayout.getHeight() * 8) / descriptionLines;
                }
            }
        } else {
            titleLb.setText(titleSpan);
            try {
                titleLb.setText(titleSpan);
            } catch (Exception ex) {
                titleLb.setText(entry.getSpanStringTitleReset(context));
            }
            holder.setVisible(R.id.a6z, true);
            // With a title, content is capped at two lines in list mode or with images, else
            // seven.
            boolean hasImage = !grouping || imageCount > 0;
            contentLb.setMaxLines(10);
            if (hasImage) {
                if (descriptionLines <= 2.0f) {
                    descriptionHeight = (float) descriptionLayout.getHeight();
                } else {
                    descriptionHeight = (descriptionLayout.getHeight() * 2) / descriptionLines;
                }
            } else if (descriptionLines <= 7.0f) {
                descriptionHeight = (float) descriptionLayout.getHeight();
            } else {
                descriptionHeight = (descriptionLayout.getHeight() * 7) / descriptionLines;
            }
        }
        float descriptionHeightScaled = scaleHeight(descriptionHeight, typeface != null);
        // The content label's height is fixed to the capped height; in grid mode with content it
        // is overwritten again below.
        contentLb.getLayoutParams().height = (int) descriptionHeightScaled;

        float scaledHeight;
        ViewGroup.LayoutParams targetLayoutParams;
        // Without content the title may take up to two lines, and its capped height becomes the
        // title label's height.
        if ((contentSpan.length() == 0)) {
            contentLb.setText("");
            holder.setVisible(R.id.a6b, false);
            titleLb.setMaxLines(titleLines < 2.0f ? 1 : 2);
            float titleHeight;
            if (titleLines < 2.0f) {
                if (titleLines <= 1.0f) {
                    titleHeight = (float) titleLayout.getHeight();
                } else {
                    titleHeight = titleLayout.getHeight() / titleLines;
                }
            } else if (titleLines <= 2.0f) {
                titleHeight = (float) titleLayout.getHeight();
            } else {
                titleHeight = (titleLayout.getHeight() * 2) / titleLines;
            }
            scaledHeight = scaleHeight(titleHeight, typeface != null);
            targetLayoutParams = titleLb.getLayoutParams();
        } else {
            holder.setVisible(R.id.a6b, true);
            try {
                contentLb.setText(contentSpan);
            } catch (Exception ex) {
                contentLb.setText(entry.getSpanStringContentReset(context));
            }
            // Grid mode sizes both labels: the title up to two lines, and content up to six lines,
            // or one when images are present.
            if (grouping) {
                titleLb.setMaxLines(titleLines < 2.0f ? 1 : 2);
                float titleHeight;
                if (titleLines < 2.0f) {
                    if (titleLines <= 1.0f) {
                        titleHeight = (float) titleLayout.getHeight();
                    } else {
                        titleHeight = titleLayout.getHeight() / titleLines;
                    }
                } else if (titleLines <= 2.0f) {
                    titleHeight = (float) titleLayout.getHeight();
                } else {
                    titleHeight = (titleLayout.getHeight() * 2) / titleLines;
                }
                float titleHeightScaled = scaleHeight(titleHeight, typeface != null);
                titleLb.getLayoutParams().height = (int) titleHeightScaled;
                contentLb.setMaxLines(10);
                float contentHeight;
                if (imageCount <= 0) {
                    if (descriptionLines <= 6.0f) {
                        contentHeight = (float) descriptionLayout.getHeight();
                    } else {
                        contentHeight = (descriptionLayout.getHeight() * 6) / descriptionLines;
                    }
                } else if (descriptionLines <= 1.0f) {
                    contentHeight = (float) descriptionLayout.getHeight();
                } else {
                    contentHeight = descriptionLayout.getHeight() / descriptionLines;
                }
                scaledHeight = scaleHeight(contentHeight, typeface != null);
                targetLayoutParams = contentLb.getLayoutParams();
            } else {
                // List mode with content gives the title one average line and limits it to one
                // line.
                scaledHeight = scaleHeight(titleLayout.getHeight() / titleLines, typeface != null);
                titleLb.setMaxLines(1);
                targetLayoutParams = titleLb.getLayoutParams();
            }
        }
        // Applies the final height to whichever label the branch above chose.
        targetLayoutParams.height = (int) scaledHeight;

        ImageView imgMood = (ImageView) holder.findView(R.id.qz);
        MoodEntry moodID = entry.getDiaryTitle().getMoodEntry();

        if (moodID != null) {
            moodID.showInImageView(imgMood);
            imgMood.setVisibility(View.VISIBLE);
        } else {
            imgMood.setVisibility(View.GONE);
        }

        List<DiaryBodyImage.Info> listImageObject = entry.getAllImageInfo();
        View rowImage1 = holder.findView(R.id.fn);
        View rowImage2 = holder.findView(R.id.fo);

        // Layouts without the two image rows use three square views. The loop fills them in order
        // and stops at the fourth image with a "+n" counter. Six images show three and "+2", four
        // show three with the counter hidden.
        if (rowImage1 == null && rowImage2 == null) {
            MDImageViewSquare imgView1 = (MDImageViewSquare) holder.findView(R.id.qu);
            MDImageViewSquare imgView2 = (MDImageViewSquare) holder.findView(R.id.qv);
            MDImageViewSquare imgView3 = (MDImageViewSquare) holder.findView(R.id.qw);

            imgView1.setVisibility(View.GONE);
            imgView2.setVisibility(View.GONE);
            imgView3.setVisibility(View.GONE);

            imgView1.setTag(R.id.sw, null);
            imgView2.setTag(R.id.sw, null);
            imgView3.setTag(R.id.sw, null);

            holder.setVisible(R.id.a6f, false);

            for (int index = 0; index < imageCount; index++) {
                DiaryBodyImage.Info bi = listImageObject.get(index);
                if (index == 0) {
                    imgView1.setVisibility(View.VISIBLE);
                    // The other two slots become INVISIBLE, not GONE, so the first image keeps its
                    // place in the row.
                    imgView2.setVisibility(View.INVISIBLE);
                    imgView3.setVisibility(View.INVISIBLE);
                    bi.showInImageView(entry, imgView1);
                }
                if (index == 1) {
                    imgView2.setVisibility(View.VISIBLE);
                    bi.showInImageView(entry, imgView2);
                }
                if (index == 2) {
                    imgView3.setVisibility(View.VISIBLE);
                    bi.showInImageView(entry, imgView3);
                }
                if (index == 3) {
                    TextView morePhotos = (TextView) holder.findView(R.id.a6f);
                    int more = listImageObject.size() - 4;
                    morePhotos.setText("+" + more);
                    holder.setVisible(R.id.a6f, more > 0);
                    break;
                }
            }
        } else {
            // Layouts with image rows start with every image view hidden; only rowImage1 and the
            // single image view are turned on again.
            ViewUtils.setVisibilitySafe(rowImage2, View.GONE);
            MDImageViewSquare imgView = (MDImageViewSquare) holder.findView(R.id.qt);
            TextView morePhotos = (TextView) holder.findView(R.id.a6f);
            TextView morePhotosBottom = (TextView) holder.findView(R.id.a6g);

            ViewUtils.setVisibilitySafe(rowImage1, View.GONE);
            ViewUtils.setVisibilitySafe(imgView, View.GONE);
            ViewUtils.setVisibilitySafe(morePhotos, View.GONE);
            ViewUtils.setVisibilitySafe(morePhotosBottom, View.GONE);

            if (listImageObject != null && listImageObject.size() > 0) {
                int sz = listImageObject.size();
                if (rowImage1 != null) {
                    ViewUtils.setVisibilitySafe(rowImage1, View.VISIBLE);
                    ViewGroup.LayoutParams lp_p1 = rowImage1.getLayoutParams();
                    // The row height matches the 76 dp measureItemHeight adds for images.
                    lp_p1.height = ViewUtils.dpToPxInt(76);

                    MDImageViewSquare imgView1 = (MDImageViewSquare) holder.findView(R.id.qu);
                    MDImageViewSquare imgView2 = (MDImageViewSquare) holder.findView(R.id.qv);
                    MDImageViewSquare imgView3 = (MDImageViewSquare) holder.findView(R.id.qw);
                    MDImageViewSquare imgView4 = (MDImageViewSquare) holder.findView(R.id.qx);

                    imgView1.setTag(R.id.sw, null);
                    imgView2.setTag(R.id.sw, null);
                    imgView3.setTag(R.id.sw, null);
                    imgView4.setTag(R.id.sw, null);
                    ViewUtils.setVisibilitySafe(imgView1, View.INVISIBLE);
                    ViewUtils.setVisibilitySafe(imgView2, View.INVISIBLE);
                    // In grid mode the third slot and lastImg are GONE, giving a narrow cell one
                    // column fewer.
                    ViewUtils.setVisibilitySafe(imgView3, grouping ? View.GONE : View.INVISIBLE);
                    ViewUtils.setVisibilitySafe(imgView4, View.INVISIBLE);
                    View lastImg = holder.findView(R.id.lastImg);
                    if (lastImg != null) {
                        ViewUtils.setVisibilitySafe(lastImg, grouping ? View.GONE : View.VISIBLE);
                    }

                    holder.setVisible(R.id.a6f, false);

                    for (int index = 0; index < sz; index++) {
                        DiaryBodyImage.Info bi = listImageObject.get(index);
                        if (index == 0) {
                            ViewUtils.setVisibilitySafe(imgView1, View.VISIBLE);
                            bi.showInImageView(entry, imgView1);
                        }
                        if (index == 1) {
                            ViewUtils.setVisibilitySafe(imgView2, View.VISIBLE);
                            bi.showInImageView(entry, imgView2);
                        }
                        if (index == 2) {
                            ViewUtils.setVisibilitySafe(imgView3, grouping ? View.GONE : View.VISIBLE);
                            bi.showInImageView(entry, imgView3);
                        }
                        if (index == 3) {
                            ViewUtils.setVisibilitySafe(imgView4, View.VISIBLE);
                            bi.showInImageView(entry, imgView4);
                        }
                        if (index == 4) {
                            // Four images fill the slots and the counter shows the rest: seven
                            // images give sz - 5 = 2, so "+2".
                            int more = sz - 1 - 4;
                            ViewUtils.setTextSafe(morePhotos, "+" + more);
                            ViewUtils.setVisibilitySafe(morePhotos, more > 0 ? View.VISIBLE : View.GONE);
                            break;
                        }
                    }
                }

                // Layouts with a single image view show the first image and "+" the count of the
                // others, hidden when there is only one.
                if (imgView != null && listImageObject.size() > 0) {
                    ViewUtils.setVisibilitySafe(morePhotosBottom, sz - 1 > 0 ? View.VISIBLE : View.GONE);
                    ViewUtils.setVisibilitySafe(imgView, View.VISIBLE);
                    DiaryBodyImage.Info bi = listImageObject.get(0);
                    bi.showInImageView(entry, imgView);
                    ViewUtils.setTextSafe(morePhotosBottom, "+" + (sz - 1));
                }
            }
        }

        // Only the first audio attachment is shown, with its duration in the tag label.
        DiaryBodyAudio om = entry.getFirstAudioInfo();

        int visibility = View.GONE;
        if (om != null) {
            visibility = View.VISIBLE;
        }
        ViewUtils.setVisibilitySafe(rowAudio, visibility);

        if (om != null) {
            ViewUtils.setTextSafe(imageTagLb, UiUtils.formatDuration(om.getMediaInfo().duration));
        }
        // The date label follows measureItemHeight's header rule. setVisibleKeepSpace keeps its
        // space so the item keeps the header height it was measured with.
        if (isSectionsEnabled() && !timeOnly) {
            String date = formatDate(entry.getDiaryTime());
            if ((position > 0)) {
                List<DiaryEntry> data = getData();
                int prevIndex = position - 1;
                // The home list's ad slot is a null item: the diary above it stands as the previous one.
                if (data.get(prevIndex) == null && prevIndex > 0) prevIndex--;
                if (data.get(prevIndex) != null) {
                    if (!formatDate(getData().get(prevIndex).getDiaryTime()).equals(date)) {
                        holder.setVisibleKeepSpace(R.id.a70, true);
                    } else {
                        boolean keepSpace = false;
                        // In a grid an item repeating the date keeps an empty header space when a
                        // header sits earlier in its row, so all cells of the row line up.
                        if (grouping) {
                            if (isHeaderAt(prevIndex)) {
                                keepSpace = true;
                            } else {
                                // The scan walks back from 2 to spanCount - 1 and stops at the
                                // first earlier item that is null or has a different date.
                                for (int back = 2; back < spanCount; back++) {
                                    int prevIndx = position - back;
                                    if (prevIndx < 0) {
                                        break;
                                    }
                                    DiaryEntry model = getData().get(prevIndx);
                                    if (model == null || !formatDate(model.getDiaryTime()).equals(date)) {
                                        break;
                                    }
                                    if (isHeaderAt(prevIndx)) {
                                        keepSpace = true;
                                    }
                                }
                            }
                        }
                        if (keepSpace) {
                            holder.setVisibleKeepSpace(R.id.a70, false);
                        } else {
                            // A repeated date outside such a row hides the label without keeping
                            // space, matching the zero header height used in measuring.
                            holder.setVisible(R.id.a70, false);
                        }
                    }
                }
            } else {
                holder.setVisibleKeepSpace(R.id.a70, true);
            }
            holder.setText(R.id.a70, date);
        } else {
            holder.setVisible(R.id.a70, false);
        }

        boolean isDraft = entry.getDraft();
        holder.setVisible(R.id.a6d, isDraft);
        // In grid mode an item with audio hides the draft label whatever the draft flag is.
        if (om != null && grouping) {
            ViewUtils.setVisibilitySafe(holder.findView(R.id.a6d), View.GONE);
            holder.setVisible(R.id.a6d, false);
        }

        // The extra date label is hidden, and the time label is filled through bindDate.
        holder.setVisible(R.id.a6_, false);
        bindDate(holder, entry.getDiaryTime());

        // Blank means null or whitespace only, checked for both the raw title and the text
        // content.
        return UiUtils.isNullOrBlank(titleString) && UiUtils.isNullOrBlank(content);
    }

    /**
     * Binds the time label of the item held by {@code holder}; the flag passed on tells
     * whether the previous item lies in another period.
     *
     * @param holder       View holder of the item.
     * @param timeInMillis Epoch millis of the item.
     */
    public final void bindDate(EntryViewHolder holder, long timeInMillis) {
        // Uses the holder's layout position, not the data index, to find the item above it.
        int layoutPosition = holder.getLayoutPosition();
        // Position 0 or a different month from the previous item counts as a new period.
        // The home list's ad slot is a null item: the diary above it stands as the previous one.
        DiaryEntry previous = layoutPosition > 0 ? getData().get(layoutPosition - 1) : null;
        if (previous == null && layoutPosition > 1) previous = getData().get(layoutPosition - 2);
        // The item above is compared with DateUtils.isSameMonth; a missing previous item also
        // counts as a new period.
        if (previous == null || !DateUtils.isSameMonth(timeInMillis, previous.getDiaryTime())) {
            bindTimeLabel(true, holder, timeInMillis);
        } else {
            bindTimeLabel(false, holder, timeInMillis);
        }
    }

    /**
     * Sets the time label of a list item; {@code isNewDate} is not used.
     *
     * @param milliTime Epoch millis of the item's diary time.
     */
    public final void bindTimeLabel(boolean isNewDate, EntryViewHolder holder, long milliTime) {
        bindDateText(holder, milliTime);
    }

    public final void bindSelection(EntryViewHolder holder) {
        // Styles the view R.id.fp for the holder's layout position.
        updateSelectionBackground(holder.findView(R.id.fp), holder.getLayoutPosition());
    }

    /**
     * Picks the background and the selection marker based on selection state.
     */
    public final void updateSelectionBackground(View viewRoot, int position) {
        // Try to grab rl_select if present
        View rlSelect = null;
        try {
            rlSelect = viewRoot.findViewById(R.id.rlSelect);
        } catch (Exception ignored) {
        }

        // The marker is hidden first, so recycled views never keep a stale one; a position beyond
        // the flags returns after that.
        if (rlSelect != null) {
            rlSelect.setVisibility(View.GONE);
        }

        if (selectedFlags == null) return;
        if (selectedFlags.size() <= position) return;

        // The marker is shown only for a flagged item while selectionMode is 1.
        if (selectionMode == 1 && selectedFlags.get(position)) {
            viewRoot.setBackground(ResourcesCompat.getDrawable(viewRoot.getResources(), R.drawable.bo, viewRoot.getContext().getTheme()));
            viewRoot.setBackground(ResourcesCompat.getDrawable(viewRoot.getResources(), R.drawable.gf, viewRoot.getContext().getTheme()));
            if (rlSelect != null) rlSelect.setVisibility(View.VISIBLE);
        } else {
            viewRoot.setBackground(ResourcesCompat.getDrawable(viewRoot.getResources(), R.drawable.bo, viewRoot.getContext().getTheme()));
            viewRoot.setBackground(ResourcesCompat.getDrawable(viewRoot.getResources(), R.drawable.gf, viewRoot.getContext().getTheme()));
        }
    }

    public boolean isSectionsEnabled() {
        throw null;
    }

    /**
     * Writes {@link #formatTime(long)} of {@code timeInMillis} into the time label.
     */
    public final void bindDateText(EntryViewHolder holder, long timeInMillis) {
        // Time label text comes from formatTime under the current timeOnly and dateStyle settings.
        holder.setText(R.id.a6j, formatTime(timeInMillis));
    }

    @Override
    public String getSectionName(int position) {
        // Text for the fast-scroll bubble: the cached row's title, or "" when the row is
        // unmeasured or has no title.
        RowLayout row = rowLayouts.get(position);
        if (row != null && row.title != null) return row.title;
        return "";
    }

    @Override
    public void bindItemWithPosition(EntryViewHolder holder, DiaryEntry current, int position) {
        // Binding by position is left to the base adapter.
        super.bindItemWithPosition(holder, current, position);
    }

    @Override
    public void bindItem(EntryViewHolder holder, DiaryEntry item) {
        // The base adapter's item bind runs bindEntry; its blank-entry result is not used here.
        bindEntry(holder, item);
    }

}
