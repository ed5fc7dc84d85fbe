package diary.journal.daily.mood.diarywithlock.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * Four dots showing how many PIN keys have been entered. After a mismatch all dots show in the
 * error colour until the next key or reset.
 */
public class PasswordInputMDView extends View {

    public static final int LENGTH = 4;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int errorColor;
    private int count;
    private boolean error;

    public PasswordInputMDView(Context context) {
        this(context, null);
    }

    public PasswordInputMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = context.getColor(R.color.lock_text_normal);
        errorColor = context.getColor(R.color.lock_text_error);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Number of dots currently filled. */
    public int getCount() {
        return count;
    }

    public boolean isError() {
        return error;
    }

    /** One more key entered. */
    public void appendKey(String key) {
        if (error) {
            error = false;
            count = 0;
        }
        if (count < LENGTH) {
            count++;
        }
        invalidate();
    }

    /** The last key removed. */
    public void deleteKey() {
        error = false;
        if (count > 0) {
            count--;
        }
        invalidate();
    }

    /** Wrong or mismatched entry: all dots turn to the error colour; the entry starts again. */
    public void showMismatch() {
        error = true;
        count = 0;
        invalidate();
    }

    /** Back to four empty dots. */
    public void resetInput() {
        error = false;
        count = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (LENGTH * 32 * density), widthMeasureSpec);
        int h = resolveSize((int) (32 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) LENGTH;
        float radius = Math.min(cell, getHeight()) / 4f;
        float cy = getHeight() / 2f;
        int color = error ? errorColor : normalColor;
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        for (int i = 0; i < LENGTH; i++) {
            float cx = cell * i + cell / 2f;
            boolean filled = error || i < count;
            canvas.drawCircle(cx, cy, radius, filled ? fillPaint : strokePaint);
        }
    }
}
