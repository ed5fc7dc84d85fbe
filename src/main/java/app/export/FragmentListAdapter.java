/*
 * Feeds a ViewPager2 from a caller-filled list of ready-made fragments: each position returns the
 * fragment stored at that index, and the page count is the list size.
 */
package app.export;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter<T extends Fragment> extends FragmentStateAdapter {
    public List<T> items = new ArrayList<>();

    public FragmentListAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public T createFragment(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given fragments in, with null giving an empty list; no change is notified, so the
     * caller refreshes the adapter afterwards.
     */
    public void setItems(List<T> fragments) {
        items.clear();
        if(fragments != null) {
            items.addAll(fragments);
        }
    }
}
