/*
 * Lists a count for each day of the week, ordered so the list begins on the week-start day from
 * app preferences. The constructor maps day numbers 1 to 7 to names from a string array and then
 * reorders the days. setMoodCounts sorts incoming counts into that order, and binding shows each
 * count beside its day name, styled differently when the count is zero.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.ItemListAdapter;

import app.choice.ThemeAttrs;
import app.util.AppPrefs;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.mediaview.MoodCount;

import editor.style.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiaryStatisticsMDAdapter extends ItemListAdapter<MoodEntry> {

    public Context context;
    public List<MoodCount> moodCounts = new ArrayList<>();
    public SparseArray<String> dayNames = new SparseArray<>();
    /**
     * Day numbers in display order. The constructor may replace this list, and the comparator
     * ranks days by their index in it.
     */
    public List<Integer> dayOrder = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

    @Override
    public void bindItem(BaseViewHolder baseViewHolder, int position) {
        onBindViewHolder(baseViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // The size comes from moodCounts, not from the base class's item list.
        return moodCounts.size();
    }

    public void setMoodCounts(List<MoodCount> list) {
        // Sorts the caller's list in place before copying it, so the list passed in must be
        // mutable and is left reordered.
        sortItems(list);
        this.moodCounts.clear();
        this.moodCounts.addAll(list);
        notifyDataSetChanged();
    }

    public class MoodDayComparator implements Comparator<MoodCount> {
        @Override
        public int compare(MoodCount moodCount, MoodCount otherMoodCount) {
            // Nulls sort first. A day missing from dayOrder has index -1 and also sorts first.
            // With week start 2, day 2 has index 0 and day 1 has index 6, so day 2 comes before
            // day 1.
            if (moodCount == null) {
                return -1;
            }
            if (otherMoodCount == null) {
                return 1;
            }
            return dayOrder.indexOf(moodCount.getDay()) - dayOrder.indexOf(otherMoodCount.getDay());
        }
    }

    public class StatisticsClickListener implements View.OnClickListener {
        public StatisticsClickListener(DiaryStatisticsMDAdapter moodDayStatistics) {
        }

        @Override
        public void onClick(View view) {
        }
    }

    public class StatisticsViewHolder extends BaseViewHolder {
        public TextView countText;
        public TextView dayText;

        public StatisticsViewHolder(DiaryStatisticsMDAdapter moodDayStatistics, View view) {
            super(view);
            this.countText = (TextView) view.findViewById(R.id.iv);
            this.dayText = (TextView) view.findViewById(R.id.ix);
        }
    }

    public DiaryStatisticsMDAdapter(Context context) {
        this.context = context;
        // Names are assigned while dayOrder is still 1 to 7, so array entry i always names day
        // i+1, whatever the week start. The array needs at least seven entries.
        String[] stringArray = context.getResources().getStringArray(R.array.p);
        this.dayNames.clear();
        for (int i = 0; i < this.dayOrder.size(); i++) {
            this.dayNames.put(this.dayOrder.get(i).intValue(), stringArray[i]);
        }
        // Reorder the days to start at the configured first day of the week
        int weekStartOrDefault = AppPrefs.getWeekStartOrDefault();
        // Only 2 and 7 change the order; any other value keeps days 1 to 7.
        if (weekStartOrDefault == 2) {
            this.dayOrder = Arrays.asList(2, 3, 4, 5, 6, 7, 1);
        } else if (weekStartOrDefault == 7) {
            this.dayOrder = Arrays.asList(7, 1, 2, 3, 4, 5, 6);
        }
    }

    public final void sortItems(List<MoodCount> list) {
        Collections.sort(list, new MoodDayComparator());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof StatisticsViewHolder) {
            StatisticsViewHolder statisticsViewHolder = (StatisticsViewHolder) baseViewHolder;
            MoodCount moodCount = this.moodCounts.get(position);
            statisticsViewHolder.countText.setText(String.valueOf(moodCount.getCount()));
            // A positive count gets one text colour and background pair, and zero gets the other.
            if (moodCount.getCount() > 0) {
                statisticsViewHolder.countText.setTextColor(ThemeAttrs.resolveA2fAttr(context));
                statisticsViewHolder.countText.setBackgroundResource(R.drawable.d2);
            } else {
                statisticsViewHolder.countText.setTextColor(ThemeAttrs.resolveCircleAddAttr(context));
                statisticsViewHolder.countText.setBackgroundResource(R.drawable.d1);
            }
            statisticsViewHolder.dayText.setText(this.dayNames.get(moodCount.getDay()));
            statisticsViewHolder.itemView.setOnClickListener(new StatisticsClickListener(this));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StatisticsViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.diary_statistics_adapter, viewGroup, false));
    }
}
