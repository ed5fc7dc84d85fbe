/*
 * Shows sticker packs as a horizontal strip of pack tabs above a pager with one page per pack, and
 * relays sticker, emoji, package and confirm or close events to one DecorationListener.
 * onFinishInflate loads the packs into the shared packages list, then builds the tab adapter and
 * the pager adapter over that same list, so both stay in step when reloadPackages refills it.
 * Choosing a tab moves the pager, and paging moves the tab highlight. Each path asks
 * StickerPackManager to download a pack that is not yet downloaded. The host activity arrives
 * later through setActivity and is passed to download requests.
 */
package diary.journal.daily.mood.diarywithlock.actionMD.layoutMD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.view.layoutmanager.InnerLayoutMDManager;

import java.util.ArrayList;
import java.util.List;

import adapter.DecorationAdapter;

import app.achievement.AchievementManager;

import app.util.AppPrefs;
import app.util.PromptManager;
import app.util.ViewUtils;

import editor.style.BaseActivity;

import cylelix.EmojiEntry;

import listener.DecorationListener;
import listener.SelectionListener;

public class ActionMDStickerView extends FrameLayout implements View.OnClickListener, SelectionListener, DecorationListener {

    public Context context;
    public DecorationListener listener;
    public BaseActivity activity;
    public RecyclerView packRecycler;
    public ViewPager2 viewPager;
    /**
     * Last page index handled by PageChangeListener; it starts at 0, so a first callback for page
     * 0 returns early.
     */
    public int currentPosition;

    public DecorationAdapter stickerAdapter;
    public DecorationPagerAdapter pagerAdapter;
    /**
     * Filled only with StickerPackage objects, which PageChangeListener relies on when casting;
     * both adapters are given this same list.
     */
    public List<Object> packages = new ArrayList<>();
    /**
     * Raw local sticker list string seen at the last load, compared by refreshIfAccountChanged to
     * detect a change.
     */
    public String currentAccount;

    boolean closeHandled = false;

    public ActionMDStickerView(Context context) {
        super(context);
        initView(context);
    }

    public ActionMDStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onActionResult(boolean result) {
        if (listener != null) {
            listener.onActionResult(result);
        }
    }

    @Override
    public void onEmojiSelected(EmojiEntry entry) {
        if (listener != null) {
            listener.onEmojiSelected(entry);
        }
    }

    @Override
    public void onPackSelected(int position, StickerPackage stickerPackage) {
        downloadIfNeeded(stickerPackage);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
        PromptManager.markStickerPackSeen(stickerPackage);
    }

