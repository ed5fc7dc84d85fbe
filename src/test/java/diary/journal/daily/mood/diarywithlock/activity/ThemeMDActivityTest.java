/*
 * Checks theme selection across screens. A dark card saved from the drawer's theme screen
 * recreates home in the dark style. A saved accent colour tints a later screen's dialog, and the
 * custom colour button shows a swatch grid. The two follow-system tests check that theme id -1
 * resolves through the night qualifier while a fixed id ignores it. Saved choices live both in
 * AppPrefs and in the static MvpMDApp.themeResId, which these tests set or reset before relying on
 * them.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivity;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Themes (job G24): dark, accent colour and follow-system, saved and applied to the screens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeMDActivityTest {

    /**
     * Advancing the clock by two seconds also runs tasks posted with a delay, which a plain idle
     * would leave queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the theme screen from home's drawer as the user does. */
    private static ThemeMDActivity openFromDrawer(MainMDActivity main) {
        // The drawer item starts the theme screen through an intent; building the activity from
        // that same intent keeps any extras the drawer adds.
        main.findViewById(R.id.drawer_theme).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeMDActivity.class.getName(), intent.getComponent().getClassName());
        ThemeMDActivity theme = Robolectric.buildActivity(ThemeMDActivity.class, intent).setup().get();
        idle();
        return theme;
    }

    @Test
    public void choosingDarkRecreatesHomeInTheDarkStyle() {
        ActivityController<MainMDActivity> home = Robolectric.buildActivity(MainMDActivity.class).setup();
        idle();
        MainMDActivity before = home.get();
        // A fresh install starts in the light style, so the later dark assertion shows a real
        // change.
        assertEquals(R.style.light_style, before.themeMode);

        ThemeMDActivity theme = openFromDrawer(before);
        // Home goes into the back stack before the save, so it comes back through restart as a
        // screen returning from another activity would.
        home.pause().stop();
        // The second card is the dark one.
        theme.rvTheme.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardPreview).performClick();
        theme.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(theme.isFinishing());
        // Theme id 1 is the stored form of the second card, and the saved choice must also update
        // the static style used by screens created afterwards.
        assertEquals(1, AppPrefs.getThemeId());
        assertEquals(R.style.dark_style, MvpMDApp.themeResId);

        // Returning to home must recreate it: home.get() then yields the new instance in the dark
        // style. No night qualifier is set here, so isNightMode stays false and the dark style
        // comes from the saved choice alone.
        home.restart().start().resume();
        idle();
        MainMDActivity after = home.get();
        assertEquals(R.style.dark_style, after.themeMode);
        assertFalse(after.isNightMode());
    }

    @Test
    public void chosenAccentColourIsSavedAndUsedByTheScreens() {
        ActivityController<MainMDActivity> home = Robolectric.buildActivity(MainMDActivity.class).setup();
        idle();
        ThemeMDActivity theme = openFromDrawer(home.get());
        ColorPickerMDView palette = theme.mColorPickerHl;
        // A swatch's click hands its colour to the palette's adapter.
        int chosen = palette.adapter.items.get(3);
        // Calling selectColor directly stands in for a swatch click, which the comment above says
        // ends in this same call.
        palette.adapter.selectColor(chosen, palette);
        assertNotEquals(0, chosen);
        theme.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(chosen, AppPrefs.getCustomPrimaryColor());

        // A screen opened afterwards tints its add-tag dialog with the accent.
        TagSettingMDActivity tags = Robolectric.buildActivity(TagSettingMDActivity.class).setup().get();
        // The add menu item opens the add-tag dialog, whose OK button must carry the saved accent
        // as its text colour.
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok_button);
        assertEquals(chosen, ok.getCurrentTextColor());
    }

    /** The custom colour button opens the swatch grid; its cells are ColorExtraMDView.CircleView. */
    @Test
    public void customColourOpensTheSwatchGrid() {
        ThemeMDActivity theme = openFromDrawer(Robolectric.buildActivity(MainMDActivity.class).setup().get());
        // Idling after the click lets the grid lay out, so its first view holder exists.
        theme.findViewById(R.id.btn_color_extra).performClick();
        idle();
        assertEquals(android.view.View.VISIBLE, theme.frColorExtraView.getVisibility());
        org.junit.Assert.assertNotNull(theme.colorExtraMDView.findViewHolderForAdapterPosition(0));
    }

    /** Automatic, picked from the background swatches on a night system, saves the dark style. */
    @Test
    public void automaticFromTheBackgroundsFollowsANightSystem() {
        // Starts from a fixed light theme so that only the automatic choice and the night
        // qualifier can produce the dark style asserted below.
        AppPrefs.setThemeId(0);
        MvpMDApp.themeResId = R.style.light_style;
        // The qualifier is applied before the activity is built, so the theme screen sees a night
        // configuration from the start.
        RuntimeEnvironment.setQualifiers("+night");
        ThemeMDActivity theme = Robolectric.buildActivity(ThemeMDActivity.class).setup().get();
        idle();
        ColorPickerMDView backgrounds = theme.mColorPickerBg;
        // The first background swatch is the automatic entry, as the method's description says.
        backgrounds.adapter.selectColor(backgrounds.adapter.items.get(0), backgrounds);
        theme.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Automatic is saved as theme id -1, and on this night system it resolves to the dark
        // style.
        assertEquals(-1, AppPrefs.getThemeId());
        assertEquals(R.style.dark_style, MvpMDApp.themeResId);
    }

    @Test
    public void followSystemSwitchesWithTheConfiguration() {
        // Follow-system mode with a custom background colour, which the theme switch below is
        // expected to clear.
        AppPrefs.setThemeId(-1);
        AppPrefs.setCustomBgColor(0x112233);
        ActivityController<TagSettingMDActivity> screen = Robolectric.buildActivity(TagSettingMDActivity.class).setup();
        assertEquals(R.style.light_style, screen.get().themeMode);
        TagSettingMDActivity day = screen.get();

        RuntimeEnvironment.setQualifiers("+night");
        // Cycling the lifecycle after the qualifier change must recreate the screen; assertNotSame
        // below confirms a new instance in the dark style.
        screen.pause().stop().restart().start().resume();
        idle();
        assertEquals(R.style.dark_style, MvpMDApp.themeResId);
        assertEquals(R.style.dark_style, screen.get().themeMode);
        assertNotSame(day, screen.get());
        // The followed theme switching clears the custom background colour.
        assertEquals(0, AppPrefs.getAppPrefs(screen.get()).getInt("custom_bg_color", -1));

        // A fixed theme no longer follows the system.
        AppPrefs.setThemeId(0);
        MvpMDApp.themeResId = R.style.light_style;
        // With a fixed id, applyThemeChange reports no change and leaves the static style as it
        // was set.
        assertEquals(false, MvpMDApp.getInstance().applyThemeChange());
        assertEquals(R.style.light_style, MvpMDApp.themeResId);
    }
}
