/*
 * Drives a row of decoration tabs whose items are sticker packs or emoji packs. Both kinds are
 * held in one Object list and told apart by view type. Each bound cell gets a click listener
 * carrying its position and pack, which calls selectStickerPack or selectDecoration. Those methods
 * notify the SelectionListener, move selectedPosition and rebind the old and new cells, so a
 * single selection mark moves with the choice. selectPosition moves the mark from code without
 * calling the listener and also scrolls to it, while PromptManager state decides whether a cell
 * shows a dot.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.view.CirclePointMDView;

import java.util.ArrayList;
import java.util.List;

import cylelix.EmojiEntry;
import cylelix.EmojiPack;
import listener.SelectionListener;
import app.util.BitmapManager;
import app.util.PromptManager;
import app.util.UiUtils;

public class DecorationAdapter extends Adapter<ViewHolder> {
    public RecyclerView recyclerView;
    /**
     * Index of the item showing the selection mark; it starts at 0, so the first item is marked
     * before any click.
     */
    public int selectedPosition = 0;
    public SelectionListener listener;
    /**
     * A mixed list of StickerPackage and EmojiPack objects; getItemViewType checks each item's
     * class to pick the layout and the binding.
     */
    public List<Object> items = new ArrayList();

    public DecorationAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 100 marks a sticker pack, 101 an emoji pack and 0 anything else. onCreateViewHolder
        // gives type 0 the sticker pack layout, and onBindViewHolder binds nothing for it.
        if (this.items.get(position) instanceof StickerPackage) {
            return 100;
        }
        return this.items.get(position) instanceof EmojiPack ? 101 : 0;
    }

    /**
     * Moves the mark without telling the listener. For example, with 2 selected, selectPosition(5)
     * rebinds items 2 and 5 so the mark moves, then scrolls to 5. Calling it with the current
     * index does nothing.
     */
    public void selectPosition(int position) {
        if (this.selectedPosition != position) {
            int prevSelectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(prevSelectedPosition);
            notifyItemChanged(this.selectedPosition);
            // smoothScrollToPosition needs a layout manager, so the scroll is skipped until one is
            // attached.
            if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
                this.recyclerView.smoothScrollToPosition(this.selectedPosition);
            }
        }
    }

    public void selectStickerPack(int position, StickerPackage pack, View itemView) {
        // Runs whether or not position 0 is already selected. When markHintShown reports true,
        // item 0 is rebound so its tip dot, which depends on shouldShowTip("sticker"), is
        // evaluated again.
        if (position == 0 && PromptManager.markHintShown("sticker")) {
            notifyItemChanged(0);
        }
        if (this.selectedPosition != position) {
            // The listener hears about the new pack before the marks move; a click on the tab
            // already selected skips this whole block.
            if (this.listener != null) {
                this.listener.onPackSelected(position, pack);
            }
            int prevSelectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(prevSelectedPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void selectDecoration(int position, EmojiPack pack, View itemView) {
        if (this.selectedPosition != position) {
            if (this.listener != null) {
                this.listener.onPositionSelected(position);
            }
            // Only reached on a change of selection, so tapping the tab already selected does not
            // mark its pack as seen.
            PromptManager.markPackSeen(pack);
            int prevSelectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(prevSelectedPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items without notifying. The caller must trigger a rebind, because click
     * listeners keep the position they were bound with.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Set to false only for a non-premium pack; it decides whether the dot uses the highlight
        // color or the default color.
        boolean premium = true;
        if (101 == getItemViewType(position)) {
            DecorationViewHolder holder = (DecorationViewHolder) viewHolder;
            EmojiPack pack = (EmojiPack) this.items.get(position);
            // The first emoji of the pack decides how the tab is drawn.
            if (pack.getEmojis().size() > 0) {
                EmojiEntry emoji = (EmojiEntry) pack.getEmojis().get(0);
                // Here and below, 0 is View.VISIBLE and 8 is View.GONE. Image emojis show the icon
                // and hide the label.
                if (emoji.isResourceBased()) {
                    holder.icon.setVisibility(0);
                    holder.label.setVisibility(8);
                    // Without a cover name, the first emoji draws itself; with one, BitmapManager
                    // loads the cover name as a file or URL.
                    if (UiUtils.isNullOrBlank(pack.getCoverIconName())) {
                        emoji.loadImage(holder.icon);
                    } else {
                        BitmapManager.getInstance().displayFileOrUrl(MvpMDApp.getInstance(), pack.getCoverIconName(), null, null, holder.icon, null);
                    }
                } else if (position == 0) {
                    holder.icon.setVisibility(0);
                    holder.label.setVisibility(8);
                    holder.icon.setImageResource(R.drawable.emoji_smile);
                } else {
                    holder.icon.setVisibility(8);
                    holder.label.setVisibility(0);
                    String emojiCode = emoji.getCode();
                    holder.label.setText(emojiCode);
                    // With a blank code the label is hidden, the selection mark, click listener
                    // and dot are cleared, and the method returns.
                    if (UiUtils.isNullOrBlank(emojiCode)) {
                        holder.label.setVisibility(8);
                        holder.selectedMark.setVisibility(8);
                        holder.itemView.setOnClickListener(null);
                        holder.pointView.setVisibility(8);
                        return;
                    }
                }
            } else {
                // An empty pack only gets a blank label. The icon is hidden.
                holder.icon.setVisibility(8);
                holder.label.setVisibility(0);
                holder.label.setText("");
            }
            // Reached for every emoji pack except the blank-code case above.
            holder.selectedMark.setVisibility(this.selectedPosition == position ? 0 : 8);
            holder.itemView.setOnClickListener(new DecorationClickListener(this, position, pack));
            // The dot appears only while "new_emoji" is the current hint and the pack reports
            // isNewAndNamed. Otherwise it is hidden, which also clears it on recycled views.
            if (PromptManager.isCurrentHint("new_emoji") && pack.isNewAndNamed()) {
                holder.pointView.setVisibility(0);
                if (!pack.isPremium()) {
                    premium = false;
                }
                if (premium) {
                    holder.pointView.applyHighlightColor();
                } else {
                    holder.pointView.applyDefaultColor();
                }
            } else {
                holder.pointView.setVisibility(8);
            }
        } else if (100 == getItemViewType(position)) {
            PackViewHolder packHolder = (PackViewHolder) viewHolder;
            // Sticker packs draw their own cover into the cover view.
            StickerPackage pack = (StickerPackage) this.items.get(position);
            pack.showCoverInView(packHolder.cover);
            packHolder.itemView.setOnClickListener(new StickerPackClickListener(this, position, pack));
            packHolder.selectedMark.setVisibility(this.selectedPosition == position ? 0 : 8);
            // Only the first sticker tab can carry the tip dot, which is colored by whether the
            // pack is premium.
            if (position == 0 && PromptManager.shouldShowTip("sticker")) {
                packHolder.pointView.setVisibility(0);
                if (!pack.isPackPremium()) {
                    premium = false;
                }
                if (premium) {
                    packHolder.pointView.applyHighlightColor();
                } else {
                    packHolder.pointView.applyDefaultColor();
                }
            } else {
                packHolder.pointView.setVisibility(8);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (101 == viewType) {
            // 101 gets the emoji layout; every other view type, including 0, gets the sticker pack
            // layout.
            return new DecorationViewHolder(inflater.inflate(R.layout.decoration_adapter_1, parent, false));
        }
        return new PackViewHolder(inflater.inflate(R.layout.decoration_adapter_2, parent, false));
    }

    /**
     * Captures the position and pack at bind time, so a click reports the cell as it was last
     * bound.
     */
    public final class DecorationClickListener implements OnClickListener {
        private final int position;
        private final DecorationAdapter adapter;
        private final EmojiPack decoration;

        public DecorationClickListener(DecorationAdapter adapter, int position, EmojiPack decoration) {
            this.adapter = adapter;
            this.position = position;
            this.decoration = decoration;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.selectDecoration(this.position, this.decoration, view);
        }
    }

    /**
     * Holder for sticker pack cells: the cover image, the tip dot and the selection mark.
     */
    public static class PackViewHolder extends ViewHolder {
        public View selectedMark;
        public CirclePointMDView pointView;
        public ImageView cover;

        public PackViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.ez);
            this.pointView = (CirclePointMDView) itemView.findViewById(R.id.fk);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.qm);
            this.selectedMark = itemView.findViewById(R.id.q7);
            itemView.findViewById(R.id.qe);
        }
    }

    /**
     * Holder for emoji pack cells. After binding, at most one of the icon and the label is
     * visible, and both are gone for a blank emoji code.
     */
    public static class DecorationViewHolder extends ViewHolder {
        public View selectedMark;
        public CirclePointMDView pointView;
        public ImageView icon;
        public TextView label;

        public DecorationViewHolder(@NonNull View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.a71);
            this.icon = (ImageView) itemView.findViewById(R.id.pz);
            itemView.findViewById(R.id.qe);
            this.selectedMark = itemView.findViewById(R.id.q7);
            this.pointView = (CirclePointMDView) itemView.findViewById(R.id.fk);
        }
    }

    /**
     * Follows the same pattern as DecorationClickListener but routes the click to
     * selectStickerPack.
     */
    public final class StickerPackClickListener implements OnClickListener {
        private final DecorationAdapter adapter;
        private final int position;
        private final StickerPackage pack;

        public StickerPackClickListener(DecorationAdapter adapter, int position, StickerPackage pack) {
            this.adapter = adapter;
            this.position = position;
            this.pack = pack;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.selectStickerPack(this.position, this.pack, view);
        }
    }
}
