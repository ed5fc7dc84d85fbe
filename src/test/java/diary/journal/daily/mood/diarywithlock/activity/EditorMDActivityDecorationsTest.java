/*
 * Robolectric tests that decorate a new diary entry in EditorMDActivity with a font, an emoji, a
 * list style, a page background, text and pack stickers, and a gradient text colour. The
 * round-trip tests follow one path: open the editor from MainMDActivity, change the entry through
 * its panels or listeners, and click save. They then wait for the editor to finish, read the entry
 * folder from its result intent, find the entry in DiaryManager, and build a second editor from
 * the intent that main.openEditor records. The manager singletons are cleared before each test,
 * and NATIVE graphics mode lets drawn views yield real pixels, which the background test reads.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.editor.spans.NumberedBulletSpan;
import app.sticker.editor.ColorPickerFragment;
import app.sticker.editor.StickerColorFragment;
import app.sticker.editor.TextColorFragment;
import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.ActionMDRecyclerView;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgViewEditor;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.ResourceBgMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.textsticker.ActionTextStickerView;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

import static diary.journal.daily.mood.diarywithlock.activity.EditorMDActivityTest.openNewEditor;
import static diary.journal.daily.mood.diarywithlock.activity.EditorMDActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMDActivityDecorationsTest {

    /**
     * Clears the static DiaryManager and ResourceMDManager instances before each test, so entries
     * or resources loaded by one test do not carry into the next.
     */
    @Before
    public void freshManagers() {
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
    }

    /** A font from the app's assets, an emoji and the free dot list style are saved and come back on reload. */
    @Test
    public void fontEmojiAndListStyleAreSavedAndShownAgain() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        // The main activity starts a diary load, and the test goes on only once the manager's
        // loading flag reads false, so later lookups see the loaded list.
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        layer.getTitleWidget().getEditText().setText("Shopping");
        EditText body = layer.getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("milk");
        // The smile emoji of the emoji panel goes in at the caret.
        body.setSelection(4);
        // With the caret at 4, the end of the four-letter "milk", the emoji lands after the word;
        // it is the first emoji of the pack at index 1 of the loadPacks result.
        cylelix.EmojiEntry smile = cylelix.EmojiManager.loadPacks(editor).get(1).getEmojis().get(0);
        listener.DecorationListener panelListener = editor.decorationListener;
        // The panel's listener is called directly, first with the emoji and then with a true
        // action result, as the emoji panel would do on a pick.
        panelListener.onEmojiSelected(smile);
        panelListener.onActionResult(true);
        // Moving the caret to 2 puts it inside the only paragraph, so the typeface and list style
        // below act on that paragraph, and the reload then finds exactly one NumberedBulletSpan.
        body.setSelection(2);
        TypefaceMDEntry lora = FontManager.findFontByName("Lora SemiBold");
        assertNotNull(lora);
        editor.applyTypeface(lora, true);
        // md_Dots is the list style that applies without premium, while lockedListStyleRefuses
        // shows that another style does not.
        editor.applyNumList(new NumListMDEntry("md_Dots"));
        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        // The finished editor returns the saved entry's folder in its result intent; that folder
        // is the key for findByFolder, which is polled until the entry is there.
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);
        DiaryEntry saved = DiaryManager.getInstance().findByFolder(folder);
        assertEquals("Lora SemiBold", ((DiaryBodyText) saved.getDiaryBodyList().get(0)).getTypefaceName());
        // The emoji is stored in the body HTML as a bracketed token whose ampersand is
        // HTML-escaped, not as a raw character.
        assertTrue(((DiaryBodyText) saved.getDiaryBodyList().get(0)).getContentHtml().contains("[&amp;smile]"));

        // openEditor starts the editor for result, and Robolectric records that start instead of
        // launching it, so the recorded intent is taken and the second editor is built from it.
        main.openEditor(saved);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        EditorMDLayer layer2 = again.editorMDContainer.getEditorLayer();
        // The reopened editor fills its body after setup, so the test waits for the saved word
        // before reading spans.
        waitFor(() -> layer2.getFirstContentWidget().getEditText().getText().toString().contains("milk"));
        Editable text = layer2.getFirstContentWidget().getEditText().getText();
        NumberedBulletSpan[] items = text.getSpans(0, text.length(), NumberedBulletSpan.class);
        assertEquals(1, items.length);
        assertEquals("md_Dots", items[0].getName());
        assertEquals("Lora SemiBold", layer2.getTypefaceEntry().getFontName());
        // Exactly one EmojiSpan means the stored token was turned back into an emoji on load.
        assertEquals(1, text.getSpans(0, text.length(), cylelix.EmojiSpan.class).length);
    }

    /** A page background from the shipped list and a text sticker with a colour and a border are saved and come back on reload. */
    @Test
    public void backgroundAndTextStickerAreSavedAndShownAgain() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        // The shipped background list may not be ready when the editor opens, so waiting for
        // color_bg1 keeps the lookup below from returning null.
        waitFor(() -> ResourceBgMDManager.getInstance().getEntryById("color_bg1") != null);
        editor.editorMDContainer.getEditorLayer().getTitleWidget().getEditText().setText("Picnic");
        // The background panel: pick the shipped colour page and confirm.
        ActionMDBgViewEditor bgPanel = editor.findViewById(R.id.bgview);
        BackgroundEntryNew mint = ResourceBgMDManager.getInstance().getEntryById("color_bg1");
        // onEntrySelected must return true here before the choice is confirmed with the panel's
        // button click below.
        assertTrue(bgPanel.onEntrySelected(mint, 5, null));
        bgPanel.findViewById(R.id.dl).performClick();
        // The action bar's text sticker button, then text, a text colour and a border.
        ActionMDRecyclerView bar = editor.findViewById(R.id.ke);
        // The bar's click listener is called directly with the item of type 100, position 0 and no
        // view, instead of tapping a bound row.
        bar.actionClickListener.onActionClick(bar.findItemByType(100), 0, null);
        ActionTextStickerView stickerPanel = editor.findViewById(R.id.actionTextSticker);
        stickerPanel.editText.setText("Sunny");
        TextStickerManager style = TextStickerManager.getInstance(editor);
        // Both gradient stops get the same colour, giving one solid colour, and the reload
        // compares the same two-element array.
        style.setColors(new int[]{0xFF2266AA, 0xFF2266AA});
        // The border width goes through toPixels, and the reload check uses the same conversion
        // with a 0.01 tolerance for float rounding.
        style.setStrokeWidth(style.toPixels(40f));
        style.setBorderColor(null, 0xFFFF8800);
        stickerPanel.applyButton.performClick();
        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);
        DiaryEntry saved = DiaryManager.getInstance().findByFolder(folder);
        assertEquals("color_bg1", saved.findBackgroundEntry().getIdentify());
        assertEquals("Sunny", saved.getStickerList().get(0).getStickerEntry().getTextString());

        main.openEditor(saved);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        EditorMDLayer layer2 = again.editorMDContainer.getEditorLayer();
        // Background and sticker views appear after setup, so both are waited for before any
        // assertion.
        waitFor(() -> layer2.getBackgroundEntry() != null);
        waitFor(() -> !layer2.stickerViews.isEmpty());
        assertEquals("color_bg1", layer2.getBackgroundEntry().getIdentify());
        // The page shows its colour under the text.
        View window = again.getWindow().getDecorView();
        // The whole window is drawn into a bitmap of the decor view's size; under NATIVE graphics
        // mode this produces real pixels to sample.
        Bitmap page = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(page));
        int[] at = new int[2];
        // getLocationInWindow gives the container's top-left in window coordinates, which match
        // bitmap coordinates here; the sample is taken 4 px in from the container's bottom-right
        // corner, where the page's background colour is expected.
        again.editorMDContainer.getLocationInWindow(at);
        assertEquals(0xFFD8F3E4, page.getPixel(at[0] + again.editorMDContainer.getWidth() - 4, at[1] + again.editorMDContainer.getHeight() - 4));
        // For a text sticker the view's tag holds a sticker.TextSticker, whose entry carries the
        // reloaded text, colours and border.
        StickerEntry text = ((sticker.TextSticker) layer2.stickerViews.get(0).getTag(R.id.q3)).getStickerEntry();
        assertEquals("Sunny", text.getTextString());
        assertArrayEquals(new int[]{0xFF2266AA, 0xFF2266AA}, text.getTextColor());
        assertEquals(0xFFFF8800, text.getBorderColor());
        assertEquals(style.toPixels(40f), text.getBorderSize(), 0.01f);
    }

    /** The text sticker's style tab opens the gradient picker over the panels; a colour picked there colours the text, apply closes it. */
    @Test
    public void gradientPickerColoursTheStickerText() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        ActionMDRecyclerView bar = editor.findViewById(R.id.ke);
        // Opens the text sticker panel the same way as the previous test, but this test never
        // saves.
        bar.actionClickListener.onActionClick(bar.findItemByType(100), 0, null);
        ActionTextStickerView stickerPanel = editor.findViewById(R.id.actionTextSticker);
        stickerPanel.editText.setText("Rainbow");
        stickerPanel.fontStyleButton.performClick();
        // Idling the main looper for 300 ms runs posted work and timers, so the style tab's
        // fragments are attached before the search.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        StickerColorFragment colours = null;
        // Keeps the last TextColorFragment that has a view; a fragment without a view is not shown
        // and is skipped.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextColorFragment && f.getView() != null) colours = (TextColorFragment) f;
        }
        assertNotNull("the style tab's text colour page", colours);
        // The picker is looked up by the tag the colour page reports through getFragmentTag, and
        // the same tag later shows it removed after apply.
        colours.getView().findViewById(R.id.image_view_gradient_picker).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerFragment picker = (ColorPickerFragment)
                editor.getSupportFragmentManager().findFragmentByTag(colours.getFragmentTag());
        assertNotNull(picker);
        // The picker's view sits in the bottom_layout container, which is what places it over the
        // panels.
        assertEquals(R.id.bottom_layout, ((View) picker.getView().getParent()).getId());
        // A single ACTION_UP at (40, 10) is dispatched as the tap; the chosen colour is read back
        // from the view rather than predicted, so the check holds whatever colour lies at that
        // point.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 10, 0);
        picker.colorPickerView.dispatchTouchEvent(touch);
        int picked = picker.colorPickerView.getColor();
        picker.getView().findViewById(R.id.iv_colorboard_apply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, editor.getSupportFragmentManager().findFragmentByTag(colours.getFragmentTag()));
        // After apply, both stops of the shared text model carry the picked colour.
        assertArrayEquals(new int[]{picked, picked}, TextStickerManager.getInstance(editor).getTextModel().getTextColor());
    }

    /** A sticker from the shipped pack is placed on the page, saved and placed again on reload. */
    @Test
    public void packStickerIsSavedAndShownAgain() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        // Waits until getStickerPacks(false) lists the pack named basic02, since the grid below
        // needs its stickers.
        waitFor(() -> StickerPackManager.findPackByName("basic02", StickerPackManager.getInstance().getStickerPacks(false)) != null);
        editor.editorMDContainer.getEditorLayer().getTitleWidget().getEditText().setText("Star");
        // The sticker panel from the action bar: the shipped pack counts as installed, so its grid
        // shows the stickers and a tap places the first one.
        ActionMDRecyclerView bar = editor.findViewById(R.id.ke);
        // The type-103 item's position in the adapter list is scrolled into view because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        int index = bar.getActionAdapter().items.indexOf(bar.findItemByType(103));
        bar.scrollToPosition(index);
        waitFor(() -> bar.findViewHolderForAdapterPosition(index) != null);
        // performClick returns true only when the row has a click listener, so the assertion also
        // checks the row is wired.
        assertTrue(bar.findViewHolderForAdapterPosition(index).itemView.performClick());
        View stickerPanel = editor.findViewById(R.id.c2);
        // shownGrid returns null while no pack page shows a grid, so the wait re-runs it until a
        // grid with at least one child appears.
        waitFor(() -> shownGrid(stickerPanel) != null && shownGrid(stickerPanel).getChildCount() > 0);
        assertTrue(shownGrid(stickerPanel).getChildAt(0).performClick());
        EditorMDLayer layer = editor.editorMDContainer.getEditorLayer();
        waitFor(() -> !layer.stickerViews.isEmpty());
        stickerPanel.findViewById(R.id.imgSave).performClick();
        editor.findViewById(R.id.tvSave).performClick();
        waitFor(editor::isFinishing);
        String folder = shadowOf(editor).getResultIntent().getStringExtra("diary_entry_folder");
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);
        DiaryEntry saved = DiaryManager.getInstance().findByFolder(folder);
        // The first cell of the basic02 grid is saved under the name sticker_md_basic02_1.
        assertEquals("sticker_md_basic02_1", saved.getStickerList().get(0).getStickerEntry().getStickerName());

        main.openEditor(saved);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity again = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        EditorMDLayer layer2 = again.editorMDContainer.getEditorLayer();
        waitFor(() -> !layer2.stickerViews.isEmpty());
        // For a pack sticker the view's tag holds the StickerEntry itself, unlike the TextSticker
        // held for text stickers.
        assertEquals("sticker_md_basic02_1", ((StickerEntry) layer2.stickerViews.get(0).getTag(R.id.q3)).getStickerName());
    }

    /** Rule: without premium, a list style other than the dots refuses and leaves the text as it was. */
    @Test
    public void lockedListStyleRefuses() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        waitFor(() -> !DiaryManager.getInstance().loading);
        EditorMDActivity editor = openNewEditor(main);
        EditText body = editor.editorMDContainer.getEditorLayer().getFirstContentWidget().getEditText();
        body.requestFocus();
        body.setText("milk");
        body.setSelection(2);
        // The refusal depends on AppPrefs.isAlwaysEnabled being false, so that precondition is
        // asserted before the style is applied.
        assertFalse(AppPrefs.isAlwaysEnabled());
        editor.applyNumList(new NumListMDEntry("md_digital"));
        // Both the text and the span count are checked: a refused style must neither change the
        // characters nor attach a NumberedBulletSpan.
        assertEquals("milk", body.getText().toString());
        assertEquals(0, body.getText().getSpans(0, body.length(), NumberedBulletSpan.class).length);
    }

    /** The sticker grid of the panel's shown pack page, or null while no pack page shows one. */
    private static RecyclerView shownGrid(View v) {
        // A view that is not VISIBLE ends the search for its whole subtree, so grids on hidden
        // pack pages are never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A visible view carrying the grid's id is cast and returned as the match.
        if (v.getId() == R.id.hc) {
            return (RecyclerView) v;
        }
        // Otherwise children are searched depth first in child order, and the first visible match
        // wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView grid = shownGrid(((ViewGroup) v).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
