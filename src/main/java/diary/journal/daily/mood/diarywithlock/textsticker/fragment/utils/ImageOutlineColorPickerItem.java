/*
 * Draws a color-picker marker over a bitmap and samples the pixel under it. The marker is a large
 * ring 70dp above the touch point plus a small ring at the point, and both inner circles show the
 * picked color. updateCorners places the item's corner and center points, either through the
 * attached sticker's matrix or from its own width and height, shifted by the offset. pickColor
 * turns the position into bitmap coordinates, reads that pixel, and passes it to setFillColor and
 * the listener. A fully transparent pick (color 0) fills the inner circles with a tiled pattern
 * image that is loaded on first need.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SizeF;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import image.ImageLoadStatus;

public class ImageOutlineColorPickerItem extends ColorPickerItem {

    /**
     * Tiled pattern shown for a transparent pick; setFillColor loads it on demand if it is missing
     * or unusable.
     */
    public Bitmap patternBitmap;
    /**
     * White fill with a 1dp black shadow at zero offset, giving both rings a dark halo.
     */
    public final Paint outerPaint = new Paint();
    public final Paint innerPaint;
    /**
     * When non-null, updateCorners moves the marker position to the computed center.
     */
    public SizeF size;

    public ImageOutlineColorPickerItem(Context context) {
        super(context);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setShadowLayer(dpToPx(this.context, 1), 0, 0, Color.BLACK);

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);
    }

    public final void loadPattern() {
        // Decodes the drawable named pattern_opacity through an android.resource URI and the
        // content resolver; a failed decode leaves the field null.
        patternBitmap = decodeBitmap(buildResourceUri(context, "pattern_opacity").toString());
    }

    public SizeF getSize() {
        return size;
    }

    /**
     * Returns null for an empty string, an unopenable URI or a failed decode; inSampleSize 1
     * decodes at full resolution.
     */
    public final Bitmap decodeBitmap(String str) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = decodeSafely(this.context.getContentResolver().openInputStream(Uri.parse(str)), options);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    public void updateCorners() {
        if (sticker != null) {
            RectF bounds = this.sticker.getBounds();
            // Maps the sticker's bounds corners through its matrix into corners, as x,y pairs in
            // the order top-left, top-right, bottom-right, bottom-left; the fifth pair is replaced
            // by the computed center below.
            this.sticker.matrix.mapPoints(this.corners, new float[]{
                    bounds.left, bounds.top,
                    bounds.right, bounds.top,
                    bounds.right, bounds.bottom,
                    bounds.left, bounds.bottom,
                    bounds.centerX(), bounds.centerX()
            });
            // Shifts every pair except the last by the offset: even indices are x, odd are y; with
            // a 10-value array, i runs 0 to 7.
            for (int i = 0; i < (this.corners.length - 2); i++) {
                if (i % 2 == 0) {
                    this.corners[i] = this.corners[i] + this.offsetX;
                } else {
                    this.corners[i] = this.corners[i] + this.offsetY;
                }
            }
        } else {
            // Without a sticker the corners form an unrotated width-by-height rectangle whose
            // top-left is at the offset.
            this.corners[0] = this.offsetX;
            this.corners[1] = this.offsetY;
            this.corners[2] = this.width + this.offsetX;
            this.corners[3] = this.offsetY;
            this.corners[4] = this.width + this.offsetX;
            this.corners[5] = this.height + this.offsetY;
            this.corners[6] = this.offsetX;
            this.corners[7] = this.height + this.offsetY;
        }
        this.center = computeCenter();
        this.corners[8] = this.center.x;
        this.corners[9] = this.center.y;
        if (this.size != null) {
            setPosition(this.center);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.position != null) {
            // Outer radius 29dp minus inner 25dp leaves a 4dp white rim around the preview circle;
            // the point marker (7.5dp minus 4.5dp) has a 3dp rim.
            float r = ColorPickerView.dpToPx(this.context, 70);
            canvas.drawCircle(this.position.x, this.position.y - r, ColorPickerView.dpToPx(this.context, 29), this.outerPaint);
            canvas.drawCircle(this.position.x, this.position.y - r, ColorPickerView.dpToPx(this.context, 25), this.innerPaint);
            canvas.drawCircle(this.position.x, this.position.y, ColorPickerView.dpToPx(this.context, 7.5f), this.outerPaint);
            canvas.drawCircle(this.position.x, this.position.y, ColorPickerView.dpToPx(this.context, 4.5f), this.innerPaint);
        }
    }

    @Override
    public void pickColor() {
        if (hasBitmap() && this.position != null) {
            // Converts view coordinates into bitmap coordinates, then clamps each into the bitmap;
            // for a 100-pixel-wide bitmap, x = -5 reads column 0 and x = 130 reads column 99.
            int x = (int) (this.position.x - this.offsetX);
            int y = (int) (this.position.y - this.offsetY);
            int pixel = this.bitmap.getPixel((int) Math.max(0.0f, Math.min((float) (this.bitmap.getWidth() - 1), (float) x)), (int) Math.max(0.0f, Math.min((float) (this.bitmap.getHeight() - 1), (float) y)));
            setFillColor(pixel);
            if (this.pickListener != null) {
                this.pickListener.onColorPicked(new int[]{pixel});
            }
        }
        // Listeners are notified even when nothing was sampled.
        notifyChanged();
    }

    @Override
    public void setFillColor(int i) {
        // A zero color tiles the pattern in both directions; with a shader set, the paint's opaque
        // black only supplies alpha, so the pattern draws fully opaque.
        if (i == 0) {
            if (!isBitmapUsable(this.patternBitmap)) {
                loadPattern();
            }
            if (isBitmapUsable(this.patternBitmap)) {
                this.innerPaint.setShader(new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            this.innerPaint.setColor(Color.BLACK);
            return;
        }
        // Any other color clears the pattern shader so the plain color is drawn.
        this.innerPaint.setColor(i);
        this.innerPaint.setShader(null);
    }

    /**
     * Decodes the stream and closes it; each listed exception type stores its own code in
     * ImageLoadStatus.status and yields null.
     */
    public static Bitmap decodeSafely(final InputStream inputStream, BitmapFactory.Options options) {
        try {
            final Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return decodeStream;
        } catch (FileNotFoundException ex) {
            ImageLoadStatus.status.set(768);
            ex.printStackTrace();
            return null;
        } catch (IOException ex2) {
            ImageLoadStatus.status.set(768);
            ex2.printStackTrace();
            return null;
        } catch (NullPointerException ex3) {
            ImageLoadStatus.status.set(770);
            ex3.printStackTrace();
            return null;
        } catch (SecurityException ex4) {
            ImageLoadStatus.status.set(771);
            ex4.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex5) {
                    ex5.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an android.resource URI of the form package/drawable/name, which decodeBitmap opens
     * through the content resolver.
     */
    public static Uri buildResourceUri(Context context, String str) {
        return new Uri.Builder().scheme("android.resource").authority(context.getPackageName()).appendPath("drawable").appendPath(str).build();
    }
}
