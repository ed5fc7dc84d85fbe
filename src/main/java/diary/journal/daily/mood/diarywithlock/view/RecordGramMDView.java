/*
 * Plots a scrolling line of sample values. Callers pass samples to addSampleAsync, which posts
 * them to the UI thread. There addSample turns each sample into half the drop from the previous
 * one and offers it to buffer. After the first measure pass, ViewSizeTask sizes buffer and values
 * to the number of points that fit across the width, and until then samples are ignored. onDraw
 * joins the non-null entries of values from left to right, pointSpacing pixels apart.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.editor.BoundedQueue;
import app.util.ViewUtils;

public class RecordGramMDView extends View {

    public int index;
    public boolean pathStarted;
    public float lastY;
    /**
     * Horizontal distance in pixels between neighbouring plotted points; it also sets how many
     * points fit, through width / pointSpacing.
     */
    public int pointSpacing = ViewUtils.dpToPxInt(4);

    public Paint paint = new Paint();
    public Path path = new Path();

    public float sum;
    public float average;

    /**
     * -1 marks that no sample has been seen yet, so the first value offered is 0.
     */
    public float lastAverage = -1;

    public BoundedQueue<Float> buffer;

    public Float[] pending;
    public Float[] values;

    public RecordGramMDView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public RecordGramMDView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    /**
     * Runs on the UI thread through SampleTask. pending holds one slot, so index reaches 1 on
     * every call and each sample is averaged alone and offered at once. Example: previous average
     * 0.6 and new sample 0.2 offer (0.6 - 0.2) / 2 = 0.2.
     */
    private void addSample(Float value) {
        if (buffer != null) {
            pending[index++] = value;
            if (index >= 1) {
                index = 0;
                sum = 0;
                for (Float f : pending) sum = sum + (f != null ? f : 0);
                average = sum / 1;
                if (lastAverage != -1) {
                    buffer.offer((lastAverage - average) / 2);
                } else buffer.offer(0F);
                lastAverage = average;
                // values is the array onDraw plots, so it is passed to the queue's toArray after
                // every offer.
                buffer.toArray(values);
            }
            postInvalidate();
        }
    }

    /**
     * Swaps in an empty values array of the same length and clears the queue. lastAverage keeps
     * its value, so the next sample is still compared with the last one seen.
     */
    public void reset() {
        if (values != null) this.values = new Float[values.length];
        if (buffer != null) buffer.clear();
        postInvalidate();
    }

    public final void initPaint(Context context, @Nullable AttributeSet attrs) {
        pending = new Float[1];
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ViewUtils.dpToPxInt(1));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(153);
    }

    /**
     * Callable from any thread, since View.post runs the sample on the UI thread. The weak
     * reference lets a pending task skip a view that has already been collected.
     */
    public void addSampleAsync(Float value) {
        post(new SampleTask(this, value));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (values != null) {
            canvas.save();
            canvas.translate(0, getHeight() / 6f);
            path.reset();
            pathStarted = false;
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    // Example: height 300 and value 0.2 give (100 - 40) * 1.4 = 84, drawn at 84 +
                    // 50 = 134 after the shift by height / 6; value 0 lands at 190. Null slots are
                    // skipped, so the line starts at the first filled slot.
                    float y = (getHeight() / 3f - values[i] * getHeight() * 2 / 3f) * 1.4f;
                    lastY = y;
                    if (!pathStarted) {
                        pathStarted = true;
                        path.moveTo(pointSpacing * i, y);
                    } else {
                        path.lineTo(pointSpacing * i, y);
                    }
                }
            }
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Posted so that getWidth holds the measured width when ViewSizeTask reads it. The task
        // runs after every measure but creates the arrays only once.
        post(new ViewSizeTask(this));
    }

    private static class ViewSizeTask implements Runnable {

        private final WeakReference<RecordGramMDView> viewRef;

        public ViewSizeTask(RecordGramMDView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RecordGramMDView view = viewRef.get();
            if(view == null) return;
            // Example: a width of 1080 px with a spacing of 12 px gives 90 slots. A width narrower
            // than one spacing gives 0 and leaves buffer and values null.
            int size = view.getWidth() / view.pointSpacing;
            if (size > 0 && view.buffer == null) {
                view.buffer = new BoundedQueue<>(size);
                view.values = new Float[size];
            }
        }
    }

    private static class SampleTask implements Runnable {

        private final WeakReference<RecordGramMDView> viewRef;
        public final Float sample;

        public SampleTask(RecordGramMDView view, Float value) {
            this.viewRef = new WeakReference<>(view);
            this.sample = value;
        }

        @Override
        public void run() {
            if(viewRef.get() == null) return;
            viewRef.get().addSample(sample);
        }
    }
}
