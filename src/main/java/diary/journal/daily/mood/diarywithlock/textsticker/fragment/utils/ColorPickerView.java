package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Saturation/value square for a single hue. Saturation runs 0 to 1 from left to right, and value
 * runs 1 to 0 from top to bottom.
 */
public class ColorPickerView extends View {
    public float density = 1;

    public Paint shaderPaint;
    public Paint indicatorPaint;
    public float padding;
    public float indicatorRadius;
    public RectF bounds;
    public int viewWidth;
    public int viewHeight;
    public LinearGradient gradient;
    /**
     * With saturation and value at 0, the initial color is black whatever the hue.
     */
    public float hue = 360;
    public float saturation = 0f;
    public float value = 0f;
    public Point indicatorPoint = null;
    public OnColorChangedListener listener;

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Interface for receiving notifications of color picks
     */
    public interface OnColorChangedListener {
        /**
         * Warn users of the picked color
         *
         * @param color The color selected
         */
        void onColorPicked(int[] color);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Method that references and initializes all the required variables
     *
     * @param context The context the ColorPickerView is running in.
     */
    public final void init(Context context) {
        initDimensions(context);
        initPaints();
    }

    /**
     * Method that initializes all the dimensions to use.
     *
     * @param context The context the ColorPickerView is running in.
     */
    public final void initDimensions(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        this.density = density;
        // Insets the panel by half a dp, e.g. 1.5 px at density 3. onSizeChanged uses it to build
        // bounds.
        padding = 0.5f * density;
        this.indicatorRadius = 15.0f * density;

    }

    /**
     * Method that initializes the Paint elements to draw with.
     */
    public final void initPaints() {
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(View.LAYER_TYPE_SOFTWARE, shaderPaint);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xFFFFFFFF);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2f * density);
    }

    /**
     * Method that updates and refreshes the ColorPicker if user touches the Canvas
     *
     * @param event A MotionEvent passed on by the system from onTouchEvent
     */
    public final void updateFromTouch(@NonNull MotionEvent event) {
        float[] satVal = toSaturationValue(event.getX(), event.getY());
        saturation = satVal[0];
        value = satVal[1];
    }

    /**
     * Method that converts the point touched by the user to saturation and value values
     *
     * @param x The X value of the touch on the Canvas
     * @param y The Y value of the touch on the Canvas
     * @return A float array with the Saturation value on index 0 and the Value value on index 1
     */
    public final float[] toSaturationValue(float x, float y) {
        // Requires bounds, which exist only after onSizeChanged. Touches outside the panel are
        // clamped to its edges.
        RectF satValPanel = bounds;
        float width = satValPanel.width();
        float height = satValPanel.height();
        x = x < satValPanel.left ? 0f : (x > satValPanel.right
                ? width
                : x - satValPanel.left); // ensures x is valid
        y = y >= satValPanel.top ? (y > satValPanel.bottom
                ? height
                : y - satValPanel.top) : 0f; // ensures y is valid
        // For example, bounds from 0.5 to 199.5 (width 199) and a touch at x 100 give saturation
        // 99.5 / 199 = 0.5. A touch at or above the top gives value 1.
        return new float[]{1.0f / width * x, 1.f - (1.0f / height * y)};
    }

    /**
     * Method that converts saturation and value to a point in the Saturation/Value panel
     *
     * @param saturation A value between 0 and 1
     * @param value      A value between 0 and 1
     * @return The Point (x, y) in the Saturation/Value panel
     */
    public final @NonNull Point toPoint(float saturation, float value) {
        // Inverse of toSaturationValue, truncated to whole pixels.
        RectF rectF = bounds;

        float width = rectF.width();
        float height = rectF.height();

        Point p = new Point();
        p.x = (int) (width * saturation + rectF.left);
        p.y = (int) ((1.0f - value) * height + rectF.top);

        return p;
    }

    /**
     * Method that returns the current selected color of the ColorPicker
     *
     * @return A color integer
     */
    public int getColor() {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * Method that sets the displayed colors in the ColorPicker
     *
     * @param color The desired color
     */
    public void setColor(int color) {
        applyColor(color, false);
    }

    /**
     * Only user-driven changes reach the listener, so setColor does not echo back to the caller.
     */
    public void applyColor(int color, boolean fromUser) {
        float h[] = new float[3];
        Color.colorToHSV(color, h);
        hue = h[0];
        saturation = h[1];
        value = h[2];
        if (fromUser && listener != null) {
            listener.onColorPicked(new int[]{Color.HSVToColor(h)});
        }
        invalidate();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
        bounds = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);
        gradient = null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = dpToPx(this.getContext(), 10);
        // The vertical white-to-black gradient is built from the bounds at the first draw after each size change.
        if (this.gradient == null) {
            final RectF b = this.bounds;
            this.gradient = new LinearGradient(b.left, b.top, b.left, b.bottom,
                    0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }
        // A horizontal gradient from white to the pure hue at full saturation and value.
        int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
        final RectF b = this.bounds;
        LinearGradient satShader = new LinearGradient(b.left, b.top, b.right, b.top,
                0xffffffff, rgb, Shader.TileMode.CLAMP);
        // MULTIPLY gives white top-left, pure hue top-right and black along the bottom, matching
        // the saturation/value mapping of the touch math.
        ComposeShader shader = new ComposeShader(this.gradient, satShader, PorterDuff.Mode.MULTIPLY);
        this.shaderPaint.setShader(shader);

        canvas.drawRoundRect(bounds, radius, radius, shaderPaint);

        // Draw the current selected value dot
        Point p = toPoint(saturation, value);
        canvas.drawCircle(p.x, p.y, indicatorRadius, indicatorPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        // Every action, including up and cancel, updates the color and notifies the listener.
        updateFromTouch(event);
        if (listener != null) {
            listener.onColorPicked(new int[]{Color.HSVToColor(new float[]{hue, saturation, value})});
        }
        invalidate();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The keys here must match those read in onRestoreInstanceState. Missing keys restore as
        // 0.
        Bundle instanceState = new Bundle();
        instanceState.putParcelable("super_data", super.onSaveInstanceState());
        instanceState.putFloat("mHue", hue);
        instanceState.putFloat("mSat", saturation);
        instanceState.putFloat("mVal", value);
        return instanceState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle savedInstanceState = (Bundle) state;
        Parcelable superState = savedInstanceState.getParcelable("super_data");
        hue = savedInstanceState.getFloat("mHue", 0.0f);
        saturation = savedInstanceState.getFloat("mSat", 0.0f);
        value = savedInstanceState.getFloat("mVal", 0.0f);
        super.onRestoreInstanceState(superState);
        // Unlike setColor, a restore reports the color to the listener.
        if (listener != null) {
            listener.onColorPicked(new int[]{Color.HSVToColor(new float[]{hue, saturation, value})});
        }
        invalidate();
    }

    public float getmHue() {
        return hue;
    }

    /**
     * Keeps saturation and value and notifies the listener with the resulting color.
     */
    public void setmHue(float mHue) {
        this.hue = mHue;
        if (listener != null) {
            listener.onColorPicked(new int[]{Color.HSVToColor(new float[]{hue, saturation, value})});
        }
        invalidate();
    }


}
