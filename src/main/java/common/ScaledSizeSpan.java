package common;

import android.text.style.RelativeSizeSpan;

/**
 * A relative text size taken over from pasted text, kept apart from other relative sizes so it
 * is converted only once.
 */
public class ScaledSizeSpan extends RelativeSizeSpan {
    public ScaledSizeSpan(float proportion) {
        super(proportion);
    }
}
