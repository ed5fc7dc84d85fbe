package diary.journal.daily.mood.diarywithlock.module.note;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.ThemeMDActivity;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;

import app.util.DialogUtils;
import editor.style.BaseActivity;

/**
 * The home screen's side drawer: themes, backup, settings, rate and feedback. The host activity
 * places it with the id it passes to {@link #setUp}; the drawer and its panel are kept statically
 * so the host's toolbar and back key can open and close it.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    public static DrawerLayout drawerLayout;
    public static View containerView;

    private Callbacks callbacks;

    /** Hosts that want to hear which drawer entry was chosen. */
    public interface Callbacks {
        default void onNavigationDrawerItemSelected(int itemId) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        int[] items = {R.id.drawer_theme, R.id.drawer_backup, R.id.drawer_setting,
                R.id.drawer_rate, R.id.drawer_feedback};
        for (int id : items) {
            View item = view.findViewById(id);
            if (item != null) item.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    public void setUp(int fragmentId, DrawerLayout layout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity == null) return;
        int id = view.getId();
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
        if (id == R.id.drawer_theme) {
            BaseActivity.openActivityClass(activity, ThemeMDActivity.class);
        } else if (id == R.id.drawer_backup) {
            BaseActivity.openActivityClass(activity, BackupMainSettingMDMDActivity.class);
        } else if (id == R.id.drawer_setting) {
            BaseActivity.openActivityClass(activity, SettingMainMDActivity.class);
        } else if (id == R.id.drawer_rate) {
            openAppStore(activity, activity.getPackageName());
        } else if (id == R.id.drawer_feedback) {
            DialogUtils.sendFeedbackEmail(activity);
        }
        if (callbacks != null) callbacks.onNavigationDrawerItemSelected(id);
    }

    /** Leaves the app: closes every activity of this task. */
    public static void exitApp(Activity activity) {
        if (activity == null) return;
        activity.finishAffinity();
    }

    /** Opens the store page of the package, in the store app or else in the browser. */
    public static void openAppStore(Activity activity, String packageName) {
        if (activity == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
