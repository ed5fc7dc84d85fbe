/*
 * Checks the settings' widgets entry and the widgets page. Robolectric keeps one widget manager
 * per context, so widgetService registers the three providers on each activity's context before
 * that activity is set up. widgetEntry builds the settings screen, optionally places a lite
 * widget, and returns the "widget" preference or null when settings hid it. The pinning test opens
 * the page from that entry, finds the calendar row and presses its add button. It then checks that
 * a calendar widget is placed and that the success toast appeared.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.utils.MyWidgetSuccessMDReceiver;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;
import diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.LiteWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.MoodWidgetMDProvider;

import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.freshStores;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.text;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetMDActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset shared stores before each test so earlier data cannot change what settings or the
        // page show.
        freshStores();
    }

    /**
     * The system's widget service as an activity sees it (Robolectric keeps one manager per
     * context): it knows the app's three providers from the manifest.
     */
    private static ShadowAppWidgetManager widgetService(android.content.Context context) {
        // The providers are registered both as installed and under the null profile, because the
        // page queries the profile list.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        for (Class<?> provider : new Class<?>[]{CalendarWidgetMDProvider.class, MoodWidgetMDProvider.class, LiteWidgetMDProvider.class}) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(context, provider);
            widgets.addInstalledProvider(info);
            // WidgetMDActivity asks for the current user's (a null profile).
            widgets.addInstalledProvidersForProfile(null, info);
        }
        return widgets;
    }

    private Preference widgetEntry(boolean widgetPlaced) {
        org.robolectric.android.controller.ActivityController<SettingMainMDActivity> controller = Robolectric.buildActivity(SettingMainMDActivity.class);
        // The controller's activity is created but not set up, so providers and any placed widget
        // are registered on its context before onCreate decides whether to show the entry.
        ShadowAppWidgetManager widgets = widgetService(controller.get());
        if (widgetPlaced) {
            widgets.createWidget(LiteWidgetMDProvider.class, R.layout.lite_widget_provider);
        }
        SettingMainMDActivity settings = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.setting_container);
        // Returns null when settings removed the entry, which the hidden-entry test asserts.
        return fragment.findPreference("widget");
    }

    @Test
    public void pinningFromSettingsPlacesTheChosenWidget() throws Exception {
        // A new user with no widget placed, on a launcher that pins widgets.
        ShadowAppWidgetManager.reset();
        // Pin support is set on the application context's manager, the one the pinning test reads
        // back when counting placed widgets.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        Preference entry = widgetEntry(false);
        assertNotNull("settings offer the widgets page", entry);
        entry.performClick();
        // The entry's start is recorded on the application's shadow, not on the settings
        // activity's.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetMDActivity.class.getName(), open.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<WidgetMDActivity> controller = Robolectric.buildActivity(WidgetMDActivity.class, open);
        // Registers the providers on the page's own context before setup so its list has all
        // three.
        widgetService(controller.get());
        WidgetMDActivity page = controller.setup().get();
        RecyclerView list = page.findViewById(R.id.a_x);
        // Measuring and laying out the list makes it bind rows; without this findViewByPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        diary.journal.daily.mood.diarywithlock.adapter.WidgetMDMDAdapter adapter = (diary.journal.daily.mood.diarywithlock.adapter.WidgetMDMDAdapter) list.getAdapter();
        int position = 0;
        // Row order is not fixed by the test, so the calendar row is found by its provider's class
        // name.
        while (!adapter.getItem(position).provider.getClassName().equals(CalendarWidgetMDProvider.class.getName())) {
            position++;
        }
        View calendarItem = list.getLayoutManager().findViewByPosition(position);
        // The row's actual title is the failure message, and the title must start with the
        // calendar widget string.
        assertTrue(text(calendarItem, R.id.a_k), text(calendarItem, R.id.a_k).startsWith(page.getString(R.string.cw)));

        // "Add" asks the launcher to pin; the launcher places it and calls the app back.
        assertTrue(calendarItem.findViewById(R.id.a_4).performClick());
        // Idling runs the pin request and the success callback.
        shadowOf(Looper.getMainLooper()).idle();
        int[] placed = AppWidgetManager.getInstance(page).getAppWidgetIds(new ComponentName(app, CalendarWidgetMDProvider.class));
        assertEquals(1, placed.length);
        // The success receiver records that it suppressed its own toast, while the latest toast
        // still ends with the added-success text.
        assertTrue(MyWidgetSuccessMDReceiver.toastSuppressed);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.wnum_widget_added_success)));
    }

    @Test
    public void widgetsEntryHiddenWhenNothingCanBePinnedOrPlaced() {
        ShadowAppWidgetManager.reset();
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(false);
        // With no pin support and nothing placed, settings offer no widgets entry; one placed
        // widget is enough to bring it back.
        assertNull(widgetEntry(false));
        // A placed widget brings the entry back even where pinning is not offered.
        assertNotNull(widgetEntry(true));
    }
}
