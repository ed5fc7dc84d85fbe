/*
 * Lists the stickers of one StickerPackage as grid cells whose layout follows each entry's type.
 * An optional full-width feedback footer follows the last sticker, and an optional header sits at
 * position 0. setPack loads every sticker or only the downloaded ones, depending on showThumb.
 * Taps on image stickers travel through StickerClickListener and onStickerClick to the listener
 * set by the owner. A footer tap opens an email carrying the app version, SDK level and device
 * model.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.adapterMD;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import editor.style.BaseActivity;
import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.LocaleUtils;
import app.util.ViewUtils;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

   public DecorationPagerAdapter.ItemClickListener<StickerEntry> listener;
   public StickerPackage pack;
   public ArrayList<StickerEntry> stickers = new ArrayList();
   public boolean hasHeader;
   public boolean showThumb;
   public Context context;

   @Override
   public int getItemCount() {
      int count = this.stickers.size();
      // For example, 12 stickers in a free or unlocked pack give 13 rows, 12 stickers in a locked
      // premium pack give 12, and an empty list gives 0 either way.
      StickerPackage pack = this.pack;
      // One extra footer row (feedback link) unless the pack is still locked.
      return (pack == null || !pack.isPackPremium() || AppPrefs.isAlwaysEnabled() || AchievementManager.getInstance().isStickerUnlocked(this.pack.getPackId())) && count > 0 ? count + 1 : count;
   }

   @Override
   public int getItemViewType(int position) {
      // Sticker positions take the entry's own type, and the index just past the list is the
      // footer, type 3.
      if (position < this.stickers.size()) {
         StickerEntry entry = this.stickers.get(position);
         return entry.getType();
      } else {
         return 3;
      }
   }

   public void onStickerClick(StickerEntry sticker, int position, View view) {
      DecorationPagerAdapter.ItemClickListener<StickerEntry> listener = this.listener;
      if (listener != null) {
         listener.onItemClick(sticker, position);
      }

   }

   public void setListener(DecorationPagerAdapter.ItemClickListener<StickerEntry> listener) {
      this.listener = listener;
   }

   public boolean isFooter(int position) {
      // True for the index just past the last sticker, whether or not getItemCount includes the
      // footer. The grid's span lookup uses it.
      return position == this.stickers.size();
   }

   @Override
   public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, int position) {
      // The header applies only when hasHeader is true, and DecorationPagerAdapter builds this
      // adapter with it false.
      if (this.hasHeader && position == 0) {
         holder.thumb.setVisibility(View.GONE);
         holder.premiumBadge.setVisibility(View.GONE);
         holder.label.setVisibility(View.GONE);
         holder.headerView.setVisibility(View.VISIBLE);
      } else {
         // The header view is hidden on every non-header bind, so a recycled cell never keeps it.
         ViewUtils.setVisibilitySafe(holder.headerView, 8);
         int viewType = this.getItemViewType(position);
         if (viewType == 1) {
            holder.thumb.setVisibility(View.GONE);
            holder.premiumBadge.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            if (position < this.stickers.size()) {
               StickerEntry entry = this.stickers.get(position);
            }
         } else if (viewType == 2) {
            // Image stickers: showThumb picks the thumbnail or the full image, and the premium
            // badge follows the entry. This is the only branch that leaves a click listener on the
            // cell.
            holder.thumb.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
            if (position < this.stickers.size()) {
               StickerEntry entry = this.stickers.get(position);
               if (this.showThumb) {
                  entry.showThumbInImageView(holder.thumb);
               } else {
                  entry.showInImageView(holder.thumb);
               }

               holder.premiumBadge.setVisibility(entry.isStickerPremium() ? View.VISIBLE : View.GONE);
               holder.itemView.setOnClickListener(new StickerAdapter.StickerClickListener(this, entry, position));
               return;
            }
         } else {
            if (viewType != 3) {
               return;
            }

            // Footer: the feedback string is underlined over its whole length. Any exception here
            // is caught, and the footer keeps its inflated text.
            try {
               String feedbackString = this.context.getString(R.string.if_);
               SpannableString feedbackSpan = new SpannableString(feedbackString);
               feedbackSpan.setSpan(new UnderlineSpan(), 0, feedbackString.length(), 0);
               holder.feedbackLink.setText(feedbackSpan);
               holder.feedbackLink.setOnClickListener(new StickerAdapter.StickerFeedbackClickListener());
            } catch (Exception exception) {
            }
         }

         // Clears any listener left on a recycled cell, so text cells and the footer row are not
         // clickable as a whole.
         holder.itemView.setOnClickListener((View.OnClickListener)null);
      }

   }

   @NonNull
   @Override
   public StickerAdapter.StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      StickerAdapter.StickerViewHolder holder;
      // Type 3 (footer) and type 2 (image) each have their own layout, and every other type,
      // including 1, uses the third.
      if (viewType == 3) {
         holder = new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.decoration_sticker_adapter_1, parent, false));
      } else if (viewType == 2) {
         holder = new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.decoration_sticker_adapter_2, parent, false));
      } else {
         holder = new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.decoration_sticker_adapter_3, parent, false));
      }

      return holder;
   }

   @Override
   public void onViewRecycled(@NonNull StickerAdapter.StickerViewHolder holder) {
      super.onViewRecycled(holder);
      if (holder != null && holder.thumb != null) {
         // Glide is tied to the application rather than to an activity. Clearing cancels a pending
         // load, so a recycled cell does not show an old sticker.
         Glide.with(MvpMDApp.getInstance()).clear(holder.thumb);
      }

   }

   public void setPack(StickerPackage pack) {
      // Null is ignored and the same instance does nothing, so only a new pack replaces the list
      // and refreshes. With showThumb false, only downloaded stickers are listed.
      if (pack != null) {
         if (this.pack != pack) {
            this.stickers.clear();
            this.pack = pack;
            this.stickers.addAll(this.showThumb ? pack.getStickerList() : pack.getDownloadedStickerList());
            this.notifyDataSetChanged();
         }

      }
   }


   public StickerAdapter(Context context, boolean hasHeader, boolean showThumb) {
      this.hasHeader = hasHeader;
      this.showThumb = showThumb;
      this.context = context;
   }


   public static class StickerViewHolder extends RecyclerView.ViewHolder {
      public ImageView thumb;
      public TextView label;
      public View premiumBadge;
      public View headerView;
      public TextView feedbackLink;


      public StickerViewHolder(View view) {
         super(view);
         this.thumb = view.findViewById(R.id.q3);
         this.label = view.findViewById(R.id.a5r);
         this.premiumBadge = view.findViewById(R.id.qm);
         this.headerView = view.findViewById(R.id.a80);
         this.feedbackLink = view.findViewById(R.id.a1u);
      }
   }

   public final class StickerClickListener implements View.OnClickListener {
      private final StickerAdapter adapter;
      private final StickerEntry sticker;
      private final int position;

      public StickerClickListener(StickerAdapter adapter, StickerEntry sticker, int position) {
         this.adapter = adapter;
         this.sticker = sticker;
         this.position = position;
      }

      @Override
      public final void onClick(View view) {
         this.adapter.onStickerClick(this.sticker, this.position, view);
      }
   }

   public class StickerFeedbackClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         // Does nothing until a pack has been set.
         if (StickerAdapter.this.pack != null) {
            BaseActivity.sendEmail(StickerAdapter.this.context, "MyDiary_sticker_Feedback (" + LocaleUtils.getVersionName(StickerAdapter.this.context) + ", " + Build.VERSION.SDK_INT + ", " + Build.MODEL + ")");
         }

      }
   }
}
