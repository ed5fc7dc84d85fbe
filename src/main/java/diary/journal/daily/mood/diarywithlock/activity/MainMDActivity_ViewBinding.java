/*
 * Looks up the main screen's views in a given root view and stores them in fields of a
 * MainMDActivity, then wires click listeners that forward to the activity's handler methods. The
 * constructor does all binding eagerly: each lookup is by resource id and is required, so a layout
 * missing any of these ids makes binding fail rather than leave a field null. Five clickable views
 * are also kept in this object's own fields so that unbind() can detach their listeners. unbind()
 * nulls every field it set on the activity and may be called only once per instance.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.recyclerview_fastscroll.views.FastScrollRecyclerView;
import diary.journal.daily.mood.diarywithlock.view.SearchMDPanel;

/**
 * Implements ButterKnife's Unbinder, so the one public operation besides construction is unbind(),
 * which reverses what the constructor assigned.
 */
public class MainMDActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; unbind() sets it to null and uses that null as its
     * marker that bindings are already cleared.
     */
    private MainMDActivity target;
    /**
     * Each of these five fields holds a view that received a click listener, so unbind() can clear
     * the listener without going back through the activity's fields.
     */
    private View changeCoverView;
    private View tagManagementView;
    private View imgAvatarView;
    private View homeGuidePart2View;
    private View frEditAvatarView;

    /**
     * Must be called with a source view whose hierarchy already contains every id below, typically
     * after the activity's content view is set; the activity's fields must be assignable from this
     * package.
     */
    public MainMDActivity_ViewBinding(MainMDActivity activity, View source) {
        this.target = activity;
        // The quoted string passed to each lookup only describes the binding and is used in the
        // error raised when that id is not found or has the wrong type.
        activity.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
        activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        activity.homeGuideTipTv1 = Utils.findRequiredViewAsType(source, R.id.homeGuideTipTv1, "field 'homeGuideTipTv1'", TextView.class);
        activity.homeGuideTipTv2 = Utils.findRequiredViewAsType(source, R.id.homeGuideTipTv2, "field 'homeGuideTipTv2'", TextView.class);
        // findRequiredView returns a plain View with no cast, so these fields need only be
        // declared as View.
        activity.homeVip1 = Utils.findRequiredView(source, R.id.homeVip1, "field 'homeVip1'");
        activity.homeVip2 = Utils.findRequiredView(source, R.id.homeVip2, "field 'homeVip2'");
        activity.mEmptyBg = Utils.findRequiredView(source, R.id.emptyBg, "field 'mEmptyBg'");
        activity.mIvCalendar = Utils.findRequiredViewAsType(source, R.id.ivCalendar, "field 'mIvCalendar'", ImageView.class);
        activity.mIvMine = Utils.findRequiredViewAsType(source, R.id.ivMine, "field 'mIvMine'", ImageView.class);
        activity.mMainHead = Utils.findRequiredView(source, R.id.mainHead, "field 'mMainHead'");
        activity.mRlBottomBar = Utils.findRequiredViewAsType(source, R.id.rlBottomBar, "field 'mRlBottomBar'", RelativeLayout.class);
        activity.mRvNoteList = Utils.findRequiredViewAsType(source, R.id.rvNoteList, "field 'mRvNoteList'", FastScrollRecyclerView.class);
        activity.mSearchMDPanel = Utils.findRequiredViewAsType(source, R.id.searchMDPanel, "field 'mSearchMDPanel'", SearchMDPanel.class);
        activity.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'mTvDelete'", TextView.class);
        activity.mTvMove = Utils.findRequiredViewAsType(source, R.id.tvMove, "field 'mTvMove'", TextView.class);
        activity.mTvSearchNumHint = Utils.findRequiredViewAsType(source, R.id.tvSearchNumHint, "field 'mTvSearchNumHint'", TextView.class);
        activity.mTvToPrivacy = Utils.findRequiredViewAsType(source, R.id.tvToPrivacy, "field 'mTvToPrivacy'", TextView.class);
        activity.menuPointForTheme = Utils.findRequiredView(source, R.id.menuPointForTheme, "field 'menuPointForTheme'");
        activity.frameAds = Utils.findRequiredViewAsType(source, R.id.frameAds, "field 'frameAds'", FrameLayout.class);
        activity.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
        // The layout id rlChangeCover is stored in the field changeCover, so the id and the field
        // name differ; the same View is also remembered locally for unbind().
        View view = Utils.findRequiredView(source, R.id.rlChangeCover, "field 'changeCover' and method 'onAddClick'");
        activity.changeCover = view;
        this.changeCoverView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive too quickly after one another,
        // so a fast double tap calls onAddClick once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // The clicked view is passed through, which lets onAddClick tell this view apart
                // from imgAvatar and frEditAvatar, which call the same handler.
                activity.onAddClick(v);
            }
        });
        activity.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        activity.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        activity.rlCover = Utils.findRequiredView(source, R.id.rlCover, "field 'rlCover'");
        activity.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
        activity.imgCustomMenu = Utils.findRequiredViewAsType(source, R.id.imgCustomMenu, "field 'imgCustomMenu'", ImageView.class);
        // The tag list field mRvTagList is bound to the id category_layout, not to an id matching
        // its name.
        activity.mRvTagList = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'mRvTagList'", RecyclerView.class);
        activity.headLayout = Utils.findRequiredView(source, R.id.headLayout, "field 'headLayout'");
        activity.bannerNative = Utils.findRequiredViewAsType(source, R.id.mp_ll_banner_native, "field 'bannerNative'", RelativeLayout.class);
        activity.rlBottomAdContainer = Utils.findRequiredViewAsType(source, R.id.mp_rl_banner_adaptive, "field 'rlBottomAdContainer'", RelativeLayout.class);
        activity.vline = Utils.findRequiredView(source, R.id.v_line, "field 'vline'");
        activity.vCrimContent = Utils.findRequiredView(source, R.id.vCrimContent, "field 'vCrimContent'");
        // Found once as a plain View, then cast to ImageView for the field, while the uncast
        // reference is kept for listener removal.
        View view2 = Utils.findRequiredView(source, R.id.tag_management, "field 'ivTagManagement' and method 'onClickShowTagManager'");
        // castView fails with the same kind of descriptive error as a lookup if the view at
        // tag_management is not an ImageView.
        activity.ivTagManagement = Utils.castView(view2, R.id.tag_management, "field 'ivTagManagement'", ImageView.class);
        this.tagManagementView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                activity.onClickShowTagManager(v);
            }
        });
        activity.tvChangecover = Utils.findRequiredViewAsType(source, R.id.tvChangecover, "field 'tvChangecover'", TextView.class);
        activity.vLineBottom = Utils.findRequiredView(source, R.id.line_bottom, "field 'vLineBottom'");
        activity.rltoolbar = Utils.findRequiredView(source, R.id.rltoolbar, "field 'rltoolbar'");
        activity.viewHeadMargin = Utils.findRequiredView(source, R.id.viewHeadMargin, "field 'viewHeadMargin'");
        // A second entry into onAddClick; a tap on the avatar and a tap on the cover both reach
        // the same handler.
        View view3 = Utils.findRequiredView(source, R.id.imgAvatar, "field 'imgAvatar' and method 'onAddClick'");
        activity.imgAvatar = Utils.castView(view3, R.id.imgAvatar, "field 'imgAvatar'", ImageView.class);
        this.imgAvatarView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                activity.onAddClick(v);
            }
        });
        activity.imgEditAvatar = Utils.findRequiredViewAsType(source, R.id.imgEditAvatar, "field 'imgEditAvatar'", ImageView.class);
        activity.imgDeleteAvatar = Utils.findRequiredViewAsType(source, R.id.imgDeleteAvatar, "field 'imgDeleteAvatar'", ImageView.class);
        activity.frAdd = Utils.findRequiredView(source, R.id.frAdd, "field 'frAdd'");
        activity.mIvAdd = Utils.findRequiredViewAsType(source, R.id.imgAdd, "field 'mIvAdd'", ImageView.class);
        activity.mIv_outer = Utils.findRequiredView(source, R.id.img_outer, "field 'mIv_outer'");
        activity.mGuide = Utils.findRequiredView(source, R.id.guide, "field 'mGuide'");
        activity.homeGuidePart1 = Utils.findRequiredView(source, R.id.homeguidepart1, "field 'homeGuidePart1'");
        // homeGuidePart2 is both stored on the activity and made clickable, whereas homeGuidePart1
        // just above is only stored.
        View view4 = Utils.findRequiredView(source, R.id.homeguidepart2, "field 'homeGuidePart2' and method 'onGuidePart2Click'");
        activity.homeGuidePart2 = view4;
        this.homeGuidePart2View = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // Unlike the other handlers, onGuidePart2Click takes no argument, so the clicked
                // view is discarded here.
                activity.onGuidePart2Click();
            }
        });
        // frEditAvatar gets a listener but no activity field, so this object's frEditAvatarView is
        // the only reference kept to it.
        View view5 = Utils.findRequiredView(source, R.id.frEditAvatar, "method 'onAddClick'");
        this.frEditAvatarView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                activity.onAddClick(v);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // Reads the target into a local before clearing it, so the rest of the method still
        // reaches the activity.
        MainMDActivity activity = this.target;
        if (activity != null) {
            // Cleared first so that a second call to unbind() finds null and throws rather than
            // nulling fields twice.
            this.target = null;
            // Every activity field assigned in the constructor is set back to null here, releasing
            // the views; after this, activity code touching these fields sees null.
            activity.mDrawer = null;
            activity.toolbar = null;
            activity.homeGuideTipTv1 = null;
            activity.homeGuideTipTv2 = null;
            activity.homeVip1 = null;
            activity.homeVip2 = null;
            activity.mEmptyBg = null;
            activity.mIvCalendar = null;
            activity.mIvMine = null;
            activity.mMainHead = null;
            activity.mRlBottomBar = null;
            activity.mRvNoteList = null;
            activity.mSearchMDPanel = null;
            activity.mTvDelete = null;
            activity.mTvMove = null;
            activity.mTvSearchNumHint = null;
            activity.mTvToPrivacy = null;
            activity.menuPointForTheme = null;
            activity.frameAds = null;
            activity.mainView = null;
            activity.changeCover = null;
            activity.appBarLayout = null;
            activity.collapsingToolbarLayout = null;
            activity.rlCover = null;
            activity.imgCustom = null;
            activity.imgCustomMenu = null;
            activity.mRvTagList = null;
            activity.headLayout = null;
            activity.bannerNative = null;
            activity.rlBottomAdContainer = null;
            activity.vline = null;
            activity.vCrimContent = null;
            activity.ivTagManagement = null;
            activity.tvChangecover = null;
            activity.vLineBottom = null;
            activity.rltoolbar = null;
            activity.viewHeadMargin = null;
            activity.imgAvatar = null;
            activity.imgEditAvatar = null;
            activity.imgDeleteAvatar = null;
            activity.frAdd = null;
            activity.mIvAdd = null;
            activity.mIv_outer = null;
            activity.mGuide = null;
            activity.homeGuidePart1 = null;
            activity.homeGuidePart2 = null;
            // Listeners are removed through this object's own view references, so this works even
            // though the activity fields above are already null; frEditAvatarView has no activity
            // field at all.
            this.changeCoverView.setOnClickListener(null);
            this.changeCoverView = null;
            this.tagManagementView.setOnClickListener(null);
            this.tagManagementView = null;
            this.imgAvatarView.setOnClickListener(null);
            this.imgAvatarView = null;
            this.homeGuidePart2View.setOnClickListener(null);
            this.homeGuidePart2View = null;
            this.frEditAvatarView.setOnClickListener(null);
            this.frEditAvatarView = null;
            return;
        }
        // Reached only when target is already null, that is, on a second unbind() call on the same
        // instance.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
