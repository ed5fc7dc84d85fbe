/*
 * Robolectric tests of the drawing screen, with native graphics so strokes are actually
 * rasterized. Each test builds DrawMDActivity, switches to the sticker tab, and lays the decor
 * view out at 1080 by 1920 by hand so the brush view has a size, then feeds BrushMDView synthetic
 * touch events. One test renders the brush into a bitmap to check a slow stroke. The other
 * exercises undo, redo and the premium brushes, then finishes with the OK result whose file_path
 * PNG must hold the stroke.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.draw.BrushMDView;

import static diary.journal.daily.mood.diarywithlock.activity.DiaryDetailMDActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11: a stroke drawn in the drawing screen comes back to the editor as a sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawMDActivityTest {

    /**
     * Down at (20,20), ten moves of +15 x and +10 y every 10 ms ending at (170,120), then up there
     * at 120 ms; idle delivers any work the touches posted.
     */
    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 120, 0));
        idle();
    }

    /** A slow stroke, each move under 1 dp, keeps its corner instead of becoming one straight line. */
    @Test
    public void slowStrokeKeepsItsShape() {
        // Same set-up as the test below: sticker tab, then a manual layout.
        DrawMDActivity draw = Robolectric.buildActivity(DrawMDActivity.class).setup().visible().get();
        idle();
        draw.findViewById(R.id.jt).performClick();
        BrushMDView brush = draw.currentBrushView();
        View root = draw.getWindow().getDecorView();
        // Without an explicit measure and layout the brush view would have zero width and height
        // and nothing to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Two legs of 200 half-pixel moves: right along y=20 from x 20 to 120, then down along
        // x=120 from y 20 to 120.
        for (int i = 1; i <= 200; i++) {
            brush.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + i * 0.5f, 20, 0));
        }
        for (int i = 1; i <= 200; i++) {
            brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + i, MotionEvent.ACTION_MOVE, 120, 20 + i * 0.5f, 0));
        }
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 401, MotionEvent.ACTION_UP, 120, 120, 0));
        idle();
        // The brush is drawn into an ARGB bitmap; >>> 24 takes a pixel's alpha.
        Bitmap drawn = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new android.graphics.Canvas(drawn));
        // (70,20) is the middle of the top leg, reached at the 100th move.
        assertTrue("the top leg of the stroke is drawn", (drawn.getPixel(70, 20) >>> 24) != 0);
    }

    @Test
    public void drawAStrokeUndoRedoAndReturnItAsASticker() throws Exception {
        // The editor's draw button: startActivityForResultClass(activity, DrawMDActivity.class, 1015).
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DrawMDActivity.class);
        // Built from the same kind of intent the editor's draw button sends.
        DrawMDActivity draw = Robolectric.buildActivity(DrawMDActivity.class, open).setup().visible().get();
        idle();
        // The sticker tab (jt) shows the picture area, whose drawing is returned as a sticker.
        draw.findViewById(R.id.jt).performClick();
        // isPictureMode confirms the tab switch before any drawing.
        assertTrue(draw.isPictureMode());
        BrushMDView brush = draw.currentBrushView();
        View root = draw.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A fresh canvas has nothing to undo.
        assertFalse(brush.canUndo());

        stroke(brush);
        assertTrue(brush.canUndo());
        // Undo (k4) and redo (k1).
        draw.findViewById(R.id.k4).performClick();
        // After undo nothing is left to undo and one redo is available; redo below reverses both.
        assertFalse(brush.canUndo());
        assertTrue(brush.hasRedo());
        draw.findViewById(R.id.k1).performClick();
        assertTrue(brush.canUndo());
        assertFalse(brush.hasRedo());

        // The dotted and pencil brushes are premium: unpaid, they lead to the purchase.
        draw.findViewById(R.id.jh).performClick();
        // Here the purchase path ends in the billing_unavailable toast; reset clears it so the
        // next check sees only the second brush's toast.
        assertEquals(draw.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        draw.findViewById(R.id.jj).performClick();
        assertEquals(draw.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());

        // k3 ends the screen and returns the drawing as a sticker.
        draw.findViewById(R.id.k3).performClick();
        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        Intent result = shadowOf(draw).getResultIntent();
        assertTrue(result.getBooleanExtra("draw_sticker", false));
        // file_path names the PNG written for the sticker.
        File png = new File(result.getStringExtra("file_path"));
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Scanning every second pixel, a hit must be non-transparent and differ from the corner
        // pixel.
        boolean inked = false;
        for (int y = 0; y < bitmap.getHeight() && !inked; y += 2) {
            for (int x = 0; x < bitmap.getWidth() && !inked; x += 2) {
                inked = (bitmap.getPixel(x, y) >>> 24) != 0 && bitmap.getPixel(x, y) != bitmap.getPixel(0, 0);
            }
        }
        assertTrue("the stroke is in the sticker", inked);
    }
}
