/*
 * Shows the emoji of one EmojiPack, one grid cell each. Image-based emoji are drawn through the
 * entry's own loader and the others as their text code. DecorationPagerAdapter swaps packs in with
 * setPage and installs the listener, and a tap on a cell reports the entry and its position to
 * that listener.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.adapterMD;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import app.util.UiUtils;
import cylelix.EmojiEntry;
import cylelix.EmojiPack;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
   public DecorationPagerAdapter.ItemClickListener<EmojiEntry> listener;
   public EmojiPack page;
   public ArrayList<EmojiEntry> emojis = new ArrayList();

   @Override
   public int getItemCount() {
      return this.emojis.size();
   }

   @Override
   public int getItemViewType(int position) {
      // A single view type, so every cell uses the same layout.
      return 1;
   }

   public void setListener(DecorationPagerAdapter.ItemClickListener<EmojiEntry> listener) {
      this.listener = listener;
   }

   public void setPage(EmojiPack page) {
      // Passing the same instance again does nothing, so rebinding a page whose pack is already
      // shown skips the copy and the full refresh. Changes inside that pack are not reloaded.
      if (this.page != page) {
         this.page = page;
         this.setEmojis(page.getEmojis());
         this.notifyDataSetChanged();
      }

   }

   /**
    * Copies the references into this adapter's own list, so later changes to the given list do not
    * affect it. It does not notify by itself.
    */
   public void setEmojis(List<EmojiEntry> emojis) {
      this.emojis.clear();
      this.emojis.addAll(emojis);
   }

   @Override
   public void onBindViewHolder(EmojiAdapter.EmojiViewHolder holder, final int position) {
      final EmojiEntry emoji = this.emojis.get(position);
      // The placeholder is hidden first, so a recycled cell that showed it before starts clean.
      holder.placeholder.setVisibility(View.GONE);
      if (emoji.isResourceBased()) {
         holder.image.setVisibility(View.VISIBLE);
         holder.label.setVisibility(View.GONE);
         emoji.loadImage(holder.image);
      } else {
         holder.image.setVisibility(View.GONE);
         holder.label.setVisibility(View.VISIBLE);
         String code = emoji.getCode();
         holder.label.setText(code);
         if (UiUtils.isNullOrBlank(code)) {
            // No usable code: show the placeholder and leave the item without a click listener.
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
         }
      }

      // The position is captured at bind time and passed on with the entry.
      holder.itemView.setOnClickListener(new EmojiAdapter.EmojiClickListener(emoji, position));
   }

   @NonNull
   @Override
   public EmojiAdapter.EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new EmojiAdapter.EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.decoration_emoji_adapter, parent, false));
   }

   public class EmojiClickListener implements View.OnClickListener {
      public final EmojiEntry emoji;
      public final int position;

      public EmojiClickListener(EmojiEntry emoji, int position) {
         this.emoji = emoji;
         this.position = position;
      }

      @Override
      public void onClick(View v) {
         DecorationPagerAdapter.ItemClickListener<EmojiEntry> listener = EmojiAdapter.this.listener;
         if (listener != null) {
            listener.onItemClick(this.emoji, this.position);
         }

      }
   }

   public class EmojiViewHolder extends RecyclerView.ViewHolder {
      public ImageView image;
      public TextView label;
      public TextView placeholder;

      public EmojiViewHolder(View view) {
         super(view);
         this.image = view.findViewById(R.id.qh);
         this.label = view.findViewById(R.id.qk);
         this.placeholder = view.findViewById(R.id.a80);
      }
   }
}
