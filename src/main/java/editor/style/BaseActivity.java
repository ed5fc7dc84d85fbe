/*
 * Shared base class for the app's screens. Static helpers start other screens, turn the app's own
 * mydiaryoffpage deep links into intents, ask for runtime permissions and share images. Instance
 * code runs each screen's lifecycle. On create, a screen installs a skin inflater factory,
 * registers with EventBus and applies the theme. On resume it recreates itself if the app theme
 * changed, or brings up a lock screen; otherwise it applies the eye-protection tint, which can
 * also be switched by event code 1001. The permission helpers choose the media or the legacy
 * storage permission set by API level and run the given Runnable once access is granted.
 */
package editor.style;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.LayoutInflaterCompat;

import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.theartofdev.edmodo.cropper.CropImage;

import widget.AudioWidget;
import app.editor.HtmlTextLoader;
import app.export.ThemeColors;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.LocaleUtils;
import app.util.SkinLayoutInflater;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import auth.GoogleAuthHelper;
import billing.BillingHelper;
import camera.CaptureHelper;
import app.event.EventMessage;
import layout.GridUtils;
import permission.PermissionCallback;
import permission.PermissionHelper;
import permission.SimplePermissionCallback;
import theme.ThemeManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.GalleryMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MediaSelectMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.SplashMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.ThemeGalleryMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.VideoPlayerMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.utils.AudioMDPlayer;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.calendar.SimpleCalendarMDMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.lock.PrivateSetPwdMDMDActivityNew;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPatternMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPwdMDMDActivity;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingPinReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagDetailMDActivity;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also the audio listener for editor layers, so every screen can start and seek audio through one
 * shared player.
 */
public abstract class BaseActivity extends AppCompatActivity implements EditorMDLayer.AudioListener {
    /**
     * Log tag used by setFilterOverlay each time it applies a tint color.
     */
    public static final String TAG = "c";

    //==============================================================
    // Static helpers
    //==============================================================

