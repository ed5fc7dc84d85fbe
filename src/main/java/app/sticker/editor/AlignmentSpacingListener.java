/*
 * Callback contract through which a text sticker's spacing, font size and alignment are pushed
 * into an editing panel.
 */
package app.sticker.editor;

import android.text.Layout;

public interface AlignmentSpacingListener {
    void setLineSpacing(int i);

    void setLetterSpacing(int i);

    void setFontSize(int i);

    void onAlignmentChanged(Layout.Alignment alignment, int lineCount);
}
