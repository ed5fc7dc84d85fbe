/*
 * Draws a color-sampling marker: a large preview disc 70 dp above the current position and a small
 * disc at the position itself. Each disc is a white outer circle with a soft black shadow, with an
 * inner circle on top that is filled with the picked color. When drawing is enabled, onAttached
 * renders the anchor view into a fresh bitmap. It then posts a RedrawTask so that pickColor runs
 * later from the handler's queue.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import sticker.TextSticker;

public class BackgroundColorPickerItem extends ColorPickerItem {
    public final Paint innerPaint;

    public boolean drawEnabled;
    public final Paint outerPaint;

    public BackgroundColorPickerItem(Context context) {
        super(context);
        this.outerPaint = new Paint();
        this.outerPaint.setStyle(Paint.Style.FILL);
        this.outerPaint.setAntiAlias(true);
        this.outerPaint.setColor(-1);
        // The 1 dp blur with zero offset puts a thin dark halo around the white rim.
        this.outerPaint.setShadowLayer(dpToPx(this.context, 1.0f), 0.0f, 0.0f, -16777216);
        this.innerPaint = new Paint();
        this.innerPaint.setStyle(Paint.Style.FILL);
        this.innerPaint.setAntiAlias(true);
        this.innerPaint.setColor(-1);
    }

    @Override
    public void updateCorners() {
        super.updateCorners();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a position has been set.
        if (this.position != null) {
            // The outer and inner radii, 29 dp and 25 dp, leave a 4 dp white rim on the preview
            // disc; 7.5 dp and 4.5 dp leave a 3 dp rim on the touch marker.
            float popupOffsetY = ColorPickerView.dpToPx(this.context, 70.0f);
            canvas.drawCircle(this.position.x, this.position.y - popupOffsetY, ColorPickerView.dpToPx(this.context, 29.0f), this.outerPaint);
            canvas.drawCircle(this.position.x, this.position.y - popupOffsetY, ColorPickerView.dpToPx(this.context, 25.0f), this.innerPaint);
            canvas.drawCircle(this.position.x, this.position.y, ColorPickerView.dpToPx(this.context, 7.5f), this.outerPaint);
            canvas.drawCircle(this.position.x, this.position.y, ColorPickerView.dpToPx(this.context, 4.5f), this.innerPaint);
        }
    }

    @Override
    public void setFillColor(int fillColor) {
        // Only the inner discs take the color; the outer rims stay white.
        this.innerPaint.setColor(fillColor);
    }

    @Override
    public void onAttached() {
        // The width > 0 check keeps Bitmap.createBitmap from receiving a zero width; height is not
        // checked.
        if (this.drawEnabled && this.anchorView != null && this.width > 0) {
            setBitmap(Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888));
            this.anchorView.draw(new Canvas(this.bitmap));
            // The sample is taken in a later message, after the bitmap has been drawn.
            this.handler.post(new RedrawTask(this));
        }
    }

    @Override
    public void attachSticker(TextSticker textSticker) {
        if (textSticker == null) {
            // A null sticker also releases the sampled bitmap before the base method runs.
            recycleBitmap();
        }
        super.attachSticker(null);
    }

    public final class RedrawTask implements Runnable {
        public final BackgroundColorPickerItem item;

        public RedrawTask(BackgroundColorPickerItem backgroundColorPickerItem) {
            this.item = backgroundColorPickerItem;
        }

        @Override
        public final void run() {
            this.item.pickColor();
        }
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }
}
