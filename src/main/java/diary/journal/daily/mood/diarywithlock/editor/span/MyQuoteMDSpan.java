package diary.journal.daily.mood.diarywithlock.editor.span;

import android.text.style.QuoteSpan;

/**
 * A quoted paragraph of the editor (a bar at its leading edge). Backspace at the start of the
 * paragraph removes it.
 */
public class MyQuoteMDSpan extends QuoteSpan {
    public MyQuoteMDSpan() {
        super();
    }

    public MyQuoteMDSpan(int color) {
        super(color);
    }
}
