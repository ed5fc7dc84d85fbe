/*
 * Size and alignment supplier that NumberedBulletSpan.measure reads for each bullet span.
 */
package app.editor.spans;

import android.text.Layout;

public interface BulletStyle {
    int getIndent();

    int getSize();

    Layout.Alignment getAlignment();
}
