package diary.journal.daily.mood.diarywithlock.aretool;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Paragraph ranges of editor text (a paragraph ends at '\n'), and small helpers of the rich
 * text editor.
 */
public class LineRanges {
    private static final String TAG = "ARE";
    /** Debug logging of the text watcher; off in normal use. */
    public static boolean logging = false;

    /** One paragraph: start, end, and whether a style was applied to it. */
    public static class LineRange {
        private final int start;
        private final int end;
        private boolean applied;

        public LineRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public boolean isApplied() {
            return applied;
        }

        public void setApplied(boolean applied) {
            this.applied = applied;
        }
    }

    /**
     * The paragraphs touched by the selection of the field, in order. Each range ends after its
     * '\n'; the paragraph after a final '\n' is an empty range at the end of the text.
     */
    public static List<LineRange> getLines(EditText editText) {
        List<LineRange> lines = new ArrayList<>();
        Editable text = editText.getText();
        int selStart = Math.max(0, Selection.getSelectionStart(text));
        int selEnd = Math.max(selStart, Selection.getSelectionEnd(text));
        int start = paragraphStart(text, selStart);
        while (true) {
            int newline = indexOfNewline(text, start);
            int end = newline < 0 ? text.length() : newline + 1;
            lines.add(new LineRange(start, end));
            if (newline < 0 || end > selEnd || (end == selEnd && selEnd > selStart)) {
                break;
            }
            start = end;
        }
        return lines;
    }

    /** The paragraph holding the position, without its '\n'. */
    public static LineRange getLineRange(int position, Editable text) {
        int pos = Math.max(0, Math.min(position, text.length()));
        int start = paragraphStart(text, pos);
        int newline = indexOfNewline(text, pos);
        return new LineRange(start, newline < 0 ? text.length() : newline);
    }

    private static int paragraphStart(CharSequence text, int pos) {
        int i = Math.min(pos, text.length());
        while (i > 0 && text.charAt(i - 1) != '\n') {
            i--;
        }
        return i;
    }

    private static int indexOfNewline(CharSequence text, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                return i;
            }
        }
        return -1;
    }

    /** Screen width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    /** The bitmap scaled to the width, keeping its aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
