/*
 * Draws the text with either an offset outline or a drop shadow behind it. Both constructors set
 * pixel defaults, then init reads the styled attributes over them. When the outline is on, onDraw
 * paints the text twice: first a stroked copy in the outline color, shifted by the offsets, then
 * the fill color in the normal position. Without a layout it uses the superclass draw for both
 * passes; otherwise it calls Layout.draw directly. When only the shadow is on, it puts a shadow
 * layer on the text paint before the normal draw.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import diary.journal.daily.mood.diarywithlock.R;

import app.util.ViewUtils;

/**
 * BorderTextMDView là một AppCompatTextView hỗ trợ hiển thị chữ với đường viền hoặc bóng chữ.
 *
 * <p>Hỗ trợ vẽ stroke quanh chữ (viền) và shadow layer. Cấu hình được thiết lập qua thuộc tính XML
 * đã định nghĩa trong R.styleable.BorderTextView.</p>
 *
 */
public class BorderTextMDView extends AppCompatTextView {
    public int outlineColor;
    public int fillColor;
    public int shadowRadius;
    /**
     * Both offsets do two jobs: they shift the outline copy, and they are the shadow's dx and dy.
     */
    public int outlineOffsetX;
    public int outlineOffsetY;
    /**
     * Default is 2 dp in pixels, used as the stroke width of the outline pass.
     */
    public float strokeWidth = ViewUtils.dpToPx(2.0F);
    public boolean drawOutline;
    public boolean shadowEnabled;

    /**
     * Given to Layout.draw as the highlight paint; only its anti-alias flag is set.
     */
    public Paint highlightPaint;

    /**
     * Constructor dùng để tạo view lập trình, gán mặc định fillColor là màu đen.
     */
    public BorderTextMDView(Context context) {
        super(context);

        // Defaults are set before init so that any attribute missing from XML keeps them.
        outlineOffsetX = ViewUtils.dpToPxInt(2);
        outlineOffsetY = ViewUtils.dpToPxInt(2);
        shadowRadius = ViewUtils.dpToPxInt(1);
        outlineColor = Color.parseColor("#B82A2A");
        fillColor = Color.parseColor("#000000");
        init(context, null);
    }

    public BorderTextMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineOffsetX = ViewUtils.dpToPxInt(2);
        outlineOffsetY = ViewUtils.dpToPxInt(2);
        shadowRadius = ViewUtils.dpToPxInt(1);
        outlineColor = Color.parseColor("#B82A2A");
        fillColor = Color.parseColor("#000000");
        init(context, attrs);
    }

    /**
     * Khởi tạo các thuộc tính tùy chỉnh từ XML hoặc giá trị mặc định.
     */
    public final void init(Context context, AttributeSet attributeSet) {
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Each getter falls back to the current field value, except drawOutline, which always
        // defaults to false.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BorderTextView);
        this.shadowEnabled = typedArray.getBoolean(4, shadowEnabled);
        this.drawOutline = typedArray.getBoolean(7, false);
        this.fillColor = typedArray.getColor(6, fillColor);
        this.strokeWidth = typedArray.getDimension(0, strokeWidth);
        outlineOffsetX = typedArray.getDimensionPixelOffset(2, outlineOffsetX);
        outlineOffsetX = typedArray.getDimensionPixelOffset(2, outlineOffsetX);
        outlineOffsetY = typedArray.getDimensionPixelOffset(3, outlineOffsetY);
        shadowRadius = typedArray.getDimensionPixelOffset(5, shadowRadius);
        outlineColor = typedArray.getColor(1, outlineColor);
        typedArray.recycle();
    }

    /**
     * Vẽ chữ kèm viền hoặc bóng chữ tùy vào cấu hình.
     */
    @Override // android.widget.TextView, androidx.appcompat.widget.AppCompatTextView, android.view.View
    public void onDraw(Canvas canvas) {
        if (drawOutline) {
            Layout layout = getLayout();
            if (layout == null) {
                Paint paint = getPaint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(strokeWidth);
                // super.onDraw copies the current text color into the paint, so the text color
                // must change along with the paint color, here and again before the fill pass.
                setTextColor(outlineColor);
                paint.setColor(outlineColor);
                paint.setStrokeJoin(Paint.Join.ROUND);
                canvas.save();
                // The outline copy moves by the offsets, for example 2 dp right and down.
                // Restoring the canvas puts the fill pass back in place, so the outline shows only
                // along the offset side and the stroked edges.
                canvas.translate(outlineOffsetX, outlineOffsetY);
                super.onDraw(canvas);
                canvas.restore();
                setTextColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                super.onDraw(canvas);
                return;
            }

            TextPaint textPaint = this.getPaint();
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(outlineColor);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.save();
            // Layout coordinates start at the text area, so the canvas is first moved past the
            // left compound padding and the total top padding. The outer restore undoes this move.
            canvas.translate(getCompoundPaddingLeft(), getTotalPaddingTop());
            canvas.save();
            canvas.translate(outlineOffsetX, outlineOffsetY);
            layout.draw(canvas, null, highlightPaint, 0);
            canvas.restore();

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(fillColor);
            layout.draw(canvas, null, highlightPaint, 0);
            canvas.restore();
            return;
        }

        if (shadowEnabled) {
            TextPaint textPaint = this.getPaint();
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The shadow uses the outline color and offsets. It stays set on the paint for later
            // draws.
            textPaint.setShadowLayer(shadowRadius, outlineOffsetX, outlineOffsetY, outlineColor);
        }

        super.onDraw(canvas);
    }
}
