/*
 * Mutable record of one editor line: its index, start and end offsets, the numbered bullet span on
 * it, and a next link for chaining records.
 */
package app.editor;

import app.editor.spans.NumberedBulletSpan;
import app.util.UiUtils;

public class BulletSpanInfo {

    public int line;
    public int lineStart;
    public int lineEnd;
    public NumberedBulletSpan bulletSpan;
    public BulletSpanInfo next;

    public NumberedBulletSpan getBulletSpan() {
        return bulletSpan;
    }

    public int getLine() {
        return line;
    }

    public int getLineEnd() {
        return lineEnd;
    }

    public int getLineStart() {
        return lineStart;
    }

    /**
     * False without a span or when its name is null or blank per UiUtils; otherwise an exact,
     * case-sensitive comparison.
     */
    public boolean matchesText(String text) {
        if (bulletSpan == null) {
            return false;
        }
        String bullet = bulletSpan.getName();
        return !UiUtils.isNullOrBlank(bullet) && bullet.equals(text);
    }

    public void setBulletSpan(NumberedBulletSpan bulletSpan) {
        this.bulletSpan = bulletSpan;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setLineEnd(int lineEnd) {
        this.lineEnd = lineEnd;
    }

    public void setLineStart(int lineStart) {
        this.lineStart = lineStart;
    }

    @Override
    public String toString() {
        // Labels the span field myBulletSpan.
        return "BulletSpanInfo{" +
                "line=" + line +
                ", lineStart=" + lineStart +
                ", lineEnd=" + lineEnd +
                ", myBulletSpan=" + bulletSpan +
                '}';
    }
}
