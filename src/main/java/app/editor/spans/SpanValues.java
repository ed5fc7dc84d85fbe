/*
 * Compares two spans' values by the first span's value type: Integer and Float by number, String
 * by equals, anything else by identity.
 */
package app.editor.spans;

public final class SpanValues {
    public static boolean valuesEqual(CopyableSpan span1, CopyableSpan span2) {
        if(span1.getValue() instanceof Integer) {
            return ((Integer) span1.getValue()).intValue() == ((Integer) span2.getValue()).intValue();
        } else if(span1.getValue() instanceof Float) {
            return ((Float) span1.getValue()).floatValue() == ((Float) span2.getValue()).floatValue();
        } else if(span1.getValue() instanceof String) {
            return span1.getValue().equals(span2.getValue());
        }

        // Two null values, as strikethrough and underline spans return, compare equal here.
        return span1.getValue() == span2.getValue();
    }
}