    @Override
    public void onPositionSelected(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onPackageChanged(StickerPackage packObj) {
        if (listener != null) {
            listener.onPackageChanged(packObj);
        }
    }

    @Override
    public void onPackDownload(StickerPackage stickerPackage) {
        downloadIfNeeded(stickerPackage);
    }

    @Override
    public void onStickerSelected(StickerEntry entry) {
        if (listener != null) {
            listener.onStickerSelected(entry);
        }
    }
    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.action_sticker_view, this, true);
    }

    /**
     * Uses activity and pagerAdapter, so it expects setupPager to have run and setActivity to have
     * supplied a host. Packs already downloaded cause no request.
     */
    public final void downloadIfNeeded(StickerPackage stickerPackage) {
        if (!stickerPackage.isDownloaded()) {
            StickerPackManager.getInstance().requestDownload(activity, stickerPackage, 1012, pagerAdapter.createDownloadCallback());
        }
    }

    public final void setupRecycler() {
        // Horizontal and not reversed.
        InnerLayoutMDManager linearLayoutManager = new InnerLayoutMDManager(context, RecyclerView.HORIZONTAL, false);
        packRecycler.setLayoutManager(linearLayoutManager);

        stickerAdapter = new DecorationAdapter(packRecycler);
        stickerAdapter.setItems(packages);
        packRecycler.setAdapter(stickerAdapter);
        // This view is the tab listener, so onPackSelected and onPositionSelected come back here.
        stickerAdapter.setListener(this);
        ViewUtils.disableItemAnimation(packRecycler);
    }

    public final void setupPager() {
        pagerAdapter = new DecorationPagerAdapter(context);
        pagerAdapter.setItems(packages);
        // activity is null here unless it was set before inflation; setActivity passes it on
        // later.
        pagerAdapter.setHost(activity);
        pagerAdapter.setCallback(this);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(pagerAdapter);
        ViewUtils.disableChildAnimations(viewPager);
        // Each page change runs PageChangeListener, which keeps the tab strip in step with the
        // pager.
        viewPager.registerOnPageChangeCallback(new PageChangeListener());
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            // Skips repeats of the same page. The index is stored before the range check, so an
            // out-of-range position is remembered but nothing else happens.
            if (currentPosition == position) return;
            currentPosition = position;
            if (position < 0 || position >= packages.size()) return;
            StickerPackage stickerPackage = (StickerPackage) packages.get(position);
            StickerPackManager.getInstance().updatePackState(stickerPackage, false);
            downloadIfNeeded(stickerPackage);
            // Premium packs are checked for unlock only while AppPrefs.isAlwaysEnabled is false.
            if (stickerPackage.isPackPremium() && !AppPrefs.isAlwaysEnabled()) {
                AchievementManager.getInstance().isStickerUnlocked(stickerPackage.getPackId());
            }
            if (stickerAdapter != null) {
                // Highlights the matching tab, which works because tabs and pages share one list
                // and one index.
                stickerAdapter.selectPosition(position);
            }
        }
    }

    // Returns false once after the close button was pressed, then resets the flag.
    public boolean consumeCloseFlag() {
        if (!closeHandled) {
            return true;
        }
        closeHandled = false;
        return false;
    }

    public void refreshAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: if the stored string was A and prefs now return B, currentAccount becomes B and the
     * packages reload. A null from prefs or an equal string leaves everything as is.
     */
    public void refreshIfAccountChanged() {
        String latestAccount = AppPrefs.getLocalStickerListRaw();
        if (latestAccount == null) return;
        if (!latestAccount.equals(currentAccount)) {
            currentAccount = latestAccount;
            reloadPackages();
        }
    }

    public void reloadPackages() {
        List<StickerPackage> sources = StickerPackManager.getInstance().getStickerPacks(true);
        // The list is refilled in place rather than replaced, and each adapter is handed it again
        // before being told to redraw.
        packages.clear();
        packages.addAll(sources);
        if (stickerAdapter != null) {
            stickerAdapter.setItems(packages);
            stickerAdapter.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            pagerAdapter.setItems(packages);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSave) {
            if (listener != null) {
                listener.onActionResult(true);
            }
        } else if (v.getId() == R.id.imgClose) {
            // Set before notifying, so consumeCloseFlag already reports the close if the listener
            // checks it right away.
            closeHandled = true;
            if (listener != null) {
                listener.onActionResult(false);
            }
        }
    }

    public class HideClickListener implements OnClickListener {
        public final View view;

        public HideClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Status 2 keeps the hint hidden later, since onFinishInflate shows it only for status
            // 1.
            AppPrefs.setStickerStoreStatus(2);
            ViewUtils.setVisibilitySafe(view, View.GONE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Recorded at load so that refreshIfAccountChanged reloads only when this value later
        // differs.
        currentAccount = AppPrefs.getLocalStickerListRaw();
        List<StickerPackage> sources = StickerPackManager.getInstance().getStickerPacks(true);
        packages.clear();
        packages.addAll(sources);

        packRecycler = findViewById(R.id.h9);
        // The recycler is built before the pager, and both read the packages list just filled.
        setupRecycler();

        viewPager = findViewById(R.id.hd);
        setupPager();

        View hintView = findViewById(R.id.h_);
        // Tapping h5 dismisses the hint view h_.
        findViewById(R.id.h5).setOnClickListener(new HideClickListener(hintView));
        // The hint is only shown while the stored status is 1.
        boolean show = AppPrefs.getStickerStoreStatus() == 1;
        ViewUtils.setVisibilitySafe(hintView, show ? View.VISIBLE : View.GONE);

        findViewById(R.id.imgSave).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
    }

    public void setActivity(BaseActivity activity) {
        // Download requests use this host. The pager adapter gets it only if onFinishInflate has
        // already built the adapters.
        this.activity = activity;
        if (stickerAdapter != null) {
            pagerAdapter.setHost(activity);
        }
    }

    public void setDecorationListener(DecorationListener listener) {
        this.listener = listener;
    }

}
