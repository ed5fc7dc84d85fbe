/*
 * Manages the pages of a PrintedPdfDocument. startNewPage opens the next numbered page, computes a
 * content rectangle inside fixed margins with room left at the bottom for a footer, and resets a
 * vertical cursor. finishPage draws the footer and closes the page. Each startNewPage must be
 * matched by a finishPage before the next one, since a PdfDocument allows only one open page.
 * Callers advance the cursor themselves and use getRemainingHeight to decide when to start a new
 * page.
 */
package diary.print;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.TextPaint;

import app.util.AppPrefs;

public class PdfPageWriter {
    public static String poweredByText = "Powered by MyDiary";
    public Canvas canvas;
    public PdfDocument.Page page;
    public int marginLeft = 60;
    public int marginRight = 60;
    public int marginTop = 48;
    public int bottomMargin = 48;
    /**
     * -1 means no page has been started yet; the first startNewPage turns it into 1.
     */
    public int pageNumber = -1;
    /**
     * The page number recorded when a new run of pages begins; scaleByPage counts from it.
     */
    public int firstPage = 0;
    private int pageItemCount;
    public Rect contentRect = new Rect();
    public int cursorY;
    public TextPaint textPaint;
    public Paint linePaint;
    public PrintedPdfDocument document;
    public int footerGap = 15;
    public int footerLineHeight = 28;

    public PdfPageWriter(PrintedPdfDocument document) {
        this.document = document;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(8);
        textPaint.setColor(Color.parseColor("#8A000000"));
        PdfUtils.setTypefaceFromNames(textPaint, "Roboto Regular", null, 0);
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#1A000000"));
    }

    public void advanceY(int dy) {
        cursorY += dy;
    }

    /**
     * When firstNewPage is true, the number of the last opened page becomes firstPage (or 0 if
     * none was opened yet) before the counter moves on. Example: after pages 1 to 3,
     * startNewPage(true) sets firstPage to 3 and opens page 4.
     */
    public void startNewPage(boolean firstNewPage) {
        if (firstNewPage) {
            this.firstPage = this.pageNumber;
            if (this.firstPage < 0) {
                this.firstPage = 0;
            }
        }

        if (pageNumber == -1) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }

        page = document.startPage(pageNumber);
        Rect pageRect = page.getInfo().getContentRect();
        // Insets the page's content area by 60 on each side and 48 at the top, and leaves 91 (48 +
        // 15 + 28) at the bottom for the footer.
        contentRect.set(
                pageRect.left + marginLeft, pageRect.top + getMarginTop(),
                pageRect.right - marginRight, pageRect.bottom - getFooterHeight());
        canvas = page.getCanvas();

        cursorY = contentRect.top;
        pageItemCount = 0;
    }

    public int getFooterHeight() {
        return bottomMargin + footerGap + footerLineHeight;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Equals contentRect.bottom - cursorY. With a content rectangle from 48 to 700 and the cursor
     * at 300, 400 remains; the value goes negative once the cursor passes the bottom.
     */
    public int getRemainingHeight() {
        return contentRect.height() - cursorY + contentRect.top;
    }

    public int getCursorY() {
        return cursorY;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /**
     * Multiplies by the number of pages since firstPage. On page 4 with firstPage 3,
     * scaleByPage(10) is 10; on the very first page it is 1 * val.
     */
    public float scaleByPage(float val) {
        return (pageNumber - firstPage) * val;
    }

    /**
     * Lays out the watermark text in a band 28 high starting 15 below the content rectangle,
     * aligned to the right of the content width and centered vertically. It also draws a rule from
     * the left edge that stops 26 short of where the text begins.
     */
    public final void drawFooter() {
        float textWidth = textPaint.measureText(poweredByText);

        Layout layout;
        layout = PdfUtils.buildStaticLayout(poweredByText, 0, poweredByText.length(),
                textPaint, (int) (0.9 + textWidth), 1.0f, 0);
        Canvas canvas = getCanvas();
        int height = layout.getHeight();
        int width = layout.getWidth();

        int top = getContentRect().bottom + footerGap;

        int start = getContentRect().width() - width - 0;
        int end = getContentRect().width() - width - 26;
        if (!AppPrefs.isWatermarkRemoved()) {
            canvas.save();
            canvas.translate(getContentRect().left + start,
                    top + (footerLineHeight - height) / 2.0f);
            layout.draw(canvas);
            canvas.restore();
        } else {
            // With the watermark removed no text is drawn and the rule's end is 0, so the rule
            // spans no width.
            end = 0;
        }

        canvas.save();
        canvas.translate(getContentRect().left,
                top + (footerLineHeight - 2) / 2.0f);
        canvas.drawLine(0, 0, end, 0, linePaint);
        canvas.restore();
    }

    public void setColorFilter(ColorMatrixColorFilter filter) {
        textPaint.setColorFilter(filter);
        linePaint.setColorFilter(filter);
    }

    /**
     * Must follow startNewPage for the same page, since it draws on that page's canvas before
     * handing the page back to the document.
     */
    public void finishPage() {
        drawFooter();
        document.finishPage(page);
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public void setSpacing(float val) {
    }
}
