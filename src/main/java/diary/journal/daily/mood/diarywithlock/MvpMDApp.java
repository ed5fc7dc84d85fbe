/*
 * Application subclass that tracks the app's activities by simple class name, decides when the
 * diary must be locked again, and prepares storage, theme, network and WebView state at startup.
 * attachBaseContext wraps the base context with the chosen locale before onCreate runs. onCreate
 * then resolves the external media URI, registers a network callback, applies first-open settings
 * and registers itself both as a process lifecycle observer and as activity lifecycle callbacks.
 * Resumed activities enter the activities map and leave it on stop or destroy. Moving the process
 * to the background sets needLock and calls onPageStopped on any tracked unlock screen; themeResId
 * and themeType are static and read elsewhere.
 */
package diary.journal.daily.mood.diarywithlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import application.BaseApplication;

import media.MediaArgs;
import media.loader.MediaCursorLoader;

import app.export.AlbumTrackLoader;

import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.SplashMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPatternMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPwdMDMDActivity;

import editor.style.BaseActivity;

import theme.ThemeManager;
import biometric.BiometricHelper;
import network.NetworkMonitorCallback;

import app.util.AppPrefs;
import app.util.BackgroundTask;
import app.util.LocaleUtils;
import app.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MvpMDApp extends BaseApplication implements LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
    private static SharedPreferences sharedPrefs;
    private static MvpMDApp instance;
    /**
     * Starts as the light style; resolveThemeResource and applyThemeChange overwrite it together
     * with themeType.
     */
    public static int themeResId = R.style.light_style;
    /** Id of the theme in use (0 light, 1 dark), kept with themeResId. */
    public static int themeType = 0;
    public Locale locale;
    /**
     * Keyed by getSimpleName, so two instances of one activity class share a single entry and the
     * later put replaces the earlier; it stays null until the first activity resumes.
     */
    public Map<String, Activity> activities;
    /**
     * Cleared only on API 29 and above, when MediaStore reports no external volume at all.
     */
    public boolean hasExternalVolume;
    /**
     * Reset to 0 in onActivityDestroyed once the activities map is empty.
     */
    public int startedCount;
    public int resumedCount;
    /**
     * Starts at 1 and changes only through setBackgroundTime.
     */
    public long backgroundTime;
    /**
     * Starts true so the first launch locks; it is set true again on process background, and when
     * the main screen is destroyed or saves state while it is the only tracked activity.
     */
    public boolean needLock;
    /** 0 when no camera capture is in progress; the capture launchers reset it. */
    public int cameraState;
    /** 0 when no editor session is open; the editor resets it on close. */
    public int editorState;
    /** Set once the main screen has resumed in this process. */
    public boolean mainResumed;
    /** Whole-process foreground state from ProcessLifecycleOwner. */
    public boolean inForeground;

    public MvpMDApp() {
        this.hasExternalVolume = true;
        this.startedCount = 0;
        this.resumedCount = 0;
        this.needLock = true;
        this.backgroundTime = 1L;
    }

    /** Deletes a file or a directory tree; returns false if any deletion failed. */
    public static boolean deleteRecursive(File file) {
        // Starts true and turns false on any failed deletion; a null file returns true.
        boolean z = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    // Children go first because File.delete fails on a non-empty directory; a
                    // failed child does not stop the loop, so the remaining children are still
                    // attempted.
                    if (!deleteRecursive(new File(file, list[i])) || !z) {
                        z = false;
                    }
                }
                if (!file.delete()) {
                    z = false;
                }
            } else {
                z = file.delete();
            }
        }
        return z;
    }

    public static MvpMDApp getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Cached in a static field and built from the application context, so the first caller
        // decides the instance and no activity is retained.
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return sharedPrefs;
    }

    public static void resetLockAfterDay() {
        // 86400000 ms is 24 hours: with a first-open time T, a call at T+86,399,999 keeps the
        // new-user flag and a call at T+86,400,000 clears it.
        if (AppPrefs.isNewUser() && System.currentTimeMillis() - AppPrefs.getFirstTime() >= 86400000) {
            AppPrefs.markNotNewUser(false);
        }
    }

    /** Falls back to the first secondary volume's content URI when no primary external volume exists. */
    private void initExternalStorageUri(Context context) {
        // MediaStore.getExternalVolumeNames exists only from API 29, so older devices keep the
        // default URIs.
        if (Build.VERSION.SDK_INT >= 29) {
            Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(context);
            ArrayList arrayList = new ArrayList();
            boolean z = false;
            // Stops as soon as "external_primary" is found; until then every other volume name is
            // collected in iteration order.
            Iterator<String> iterator = externalVolumeNames.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    String next = iterator.next();
                    if (next.equals("external_primary")) {
                        z = true;
                        break;
                    }
                    arrayList.add(next);
                } else {
                    break;
                }
            }
            // A primary volume exists, so the default content URIs stay in place.
            if (z) {
                return;
            }
            // The first secondary volume's files URI is written into all three static fields so
            // the media loaders query the same volume.
            if (arrayList.size() > 0) {
                Uri contentUri = MediaStore.Files.getContentUri((String) arrayList.get(0));
                MediaArgs.contentUri = contentUri;
                AlbumTrackLoader.TrackCursorLoader.filesUri = contentUri;
                MediaCursorLoader.filesUri = contentUri;
                return;
            }
            // No external volume is reported at all.
            this.hasExternalVolume = false;
        }
    }

    private void refreshLockScreen() {
        Activity activity = getActivity(UnlockPwdMDMDActivity.class.getSimpleName());
        // The password unlock screen is preferred; the pattern screen is used only when no
        // password screen is tracked.
        Activity activity2 = (activity != null || (activity = getActivity(UnlockPatternMDMDActivity.class.getSimpleName())) != null) ? activity : null;
        if (activity2 != null) {
            ((BaseActivity) activity2).onPageStopped();
        }
    }

    public final void removeActivity(String str) {
        Map<String, Activity> map;
        // Null or blank names are ignored, matching addActivity.
        if (!UiUtils.isNullOrBlank(str) && (map = this.activities) != null) {
            map.remove(str);
        }
    }

    public void setNeedLock(boolean z) {
        this.needLock = z;
    }

    public void setBackgroundTime(long time) {
        this.backgroundTime = time;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Set before onCreate so getInstance already works while the base context is being
        // prepared.
        instance = this;
        this.locale = LocaleUtils.getSystemLocale();
        try {
            // Taken from Resources.getSystem, which reflects the device setting rather than the
            // app's own configuration.
            Locale locale = Resources.getSystem().getConfiguration().locale;
            SharedPreferences appPrefs = AppPrefs.getAppPrefs(context);
            String language = AppPrefs.readLanguage(appPrefs);
            Locale parseLocale = LocaleUtils.parseLocale(language);
            // When the stored language is null or "default" and its parsed locale differs from the
            // system locale, the system locale is used; otherwise the parsed locale is used.
            super.attachBaseContext(LocaleUtils.wrapContextLocale(context, (language == null || language.equals("default")) && !locale.equals(parseLocale) ? locale : parseLocale));
        } catch (Exception unused) {
            // Any failure in reading or parsing the language falls back to the unwrapped context,
            // so startup continues.
            super.attachBaseContext(context);
        }
    }

    public final void addActivity(String str, Activity activity) {
        if (!UiUtils.isNullOrBlank(str)) {
            if (this.activities == null) {
                // Created lazily; LinkedHashMap keeps the order in which activities first resumed.
                this.activities = new LinkedHashMap();
            }
            this.activities.put(str, activity);
        }
    }

    /** Deletes everything in the app's data directory except the native library folder. */
    public void clearAppData() {
        File cacheDir = getCacheDir();
        // The parent of the cache directory is the app's data directory.
        File parentFile = new File(cacheDir.getParent());
        if (parentFile.exists()) {
            String[] list = parentFile.list();
            for (String str : list) {
                // Only the "lib" entry is kept; every other entry is deleted recursively.
                if (!str.equals("lib")) {
                    deleteRecursive(new File(parentFile, str));
                }
            }
        }
    }

    public Activity getActivity(String str) {
        Map<String, Activity> map = this.activities;
        if (map != null) {
            return map.get(str);
        }
        return null;
    }

    public boolean hasActivity(String str) {
        Map<String, Activity> map = this.activities;
        // An entry counts only when it is present and non-null.
        return map != null && map.get(str) != null;
    }

    public boolean getNeedLock() {
        return this.needLock;
    }

    public static void onMainResumed() {
        if (instance != null) {
            // Static so screens can report resuming without holding the instance; it does nothing
            // before instance is set.
            instance.mainResumed = true;
        }
    }

    /** True until the main screen has resumed once in this process (a start from a notification). */
    public boolean isFreshStart() {
        return !this.mainResumed;
    }

    public boolean isInForeground() {
        return this.inForeground;
    }

    public boolean isFlagSecureEnabled() {
        return false;
    }

    /** When the theme follows the system, updates the theme style; returns true if it changed. */
    public boolean applyThemeChange() {
        int themeId = AppPrefs.getThemeId();
        // -1 means the theme follows the system; a fixed theme id returns false without changing
        // anything.
        if (themeId == -1) {
            int i = 0;
            if (UiUtils.isDarkMode(this)) {
                i = 1;
            }
            List<ThemeMDEntry> themes = ThemeManager.getInstance().getThemes();
            int indexOf = themes.indexOf(new ThemeMDEntry(i));
            // When no entry matches, styleResId is -1 and is compared with themeResId like any
            // style id.
            int styleResId = (indexOf < 0 || indexOf >= themes.size()) ? -1 : themes.get(indexOf).getThemeStyle();
            if (styleResId != themeResId) {
                // A style change also resets the custom background colour before the new style is
                // stored.
                AppPrefs.setCustomBgColor(0);
                themeResId = styleResId;
                themeType = i;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof MainMDActivity) {
            return;
        }
        boolean z = activity instanceof SplashMDActivity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // At most one tracked entry, normally the main screen itself, means the app is closing, so
        // the next launch must lock.
        if (activity instanceof MainMDActivity) {
            Map<String, Activity> map = this.activities;
            if (map != null && map.keySet().size() <= 1) {
                this.needLock = true;
            }
            // Only the main and unlock screens are removed here; the others were already removed
            // in onActivityStopped.
            removeActivity(activity.getClass().getSimpleName());
        } else if (activity instanceof UnlockPwdMDMDActivity) {
            removeActivity(activity.getClass().getSimpleName());
        } else if (activity instanceof UnlockPatternMDMDActivity) {
            removeActivity(activity.getClass().getSimpleName());
        }
        Map<String, Activity> map2 = this.activities;
        // startedCount is reset only when the map exists and is empty.
        if (map2 == null || map2.keySet().size() != 0) {
            return;
        }
        this.startedCount = 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MvpMDApp", "onActivityPaused: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities are registered on resume rather than on create, so only screens that reached
        // the foreground are tracked.
        if (activity != null) {
            addActivity(activity.getClass().getSimpleName(), activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Map<String, Activity> map;
        // The main screen saving state while it is the only tracked activity is treated as the app
        // going away, so the lock is requested.
        if (this.activities == null || !(activity instanceof MainMDActivity) || (map = this.activities) == null || map.keySet().size() > 1) {
            return;
        }
        this.needLock = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The main and unlock screens stay in the map while stopped so refreshLockScreen and
        // onBaseActivityClosed can still find them.
        if (activity instanceof MainMDActivity) {
            return;
        }
        if (activity instanceof UnlockPwdMDMDActivity) {
            return;
        }
        if (activity instanceof UnlockPatternMDMDActivity) {
            return;
        }
        removeActivity(activity.getClass().getSimpleName());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The media URI must be settled here, before any loader reads the static URI fields.
        initExternalStorageUri(this);
        registerNetworkMonitor();
        initSettings();
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the whole process, not for each
        // activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);
        startAsyncInit();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // All other lifecycle events are ignored.
        if (event == Lifecycle.Event.ON_START) {
            onAppForeground();
        } else if (event == Lifecycle.Event.ON_STOP) {
            onAppBackground();
        }
    }

    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Matches the current pid against the running processes; it returns null when none
            // matches or the lookup throws.
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    return runningAppProcessInfo.processName;
                }
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /** Gives WebView a separate data directory when running in a secondary process. */
    public final void setWebViewDataSuffix() {
        try {
            String processName = getProcessName(this);
            // From API 28, any process other than the main one gets its own WebView data directory
            // suffix; the main process keeps the default.
            if (Build.VERSION.SDK_INT >= 28 && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        } catch (Exception unused) {
        }
    }

    public final void startAsyncInit() {
        // The resource singleton is created on the calling thread before the theme is resolved.
        ResourceMDManager.getInstance();
        resolveThemeResource();
        // Only the WebView suffix is set off the main thread; onPostExecute does nothing.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void result) {
            }

            @Override
            protected Void doInBackground(Void... voidArr) {
                MvpMDApp.this.setWebViewDataSuffix();
                return null;
            }
        }.execute(new Void[0]);
    }

    public final void resolveThemeResource() {
        int themeId = AppPrefs.getThemeId();
        // Follow-system maps dark mode to 1 and light mode to 0; an id with no matching entry
        // leaves themeResId and themeType unchanged.
        if (themeId == -1) {
            themeId = UiUtils.isDarkMode(this) ? 1 : 0;
        }
        List<ThemeMDEntry> themes = ThemeManager.getInstance().getThemes();
        int indexOf = themes.indexOf(new ThemeMDEntry(themeId));
        if (indexOf >= 0 && indexOf < themes.size()) {
            themeResId = themes.get(indexOf).getThemeStyle();
            themeType = themeId;
        }
    }

    public boolean hasOpenActivities() {
        if (activities == null) {
            return false;
        }
        Set<String> keySet = activities.keySet();
        for (String str : keySet) {
            // True as soon as any tracked entry holds a non-null activity.
            if (activities.get(str) != null) {
                return true;
            }
        }
        return false;
    }

    public final void initSettings() {
        // On the very first open the current time is recorded; resetLockAfterDay measures the
        // 24-hour window from it.
        if (!AppPrefs.isFirstOpen()) {
            AppPrefs.setFirstTime(System.currentTimeMillis());
            AppPrefs.setFirstOpen(true);
        }
        if (AppPrefs.isLockEnabled()) {
            getNeedLock();
        }
        if (AppPrefs.isFingerLockEnabled()) {
            // Biometric unlock is initialised only when the fingerprint lock preference is on.
            BiometricHelper.init(null, false);
        }
        resetLockAfterDay();
        AppPrefs.isWatermarkRemoved();
    }

    public final void registerNetworkMonitor() {
        NetworkMonitorCallback networkMonitorCallback = new NetworkMonitorCallback();
        // A default NetworkRequest; the callback is registered only when the connectivity service
        // is available.
        NetworkRequest build = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(build, networkMonitorCallback);
        }
    }

    /** When only one tracked activity remains, flags the main activity to lock on exit. */
    public void onBaseActivityClosed(BaseActivity baseActivity) {
        removeActivity(baseActivity.getClass().getSimpleName());
        Map<String, Activity> map = this.activities;
        // After removal, exactly one remaining entry means only one screen is still tracked; if
        // the main screen is tracked, it is told to lock on exit.
        if (map != null && map.keySet().size() == 1) {
            Activity activity = getActivity(MainMDActivity.class.getSimpleName());
            if (activity != null) {
                ((BaseActivity) activity).shouldLockOnExit = true;
            }
        }
    }

    public void onAppBackground() {
        // Every move to the background requests the lock and stops any tracked unlock screen.
        this.needLock = true;
        this.inForeground = false;
        refreshLockScreen();
    }

    public void onAppForeground() {
        // Coming to the foreground only flips the flag; needLock decides whether the lock is
        // shown.
        this.inForeground = true;
    }
}
