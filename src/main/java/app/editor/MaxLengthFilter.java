/*
 * Limits an EditText to maxLength chars. An insertion is cut to fit, a surrogate pair is never
 * split, and a toast appears whenever text is refused.
 */
package app.editor;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import diary.journal.daily.mood.diarywithlock.R;

import app.util.ViewUtils;

public class MaxLengthFilter implements InputFilter {
    public final int maxLength;
    public Context context;

    public MaxLengthFilter(Context context, int maxLength) {
        this.maxLength = maxLength;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the room left once the replaced range is freed. With maxLength 10, an 8-char
        // text and nothing selected, remaining is 2, so a 5-char paste keeps its first 2 chars.
        int remaining = maxLength - (dest.length() - (dend - dstart));

        if (remaining <= 0) {
            ViewUtils.showToastSafe(context, R.string.text_too_long);
            // Returning the replaced dest text refuses the change. An empty source is a deletion,
            // which returning an empty string lets through.
            return source.length() != 0 ? dest.subSequence(dstart, dend) : "";
        } else if (remaining >= end - start) {
            return null;
        } else {
            int keep = remaining + start;
            int lastCharIndex = keep - 1;

            // Drops a trailing high surrogate from the cut; refuses the cut if nothing would remain.
            if (Character.isHighSurrogate(source.charAt(lastCharIndex))) {
                keep--;
                if (keep == start) {
                    ViewUtils.showToastSafe(context, R.string.text_too_long);
                    return source.length() != 0 ? dest.subSequence(dstart, dend) : "";
                }
            }

            return source.subSequence(start, keep);
        }
    }
}
