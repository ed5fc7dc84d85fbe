package common;

import android.text.style.AbsoluteSizeSpan;

/**
 * Text size set with the format bar's size button, in dp; list bullets on its line take the
 * same size.
 */
public class SizeSpan extends AbsoluteSizeSpan {
    public SizeSpan(int size) {
        super(size, true);
    }
}
