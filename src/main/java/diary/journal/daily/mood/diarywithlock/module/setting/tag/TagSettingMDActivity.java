/*
 * Lists every tag with the entries that use it, sorted by name without regard to case. Tag names
 * come both from DiaryManager's recent entries and from the tag list saved in AppPrefs.
 * refreshTags rebuilds tagEntries and tagList and hands tagList to the TagListAdapter. A child
 * click on a row goes through RowClickBridge and onRowClick, which opens TagDetailMDActivity with
 * the tag name and its entries' folders; the add menu item opens showAddTagDialog, whose validator
 * saves a new tag and refreshes. selectedTag guards against repeat opens until onResume, and the
 * bottom banner ad is loaded in onCreate and then paused, resumed and destroyed with the activity.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.tag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.TagListMDLayout;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.TagItem;
import diary.notelist.TagListAdapter;

import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdUtils;

import app.util.AppPrefs;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

import app.event.EventMessage;
import org.greenrobot.eventbus.EventBus;

public class TagSettingMDActivity extends BaseActivity {

    /**
     * Maps each tag name to the entries carrying it; a tag that exists only in the saved list maps
     * to null. Rebuilt by refreshTags and used by the add dialog's validator as an exact,
     * case-sensitive duplicate check.
     */
    public Map<String, List<DiaryEntry>> tagEntries = new HashMap<>();
    /**
     * The sorted TagItems built from tagEntries; onRowClick indexes into it by adapter position.
     */
    public List<TagItem> tagList = new ArrayList<>();
    @BindView(R.id.mp_rl_banner_adaptive)
    RelativeLayout rlBottomAdContainer;
    /**
     * Created when the field is initialized and registered on the adapter in setupViews.
     */
    public BaseRecyclerAdapter.ItemChildClickListener rowClickListener = new RowClickBridge(this);

    /**
     * Stays -1 until onCreate resolves it from the theme; removeAdView passes it as the
     * placeholder color.
     */
    private int adColor = -1;
    private AdView adView;
    public TagListAdapter adapter;

    @BindView(R.id.z8)
    public RecyclerView mRVTag;

    @BindView(R.id.a5_)
    public Toolbar mToolbar;

    @BindView(R.id.imgCustom)
    public ImageView imgCustom;
    @BindView(R.id.mainView)
    View mainView;
    TagItem selectedTag;

    /**
     * Runs only when AdUtils.adsEnabled is false and AdUtils.testMode is true. Then, if ads may be
     * shown, it replaces any existing banner with a new one; otherwise it empties the container.
     */
    private void loadBannerAd(String str, Context context) {
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (AdUtils.canShowAds(context)) {
                final Context context2 = context;
                // One of two fixed colors, picked by night mode, which is passed to
                // showNativeBanner once the ad loads.
                final int i = Color.parseColor(computeNightMode() ? "#FFFFFF" : "#69758C");
                View adView2 = this.adView;
                // A banner still attached to a parent is detached first, and the placeholder is
                // shown before the new banner is created.
                if (adView2 != null && adView2.getParent() != null) {
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
                removeAdView();
                this.adView = AdUtils.createBannerAd(this, str, new AdListener() {

                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    // On a failed load the container is emptied and the banner is hidden; any
                    // exception in this cleanup is caught and ignored.
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        try {
                            super.onAdFailedToLoad(loadAdError);
                            RelativeLayout relativeLayout = TagSettingMDActivity.this.rlBottomAdContainer;
                            if (relativeLayout != null) {
                                relativeLayout.removeAllViews();
                            }
                            if (TagSettingMDActivity.this.adView != null) {
                                TagSettingMDActivity.this.adView.setVisibility(8);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // On a successful load the banner is made visible and placed in the bottom
                    // container with the chosen color.
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (TagSettingMDActivity.this.adView != null) {
                            TagSettingMDActivity.this.adView.setVisibility(0);
                        }
                        AdUtils.showNativeBanner(context2, TagSettingMDActivity.this.rlBottomAdContainer, TagSettingMDActivity.this.adView, i);
                    }
                });
            } else {
                // Ads cannot be shown, so whatever the container holds is removed.
                RelativeLayout relativeLayout = this.rlBottomAdContainer;
                if (relativeLayout != null) {
                    relativeLayout.removeAllViews();
                }
            }
        }
    }

    // Shows the dialog for entering a new tag; returns null if it could not be built.
    public static AlertDialog showAddTagDialog(final BaseActivity activity, final TagNameValidator tagNameValidator, DialogInterface.OnDismissListener onDismissListener, boolean z) {
        // The dismiss listener is attached to the dialog, and z true skips showing the soft
        // keyboard; any exception while building returns null.
        try {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_add_tag, null);
            final AlertDialog create = new AlertDialog.Builder(activity).setView(inflate).create();
            final TextInputLayout textInputLayout = (TextInputLayout) inflate.findViewById(R.id.textInputLayout);
            final TextInputEditText textInputEditText = (TextInputEditText) inflate.findViewById(R.id.new_name);
            // Input length is capped by the filter that TagListMDLayout shares.
            textInputEditText.setFilters(new InputFilter[]{TagListMDLayout.LENGTH_FILTER});
            Button button = (Button) inflate.findViewById(R.id.cancel_button);
            // An accentColor of 0 means no accent, and the default colors are kept.
            if (activity.accentColor != 0) {
                button.setTextColor(activity.accentColor);
                textInputLayout.setHintTextColor(ColorStateList.valueOf(activity.accentColor));
            }
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.hideSoftInput(textInputEditText);
                    create.dismiss();
                }
            });
            Button button2 = (Button) inflate.findViewById(R.id.ok_button);
            if (activity.accentColor != 0) {
                button2.setTextColor(activity.accentColor);
            }
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The input is trimmed first, so "  work " is offered as "work". Empty input
                    // shows tag_empty and a rejected name shows tag_exist; in both cases the
                    // dialog stays open.
                    String trim = textInputEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim)) {
                        if (tagNameValidator.addTag(trim)) {
                            activity.hideSoftInput(textInputEditText);
                            create.dismiss();
                            return;
                        }
                        ViewUtils.showToastSafe (activity, R.string.tag_exist);
                        return;
                    }
                    ViewUtils.showToastSafe(activity, R.string.tag_empty);
                }
            });
            // The eye-protection overlay is applied to this view only if the layout contains it.
            View findViewById = inflate.findViewById(R.id.xt);
            if (findViewById != null) {
                BaseActivity.setFilterOverlay(findViewById, AppPrefs.isProtectEyesEnabled());
            }
            // The dialog is shown only while the activity is alive, and it is returned unshown
            // otherwise. It cannot be cancelled by the back key or an outside touch, so only the
            // two buttons close it.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                create.getWindow();
                create.setCanceledOnTouchOutside(false);
                create.setCancelable(false);
                create.setOnDismissListener(onDismissListener);
                create.show();
                textInputEditText.requestFocus();
                if (!z) {
                    activity.showKeyboard(textInputEditText);
                }
                if (activity.accentColor != 0) {
                    UiUtils.setEditTextTint(textInputEditText, activity.accentColor);
                }
            }
            return create;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the bottom container with the placeholder, without an ad view, in adColor.
     */
    private void removeAdView() {
        AdUtils.showBannerPlaceholder(this, this.rlBottomAdContainer, null, this.adColor);
    }

    @Override
    public void onLockStateChanged(boolean z) {
        // If the screen is unlocked and the app theme has changed, the screen is recreated and the
        // rest is skipped.
        if (z && this.themeMode != MvpMDApp.themeResId) {
            this.themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        this.pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // Without a chosen accent, the theme attribute supplies one, so the add dialog's buttons
        // and hint get a color too.
        if (this.accentColor == 0) {
            this.accentColor = UiUtils.getColorAttr(this, R.attr.gn);
        }
        pickColorIndex();
        if (this.colorIndex != 0) {
            this.mainView.setBackgroundColor(this.colorIndex);
        }
    }

    @Override
    public void onPageResumed() {
        refreshTags();
    }

    @Override
    public void onNightModeChanged(boolean z) {
        super.onNightModeChanged(z);
        refreshTags();
    }

    /**
     * Does nothing while finishing or destroyed, or before setupViews has created the adapter.
     * Example: entry E1 tagged [a,b], entry E2 tagged [a], saved tags [b,c] give a→[E1,E2],
     * b→[E1], c→null, listed as a, b, c.
     */
    public void refreshTags() {
        if (!isFinishing() && !isDestroyed() && this.adapter != null && this.mRVTag != null) {
            this.tagEntries.clear();
            for (DiaryEntry entry : DiaryManager.getInstance().getRecentEntries()) {
                for (DiaryTagInfo tag : entry.getTagList()) {
                    List<DiaryEntry> entires = this.tagEntries.get(tag.getTag());
                    if (entires == null) {
                        entires = new ArrayList<>();
                        this.tagEntries.put(tag.getTag(), entires);
                    }
                    // An entry that lists the same tag twice is still added only once under that
                    // tag.
                    if (!entires.contains(entry)) {
                        entires.add(entry);
                    }
                }
            }
            // Saved tags used by no entry are added with a null list, so they still appear as
            // rows.
            for (String str : AppPrefs.getTagList()) {
                if (!this.tagEntries.containsKey(str)) {
                    this.tagEntries.put(str, null);
                }
            }
            this.tagList.clear();
            for (Map.Entry<String, List<DiaryEntry>> next : this.tagEntries.entrySet()) {
                this.tagList.add(new TagItem((String) next.getKey(), (ArrayList<DiaryEntry>) next.getValue()));
            }
            // HashMap iteration order is unspecified, so the list is sorted afterwards;
            // compareToIgnoreCase puts "apple" before "Banana".
            Collections.sort(this.tagList, new Comparator<TagItem>() {
                public int compare(TagItem tagItem, TagItem tagItem2) {
                    return tagItem.getTagName().compareToIgnoreCase(tagItem2.getTagName());
                }
            });
            this.adapter.setNewData(this.tagList);
        }
    }

    /**
     * Must run after binding and setSupportActionBar, since it uses the action bar and mRVTag, and
     * before refreshTags, which needs the adapter.
     */
    public void setupViews() {
        getSupportActionBar().setTitle(R.string.rj);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mToolbar.setNavigationOnClickListener(new TagSettingBackListener());
        this.adapter = new TagListAdapter();
        this.adapter.setOnItemChildClickListener(this.rowClickListener);
        this.mRVTag.setLayoutManager(new LinearLayoutManager(this));
        this.mRVTag.setAdapter(this.adapter);
        this.adapter.bindToRecyclerView(this.mRVTag);
        this.adapter.setItemLayout(R.layout.tag_setting_adapter);
    }

    public final class RowClickBridge implements BaseRecyclerAdapter.ItemChildClickListener {
        private final TagSettingMDActivity activity;

        public RowClickBridge(TagSettingMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemChildClick(BaseRecyclerAdapter parent, View v, int position) {
            activity.onRowClick(parent, v, position);
        }
    }

    public class TagSettingBackListener implements View.OnClickListener {

        public void onClick(View view) {
            onBackPressed();
        }
    }


    /**
     * Ignores the click while a tag is already selected or the position is out of range. A tag
     * with a null entry list is deselected and opens nothing. Otherwise one folder per entry is
     * collected, so folders may repeat, and the detail screen is started; selectedTag stays set
     * until onResume.
     */
    public void onRowClick(BaseRecyclerAdapter adapter, View view, int i) {
        ArrayList arrayList;
        if (this.selectedTag == null) {
            List<TagItem> list = this.tagList;
            if (list != null && i >= 0 && i < list.size()) {
                this.selectedTag = this.tagList.get(i);
                if (this.selectedTag.getEntries() != null) {
                    arrayList = new ArrayList();
                    for (DiaryEntry folder : this.selectedTag.getEntries()) {
                        arrayList.add(folder.getFolder());
                    }
                    Intent intent = new Intent(this, TagDetailMDActivity.class);
                    intent.putExtra("diary_tag", this.selectedTag.getTagName());
                    intent.putStringArrayListExtra("diary_name_list", arrayList);
                    startActivity(intent);
                } else {
                    this.selectedTag = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters here: binding, toolbar and bars come first, then setupViews builds the
        // adapter, which refreshTags fills, and only then are colors applied and the banner
        // loaded.
        super.onCreate(bundle);
        setContentView((int) R.layout.tag_setting_activity);
        setUnbinder(ButterKnife.bind(this));
        setSupportActionBar(this.mToolbar);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.titleBar(this.mToolbar);
        immersionBar.init();
        setupViews();
        refreshTags();
        onLockStateChanged(false);
        // Resolves the theme attribute to a color resource and then to a color for the ad
        // placeholder.
        int resolveThemeAttr = ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style);
        this.adColor = ContextCompat.getColor(this, resolveThemeAttr);
        if (AdUtils.canShowAds(this)) {
            loadBannerAd("ca-app-pub-0000000000000000/0000000000", this);
        } else {
            RelativeLayout relativeLayout = this.rlBottomAdContainer;
            if (relativeLayout != null) {
                relativeLayout.removeAllViews();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu is inflated with three of its items hidden and only the add item shown.
        getMenuInflater().inflate(R.menu.a, menu);
        menu.findItem(R.id.t0).setVisible(false);
        menu.findItem(R.id.hg).setVisible(false);
        menu.findItem(R.id.a0g).setVisible(false);
        menu.findItem(R.id.menu_add).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        // The banner is destroyed and its reference dropped before the activity itself is torn
        // down.
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items other than add go to the superclass.
        if (menuItem.getItemId() != R.id.menu_add) {
            return super.onOptionsItemSelected(menuItem);
        }
        showAddTagDialog(this, new TagNameValidator() {
            public boolean addTag(String obj) {
                // A name already in tagEntries, compared exactly, is rejected; otherwise it is
                // appended to the saved list, saved, shown through refreshTags, and EventMessage
                // 87654321 is posted.
                if (TagSettingMDActivity.this.tagEntries.containsKey(obj)) {
                    return false;
                }
                List<String> tagList = AppPrefs.getTagList();
                tagList.add(obj);
                AppPrefs.saveTagList(tagList);
                TagSettingMDActivity.this.refreshTags();
                EventBus.getDefault().post(new EventMessage (87654321));
                return true;
            }
        }, null, false);
        return true;
    }

    protected void onPause() {
        // The banner is paused and resumed together with the activity.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    protected void onResume() {
        // Clearing the selection makes rows clickable again after returning from the detail
        // screen.
        this.selectedTag = null;
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Returning true accepts the name and closes the add dialog; returning false shows the
     * tag_exist message.
     */
    public interface TagNameValidator {
        boolean addTag(String str);
    }
}
