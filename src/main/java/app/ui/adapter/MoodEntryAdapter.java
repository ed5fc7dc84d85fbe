/*
 * Grid adapter for the mood icons of one pack. setPack replaces the items with the pack's entry
 * list. Each bind draws the entry's icon and attaches a fresh click listener holding that entry
 * and its position. A click reaches moodClickListener through MoodClickListener. MoodPackAdapter
 * fills this adapter through setItems, so pack can stay null there.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adapter.ItemListAdapter;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import editor.style.BaseViewHolder;

public class MoodEntryAdapter extends ItemListAdapter<MoodEntry> {
    public DecorationPagerAdapter.ItemClickListener<MoodEntry> moodClickListener;
    public MoodPack pack;

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        this.onBindViewHolder(holder, i);
    }

    public MoodPack getPack() {
        return this.pack;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (!(holder instanceof MoodViewHolder)) {
            return;
        }
        MoodEntry entry = this.items.get(position);
        MoodViewHolder moodViewHolder = (MoodViewHolder) holder;
        entry.showInImageViewDefault(moodViewHolder.icon);
        // A new listener is made on every bind, so a reused holder reports its current entry and
        // position, not the ones from before.
        moodViewHolder.itemView.setOnClickListener(new MoodClickListener(entry, position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mood_entry_adapter, parent, false);
        return new MoodViewHolder(view);
    }

    public void setPack(MoodPack pack) {
        this.pack = pack;
        // A null pack is stored, but the previous items are kept.
        if (pack != null) {
            this.setItems(pack.getMoodEntryList());
        }
    }

    public void setMoodClickListener(DecorationPagerAdapter.ItemClickListener<MoodEntry> moodClickListener) {
        this.moodClickListener = moodClickListener;
    }

    public class MoodViewHolder extends BaseViewHolder {
        public ImageView icon;

        public MoodViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.uk);
        }
    }

    /**
     * Reads moodClickListener when clicked, so it can be set after binding. A click is ignored
     * while it is null.
     */
    public class MoodClickListener implements View.OnClickListener {
        public final MoodEntry entry;
        public final int position;

        public MoodClickListener(MoodEntry entry, int position) {
            this.entry = entry;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (moodClickListener != null) {
                moodClickListener.onItemClick(this.entry, this.position);
            }
        }
    }
}
