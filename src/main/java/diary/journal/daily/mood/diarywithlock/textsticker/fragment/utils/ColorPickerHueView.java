/*
 * Horizontal hue slider: a rounded track filled with a multi-stop color gradient and a white ring
 * thumb, with progress running from 0 to about 100 along the track. onSizeChanged fixes the
 * geometry and rebuilds the shader, so thumb math is meaningful only after the first layout. Touch
 * drags move the thumb and notify the listener, with fromUser set to true, only when the progress
 * value changes. setProgress and state restore reposition the thumb without notifying. Progress is
 * saved in a Bundle alongside the base View state.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;

public class ColorPickerHueView extends View {
    public Paint thumbPaint;
    public Paint trackPaint;
    /**
     * Read from styleable index 0 in pixels, defaulting to 0. Half of it becomes the thumb radius.
     */
    public int trackThickness;
    public RectF trackRect;
    public int thumbRadius;
    public int thumbX;
    public int progress;
    public int viewWidth;
    public int viewHeight;
    /**
     * Distance the thumb center can travel: the view width minus the track thickness.
     */
    public int trackLength;
    public float touchDownX;

    public interface OnProgressChangedListener {
        void onProgressChanged(ColorPickerHueView hueView, int progress, boolean fromUser);
    }
    public OnProgressChangedListener listener;

    public ColorPickerHueView(Context context) {
        this(context, null);
    }

    public ColorPickerHueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerHueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerHueView);
        // getDimension already returns pixels; the fraction is truncated.
        trackThickness = (int) ta.getDimension(0, 0);
        ta.recycle();
    }

    private int getDrawThumbX() {
        // Example: width 300 and thickness 20 give radius 10 and track length 280, so progress 50
        // maps to 140 + 10 = 150, the center. The clamp keeps the center within [radius, width -
        // radius] for out-of-range progress.
        int x = (int) (progress * trackLength / 100f) + thumbRadius;
        if (x < thumbRadius) {
            x = thumbRadius;
        } else if (x > viewWidth - thumbRadius) {
            x = viewWidth - thumbRadius;
        }
        return x;
    }

    public final void moveThumbTo(float fx) {
        // Clamps the touch to the track ends; for example, x = 5 with radius 10 becomes 10, which
        // gives progress 0.
        if (fx < thumbRadius) {
            thumbX = thumbRadius;
        } else if (fx > viewWidth - thumbRadius) {
            thumbX = viewWidth - thumbRadius;
        } else {
            thumbX = (int) fx;
        }
        // Progress is computed from the clamped thumb position, so it stays within the track.
        int newProgress = progressFromX(thumbX);
        // The listener fires only when the rounded value changes, so small moves within one step
        // produce no callback.
        if (newProgress != progress) {
            progress = newProgress;
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }

    public final int progressFromX(int x) {
        // Inverse of getDrawThumbX: with the numbers above, x = 150 gives 140 × 100 / 280 = 50. A
        // trackLength of 0 makes the division yield Infinity or NaN before rounding.
        return Math.round((float) (x - thumbRadius) * 100f / (float) trackLength);
    }

    public final void updateShader() {
        // Centers the track vertically in the view.
        int trackY = (viewHeight - trackThickness) / 2;
        trackRect = new RectF(0, trackY, viewWidth, trackY + trackThickness);
        thumbRadius = trackThickness / 2;
        trackLength = viewWidth - trackThickness;
        // Recomputes the thumb position from the stored progress, so progress survives a resize.
        thumbX = getDrawThumbX();
        String[] colorStrings = {
                "#ffff0000",
                "#ffff8000",
                "#ffffff00",
                "#ff00ff00",
                "#ff00ffff",
                "#ff0000ff",
                "#ff6f00ff",
                "#ffff00ff",
                "#ffff0000"
        };

        int[] colors = new int[colorStrings.length];
        // Nine stops pair with the nine colors; LinearGradient requires the two arrays to have
        // equal length. The stops are not evenly spaced.
        float[] positions = {0f, 0.08f, 0.16f, 0.33f, 0.5f, 0.667f, 0.74f, 0.83f, 1f};

        for (int i = 0; i < colorStrings.length; i++) {
            colors[i] = Color.parseColor(colorStrings[i]);
        }

        trackPaint.setShader(new LinearGradient(0, 0, viewWidth, 0, colors, positions, Shader.TileMode.CLAMP));
    }

    public final void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(ColorPickerView.dpToPx(getContext(), 3));
        thumbPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(trackRect, thumbRadius, thumbRadius, trackPaint);
        // The drawn center is clamped 6 px further inside than thumbX; with radius 10 and width
        // 300 it stays within [16, 284]. thumbX itself is not changed.
        int x = Math.max(thumbRadius + 6, Math.min(thumbX, viewWidth - thumbRadius - 6));
        // Equals the track's vertical center when the thickness is even.
        float y = thumbRadius + (viewHeight - trackThickness) / 2f;
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState; any other Parcelable fails this
        // cast.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("super_data");
        progress = bundle.getInt("progress", 0);
        super.onRestoreInstanceState(superState);
        // The base state is restored first, and then the thumb is placed from the restored
        // progress without a listener call.
        setProgress(progress);
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The View's own state is nested under "super_data" so it can be handed back to the base
        // class on restore.
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putInt("progress", progress);
        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateShader();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                // While dragging, the parent is kept from intercepting, so horizontal moves inside
                // a scrolling container stay with the slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumbTo(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(x);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Redraws on every event and returns true, so the view receives the rest of the gesture.
        invalidate();
        return true;
    }

    public void setOnSeekBarChangeListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Neither clamped nor reported to the listener. An out-of-range value is stored and saved
        // as given, while the thumb is drawn at the clamped position.
        this.progress = progress;
        thumbX = getDrawThumbX();
        invalidate();
    }
}
