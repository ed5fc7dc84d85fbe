/*
 * Shows achievements in a three-column RecyclerView grid, filled from the AchievementManager
 * singleton. The constructors call init, which reads the row limit and display mode from XML
 * attributes, builds the adapter and then calls loadAchievements. That method filters and orders
 * the manager's entries and hands them to the adapter. The adapter caps the visible count by the
 * row limit and looks up each entry's style when binding. Item clicks go through a per-item
 * listener to the OnAchievementClickListener registered on the grid, which may be set before or
 * after init.
 */
package diary.journal.daily.mood.diarywithlock.achievementMD.viewMD;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementEntry;
import app.achievement.AchievementManager;
import app.achievement.AchievementSet;
import achievementdef.AchievementStyle;
import app.util.ThemeUtils;
import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid that displays a list of achievements
 */
public class AchievementMDGridView extends RecyclerView {

    public AchievementAdapter adapter;
    public OnAchievementClickListener clickListener;
    public GridLayoutManager layoutManager;

    /**
     * 0 shows every eligible entry in manager order; 1 puts tracked or complete entries first (see
     * loadAchievements).
     */
    public int displayMode = 0;

    public AchievementMDGridView(Context context) {
        super(context);
        init(context, null);
    }

    public AchievementMDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reloads achievements data from manager
     */
    public void loadAchievements() {

        // Nothing is changed when the manager has no data, so the adapter keeps its previous list.
        AchievementSet achievementSet = AchievementManager.getInstance().getAchievementData();

        if (achievementSet != null) {
            List<AchievementEntry> entries = new ArrayList<>();
            if (displayMode == 1) {
                // show at most two tracked or complete achievements first, then the pending ones.
                List<AchievementEntry> pendingEntries = new ArrayList<>();
                List<AchievementEntry> achievementEntries = achievementSet.getEntries();
                if (achievementEntries != null) {
                    // Counts tracked or complete entries already placed at the front of the list.
                    int unlockedEntries = 0;
                    int maxDirect = 1;
                    for (AchievementEntry entry : achievementEntries) {
                        if (!entry.isSpecialType() && entry.isEnabled()) {
                            if (entry.isTrackable() || entry.isComplete()) {
                                // With maxDirect at 1 this passes for counts 0 and 1, so two
                                // entries get in. Further tracked or complete entries are dropped,
                                // not moved to the pending list.
                                if (unlockedEntries <= maxDirect) {
                                    entries.add(entry);
                                    unlockedEntries += 1;
                                }
                            } else {
                                pendingEntries.add(entry);
                            }
                        }
                    }
                    // Pending entries keep their manager order after the front entries.
                    entries.addAll(pendingEntries);
                }
            } else {
                List<AchievementEntry> achievementEntries = achievementSet.getEntries();
                if (achievementEntries != null) {
                    // skip special and disabled achievements
                    List<AchievementEntry> screenEntries = new ArrayList<>();
                    for (AchievementEntry entry : achievementEntries) {
                        if (!entry.isSpecialType() && entry.isEnabled()) {
                            screenEntries.add(entry);
                        }
                    }
                    entries.addAll(screenEntries);
                }
            }
            // Can only be null when init has not run yet.
            if (adapter != null)
                adapter.setAchievements(entries);
        }

    }

    public final void init(Context context, AttributeSet attrs) {

        // A null attrs (code-only constructor) yields the attribute defaults: maxRows -1 and
        // displayMode 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AchievementGridView);
        int maxRows = ta.getInteger(0, -1);
        displayMode = ta.getInteger(1, 0);
        ta.recycle();

        // The cap is three items per row: maxRows 2 gives 6 items. The default -1 gives -3, which
        // the adapter treats as no cap.
        adapter = new AchievementAdapter( (3 * maxRows));
        layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        adapter.setClickListener(clickListener);
        setAdapter(adapter);

        // Uses ViewUtils to turn off item animation for this grid.
        ViewUtils.disableItemAnimation(this);

        loadAchievements();
    }

    /**
     * Returns the capped count the grid actually shows, not the number of loaded entries.
     */
    public int getItemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * Stored on the grid and forwarded to the adapter, so clicks reach the listener whenever it is
     * set.
     */
    public void setOnAchievementClickListener(OnAchievementClickListener listener) {
        this.clickListener = listener;
        if (adapter != null) {
            adapter.setClickListener(listener);
        }
    }

    // -------------------------------------------------------------------------
    // Inner: ViewHolder
    // -------------------------------------------------------------------------

