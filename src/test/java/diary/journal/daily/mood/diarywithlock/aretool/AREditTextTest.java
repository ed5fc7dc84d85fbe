/*
 * Runs the rich-text editor from the home screen's add button, applies one toolbar tool to each
 * word of a two-line body, and turns the body into HTML with getHtml. It then loads that HTML into
 * a new MenuMDEditText and checks that each span kind again covers only its word. apply selects
 * the first occurrence of a word and clicks a tool. covered joins the text under every span of one
 * kind, so a lost or extra span changes the string being compared.
 */
package diary.journal.daily.mood.diarywithlock.aretool;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AREditTextTest {

    /** Each format bar tool's span (bold, italic, underline, strike, size, colour, background) goes to HTML and comes back on the same words. */
    @Test
    public void everyFormatSurvivesTheHtmlRoundTrip() throws Exception {
        // Clearing both singletons makes the activities below build their stores for this test's
        // application instead of reusing an earlier test's.
        DiaryManager.instance = null;
        ResourceMDManager.instance = null;
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        main.findViewById(R.id.imgAdd).performClick();
        // Clicking add only records a started-for-result intent under Robolectric, so the editor
        // is built by hand from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        // Runs the editor's posted work so its editor layer and first content widget exist before
        // they are fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MenuMDEditText body = editor.editorMDContainer.getEditorLayer().getFirstContentWidget().getEditText();
        body.requestFocus();
        // Each word occurs once, so indexOf in apply finds the one intended range; "centred" sits
        // on its own line for the alignment tool.
        body.setText("one two three four five six seven\ncentred");
        apply(editor, body, "one", R.id.a49);
        apply(editor, body, "two", R.id.a4a);
        apply(editor, body, "three", R.id.a4c);
        apply(editor, body, "four", R.id.rteStrikethrough);
        // The size tool must leave an AbsoluteSizeSpan on "five" with size 22, as asserted after
        // the reload.
        apply(editor, body, "five", R.id.rteFontsize);
        apply(editor, body, "six", R.id.rteFontColor);
        RecyclerView picker = editor.findViewById(R.id.a4_);
        // A RecyclerView has no child views until it is measured and laid out, so it gets an exact
        // 1000x200 box here; getChildAt would otherwise find nothing to click.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1000, 200);
        // Clicks the last laid-out colour cell while "six" is still selected from the previous
        // apply call.
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        apply(editor, body, "seven", R.id.rteBackground);
        apply(editor, body, "centred", R.id.rteAlignCenter);

        String html = body.getHtml();
        MenuMDEditText reloaded = new MenuMDEditText(editor);
        // loadHtml fills the text later, so the loop below polls for the last word.
        reloaded.loadHtml(html, null);
        // Each pass idles the main looper and parks 20 ms, so the wait lasts at most 500 passes,
        // about ten seconds, before the assertions run on whatever has loaded.
        for (int i = 0; i < 500 && !reloaded.getText().toString().contains("centred"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        Editable text = reloaded.getText();
        // The HTML is the failure message, so a mismatch shows the serialised form.
        assertEquals(html, "one two three four five six seven\ncentred", text.toString());
        assertEquals("one", covered(text, StyleSpan.class, Typeface.BOLD));
        assertEquals("two", covered(text, StyleSpan.class, Typeface.ITALIC));
        assertEquals("three", covered(text, UnderlineSpan.class, -1));
        assertEquals("four", covered(text, StrikethroughSpan.class, -1));
        assertEquals("five", covered(text, AbsoluteSizeSpan.class, -1));
        assertEquals(22, text.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0].getSize());
        assertEquals("six", covered(text, ForegroundColorSpan.class, -1));
        // The expected colour is read from the original body's span, so the check holds whichever
        // colour the last picker cell holds.
        assertEquals(((ForegroundColorSpan) body.getText().getSpans(0, body.length(), ForegroundColorSpan.class)[0]).getForegroundColor(),
                text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("seven", covered(text, BackgroundColorSpan.class, -1));
        // Alignment is the page's: the centre button centres the text, which is saved as its gravity.
        assertEquals(android.view.Gravity.CENTER_HORIZONTAL, body.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /**
     * The word must be present in the text; the tool acts on the selection set here, and idling
     * lets any posted work of the tool finish before the next call.
     */
    private static void apply(EditorMDActivity editor, MenuMDEditText body, String word, int toolId) {
        int start = body.getText().toString().indexOf(word);
        body.setSelection(start, start + word.length());
        editor.findViewById(toolId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text covered by the spans of a kind (for StyleSpan, of one style). */
    private static String covered(Editable text, Class<?> kind, int style) {
        // Spans are appended in getSpans order. For example, two bold spans over "one" and "two"
        // would give "onetwo" and fail the equality check.
        StringBuilder out = new StringBuilder();
        for (Object span : text.getSpans(0, text.length(), kind)) {
            // A style of -1 turns the filter off; only StyleSpan lookups pass a style of 0 or
            // more, so the cast applies only to them.
            if (style >= 0 && ((StyleSpan) span).getStyle() != style) {
                continue;
            }
            out.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return out.toString();
    }
}
