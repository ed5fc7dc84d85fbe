/*
 * Provides a horizontal ruler slider whose ticks scroll under a fixed center line as the user
 * drags or flings. Scrolling state is a pixel offset of the first tick, kept between minOffset and
 * 0. The value is read off that offset by rounding to the nearest tick, and the offset is snapped
 * back onto that tick when a gesture or fling ends. setRange has to run before anything is drawn,
 * because it sets the tick count, scroll limits and step. Touch input, the velocity tracker and
 * the Scroller all feed scrollDelta, which settleOffset or finishScroll apply, and each change
 * reaches the listener.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;

import app.sticker.DensityUtils;

import app.util.ThemeUtils;

public class RulerView extends View {
    /**
     * Current reading; recomputed from offset on every scroll step.
     */
    public float value = 50;
    /**
     * Pixel shift of tick 0 from the center line; 0 puts minValue under the center.
     */
    public float offset;
    public float maxValue = 200;
    public float minValue = 100;
    public Paint tickPaint, textPaint, majorTickPaint;
    public int lastX, scrollDelta;
    /**
     * After setRange this holds the step in tenths (stepValue times 10), so value math divides by
     * 10.
     */
    public float step = 1;

    /**
     * minOffset is the offset that puts the last tick under the center, as set by setRange.
     */
    public int minOffset, viewWidth, viewHeight, strokeWidth = 4, tickCount, tickHeight, tickSpacing;
    public boolean fadeEdges = true;
    public int tickColor, textColor, majorTickColor;
    public float textSize, textHeight, majorTickHeight;
    public VelocityTracker velocityTracker;
    public Scroller scroller;
    public int minFlingVelocity;
    public ValueChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text and tick color come from theme attribute a2j (black fallback); inside
        // EditorMDActivity a contextHolder color overrides it unless it equals missingColor.
        int defaultTextColor = ThemeUtils.resolveColor(context, R.attr.a2j, Color.BLACK);
        int defaultTickColor = defaultTextColor;
        if (context instanceof EditorMDActivity) {
            EditorMDActivity activity = (EditorMDActivity) context;
            int colorTextControl = activity.contextHolder.getColor("a2j");
            if (colorTextControl != activity.contextHolder.missingColor) {
                defaultTextColor = colorTextControl;
                defaultTickColor = colorTextControl;
            } else {
                defaultTextColor = ThemeUtils.resolveColor(context, R.attr.a2j, Color.BLACK);
                defaultTickColor = defaultTextColor;
            }
        }
        textColor = defaultTextColor;
        tickColor = defaultTickColor;
        // The center line's color is resolved the same way from attribute fp.
        int defaultColorAccent = ThemeUtils.resolveColor(context, R.attr.fp, Color.BLACK);
        if (context instanceof EditorMDActivity) {
            EditorMDActivity activity = (EditorMDActivity) context;
            int colorAccent = activity.contextHolder.getColor("fp");
            if (colorAccent == activity.contextHolder.missingColor) {
                defaultColorAccent = ThemeUtils.resolveColor(context, R.attr.fp, Color.BLACK);
            } else {
                defaultColorAccent = colorAccent;
            }
        }
        majorTickColor = defaultColorAccent;

        // Runs after the colors are resolved because initialize copies them into the paints.
        initialize(context, attrs);
    }

    /**
     * Applies one scroll delta, clamps at either end while stopping any fling, and rounds to the
     * nearest tick; with tickSpacing 16, step 10 and minValue 0, offset -40 gives round(2.5) = 3
     * ticks, so value 3.
     */
    public final void settleOffset() {
        offset = offset - scrollDelta;
        if (offset <= minOffset) {
            offset = minOffset;
            scrollDelta = 0;
            scroller.forceFinished(true);
        } else if (offset >= 0) {
            offset = 0;
            scrollDelta = 0;
            scroller.forceFinished(true);
        }
        value = minValue + Math.round(Math.abs(offset) * 1F / tickSpacing) * step / 10;
        notifyValueChanged();
        postInvalidate();
    }

    /**
     * Clamps like settleOffset, then rebuilds offset from the rounded value so the ruler rests
     * exactly on a tick: offset -40 becomes value 3, then offset -48. Resetting lastX to 0 lines
     * it up with the fling, which starts at x = 0.
     */
    public final void finishScroll() {
        offset = offset - scrollDelta;
        if (offset <= minOffset) {
            offset = minOffset;
        } else if (offset >= 0) {
            offset = 0;
        }
        scrollDelta = lastX = 0;
        value = minValue + Math.round(Math.abs(offset) * 1F / tickSpacing) * step / 10;
        offset = (minValue - value) * 10 / step * tickSpacing;
        notifyValueChanged();
        postInvalidate();
    }

    public final void startFling() {
        // Velocity is in pixels per second; slower releases start no fling. The fling runs from 0
        // without bounds, and computeScroll turns its progress into deltas.
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity)
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the change since the last frame; on the final frame finishScroll
        // snaps to a tick instead of updating lastX.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                scrollDelta = lastX - scroller.getCurrX();
                finishScroll();
            } else {
                int currX = scroller.getCurrX();
                scrollDelta = lastX - currX;
                settleOffset();
                lastX = currX;
            }
        }
    }

    public final float measureTextHeight(Paint paint) {
        Paint.FontMetrics fms = paint.getFontMetrics();
        return fms.descent - fms.ascent;
    }

    public void initialize(Context context, AttributeSet attrs) {
        // Initialize the scroller.
        scroller = new Scroller(context);
        // minimum fling velocity
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textHeight = measureTextHeight(textPaint);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setColor(tickColor);
        // Tick sizes are converted from dp; tickSpacing is the pixel unit behind every
        // offset-to-value conversion.
        tickHeight = DensityUtils.dpToPx(context, 16);
        majorTickHeight = DensityUtils.dpToPx(context, 28);
        tickSpacing = DensityUtils.dpToPx(context, 8);

        majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint.setStrokeWidth(strokeWidth);
        majorTickPaint.setColor(majorTickColor);
    }

    public final void notifyValueChanged() {
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(float value);
    }

    public void setRange(float currentValue, float minValue, float maxValue, float stepValue) {
        value = currentValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        // With min 0, max 10 and stepValue 0.5, step is 5 and tickCount is 100 / 5 + 1 = 21. For a
        // current value of 2, offset = (0 - 2) / 5 × 10 × spacing = -4 spacings, which
        // settleOffset reads back as 2.
        step = (int) (stepValue * 10);
        tickCount = (int) ((maxValue * 10 - minValue * 10) / step) + 1;
        minOffset = -(tickCount - 1) * tickSpacing;
        offset = (minValue - currentValue) / step * tickSpacing * 10;
        invalidate();
        // The ruler becomes visible here.
        setVisibility(View.VISIBLE);
    }

    public float getValue() {
        return value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = viewWidth / 2;
        for (int i = 0; i < tickCount; i++) {
            // Tick i sits i spacings right of the center shifted by offset, so the tick under the
            // center line has index -offset / tickSpacing.
            float x = offset + centerX + tickSpacing * i;
            if (x < 0 || x > viewWidth) {
                continue;
            }
            float currentTickHeight = tickHeight;
            // Alpha falls off with the square of distance from the center: 255 at the center,
            // about 63 halfway out, 0 at the edge.
            if (fadeEdges) {
                float alpha = x - centerX;
                alpha = 1 - Math.abs(alpha) / centerX;
                tickPaint.setAlpha((int) (255 * alpha * alpha));
            }
            canvas.drawLine(x, (viewHeight - currentTickHeight) / 2, x, (viewHeight + currentTickHeight) / 2, tickPaint);
        }
        // The taller center line marks the current value and does not scroll.
        canvas.drawLine(centerX, (viewHeight - majorTickHeight) / 2, centerX, (viewHeight + majorTickHeight) / 2, majorTickPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored so the previous dimensions stay in use.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling so the finger takes over.
                scroller.forceFinished(true);
                scrollDelta = 0;
                lastX = touchX;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive delta, which lowers offset and raises
                // value.
                scrollDelta = lastX - touchX;
                // When one move event jumps more than a tick, the event goes to View's default
                // handling without moving the ruler or updating lastX.
                if (scrollDelta > tickSpacing) {
                    int i = value > 100 ? 1 : value == 100 ? 0 : -1;
                    if (i >= 0) {
                        // value is already at or above 100
                        return super.onTouchEvent(event);
                    }
                } else if (scrollDelta < -tickSpacing) {
                    int i = value > 0 ? 1 : value == 0 ? 0 : -1;
                    if (i <= 0) {
                        // value is already at or below 0
                        return super.onTouchEvent(event);
                    }
                }
                settleOffset();
                lastX = touchX;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release zeroes the delta so finishScroll only snaps, then a fling may start;
                // returning false ends the gesture.
                scrollDelta = 0;
                finishScroll();
                startFling();
                return false;
        }
        // Other actions only record the finger position.
        lastX = touchX;
        return true;
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }
}
