/*
 * A touch-drawing view that records each finger stroke as a CanvasPainter and keeps finished
 * strokes on undo and redo stacks. Touches flow through startStroke, continueStroke and endStroke;
 * endStroke draws the stroke into an offscreen bitmap canvas, pushes it on the undo stack and
 * builds a fresh stroke for the current brush type. onDraw replays the undo stack oldest first,
 * then the stroke in progress, then clears the margins around a centered content rectangle. Brush
 * settings are plain fields that reach the paints only when initPaints runs, which
 * setBrushDrawingMode(true) triggers through enableDrawingMode.
 */
package diary.journal.daily.mood.diarywithlock.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;

import paint.brush.BitmapBrush;
import paint.brush.BrushChangeCallback;
import paint.brush.CanvasPainter;
import paint.brush.PathBrush;

import java.util.LinkedList;

import app.util.BitmapManager;
import app.util.BitmapUtils;
import app.util.ViewUtils;

public class BrushMDView extends View {
    /**
     * Distance threshold for PathBrush strokes in continueStroke, rounded to whole pixels by
     * dpToPxInt.
     */
    public static final float minPathStep = ViewUtils.dpToPxInt(1);
    /**
     * Same threshold, applied to BitmapBrush (pencil) strokes.
     */
    public static final float minPencilStep = ViewUtils.dpToPxInt(1);

    /**
     * push adds at the head, so index 0 is always the newest finished stroke.
     */
    public final LinkedList<CanvasPainter> undoStack;
    /**
     * Holds undone strokes, newest at the head; startStroke empties it, so redo only works until
     * the next stroke begins.
     */
    public final LinkedList<CanvasPainter> redoStack;
    /**
     * When false, onTouchEvent returns false and touches pass to views beneath.
     */
    public boolean brushDrawingMode;
    /**
     * In pixels, after applyBrushSize has scaled the raw 0–100 style value and converted dp to px.
     */
    public float brushSize;
    public int brushColor;
    public BrushChangeCallback changeListener;
    public float lastX;
    public float lastY;
    /**
     * Recreated by onSizeChanged at each positive size; null until the view is first laid out with
     * a nonzero size.
     */
    public Canvas bitmapCanvas;

    /**
     * The stroke being drawn; initPaints and endStroke both replace it with a new one from
     * createStroke.
     */
    public CanvasPainter currentStroke;

    /**
     * Shared by all four toggle methods, so it tracks whether the last-toggled type is active, not
     * a per-type state.
     */
    boolean modeActive = false;
    /**
     * Widens the fluorescent blur: radius = brushSize × (2 + blurLevel × 2 / 100), so 0 gives 2×
     * and 100 gives 4×.
     */
    public int blurLevel;
    /**
     * Alpha from 0 to 255, applied to the solid, dotted and pencil paints only.
     */
    public int opacity = 255;

    public BrushType brushType;
    /**
     * Counts strokes on the undo stack; endStroke and redo raise it, undoStroke lowers it.
     */
    public Integer strokeCount;

    /**
     * All six paints are reconfigured in place by initPaints.
     */
    public final Paint solidPaint;
    public final Paint dottedPaint;
    public final Paint pencilPaint;
    public final Paint fluorescentPaint;
    public final Paint fluorescentCorePaint;
    public final Paint erasePaint;

    /** Clears the area outside the content rectangle. */
    public Paint marginPaint;
    /**
     * When both are nonzero, onDraw clears everything outside a centered rectangle of this size.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Stamp image for the pencil brush, tinted to pencilBitmapColor.
     */
    public Bitmap pencilBitmap;
    public int pencilBitmapColor;
    /**
     * elapsedRealtime at touch down; BitmapBrush receives milliseconds since then.
     */
    public long touchStartTime;

    public BrushMDView(Context context) {
        this(context, null);
    }

