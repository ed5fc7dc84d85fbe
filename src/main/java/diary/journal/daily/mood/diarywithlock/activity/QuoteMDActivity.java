/*
 * Shows the stored quotes as pages in a vertical ViewPager2 and mirrors the current page into a
 * set of share text views and toolbar controls. onCreate reads the extras fromPage, app_foreground
 * and quoteKey and binds the views. setUpPager then loads every quote from ResourceQuoteMDManager,
 * wraps each one in a QuoteItem, and starts on the quote whose key matches. Each page change
 * updates currentIndex and calls updateControls, which syncs the collect icon, the texts and the
 * buttons, and schedules a three-second task that saves the quote's show time. Collecting a quote
 * toggles and saves its entry. Sharing renders shareView to a PNG once the view has a size.
 * Closing returns to MainMDActivity unless the screen was opened while the app was in the
 * foreground.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import app.export.PopupHelper;
import app.export.QuoteItem;
import app.export.QuotePageAdapter;
import app.util.AppPrefs;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.QuoteMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceQuoteMDManager;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;

import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class QuoteMDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The page index whose preload fires next. It starts at currentIndex + 2 and grows by 5 after
     * each preload, or by any amount passed to shiftPreload.
     */
    public int preloadIndex;
    // =========================================================
    // ===================== Data ==============================
    // =========================================================
    public String fromPage;
    /**
     * Set from the app_foreground extra, false by default. returnToMain uses it to choose between
     * an ordinary back and a fresh start of MainMDActivity.
     */
    public boolean fromForeground;

    public String quoteKey; // jump to specific quote if provided

    /**
     * Starts at 0. It changes only in setUpPager and in onPageSelected.
     */
    public int currentIndex;

    public Toolbar toolbar;
    public TextView emptyText;
    public View shareView;
    public ImageView collectIcon;
    public ImageView nextButton;
    public ImageView shareButton;
    public ImageView menuButton;
    public ImageView closeButton;

    public ViewPager2 viewPager;

    // =========================================================
    // ===================== State =============================
    // =========================================================
    public PopupHelper menuHelper = new PopupHelper();
    /**
     * Runs on the main looper and holds the single pending ShowTimeTask. updateControls and
     * onDestroy clear it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Membership relies on QuoteMDEntry's equals and hashCode. onCreate empties the set.
     */
    public HashSet<QuoteMDEntry> shownEntries = new HashSet<>();
    /**
     * True while a delayed BackTask is waiting, so repeated back presses do nothing.
     */
    public boolean backPending = false;

    /**
     * Kept so that showDisableDialog does not open a second dialog while one is still showing.
     */
    public AlertDialog dialog;
    public TextView quoteText;
    public TextView authorText;

    /**
     * Looked up by the name "Cardo Bold". The adapter and both text views use it.
     */
    public TypefaceMDEntry typeface;
    public QuotePageAdapter adapter;

    // =========================================================
    // ===================== Lifecycle =========================
    // =========================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch only brought an existing instance forward, so this new instance finishes
        // before any view is inflated. setUpPager never runs for it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        shownEntries.clear();

        setContentView(R.layout.quote_activity);
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.a_b);
        setupToolbar(toolbar);
        ImmersionBar i = ImmersionBar.with(this);
        // Both settings receive isNightMode() directly. ImmersionBar applies them only when init()
        // is called, so init must come last.
        i.statusBarDarkFont(isNightMode());
        i.navigationBarDarkIcon(isNightMode(), 0.2f);
        // set custom toolbar
        i.titleBar(toolbar);
        i.init();

        // -------- init data --------
        typeface = FontManager.findFontByName("Cardo Bold");
        fromPage = getIntent().getStringExtra("fromPage");
        fromForeground = getIntent().getBooleanExtra("app_foreground", false);
        if ("mine".equals(fromPage)) {
        } else if ("notification".equals(fromPage)) {
        }
        quoteKey = getIntent().getStringExtra("quoteKey");

        // -------- init views --------
        closeButton = findViewById(R.id.a_7);
        menuButton = findViewById(R.id.a22);
        shareView = findViewById(R.id.a20);
        quoteText = findViewById(R.id.a21);
        authorText = findViewById(R.id.a1z);
        // The typeface must be looked up before this point; it is null-checked only inside
        // ViewUtils, if at all.
        ViewUtils.applyTypeface(quoteText, typeface);
        ViewUtils.applyTypeface(authorText, typeface);

        collectIcon = findViewById(R.id.a1w);
        nextButton = findViewById(R.id.a1x);
        shareButton = findViewById(R.id.a1y);
        // -------- bind listeners --------
        collectIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // -------- init ViewPager2 --------
        setUpPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("mine".equals(fromPage)) {

        } else if ("notification".equals(fromPage)) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void setUpPager() {
        viewPager = findViewById(R.id.ac0);
        adapter = new QuotePageAdapter(this, typeface);
        // -------- find start index --------
        List<QuoteItem> items = getQuoteList();

        // If quoteKey is blank or no entry has that key, currentIndex keeps its current value,
        // which is 0 on a fresh instance. For example, a match at position 3 gives currentIndex 3
        // and preloadIndex 5.
        if (!UiUtils.isBlank(quoteKey)) {
            for (int i = 0; i < items.size(); i++) {
                QuoteMDEntry q = items.get(i).getQuote();
                if (q != null && quoteKey.equals(q.getKey())) {
                    currentIndex = i;
                    break;
                }
            }
        }
        preloadIndex = currentIndex + 2;

        // -------- bind data --------
        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        // The jump happens before the page callback is registered, and onPageSelected ignores the
        // index it already holds. For that reason the first sync is done by the explicit
        // updateControls call at the end of setUpPager.
        viewPager.setCurrentItem(currentIndex, false);
        ViewUtils.disableChildAnimations(viewPager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // -------- page change listener --------
        viewPager.registerOnPageChangeCallback(new PageChangeListener());

        // -------- initial UI sync --------
        updateControls(currentIndex);
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int newPosition) {
            // Skips repeat callbacks for the page already shown, so controls and preloading do not
            // run twice.
            if (currentIndex == newPosition) {
                return;
            }

            getItemAt(currentIndex);
            int oldPosition = currentIndex;

            currentIndex = newPosition;

            if (adapter != null) {
                QuoteItem newItem = getItemAt(newPosition);

                // Marks the new page as selected in the adapter only when its item reports
                // isSelected.
                if (newItem.isSelected()) {
                    adapter.setSelectedIndex(currentIndex);
                }

                updateControls(currentIndex);

                // Lazy-load next page data.
                if (preloadIndex == currentIndex + 1) {
                    adapter.onPageSelected(preloadIndex);
                    preloadIndex += 5;
                }
            }
        }
    }

    // =========================================================
    // ===================== Click Handling ====================
    // =========================================================
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.a_7) {
            onClose();
        } else if (i == R.id.a22) {
            showMenu();
        } else if (i == R.id.a1w) {
            QuoteItem i1 = getItemAt(currentIndex);
            if (i1 == null) {
                return;
            }
            QuoteMDEntry currentQuote = i1.getQuote();
            if (currentQuote == null) {
                return;
            }

            // Toggles the collect flag. The collect time is set to now when collecting and to 0
            // when uncollecting, and the entry is saved before the page and icon are redrawn.
            boolean collect = !currentQuote.isCollect();
            currentQuote.setCollect(collect);
            currentQuote.setCollectTime(collect ? System.currentTimeMillis() : 0);

            ResourceQuoteMDManager.getInstance().saveQuote(currentQuote);

            refreshItem(currentIndex);
            if (this.collectIcon != null) {
                this.collectIcon.setSelected(currentQuote.isCollect());
            }
        } else if (i == R.id.a1x) {
            if (adapter != null) {
                // Nothing happens on the last page. For example, with 5 items at index 4, next is
                // 5, which is not less than 5.
                int next = currentIndex + 1;

                if (next > 0 && next < adapter.getItemCount()) {
                    viewPager.setCurrentItem(next, true);
                }
            }
        } else if (i == R.id.a1y) {
            shareQuote();
        }
    }

    // =========================================================
    // ===================== Share =============================
    // =========================================================
    public final void shareQuote() {
        // The bitmap capture is deferred until shareView reports a size, because an unmeasured
        // view would render empty.
        ViewUtils.measureViewSize(
                shareView,
                new ShareCallback()
        );
    }

    // =========================================================
    // ===================== Share Callback ====================
    // =========================================================
    public class ShareCallback implements ViewUtils.SizeCallback {
        @Override
        public void onSizeReady(int width, int height) {
            Bitmap bitmap = BitmapUtils.createBitmapFromView(shareView);
            // Nothing is saved when rendering fails or gives a recycled bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            BaseActivity.saveBitmapAsync(QuoteMDActivity.this, bitmap, "quote_share.png");
        }
    }

    // =========================================================
    // ===================== Data access =======================
    // =========================================================
    public List<QuoteItem> getQuoteList() {
        // A null result from the manager becomes an empty list in toViewItems.
        List<QuoteMDEntry> list = ResourceQuoteMDManager.getInstance().getAllQuotes();
        return toViewItems(list);
    }

    public QuoteItem getItemAt(int position) {
        // Returns null out of range or before setUpPager has created the adapter. Callers must
        // null-check the result.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return adapter.getItem(position);
    }

    public static int shiftPreload(QuoteMDActivity activity, int i) {
        // Adds i to the activity's preloadIndex and returns the new value.
        return activity.preloadIndex += i;
    }

    // =========================================================
    // ===================== Convert data to view model ========
    // =========================================================
    public List<QuoteItem> toViewItems(List<QuoteMDEntry> data) {
        // Wraps each entry in list order, null entries included. A null input gives an empty list.
        List<QuoteItem> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (QuoteMDEntry d : data) {
            list.add(new QuoteItem(d));
        }
        return list;
    }

    // =========================================================
    // ===================== UI helpers ========================
    // =========================================================
    public final void updateControls(int index) {
        // Does nothing until the adapter exists, so it is safe to call before setUpPager.
        if (adapter == null) {
            return;
        }

        // -------- update item UI --------
        QuoteItem targetItem = getItemAt(index);
        if (collectIcon != null && targetItem != null) {
            QuoteMDEntry quote = targetItem.getQuote();
            if (quote != null) {
                if (!shownEntries.contains(quote)) {
                    shownEntries.add(quote);
                }
                if (!quote.isShowed()) {
                    // Clears any earlier pending task, so a show time is saved only for a quote
                    // that stays selected for 3000 ms. For example, swiping past quote A within
                    // three seconds cancels A's save.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(
                            new ShowTimeTask(this, quote),
                            3000
                    );
                }
                collectIcon.setSelected(quote.isCollect());
                quoteText.setText(quote.getQuote());
                String author = quote.getAuthor();
                this.authorText.setText(author);
                // An empty or blank author hides the author line instead of leaving a gap.
                ViewUtils.setVisibilitySafe(
                        this.authorText,
                        UiUtils.isBlank(author) ? View.GONE : View.VISIBLE
                );
            }
            // The collect and share buttons are hidden on pages whose item has no quote.
            ViewUtils.setVisibilitySafe(collectIcon, quote != null ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibilitySafe(shareButton, quote != null ? View.VISIBLE : View.GONE);
        }
        int count = adapter.getItemCount();
        // Uses currentIndex, not the index argument; every shown caller passes currentIndex. With
        // 0 items, count - 1 is -1, so the page counts as last and the next button is hidden. The
        // toast still needs currentIndex above 0, so a single page shows no toast.
        boolean isLast = count - 1 <= currentIndex;

        if (isLast && currentIndex > 0) {
            ViewUtils.showToastSafe(QuoteMDActivity.this, R.string.pu);
        }
        // -------- controls enable/disable --------
        ViewUtils.setVisibilitySafe(nextButton, isLast ? View.GONE : View.VISIBLE);
    }

    public void refreshItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        // Makes the pager rebind just that page, for example so it shows a changed collect state.
        adapter.notifyItemChanged(index);
    }

    /**
     * Posted by updateControls through the main-thread handler, so it runs on the UI thread.
     */
    public class ShowTimeTask implements Runnable {
        public final QuoteMDEntry quote;

        public ShowTimeTask(QuoteMDActivity activity, QuoteMDEntry quote) {
            this.quote = quote;
        }

        @Override
        public void run() {
            // Stamps the current time and saves the entry through the shared manager.
            quote.setShowTime(System.currentTimeMillis());
            ResourceQuoteMDManager.getInstance().saveQuote(quote);
        }
    }

    // =========================================================
    // ===================== Menu ==============================
    // =========================================================
    public final void showMenu() {
        menuHelper.showBeside(
                this,
                R.layout.menu_quote_activity_layout,
                menuButton,
                new MenuClickListener(), null, null, R.id.xp);
        View contentView = this.menuHelper.getContentView();
        if (contentView != null) {
            // The switch is set from the saved preference before its listener is attached, so that
            // initial setChecked does not trigger the disable dialog.
            SwitchCompat viewById = contentView.findViewById(R.id.xr);
            if (viewById != null) {
                viewById.setChecked(AppPrefs.isQuoteNotificationEnabled());
                viewById.setOnCheckedChangeListener(new CheckedChangeListener(viewById));
            }
        }
    }

    public class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before any action; only the R.id.xp entry opens the
            // favourites screen, with "quote" as its source page.
            if (menuHelper != null) {
                menuHelper.dismissPopup();
            }
            if (v.getId() == R.id.xp) {
                BaseActivity.openActivityFromPage(QuoteMDActivity.this, QuoteFavoriteMDActivity.class, "quote");
            }
        }
    }

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        public final SwitchCompat switchView;

        public CheckedChangeListener(SwitchCompat switchView) {
            this.switchView = switchView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch on saves at once. Turning it off saves nothing until the dialog
            // answer arrives.
            if (isChecked) {
                AppPrefs.setQuoteNotificationEnabled(isChecked);
            } else {
                showDisableDialog(switchView);
            }
        }
    }

    public final void showDisableDialog(SwitchCompat switchView) {
        // A new dialog is created only when none exists or the previous one is no longer showing.
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.dialog = DialogUtils.showTitleMessageDialog(this,
                    R.string.ai,
                    R.string.ci,
                    R.string.i7,
                    new DisableDialogListener(switchView));
        }
    }

    public class DisableDialogListener extends DialogUtils.DialogCallback {
        public final SwitchCompat switchView;

        public DisableDialogListener(SwitchCompat switchView) {
            this.switchView = switchView;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            QuoteMDActivity.this.dismissDialogSafely(dialog);
            // A button value of 0 saves "disabled". Any other value turns the switch back on,
            // which runs the checked listener again and saves "enabled".
            if (which == 0) {
                AppPrefs.setQuoteNotificationEnabled(false);
            } else {
                try {
                    switchView.setChecked(true);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // =========================================================
    // ===================== Close / Back ======================
    // =========================================================
    @OnClick(R.id.a_7)
    public void onClose() {
        // The close button and the system back key share the same logic.
        this.onBackPressed();
    }

    public class BackTask implements Runnable {
        @Override
        public void run() {
            // Clears the guard before leaving, so the screen reacts normally if leaving fails.
            backPending = false;
            returnToMain();
        }
    }

    /**
     * When opened from a notification and both checks pass, a hint is shown
     * first and the screen is left after a short delay.
     */
    @Override
    public void onBackPressed() {
        // Presses that arrive during the 500 ms wait are dropped.
        if (backPending) {
            return;
        }
        if ("notification".equals(fromPage) && MvpMDApp.getInstance().isFreshStart()
                && AppPrefs.shouldShowQuoteHint()) {
            ViewUtils.showToastSafe(QuoteMDActivity.this, R.string.ai);
            backPending = true;
            // Delayed through collectIcon's view handler, not through the shared handler, so the
            // ShowTimeTask clearing in updateControls does not cancel it.
            this.collectIcon.postDelayed(new BackTask(), 500);
        } else {
            returnToMain();
        }
    }

    public final void returnToMain() {
        // When the screen was opened while the app was in the foreground, a plain back returns to
        // the previous screen.
        if (fromForeground) {
            super.onBackPressed();
            return;
        }
        Intent intent = new Intent(this, MainMDActivity.class);
        // Otherwise MainMDActivity is started fresh with fromPage "quote", and this screen
        // finishes.
        intent.putExtra("fromPage", "quote");
        BaseActivity.startActivitySafely(this, intent);
        finish();
    }

    // =========================================================
    // ===================== Destroy ===========================
    // =========================================================
    @Override
    public void onDestroy() {
        // This also drops an unsent ShowTimeTask, so no show time is saved after the screen is
        // gone.
        super.onDestroy();
        // Release callbacks to avoid leaks.
        handler.removeCallbacksAndMessages(null);
    }
}