    public static class AchievementViewHolder extends ViewHolder {

        public ImageView icon;
        public TextView titleView;
        public TextView badgeView;
        public View lockView;

        /**
         * Looks up the four child views once per inflated item so that binding does not search
         * again.
         */
        public AchievementViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.b2);
            titleView = itemView.findViewById(R.id.b6);
            badgeView = itemView.findViewById(R.id.b4);
            lockView = itemView.findViewById(R.id.b5);
        }

    }

    // -------------------------------------------------------------------------
    // Inner: Adapter
    // -------------------------------------------------------------------------

    public static class AchievementAdapter extends RecyclerView.Adapter<AchievementViewHolder> {

        public OnAchievementClickListener clickListener;
        public List<AchievementEntry> achievements = new ArrayList<>();
        /**
         * Resolved again from the item's theme on every bind, so they follow the current theme.
         */
        public int checkedColor, uncheckedColor;
        /**
         * A value of zero or below means no limit.
         */
        public int maxCount;

        public AchievementAdapter(int maxCount) {
            this.maxCount = maxCount;
        }

        @Override
        public int getItemCount() {
            int count = achievements.size();
            // With count 10 and maxCount 6 this returns 6; with maxCount -3 it returns 10.
            if (maxCount <= 0)
                return count;
            else
                return Math.min(count, maxCount);
        }

        public void setClickListener(OnAchievementClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not alter
         * the grid. A null list empties the grid.
         */
        public void setAchievements(List<AchievementEntry> achievements) {
            this.achievements.clear();
            if (achievements != null) {
                this.achievements.addAll(achievements);
            }
            notifyDataSetChanged();
        }

        @Override
        public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AchievementViewHolder(
                    inflater.inflate(R.layout.achievement_grid_view, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(AchievementViewHolder holder, int position) {

            // Positions stay within achievements because getItemCount never exceeds its size.
            AchievementEntry entry = achievements.get(position);
            AchievementStyle def = AchievementManager.getInstance().findAchievementDef(entry.getAchieveId());
            // Recycled holders may still show the badge and lock from an earlier item, so both are
            // hidden before binding.
            holder.badgeView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.GONE);
            Context context = holder.itemView.getContext();
            // only bind if everything is available.
            if (def != null && context != null) {
                int uncheckedThemeColor = ThemeUtils.resolveResourceId(context.getTheme(), R.attr.a2j);
                int checkedThemeColor = ThemeUtils.resolveResourceId(context.getTheme(), R.attr.a2f);
                uncheckedColor = ContextCompat.getColor(context, uncheckedThemeColor);
                checkedColor = ContextCompat.getColor(context, checkedThemeColor);

                boolean trackingProgress = entry.isTrackable();

                // Trackable or complete entries show the unlocked badge and use the colour read
                // from the a2j attribute. The others show the locked badge and use the colour from
                // a2f.
                holder.icon.setImageResource(trackingProgress || entry.isComplete() ? def.getUnlockedBadgeRes() : def.getLockedBadgeRes());
                holder.titleView.setText(def.getTitleRes());
                // the title color depends on whether the achievement is achieved or tracking progress
                holder.titleView.setTextColor(trackingProgress || entry.isComplete() ? uncheckedColor : checkedColor);
                
                if (trackingProgress) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.lockView.setVisibility(View.VISIBLE);
                    // The badge reads "V" followed by the entry's step, for example "V3", tinted
                    // with the style's colour.
                    holder.badgeView.setText("V" + entry.getStep());
                    holder.badgeView.getBackground().setTint(def.getColor());
                }
            }

            // A new listener is created on each bind so that it carries the bound entry. The style
            // passed on is null when no definition was found.
            holder.itemView.setOnClickListener(new AchievementClickListener(entry, def));
        }

        public class AchievementClickListener implements OnClickListener {
            public final AchievementEntry achievement;
            public final AchievementStyle style;

            public AchievementClickListener(AchievementEntry achievement, AchievementStyle style) {
                this.achievement = achievement;
                this.style = style;
            }

            @Override
            public void onClick(View v) {
                // Reads the adapter's current listener at click time, so a listener set after
                // binding still receives clicks.
                if (clickListener != null) {
                    clickListener.onAchievementClick(achievement, style);
                }
            }
        }

    }

    // -------------------------------------------------------------------------
    // Inner: Listener
    // -------------------------------------------------------------------------

    public interface OnAchievementClickListener {
        void onAchievementClick(AchievementEntry achievement, AchievementStyle style);
    }

}
