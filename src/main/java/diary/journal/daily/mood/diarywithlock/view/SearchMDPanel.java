/*
 * Search panel with one RecyclerView that shows either diary entries or tag items, depending on
 * which adapter was set last, plus a row of tag chips built from DiaryManager tag statistics.
 * setDiaryList and setTagList load data and attach their adapter. Item clicks in either adapter
 * reach openItem, which asks the host activity to open the clicked row. Chip clicks reach onClick,
 * which opens the tag manager for the trailing add chip and the tag's detail screen for the
 * others. setActivity must be called before any click, because every click path forwards to that
 * activity.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.DiaryListAdapter;
import diary.notelist.TagListAdapter;
import diary.notelist.TagItem;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.manager.SearchTag;

import editor.style.BaseActivity;

import java.util.List;

import app.util.UiUtils;
import app.util.ViewUtils;

public class SearchMDPanel extends ConstraintLayout implements View.OnClickListener {

    public RecyclerView recyclerView;
    public AutoLineMDLinearLayout tagLayout;
    public View hintView;
    /**
     * True once updateTagViews has found tag statistics; the hint panel shows only when this holds
     * and the list is hidden.
     */
    public boolean hasTags;
    public TagListAdapter tagAdapter = new TagListAdapter();
    public DiaryListAdapter diaryAdapter = new DiaryListAdapter();
    public MainMDActivity activity;
    private boolean customTheme = false;

    public SearchMDPanel(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SearchMDPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void updateTagViews(Context context) {
        List<SearchTag> tags = DiaryManager.getInstance().getTagStats();
        // With no statistics, the hint panel is hidden and any existing chip views are left in
        // place.
        if (tags == null || tags.size() == 0) {
            ViewUtils.setVisibilitySafe(hintView, View.GONE);
            hasTags = false;
            return;
        }
        hasTags = true;
        // The trailing null becomes the add-tag chip in bindTags. It is appended to the list that
        // getTagStats returned.
        tags.add(null);
        ViewUtils.setVisibilitySafe(hintView, hasTags && !ViewUtils.isViewVisible(recyclerView) ? View
                .VISIBLE : View.GONE);
        bindTags(context, tagLayout, tags);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        View view = View.inflate(context, R.layout.search_panel, this);
        recyclerView = view.findViewById(R.id.search_list);
        hintView = view.findViewById(R.id.tag_panel);
        tagLayout = view.findViewById(R.id.tag_layout);
        // One handler serves both adapters, and openItem decides by which adapter is currently
        // attached.
        ItemClickHandler itemClickHandler = new ItemClickHandler();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        // The diary adapter is attached first, so clicks are treated as diary entries until
        // setTagList swaps adapters.
        recyclerView.setAdapter(diaryAdapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        diaryAdapter.setOnItemChildClickListener(itemClickHandler);
        tagAdapter.setOnItemChildClickListener(itemClickHandler);
    }

    /**
     * Reuses existing children by index, inflates only the missing ones and removes the surplus,
     * so rebinding does not rebuild the whole row. Example: 3 children and 5 tags reuse 0 to 2 and
     * inflate 3 and 4; 5 children and 2 tags rebind 0 and 1 and remove 4, 3 and 2.
     */
    public final void bindTags(Context context, ViewGroup parent, List<SearchTag> tags) {
        int count = parent.getChildCount();
        for (int i = 0; i < tags.size(); i++) {
            View view;
            if (i < count) {
                view = parent.getChildAt(i);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.search_panel_1, parent, false);
                parent.addView(view);
            }
            if (view == null) continue;
            SearchTag tag = tags.get(i);
            TextView title = view.findViewById(R.id.tag_title);
            TextView subtitle = view.findViewById(R.id.tag_subtitle);
            // Stored under the key onClick reads, and overwritten on reuse so a recycled chip
            // never keeps its previous tag.
            view.setTag(R.id.tag_panel, tag);
            view.setOnClickListener(this);
            if (null == tag) {
                title.setText(R.string.add_tag);
                ViewUtils.setVisibilitySafe(subtitle, View.GONE);
            } else if (tag.isValid()) {
                title.setText(tag.getName());
                ViewUtils.setVisibilitySafe(subtitle, View.VISIBLE);
            } else {
                // An invalid tag keeps its chip but shows no text, and onClick ignores it.
                title.setText("");
                ViewUtils.setVisibilitySafe(subtitle, View.GONE);
            }
            LinearLayout chipLayout = view.findViewById(R.id.tag_chip);
            // Background and text colour are set again on every bind, so setTagCustomTheme also
            // takes effect on reused chips.
            chipLayout.setBackground(ContextCompat.getDrawable(context, !customTheme ? R.drawable
                    .tag_bg : R.drawable.tag_bg_custom));
            title.setTextColor(UiUtils.getColorAttr(context, !customTheme ? R.attr.tag_text_item : R.attr
                    .tag_text_custom_item));
        }
        if (tags.size() < count) {
            // Remove surplus children from the end so the indices stay valid
            for (int i = count - 1; i >= tags.size(); i--) {
                View cur = parent.getChildAt(i);
                if (cur != null) {
                    parent.removeViewAt(i);
                }
            }
        }
    }

    public void openItem(int position) {
        // The identity check picks the data set that is on screen. Missing data or a position out
        // of range is ignored.
        if (recyclerView.getAdapter() == diaryAdapter) {
            List<DiaryEntry> data = diaryAdapter.getData();
            if (data == null || position < 0 || position >= data.size()) return;
            activity.openEntry(data, position);
        } else if (recyclerView.getAdapter() == tagAdapter) {
            List<TagItem> data = tagAdapter.getData();
            if (data == null || position < 0 || position >= data.size()) return;
            activity.openTagDetail(data, position);
        }
    }

    public void hideKeyboard() {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks when no activity is attached or the activity is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        Object tag = view.getTag(R.id.tag_panel);
        // A null tag marks the add-tag chip appended by updateTagViews.
        if (null == tag) {
            activity.onClickShowTagManager(view);
        } else if (tag instanceof SearchTag) {
            SearchTag tag1 = (SearchTag) tag;
            if (tag1.isValid()) {
                // Opens the detail screen with the diary entries DiaryManager returns for that tag
                // name.
                BaseActivity.openTagDetail(activity, DiaryManager.getInstance().queryByTagList(tag1.getName()), tag1.getName());
            }
        }
    }

    public class ItemClickHandler implements BaseRecyclerAdapter.ItemChildClickListener {

        @Override
        public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
            openItem(position);
        }
    }

    public void setActivity(MainMDActivity activity) {
        this.activity = activity;
    }

    public void setDiaryList(List<DiaryEntry> diaryEntries) {
        // A null or empty list clears the adapter and hides the list, which lets the hint panel
        // show when tags exist.
        if (diaryEntries == null || diaryEntries.size() == 0) {
            diaryAdapter.setNewData(null);
            ViewUtils.setVisibilitySafe(recyclerView, View.GONE);
        } else {
            diaryAdapter.setNewData(diaryEntries);
            ViewUtils.setVisibilitySafe(recyclerView, View.VISIBLE);
        }
        ViewUtils.setVisibilitySafe(hintView, hasTags && !ViewUtils.isViewVisible(recyclerView) ? View
                .VISIBLE : View.GONE);
        // Notifies only when this adapter is already attached; otherwise attaching it performs the
        // first bind.
        if (recyclerView.getAdapter() == diaryAdapter) {
            diaryAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(diaryAdapter);
        }
    }

    public void setTagCustomTheme(boolean customTheme) {
        // Rebinds the chips only when the value actually changes, and only once init has found
        // tagLayout.
        if (this.customTheme != customTheme) {
            this.customTheme = customTheme;
            if (tagLayout != null) updateTagViews(getContext());
        }
    }

    public void setTagList(List<TagItem> tags) {
        if (tags == null || tags.size() == 0) {
            tagAdapter.setNewData(null);
            ViewUtils.setVisibilitySafe(recyclerView, View.GONE);
        } else {
            tagAdapter.setNewData(tags);
            ViewUtils.setVisibilitySafe(recyclerView, View.VISIBLE);
        }
        ViewUtils.setVisibilitySafe(hintView, hasTags && !ViewUtils.isViewVisible(recyclerView) ? View
                .VISIBLE : View.GONE);
        if (recyclerView.getAdapter() == tagAdapter) {
            tagAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(tagAdapter);
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            hideKeyboard();
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
}