    public BrushMDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stacks, paints, brushType and brushColor must exist before init, because init already
     * reaches initPaints through setBrushSize.
     */
    public BrushMDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        undoStack = new LinkedList<>();
        redoStack = new LinkedList<>();
        strokeCount = 0;

        solidPaint = new Paint();
        dottedPaint = new Paint();
        pencilPaint = new Paint();
        fluorescentPaint = new Paint();
        fluorescentCorePaint = new Paint();
        erasePaint = new Paint();
        marginPaint = new Paint();

        brushType = BrushType.SOLID;
        brushColor = Color.BLACK;
        pencilBitmapColor = Color.BLACK;
        init(context);
    }

    /**
     * setBrushSize here runs setBrushDrawingMode(true), which shows the view and builds the
     * paints; the closing setVisibility(GONE) hides it again while brushDrawingMode stays true.
     */
    public final void init(Context appContext) {
        setBrushSize(20);
        appContext.getResources().getDimensionPixelOffset(R.dimen.e2);
        // CLEAR turns the margin rectangles fully transparent instead of painting a color.
        marginPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A software layer is used because BlurMaskFilter is not rendered by hardware-accelerated
        // canvases on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaints();
        setVisibility(View.GONE);
    }

    public enum BrushType {
        SOLID, DOTTED, PENCIL, FLUORESCENT, ERASE
    }

    /**
     * Rebuilds every paint from brushSize, brushColor, opacity and blurLevel, and ends by
     * replacing currentStroke, so a stroke in progress is dropped.
     */
    public final void initPaints() {
        // Retints the pencil stamp if brushColor changed since the last tint.
        ensurePencilBitmap();
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setStrokeWidth(brushSize);
        solidPaint.setColor(brushColor);
        solidPaint.setAlpha(opacity);


        dottedPaint.setAntiAlias(true);
        dottedPaint.setDither(true);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeJoin(Paint.Join.ROUND);
        dottedPaint.setStrokeCap(Paint.Cap.ROUND);
        dottedPaint.setStrokeWidth(brushSize);
        // Dash lengths follow the width: with brushSize 20 px, 60 px drawn then 50 px gap, with
        // phase 2.
        dottedPaint.setPathEffect(new DashPathEffect(new float[]{brushSize * 3, brushSize * 2.5f}, 2));
        dottedPaint.setColor(brushColor);
        dottedPaint.setAlpha(opacity);


        pencilPaint.setAntiAlias(true);
        pencilPaint.setDither(true);
        pencilPaint.setStyle(Paint.Style.STROKE);
        pencilPaint.setStrokeJoin(Paint.Join.ROUND);
        pencilPaint.setStrokeCap(Paint.Cap.ROUND);
        pencilPaint.setStrokeWidth(brushSize);
        pencilPaint.setColor(brushColor);
        pencilPaint.setAlpha(opacity);

        fluorescentPaint.setAntiAlias(true);
        fluorescentPaint.setDither(true);
        fluorescentPaint.setStyle(Paint.Style.STROKE);
        fluorescentPaint.setStrokeJoin(Paint.Join.ROUND);
        fluorescentPaint.setColor(brushColor);
        fluorescentPaint.setStrokeCap(Paint.Cap.ROUND);
        // The glow is three times the core width and blurred; fluorescentCorePaint draws a white
        // core at brushSize on top.
        fluorescentPaint.setStrokeWidth(brushSize * 3);
        // BlurMaskFilter needs a radius above zero; with brushSize 10 and blurLevel 50 the radius
        // is 10 × 3 = 30.
        if (brushSize > 0) {
            fluorescentPaint.setMaskFilter(new BlurMaskFilter(
                    brushSize * (2f + (blurLevel * 2) / 100f), BlurMaskFilter.Blur.NORMAL));
        }

        fluorescentCorePaint.setAntiAlias(true);
        fluorescentCorePaint.setDither(true);
        fluorescentCorePaint.setColor(Color.WHITE);
        fluorescentCorePaint.setStyle(Paint.Style.STROKE);
        fluorescentCorePaint.setStrokeJoin(Paint.Join.ROUND);
        fluorescentCorePaint.setStrokeCap(Paint.Cap.ROUND);
        fluorescentCorePaint.setStrokeWidth(brushSize);

        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(brushSize * 2);
        erasePaint.setColor(Color.WHITE);
        // With CLEAR the color has no effect; the double-width stroke erases pixels to
        // transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        currentStroke = createStroke();
    }

    /**
     * Pencil gets a BitmapBrush that stamps images; every other type gets a PathBrush, and
     * fluorescent passes both glow and core paints.
     */
    public final CanvasPainter createStroke() {
        if (this.isSolid()) {
            return new PathBrush(solidPaint);
        } else if (this.isDotted()) {
            return new PathBrush(dottedPaint);
        } else if (this.isPencil()) {
            return new BitmapBrush(pencilPaint);
        } else if (this.isFluorescent()) {
            return new PathBrush(fluorescentPaint, fluorescentCorePaint);
        } else if (this.isErase()) {
            return new PathBrush(erasePaint);
        }
        return null;
    }

    public int getBrushColor() {
        return brushColor;
    }

    public boolean getBrushDrawingMode() {
        return brushDrawingMode;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public BrushType getBrushType() {
        return brushType;
    }

    public boolean isDotted() {
        return brushType == BrushType.DOTTED;
    }

    public boolean isErase() {
        return brushType == BrushType.ERASE;
    }

    public boolean isFluorescent() {
        return brushType == BrushType.FLUORESCENT;
    }

    public boolean isPencil() {
        return brushType == BrushType.PENCIL;
    }

    public boolean isSolid() {
        return brushType == BrushType.SOLID;
    }

    /**
     * Both checks must pass, so a nonzero count with an empty stack still reports no undo.
     */
    public boolean canUndo() {
        return strokeCount > 0 && !(undoStack.isEmpty());
    }

    public boolean hasRedo() {
        return !redoStack.isEmpty();
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Enabling drawing mode rebuilds the paints so the new color applies to the next stroke; it
     * also makes the view visible.
     */
    public void setBrushColor(int color) {
        brushColor = color;
        setBrushDrawingMode(true);
    }

    /**
     * Disabling neither hides the view nor rebuilds the paints.
     */
    public void setBrushDrawingMode(boolean enabled) {
        brushDrawingMode = enabled;
        if (enabled) {
            setVisibility(View.VISIBLE);
            enableDrawingMode();
        }
    }

    public void setBrushSize(float size) {
        applyBrushSize(size, true);
    }

    public void setBrushViewChangeListener(BrushChangeCallback brushChangeCallback) {
        changeListener = brushChangeCallback;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        setBrushDrawingMode(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Works on a snapshot array, so the loop is unaffected by later stack changes.
        Object[] undoStackArray = undoStack.toArray();
        if (undoStackArray != null && undoStackArray.length > 0) {
            // Walking from the tail to index 0 paints oldest first, so newer strokes cover older
            // ones.
            for (int index = undoStackArray.length - 1; index >= 0; index--) {
                if (undoStackArray[index] instanceof CanvasPainter) {
                    ((CanvasPainter) undoStackArray[index]).draw(canvas);
                }
            }
        }

        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }

        int i = getMeasuredHeight();
        int j = getMeasuredWidth();

        // Margin widths on each side; for a 1080×1920 view and a 1000×1500 content area, x = 40
        // and y = 210.
        int x = (j - contentWidth) / 2;
        int y = (i - contentHeight) / 2;

        // The four rectangles are the top band, left strip, right strip and bottom band; with the
        // example above, the top band is 0,0 to 1080,210 and the right strip is 1040,210 to
        // 1080,1710.
        if (contentHeight != 0 && contentWidth != 0) {
            canvas.drawRect(0, 0, j, y, marginPaint);
        }
        if (contentHeight != 0 && contentWidth != 0) {
            canvas.drawRect(0, y, x, i - y, marginPaint);
        }
        if (contentHeight != 0 && contentWidth != 0) {
            canvas.drawRect(j - x, y, j, i - y, marginPaint);
        }
        if (contentHeight != 0 && contentWidth != 0) {
            canvas.drawRect(0, i - y, j, i, marginPaint);
        }

    }


    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Bitmap.createBitmap rejects zero sizes; each resize starts an empty bitmap, so earlier
        // offscreen content is not carried over.
        if (newWidth > 0 && newHeight > 0) {
            Bitmap lastDrawing = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(lastDrawing);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!brushDrawingMode) {
            return false;
        } else {
            float touchX = event.getX();
            float touchY = event.getY();
            // Any other action, such as ACTION_CANCEL, matches no case but still triggers a redraw
            // and is consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(touchX, touchY);

                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(touchX, touchY);
                    break;
            }
            invalidate();
            return true;
        }
    }

    /**
     * undo checks strokeCount while undoStroke checks the stack itself; both must allow it for a
     * stroke to move.
     */
    public boolean undo() {
        if (strokeCount > 0) {
            undoStroke();
            return true;
        }
        return false;
    }

    /**
     * Moves the newest undone stroke back to the head of the undo stack.
     */
    public boolean redo() {
        if (!(redoStack.isEmpty())) {
            undoStack.push(redoStack.pop());
            strokeCount++;
            invalidate();
            return true;
        }
        return false;
    }

    public final void enableDrawingMode() {
        brushDrawingMode = true;
        initPaints();
    }

    /**
     * Maps 0 → 1, 20 → 3.6 and 100 → 14 dp; the max keeps results at least 1 for negative input.
     */
    public static float calcStrokeSize(float size) {
        return Math.max((13f * size) / 100f + 1, 1);
    }

    /**
     * Maps 0 → 6, 20 → 7.6 and 100 → 14 dp, so pencils stay thicker than other brushes at low
     * sizes.
     */
    public static float calcPencilSize(float size) {
        return Math.max(6 + (8f * size) / 100f, 6);
    }

    public void applyBrushSize(float size, boolean reDraw) {
        // The formula follows the brush type at call time; later changing brushType does not
        // rescale brushSize.
        size = isPencil() ? calcPencilSize(size) : calcStrokeSize(size);
        brushSize = ViewUtils.dpToPx(size);
        if (reDraw) {
            setBrushDrawingMode(true);
        }
    }

    /**
     * Calling again while SOLID is active turns drawing off; calling from another type, or while
     * inactive, selects SOLID and turns drawing on.
     */
    public boolean toggleSolid() {
        if ((brushType == BrushType.SOLID) && modeActive)
            modeActive = false;
        else
            modeActive = true;
        brushType = BrushType.SOLID;
        setBrushDrawingMode(modeActive);
        return modeActive;
    }

    /**
     * Same toggle rule as toggleSolid, for DOTTED.
     */
    public boolean toggleDottedMode() {
        if ((brushType == BrushType.DOTTED) && modeActive)
            modeActive = false;
        else
            modeActive = true;
        brushType = BrushType.DOTTED;
        setBrushDrawingMode(modeActive);
        return modeActive;
    }

    /**
     * Same toggle rule, for PENCIL; brushSize keeps the scale from the last applyBrushSize call.
     */
    public boolean togglePencil() {
        if ((brushType == BrushType.PENCIL) && modeActive)
            modeActive = false;
        else
            modeActive = true;
        brushType = BrushType.PENCIL;
        setBrushDrawingMode(modeActive);
        return modeActive;
    }

    /**
     * Same toggle rule, for ERASE.
     */
    public boolean toggleErase() {
        if ((brushType == BrushType.ERASE) && modeActive)
            modeActive = false;
        else
            modeActive = true;
        brushType = BrushType.ERASE;
        setBrushDrawingMode(modeActive);
        return modeActive;
    }

    /**
     * Only the stacks change; the stroke already drawn into bitmapCanvas stays there.
     */
    public void undoStroke() {
        if (!(undoStack.isEmpty())) {
            redoStack.push(undoStack.pop());
            strokeCount--;
            invalidate();
        }
    }

    /**
     * Clearing redoStack here means a new stroke discards anything that was undone.
     */
    public void startStroke(float x, float y) {
        touchStartTime = SystemClock.elapsedRealtime();
        redoStack.clear();
        if (currentStroke instanceof PathBrush) {
            ((PathBrush) currentStroke).moveTo(x, y);
        } else if (currentStroke instanceof BitmapBrush) {
            ((BitmapBrush) currentStroke).updatePoints(x, y, 0L);
            ((BitmapBrush) currentStroke).resize(getMeasuredWidth(), getMeasuredHeight());
        }
        lastX = x;
        lastY = y;
        if (changeListener != null) {
            changeListener.onBrushStarted();
        }
    }

    /**
     * Moves shorter than the 1 dp step are not drawn, and lastX/lastY stay at the last drawn point,
     * so slow moves add up until they reach the step.
     */
    public void continueStroke(float x, float y) {
        float xDiff = Math.abs(x - lastX);
        float yDiff = Math.abs(y - lastY);
        double distanceMoved = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
        if (currentStroke instanceof PathBrush) {
            if (distanceMoved >= minPathStep) {
                ((PathBrush) currentStroke).curveTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        } else if (currentStroke instanceof BitmapBrush) {
            // Elapsed milliseconds since touch down, passed to the pencil brush with each stamp.
            long time = SystemClock.elapsedRealtime() - touchStartTime;
            if (distanceMoved >= minPencilStep) {
                ((BitmapBrush) currentStroke).drawAt(x, y, time, getPencilBitmap(), getMeasuredWidth(), getMeasuredHeight());
                lastX = x;
                lastY = y;
            }
        }
    }

    public void endStroke() {
        // The path from quadTo stops at a midpoint, so lineTo carries it to the last drawn point.
        if (currentStroke instanceof PathBrush) {
            ((PathBrush) currentStroke).lineTo(lastX, lastY);
        } else if (currentStroke instanceof BitmapBrush) {
            // A final stamp at the last drawn point, timed from touch down.
            long time = SystemClock.elapsedRealtime() - touchStartTime;
            ((BitmapBrush) currentStroke).drawAt(lastX, lastY, time, getPencilBitmap(), getMeasuredWidth(), getMeasuredHeight());
        }
        // The finished stroke is drawn into the offscreen bitmap as well as kept on the undo stack
        // for replay in onDraw.
        currentStroke.draw(bitmapCanvas);
        undoStack.push(currentStroke);
        strokeCount++;
        // The next touch gets a fresh stroke built with the current paints.
        currentStroke = createStroke();
        if (changeListener != null) {
            changeListener.onBrushChanged();
        }
    }

    /**
     * Tints the stamp only when brushColor differs from the last tint, loading it from resources
     * if absent or recycled; returns whether a usable bitmap results.
     */
    public final boolean ensurePencilBitmap() {
        if (pencilBitmap != null && !pencilBitmap.isRecycled()) {
            if (pencilBitmapColor == brushColor) {
                return true;
            }
            pencilBitmapColor = brushColor;
            pencilBitmap = BitmapUtils.tintBitmap(pencilBitmap, brushColor);
        } else {
            pencilBitmapColor = brushColor;
            pencilBitmap = BitmapUtils.tintBitmap(BitmapManager.getInstance().loadResource(getContext(), R.drawable.qz), pencilBitmapColor);
        }
        return pencilBitmap != null && !pencilBitmap.isRecycled();
    }

    /**
     * Called on every pencil move, so a color change between moves is picked up.
     */
    public Bitmap getPencilBitmap() {
        ensurePencilBitmap();
        return pencilBitmap;
    }
}
