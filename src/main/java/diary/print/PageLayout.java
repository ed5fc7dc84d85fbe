/*
 * Tracks where to draw on one page canvas: fixed 20dp side margins, a top position that moves down
 * as content is placed, and an optional footer band at the bottom holding the launcher icon.
 * attachCanvas must be called before drawing, because it stores the canvas and derives the edges
 * and content width from the canvas size. The footer exists only while the watermark preference is
 * off, and getFooterHeight reports 0 otherwise.
 */
package diary.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import diary.journal.daily.mood.diarywithlock.R;

import app.util.BitmapManager;
import app.util.AppPrefs;
import app.util.ViewUtils;

public class PageLayout {

    /**
     * Reset to 20dp by attachCanvas and resetTop, and pushed down by advanceTop as content is
     * placed.
     */
    public int topMargin = ViewUtils.dpToPxInt(20);
    public int leftMargin;
    public int rightEdge;
    public int contentWidth;
    public int pageHeight;
    public int logoSize = ViewUtils.dpToPxInt(70);
    public int footerTextHeight = ViewUtils.dpToPxInt(28);
    public int footerPadding = ViewUtils.dpToPxInt(20);
    public int footerMargin = ViewUtils.dpToPxInt(16);
    public int bottomOffset;
    public Canvas canvas;
    /**
     * Read once at construction, so a later change to the preference does not affect this
     * instance.
     */
    public boolean footerEnabled = !AppPrefs.isWatermarkRemoved();


    public Canvas getCanvas() {
        return canvas;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }


    public int getRightEdge() {
        return rightEdge;
    }

    public void advanceTop(int height) {
        topMargin += height;
    }

    /**
     * Scales the launcher icon into a box logoSize wide and footerTextHeight tall, aligned to
     * rightEdge and sitting footerMargin above the canvas bottom. Positions come from this
     * object's fields, while the bitmap is drawn onto the given layout's canvas. Any failure is
     * swallowed and nothing is drawn.
     */
    public void drawLogo(Context context, PageLayout layout) {
        try {
            if (footerEnabled) {
                Bitmap logoBitmap = BitmapManager.getInstance().decodeResource(
                        context, R.mipmap.ic_launcher, logoSize);
                int left = rightEdge - logoSize;
                int top = canvas.getHeight() - footerMargin - footerTextHeight;
                int right = rightEdge;
                int bottom = canvas.getHeight() - footerMargin;
                Rect bounds = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
                Rect footerBounds = new Rect(left, top, right, bottom);
                layout.getCanvas().drawBitmap(logoBitmap, bounds, footerBounds, null);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Sets the canvas to be used for subsequent calls to this
     * PageLayout. Also resets this PageLayout's location to
     * the beginning (Top, Left) of the Canvas.
     *
     * @param canvas The canvas to draw content to
     */
    public void attachCanvas(Canvas canvas) {
        this.canvas = canvas;
        this.topMargin = ViewUtils.dpToPxInt(20);
        this.leftMargin = ViewUtils.dpToPxInt(20);
        // Example: if 20dp converts to 40px, a canvas 600px wide gives rightEdge 560 and
        // contentWidth 520.
        this.rightEdge = canvas.getWidth() - ViewUtils.dpToPxInt(20);
        this.pageHeight = canvas.getHeight();
        this.contentWidth = rightEdge - leftMargin;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getFooterHeight() {
        if (footerEnabled) {
            // 28dp + 20dp + 16dp, so 64dp is reserved below the content.
            return footerTextHeight + footerPadding + footerMargin;
        }
        return 0;
    }

    public void resetTop() {
        topMargin = ViewUtils.dpToPxInt(20);
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }
}
