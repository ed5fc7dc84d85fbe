/*
 * Reads a text flag: null or empty gives the default, otherwise only "1", "true" or "TRUE" give
 * true.
 */
package app.util;

import android.text.TextUtils;

public class BooleanParser {
    public static final boolean parseFlag(CharSequence charSequence, boolean withDefault) {
        if (TextUtils.isEmpty(charSequence)) {
            return withDefault;
        }
        return charSequence.equals("1") || charSequence.equals("true") || charSequence.equals("TRUE");
    }
}
