package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * CirclePointMDView là một View hình tròn có thể đổi màu, sử dụng để hiển thị điểm đánh dấu.
 */
public class CirclePointMDView extends View {
    public Paint paint;
    public int defaultColor;
    public int highlightColor;
    public float size = 0.0F;

    /**
     * Khởi tạo CirclePointView với context và xử lý attribute.
     *
     * @param context ngữ cảnh ứng dụng
     * @param attr thuộc tính XML (có thể null)
     */
    public CirclePointMDView(Context context, AttributeSet attr) {
        super(context, attr);

        paint = new Paint();
        init(context, attr);
    }

    /**
     * Phiên bản khởi tạo đơn giản chỉ với context.
     *
     * @param context ngữ cảnh ứng dụng
     */
    public CirclePointMDView(Context context) {
        super(context);

        paint = new Paint();
        init(context, null);
    }

    /**
     * Khởi tạo cấu hình mặc định và xử lý AttributeSet nếu có.
     *
     * @param context ngữ cảnh
     * @param attr thuộc tính XML
     */
    public final void init(Context context, AttributeSet attr) {
        // Both colors start from the same resource, so the two apply methods give the same color
        // unless a field is changed later.
        defaultColor = ContextCompat.getColor(context, R.color.l7);
        highlightColor = ContextCompat.getColor(context, R.color.l7);

        int color = defaultColor;
        if (attr != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.CirclePointView);
            color = typedArray.getColor(0, defaultColor);
            typedArray.recycle();
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Áp dụng màu mặc định nếu màu hiện tại khác.
     */
    public void applyDefaultColor() {
        // invalidate is called only when the color actually changes.
        if (paint.getColor() != defaultColor) {
            paint.setColor(defaultColor);
            invalidate();
        }
    }

    /**
     * Áp dụng màu highlight nếu màu hiện tại khác.
     */
    public void applyHighlightColor() {
        if (paint.getColor() != highlightColor) {
            paint.setColor(highlightColor);
            invalidate();
        }
    }

    /**
     * Thiết lập đường kính mới cho hình tròn (px).
     *
     * @param size đường kính
     */
    public void setSize(float size) {
        this.size = size;
        invalidate();
    }

    /**
     * Đo kích thước view, dùng spec chiều rộng cho cả chiều cao.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Vẽ hình tròn với đường kính đã đặt.
     *
     * @param canvas canvas để vẽ
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx;
        float cy;
        float r;
        // A positive size is the diameter. Otherwise the circle fills the smaller side. Example: a
        // 40x40 view gives radius 20 with size 0 and radius 5 with size 10.
        if (this.size > 0.0F) {
            cx = getWidth() / 2.0F;
            cy = getHeight() / 2.0F;
            r = this.size;
        } else {
            cx = getWidth() / 2.0F;
            cy = getHeight() / 2.0F;
            r = Math.min(getWidth(), getHeight());
        }
        canvas.drawCircle(cx, cy, r / 2.0F, this.paint);
    }

    /**
     * Đặt màu hiện tại cho điểm.
     *
     * @param color màu ARGB
     */
    public void setPointColor(int color) {
        if (this.paint.getColor() != color) {
            this.paint.setColor(color);
            invalidate();
        }
    }
}
