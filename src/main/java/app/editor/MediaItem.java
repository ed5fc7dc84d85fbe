/*
 * Models one image or video item in the editor: its outer box size, insets, scale and placement,
 * plus the paints and drawables that render it on a Canvas. The constructors and setFit size the
 * box from the bitmap's aspect ratio and the caller's limits, and tryResize then changes it step
 * by step within those limits. Each draw method builds imageMatrix from the box, maps the bitmap's
 * corners through it and reuses those points for the clip, the border and the corners list. Draw
 * passes also refill imageHandles and videoHandles with the badge and play-icon squares. All
 * geometry objects are allocated once and mutated in place.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.view.RotateMDLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapManager;
import app.util.SkinLayoutInflater;
import app.util.ThemeUtils;
import app.util.ViewUtils;

public class MediaItem {
    /**
     * offsetX and offsetY shift both the image and the icon squares, but only in draw(); diagonal
     * and skew are stored and returned without being read by any drawing code here.
     */
    public float
            offsetX,
            offsetY,
            diagonal,
            skew;
    /**
     * Insets are pixel margins subtracted from the box before the bitmap is fitted; anchorX is the
     * horizontal position drawAt translates by, written by setLeftInset and nudge.
     */
    public int
            resizeMode,
            anchorX,
            colorIndex,
            topInset,
            rightInset,
            bottomInset,
            padding,
            leftInset,
            handleIndex,
            cornerRadius;
    /**
     * Seeds for getMinWidth and getMinHeight, where zero means not seeded yet; transient keeps
     * them out of Java serialization.
     */
    private transient float cropWidthPad, minHeightPad;
    public transient float
            cacheHeight,
            cacheWidth;
    /**
     * Set to true by tryResize and by the sized constructor path, and to false by setFit.
     */
    public boolean dirty = true;
    /**
     * Outer box size in pixels including insets; the height is always derived from the width as
     * (width - getInset() - rightInset) / aspect + topInset + bottomInset.
     */
    public float
            boxHeight,
            boxWidth;
    /**
     * Reused eight-float buffers for mapCorners, so a draw pass does not allocate new arrays.
     */
    public float[] dstPoints, srcPoints;
    /**
     * scale ends up as boxWidth / bitmapWidth after tryResize or setFit; scaleX and scaleY start
     * at 1 and are extra factors every draw method applies on top of the fit.
     */
    public float 
            lastX,
            lastY,
            scale,
            scaleX,
            scaleY, 
            borderWidth, 
            rotationOffset;

    /**
     * bitmapWidth and bitmapHeight are read from the bitmap once at construction and drive every
     * aspect ratio and matrix; the min and max sizes bound tryResize.
     */
    public int 
            bitmapWidth, 
            bitmapHeight, 
            maxWidth, 
            maxHeight, 
            touchMode, 
            minWidth, 
            minHeight, 
            dragStartX, 
            dragStartY;

    /**
     * Eight values, an x and y radius for each corner in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    public float[] cornerRadii;
    public float
            rotationDegrees;
    public Drawable
            imageBadge,
            playIcon;

    public boolean
            borderVisible;
    /**
     * topLeft to bottomLeft hold the mapped bitmap corners; the image points form the badge square
     * and the video points the play-icon square; the same instances are reused on every draw.
     */
    public PointF 
            topLeft,
            bottomRight,
            bottomLeft,
            topRight,
            imageTopLeft,
            imageTopRight,
            imageBottomRight,
            imageBottomLeft,
            videoTopLeft,
            videoTopRight,
            videoBottomRight,
            videoBottomLeft;
    /**
     * Cleared and refilled on each draw with the PointF instances above, so they stay empty until
     * a draw reaches the matching branch.
     */
    public List<PointF> 
            corners,
            imageHandles,
            videoHandles;
    /**
     * bitmapPaint draws the image, borderPaint strokes the outline, handlePaint is plain white,
     * and clipPaint carries the SRC_IN transfer mode.
     */
    public Paint 
            clipPaint,
            bitmapPaint,
            handlePaint,
            borderPaint;
    public Path clipPath, borderPath;
    public RectF clipRect;
    public Matrix imageMatrix;
    public int 
            badgeSize,
            playIconSize;

    public MediaInfo media;
    public Bitmap bitmap;
    public PorterDuffXfermode xfermode;
    /**
     * Set only when the constructor's context is an EditorMDActivity; while null, applyThemeColor
     * does nothing.
     */
    SkinLayoutInflater colorScheme;
    /**
     * Reset to 0 by nudge and by setSelected with a nonzero value.
     */
    public int flag = 0;
    /**
     * Any nonzero value counts as selected; nudge sets it to 1.
     */
    private int selected;
    /**
     * The icon code takes its right edge from this value minus rightInset.
     */
    public float getInnerWidth() {
        return (boxWidth - leftInset);
    }
    /**
     * Seeds minHeightPad from boxWidth on the first call only; later resizes do not move it.
     * Example: boxWidth 300 and leftInset 0 give 302. Setting the pad to 0 makes the next call
     * seed it again.
     */
    public float getMinHeight() {
        if (minHeightPad == 0) {
            minHeightPad = boxWidth;
        }
        return minHeightPad - (float) leftInset + 2f;
    }
    /**
     * Seeds cropWidthPad from boxHeight when it is still zero, then adds 2; a box 150 high returns
     * 152 until the pad is set again.
     */
    public float getMinWidth() {
        if (cropWidthPad == 0) {
            cropWidthPad = boxHeight;
        }
        return cropWidthPad + 2f;
    }
    public float getBoxHeight() {
        return boxHeight;
    }
    /**
     * A nonzero value also clears flag; passing 0 deselects and leaves flag as it is.
     */
    public void setSelected(int selected) {
        if (selected != 0) {
            this.flag = 0;
        }
        this.selected = selected;
    }
    /**
     * Returns 0, so the postRotate step in drawRotated leaves the matrix unchanged.
     */
    private float getRotationOffset() {
        return 0f;
    }
    public void setLocked(boolean flag) {

    }
    /**
     * Returns 0, so every width formula that subtracts it takes only rightInset off the box width.
     */
    private int getInset() {
        return 0;
    }
    public void setDiagonal(float diagonal) {
        this.diagonal = diagonal;
    }
    public void setColorIndex(int index) {
        this.colorIndex = index;
    }
    public boolean isSelected() {
        return selected != 0;
    }
    /**
     * Changes only the size; setPlayIconSize also rebuilds the corner radii.
     */
    public void setIconSize(int iconSize) {
        playIconSize = iconSize;
    }
    public void setAnimated(boolean flag) {

    }
    public List<PointF> getImageHandles() {
        return imageHandles;
    }
    public List<PointF> getVideoHandles() {
        return videoHandles;
    }
    public float getDiagonal() {
        return diagonal;
    }

    public int getColorIndex() {
        return colorIndex;
    }
    public MediaInfo getMedia() {
        return media;
    }
    public int getAnchorX() {
        return anchorX;
    }

    public float getSkew() {
        return skew;
    }
    public float getOffsetX() {
        return offsetX;
    }
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Builds a bare box of the given size with no media, bitmap or drawables. cornerRadii stays
     * null and the bitmap dimensions stay 0, and setFit returns false at once because media is
     * null.
     */
    public MediaItem(int width, int height) {
        this.selected = 0;
        this.lastY = 0f;
        this.lastX = 0f;
        this.touchMode = 0;
        this.dragStartX = 0;
        this.dragStartY = 0;
        this.resizeMode = 0;
        this.padding = 0;
        this.rotationOffset = 0f;
        this.handleIndex = 0;
        this.topLeft = new PointF();
        this.topRight = new PointF();
        this.bottomRight = new PointF();
        this.bottomLeft = new PointF();
        this.imageTopLeft = new PointF();
        this.imageTopRight = new PointF();
        this.imageBottomRight = new PointF();
        this.imageBottomLeft = new PointF();
        this.videoTopLeft = new PointF();
        this.videoTopRight = new PointF();
        this.videoBottomRight = new PointF();
        this.videoBottomLeft = new PointF();
        this.corners = new ArrayList<>();
        this.imageHandles = new ArrayList<>();
        this.videoHandles = new ArrayList<>();
        this.borderVisible = false;
        this.rotationDegrees = 0f;
        this.scale = 1f;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.bitmapPaint = new Paint();
        this.clipPaint = new Paint();
        this.handlePaint = new Paint();
        this.borderPaint = new Paint();
        this.borderWidth = ViewUtils.dpToPxInt(2);
        this.borderPath = new Path();
        new RectF();
        this.imageMatrix = new Matrix();
        this.clipPath = new Path();
        this.clipRect = new RectF();
        boxWidth = width;
        boxHeight = height;
    }
    /**
     * Passes a view size of 0 by 0, which makes the main constructor size the box through setFit
     * instead of from a view width.
     */
    public MediaItem(Context context, MediaInfo media, Bitmap bitmap, int maxWidth, int maxHeight, float skew, float rotationDegrees) {
        this(context, media, bitmap, maxWidth, maxHeight, 0, 0, ViewUtils.dpToPxInt(4), skew, rotationDegrees);
    }

    /**
     * Field setup must come first, because setFit and the sized branch read media, the bitmap
     * size, the limits and the insets assigned above them.
     */
    public MediaItem(Context context, MediaInfo mediaInfo, Bitmap bitmap, int maxWidth, int maxHeight, float viewWidth, float viewHeight, int paddingSize, float skew, float rotationDegrees) {
        boolean iApplied = false;
        this.selected = 0;
        this.lastY = 0f;
        this.lastX = 0f;
        this.touchMode = 0;
        this.dragStartX = 0;
        this.dragStartY = 0;
        this.resizeMode = 0;
        this.padding = 0;
        this.rotationOffset = 0f;
        this.handleIndex = 0;
        this.topLeft = new PointF();
        this.topRight = new PointF();
        this.bottomRight = new PointF();
        this.bottomLeft = new PointF();
        this.imageTopLeft = new PointF();
        this.imageTopRight = new PointF();
        this.imageBottomRight = new PointF();
        this.imageBottomLeft = new PointF();
        this.videoTopLeft = new PointF();
        this.videoTopRight = new PointF();
        this.videoBottomRight = new PointF();
        this.videoBottomLeft = new PointF();
        this.corners = new ArrayList<>();
        this.imageHandles = new ArrayList<>();
        this.videoHandles = new ArrayList<>();
        this.borderVisible = false;
        this.rotationDegrees = rotationDegrees;
        this.scale = 1f;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.bitmapPaint = new Paint();
        this.clipPaint = new Paint();
        this.handlePaint = new Paint();
        this.borderPaint = new Paint();
        this.borderWidth = ViewUtils.dpToPxInt(2);
        this.borderPath = new Path();
        new RectF();
        this.imageMatrix = new Matrix();
        this.clipPath = new Path();
        this.clipRect = new RectF();
        this.cornerRadius = ViewUtils.dpToPxInt(4);
        this.cornerRadii = new float[]{
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius,
                this.cornerRadius, this.cornerRadius};
        this.imageBadge = ContextCompat.getDrawable(context, R.drawable.ic_diary_image_preview);
        this.badgeSize = ViewUtils.dpToPxInt(24);
        this.playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play_video_editor);
        this.playIconSize = ViewUtils.dpToPxInt(42);
        // Insets must be set before the box is sized, because both sizing branches subtract them.
        setPadding(ViewUtils.dpToPxInt(4));
        // setPadding has already written anchorX through setLeftInset; this call replaces it with
        // paddingSize.
        setLeftInset(paddingSize);
        this.media = mediaInfo;
        this.bitmap = bitmap;
        // The bitmap must be non-null, because its size is read here and kept for the object's
        // lifetime.
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minHeight = this.minWidth = ViewUtils.dpToPxInt(56);
        int bitmapWidth = this.bitmapWidth;
        int bitmapHeight = this.bitmapHeight;
        float aspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        // A missing view size hands over to setFit(-1), which keeps media's stored fit and sizes
        // the box from it.
        if (viewHeight <= 0f || viewWidth <= 0f) {
            setFit(-1);
        } else {
            this.dirty = true;
            // Example: viewWidth 600, bitmap 1200x800, maxHeight 1000 and maxWidth 500 give scale
            // min(0.5, 1.25) = 0.5 and width 600, clamped to 500. scale itself stays 0.5 after the
            // clamp.
            this.scale = Math.min(viewWidth / (float) bitmapWidth, (float) maxHeight / (float) bitmapHeight);
            float calculatedWidth = this.scale * (float) this.bitmapWidth;
            this.boxWidth = calculatedWidth;
            if (calculatedWidth > (float) maxWidth) {
                this.boxWidth = (float) maxWidth;
            }
            // With aspect 1.5, rightInset 12 and top and bottom insets 12 each, width 500 gives
            // (500 - 12) / 1.5 + 24, about 349.3.
            this.boxHeight = (this.boxWidth - getInset() - this.rightInset) / aspectRatio + this.topInset + this.bottomInset;
        }
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        borderPaint.setAntiAlias(true);
        // The border colour falls back to the theme attribute's resource. An EditorMDActivity with
        // skinning on and a non-default skin colour uses its accentColor instead, or that skin
        // colour when accentColor is 0.
        int resID = ThemeUtils.resolveResourceId(context.getTheme(), R.attr.gm);
        if (resID != 0) {
            if (context instanceof EditorMDActivity) {
                EditorMDActivity activity = (EditorMDActivity) context;
                colorScheme = activity.contextHolder;
                if (colorScheme.skinEnabled) {
                    // Remembered so applyThemeColor can tell later whether the skin colour has
                    // changed since construction.
                    cachedColor = colorScheme.resolveColor("gm");
                    if (cachedColor != colorScheme.defaultColor) {
                        iApplied = true;
                        int accentColor = activity.accentColor;
                        if (accentColor == 0) {
                            accentColor = cachedColor;
                        }
                        borderPaint.setColor(accentColor);
                    }
                }
            }
            if (!iApplied) {
                borderPaint.setColor(ContextCompat.getColor(context, resID));
            }
        }
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        // SRC_IN keeps source pixels only where the destination already has alpha.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        clipPaint.setAntiAlias(true);
        clipPaint.setFilterBitmap(true);
        clipPaint.setXfermode(xfermode);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.WHITE);
    }
    /**
     * The field initializer runs before any constructor body, so the constructor's write above is
     * not overwritten by this -1.
     */
    int cachedColor = -1;
    /**
     * Re-resolves the skin colour on each bordered draw and repaints the border only when it
     * changed and is not the default. An accent colour set in the constructor therefore stays
     * until the skin colour itself changes.
     */
    private void applyThemeColor() {
        if (colorScheme != null) {
            int currentThemeColor = colorScheme.resolveColor("gm");

            if (cachedColor != currentThemeColor && currentThemeColor != colorScheme.defaultColor) {
                cachedColor = currentThemeColor;
                borderPaint.setColor(currentThemeColor);
            }
        }
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }
    public void setCropWidthPad(float pad) {
        this.cropWidthPad = pad;
    }
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Converts dpDelta with dpToPxInt, derives the new height from the aspect ratio, and commits
     * both only if the box stays within its limits; on rejection nothing changes and it returns
     * false.
     */
    public boolean tryResize(int dpDelta) {
        float aspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        float proposedBoxWidth = boxWidth + ViewUtils.dpToPxInt(dpDelta);
        float proposedBoxHeight = (proposedBoxWidth - getInset() - rightInset) / aspectRatio + topInset + bottomInset;
        // Java's % keeps the sign, so -90 and 270 both reduce to 90 after abs.
        float rotatedAbsValue = Math.abs(rotationDegrees % 180f);

        float finalWidth;
        float finalHeight;
        if (rotatedAbsValue == 90f) {
            finalWidth = proposedBoxHeight;
            finalHeight = proposedBoxWidth;
        } else {
            finalWidth = proposedBoxWidth;
            finalHeight = proposedBoxHeight;
        }
        // Width must stay above minWidth and at most maxWidth, and height above minHeight and
        // strictly below maxHeight. At 90 degrees the two are swapped first, because the box lies
        // on its side.
        if (!(finalWidth <= minWidth) && !(finalHeight <= minHeight) && !(finalWidth > maxWidth) && !(finalHeight >= maxHeight)) {
            // A growing box at an oblique angle must still fit its rotated bounds
            if (rotatedAbsValue != 90f && rotatedAbsValue != 0f && (proposedBoxWidth > boxWidth || proposedBoxHeight > boxHeight)) {
                // Bounding size of the rotated box, rounded up. Example: 200x100 at 45 degrees
                // gives about 212.13 each way, so 213 by 213, which must satisfy the same max
                // checks. Shrinking skips this test.
                int rotatedWidth = (int) Math.ceil(Math.abs(Math.cos(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue())) * proposedBoxWidth
                        + Math.abs(Math.sin(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue())) * proposedBoxHeight);
                int rotatedHeight = (int) Math.ceil(proposedBoxWidth * Math.abs(Math.sin(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue()))
                        + proposedBoxHeight * Math.abs(Math.cos(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue())));
                if ((float) rotatedWidth > maxWidth || (float) rotatedHeight >= maxHeight) {
                    return false;
                }
            }
            this.boxWidth = proposedBoxWidth;
            this.boxHeight = proposedBoxHeight;
            // scale follows the new width, so a 500-wide box over a 1000-wide bitmap gets 0.5.
            this.scale = proposedBoxWidth / bitmapWidth;
            this.dirty = true;
            return true;
        }
        return false;
    }
    /**
     * Only the horizontal anchor moves, clamped at 0; lastX keeps the old anchor. If the converted
     * distance is 30 and anchorX is 12, anchorX becomes 42; with -30 it would be -18, so 0. Always
     * returns true and marks the item selected.
     */
    public boolean nudge(int distanceX, int distanceY) {
        boolean didMove;
        int newX = ViewUtils.dpToPxInt(distanceX) + anchorX;
        if (newX < 0) {
            newX = 0;
        }
        this.lastX = (float) anchorX;
        anchorX = newX;
        this.flag = 0;
        this.selected = 1;
        didMove = true;
        return didMove;
    }
    // Fit 1 fills the available area, 0 uses the default size; other values keep the current fit
    public boolean setFit(int fit) {
        // Returns false without changes when there is no media, when the fit is already the stored
        // one, or when the bitmap height is 0.
        if (media == null || fit == media.getFit() || bitmapHeight == 0) {
            return false;
        }
        boolean rotatedFit = true;
        // Any other value reuses the stored fit without writing it back, which is how the
        // constructor's setFit(-1) works.
        if (fit != 1 && fit != 0) {
            fit = media.getFit();
        } else {
            media.setFit(fit);
        }
        int bitmapWidth = this.bitmapWidth;
        int bitmapHeight = this.bitmapHeight;
        float aspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        float maxWidthValue;
        float maxHeightValue;
        if (fit == 1) {
            maxWidthValue = (float) maxWidth;
            maxHeightValue = (float) maxHeight;
        } else {
            maxWidthValue = 0f;
            maxHeightValue = 0f;
        }

        if (fit == 1) {
            float rotationAbs = Math.abs(rotationDegrees % 180f);
            // At 90 degrees the box's height lies across the screen, so it takes maxWidth.
            // Example: maxWidth 600, aspect 1.5, zero insets give height 600 and width 900.
            if (rotationAbs == 90f) {
                boxHeight = (float) maxWidth;
                boxWidth = (boxHeight - topInset - bottomInset) * aspectRatio + getInset() + rightInset;
                scale = boxWidth / (float) bitmapWidth;
            } else if (rotationAbs != 0f) {
                // Solves width * |cos| + height * |sin| = maxWidth, with height = width / aspect +
                // insetHeight, so the rotated box exactly spans maxWidth. Example: 45 degrees,
                // aspect 2, zero insets, maxWidth 600 give width about 565.7 and height 282.8.
                double absCosValue = Math.abs(Math.cos(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue()));
                double absSinValue = Math.abs(Math.sin(RotateMDLayout.degreesToRadians(rotationDegrees).doubleValue()));
                float insetHeight = (topInset * aspectRatio + bottomInset * aspectRatio - getInset() - rightInset) / aspectRatio;
                double availableWidth = maxWidth - insetHeight * absSinValue;
                double ratio = aspectRatio;
                boxWidth = (float) (availableWidth * ratio / (ratio * absCosValue + absSinValue));
                boxHeight = (boxWidth - getInset() - rightInset) / aspectRatio + topInset + bottomInset;
                // Rounding up makes the example 566 by 283 before scale is recomputed from the
                // rounded width.
                boxWidth = (float) Math.ceil(boxWidth);
                boxHeight = (float) Math.ceil(boxHeight);
                scale = boxWidth / (float) bitmapWidth;
            } else {
                rotatedFit = false;
            }
        } else {
            rotatedFit = false;
        }
        // Unrotated fill and fit 0 both land here; fill uses the full maxWidth by maxHeight area.
        if (!rotatedFit) {
            float targetHeight;
            if (!(maxHeightValue <= 0f) && !(maxWidthValue <= 0f)) {
                targetHeight = maxHeight;
            } else {
                // The default size fits the bitmap into maxWidth wide and dpToPxInt(240) high.
                // Example: a 1000x500 bitmap, maxWidth 800 and a 720 limit give min(0.8, 1.44) =
                // 0.8, so a box 800 wide.
                float minScale = Math.min(maxWidth / (float) bitmapWidth, ViewUtils.dpToPxInt(240) / (float) bitmapHeight);
                maxWidthValue = (float) bitmapWidth * minScale;
                targetHeight = minScale * (float) bitmapHeight;
            }
            // After the default branch both ratios equal minScale, so scale is minScale itself.
            scale = Math.min(maxWidthValue / (float) bitmapWidth, targetHeight / (float) bitmapHeight);
            boxWidth = scale * (float) bitmapWidth;
            boxHeight = (boxWidth - getInset() - rightInset) / aspectRatio + topInset + bottomInset;
        }
        dirty = false;
        return true;
    }

    /**
     * anchorX, written through setLeftInset, and the other three insets all receive paddingSize;
     * the leftInset field is not written.
     */
    public void setPadding(int paddingSize) {
        setLeftInset(paddingSize);
        setRightInset(paddingSize);
        setTopInset(paddingSize);
        setBottomInset(paddingSize);
        this.padding = paddingSize;
    }
    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }
    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }
    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    /**
     * Writes anchorX, the value drawAt translates by, not the leftInset field.
     */
    public void setLeftInset(int paddingSize) {
        this.anchorX = paddingSize;
    }
    public void setSkew(float skew) {
        this.skew = skew;
    }
    public void setMinHeightPad(float minHeightPad) {
        this.minHeightPad = minHeightPad;
    }

    /**
     * Fits the bitmap inside the inset box, centres it inside areaRect, clips it to a rounded
     * rectangle and strokes the border. For images it only positions the badge without drawing it,
     * while the play icon is drawn.
     */
    public void drawClipped(Canvas canvas, boolean drawIcons, boolean showVideoIcon, RectF areaRect) {
        if (bitmap == null || bitmap.isRecycled()) {

            // A missing or recycled bitmap is fetched again from BitmapManager; bitmapWidth and
            // bitmapHeight keep their construction values, so the matrix is still built from
            // those.
            bitmap = BitmapManager.getInstance().getCoverBitmap(media, Math.min(maxWidth, maxHeight), true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            float widthRatio = (boxWidth - getInset() - rightInset) / bitmapWidth;
            float heightRatio = (boxHeight - topInset - bottomInset) / bitmapHeight;
            // The smaller ratio keeps the whole bitmap inside the box. Example: inner area 300x300
            // over a 600x400 bitmap gives min(0.5, 0.75) = 0.5.
            float scaleFactor = Math.min(widthRatio, heightRatio);
            int xOffset = getInset() - leftInset;
            imageMatrix.reset();
            imageMatrix.setScale(scaleFactor, scaleFactor);
            // With scaleX and scaleY at 1 this step leaves the matrix unchanged.
            imageMatrix.postScale(scaleX, scaleY, bitmapWidth / 2f, bitmapHeight / 2f);
            float scaledWidth = bitmapWidth * scaleFactor;
            float scaledHeight = bitmapHeight * scaleFactor;
            // Example: areaRect 400 wide and a scaled width of 300 give a 50 pixel margin on each
            // side.
            float horizontalOffset = (areaRect.width() - scaledWidth) * 0.5f;
            float verticalOffset = (areaRect.height() - scaledHeight) * 0.5f;
            imageMatrix.postTranslate(horizontalOffset, verticalOffset);
            mapCorners(imageMatrix, 0f, 0f, bitmapWidth, bitmapHeight);
            canvas.save();
            // The clip is the axis-aligned rectangle from topLeft to bottomRight, rounded with
            // cornerRadii.
            clipRect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            clipPath.rewind();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            canvas.restore();
            // Tracing the first edge a second time gives the start corner a stroke join like the
            // other three corners, rather than two line ends.
            borderPath.rewind();
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.lineTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            // Always four entries after this, in clockwise order from top-left.
            corners.clear();
            corners.add(topLeft);
            corners.add(topRight);
            corners.add(bottomRight);
            corners.add(bottomLeft);
            if (borderVisible && borderWidth > 0f) {
                applyThemeColor();
                canvas.drawPath(borderPath, borderPaint);
            }
            // Icon positions are in box coordinates and do not include the areaRect centring
            // above.
            int top = topInset;
            int right = (int) getInnerWidth() - rightInset;
            int bottom = (int) boxHeight - bottomInset;
            // The badge sits in the box's top-right corner, badgeSize on each side, and is set up
            // only for images and only when drawIcons is true.
            if (media.isImage() && drawIcons) {
                imageHandles.clear();
                imageTopLeft.set(right - badgeSize, top);
                imageTopRight.set(right, top);
                imageBottomRight.set(right, badgeSize + top);
                imageBottomLeft.set(right - badgeSize, badgeSize + top);
                imageHandles.add(imageTopLeft);
                imageHandles.add(imageTopRight);
                imageHandles.add(imageBottomRight);
                imageHandles.add(imageBottomLeft);
                if (imageBadge != null) {
                    imageBadge.setBounds((int) imageTopLeft.x, (int) imageTopLeft.y, (int) imageBottomRight.x, (int) imageBottomRight.y);
                }
            }
            if (media.isVideo()) {
                // Centres the play icon between xOffset and the right edge and between the top and
                // bottom insets; video items get it whatever drawIcons says.
                float centerX = (right + xOffset) / 2f;
                float centerY = (bottom + top) / 2f;
                videoHandles.clear();
                videoTopLeft.set(centerX - (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoTopRight.set(centerX + (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoBottomRight.set(centerX + (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoBottomLeft.set(centerX - (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoHandles.add(videoTopLeft);
                videoHandles.add(videoTopRight);
                videoHandles.add(videoBottomRight);
                videoHandles.add(videoBottomLeft);
                if (playIcon != null) {
                    playIcon.setBounds((int) videoTopLeft.x, (int) videoTopLeft.y, (int) videoBottomRight.x, (int) videoBottomRight.y);
                    playIcon.draw(canvas);
                }
            }
        }
    }
    /**
     * Besides the icon size, this resets cornerRadius to dpToPxInt(4) and replaces cornerRadii
     * with a new array.
     */
    public void setPlayIconSize(int px) {
        this.playIconSize = px;
        this.cornerRadius = ViewUtils.dpToPxInt(4);
        this.cornerRadii = new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius};
    }

    /**
     * Writes the rectangle's four corners clockwise from top-left into srcPoints, maps them
     * through the matrix and copies the results into topLeft, topRight, bottomRight and
     * bottomLeft.
     */
    public void mapCorners(Matrix matrix, float left, float top, float right, float bottom) {
        if (srcPoints == null) {
            srcPoints = new float[]{left, top, right, top, right, bottom, left, bottom};
        } else {
            srcPoints[0] = left;
            srcPoints[1] = top;
            srcPoints[2] = right;
            srcPoints[3] = top;
            srcPoints[4] = right;
            srcPoints[5] = bottom;
            srcPoints[6] = left;
            srcPoints[7] = bottom;
        }
        if (dstPoints == null) {
            dstPoints = new float[8];
        }
        // mapPoints pairs the floats as (x, y), so entries 0 to 7 give four points in the order
        // they were written.
        matrix.mapPoints(dstPoints, srcPoints);
        topLeft.set(dstPoints[0], dstPoints[1]);
        topRight.set(dstPoints[2], dstPoints[3]);
        bottomRight.set(dstPoints[4], dstPoints[5]);
        bottomLeft.set(dstPoints[6], dstPoints[7]);
    }
    // Updates the geometry and draws only the icons; the bitmap itself is not drawn
    public void drawAt(Canvas canvas, boolean drawIcons, boolean showVideoIcon) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapManager.getInstance().getCoverBitmap(media, Math.min(maxWidth, maxHeight), true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            float widthRatio = (boxWidth - getInset() - rightInset) / bitmapWidth;
            float heightRatio = (boxHeight - topInset - bottomInset) / bitmapHeight;
            float scaleFactor = Math.min(widthRatio, heightRatio);
            // Unlike the other draw methods, horizontal placement here comes from anchorX, the
            // value setLeftInset and nudge write.
            int xOffset = anchorX - leftInset - 5;
            imageMatrix.reset();
            imageMatrix.setScale(scaleFactor, scaleFactor);
            imageMatrix.postScale(scaleX, scaleY, bitmapWidth / 2f, bitmapHeight / 2f);
            imageMatrix.postTranslate(xOffset, topInset);
            mapCorners(imageMatrix, 0f, 0f, bitmapWidth, bitmapHeight);
            clipRect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            clipPath.rewind();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            borderPath.rewind();
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.lineTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            corners.clear();
            corners.add(topLeft);
            corners.add(topRight);
            corners.add(bottomRight);
            corners.add(bottomLeft);
            // The border colour is refreshed, but no path is drawn in this method.
            if (borderVisible && borderWidth > 0f) {
                applyThemeColor();
            }
            int top = topInset;
            int right = (int) getInnerWidth() - rightInset;
            int bottom = (int) boxHeight - bottomInset;
            if (media.isImage() && drawIcons) {
                imageHandles.clear();
                imageTopLeft.set(right - badgeSize, top);
                imageTopRight.set(right, top);
                imageBottomRight.set(right, badgeSize + top);
                imageBottomLeft.set(right - badgeSize, badgeSize + top);
                imageHandles.add(imageTopLeft);
                imageHandles.add(imageTopRight);
                imageHandles.add(imageBottomRight);
                imageHandles.add(imageBottomLeft);
                if (imageBadge != null) {
                    imageBadge.setBounds((int) imageTopLeft.x, (int) imageTopLeft.y, (int) imageBottomRight.x, (int) imageBottomRight.y);
                    imageBadge.draw(canvas);
                }
            }
            if (media.isVideo()) {
                float centerX = (right + xOffset) / 2f;
                float centerY = (bottom + top) / 2f;
                videoHandles.clear();
                videoTopLeft.set(centerX - (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoTopRight.set(centerX + (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoBottomRight.set(centerX + (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoBottomLeft.set(centerX - (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoHandles.add(videoTopLeft);
                videoHandles.add(videoTopRight);
                videoHandles.add(videoBottomRight);
                videoHandles.add(videoBottomLeft);
                if (playIcon != null) {
                    playIcon.setBounds((int) videoTopLeft.x, (int) videoTopLeft.y, (int) videoBottomRight.x, (int) videoBottomRight.y);
                    playIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * Same pipeline as draw() without offsetX and offsetY, plus a rotation step before the
     * translation.
     */
    public void drawRotated(Canvas canvas, boolean drawIcons, boolean showVideoIcon) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapManager.getInstance().getCoverBitmap(media, Math.min(maxWidth, maxHeight), true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            float widthRatio = (boxWidth - getInset() - rightInset) / bitmapWidth;
            float heightRatio = (boxHeight - topInset - bottomInset) / bitmapHeight;
            float scaleFactor = Math.min(widthRatio, heightRatio);
            int xOffset = getInset() - leftInset;
            imageMatrix.reset();
            imageMatrix.setScale(scaleFactor, scaleFactor);
            imageMatrix.postScale(scaleX, scaleY, bitmapWidth / 2f, bitmapHeight / 2f);
            // The rotation is taken from getRotationOffset, not from rotationDegrees.
            imageMatrix.postRotate(getRotationOffset() % 360f, bitmapWidth / 2f, bitmapHeight / 2f);
            imageMatrix.postTranslate(xOffset, topInset);
            mapCorners(imageMatrix, 0f, 0f, bitmapWidth, bitmapHeight);
            canvas.save();
            clipRect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            clipPath.rewind();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            canvas.restore();
            borderPath.rewind();
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.lineTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            corners.clear();
            corners.add(topLeft);
            corners.add(topRight);
            corners.add(bottomRight);
            corners.add(bottomLeft);
            if (borderVisible && borderWidth > 0f) {
                applyThemeColor();
                canvas.drawPath(borderPath, borderPaint);
            }
            int top = topInset;
            int right = (int) getInnerWidth() - rightInset;
            int bottom = (int) boxHeight - bottomInset;
            if (media.isImage() && drawIcons) {
                imageHandles.clear();
                imageTopLeft.set(right - badgeSize, top);
                imageTopRight.set(right, top);
                imageBottomRight.set(right, badgeSize + top);
                imageBottomLeft.set(right - badgeSize, badgeSize + top);
                imageHandles.add(imageTopLeft);
                imageHandles.add(imageTopRight);
                imageHandles.add(imageBottomRight);
                imageHandles.add(imageBottomLeft);
                if (imageBadge != null) {
                    imageBadge.setBounds((int) imageTopLeft.x, (int) imageTopLeft.y, (int) imageBottomRight.x, (int) imageBottomRight.y);
                    imageBadge.draw(canvas);
                }
            }
            if (media.isVideo()) {
                float centerX = (right + xOffset) / 2f;
                float centerY = (bottom + top) / 2f;
                videoHandles.clear();
                videoTopLeft.set(centerX - (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoTopRight.set(centerX + (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoBottomRight.set(centerX + (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoBottomLeft.set(centerX - (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoHandles.add(videoTopLeft);
                videoHandles.add(videoTopRight);
                videoHandles.add(videoBottomRight);
                videoHandles.add(videoBottomLeft);
                if (playIcon != null) {
                    playIcon.setBounds((int) videoTopLeft.x, (int) videoTopLeft.y, (int) videoBottomRight.x, (int) videoBottomRight.y);
                    playIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * The variant that honours offsetX and offsetY: both the image and the icon squares are
     * shifted by them, so the handle points and the drawn image share one coordinate space.
     */
    public void draw(Canvas canvas, boolean drawIcons, boolean showVideoIcon) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapManager.getInstance().getCoverBitmap(media, Math.min(maxWidth, maxHeight), true);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            float widthRatio = (boxWidth - getInset() - rightInset) / bitmapWidth;
            float heightRatio = (boxHeight - topInset - bottomInset) / bitmapHeight;
            float scaleFactor = Math.min(widthRatio, heightRatio);
            int xOffset = getInset() - leftInset;
            imageMatrix.reset();
            imageMatrix.setScale(scaleFactor, scaleFactor);
            imageMatrix.postScale(scaleX, scaleY, bitmapWidth / 2f, bitmapHeight / 2f);
            // The offsets move the bitmap, and therefore the mapped corners, clip and border, by
            // the same amount.
            imageMatrix.postTranslate(xOffset + offsetX, topInset + offsetY);
            mapCorners(imageMatrix, 0f, 0f, bitmapWidth, bitmapHeight);
            canvas.save();
            clipRect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            clipPath.rewind();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            canvas.restore();
            borderPath.rewind();
            borderPath.moveTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            borderPath.lineTo(bottomRight.x, bottomRight.y);
            borderPath.lineTo(bottomLeft.x, bottomLeft.y);
            borderPath.lineTo(topLeft.x, topLeft.y);
            borderPath.lineTo(topRight.x, topRight.y);
            corners.clear();
            corners.add(topLeft);
            corners.add(topRight);
            corners.add(bottomRight);
            corners.add(bottomLeft);
            if (borderVisible && borderWidth > 0f) {
                applyThemeColor();
                canvas.drawPath(borderPath, borderPaint);
            }
            // Example: offsetX 100, boxWidth 300 and rightInset 12 give right 388, so a 72 pixel
            // badge spans x 316 to 388.
            int left = (int) offsetX + xOffset;
            int top = (int) offsetY + topInset;
            int right = (int) (offsetX + boxWidth) - rightInset;
            int bottom = (int) (offsetY + boxHeight) - bottomInset;
            if (media.isImage() && drawIcons) {
                imageHandles.clear();
                imageTopLeft.set(right - badgeSize, top);
                imageTopRight.set(right, top);
                imageBottomRight.set(right, badgeSize + top);
                imageBottomLeft.set(right - badgeSize, badgeSize + top);
                imageHandles.add(imageTopLeft);
                imageHandles.add(imageTopRight);
                imageHandles.add(imageBottomRight);
                imageHandles.add(imageBottomLeft);
                if (imageBadge != null) {
                    imageBadge.setBounds((int) imageTopLeft.x, (int) imageTopLeft.y, (int) imageBottomRight.x, (int) imageBottomRight.y);
                    imageBadge.draw(canvas);
                }
            }
            if (media.isVideo()) {
                float centerX = (right + left) / 2f;
                float centerY = (bottom + top) / 2f;
                videoHandles.clear();
                videoTopLeft.set(centerX - (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoTopRight.set(centerX + (playIconSize / 2f), centerY - (playIconSize / 2f));
                videoBottomRight.set(centerX + (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoBottomLeft.set(centerX - (playIconSize / 2f), centerY + (playIconSize / 2f));
                videoHandles.add(videoTopLeft);
                videoHandles.add(videoTopRight);
                videoHandles.add(videoBottomRight);
                videoHandles.add(videoBottomLeft);
                if (playIcon != null) {
                    playIcon.setBounds((int) videoTopLeft.x, (int) videoTopLeft.y, (int) videoBottomRight.x, (int) videoBottomRight.y);
                    playIcon.draw(canvas);
                }
            }
        }
    }
}
