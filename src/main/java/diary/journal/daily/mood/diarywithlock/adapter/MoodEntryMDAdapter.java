/*
 * Shows the mood images of one MoodPack and reports taps on them. setMoodPack stores the pack and
 * loads its entry list through setItems. Each bind draws the entry with its default image and
 * attaches a click listener that forwards the entry and its bind-time position to listener.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;

import adapter.ItemListAdapter;

import editor.style.BaseViewHolder;

public class MoodEntryMDAdapter extends ItemListAdapter<MoodEntry> {
    public Context context;
    public MoodPack moodPack;
    /**
     * Optional; taps are ignored while it is null.
     */
    public DecorationPagerAdapter.ItemClickListener<MoodEntry> listener;

    @Override
    public void bindItem(@NonNull BaseViewHolder baseViewHolder, int i) {
        onBindViewHolder(baseViewHolder, i);
    }

    /**
     * Returns the pack last passed to setMoodPack, null included.
     */
    public MoodPack getMoodPack() {
        return this.moodPack;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int i) {
        if (baseViewHolder instanceof MoodViewHolder) {
            MoodViewHolder moodViewHolder = (MoodViewHolder) baseViewHolder;
            MoodEntry moodEntry = (MoodEntry) this.items.get(i);
            moodEntry.showInImageViewDefault(moodViewHolder.moodImage);
            // A new listener on each bind captures this entry and position, replacing the one left
            // from the holder's previous item.
            moodViewHolder.itemView.setOnClickListener(new EntryClickListener(moodEntry, i));
        }
    }

    public class EntryClickListener implements View.OnClickListener {
        public final int position;
        public final MoodEntry entry;

        public EntryClickListener(MoodEntry presetMoodEntry, int i) {
            this.entry = presetMoodEntry;
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            if (MoodEntryMDAdapter.this.listener != null) {
                MoodEntryMDAdapter.this.listener.onItemClick(this.entry, this.position);
            }
        }
    }

    public void setListener(DecorationPagerAdapter.ItemClickListener<MoodEntry> listener2) {
        this.listener = listener2;
    }

    public MoodEntryMDAdapter(Context context2) {
        this.context = context2;
    }

    /**
     * A null pack is stored but leaves the current items in place, so getMoodPack can return null
     * while the earlier pack's moods are still shown.
     */
    public void setMoodPack(MoodPack moodPack2) {
        this.moodPack = moodPack2;
        if (moodPack2 != null) {
            setItems(moodPack2.getMoodEntryList());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MoodViewHolder(this, LayoutInflater.from(this.context).inflate(R.layout.mood_entry_adapter, viewGroup, false));
    }

    public class MoodViewHolder extends BaseViewHolder {
        public ImageView moodImage;

        public MoodViewHolder(MoodEntryMDAdapter moodEntryAdapter, View view) {
            super(view);
            this.moodImage = (ImageView) view.findViewById(R.id.uk);
        }
    }

}
