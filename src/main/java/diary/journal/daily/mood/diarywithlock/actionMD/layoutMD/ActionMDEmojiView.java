/*
 * Shows emoji and sticker packs loaded from EmojiManager in a horizontal tab strip
 * (DecorationAdapter) and a ViewPager2 (DecorationPagerAdapter). Both are given the same
 * emojiPacks list, so tab index and page index refer to the same pack. Tab picks move the pager,
 * and page changes record currentPage and highlight the tab. Emoji, sticker and close results are
 * forwarded to an outside DecorationListener. Choosing a premium pack that is not yet downloaded
 * runs an unlock check. The imgClose click arms suppressSelect, which consumeSuppressed clears on
 * its first call.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.DecorationAdapter;
import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.InnerLayoutMDManager;
import editor.style.BaseActivity;
import cylelix.EmojiEntry;
import cylelix.EmojiManager;
import cylelix.EmojiPack;
import listener.DecorationListener;
import listener.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class ActionMDEmojiView extends FrameLayout implements DecorationListener, SelectionListener {
    public Context context;
    public BaseActivity editorHost;

    /**
     * onFinishInflate refills it with EmojiPack objects before either adapter is built.
     */
    public List<Object> emojiPacks = new ArrayList<>();
    public ViewPager2 pager;
    public DecorationPagerAdapter pagerAdapter;

    public RecyclerView emojiGrid;
    public DecorationAdapter emojiAdapter;

    /**
     * Starts at 0, so an onPageSelected(0) that arrives while currentPage is still 0 fails the
     * change check and is ignored.
     */
    public int currentPage;

    public DecorationListener listener;

    public void setDecorationListener(DecorationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActionResult(boolean isApply) {
        // Like the other forwarders, this drops the event silently when no listener is set.
        if (listener != null) {
            listener.onActionResult(isApply);
        }
    }

    @Override
    public void onEmojiSelected(EmojiEntry emoji) {
        if (listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    @Override
    public void onPositionSelected(int index) {
        if (pager != null) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onPackSelected(int index, StickerPackage pack) {
        // The premium check runs before the pager switches.
        requestPackDownload(pack);
        if (pager != null) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onPackageChanged(StickerPackage pack) {

    }

    @Override
    public void onPackDownload(StickerPackage pack) {
        requestPackDownload(pack);
    }

    @Override
    public void onStickerSelected(StickerEntry sticker) {
        if (listener != null) {
            listener.onStickerSelected(sticker);
        }
    }

    public class PageSelectListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int newPage) {
            if (currentPage != newPage) {
                // currentPage is updated before the range check, so an out-of-range index is still
                // recorded but is not used for the lookup.
                currentPage = newPage;
                if (newPage < 0 || newPage >= emojiPacks.size()) return;

                // The cast holds because onFinishInflate only adds EmojiPack items.
                EmojiPack currentPack = (EmojiPack) emojiPacks.get(newPage);

                if (currentPack.isNewAndNamed()) {
                    AppPrefs.isAlwaysEnabled();
                }
                if (emojiAdapter != null) {
                    emojiAdapter.selectPosition(newPage);
                }
            }
        }
    }

    public final void requestPackDownload(StickerPackage pack) {
        // Acts only when both conditions hold. For example, a downloaded premium pack, or any free
        // pack, does nothing. It then asks AchievementManager about the pack id only when
        // AppPrefs.isAlwaysEnabled() is false.
        if (!pack.isDownloaded() && pack.isPackPremium()) {
            if (!AppPrefs.isAlwaysEnabled()) {
                AchievementManager.getInstance().isStickerUnlocked(pack.getPackId());
            }
        }
    }

    public ActionMDEmojiView(Context context) {
        super(context);
        inflateView(context);
    }

    public ActionMDEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public final void inflateView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.emoji_view, this, true);
    }

    /**
     * Needs emojiGrid assigned and emojiPacks filled. With this view as listener, tab taps arrive
     * at onPositionSelected and onPackSelected.
     */
    public final void setupEmojiGrid() {
        emojiGrid.setLayoutManager(new InnerLayoutMDManager(context, RecyclerView.HORIZONTAL, false));
        emojiAdapter = new DecorationAdapter(emojiGrid);
        emojiAdapter.setItems(emojiPacks);
        emojiGrid.setAdapter(emojiAdapter);
        emojiAdapter.setListener(this);
        ViewUtils.disableItemAnimation(emojiGrid);
    }

    /**
     * With this view as callback, page events arrive at onEmojiSelected, onStickerSelected and
     * onPackDownload. The host is taken from editorHost as it stands at this moment.
     */
    public final void setupPager() {
        pagerAdapter = new DecorationPagerAdapter(context);
        pagerAdapter.setItems(emojiPacks);
        pagerAdapter.setHost(editorHost);
        pagerAdapter.setCallback(this);
        pager.setCurrentItem(0, false);
        pager.setAdapter(pagerAdapter);
        ViewUtils.disableChildAnimations(pager);
        pager.registerOnPageChangeCallback(new PageSelectListener());
    }

    public void setActivity(BaseActivity act) {
        // Both adapters are created together in onFinishInflate. Before that, the host is only
        // stored, and setupPager picks it up.
        this.editorHost = act;
        if (emojiAdapter != null) {
            pagerAdapter.setHost(act);
        }
    }

    public void refresh() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    boolean suppressSelect = false;

    /**
     * One-shot: it returns false once after an imgClose click, and true on every other call.
     */
    public boolean consumeSuppressed() {
        if (suppressSelect) {
            suppressSelect = false;
            return false;
        }
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        List<EmojiPack> packs = EmojiManager.loadPacks(context);
        // Refills the existing field list in place rather than replacing it.
        emojiPacks.clear();
        emojiPacks.addAll(packs);

        emojiGrid = (RecyclerView) findViewById(R.id.h9);
        // The grid is built before the pager, because PageSelectListener reads emojiAdapter.
        setupEmojiGrid();

        pager = (ViewPager2) findViewById(R.id.hd);
        setupPager();
        findViewById(R.id.h6).setOnClickListener(new CloseClickListener());
        // Arms the suppress flag before reporting false, so a consumeSuppressed check made during
        // that report already sees it.
        findViewById(R.id.imgClose).setOnClickListener(v-> {
            suppressSelect = true;
            onActionResult(false);
        });
    }

    public class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            onActionResult(true);
        }
    }
}
