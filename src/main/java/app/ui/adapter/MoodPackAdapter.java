/*
 * Lists mood packs as rows. Each row has a radio button, a title, an update dot and a five-column
 * grid of the pack's moods, and the rows act as one radio group. The lasting selection is each
 * MoodPack's checked flag. checkedBox tracks the RadioButton currently shown checked, and every
 * button's tag holds its adapter position. setPacks seeds the flags from the saved mood style.
 * onBindViewHolder keeps checkedBox in step as buttons are reused. PackCheckChangeListener moves
 * the check and reports the new pack. PackTouchListener lets packSelectionListener intercept
 * touches on a row.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPrefs;
import app.util.PromptManager;
import app.util.UiUtils;
import editor.style.BaseActivity;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.view.CirclePointMDView;
import diary.journal.daily.mood.diarywithlock.view.VipMDContainer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MoodPackAdapter extends RecyclerView.Adapter<MoodPackAdapter.PackViewHolder> {
    public DecorationPagerAdapter.ItemClickListener<MoodPack> packClickListener;
    public PackSelectionListener packSelectionListener;
    public List<MoodPack> packs = new ArrayList<>();
    /**
     * The button of the checked row, or null while that row is off screen or not yet bound.
     */
    public CompoundButton checkedBox = null;
    public DecimalFormat formatter = new DecimalFormat("00");
    public CompoundButton.OnCheckedChangeListener checkChangeListener = new PackCheckChangeListener();

    @Override
    public int getItemCount() {
        return this.packs.size();
    }

    public void setPackSelectionListener(PackSelectionListener packListener) {
        this.packSelectionListener = packListener;
    }

    public void setPackClickListener(DecorationPagerAdapter.ItemClickListener<MoodPack> packListener) {
        this.packClickListener = packListener;
    }

    /**
     * Updates only the flags and the list. It does not call notifyDataSetChanged, so rows already
     * shown change only after a later refresh.
     */
    public void setPacks(List<MoodPack> moodPacks) {
        String currentStyle = AppPrefs.getMoodStyle();
        // With no saved style, the first pack is checked; an empty list leaves nothing checked.
        if (UiUtils.isNullOrBlank(currentStyle)) {
            for (MoodPack pack : moodPacks) {
                pack.setChecked(false);
            }
            if (moodPacks.size() > 0) {
                moodPacks.get(0).setChecked(true);
            }
        } else {
            // With a saved style, only the pack whose name equals it is checked. If none matches,
            // no pack is checked.
            for (MoodPack pack : moodPacks) {
                if (currentStyle.equals(pack.getPackName()))
                    pack.setChecked(true);
                else
                    pack.setChecked(false);
            }
        }

        this.packs.clear();
        this.packs.addAll(moodPacks);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        // The listener is removed before setChecked below, so checking a button during binding is
        // not reported as a user click.
        holder.radioButton.setOnCheckedChangeListener(null);
        MoodPack pack = this.packs.get(position);
        // If a reused button was the tracked one but now shows an unchecked pack, checkedBox is
        // cleared. Otherwise a later click would uncheck a button that now belongs to another
        // pack.
        if (pack.isChecked()) {
            checkedBox = holder.radioButton;
        } else if (checkedBox == holder.radioButton) {
            checkedBox = null;
        }
        // PackCheckChangeListener reads this position back from the tag.
        holder.radioButton.setTag(position);
        holder.radioButton.setChecked(pack.isChecked());
        holder.radioButton.setOnCheckedChangeListener(checkChangeListener);
        // Both branches give a string resource id.
        holder.title.setText(pack.isPremium()?pack.getProIndex(): R.string.jx);
        // show update indicator
        if (PromptManager.isCurrentHint("new_mood")
                && pack.isPackUpdateAndNoShow()) {
            // The dot is shown only while the "new_mood" hint is current and the pack is flagged
            // as updated and not yet shown. Premium packs use the highlight colour.
            holder.pageIndicator.setVisibility(View.VISIBLE);
            if (pack.isPremium()) {
                holder.pageIndicator.applyHighlightColor();
            } else {
                holder.pageIndicator.applyDefaultColor();
            }
        } else {
            holder.pageIndicator.setVisibility(View.GONE);
        }
        // Holders are reused across packs, so the nested grid is refilled with this pack's entries
        // on every bind.
        holder.moodAdapter.setItems(pack.getMoodEntryList());
        holder.moodAdapter.notifyDataSetChanged();
        // A new listener per bind ties the container to the pack it now shows.
        holder.container.setInterceptActionListener(new PackTouchListener(pack));
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.mood_style_adapter, parent, false);
        return new PackViewHolder(view, context);
    }

    @Override
    public void onViewRecycled(PackViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaching the listener keeps a recycled button's later state changes out of the
        // selection.
        if (holder != null) {
            holder.radioButton.setOnCheckedChangeListener(null);
        }
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        public VipMDContainer container;
        public TextView title;
        public RadioButton radioButton;
        public RecyclerView packRecycler;
        public MoodEntryAdapter moodAdapter;
        public CirclePointMDView pageIndicator;

        public PackViewHolder(View view, Context context) {
            super(view);
            // The layout root must be a VipMDContainer, or this cast throws.
            this.container = (VipMDContainer) view;
            this.title = view.findViewById(R.id.ui);
            this.radioButton = view.findViewById(R.id.uh);
            // The hosting context must be a BaseActivity, or this cast throws ClassCastException.
            BaseActivity setting = (BaseActivity) context;
            // An accent of 0 keeps the default tint. Otherwise unchecked buttons use the theme
            // colour from R.attr.g1 and checked buttons use the accent.
            if (setting.accentColor != 0) {
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                }, new int[]{
                        UiUtils.getColorAttr(context, R.attr.g1),
                        setting.accentColor
                });
                this.radioButton.setButtonTintList(colorStateList);
            }
            this.packRecycler = view.findViewById(R.id.ue);
            this.moodAdapter = new MoodEntryAdapter();
            this.packRecycler.setLayoutManager(new GridLayoutManager(context, 5));
            this.packRecycler.setAdapter(this.moodAdapter);
            this.pageIndicator = view.findViewById(R.id.fk);
        }
    }

    public class PackCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag is set in onBindViewHolder, so this listener must only be attached to bound
            // buttons.
            int currentPosition = (Integer) compoundButton.getTag();
            int checkedPos = -1;
            if (checkedBox == null) {
                checkedBox = compoundButton;
            } else {
                checkedPos = (Integer) checkedBox.getTag();
                if (checkedPos != currentPosition) {
                    // If the old button still has this listener, this call enters the listener
                    // again with isChecked false. That nested call only clears that pack's flag.
                    checkedBox.setChecked(false);
                    checkedBox = compoundButton;
                }
            }
            // Position checks guard against tags left over from a list that has since shrunk.
            if (checkedPos >= 0 && checkedPos < packs.size()) {
                packs.get(checkedPos).setChecked(checkedBox.isChecked());
            }
            if (currentPosition >= 0 && currentPosition < packs.size()) {
                packs.get(currentPosition).setChecked(compoundButton.isChecked());
            }
            // Only a check is reported. For example, if pack 0 was checked and row 2 is checked,
            // the loop leaves pack 2 as the only checked pack and then reports it with position 2.
            if (isChecked) {
                // update selection state
                MoodPack clickedPack = null;
                for (int i = 0; i < packs.size(); i++) {
                    if (i == currentPosition) {
                        clickedPack = packs.get(i);
                        clickedPack.setChecked(true);
                    } else {
                        packs.get(i).setChecked(false);
                    }
                }
                packClickListener.onItemClick(clickedPack, currentPosition);
            }
        }
    }

    public class PackTouchListener implements VipMDContainer.InterceptActionListener {
        public final MoodPack pack;

        public PackTouchListener(MoodPack pack) {
            this.pack = pack;
        }

        /**
         * Returns the selection listener's answer to the container, and false when no listener is
         * set.
         */
        @Override
        public boolean onIntercept(float x, float y) {
            if (packSelectionListener != null) {
                return packSelectionListener.onPackSelected(pack);
            }
            return false;
        }

    }
    public interface PackSelectionListener {
        boolean onPackSelected(MoodPack pack);
    }
}
