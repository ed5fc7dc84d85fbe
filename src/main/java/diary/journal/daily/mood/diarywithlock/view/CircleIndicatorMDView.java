package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * CircleIndicatorMDView Hiển thị các chấm tròn biểu thị số lượng và vị trí hiện tại.
 */
public class CircleIndicatorMDView extends View {
    /**
     * Only the ratio matters. Inactive dots get 5/7 of the active radius.
     */
    public float maxScale = 7.0F;
    public float minScale = 5.0F;
    /**
     * Stored as a float and compared as one. Negative counts are clamped to 0 in setCount.
     */
    public float count;
    public int currentIndex;
    public float spacing;
    public Paint activePaint;
    public Paint inactivePaint;

    /**
     * Khởi tạo với context, không dùng AttributeSet.
     */
    public CircleIndicatorMDView(Context context) {
        super(context);
        activePaint = new Paint();
        inactivePaint = new Paint();
        init(context);
    }

    /**
     * Khởi tạo với context và AttributeSet từ XML.
     */
    public CircleIndicatorMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePaint = new Paint();
        inactivePaint = new Paint();
        init(context);
    }

    /**
     * Thiết lập không gian và kiểu vẽ mặc định cho các chấm.
     */
    public final void init(Context context) {
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.ey);
        activePaint.setAntiAlias(true);
        activePaint.setColor(Color.WHITE);
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(ContextCompat.getColor(context, R.color.i8));
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Vẽ các chấm tròn trên canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // chỉ số count > 1 thì mới hiển thị
        if (count > 1.0F) {
            // Example: a height of 14 gives an active radius of 7 and an inactive radius of 5.
            float curCircleR = (getHeight() / 2.0F) * 1.0F;
            float mixCircleR = (getHeight() / 2.0F) * minScale / maxScale;
            float totalLength = curCircleR * 2.0F + (count - 1.0F) * mixCircleR * 2.0F + (count - 1.0F) * spacing;
            float centerY = getHeight() / 2.0F;
            float startX = (getWidth() - totalLength) / 2.0F;
            // Each dot advances startX by its own diameter plus spacing. An index outside
            // 0..count-1 leaves every dot inactive.
            for (int i = 0; i < count; i++) {
                boolean isActive = (currentIndex == i);
                float r = isActive ? curCircleR : mixCircleR;
                canvas.drawCircle(startX + r, centerY, r, isActive ? activePaint : inactivePaint);
                startX += r * 2.0F + spacing;
            }
        }
    }

    /**
     * Thiết lập số lượng chấm cần hiển thị.
     */
    public void setCount(int count) {
        this.count = (float) (count < 0 ? 0 : count);
        invalidate();
    }

    /**
     * Đặt chỉ số chấm đang được chọn.
     */
    public void setCurIndex(int index) {
        this.currentIndex = index;
        invalidate();
    }
}
