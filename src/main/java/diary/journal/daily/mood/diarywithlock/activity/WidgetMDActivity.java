/*
 * A screen that lists this app's own home-screen widget providers in a two-column grid and asks
 * the launcher to pin the one the user taps. onCreate inflates and binds the views, sets up the
 * toolbar and system bars, and on API 26+ fills the adapter and registers this activity as its
 * child-click listener. It then calls onLockStateChanged(false) to apply the accent and background
 * colours. A tap on the add button sends a pin request whose callback PendingIntent comes from
 * MyWidgetSuccessMDReceiver. toastRunnable shows a success toast when run, and onDestroy removes
 * it from handler5.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.utils.MyWidgetSuccessMDReceiver;
import diary.journal.daily.mood.diarywithlock.adapter.WidgetMDMDAdapter;
import diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.LiteWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.MoodWidgetMDProvider;

import diary.notelist.BaseRecyclerAdapter;

import app.util.AppPrefs;
import app.util.UiUtils;

import editor.style.BaseActivity;

import java.util.List;

public class WidgetMDActivity extends BaseActivity implements BaseRecyclerAdapter.ItemChildClickListener {
    public static final int DEFAULT_FLAG = 0;
    public RecyclerView recyclerView;
    /**
     * Assigned only on API 26+, so it stays null on older devices.
     */
    public AppWidgetManager widgetManager;
    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.tvMess)
    public TextView tvMess;
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;
    /**
     * pendingUrl, accentColor, colorIndex and themeMode are inherited from BaseActivity. When the
     * lock flag is true and the global theme differs from the one this screen was built with, the
     * method records the new theme and recreates, returning early so no colours are applied to a
     * layout that is about to be replaced.
     */
    @Override
    public void onLockStateChanged(boolean isSecretLocked) {
        // Recreate when the app theme changed since this screen was built
        if (isSecretLocked && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // An accentColor of 0 means none was resolved, so the theme's gn attribute is used for the
        // label tint instead.
        int accent = accentColor != 0 ? accentColor : UiUtils.getColorAttr(this, R.attr.gn);
        UiUtils.tintBackground(tvMess, accent);
        pickColorIndex();
        // A colorIndex of 0 leaves the layout's own background in place.
        if (colorIndex != 0) {
            mainView.setBackgroundColor(colorIndex);
        }
    }

    /**
     * Acts only when the tapped child is the add button, the adapter is a WidgetMDMDAdapter with a
     * non-null item at that position, and the device runs API 26+.
     */
    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
        AppWidgetProviderInfo item;
        String clsName;
        // The && chain short-circuits, so the SDK check keeps the API 26 pin calls, and the
        // widgetManager that is null below 26, from being used on older devices.
        if (view.getId() == R.id.a_4 && (adapter instanceof WidgetMDMDAdapter) && (item = ((WidgetMDMDAdapter) adapter).getItem(position)) != null && Build.VERSION.SDK_INT >= 26) {
            PendingIntent pending = null;
            // If the launcher cannot pin widgets, no request is sent and the user sees no
            // feedback. The callback intent carries the provider's class name.
            if (widgetManager.isRequestPinAppWidgetSupported()) {
                pending = MyWidgetSuccessMDReceiver.createPendingIntent(this, item.provider.getClassName());
                widgetManager.requestPinAppWidget(item.provider, new Bundle(), pending);
            }
            clsName = item.provider.getClassName();
            if (CalendarWidgetMDProvider.class.getName().equals(clsName) || MoodWidgetMDProvider.class.getName().equals(clsName) || LiteWidgetMDProvider.class.getName().equals(clsName)) {

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, because binding looks up the ids in
        // the inflated layout and throws if they are missing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity);
        setUnbinder(ButterKnife.bind(this));
        setupToolbar(this, getString(R.string.j5));

        ImmersionBar iBar = ImmersionBar.with(this);
        // The dark status-bar font and navigation icons follow isNightMode(). titleBar keeps the
        // toolbar clear of the status bar.
        iBar.statusBarDarkFont(isNightMode());
        iBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        iBar.titleBar(findViewById(R.id.a5_));
        iBar.init();
        if (Build.VERSION.SDK_INT >= 26) {
            widgetManager = AppWidgetManager.getInstance(this);
            // A null profile queries the current user. Every provider declared by this package is
            // listed, whatever its class.
            List<AppWidgetProviderInfo> widgets = widgetManager.getInstalledProvidersForPackage(getPackageName(), null);
            recyclerView = findViewById(R.id.a_x);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            WidgetMDMDAdapter wAdapter = new WidgetMDMDAdapter(this);
            recyclerView.setAdapter(wAdapter);
            wAdapter.setNewData(widgets);
            wAdapter.setOnItemChildClickListener(this);
        }
        // Passing false skips the recreate branch, so the first build only applies colours.
        onLockStateChanged(false);
    }

    /**
     * Created while the activity is being constructed, so it posts to the main looper.
     */
    Handler handler5 = new Handler();
    Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is shown when the receiver's static suppression flag is set or the activity
            // is going away, so no toast is tied to a dying context.
            if (MyWidgetSuccessMDReceiver.toastSuppressed || isDestroyed() || isFinishing()) {
                return;
            }
            String msg = new StringBuilder(getString(R.string.app_name)).append(" ").append(getString(R.string.wnum_widget_added_success)).toString();
            Toast.makeText(WidgetMDActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        // Removes any pending toast before destruction so it cannot fire afterwards. Any exception
        // from the removal is ignored.
        try {
            handler5.removeCallbacks(toastRunnable);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }
}
