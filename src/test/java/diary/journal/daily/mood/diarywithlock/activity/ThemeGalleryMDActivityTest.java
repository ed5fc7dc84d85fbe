/*
 * Runs the photo-background flow end to end. It writes a 600×400 blue PNG to the cache directory,
 * reaches the gallery through the achievements action, and moves through the crop screen and the
 * effect screen. It then checks what the gallery saves into AppPrefs. Each activity result is
 * handed back by calling the gallery's onActivityResult directly with request codes 1001, 1002 and
 * 1003 in that order. The one gallery instance is reused for all three steps, so it must keep the
 * picked and cropped paths between calls.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.theme.CropThemeMDActivity;
import diary.journal.daily.mood.diarywithlock.theme.ThemeEffectMDActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo background (job G24): pick, crop, blur and opacity, saved as the screens' background. */
@RunWith(RobolectricTestRunner.class)

public class ThemeGalleryMDActivityTest {

    /** The crop screen's button labelled OK. */
    private static Button findButton(View view) {
        // The label is compared with the platform OK string resolved through the view's own
        // context, so the match follows the activity's locale rather than a hard-coded word.
        if (view instanceof Button && view.getContext().getString(android.R.string.ok).equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // Depth-first search in child order: the first OK button found wins, and null comes back
        // when none exists, in which case the caller's performClick fails with a
        // NullPointerException.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for at most 20 seconds of wall time. Each round runs the main looper's queued tasks
     * and then sleeps 50 ms so background threads can finish. The final assertion reports "timed
     * out" if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void pickCropAndApplyAPhotoBackground() throws Exception {
        // The 600×400 size gives the later bound check on the cropped image its limits.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The achievements' theme reward opens the gallery.
        MainMDActivity home = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        // The theme-reward action makes home start the gallery, which shows up as home's next
        // started activity.
        AchievementManager.handleAction(home, "action_skin_page");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeGalleryMDActivity.class.getName(), open.getComponent().getClassName());
        ThemeGalleryMDActivity gallery = Robolectric.buildActivity(ThemeGalleryMDActivity.class, open).setup().get();

        // Picked photo (request 1001) goes to the crop screen.
        gallery.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo must cause the gallery to start the crop screen for a result; the
        // intent recorded here is reused to build that screen.
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(CropThemeMDActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropThemeMDActivity crop = Robolectric.buildActivity(CropThemeMDActivity.class, cropIntent).setup().get();
        // Idling lets the crop screen finish loading the image, so isFinishing reflects whether
        // loading succeeded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, crop.isFinishing());
        findButton(crop.getWindow().getDecorView()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("imagePath");
        assertNotNull(cropped);
        Bitmap croppedBitmap = BitmapFactory.decodeStream(new java.io.FileInputStream(cropped));
        assertNotNull(croppedBitmap);
        // A crop can only shrink the picture, so both sides stay within 600 and 400.
        assertTrue(croppedBitmap.getWidth() <= 600 && croppedBitmap.getHeight() <= 400);

        // The cropped photo goes to the effect screen; blur and opacity are chosen and applied.
        gallery.onActivityResult(1002, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The crop result makes the gallery start the effect screen, again for a result.
        Intent effectIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ThemeEffectMDActivity.class.getName(), effectIntent.getComponent().getClassName());
        ThemeEffectMDActivity effect = Robolectric.buildActivity(ThemeEffectMDActivity.class, effectIntent).setup().get();
        // These slider values are expected back unchanged as the blur_image and opacity_image
        // extras.
        effect.sbBlur.setProgress(5);
        effect.sbOpacity.setProgress(40);
        effect.findViewById(diary.journal.daily.mood.diarywithlock.R.id.ivSave).performClick();
        // Saving the effected image finishes the screen asynchronously, so the test polls instead
        // of checking right after the click.
        waitFor(effect::isFinishing);
        Intent effected = shadowOf(effect).getResultIntent();
        assertEquals(5, effected.getIntExtra("blur_image", -1));
        assertEquals(40, effected.getIntExtra("opacity_image", -1));
        String effectedPath = effected.getStringExtra("imagePathEffected");
        assertTrue(new File(effectedPath).isFile());

        // Back in the gallery, saving stores the background and its settings.
        gallery.onActivityResult(1003, Activity.RESULT_OK, effected);
        // A null view is passed, so the save path must not need the clicked view.
        gallery.onThemeClick(null);
        assertEquals(effectedPath, AppPrefs.getCustomBgAdd());
        // The stored original is the cropped file, not the photo first picked, so re-editing
        // starts from the crop.
        assertEquals(cropped, AppPrefs.getCustomBgAddOriginal());
        assertEquals(5, AppPrefs.getCustomBgAddBlur());
        assertEquals(40, AppPrefs.getCustomBgAddOpacity());
        assertTrue(gallery.isFinishing());
    }
}
