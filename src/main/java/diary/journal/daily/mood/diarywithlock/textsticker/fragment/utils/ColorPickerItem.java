/*
 * Models a draggable color-sampling marker that sits inside a four-sided region and draws itself
 * as a ring with a crosshair. updateCorners builds the region either from an attached
 * TextSticker's matrix-mapped bounds or from the offset-plus-width/height rectangle, stores its
 * center and resets the marker there. drag then moves the marker only to points where the path
 * from the center meets an edge, and pickColor samples the bitmap under the marker into the ring's
 * fill color. Offsets, size and the bitmap must be set before updateCorners and pickColor run, and
 * changes are reported through the weakly held ChangeListener so a host view can redraw.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import geometry.BoundsCalculator;
import geometry.Segment;
import sticker.TextSticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ColorPickerItem {

    /**
     * Held weakly so the item does not keep its host alive; notifyChanged checks for a cleared
     * reference before calling it.
     */
    public WeakReference<ChangeListener> changeListener;

    public PickListener pickListener;

    /**
     * Current marker center, in the same coordinates as corners; null until updateCorners runs,
     * and draw skips everything while it is null.
     */
    public PointF position;

    /**
     * Where the sampled content starts within the host view: added to the mapped sticker corners,
     * and subtracted from position in pickColor to get bitmap pixel coordinates.
     */
    public float offsetX, offsetY;

    /**
     * Region size, used only when no sticker is attached.
     */
    public int width, height;

    public TextSticker sticker;

    public View anchorView;

    /**
     * Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left at indices
     * 0 to 7, then the region center at 8 and 9.
     */
    public float[] corners = new float[10];

    public PointF center;

    /**
     * Source of picked colors; pickColor only notifies when it is null, recycled or empty.
     */
    public Bitmap bitmap;
    public final int radius;
    public final int ringWidth;
    public final int tickOffset;
    public final int tickLength;

    public final Paint ringPaint;
    public final Paint fillPaint;

    public boolean visible = true;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Bitmap overlay;

    public Context context;

    public ColorPickerItem(Context context) {
        this.context = context;
        // dpToPx rounds to whole pixels, so at a density of 2 the ring radius is 78 px and the
        // ring band 18 px.
        radius = dpToPx(context, 39);
        ringWidth = dpToPx(this.context, 9);

        tickOffset = dpToPx(this.context, 2.1f);
        tickLength = dpToPx(this.context, 5);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(this.context, 1.2f));
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);

        // The black shadow keeps the white outline visible over light content.
        ringPaint.setShadowLayer(dpToPx(this.context, 2), 0f, 0f, Color.BLACK);

        // Stroke as wide as the ring band; its color doubles as a flag, since draw treats
        // TRANSPARENT as nothing picked yet.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(ringWidth);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setAntiAlias(true);

        overlay = null;
    }

    /**
     * The sticker may be null, in which case updateCorners falls back to the width/height
     * rectangle, so those must be set first.
     */
    public void attachSticker(@Nullable TextSticker sticker) {
        this.sticker = sticker;
        updateCorners();
        onAttached();
    }

    // Called after a sticker is attached; empty by default.
    public void onAttached() {
    }

    /**
     * Rebuilds the region and recenters the marker, discarding any earlier drag position.
     */
    public void updateCorners() {
        TextSticker sticker = this.sticker;
        if (sticker != null) {
            RectF bounds = sticker.getBounds();

            float l = bounds.left;
            float t = bounds.top;
            float r = bounds.right;
            float b = bounds.bottom;
            float centerX = bounds.centerX();

            float[] pts = new float[10];
            pts[0] = l;
            pts[1] = t;

            pts[2] = r;
            pts[3] = t;

            pts[4] = r;
            pts[5] = b;

            pts[6] = l;
            pts[7] = b;

            pts[8] = centerX;
            pts[9] = centerX;

            // Maps the unrotated bounds through the sticker's matrix so the region follows its
            // rotation and scale; only the eight corner values are then shifted by the offset,
            // since indices 8 and 9 are overwritten below.
            sticker.matrix.mapPoints(corners, pts);
            for (int i = 0; i < corners.length - 2; i++)
                if (i % 2 == 0) corners[i] += offsetX;
                else corners[i] += offsetY;
        } else {
            // Example: offset (10, 20), width 100 and height 50 give corners (10,20), (110,20),
            // (110,70), (10,70).
            corners[0] = offsetX;
            corners[1] = offsetY;

            corners[2] = offsetX + width;
            corners[3] = offsetY;

            corners[4] = offsetX + width;
            corners[5] = offsetY + height;

            corners[6] = offsetX;
            corners[7] = offsetY + height;
        }

        // The center comes from the edge endpoints, not the raw bounds, so it follows the mapped
        // shape.
        center = computeCenter();

        corners[8] = center.x;
        corners[9] = center.y;

        setPosition(center);
    }

    /**
     * Feeds both endpoints of all four edges to a BoundsCalculator and returns its center.
     */
    public PointF computeCenter() {
        BoundsCalculator bc = new BoundsCalculator(Float.MAX_VALUE, Float.MAX_VALUE);
        for (Segment segment : getEdges()) {
            bc.addPoint(segment.getStart());
            bc.addPoint(segment.getEnd());
        }
        bc.close();
        return bc.getCenter();
    }

    /**
     * Edges join consecutive corners and close from the last back to the first, so drag can test
     * the marker's path against each side.
     */
    public List<Segment> getEdges() {
        List<Segment> ls = new ArrayList<>();
        Segment s1 = new Segment(new PointF(corners[0], corners[1]), new PointF(corners[2], corners[3]));
        Segment s2 = new Segment(new PointF(corners[2], corners[3]), new PointF(corners[4], corners[5]));
        Segment s3 = new Segment(new PointF(corners[4], corners[5]), new PointF(corners[6], corners[7]));
        Segment s4 = new Segment(new PointF(corners[6], corners[7]), new PointF(corners[0], corners[1]));
        ls.add(s1);
        ls.add(s2);
        ls.add(s3);
        ls.add(s4);
        return ls;
    }

    /**
     * Draws an outer white circle and a second one a ring band plus one stroke further in, giving
     * a double outline.
     */
    public void draw(Canvas canvas) {
        if (position != null) {
            float radius = this.radius;
            canvas.drawCircle(position.x, position.y, radius, ringPaint);
            canvas.drawCircle(position.x, position.y, radius - ringWidth - ringPaint.getStrokeWidth(), ringPaint);
            // Before any color is picked, the band is only clipped to the annulus between the two
            // outlines and filled from overlay when one exists; after a pick it is stroked with
            // the picked color at the band's middle radius.
            if (fillPaint.getColor() == Color.TRANSPARENT) {
                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.STROKE);

                RectF rectF = new RectF();
                rectF.left = position.x - radius;
                rectF.right = position.x + radius;
                rectF.top = position.y - radius;
                rectF.bottom = position.y + radius;

                Path outerCirclePath = new Path();
                outerCirclePath.addCircle(position.x, position.y, radius - ringPaint.getStrokeWidth() / 2, Path.Direction.CW);

                Path innerCirclePath = new Path();

                innerCirclePath.addCircle(position.x, position.y, radius - ringWidth - (ringPaint.getStrokeWidth() / 2), Path.Direction.CW);

                // Subtracting the inner path leaves a ring-shaped clip, so a bitmap scaled into
                // rectF shows only inside the band.
                outerCirclePath.op(innerCirclePath, Path.Op.DIFFERENCE);

                // save and restore limit the clip to this step so the tick lines below are not
                // clipped away.
                canvas.save();
                canvas.clipPath(outerCirclePath);

                if (overlay != null) {
                    canvas.drawBitmap(overlay,
                            new Rect(0, 0, overlay.getWidth(), overlay.getHeight()),
                            rectF,
                            mPaint);
                }
                canvas.restore();

            } else {
                canvas.drawCircle(position.x, position.y, radius - (ringWidth / 2f) - (ringPaint.getStrokeWidth() / 2), fillPaint);
            }
            // Four ticks form a crosshair with a gap of tickOffset around the exact sampling
            // point.
            canvas.drawLine(position.x - tickOffset, position.y, position.x - tickOffset - tickLength, position.y, ringPaint);
            canvas.drawLine(position.x + tickOffset, position.y, position.x + tickOffset + tickLength, position.y, ringPaint);
            canvas.drawLine(position.x, position.y + tickOffset, position.x, position.y + tickOffset + tickLength, ringPaint);
            canvas.drawLine(position.x, position.y - tickOffset, position.x, position.y - tickOffset - tickLength, ringPaint);
        }
    }

    /**
     * Adding 0.5 before the cast rounds to nearest: 2.1 dp at density 2 is 4.2, giving 4 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Moves the marker by the finger delta, but only to a point that an edge returns as its
     * intersection with the segment from the region center to the target point; if no edge returns
     * one, the marker stays where it is and a color is still picked.
     */
    public void drag(float dx, float dy) {
        // Requires updateCorners to have run, which also sets position; a zero delta is ignored.
        boolean canDrag = center != null && (dx != 0 || dy != 0);
        if (canDrag) {
            float x = position.x + dx;
            float y = position.y + dy;
            PointF next = new PointF(x, y);
            List<Segment> edges = getEdges();
            Segment path = new Segment(center, next);
            for (Segment segment : edges) {
                PointF point = segment.intersection(path);
                if (point != null) {
                    setPosition(point);
                    // The first edge in top, right, bottom, left order that returns a point wins.
                    break;
                }
            }
            pickColor();
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = new WeakReference<>(changeListener);
    }

    public void notifyChanged() {
        ChangeListener changeListener = this.changeListener == null ? null : this.changeListener.get();
        if (changeListener != null) changeListener.onChanged(this);
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void notifyOutsideTap() {
        if (pickListener != null) pickListener.onOutsideTap();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Samples the bitmap pixel under the marker; the change is reported even when there is no
     * usable bitmap.
     */
    public void pickColor() {
        if (hasBitmap()) {
            // Clamping keeps the pixel inside the bitmap: with a 200x100 bitmap, offset (10, 20)
            // and position (250, 30), x is min(199, 240) = 199 and y is 10.
            int x = (int) Math.max(0, Math.min(bitmap.getWidth() - 1, position.x - offsetX));
            int y = (int) Math.max(0, Math.min(bitmap.getHeight() - 1, position.y - offsetY));

            int color = bitmap.getPixel(x, y);
            // Fully transparent pixels become black so draw never mistakes the picked color for
            // the unpicked state.
            if (color == Color.TRANSPARENT) color = Color.BLACK;
            setFillColor(color);

            if (pickListener != null) pickListener.onColorPicked(new int[]{color});
        }
        notifyChanged();
    }

    public static boolean isBitmapUsable(@Nullable Bitmap bitmap) {
        return bitmap != null
                && !bitmap.isRecycled()
                && bitmap.getWidth() > 0
                && bitmap.getHeight() > 0;
    }

    public boolean hasBitmap() {
        return isBitmapUsable(bitmap);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    /**
     * Notifies so the host redraws; it does not pick a new color.
     */
    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyChanged();
    }

    /**
     * Clearing the field after recycling makes hasBitmap false, so pickColor stops sampling.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public interface PickListener {
        void onColorPicked(int[] color);

        void onOutsideTap();
    }

    public interface ChangeListener {
        void onChanged(ColorPickerItem item);
    }

}
