/*
 * Feeds a list of decoration pages from a mixed item list. Each StickerPackage becomes a
 * four-column sticker grid with download, progress and premium controls, and every other item is
 * shown as an EmojiPack in a seven-column grid. Each page holder owns its own inner StickerAdapter
 * or EmojiAdapter, whose item taps come back here through ItemClickListener. Locked items open the
 * premium screen through host, and unlocked ones reach the DecorationListener callback.
 * StickerDownloadCallback, obtained from createDownloadCallback, turns download events into flag
 * changes on the matching pack and then rebinds.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.adapterMD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import editor.style.BaseActivity;
import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.ViewUtils;
import cylelix.EmojiEntry;
import cylelix.EmojiPack;
import listener.DecorationListener;

import java.util.ArrayList;
import java.util.List;

public class DecorationPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Receives selections and pack actions. Every use is null-checked, so these events are dropped
    * until setCallback is called.
    */
   public DecorationListener callback;
   /**
    * Passed to BaseActivity.openPremiumScreen on every locked tap, so set it through setHost
    * before such taps can happen.
    */
   public BaseActivity host;
   /**
    * Holds StickerPackage and EmojiPack entries only. Any other type falls into the emoji branch
    * and fails the EmojiPack cast in onBindViewHolder.
    */
   public List<Object> items = new ArrayList();
   public Context context;
   /**
    * Read once in the constructor from whether AppPrefs.getVsTimeStartMillis() is below zero. It
    * only chooses which of the two premium markers a locked pack shows, and a later pref change is
    * seen only by a new adapter.
    */
   public boolean showPremiumLock;

   public DecorationPagerAdapter(Context context) {
      this.context = context;
      this.showPremiumLock = AppPrefs.getVsTimeStartMillis() < 0L;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      // 2 selects the sticker pack page and 1 everything else. createViewHolder and
      // onBindViewHolder branch on these same numbers.
      return this.items.get(position) instanceof StickerPackage ? 2 : 1;
   }

   /**
    * Each page holder gets its inner adapter and grid once, here. Later binds only swap content
    * through setPage or setPack, so scrolling never rebuilds an inner adapter.
    */
   public final RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent) {
      RecyclerView.ViewHolder viewHolder;
      if (viewType == 1) {
         View view = LayoutInflater.from(this.context).inflate(R.layout.decoration_page_adapter_1, parent, false);
         DecorationPagerAdapter.EmojiPageViewHolder emojiPageViewHolder = new DecorationPagerAdapter.EmojiPageViewHolder(view);
         RecyclerView emojiRecycler = (RecyclerView)view.findViewById(R.id.h7);
         emojiPageViewHolder.emojiRecycler = emojiRecycler;
         EmojiAdapter emojiAdapter = new EmojiAdapter();
         emojiRecycler.setAdapter(emojiAdapter);
         emojiPageViewHolder.emojiAdapter = emojiAdapter;
         // Seven emoji per row.
         emojiRecycler.setLayoutManager(new GridLayoutManager(this.context, 7));
         viewHolder = emojiPageViewHolder;
      } else {
         DecorationPagerAdapter.StickerPackViewHolder stickerPackViewHolder = new DecorationPagerAdapter.StickerPackViewHolder(LayoutInflater.from(this.context).inflate(R.layout.decoration_page_adapter_2, parent, false));
         // No header row and no thumbnails, so the inner adapter lists only the pack's downloaded
         // stickers.
         StickerAdapter adapter = new StickerAdapter(this.context, false, false);
         stickerPackViewHolder.stickerAdapter = adapter;
         stickerPackViewHolder.recyclerView.setAdapter(adapter);
         // Four columns. The span lookup reads this holder's adapter so that the footer can span
         // all four.
         GridLayoutManager stickerLayoutManager = new GridLayoutManager(this.context, 4);
         stickerLayoutManager.setSpanSizeLookup(new DecorationPagerAdapter.StickerSpanSizeLookup(stickerPackViewHolder));
         stickerPackViewHolder.recyclerView.setLayoutManager(stickerLayoutManager);
         viewHolder = stickerPackViewHolder;
      }

      return viewHolder;
   }

   public StickerPackManager.PackDownloadCallback<StickerPackage> createDownloadCallback() {
      return new DecorationPagerAdapter.StickerDownloadCallback();
   }

   public void setHost(BaseActivity host) {
      this.host = host;
   }

   public void setCallback(DecorationListener callback) {
      this.callback = callback;
   }

   public void onDownloadProgress(String packId) {
      // Finds the listed pack by equality with a fresh StickerPackage built from the id. If
      // nothing matches, indexOf gives -1 and only the log line runs.
      int indexOf = this.items.indexOf(new StickerPackage(packId));
      if (indexOf != -1) {
         StickerPackage pack = (StickerPackage)this.items.get(indexOf);
         pack.setProgress(0);
         pack.setDownloading(true);
         // Rebinds just this page, which now shows the progress view instead of the download
         // button.
         this.notifyItemChanged(indexOf);
      }

      ResourceMDManager.log("DecorationPagerAdapter", "fragment notifyDownloadProgress indexOf = " + indexOf);
   }

   public void onDownloadFinished(String packId, boolean success) {
      int indexOf = this.items.indexOf(new StickerPackage(packId));
      if (indexOf != -1) {
         StickerPackage pack = (StickerPackage)this.items.get(indexOf);
         pack.setDownloading(false);
         if (success) {
            // Downloaded plus status 0 make the next bind show the sticker grid. On failure
            // downloaded stays false, so the download button comes back.
            pack.setDownloaded(true);
            pack.setStatus(0);
         } else {
            ViewUtils.showToastSafe(this.context, R.string.f5);
         }

         // Rebinds every page, not only the finished one.
         this.notifyDataSetChanged();
      }

      ResourceMDManager.log("DecorationPagerAdapter", "fragment notifyDownloadFinish indexOf = " + indexOf + " ;success = " + success);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int itemViewType = this.getItemViewType(position);
      boolean locked;
      if (2 == itemViewType) {
         StickerPackage stickerPackage = (StickerPackage)this.items.get(position);
         DecorationPagerAdapter.StickerPackViewHolder stickerHolder = (DecorationPagerAdapter.StickerPackViewHolder)holder;
         // Locked only when all three hold: the pack is premium, AppPrefs.isAlwaysEnabled() is
         // false, and AchievementManager has not unlocked this pack id. For example, a premium
         // pack unlocked by an achievement is not locked even without isAlwaysEnabled.
         locked = stickerPackage.isPackPremium() && !AppPrefs.isAlwaysEnabled() && !AchievementManager.getInstance().isStickerUnlocked(stickerPackage.getPackId());
         if (stickerPackage.isDownloaded()) {
            stickerHolder.downloadButton.setVisibility(View.GONE);
            stickerHolder.progressView.setVisibility(View.GONE);
            stickerHolder.recyclerView.setVisibility(View.VISIBLE);
            stickerHolder.stickerAdapter.setPack(stickerPackage);
            // The lock flag is captured in the listener at bind time, so a later unlock takes
            // effect only after this page is rebound.
            stickerHolder.stickerAdapter.setListener(new DecorationPagerAdapter.StickerEntryClickListener(this, locked));
         } else {
            // Not downloaded yet, so the grid is hidden. The downloading flag set by
            // onDownloadProgress picks the progress view over the download button.
            stickerHolder.recyclerView.setVisibility(View.GONE);
            if (stickerPackage.isDownloading()) {
               stickerHolder.progressView.setVisibility(View.VISIBLE);
               stickerHolder.downloadButton.setVisibility(View.GONE);
            } else {
               stickerHolder.progressView.setVisibility(View.GONE);
               stickerHolder.downloadButton.setVisibility(View.VISIBLE);
            }
         }

         // Set on every bind. The listener itself checks at click time that the button is still
         // visible.
         stickerHolder.downloadButton.setOnClickListener(new DecorationPagerAdapter.PackDownloadClickListener(stickerHolder, stickerPackage));
         if (locked) {
            // Only one marker shows: showPremiumLock true shows the label and hides the badge, and
            // false does the opposite.
            stickerHolder.premiumBadge.setVisibility(this.showPremiumLock ? View.GONE : View.VISIBLE);
            stickerHolder.premiumLabel.setVisibility(this.showPremiumLock ? View.VISIBLE : 8);
         } else {
            stickerHolder.premiumBadge.setVisibility(8);
            stickerHolder.premiumLabel.setVisibility(8);
         }

         // These two views open the premium screen whether or not the pack is locked.
         DecorationPagerAdapter.PremiumClickListener premiumClk = new DecorationPagerAdapter.PremiumClickListener(stickerPackage);
         stickerHolder.clickArea.setOnClickListener(premiumClk);
         stickerHolder.premiumBadge.setOnClickListener(premiumClk);
         // A tap on the feedback view reports this pack to the callback through onPackageChanged.
         stickerHolder.feedbackView.setOnClickListener(new DecorationPagerAdapter.PackClickListener(stickerPackage));
      } else if (1 == this.getItemViewType(position)) {
         EmojiPack page = (EmojiPack)this.items.get(position);
         DecorationPagerAdapter.EmojiPageViewHolder emojiHolder = (DecorationPagerAdapter.EmojiPageViewHolder)holder;
         emojiHolder.emojiAdapter.setPage(page);
         // Emoji pages skip the achievement check that sticker packs use: premium and not
         // isAlwaysEnabled is enough to lock them.
         locked = page.isPremium() && !AppPrefs.isAlwaysEnabled();
         emojiHolder.emojiAdapter.setListener(new DecorationPagerAdapter.EmojiItemClickListener(locked));
         if (locked) {
            emojiHolder.titleView.setVisibility(View.VISIBLE);
         } else {
            emojiHolder.titleView.setVisibility(View.GONE);
         }

         // The title view shows only on locked pages, and a tap on it opens the premium screen.
         emojiHolder.titleView.setOnClickListener(new DecorationPagerAdapter.EmojiPageClickListener(page));
      }

   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return this.createViewHolder(viewType, parent);
   }

   /**
    * Reached through StickerEntryClickListener. A locked tap goes to the premium screen and never
    * reaches the callback, even when one is set.
    */
   public void onEntryClicked(boolean locked, StickerEntry sticker, int position) {
      if (locked) {
         BaseActivity.openPremiumScreen(this.host, "sticker", 1005);
      } else if (this.callback != null) {
         this.callback.onStickerSelected(sticker);
      }

   }

   /**
    * Copies the entries into the adapter's own list. It does not notify, so the caller must call
    * notifyDataSetChanged afterwards.
    */
   public void setItems(List<Object> items) {
      this.items.clear();
      this.items.addAll(items);
   }

   public static class StickerPackViewHolder extends RecyclerView.ViewHolder {
      public View downloadButton;
      public View progressView;
      public View premiumLabel;
      public View premiumBadge;
      public StickerAdapter stickerAdapter;
      public View feedbackView;
      public RecyclerView recyclerView;
      public View clickArea;

      public StickerPackViewHolder(View view) {
         super(view);
         this.recyclerView = view.findViewById(R.id.hc);
         // Item animation is switched off on the inner sticker grid.
         ViewUtils.disableItemAnimation(this.recyclerView);
         this.progressView = view.findViewById(R.id.h8);
         this.downloadButton = view.findViewById(R.id.ha);
         this.premiumBadge = view.findViewById(R.id.a1x);
         this.premiumLabel = view.findViewById(R.id.a2p);
         this.clickArea = view.findViewById(R.id.a1z);
         this.feedbackView = view.findViewById(R.id.a2q);
      }
   }

   /**
    * Bridges the inner StickerAdapter to onEntryClicked, with the lock state fixed when the page
    * was bound.
    */
   public final class StickerEntryClickListener implements DecorationPagerAdapter.ItemClickListener<StickerEntry> {
      private final DecorationPagerAdapter adapter;
      private final boolean locked;

      public StickerEntryClickListener(DecorationPagerAdapter adapter, boolean locked) {
         this.adapter = adapter;
         this.locked = locked;
      }

      @Override
      public final void onItemClick(StickerEntry item, int position) {
         this.adapter.onEntryClicked(this.locked, item, position);
      }
   }

   // Full-width span for the feedback footer row.
   public class StickerSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
      public final DecorationPagerAdapter.StickerPackViewHolder holder;

      public StickerSpanSizeLookup(DecorationPagerAdapter.StickerPackViewHolder holder) {
         this.holder = holder;
      }

      @Override
      public int getSpanSize(int position) {
         return this.holder.stickerAdapter.isFooter(position) ? 4 : 1;
      }
   }

   /**
    * Hands StickerPackManager download events to onDownloadProgress on start and to
    * onDownloadFinished on result, keyed by pack id.
    */
   public class StickerDownloadCallback implements StickerPackManager.PackDownloadCallback<StickerPackage> {
      @Override
      public void onDownloadStart(StickerPackage pack) {
         DecorationPagerAdapter.this.onDownloadProgress(pack.getPackId());
      }

      @Override
      public void onResult(StickerPackage stickerPackage, boolean success, String errorMessage) {
         DecorationPagerAdapter.this.onDownloadFinished(stickerPackage.getPackId(), success);
      }
   }

   public class PackClickListener implements View.OnClickListener {
      public final StickerPackage pack;

      public PackClickListener(StickerPackage pack) {
         this.pack = pack;
      }

      @Override
      public void onClick(View v) {
         if (DecorationPagerAdapter.this.callback != null) {
            DecorationPagerAdapter.this.callback.onPackageChanged(this.pack);
         }

      }
   }

   public class PackDownloadClickListener implements View.OnClickListener {
      public final DecorationPagerAdapter.StickerPackViewHolder holder;
      public final StickerPackage pack;

      public PackDownloadClickListener(DecorationPagerAdapter.StickerPackViewHolder holder, StickerPackage pack) {
         this.holder = holder;
         this.pack = pack;
      }

      @Override
      public void onClick(View v) {
         // Ignores taps unless the download button is visible at that moment, so a click arriving
         // while the page shows progress or the grid does nothing.
         if (DecorationPagerAdapter.this.callback != null && ViewUtils.isViewVisible(this.holder.downloadButton)) {
            DecorationPagerAdapter.this.callback.onPackDownload(this.pack);
         }

      }
   }

   /**
    * Its emojiRecycler and emojiAdapter are filled in by createViewHolder, not by this
    * constructor.
    */
   public static class EmojiPageViewHolder extends RecyclerView.ViewHolder {
      public RecyclerView emojiRecycler;
      public EmojiAdapter emojiAdapter;
      public View titleView;

      public EmojiPageViewHolder(View view) {
         super(view);
         this.titleView = view.findViewById(R.id.ky);
      }
   }

   public class EmojiPageClickListener implements View.OnClickListener {
      public final EmojiPack emojiPage;

      public EmojiPageClickListener(EmojiPack emojiPage) {
         this.emojiPage = emojiPage;
      }

      @Override
      public void onClick(View v) {
         BaseActivity.openPremiumScreen(DecorationPagerAdapter.this.host, "emoji", 1009);
      }
   }

   public class EmojiItemClickListener implements DecorationPagerAdapter.ItemClickListener<EmojiEntry> {
      public final boolean locked;

      public EmojiItemClickListener(boolean locked) {
         this.locked = locked;
      }

      @Override
      public void onItemClick(EmojiEntry emoji, int position) {
         if (this.locked) {
            // Locked pages route every tap to the premium screen. Unlocked taps are forwarded only
            // for a non-null emoji.
            BaseActivity.openPremiumScreen(DecorationPagerAdapter.this.host, "emoji", 1009);
         } else {
            if (emoji != null && DecorationPagerAdapter.this.callback != null) {
               DecorationPagerAdapter.this.callback.onEmojiSelected(emoji);
            }

         }
      }
   }

   public class PremiumClickListener implements View.OnClickListener {
      public final StickerPackage pack;

      public PremiumClickListener(StickerPackage pack) {
         this.pack = pack;
      }

      @Override
      public void onClick(View v) {
         BaseActivity.openPremiumScreen(DecorationPagerAdapter.this.host, "sticker", 1005);
      }
   }

   /**
    * Shared by the emoji, sticker and typeface adapters to report a tapped item and its adapter
    * position.
    */
   public interface ItemClickListener<T> {
      void onItemClick(T item, int position);
   }
}
