/*
 * Hosts the full background editor: a tab strip of six category names from string resources above
 * a ViewPager2 backed by BackgroundPagerAdapter. Tab clicks move the pager, and page changes
 * highlight and scroll the matching tab, so tab index and page index must line up. Entry taps come
 * in through onEntrySelected, which updates the pager adapter and then asks the shared
 * ActionMDBgView.BackgroundListener whether the entry may be chosen. The dl and imgClose clicks
 * end the editor with onEditorDismissed(true) or (false). The imgClose path also arms
 * suppressClose, so the next handleBack returns false once.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.BackgroundAdapter;
import adapter.BackgroundPagerAdapter;
import adapter.HeadAdapter;
import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.ResourceBgMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.InnerLayoutMDManager;
import listener.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class ActionMDBgViewEditor extends FrameLayout implements BackgroundAdapter.SelectionListener, View.OnClickListener {
    public Context context;
    public RecyclerView headTab;
    HeadAdapter tabAdapter;
    public List<String> tabNames = new ArrayList<>();

    public ViewPager2 pager;
    BackgroundPagerAdapter bgAdapter;

    public void onEntrySelected(BackgroundEntryNew entry) {

    }

    /**
     * Every use is null-checked, so while it is null, clearing and selecting simply skip it.
     */
    public BackgroundAdapter pickerListener;

    @Override
    public boolean onEntrySelected(BackgroundEntryNew entry, int page, BackgroundAdapter listener) {
        if (bgAdapter != null) {
            bgAdapter.selectEntry(entry, page, listener);
        }
        if (backgroundListener != null) {
            return backgroundListener.canSelect(entry);
        }
        return false;
    }

    /**
     * Pushes the entry into the picker and the pager adapter, with no page or source adapter
     * given.
     */
    public void setSelectItem(BackgroundEntryNew entry) {
        if (pickerListener != null) {
            pickerListener.selectEntry(entry);
        }
        if (bgAdapter != null) {
            bgAdapter.selectEntry(entry, null, null);
        }
    }

    public ActionMDBgView.BackgroundListener backgroundListener;

    public void setBackgroundListener(ActionMDBgView.BackgroundListener listener) {
        this.backgroundListener = listener;
    }

    public ActionMDBgViewEditor(Context context) {
        super(context);
        inflateView(context);
    }

    public ActionMDBgViewEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public final void inflateView(Context context) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.action_bg_view_editor, this, true);
        content.findViewById(R.id.dl).setOnClickListener(this);
        content.findViewById(R.id.imgClose).setOnClickListener(this);
    }

    /**
     * Needs headTab to be assigned first. tabNames is appended to and never cleared, so each call
     * adds six more names. Tab position i drives pager page i.
     */
    public final void setupTabs() {
        headTab.setLayoutManager(new InnerLayoutMDManager(context, RecyclerView.HORIZONTAL, false));
        tabAdapter = new HeadAdapter(headTab);
        tabNames.add(getResources().getString(R.string.all));
        tabNames.add(getResources().getString(R.string.simple));
        tabNames.add(getResources().getString(R.string.classic));
        tabNames.add(getResources().getString(R.string.cute));
        tabNames.add(getResources().getString(R.string.holiday));
        tabNames.add(getResources().getString(R.string.color));
        tabAdapter.setItems(tabNames);
        headTab.setAdapter(tabAdapter);
        tabAdapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onPositionSelected(int position) {
                // Jumps without a smooth scroll.
                pager.setCurrentItem(position, false);
            }

            @Override
            public void onPackSelected(int page, StickerPackage pack) {

            }
        });
    }

    public final void setupPager() {
        List<BackgroundEntryNew> backgrounds = ResourceBgMDManager.getInstance().getAvailableEntries();
        // Inserts a null placeholder at index 0 only when there are entries. For example, 5
        // entries become 6 items with null first, while an empty list stays empty. The list
        // returned by the manager is changed in place.
        if (backgrounds.size() > 0) {
            backgrounds.add(0, null);
        }
        bgAdapter = new BackgroundPagerAdapter();
        bgAdapter.setEntries(backgrounds);
        bgAdapter.setEditor(this);
        pager.setCurrentItem(0, false);
        pager.setAdapter(bgAdapter);
        ViewUtils.disableChildAnimations(pager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int index) {
                // Mirrors the new page onto the tab with the same index and scrolls the strip so
                // that tab is visible.
                tabAdapter.selectItem(index, null);
                headTab.scrollToPosition(index);
            }
        });
    }

    boolean suppressClose = false;

    /**
     * One-shot: right after an imgClose click, the first call only clears the flag and returns
     * false. Otherwise it clears the picker selection and returns true.
     */
    public boolean handleBack() {
        if (suppressClose) {
            suppressClose = false;
            return false;
        }
        if (pickerListener != null) {
            pickerListener.clearSelection();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // dl reports only when a listener exists. imgClose always arms suppressClose and clears
        // the picker, and reports false if a listener exists.
        ActionMDBgView.BackgroundListener kl = backgroundListener;
        if (v.getId() == R.id.dl && kl != null) {
            kl.onEditorDismissed(true);
        } else if (v.getId() == R.id.imgClose) {
            suppressClose = true;
            if (pickerListener != null) {
                pickerListener.clearSelection();
            }
            if (backgroundListener != null) {
                backgroundListener.onEditorDismissed(false);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // headTab must be found before setupTabs, and setupTabs must run before setupPager,
        // because the page callback uses tabAdapter and headTab.
        headTab = (RecyclerView) findViewById(R.id.headTab);
        setupTabs();

        pager = (ViewPager2) findViewById(R.id.hd);
        setupPager();
    }

}
