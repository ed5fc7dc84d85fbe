/*
 * Supplies ViewPager2 with editor fragments held in a public list, alongside a second list of
 * diary entries; updateData replaces both, and removeFragmentAt drops one fragment and picks the
 * page to show next. createFragment hands back the stored instance instead of building a new one,
 * so the fragment list must hold a fragment for every position counted by getItemCount.
 */
package app.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

import java.util.ArrayList;
import java.util.List;

public class EntryPagerAdapter extends FragmentStateAdapter {
    public List<DiaryEditorFragment> fragments = new ArrayList<>();
    private List<DiaryEntry> entries = new ArrayList<>();
    /**
     * The pager argument is not kept; only the activity goes to the base class.
     */
    public EntryPagerAdapter(AppCompatActivity fragmentActivity, ViewPager2 viewPager2) {
        super(fragmentActivity);
    }
    @Override
    public int getItemCount() {
        return fragments.size();
    }
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }
    @Nullable
    public DiaryEditorFragment getFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }else {
            return null;
        }
    }
    /**
     * Returns the adapter's own list, so callers see later updateData changes through it.
     */
    public List<DiaryEntry> getEntries() {
        return entries;
    }

    @Override
    public boolean containsItem(long itemId) {
        return super.containsItem(itemId);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    //删除指定位置的页面，返回删除后应显示的页面索引：
    //优先显示删除后的下一篇，如果下一篇不存在，就显示上一篇。
    public int removeFragmentAt(int position) {
        // Example with 5 pages: removing index 2 returns 2, now the old next page; removing index
        // 4 returns 3; removing the only page returns 0. An out-of-range index is returned
        // unchanged and nothing is removed.
        int total = getItemCount();
       // 删除，并返回当前页的索引
        if (position < 0 || position >= getItemCount()){
            return position;
        }
        fragments.remove(position);
        if (position >= total - 1) {
            position--;
        }
        return Math.max(position, 0);
    }

    /**
     * Both lists are cleared first and then filled by copying; a null argument leaves that list
     * empty.
     */
    public void updateData(List<DiaryEditorFragment> diaryEntries,List<DiaryEntry> entries) {
        // 更新数据
        fragments.clear();
        if (diaryEntries != null){
            fragments.addAll(diaryEntries);
        }
        this.entries.clear();
        if (entries != null){
            this.entries.addAll(entries);
        }
    }
}