    public static void openMarketSearch(Context context) {
        // Tries the store app's package first. If no activity takes the intent, the package is
        // cleared so any handler of market links can open it. A second failure is ignored.
        Intent intent = new Intent(
            "android.intent.action.VIEW",
            Uri.parse("market://search?q=pub:Example+Studio")
        );
        try {
            intent.setPackage("com.android.vending");
            startActivitySafely(context, intent);
        } catch (Exception e) {
            try {
                intent.setPackage(null);
                startActivitySafely(context, intent);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * The MediaInfo travels as the media_info extra. fromPage tells the player which screen opened
     * it.
     */
    public static void openVideoPlayer(Context context, MediaInfo f, String fromPage) {
        Intent intent = new Intent(context, VideoPlayerMDActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("media_info", f);
        startActivitySafely(context, intent);
    }

    /**
     * Picker mode with select_for_none set, request code 6, all MIME types. The launch waits for
     * media permission through startCameraWithPermission.
     */
    public static void openMediaSelectNone(Activity from) {
        Intent intent = new Intent(from, MediaSelectMDActivity.class);
        intent.putExtra("select_for_none", true);
        startCameraWithPermission(from, intent, 6, MimeType.ofAll());
    }

    /**
     * Opens any URL with whatever app handles ACTION_VIEW and swallows every failure, including
     * when no app matches.
     */
    public static void openUrlSafely(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Starting an activity from a non-Activity context without NEW_TASK throws, so the
            // flags are set only in that case.
            if(!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Image-only picker with request code 1 and selection numbers hidden. Like
     * openMediaSelectNone, it runs only after media permission is granted.
     */
    public static void openMediaSelect(Activity from) {
        Intent intent = new Intent(from, MediaSelectMDActivity.class);
        intent.putExtra("select_for_none", false);
        intent.putExtra("SHOW_CHECK_NUM", false);
        startCameraWithPermission(from, intent, 1, MimeType.ofImage());
    }

    public static void ignoreContextText(Context context, String text) {
    }

    /**
     * Opens the premium purchase for a locked feature; from names the feature asking. The
     * purchase goes to the billing stand-in, which answers unpaid, so the feature stays locked.
     */
    public static void openPremiumScreen(Activity activity, String from, int requestCode) {
        BillingHelper.launchPurchase(activity, from, requestCode);
    }

    /**
     * The tag detail screen gets the tag name and the folder of each given entry, in list order.
     */
    public static void openTagDetail(Activity a, List<DiaryEntry> mList, String name) {
        Intent intent = new Intent(a, TagDetailMDActivity.class);
        intent.putExtra("diary_tag", name);
        intent.putStringArrayListExtra("diary_name_list", extractFolders(mList));
        startActivitySafely(a, intent);
    }

    /**
     * The given text is passed as the subject argument of sendEmailWithSubject, so the mail has a
     * subject and no body.
     */
    public static void sendEmail(Context context, String content) {
        sendEmailWithSubject(context, content, null);
    }

    public static Uri buildCalendarUri(String bookFileName, String diaryDay) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("mydiaryoffpage")
                .authority("home")
                .appendPath("calendar");
        if (!UiUtils.isNullOrBlank(diaryDay)) {
            uriBuilder.appendQueryParameter("diaryDay", diaryDay);
        }
        return uriBuilder.build();
    }

    /**
     * Pins the intent to the store package. Any failure, such as the store app being absent, falls
     * back to opening the same URL with any handler.
     */
    public static void openMarketUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setPackage("com.android.vending");
            if(!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            openUrlSafely(context, url);
        }
    }

    public static void openHomePage(Context context) {
        boolean hasOpenActivity = MvpMDApp.getInstance().hasOpenActivities();
        if (hasOpenActivity) {
            return;
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("mydiaryoffpage")
                .authority("home");
        String url = uriBuilder.build().toString();
        BaseActivity.openUrlSafely(context, url);
    }

    /**
     * Same as openActivityClass, but also passes fromPage so the target knows its caller.
     */
    public static void openActivityFromPage(Context context, Class<?> targetClass, String from) {
        Intent intent = new Intent(context, targetClass);
        intent.putExtra("fromPage", from);
        startActivitySafely(context, intent);
    }

    /**
     * Routes one URL. A blank URL opens home. market and http(s) links go to those handlers. Other
     * foreign schemes open the home link when no screen is open. mydiaryoffpage links with a host
     * other than home are handed back to the system. For home links, the first path segment
     * chooses editor, backup, prsetting or calendar. Each of these starts its target directly when
     * the main screen exists; otherwise it starts the main screen with fromUrlLaunch and a toPage
     * name. Every exception is swallowed.
     */
    public static void handleDeepLink(Context context, String url, Uri photoUri) {
        if (UiUtils.isNullOrBlank(url)) {
            openHomePage(context);
            return;
        }
        try {
            MvpMDApp app = MvpMDApp.getInstance();

            Uri currentUri = Uri.parse(url);
            if (currentUri != null) {

                String scheme = currentUri.getScheme();
                String authority = currentUri.getHost();

                // Only the app's own scheme goes past this block. Foreign schemes are dispatched
                // here and always return.
                if (!"mydiaryoffpage".equalsIgnoreCase(scheme)) {
                    if ("market".equalsIgnoreCase(currentUri.getScheme())) {
                        openMarketUrl(context, url);
                        return;
                    }
                    if ("http".equalsIgnoreCase(currentUri.getScheme()) || "https".equalsIgnoreCase(currentUri.getScheme())) {
                        openUrlSafely(context, url);
                        return;
                    }
                    // Same guard as openHomePage: an unknown scheme only wakes the app when no
                    // screen is open.
                    boolean hasOpenActivity = MvpMDApp.getInstance().hasOpenActivities();
                    if (hasOpenActivity) {
                        return;
                    }
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("mydiaryoffpage")
                            .authority("home");
                    String url2 = uriBuilder.build().toString();
                    BaseActivity.openUrlSafely(context, url2);
                    return;
                }
                // Own scheme with another host: passed back to the system unchanged.
                if (!"home".equals(authority)) {
                    openUrlSafely(context, url);
                    return;
                }

                // A URL with no path segments skips every named branch and reaches the fallback at
                // the end.
                List<String> pl = currentUri.getPathSegments();
                if (pl != null && pl.size() > 0) {
                    String path = pl.get(0);
                    // Editor links cover send, record, camera and mood. applyDeepLinkExtras turns
                    // the second segment into the editor's launch extras.
                    if ("editor".equals(path)) {
                        app.hasActivity(EditorMDActivity.class.getSimpleName());
                        // With no main screen, the main screen is started with toPage edit, so the
                        // editor opens on top of it. Otherwise the editor is started directly with
                        // fromPage other.
                        if (!app.hasActivity(MainMDActivity.class.getSimpleName())) {
                            Intent mainActivity = new Intent(context, MainMDActivity.class);
                            mainActivity.putExtra("fromUrlLaunch", true);
                            mainActivity.putExtra("toPage", "edit");
                            applyDeepLinkExtras(mainActivity, currentUri);
                            if(!(context instanceof Activity))
                            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // The photo URI is attached only for the exact camera link and only
                            // when the caller supplied one.
                            if (url.equals("mydiaryoffpage://home/editor/camera") && photoUri != null) {
                                mainActivity.putExtra("PHOTO_URI", photoUri.toString());
                            }
                            context.startActivity(mainActivity);

                        } else {
                            Intent intent = new Intent(context, EditorMDActivity.class);
                            intent.putExtra("fromPage", "other");

                            applyDeepLinkExtras(intent, currentUri);

                            if(!(context instanceof Activity))
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


                            if (url.equals("mydiaryoffpage://home/editor/camera") && photoUri != null) {

                                intent.putExtra("PHOTO_URI", photoUri.toString());
                            }
                            context.startActivity(intent);

                        }

                        return;
                    }

                    // Acts only when the backup screen is not already open. If it is open, control
                    // falls through to the fallback at the end instead of returning.
                    if ("backup".equals(path)) {
                        if (!app.hasActivity(BackupMainSettingMDMDActivity.class.getSimpleName())) {
                            if (app.hasActivity(MainMDActivity.class.getSimpleName())) {
                                openActivityClass(context, BackupMainSettingMDMDActivity.class);
                            } else {
                                Intent mainActivity = new Intent(context, MainMDActivity.class);
                                mainActivity.putExtra("fromUrlLaunch", true);
                                mainActivity.putExtra("toPage", "backup");
                                startActivitySafely(context, mainActivity);
                            }
                            return;
                        }
                    }
                    // Same pattern as backup for the pin reminder settings, with toPage
                    // pin_reminder.
                    if ("prsetting".equals(path)) {
                        if (!app.hasActivity(SettingPinReminderMDActivity.class.getSimpleName())) {
                            if (app.hasActivity(MainMDActivity.class.getSimpleName())) {
                                openActivityClass(context, SettingPinReminderMDActivity.class);
                            } else {
                                Intent mainActivity = new Intent(context, MainMDActivity.class);
                                mainActivity.putExtra("fromUrlLaunch", true);
                                mainActivity.putExtra("toPage", "pin_reminder");
                                startActivitySafely(context, mainActivity);
                            }
                            return;
                        }

                    }
                    if ("calendar".equals(path)) {

                        // Refresh the calendar widget; Android 14+ needs an explicit package
                        Intent intent = new Intent("ACTION_WIDGET_CREATE");
                        if (android.os.Build.VERSION.SDK_INT >= 34) {
                            intent.setPackage(context.getPackageName());
                        }
                        context.sendBroadcast(intent);

                        // diaryDay is optional. When it is blank, the calendar opens on its
                        // default day.
                        String diaryDay = currentUri.getQueryParameter("diaryDay");

                        // An open calendar is reused: it moves to the given day when there is one,
                        // and no new screen is started.
                        if (app.hasActivity(SimpleCalendarMDMDActivity.class.getSimpleName())) {
                            SimpleCalendarMDMDActivity activity = (SimpleCalendarMDMDActivity) app.getActivity(SimpleCalendarMDMDActivity.class.getSimpleName());
                            if (!UiUtils.isNullOrBlank(diaryDay)) {
                                activity.navigateToDay(null, diaryDay);
                            }
                            return;
                        } else {
                            if (app.hasActivity(MainMDActivity.class.getSimpleName())) {
                                Intent intent1 = new Intent(context, SimpleCalendarMDMDActivity.class);
                                if (!UiUtils.isNullOrBlank(diaryDay)) {
                                    intent1.putExtra("widget_calendar_day", diaryDay);
                                }
                                startActivitySafely(context, intent1);
                            } else {
                                Intent mainActivity = new Intent(context, MainMDActivity.class);
                                mainActivity.putExtra("fromUrlLaunch", true);
                                mainActivity.putExtra("toPage", "calendar");
                                if (!UiUtils.isNullOrBlank(diaryDay)) {
                                    mainActivity.putExtra("widget_calendar_day", diaryDay);
                                }
                                startActivitySafely(context, mainActivity);
                            }
                            return;
                        }

                    }
                }
                // Fallback for unknown paths and already-open targets. The URL goes back to the
                // system only when no app screen is open.
                if (!app.hasOpenActivities()) {
                    openUrlSafely(context, url);
                }
                return;
            } else {
                openHomePage(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plain start with no extras. It goes through startActivitySafely, so non-Activity contexts
     * get a new task.
     */
    public static void openActivityClass(Context context, Class<?> targetClass) {
        Intent intent = new Intent(context, targetClass);
        startActivitySafely(context, intent);
    }

    /**
     * Opens the gallery at imageIndex within uri_list.
     */
    public static void openGallery(Context context, ArrayList<Uri> uri_list, int imageIndex, String fromPage) {
        Intent intent;
        intent = new Intent(context, GalleryMDActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("uri_list", uri_list);
        intent.putExtra("diary_image_index", imageIndex);
        // From a BaseActivity, the camera-flow flag blocks a second launch while one is pending.
        // It is set right after starting and cleared in onStart, onStop, onDestroy and in onResume
        // when no lock is shown.
        if(context instanceof BaseActivity)
        {
            BaseActivity ba = (BaseActivity)context;
            if(!ba.isCameraFlowActive())
            {
                startActivitySafely(context, intent);
                ba.setCameraFlowActive(true);
                return;
            }
            return;
        }
        startActivitySafely(context, intent);
    }




    private static boolean isRtlLocale(Locale locale) {
        return (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * With resources, the answer comes from GridUtils. Without them, it falls back to the default
     * locale's layout direction.
     */
    public static boolean isRtl(Resources resources) {
        return resources != null
                ? GridUtils.isLayoutRtl(resources)
                : isRtlLocale(Locale.getDefault());
    }

    /**
     * Forwards one widget or share action from the incoming intent to the editor intent. Checks
     * run in the order send, record, camera, mood, and the first flag found wins. For example, an
     * intent carrying both is_action_send and is_action_camera forwards only the send extras.
     * Blank title or text and empty URI lists are not copied.
     */
    public static void copyLaunchExtras(Intent source, Intent target) {
        if (source != null) {
            boolean fromSend = source.getBooleanExtra("is_action_send", false);
            if (fromSend) {
                String title = source.getStringExtra("title");
                String text = source.getStringExtra("text");
                ArrayList<Uri> mUriList = source.getParcelableArrayListExtra("uri_list");
                if (target != null) {
                    if (!UiUtils.isNullOrBlank(title)) {
                        target.putExtra("title", title);
                    }
                    if (!UiUtils.isNullOrBlank(text)) {
                        target.putExtra("text", text);
                    }
                    if (mUriList != null && mUriList.size() > 0) {
                        target.putParcelableArrayListExtra("uri_list", mUriList);
                    }
                    target.putExtra("is_action_send", true);

                }
                return;
            }
        }

        // A record launch forwards only its flag.
        if (source != null) {
            boolean fromRecord = source.getBooleanExtra("is_action_record", false);
            if (fromRecord) {
                target.putExtra("is_action_record", true);
                return;
            }
        }

        // A camera launch forwards its flag plus PHOTO_URI, when the incoming intent has one, as a
        // string.
        if (source != null) {
            boolean fromCamera = source.getBooleanExtra("is_action_camera", false);
            if (fromCamera) {
                target.putExtra("is_action_camera", true);
                if (source.hasExtra("PHOTO_URI")) {
                    String photoUriString = source.getStringExtra("PHOTO_URI");
                    target.putExtra("PHOTO_URI", photoUriString);
                }
                return;
            }
        }
        // A mood launch forwards a non-blank mood name and day, then sets its flag. If no flag is
        // set, nothing is copied.
        if (source == null) {
            return;
        }
        boolean fromMood = source.getBooleanExtra("is_action_mood", false);
        if (!fromMood) {
            return;
        }
        String moodName = source.getStringExtra("widget_mood_name");
        if (!UiUtils.isNullOrBlank(moodName)) {

            target.putExtra("widget_mood_name", moodName);
        }


        String diaryDay = source.getStringExtra("widget_calendar_day");
        if (!UiUtils.isNullOrBlank(diaryDay)) {

            target.putExtra("widget_calendar_day", diaryDay);
        }
        target.putExtra("is_action_mood", true);

    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for setStatusBarColor to take effect. colorId
     * is a color resource, resolved here.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy audio set: storage read plus record audio. The result arrives through
     * onRequestPermissionsResult, which forwards it to PermissionHelper.
     */
    public static void requestAudioPermission(Activity activity, PermissionCallback statusListener) {
        PermissionHelper.getInstance().requestPermissions(activity, STORAGE_AUDIO_PERMISSIONS, statusListener);
    }

    public static void requestCameraPermission(Activity activity, PermissionCallback statusListener) {
        PermissionHelper.getInstance().requestPermissions(activity, CAMERA_PERMISSIONS, statusListener);
    }

    public static void requestStoragePermission(Activity activity, PermissionCallback statusListener) {
        PermissionHelper.getInstance().requestPermissions(activity, STORAGE_PERMISSIONS, statusListener);
    }

    /**
     * Returns true at the first permission that is denied, has no rationale to show, and has been
     * asked before according to AppPrefs. A never-asked permission also has no rationale; the
     * first-request flag tells the two cases apart. Example: denied once with rationale true gives
     * false; denied with further prompts blocked gives true.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            int pm = activity.checkSelfPermission(permission);
            if (pm == PackageManager.PERMISSION_DENIED) {
                boolean isNeedShow = activity.shouldShowRequestPermissionRationale(permission);
                // No rationale and already asked before: the user blocked further prompts
                if (!isNeedShow && !AppPrefs.isPermissionFirst(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasAudioPermission(Activity activity) {
        return PermissionHelper.getInstance().hasPermissions(activity, STORAGE_AUDIO_PERMISSIONS);
    }

    public static boolean isGmailInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.gm");
    }

    /**
     * If the manifest declares CAMERA, the platform refuses capture intents until that permission
     * is granted, so the permission is checked. Without the declaration, capture needs no
     * permission and this returns true.
     */
    public static boolean hasCameraPermission(Activity activity) {
        if (CropImage.hasPermissionInManifest(activity, Manifest.permission.CAMERA)) {
            return PermissionHelper.getInstance().hasPermissions(activity, CAMERA_PERMISSIONS);
        }
        return true;
    }

    /**
     * Same check as hasCameraPermission.
     */
    public static boolean canRequestCameraPermission(Activity activity) {
        if (CropImage.hasPermissionInManifest(activity, Manifest.permission.CAMERA)) {
            return PermissionHelper.getInstance().hasPermissions(activity, CAMERA_PERMISSIONS);
        }
        return true;
    }

    /**
     * Checks whether exact alarms may be scheduled; only checked on API 34 and above.
     *
     * @param context the context to use.
     * @return false if exact alarms are not allowed
     */
    public static boolean canScheduleExactAlarms2(Context context) {
        // Below API 34 the answer is always true. From API 34 the AlarmManager decides.
        if (Build.VERSION.SDK_INT >= 34) {
            AlarmManager alarmManager = ContextCompat.getSystemService(context, AlarmManager.class);
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * Handles the request only on API 33 and above, returning true there. Granted permissions run
     * the callback at once with a null permission name. A permanent denial shows the settings
     * dialog (alarm true) or the storage dialog. Anything else starts a request. Below API 33 it
     * returns false, and callers use their legacy path.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] perms, RunnableCallback runner, boolean alarm) {
        boolean isPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPermission = true;
            boolean permissionGranted = PermissionHelper.getInstance().hasPermissions(activity, perms);
            if (permissionGranted) {
                runner.onGranted(null);
                return isPermission;
            }
            boolean permanentlyDenied = isPermissionPermanentlyDenied(activity, perms);
            if (permanentlyDenied) {
                if (alarm) {
                    DialogUtils.openAppSettings(activity, R.string.nc, new NoOpDialogListener());
                } else {
                    showStoragePermissionDialog(activity, true);
                }
                return isPermission;
            }
            PermissionHelper.getInstance().requestPermissions(activity, perms, runner);

        }
        return isPermission;
    }

    /**
     * Media images and video on API 33 and above; the two legacy storage permissions below that.
     */
    public static boolean hasMediaPermission(Activity activity) {
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? BaseActivity.MEDIA_PERMISSIONS : BaseActivity.STORAGE_PERMISSIONS;
        return PermissionHelper.getInstance().hasPermissions(activity, perms);
    }

    /**
     * CLEAR_TASK with NEW_TASK removes every screen of the task, leaving the main screen as its
     * only one.
     */
    public static void openMainActivityClearTop(Context context) {
        Intent intent = new Intent(context, MainMDActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void ignoreActivityView(Activity activity, View aaView) {}

    /**
     * Readies a dialog's content view before it is set on a new dialog: a view kept from an
     * earlier dialog is detached from its old parent, and the layout direction follows the app
     * locale.
     */
    public static void prepareDialogView(Activity activity, View dialogView) {
        if (dialogView == null) {
            return;
        }
        // A view can have only one parent, and adding a still-attached view to a new dialog throws
        // IllegalStateException.
        if (dialogView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        if (activity != null) {
            dialogView.setLayoutDirection(isRtl(activity.getResources()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Adds NEW_TASK and RESET_TASK_IF_NEEDED when the context is not an Activity. setFlags
     * replaces any flags already on the intent. ActivityNotFoundException is not caught here;
     * callers that need that wrap the call.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if(!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * The intent is pinned to one mail app package. If that app is missing or the start fails,
     * toast mp is shown.
     */
    public static void sendEmailWithSubject(Context context, String subject, String content) {
        try {
            Intent email = buildEmailIntent(subject, content);
            email.setPackage("com.google.android.gm");
            startActivitySafely(context, email);
        } catch (Exception e) {
            ViewUtils.showToastSafe(context, R.string.mp);
        }

    }

    /**
     * Joins the elements' toString with ", " inside brackets. For example, URIs a and b give "[a,
     * b]". A null or empty array gives an empty string, and a null element would throw.
     */
    public static String arrayToString(Object[] array) {
        if (array == null || array.length - 1 == -1) {
            return "";
        }
        int iMax = array.length - 1;
        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no exit test; it returns after appending the element at iMax.
        for (int i = 0; ; i++) {
            b.append(array[i].toString());
            if (i == iMax) {
                return b.append(']').toString();
            }
            b.append(", ");
        }
    }

    /**
     * One folder per entry, in list order. Duplicates are kept and an empty list gives an empty
     * list.
     */
    public static ArrayList<String> extractFolders(List<DiaryEntry> entries) {
        ArrayList<String> folders = new ArrayList<>();
        for (DiaryEntry entry : entries) {
            folders.add(entry.getFolder());
        }
        return folders;
    }

    /**
     * On API 33 and above, requestPermissionsIfNeeded handles the media set and this returns.
     * Below that, legacy storage is checked. A permanent denial shows the storage dialog;
     * otherwise a request runs the task on grant and shows the dialog again on denial.
     */
    public static void withMediaPermission(Activity activity, Runnable runnable) {
        if (requestPermissionsIfNeeded(activity, MEDIA_PERMISSIONS, new RunnableCallback(runnable), false)) {
            return;
        }
        if (hasMediaPermission(activity)) {
            runnable.run();
        } else {
            boolean permanentlyDenied = isPermissionPermanentlyDenied(activity, STORAGE_PERMISSIONS);
            if (permanentlyDenied) {
                showStoragePermissionDialog(activity, true);
                return;
            }
            requestStoragePermission(activity, new PermissionRunnableCallback(runnable, activity));
        }
    }

    public static Uri buildSendUri(String title, String text, ArrayList<Uri> mUri) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("mydiaryoffpage")
                .authority("home")
                .appendPath("editor")
                .appendPath("send");
        if (!UiUtils.isBlank(title)) {
            builder.appendQueryParameter("title", title);
        }
        if (!UiUtils.isBlank(text)) {
            try {
                builder.appendQueryParameter("text", HtmlTextLoader.parseRichTextNoContext(true, text).toString());
            } catch (Exception e) {
            }
        }
        if (mUri != null && mUri.size() > 0) {
            // For two URIs a and b this becomes "[a, b]", and the send branch of
            // applyDeepLinkExtras strips the brackets and splits on commas.
            String m = BaseActivity.arrayToString(mUri.toArray());
            if (!UiUtils.isBlank(m)) {
                builder.appendQueryParameter("urilist", m);
            }
        }
        Uri uri = builder.build();
        return uri;
    }

    public static Uri buildMoodUri(String moodName, String diaryDay) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("mydiaryoffpage")
                .authority("home")
                .appendPath("editor")
                .appendPath("mood");
        if (!UiUtils.isNullOrBlank(moodName)) {
            uriBuilder.appendQueryParameter("moodName", moodName);
        }
        if (!UiUtils.isNullOrBlank(diaryDay)) {
            uriBuilder.appendQueryParameter("diaryDay", diaryDay);
        }
        return uriBuilder.build();
    }

    /**
     * Works like withMediaPermission with the audio sets. alarm is true, so a permanent denial on
     * API 33 and above opens app settings. The legacy path does the same and requests storage read
     * plus record audio.
     */
    public static void withAudioPermission(Activity activity, Runnable runnable) {
        if (requestPermissionsIfNeeded(activity, MEDIA_AUDIO_PERMISSIONS, new RunnableCallback(runnable), true)) {
            return;
        }
        if (hasAudioPermission(activity)) {
            runnable.run();
        } else {
            boolean permanentlyDenied = isPermissionPermanentlyDenied(activity, STORAGE_AUDIO_PERMISSIONS);
            if (permanentlyDenied) {
                DialogUtils.openAppSettings(activity, R.string.nc, new NoOpDialogListener());
                return;
            }
            requestAudioPermission(activity, new RunnableCallback(runnable));
        }
    }

    /**
     * Adds a transparent, full-size FrameLayout to the window's decor view. It carries the tint
     * for screens and dialogs. Returns null for a null window.
     */
    public static FrameLayout addOverlayLayout(Window window) {
        if (window == null) {
            return null;
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        Context context = decorView.getContext();
        FrameLayout overlay = new FrameLayout(context);
        // Callers look for id mq before calling this, so one overlay is added per window and
        // reused afterwards.
        overlay.setId(R.id.mq);
        overlay.setBackgroundColor(0x00000000);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Elevation of 10 dp draws the overlay above siblings with lower elevation in the decor
        // view.
        overlay.setElevation(ViewUtils.dpToPxInt(10));
        decorView.addView(overlay, params);
        return overlay;
    }

    /**
     * Dialog layouts with the xt filter view get that view and xu tinted. Other dialogs get a
     * window overlay, added once on show and reused; hiding such a dialog hides that overlay.
     */
    public static void setDialogOverlay(Dialog dialog, boolean show) {
        // Dialogs that are not showing are left alone, so a dialog shown later is tinted only on
        // the next call.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        View filterView = dialog.findViewById(R.id.xt);
        if (filterView != null) {
            setFilterOverlay(filterView, show);
            View containerView = dialog.findViewById(R.id.xu);
            setFilterOverlay(containerView, show);
            return;
        }
        // The window overlay is created only when turning the tint on, so hiding a dialog that
        // never had one does nothing.
        filterView = dialog.findViewById(R.id.mq);
        if (show && filterView == null) {
            try {
                filterView = addOverlayLayout(dialog.getWindow());
            } catch (Exception e) {
            }
        }
        setFilterOverlay(filterView, show);
    }

    /**
     * Turning the tint off only sets GONE and keeps the last color. Turning it on sets the color
     * from getFilterColor(20), then makes the view VISIBLE. A null view is ignored.
     */
    public static void setFilterOverlay(View filterView, boolean show) {
        if (filterView == null) {
            return;
        }
        int visibility = View.GONE;
        if (show) {
            visibility = View.VISIBLE;
            int color = getFilterColor(20);
            android.util.Log.e(TAG, "filterColor = " + Integer.toHexString(color));
            filterView.setBackgroundColor(color);
        }
        ViewUtils.setVisibilitySafe(filterView, visibility);
    }

    /**
     * Has no API 33 branch. The check uses the set hasMediaPermission picks, while the request
     * always asks for the legacy storage pair. Permanent denial leads to app settings.
     */
    public static void withStoragePermission(Activity activity, Runnable runnable) {
        if (hasMediaPermission(activity)) {
            runnable.run();
        } else {
            boolean permanentlyDenied = isPermissionPermanentlyDenied(activity, STORAGE_PERMISSIONS);
            if (permanentlyDenied) {
                DialogUtils.openAppSettings(activity, R.string.nc, new EmptyDialogListener());
                return;
            }
            requestStoragePermission(activity, new FallbackRunnableCallback(runnable));
        }
    }

    /**
     * Writes the bitmap to shareimage under the app's external files directory, creating the
     * directory when missing. An existing file with the same name is overwritten.
     */
    public static File saveShareImage(Context context, Bitmap bitmap, String imageName) throws IOException {
        File shareDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/shareimage");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        File f = new File(shareDir, imageName);
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
        try {
            // PNG is lossless, so the quality argument has no effect. The stream is closed in
            // finally even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 99, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return f;
    }

    /**
     * Runs on the caller's thread, which is a pool thread when reached through saveBitmapAsync.
     * Only the share step moves to the UI thread. Any failure is printed and nothing is shared.
     */
    public static void saveAndShareImage(Activity activity, Bitmap bitmap, String imageName) {
        try {
            File file = saveShareImage(activity, bitmap, imageName);
            activity.runOnUiThread(new ShareImageTask(activity, file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImageFile(Activity activity, File file) {
        try {
            StringBuilder text = new StringBuilder(activity.getString(R.string.wnum_p1_k3))
                    .append(" ").append(activity.getString(R.string.bx))
                    .append(". ").append(activity.getString(R.string.wnum_p2_k3))
                    .append("https://play.google.com/store/apps/details?id=").append(activity.getPackageName());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "diary.journal.daily.mood.diarywithlock.provider", file)
                    : Uri.fromFile(file);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.ix)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message depends on whether the denial is permanent. The listener then either opens
     * settings or asks again.
     */
    public static void showStoragePermissionDialog(Activity activity, boolean permanentlyDenied) {
        DialogUtils.showResourceIconDialog(activity, R.drawable.ic_permission_storage_retain,
                permanentlyDenied ? R.string.nc : R.string.nf,
                R.string.nc, 0, R.string.hz, true, new StoragePermissionDialogListener(activity, permanentlyDenied));
    }

    public static void ignoreActivityTextInt(Activity activity, String title, int messageId) {
    }

    /**
     * Reads the second path segment, for example send in /editor/send, and sets the matching
     * launch extras on the intent. Example: urilist "[a, b]" loses its brackets, splits on commas
     * into "a" and " b", and is trimmed to two URIs. Blank items and items that fail to parse are
     * skipped. A link with a single segment adds nothing.
     */
    public static void applyDeepLinkExtras(Intent intent, Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {
            String action = pathSegments.get(1);
            String actionKey;
            if ("send".equals(action)) {
                String title = uri.getQueryParameter("title");
                String text = uri.getQueryParameter("text");
                String uriList = uri.getQueryParameter("urilist");
                ArrayList<Uri> uris = new ArrayList<>();
                if (uriList != null) {
                    // Only brackets are stripped before splitting, so the comma is the only
                    // separator this format supports.
                    for (String item : uriList.replace("[", "").replace("]", "").split(",")) {
                        try {
                            if (!UiUtils.isNullOrBlank(item)) {
                                uris.add(Uri.parse(item.trim()));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                if (!UiUtils.isNullOrBlank(title)) {
                    intent.putExtra("title", title);
                }
                if (!UiUtils.isNullOrBlank(text)) {
                    intent.putExtra("text", text);
                }
                if (uris.size() > 0) {
                    intent.putParcelableArrayListExtra("uri_list", uris);
                }
                actionKey = "is_action_send";
            } else if ("record".equals(action)) {
                actionKey = "is_action_record";
            } else if ("camera".equals(action)) {
                actionKey = "is_action_camera";
            } else {
                // Mood sets its own flag and optional extras. Any other unknown action adds
                // nothing; both return before the shared putExtra below.
                if ("mood".equals(action)) {
                    intent.putExtra("is_action_mood", true);
                    String moodName = uri.getQueryParameter("moodName");
                    String diaryDay = uri.getQueryParameter("diaryDay");
                    if (!UiUtils.isNullOrBlank(moodName)) {
                        intent.putExtra("widget_mood_name", moodName);
                    }
                    if (!UiUtils.isNullOrBlank(diaryDay)) {
                        intent.putExtra("widget_calendar_day", diaryDay);
                    }
                }
                return;
            }
            intent.putExtra(actionKey, true);
        }
    }

    /**
     * Works only on a popup that is showing and has content. The xt child gets the tint, and the
     * xv child is shown or hidden with the flag but not tinted.
     */
    public static void setPopupOverlay(PopupWindow popupWindow, boolean flag) {
        if (popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            return;
        }
        if (popupWindow.getContentView() == null) {
            return;
        }
        View filterView = popupWindow.getContentView().findViewById(R.id.xt);
        setFilterOverlay(filterView, flag);

        View containerView = popupWindow.getContentView().findViewById(R.id.xv);
        ViewUtils.setVisibilitySafe(containerView, flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Carries only the entry's folder, as diary_folder. The other parameter is not read.
     */
    private Intent buildDiaryDetailIntent(Context context, DiaryEntry entry, int i) {
        Intent intent = new Intent(context, DiaryDetailMDActivity.class);
        intent.putExtra("diary_folder", entry.getFolder());
        return intent;
    }

    /**
     * True only for a package other than this app that has a launcher intent. Blank names and
     * lookup errors give false. From Android 11, package visibility rules also affect what
     * getLaunchIntentForPackage can see.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (!UiUtils.isNullOrBlank(packageName)) {
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fixed support recipient. The body is added only when content is non-null; the subject is
     * always set, even to null.
     */
    public static Intent buildEmailIntent(String subject, String content) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (content != null)
            email.putExtra(Intent.EXTRA_TEXT, content);
        return email;
    }

    /**
     * When modifying, a stored pattern leads to the pattern unlock screen. Otherwise a stored
     * password leads to the password unlock screen, and no password leads to the set-password
     * screen. Not modifying always goes to set-password. Each intent carries settingKey.
     */
    public static void openLockSettings(Activity activity, boolean isModify, int settingKey) {
        Intent intent;
        if (isModify) {
            List<Integer> nums = AppPrefs.getPrivatePattern();
            if (nums != null && nums.size() > 0) {
                intent = new Intent(activity, UnlockPatternMDMDActivity.class);
                intent.putExtra("modify_password", true);
                intent.putExtra("LOCK_SETTING_KEY", settingKey);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                if (UiUtils.isBlank(AppPrefs.getPpw())) {
                    intent = new Intent(activity, PrivateSetPwdMDMDActivityNew.class);
                    intent.putExtra("LOCK_SETTING_KEY", settingKey);
                } else {
                    intent = new Intent(activity, UnlockPwdMDMDActivity.class);
                    intent.putExtra("modify_password", true);
                    intent.putExtra("LOCK_SETTING_KEY", settingKey);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        } else {
            intent = new Intent(activity, PrivateSetPwdMDMDActivityNew.class);
            intent.putExtra("LOCK_SETTING_KEY", settingKey);
        }
        BaseActivity.startActivitySafely(activity, intent);
    }

    /**
     * A stored custom color of 0 means none was chosen, so the theme's primary color resource is
     * used instead. If that lookup throws, 0 is returned.
     */
    public static int getPrimaryColor(Context context) {
        int accent = AppPrefs.getCustomPrimaryColor();
        if (accent == 0) {
            try {
                accent = context.getColor(R.color.light_dark_primary);
            } catch (Exception e) {
            }
        }
        return accent;
    }

    /**
     * Resolves the app details settings screen first. When nothing resolves, or the start throws,
     * toast messageId is shown.
     */
    public static void openAppSettings(Activity context, int messageId) {
        try {
            Intent detailsIntent = new Intent();
            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            detailsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            if (context.getPackageManager().resolveActivity(detailsIntent, 0) != null) {
                BaseActivity.startActivitySafely(context, detailsIntent);
            } else {
                ViewUtils.showToastSafe(context, messageId);
            }
        } catch (Exception e) {
            ViewUtils.showToastSafe(context, messageId);
        }
    }

    /**
     * The picker opens only after media permission is granted, through StartActivityTask.
     */
    public static void startCameraWithPermission(Activity activity, Intent intent, int requestCode, Set<MimeType> chooseFlag) {
        withMediaPermission(activity, new StartActivityTask(activity, intent, requestCode, chooseFlag));
    }

    /**
     * Clamps alpha to 10..80 and scales it by 80. For example, 20 gives 0.25, so alpha 45, red
     * 152, green 137 and blue 45. At 80 the result is alpha 180 and RGB 10, 10, 0. At 10 it is
     * alpha 22 and RGB 176, 158, 52.
     */
    public static int getFilterColor(int alpha) {
        int MAX_PERCENT = 80;
        int MIN_PERCENT = 10;
        int limit = MAX_PERCENT;
        int flag = MIN_PERCENT;
        int degree = alpha;
        if (degree >= flag) {
            if (degree > limit) {
                degree = limit;
            }
        } else {
            degree = flag;
        }
        // Float division. Integer division would give 0 for every degree below 80.
        float degreePercent = degree / (float) limit;
        float MAX_ALPHA = 180f;
        float alphaRed = 200f - 190f * degreePercent;
        float alphaGreen = 180f - 170f * degreePercent;
        float alphaBlue = 60f - 60f * degreePercent;
        float alphaAlpha = MAX_ALPHA * degreePercent;
        int a = (int) alphaAlpha;
        int r = (int) alphaRed;
        int g = (int) alphaGreen;
        int b = (int) alphaBlue;
        return Color.argb(a, r, g, b);
    }

    /**
     * Starts the class with no extras. startActivityForResultSafely ignores a null intent.
     */
    protected void startActivityForResultClass(Activity activity, Class<?> targetClass, int requestCode) {
        Intent intent = new Intent(activity, targetClass);
        startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * Saving runs on ThreadPools' fixed executor. SaveBitmapTask then shares the file on the UI
     * thread.
     */
    public static void saveBitmapAsync(Activity activity, Bitmap bitmap, String name) {
        SaveBitmapTask task = new SaveBitmapTask(activity, bitmap, name);
        ThreadPools.getFixedExecutor().execute(task);
    }

    /**
     * Options for the picker: up to 4 numbered selections, camera capture through the app's
     * FileProvider into the MyDiaryCamera directory, thumbnails at 0.85 scale, GlideEngine
     * loading, and previews on.
     */
    public static SelectionCreator buildCameraOptions(Activity activity, Set<MimeType> mimeTypes) {
        SelectionCreator creator = Matisse.from(activity).choose(mimeTypes);
        creator.theme(R.style.gh);
        creator.countable(true);
        creator.maxSelectable(4);
        creator.capture(true);
        creator.captureStrategy(new CaptureStrategy(false, "diary.journal.daily.mood.diarywithlock.provider", "MyDiaryCamera"));
        creator.restrictOrientation(-1);
        creator.thumbnailScale(0.85F);
        creator.imageEngine(new GlideEngine());
        creator.showSingleMediaType(false);
        creator.showPreview(true);
        return creator;
    }

    public static void startCameraCapture(Activity activity, Intent intent, int requestCode, Set<MimeType> chooseF) {
        SelectionCreator matisse = buildCameraOptions(activity, chooseF);
        matisse.forResult(requestCode);
        // Two launches in a row: the picker under requestCode, then the given intent under the
        // fixed code 10023.
        activity.startActivityForResult(intent, 10023);
    }

    //==============================================================
    // Instance fields
    //==============================================================

    public final SkinLayoutInflater contextHolder = new SkinLayoutInflater();
    /**
     * Permission sets: CAMERA for capture, the legacy storage pair below API 33, storage read plus
     * record audio for legacy audio, and the API 33 media sets used by requestPermissionsIfNeeded.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_AUDIO_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static String[] MEDIA_PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    public static String[] MEDIA_AUDIO_PERMISSIONS = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO};

    /**
     * Set after recreate() has been called on this instance.
     */
    public boolean isRecreating = false;

    /**
     * Map built by ThemeColors. It holds a themeId entry for the theme it was built for and
     * background identifiers mapped to integers. getThemeId rebuilds it when needed.
     */
    public HashMap<String, Integer> themeCache;
    public InputMethodManager inputMethodManager;
    protected Handler handler;
    AlertDialog loadingDialog = null;
    /**
     * Number of open showLoading calls not yet matched by hideLoading.
     */
    private int loadingCount = 0;
    BackgroundEntryNew backgroundEntry;
    /**
     * True while the loading dialog is being dismissed, so overlapping hides don't dismiss it
     * twice.
     */
    boolean isDismissingLoading = false;
    /**
     * Set when onResume starts the lock screen and cleared at the start of each check.
     */
    protected boolean unlockPending = false;
    /**
     * Camera-flow flag, set through setCameraFlowActive and read by openGallery to block double
     * launches.
     */
    public boolean isPendingLaunch;
    private Unbinder unbinder;
    /**
     * When true, onResume skips the lock check. Set when the close launcher returns result 201.
     */
    public boolean returningFromLock = false;
    /**
     * Set by applyThemeMode. When true, applyTheme picks light_style or dark_style from darkTheme
     * instead of the app theme.
     */
    private boolean nightModeOverride = false;
    private boolean darkTheme = false;
    /**
     * Theme chosen by applyThemeMode. isThemeChanged compares it with the app-wide theme.
     */
    int themeResId = MvpMDApp.themeResId;
    public int accentColor;
    /** Path of the custom image (avatar or background) a screen currently shows. */
    public String pendingUrl;
    public int colorIndex;
    /**
     * Callback for the current photo capture. Both camera launchers set its resultOk and run it.
     */
    ResultRunnable pendingResult;
    /**
     * Set when a non-main, non-unlock screen finishes or goes back. On the main screen, onResume
     * reads it and clears it.
     */
    public boolean shouldLockOnExit = false;
    /**
     * The context before locale wrapping. takePhoto uses it to check that a capture intent can be
     * resolved.
     */
    public Context baseContext;
    public String label;
    private ActivityResultLauncher<Intent> closeLauncher;
    ActivityResultLauncher<Uri> takePictureLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * Result launchers must be registered before the activity reaches STARTED and in the same
     * order on every creation. The constructor runs on every creation, so the order holds.
     */
    public BaseActivity() {
        closeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Result code 201 marks a return from the lock flow and closes this screen.
                if (result.getResultCode() == 201) {
                    returningFromLock = true;
                    finish();
                }
            }
        });
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean success) {
                // The result is used only while the screen is alive. The app-wide camera state is
                // reset before the callback runs.
                if (pendingResult != null && !isDestroyed() && !isFinishing()) {
                    MvpMDApp.getInstance().cameraState = 0;
                    pendingResult.resultOk = success;
                    pendingResult.run();
                }
            }
        });
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.e("APPLOG", "onActivityResult: " + result.getResultCode());
                // Same as the TakePicture path, but success is decided by RESULT_OK from the
                // capture activity.
                if (pendingResult != null && !isDestroyed() && !isFinishing()) {
                    MvpMDApp.getInstance().cameraState = 0;
                    pendingResult.resultOk = result.getResultCode() == RESULT_OK;
                    pendingResult.run();
                }
            }
        });
    }


    /**
     * Inner class, so a callback can reach its activity. resultOk is filled in just before run.
     */
    public class ResultRunnable implements Runnable {
        protected boolean resultOk;

        protected ResultRunnable() {
        }

        @Override
        public void run() {
            // Throwing null raises a NullPointerException, so every callback handed to takePhoto
            // has to override run.
            throw null;
        }
    }

    /**
     * Pins the configuration. Any override configuration applied later is first overwritten with
     * the one captured at construction, so the locale picked in attachBaseContext is kept.
     */
    public class ThemedContext extends ContextThemeWrapper {

        public final Configuration configuration;

        public ThemedContext(Context base, int themeResId, Configuration configuration) {
            super(base, themeResId);
            this.configuration = configuration;
        }

        @Override
        public void applyOverrideConfiguration(Configuration newConfig) {

            if (newConfig != null) {
                newConfig.setTo(configuration);
            }
            super.applyOverrideConfiguration(newConfig);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        baseContext = newBase;
        try {
            Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            String language = AppPrefs.getLanguage();
            Locale currentLocale = LocaleUtils.parseLocale(language);
            // A stored language of null or "default" means follow the system: when the parsed
            // locale differs from the system one, the system locale is used. Any other stored
            // language is used as parsed.
            if ((language == null || language.equals("default")) && !systemLocale.equals(currentLocale)) {
                currentLocale = systemLocale;
            }
            Context baseContext = LocaleUtils.wrapContextLocale(newBase, currentLocale);
            Configuration themedConfiguration = baseContext.getResources().getConfiguration();
            // The wrapper carries the locale-adjusted configuration and theme oh, so resources
            // load in the chosen language from the first inflation.
            super.attachBaseContext(new ThemedContext(baseContext, R.style.oh, themedConfiguration));
        } catch (Exception e) {
            // If wrapping fails, the unwrapped context is attached, so the screen still starts
            // with the system locale.
            super.attachBaseContext(newBase);
        }

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below, the stored language is also set directly on the override
        // configuration.
        if (android.os.Build.VERSION.SDK_INT <= 25) {
            Locale currentLocale = LocaleUtils.parseLocale(AppPrefs.getLanguage());
            overrideConfiguration.setLocale(currentLocale);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The marker is added after scheduling the recreate. onCreate reads it, clears the app's
     * need-lock flag once and resets the marker, so the rebuilt screen is not locked.
     */
    @Override
    public void recreate() {
        super.recreate();
        isRecreating = true;
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("RECREATE_KEY", true);
        setIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A NullPointerException thrown while dispatching a touch is swallowed, and the event
        // counts as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * A missing resource falls back to bg_lock_png. force is not read.
     */
    public void setBackgroundSafely(View view, int drawableId, boolean force) {
        try {
            view.setBackgroundResource(drawableId);
        } catch (Resources.NotFoundException e) {
            view.setBackgroundResource(R.drawable.bg_lock_png);
        }
    }

    /**
     * mutate keeps the alpha change from reaching other views that share the same drawable state.
     * alpha runs from 0 to 255.
     */
    protected void setViewAlpha(View view, int alpha) {
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.mutate().setAlpha(alpha);
            }
        }
    }

    /**
     * Uses the manager cached in onCreate, so nothing happens before onCreate. A null or detached
     * view falls back to the decor view's window token.
     */
    public void hideSoftInput(View aaView) {
        try {
            if (inputMethodManager == null) {
                return;
            }
            if (aaView == null || aaView.getWindowToken() == null) {
                inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getWindow().getDecorView().getWindowToken(), 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(aaView.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the manager itself, so it works before onCreate too. A null EditText is ignored.
     */
    public void hideKeyboard(EditText editText) {
        if (editText != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Screens that return true get the eye tint from a full-screen popup shown after focus, not
     * only from the window overlay.
     */
    public boolean usesPopupOverlay() {
        return false;
    }

    public boolean requiresNetwork() {
        return false;
    }

    /**
     * Closes the screen's open tool panel and returns true when one was open (the editor and the
     * drawing screen override it). A screen without panels has nothing to close.
     */
    public boolean isLockEnabled() {
        // The base class returns false. Screens that override it give their own answer.
        return false;
    }

    /**
     * Null means applyStatusBar hides no extra bars.
     */
    public com.gyf.immersionbar.BarHide getStatusBarFlags() {
        return null;
    }

    /**
     * Draws the drawable into an ARGB bitmap of its intrinsic size, rotated by rotation degrees.
     * createBitmap throws for drawables that report no intrinsic size.
     */
    public BitmapDrawable createRotatedDrawable(int drawableId, int rotation) {
        Drawable drawable = AppCompatResources.getDrawable(this, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Both pivot coordinates use half the height. For a 24x24 icon the pivot is the center
        // (12, 12).
        int offset = bitmap.getHeight() / 2;
        canvas.rotate(rotation, (float) offset, (float) offset);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Hook run by ActivityActionTask in MODE_DEFERRED. Empty in the base class.
     */
    protected void onDeferredInit() {
    }

    /**
     * Looks up the background's identifier in the ThemeColors map for the current themeMode.
     * Returns -1 for a null background, a blank identifier, or an identifier not in the map.
     */
    public int getThemeId(BackgroundEntryNew background) {
        if (themeCache == null) {
            themeCache = ThemeColors.buildThemeColors(themeMode);
        }
        Integer defaultThemeId = themeCache.get("themeId");
        // The map records the theme it was built for. A missing entry or a theme switch since then
        // rebuilds it.
        if (defaultThemeId == null || (defaultThemeId.intValue() != themeMode)) {
            themeCache = ThemeColors.buildThemeColors(themeMode);
        }
        Integer colorIndex = null;
        String name = background != null ? background.getIdentify() : null;

        if (!UiUtils.isNullOrBlank(name))
            colorIndex = themeCache.get(name);

        if (colorIndex == null) return -1;
        return colorIndex;
    }

    private static class EditorLaunchTask implements Runnable {
        public final DiaryEntry entry;
        public final Intent intent;
        public final String fromPage;
        private final WeakReference<BaseActivity> withRef;

        public EditorLaunchTask(BaseActivity activity, DiaryEntry diaryEntry, Intent mIncomingIntent, String fromMdPage) {
            entry = diaryEntry;
            intent = mIncomingIntent;
            fromPage = fromMdPage;
            withRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Holds the activity weakly while waiting for permission, then opens the editor on it.
            BaseActivity activity = withRef.get();
            activity.openEditor(entry, intent, fromPage);
        }
    }

    /**
     * Auto-saved entries with a local file need media permission first, so the editor opens inside
     * withMediaPermission. Other entries and null open at once.
     */
    public void openEditorWithLock(DiaryEntry entry, Intent mIncomingIntent, String fromNote) {
        if (entry != null && entry.isAutoSave() && entry.hasLocalFile()) {
            BaseActivity.withMediaPermission(this, new EditorLaunchTask(this, entry, mIncomingIntent, fromNote));
        } else {
            openEditor(entry, mIncomingIntent, fromNote);
        }
    }

    /**
     * Starts the editor with request code 1003. The entry folder is passed when there is an entry,
     * and launch extras are copied from the incoming intent.
     */
    public void openEditor(DiaryEntry entry, Intent mIncomingIntent, String fromNote) {
        Intent intent = new Intent(this, EditorMDActivity.class);
        if (entry != null) {
            intent.putExtra("diary_entry_folder", entry.getFolder());
        }
        BaseActivity.copyLaunchExtras(mIncomingIntent, intent);
        intent.putExtra("fromPage", fromNote);
        this.startActivityForResult(intent, 1003);
    }

    /**
     * Records that a gallery launch is pending. openGallery reads it back through
     * isCameraFlowActive.
     */
    public void setCameraFlowActive(boolean active) {
        isPendingLaunch = active;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /**
     * Window flags set before the content view: full screen (status bar hidden), translucent
     * status bar, and keep the screen on. Each false clears its flag.
     */
    public void setupWindowFlags(boolean fullScreen, boolean translucentStatus, boolean keepScreenOn) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The three arrays line up by index. For example, (true, false, true) adds full screen and
        // keep-screen-on and clears translucent status.
        int[] flags = {WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON};
        boolean[] enabled = {fullScreen, translucentStatus, keepScreenOn};
        for (int i = 0; i < flags.length; i++) {
            if (enabled[i]) {
                window.addFlags(flags[i]);
            } else {
                window.clearFlags(flags[i]);
            }
        }
    }

    /**
     * Dismisses only when the dialog is showing and the activity is still alive. Dismissing a
     * dialog whose window is gone can throw, and anything thrown is swallowed.
     */
    public void dismissDialogSafely(AlertDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && !isFinishing() && !isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        // Every screen except main and the two unlock screens marks shouldLockOnExit and reports
        // its close to the application object before finishing.
        if (!(this instanceof MainMDActivity) &&
                !(this instanceof UnlockPwdMDMDActivity) &&
                !(this instanceof UnlockPatternMDMDActivity)) {
            shouldLockOnExit = true;
            MvpMDApp.getInstance().onBaseActivityClosed(this);

        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Same marking as finish, applied on back as well.
        if (!(this instanceof MainMDActivity) &&
                !(this instanceof UnlockPwdMDMDActivity) &&
                !(this instanceof UnlockPatternMDMDActivity)) {
            shouldLockOnExit = true;
            MvpMDApp.getInstance().onBaseActivityClosed(this);

        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirm handler for deleting all data. It holds the activity weakly.
     */
    private static class ClearDataListener extends DialogUtils.DialogCallback {
        WeakReference<BaseActivity> activityRef;

        public ClearDataListener(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(activityRef.get(), dialog);
            // Button 0 clears data. A signed-in account is signed out first and the clear waits
            // for that to succeed. Either way, the main screen restarts in a fresh process.
            if (which == 0) {
                if (GoogleAuthHelper.getSignedInAccount(activityRef.get()) != null) {
                    com.google.android.gms.tasks.Task<Void> task = GoogleAuthHelper.signOut(activityRef.get());
                    task.addOnSuccessListener(r -> {
                        MvpMDApp.getInstance().clearAppData();
                        activityRef.get().openMainActivity();
                    });
                } else {
                    MvpMDApp.getInstance().clearAppData();
                    activityRef.get().openMainActivity();
                }
            }
        }
    }

    /**
     * Confirms first; ClearDataListener does the deleting.
     */
    public void confirmDeleteAllData() {
        DialogUtils.showDefaultDialog(this, R.string.delete_all_data_mess_in_app, new ClearDataListener(this));
    }

    /**
     * Hook run by ActivityActionTask in any mode other than MODE_DEFERRED. Empty here.
     */
    protected void onCreateLayout() {
    }

    /**
     * Called for event codes 1000 and 1006.
     */
    public void onDataRefresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater tmpInflater = getLayoutInflater();
        // The skin inflater receives the real inflater before becoming its factory, so it can
        // delegate inflation to it.
        contextHolder.setInflater(tmpInflater);

        // The inflater factory has to be installed before super.onCreate
        LayoutInflaterCompat.setFactory2(tmpInflater, contextHolder);

        // super.onCreate comes after the factory. AppCompat installs its own factory only when
        // none is set, and an inflater accepts a factory once.
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. handleEvent is the subscriber method.
        EventBus.getDefault().register(this);
        // The splash screen keeps its manifest theme. Every other screen applies the current app
        // theme before any layout inflates.
        if (!(this instanceof SplashMDActivity)) {
            applyTheme();
        }
        DiaryManager.getInstanceForSplash(this);
        // Cached for hideSoftInput and showSoftInput.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Coming back from recreate(): skip the lock once and clear the marker
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("RECREATE_KEY", false)) {
            MvpMDApp.getInstance().setNeedLock(false);
            intent.putExtra("RECREATE_KEY", false);
        }
    }

    @Override
    public void onStart() {
        // Applied before super.onStart, so theme changes are in place before the screen starts.
        MvpMDApp.getInstance().applyThemeChange();
        super.onStart();
        // Cleared on every start, so openGallery can launch again after returning.
        isPendingLaunch = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MvpMDApp.getInstance().applyThemeChange();

        // The app theme changed while this screen was away. The screen recreates, and the rest of
        // the checks run in the new instance's onResume.
        if (!(this instanceof SplashMDActivity) && (themeMode != MvpMDApp.themeResId)) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }

        boolean shouldLock = false;
        // On the main screen, a pending need-lock flag is cleared when shouldLockOnExit is set.
        // The marker is then reset.
        if (this instanceof MainMDActivity) {
            if (shouldLockOnExit) {
                if (MvpMDApp.getInstance().getNeedLock()) {
                    MvpMDApp.getInstance().setNeedLock(false);
                }
            }
            shouldLockOnExit = false;
        }

        unlockPending = false;
        boolean isLockPage = (this instanceof UnlockPatternMDMDActivity)
                || (this instanceof UnlockPwdMDMDActivity);
        boolean isSplash = this instanceof SplashMDActivity;
        // The lock screens and the splash page skip the lock check
        boolean shouldCheckLock = !isSplash && !isLockPage;
        Activity lockedActivity = null;
        if (shouldCheckLock) {
            boolean lockEnabled = AppPrefs.isLockEnabled();
            // A lock is needed only when the lock preference is on, the app flags a pending lock,
            // and this screen is not coming back from the lock flow.
            shouldLock = lockEnabled
                    && MvpMDApp.getInstance().getNeedLock()
                    && !returningFromLock;
            if (shouldLock) {


                unlockPending = true;
                startLockScreen();

                return;
            }

            // Even with no pending lock, an unlock screen that is still alive is brought back in
            // front of this one.
            if (!returningFromLock && lockEnabled) {
                lockedActivity = MvpMDApp.getInstance().getActivity(UnlockPwdMDMDActivity.class.getSimpleName());
                if (lockedActivity == null) {
                    lockedActivity = MvpMDApp.getInstance().getActivity(UnlockPatternMDMDActivity.class.getSimpleName());
                }
            }

        }

        // No live unlock screen: clear the camera-flow flag and apply the eye tint from the
        // preference.
        if (lockedActivity == null || lockedActivity.isFinishing() || lockedActivity.isDestroyed()) {
            isPendingLaunch = false;
            applyOverlayState(AppPrefs.isProtectEyesEnabled());
            return;
        }
        unlockPending = true;
        startLockScreen();


    }

    /**
     * A null intent is ignored. Results come back under requestCode to the given activity.
     */
    public void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the callback PermissionHelper stored for the request can run.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }


    @Override
    public void onStop() {
        super.onStop();
        isPendingLaunch = false;
        // Audio pauses whenever the screen stops.
        stopAudio();
        if (handler != null) {
            // Callbacks posted to handler are dropped and the field becomes null, so code that
            // posts later must check for null or make a new handler. uiHandler is not cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Reference-counted. The dialog is dismissed only when the count falls to zero or below, and
     * the count is then clamped to 0. Example: show, show, hide leaves count 1 and the dialog up;
     * a second hide dismisses it; a third leaves the count at 0.
     */
    public void hideLoading() {
        this.loadingCount--;
        if (loadingCount > 0) {
            return;
        }
        loadingCount = 0;
        try {
            if (loadingDialog != null && !isDismissingLoading &&
                    !isDestroyed() && !isFinishing() && loadingDialog.isShowing()) {
                // The flag is set before dismissing and cleared after, which blocks a nested
                // dismiss while one is under way.
                isDismissingLoading = true;
                final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                        }
                        loadingDialog = null;
                        isDismissingLoading = false;
                    }
                };
                task.run();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each call adds one to the count. The dialog is created only once, so a later message does
     * not replace the first.
     */
    public void showLoading(String msg) {
        loadingCount++;
        try {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showCancelableProgressDialog(this, msg);
                if (loadingDialog != null) {
                    // Not cancelable, so back cannot close the dialog while the count still
                    // expects a hideLoading.
                    loadingDialog.setCancelable(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same set-up for a toolbar the screen already holds: it becomes the action bar with the up
     * arrow, and navigation goes through onBackPressed.
     */
    public Toolbar setupToolbar(Toolbar screenToolbar) {
        toolbar = screenToolbar;
        if (toolbar == null) {
            return null;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    public Toolbar setupToolbar(BaseActivity c, String title) {
        // The toolbar comes from c's layout under id a5_ and is stored in this screen's toolbar
        // field. The up arrow calls back on c.
        toolbar = c.findViewById(R.id.a5_);
        toolbar.setTitle(title);
        c.setSupportActionBar(toolbar);
        ActionBar actionBar = c.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
        }
        c.getSupportActionBar().setDisplayShowCustomEnabled(true);
        c.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.onBackPressed();
            }
        });
        return toolbar;
    }

    /**
     * Stores callback in pendingResult. With camera permission and a helper, the helper's intent
     * goes through cameraLauncher and the helper's capture URI is returned at once. A permanent
     * denial opens app settings. Otherwise permission is requested and, once granted, a new image
     * URI is captured through TakePicture. Those paths and a null helper return null.
     */
    public Uri takePhoto(final CaptureHelper helper, int requestCode, ResultRunnable callback) {
        pendingResult = callback;
        if (hasCameraPermission(this)) {
            if (helper != null) {
                Intent intent = helper.createCaptureIntent(this, requestCode);
                if (intent != null) {
                    cameraLauncher.launch(intent);
                }
                return helper.getCaptureUri();
            }
        } else if (isPermissionPermanentlyDenied(this, CAMERA_PERMISSIONS)) {
            // The settings dialog's callback does nothing; the capture simply does not start.
            DialogUtils.openAppSettings(this, R.string.request_camera_permission, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogButtonClick(AlertDialog dialog, int which) {
                }
            });
        } else {
            requestCameraPermission(this, new RunnableCallback(new Runnable() {
                @Override
                public void run() {
                    // Runs only after the permission is granted, with a new URI from the helper.
                    Uri uri = helper.createImageUri();
                    if (uri != null && !isDestroyed() && !isFinishing()) {
                        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                        captureIntent.putExtra("output", uri);
                        // TakePicture is launched only when an app can take the capture intent,
                        // checked against the unwrapped baseContext.
                        if (ThemeGalleryMDActivity.canResolveIntent(baseContext, captureIntent)) {
                            takePictureLauncher.launch(uri);
                            return;
                        }
                    }
                    // Reached when no URI could be made, the screen is closing, or no camera app
                    // resolves. The app-wide camera state is reset the same way the launchers do.
                    MvpMDApp.getInstance().cameraState = 0;
                }
            }));
        }
        return null;
    }

    /**
     * Starts the target in a fresh task that replaces the current one, then ends the process.
     * Nothing after this call runs.
     */
    public void restartToActivity(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Kill the current process
        System.exit(0);
    }

    /**
     * isLight requests dark status bar text and dark navigation icons.
     */
    public final void applyStatusBar(Toolbar toolbar, boolean isLight) {
        ImmersionBar b = ImmersionBar.with(this);
        b.statusBarDarkFont(isLight);
        b.navigationBarDarkIcon(isLight, 0.2f);

        // Screens with bottom navigation hide the navigation bar and go full screen.
        if (hasBottomNavigation()) {
            b.hideBar(com.gyf.immersionbar.BarHide.FLAG_HIDE_NAVIGATION_BAR);
            b.fullScreen(true);
        }
        com.gyf.immersionbar.BarHide flags = getStatusBarFlags();
        if (flags != null) {
            b.hideBar(flags);
        }

        // Set as the action bar and passed to ImmersionBar as the title bar, which the library
        // offsets below the status bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            b.titleBar(toolbar);
            b.init();
        } else {
            b.init();
        }
    }

    /**
     * Read by openGallery to skip a second launch.
     */
    public boolean isCameraFlowActive() {
        return this.isPendingLaunch;
    }

    /**
     * True when night mode overrides the theme, or the theme chosen by applyThemeMode differs from
     * the app-wide theme.
     */
    public boolean isThemeChanged() {

        if (nightModeOverride || themeResId != MvpMDApp.themeResId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the override and dark flags, picks themeResId and hands it to the skin inflater.
     * With nightMode, theme_light is chosen when darkTheme is true and theme_dark otherwise;
     * without it, the app-wide theme is used.
     */
    public void applyThemeMode(boolean nightModeOverride, boolean darkTheme, boolean nightMode) {
        this.nightModeOverride = nightModeOverride;
        this.darkTheme = darkTheme;

        if (nightMode) {
            themeResId = darkTheme ? R.style.theme_light : R.style.theme_dark;
        } else {
            themeResId = MvpMDApp.themeResId;
        }

        boolean autoSystemTheme = !nightModeOverride;
        // autoSystemTheme is true exactly when there is no override.
        contextHolder.init(this, autoSystemTheme, themeResId);
    }

    public int resolveAccentColor() {
        // A stored value of 0 means no custom color. The theme attribute gn is used, or the
        // light_dark_primary resource if that lookup throws.
        accentColor = AppPrefs.getCustomPrimaryColor();
        if (accentColor == 0) {
            try {
                accentColor = UiUtils.getColorAttr(this, R.attr.gn);
            } catch (Exception e) {
                accentColor = getColor(R.color.light_dark_primary);
            }
        } else {
            // Look the color up in the current mode's palette (getPrimaryColors takes isLight)
            int index = ColorPickerMDView.getPrimaryColors(this, darkTheme).indexOf(accentColor);
            // Not found: map it over from the other mode's palette
            if (index < 0) {
                // Example: a color at index 3 of the other mode's palette becomes index 3 of this
                // mode's palette and is saved back. A color found in neither palette stays as it
                // is.
                index = ColorPickerMDView.getPrimaryColors(this, !darkTheme).indexOf(accentColor);
                if (index >= 0) {
                    accentColor = (Integer) ColorPickerMDView.getPrimaryColors(this, darkTheme).get(index);
                    AppPrefs.setCustomPrimaryColor(accentColor);
                }
            }
        }
        return accentColor;
    }

    /**
     * With no accent the index is 0. An accent missing from the palette gives -1, which is passed
     * to getItemBgColor as it is.
     */
    public int pickColorIndex() {
        int accentIndex = 0;
        if (accentColor != 0) {
            accentIndex = ColorPickerMDView.getPrimaryColors(this, darkTheme).indexOf(accentColor);
        }
        colorIndex = ColorPickerMDView.getItemBgColor(this, false, darkTheme, accentIndex);
        return colorIndex;
    }

    public boolean hasBottomNavigation() {
        return false;
    }

    public boolean hasPendingRestart = false;

    /**
     * Theme this screen last applied. onResume compares it with the app-wide theme to decide on a
     * recreate.
     */
    public int themeMode = MvpMDApp.themeResId;

    /**
     * With no override, darkTheme follows ThemeManager for the app theme and that theme is set.
     * With the override, light_style or dark_style is set from darkTheme. A rejected theme id is
     * ignored.
     */
    public final void applyTheme() {
        themeMode = MvpMDApp.themeResId;
        if (!nightModeOverride) {
            darkTheme = ThemeManager.getInstance().isDarkStyle(themeMode);
            try {
                setTheme(themeMode);
            } catch (IllegalArgumentException e) {
            }
        } else {
            try {
                setTheme(darkTheme ? R.style.light_style : R.style.dark_style);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Asks ThemeManager whether themeMode is a dark style.
     */
    public boolean computeNightMode() {
        return ThemeManager.getInstance().isDarkStyle(themeMode);
    }

    public void showKeyboard(View view) {
        if (view != null) {
            // Posted so it runs after the current message, once the view has had a chance to
            // attach and take focus.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
                }
            });
        }
    }

    /**
     * Needs the manager cached in onCreate; both it and the view must be non-null.
     */
    public void showSoftInput(View view) {
        try {
            if (inputMethodManager != null && view != null) {
                showKeyboard(view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the keyboard when hidden and hides it when shown.
     */
    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    /**
     * Holds the screen weakly until the delayed post runs.
     */
    private static final class ShowPopupTask implements Runnable {
        private final WeakReference<BaseActivity> ref;

        public ShowPopupTask(BaseActivity host) {
            this.ref = new WeakReference<>(host);
        }

        @Override
        public void run() {
            ref.get().showPopupOverlay();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (usesPopupOverlay()) {
                // Each time focus is gained, the popup overlay is shown after 30 ms.
                // showPopupOverlay creates the popup only the first time.
                uiHandler.postDelayed(new ShowPopupTask(this), 30);
            }
        }
    }

    /**
     * Tints the popup and its anchor (popup screens only), then the window overlay, then every
     * dialog and popup the subclass returns. Errors are swallowed so the remaining steps can still
     * run on the next call.
     */
    public final void applyOverlayState(boolean enabled) {
        try {
            if (popupWindow != null) {
                if (usesPopupOverlay()) {
                    setFilterOverlay(popupWindow.getContentView(), enabled);
                    setFilterOverlay(popupAnchorView, enabled);
                }
            }
            updateOverlay(enabled);
            Dialog[] dialogs = getDialogsToDim();
            if (dialogs != null) {
                for (Dialog dialog : dialogs) {
                    setDialogOverlay(dialog, enabled);
                }
            }
            PopupWindow[] popups = getPopupsToDim();
            if (popups != null) {
                for (PopupWindow popup : popups) {
                    setPopupOverlay(popup, enabled);
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * On popup screens, the window overlay is used only while the tint is on and no popup exists
     * yet; otherwise it is hidden and the popup carries the tint. Example: tint on with the popup
     * already made hides the window overlay. Other screens show or hide the window overlay with
     * the flag.
     */
    public void updateOverlay(boolean enabled) {
        if (usesPopupOverlay()) {
            boolean createOverlay = false;
            if (enabled) {
                if (popupWindow == null) {
                    createOverlay = true;
                }
            }
            ViewGroup overlay = findViewById(R.id.mq);
            if (createOverlay) {
                if (overlay == null) {
                    overlay = addOverlayLayout(getWindow());
                }
            }
            setFilterOverlay(overlay, createOverlay);
        } else {
            ViewGroup overlay = findViewById(R.id.mq);
            if (enabled) {
                if (overlay == null) {
                    overlay = addOverlayLayout(getWindow());
                }
            }
            setFilterOverlay(overlay, enabled);
        }
    }

    /**
     * A list popup that is not showing or has no list view is skipped. Otherwise its list view
     * gets the tint.
     */
    public static void setListPopupOverlay(ListPopupWindow popupWindow, boolean flag) {
        try {
            if (popupWindow == null) {
                return;
            }
            if (!popupWindow.isShowing()) {
                return;
            }
            View container = popupWindow.getListView();
            if (container == null) {
                return;
            }
            setFilterOverlay(container, flag);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the noti_url extra once, then overwrites it so a later read of the same intent gets
     * an empty string. Same as handleNotificationUrl, but uses UiUtils.isBlank for the check.
     */
    public void handleNotificationUrlChecked(Intent intent) {
        if (intent != null) {
            try {
                String schemeUrl = intent.getStringExtra("noti_url");
                if (!UiUtils.isBlank(schemeUrl)) {
                    BaseActivity.handleDeepLink(this, schemeUrl,null);
                }
                intent.putExtra("noti_url", "");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing when the lock preference is off. Each start raises the app's resumedCount and
     * sends it as START_LOCK_ID.
     */
    public void startLockScreen() {
        if (!AppPrefs.isLockEnabled()) {
            return;
        }
        MvpMDApp.getInstance().resumedCount++;
        List<Integer> nums = AppPrefs.getPrivatePattern();
        Intent intent;
        // A stored pattern chooses the pattern unlock screen; otherwise the password unlock screen
        // is used.
        if (nums != null && nums.size() > 0) {
            intent = new Intent(this, UnlockPatternMDMDActivity.class);
        } else {
            intent = new Intent(this, UnlockPwdMDMDActivity.class);
        }
        intent.putExtra("START_LOCK_ID", MvpMDApp.getInstance().resumedCount);
        // Reuse an existing lock screen instead of stacking a new one
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Hook for an extra view that UpdatePopupTask tints. The base class returns null.
     */
    public View createOverlayView() {
        return null;
    }

    /**
     * Popups that applyOverlayState should tint. Null means none.
     */
    public PopupWindow[] getPopupsToDim() {
        return null;
    }

    public void onPageResumed() {

    }

    public void onLockCleared() {

    }

    public void onNightModeChanged(boolean enabled) {

    }

    /**
     * Dialogs that applyOverlayState should tint. Null means none.
     */
    public Dialog[] getDialogsToDim() {
        return null;
    }

    public void onPageStopped() {

    }




    /**
     * Shared player, taken lazily from AudioMDPlayer.getInstance. Paused in onStop and released in
     * onDestroy.
     */
    public AudioMDPlayer audioPlayer;

    @Override
    public void onAudioStart(AudioWidget item) {
        playAudio(item);
    }

    /**
     * position goes to seekToPercent unchanged.
     */
    @Override
    public void onAudioSeek(AudioWidget item, int position) {
        if (audioPlayer == null) {
            audioPlayer = AudioMDPlayer.getInstance(this);
        }
        if (audioPlayer != null) {
            audioPlayer.seekToPercent(item, position);
        }
    }

    @Override
    public void onAudioRemoved(AudioWidget item) {
    }

    public void onSyncFinished() {
    }

    /**
     * Starting audio here means attaching the widget as the shared player's listener.
     */
    public void playAudio(AudioWidget item) {
        if (audioPlayer == null) {
            audioPlayer = AudioMDPlayer.getInstance(this);
        }
        if (audioPlayer != null) {
            audioPlayer.attachListener(item);
        }
    }

    public void shareImageUri(Uri uri) {
        try {
            String scheme = uri.getScheme();
            String path = uri.getPath();
            if (path != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && "file".equals(scheme)) {

                File mfile = new File(path);
                uri = FileProvider.getUriForFile(this, "diary.journal.daily.mood.diarywithlock.provider", mfile);
            }
        } catch (Exception e) {
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(shareIntent, this.getString(R.string.ql)));
    }

    /**
     * Same conversion as shareImageUri, with a video MIME type.
     */
    public void shareVideo(Uri uri) {
        try {
            String scheme = uri.getScheme();
            String path = uri.getPath();
            if (path != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && "file".equals(scheme)) {

                File mfile = new File(path);
                uri = FileProvider.getUriForFile(this, "diary.journal.daily.mood.diarywithlock.provider", mfile);
            }
        } catch (Exception e) {
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, this.getString(R.string.ql)));
    }

    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Returns the skin inflater's themed context, or this activity when there is no holder.
     */
    public Context getThemedContext() {
        SkinLayoutInflater holder = contextHolder;
        return holder != null ? holder.getThemedContext() : this;
    }

    public void onRefreshRequested() {

    }

    /**
     * Same as handleNotificationUrlChecked, but uses UiUtils.isNullOrBlank for the check.
     */
    public void handleNotificationUrl(Intent intent) {
        if (intent != null) {
            try {
                String schemeUrl = intent.getStringExtra("noti_url");
                if (!UiUtils.isNullOrBlank(schemeUrl)) {
                    BaseActivity.handleDeepLink(this, schemeUrl,null);
                }
                intent.putExtra("noti_url", "");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts the detail screen for the entry's folder, without waiting for a result.
     */
    protected void openDiaryDetail(Context context, DiaryEntry entry, int i) {
        Intent intent = buildDiaryDetailIntent(context, entry, i);
        startActivitySafely(context, intent);
    }

    /**
     * Restarts into the main screen in a new process, through restartToActivity.
     */
    public void openMainActivity() {
        restartToActivity(this, MainMDActivity.class);
    }

    /**
     * Same intent as openDiaryDetail, started for a result under requestCode.
     */
    protected void startDiaryDetailForResult(Activity activity, DiaryEntry entry, int i, int requestCode) {
        Intent intent = buildDiaryDetailIntent(activity, entry, i);
        startActivityForResultSafely(activity, intent, requestCode);
    }

    /**
     * Adds the tag as diary_tag to the detail intent.
     */
    protected void openDiaryDetailWithTag(Context context, DiaryEntry entry, int i, String diaryTag) {
        Intent intent = buildDiaryDetailIntent(context, entry, i);
        intent.putExtra("diary_tag", diaryTag);
        startActivitySafely(context, intent);
    }

    public boolean isNightMode() {
        return computeNightMode();
    }

    /**
     * isLight comes from the background, or without one from computeNightMode. The theme is
     * re-applied and every skinned view refreshed when that value differs from darkTheme, when
     * there is no background, or when none was stored yet, so the first call always re-applies.
     */
    public void applyBackground(BackgroundEntryNew background, Toolbar toolbar) {
        boolean isLight = (background != null ? background.isLight() : this.computeNightMode());
        if (isLight != this.darkTheme || background == null || backgroundEntry == null) {
            this.backgroundEntry = background;
            // nightMode is true only with a background, so a background picks theme_light or
            // theme_dark from isLight. Without one, the app theme is used.
            applyThemeMode(false, isLight, background != null);
            this.contextHolder.refreshAll();
        }
        applyStatusBar(toolbar, isLight);
    }

    /**
     * Main-looper handler for the delayed popup post. Unlike handler, onStop does not clear it.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public Toolbar toolbar;
    public PopupWindow popupWindow;
    public View popupAnchorView;
    public View overlayView;

    /**
     * Holds the screen weakly. The task does nothing once the screen is collected.
     */
    private static final class UpdatePopupTask implements Runnable {
        private final WeakReference<BaseActivity> ref;

        public UpdatePopupTask(BaseActivity host) {
            this.ref = new WeakReference<>(host);
        }

        @Override
        public void run() {
            BaseActivity t = ref.get();
            if (t == null) {
                return;
            }
            PopupWindow popupWindow = t.popupWindow;
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    // Dismissed and shown again at (0, 0), so the popup goes back on top.
                    popupWindow.dismiss();
                }
                if (!t.isDestroyed() && !t.isFinishing()) {
                    // showAtLocation needs a decor view attached to a window; showing before that
                    // throws.
                    if (t.getWindow().getDecorView().isAttachedToWindow()) {
                        popupWindow.showAtLocation(t.getWindow().getDecorView(), 0, 0, 0);
                    }
                }

                // Apply the eye-protection filter
                boolean eyeFlag = AppPrefs.isProtectEyesEnabled();
                setFilterOverlay(popupWindow.getContentView(), eyeFlag);
                setFilterOverlay(t.popupAnchorView, eyeFlag);
                setFilterOverlay(t.overlayView, eyeFlag);
                // After tinting the popup views, the full overlay state is applied again to
                // dialogs and popups.
                t.applyOverlayState(eyeFlag);
            }
        }
    }

    /**
     * Creates the popup once: full screen, transparent, no animation, never focusable or
     * touchable, so the tint lies over the screen without taking input. setTouchModal exists from
     * API 29.
     */
    public final void showPopupOverlay() {
        try {
            if (popupWindow == null) {
                popupAnchorView = BaseActivity.this.findViewById(R.id.a1n);
                overlayView = createOverlayView();
                popupWindow = new PopupWindow(new FrameLayout(BaseActivity.this));
                popupWindow.setAnimationStyle(0);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(false);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    popupWindow.setTouchModal(false);
                }
                popupWindow.setTouchable(false);
            }
            // Posting to the decor view defers the show until the view is attached.
            View testView = BaseActivity.this.getWindow().getDecorView();
            testView.post(new UpdatePopupTask(BaseActivity.this));
        } catch (Exception e) {

        }
    }

    public void onMediaInfoSelected(MediaInfo f) {
    }

    @Override
    protected void onDestroy() {
        // Paired with register in onCreate. The player is stopped, and the popup is dismissed so
        // its window is not left behind, before super.onDestroy.
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (audioPlayer != null) {
            audioPlayer.onMediaStopped();
            audioPlayer = null;
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        isPendingLaunch = false;
        contextHolder.clearSkin();
        super.onDestroy();
    }

    /**
     * Event codes: 1000 refreshes data and the page, 87654321 refreshes the page, 1001 sets the
     * tint and 1002 night mode from the event flag. 1003 and 1004 call their hooks, 1005 shows
     * loading, 1245678 reports the lock installed, 1006 refreshes and hides loading, and 98765421
     * reports sync finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventMessage event) {
        if (event.getCode() == 1000) {
            onDataRefresh();
            onRefreshRequested();
        } else if (event.getCode() == 87654321) {
            onRefreshRequested();
        } else if (event.getCode() == 1001) {
            boolean show = event.getFlag();
            applyOverlayState(show);
        } else if (event.getCode() == 1002) {
            boolean night = event.getFlag();
            onNightModeChanged(night);
        } else if (event.getCode() == 1003) {
            onPageResumed();
        } else if (event.getCode() == 1004) {
            onLockCleared();
        } else if (event.getCode() == 1005) {
            showLoading(getString(R.string.p1));
        } else if (event.getCode() == 1245678) {
            onLockStateChanged(true);
        } else if (event.getCode() == 1006) {
            onDataRefresh();
            onRefreshRequested();
            hideLoading();
        } else if (event.getCode() == 98765421) {
            onSyncFinished();
        }
    }

    public void onLockStateChanged(boolean lockInstalled) {}

    /**
     * Runs a screen's layout hook. MODE_DEFERRED runs onDeferredInit, any other mode runs
     * onCreateLayout, and a destroyed screen is skipped.
     */
    public static class ActivityActionTask<T extends BaseActivity> implements Runnable {
        public static int MODE_IMMEDIATE = 1;
        public static int MODE_DEFERRED = 2;
        private int mode;
        private WeakReference<T> ref;
        private T target;

        public ActivityActionTask(T activity, int actionMode) {
            mode = actionMode;
            ref = new WeakReference<T>(activity);
            // The target is resolved in the constructor and kept as a field.
            target = ref.get();
        }

        @Override
        public void run() {
            if (target == null) {
                return;
            }
            if (target.isDestroyed()) {
                return;
            }
            if (mode != MODE_DEFERRED) {
                target.onCreateLayout();
            } else {
                target.onDeferredInit();
            }
        }
    }

    /**
     * Pool task for saveBitmapAsync: writes the file on this thread, then shares it on the UI
     * thread.
     */
    private static final class SaveBitmapTask implements Runnable {
        private final WeakReference<Activity> activityRef;
        private final Bitmap bitmap;
        private final String name;

        public SaveBitmapTask(Activity activity, Bitmap bitmap, String name) {
            activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
            this.name = name;
        }

        @Override
        public final void run() {
            BaseActivity.saveAndShareImage(activityRef.get(), bitmap, name);
        }
    }

    /**
     * UI-thread step that shares the saved file.
     */
    private static final class ShareImageTask implements Runnable {
        private final WeakReference<Activity> activityRef;
        private final File file;

        public ShareImageTask(Activity activity, File file) {
            activityRef = new WeakReference<>(activity);
            this.file = file;
        }

        @Override
        public final void run() {
            BaseActivity.shareImageFile(activityRef.get(), file);
        }
    }

    /**
     * Deferred picker launch for startCameraWithPermission. Does nothing once the activity is
     * gone.
     */
    private static class StartActivityTask implements Runnable {
        public final WeakReference<Activity> activityRef;
        public final Intent intent;
        public final int requestCode;
        public final Set mimeTypes;

        public StartActivityTask(Activity activity, Intent intent, int requestCode, Set mimeTypes) {
            activityRef = new WeakReference<>(activity);
            this.intent = intent;
            this.requestCode = requestCode;
            this.mimeTypes = mimeTypes;
        }

        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            BaseActivity.startCameraCapture(activity, intent, requestCode, mimeTypes);
        }
    }

    /**
     * Permission callback that runs its Runnable on grant and does nothing on denial. The
     * permission name is not used, and requestPermissionsIfNeeded also calls it with null.
     */
    public static class RunnableCallback extends PermissionCallback {
        public final Runnable runnable;

        public RunnableCallback(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onGranted(String permission) {
            Runnable task = runnable;
            if (task != null) {
                task.run();
            }
        }

        @Override
        public void onDenied(String permission) {}
    }

    /**
     * Dialog callback that ignores every button.
     */
    public static class NoOpDialogListener extends DialogUtils.DialogCallback {
        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {}
    }

    /**
     * Runs the task on grant. On denial it shows the storage dialog, as not permanent, when media
     * permission is still missing.
     */
    public static class PermissionRunnableCallback extends PermissionCallback {
        public final Runnable runnable;
        public final WeakReference<Activity> activityRef;

        public PermissionRunnableCallback(Runnable runnable, Activity activity) {
            this.runnable = runnable;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGranted(String permission) {
            Runnable task = runnable;
            if (task != null) {
                task.run();
            }
        }

        @Override
        public void onDenied(String permission) {
            if (!BaseActivity.hasMediaPermission(activityRef.get())) {
                BaseActivity.showStoragePermissionDialog(activityRef.get(), false);
            }
        }
    }

    /**
     * Storage dialog callback. Button 0 does nothing once permission is held. A permanent denial
     * opens app settings; otherwise it asks again for the legacy storage pair with a no-op
     * callback.
     */
    public static class StoragePermissionDialogListener extends DialogUtils.DialogCallback {
        public final WeakReference<Activity> activityRef;
        public final boolean permanentlyDenied;

        public StoragePermissionDialogListener(Activity activity, boolean permanentlyDenied) {
            activityRef = new WeakReference<>(activity);
            this.permanentlyDenied = permanentlyDenied;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(activityRef.get(), dialog);
            if (which == 0) {
                if (BaseActivity.hasMediaPermission(activityRef.get())) {
                    return;
                }
                if (BaseActivity.isPermissionPermanentlyDenied(activityRef.get(),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? BaseActivity.MEDIA_PERMISSIONS : BaseActivity.STORAGE_PERMISSIONS)) {
                    BaseActivity.openAppSettings(activityRef.get(), R.string.nc);
                } else {
                    BaseActivity.requestStoragePermission(activityRef.get(), new SimplePermissionCallback());
                }
            }
        }
    }

    /**
     * Dialog callback that ignores every button.
     */
    public static class EmptyDialogListener extends DialogUtils.DialogCallback {
        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {}
    }

    /**
     * Runs its Runnable when permission is granted; a denial is ignored.
     */
    public static class FallbackRunnableCallback extends PermissionCallback {
        public final Runnable runnable;

        public FallbackRunnableCallback(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onGranted(String permission) {
            Runnable task = runnable;
            if (task != null) {
                task.run();
            }
        }

        @Override
        public void onDenied(String permission) {}
    }
}
