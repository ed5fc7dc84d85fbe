package diary.journal.daily.mood.diarywithlock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.BitmapManager;

import app.choice.ThemeAttrs;

/**
 * Biểu đồ cột hiển thị giá trị theo từng mục (view tùy chỉnh).
 *
 * <p>Vẽ biểu đồ gồm các trục, các nhãn giá trị trên trục Y, danh sách biểu tượng cảm xúc trên trục X
 * và các cột hiển thị giá trị. Chiều rộng của view được tính theo số lượng cột.</p>
 */
public class BarChartMDView extends View {
    /**
     * Margin below the X axis, added to chartBottom to place the icon row. initChart reads it
     * before it assigns it from resources.
     */
    public int bottomMargin;
    public int labelOffset;
    public int labelGap = 5;
    public int stepHeight = 29;
    public int barWidth = 20;
    public int barColor;

    public int leftOffset = 0;
    public int chartBottom;
    public int chartLeft;
    public int labelWidth;

    /**
     * Horizontal gap before each bar and after the last one, so n bars take n * barWidth + (n + 1)
     * * barGap.
     */
    public int barGap = 8;
    public int marginTop;

    /**
     * Value covered by one tick step. It is the difference between the first two ticks and
     * converts bar values to pixels.
     */
    public int valueStep = 40;
    public boolean showValues = false;

    public Paint axisPaint;
    public Paint iconPaint;
    public Paint fillPaint;
    public Paint labelPaint;

    /**
     * values and iconNames are read at the same index in onDraw, so they are expected to line up
     * one to one.
     */
    public List<Integer> values = new ArrayList<>();
    public List<Integer> labelValues = new ArrayList<>();
    public List<String> iconNames = new ArrayList<>();

    public Rect labelBounds;
    public Rect emptyBounds;
    public Context context;

    /**
     * Khởi tạo view biểu đồ cột với giá trị và nhãn mặc định.
     */
    public BarChartMDView(Context context) {
        this(context, null);
    }

    /**
     * Khởi tạo view biểu đồ cột từ thuộc tính XML mặc định.
     */
    public BarChartMDView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Khởi tạo biểu đồ cột với kiểu mặc định tùy chỉnh.
     */
    public BarChartMDView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        this.context = context;
        barColor = ThemeAttrs.resolveGnAttr(context);
        initChart(context, false);
    }

    /**
     * Tạo dữ liệu trục biểu đồ từ danh sách giá trị, bắt đầu từ 0 đến giá trị lớn nhất được chia đều.
     */
    public final List<Integer> buildAxisTicks(List<Integer> values) {
        ArrayList<Integer> labels = new ArrayList<>();
        int maxValue = values.isEmpty() ? 0 : Collections.max(values);

        // Làm tròn lên bội số tiếp theo của 4 (tối thiểu là 8)
        int minAxis = 0;
        int maxAxis = 8;
        // An exact multiple of 4 still gets 4 more, so the tallest bar never reaches the top tick.
        if (maxValue > maxAxis) {
            maxAxis = (maxValue % 4 == 0)
                    ? maxValue + 4
                    : maxValue + (4 - (maxValue % 4));
        }

        // Chia trục thành 1 + 4 điểm
        int step = (maxAxis - minAxis) / 4;
        for (int i = 0; i <= 4; i++) {
            labels.add(minAxis + i * step);
        }

        return labels;
    }

    /**
     * Tạo và thiết lập dữ liệu biểu đồ từ danh sách giá trị và biểu tượng.
     */
    public final void loadChartData() {
        int itemCount = 10;
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 1; i <= itemCount; i++) {
            values.add(i * 10);
        }

        ArrayList<String> iconNames = new ArrayList<>();
        List<MoodEntry> entries = ResourceMDManager.getInstance()
                .getCurrentMoodStyle()
                .getMoodEntryList();

        for (MoodEntry entry : entries) {
            iconNames.add(entry.getMoodName());
        }

        List<Integer> labels = buildAxisTicks(values);
        setChartData(values, iconNames, labels);
    }

    /**
     * Khởi tạo biểu đồ: tải dữ liệu, tính toán kích thước và tạo các Paint dùng để vẽ.
     */
    public final void initChart(Context context, boolean isUpdate) {
        Resources resources = getResources();

        if (!isUpdate) loadChartData();

        int totalHeight = resources.getDimensionPixelSize(R.dimen.bu);
        // Divides the chart height into one step per tick gap. One tick would divide by zero.
        stepHeight = (totalHeight - bottomMargin - marginTop) / (labelValues.size() - 1);
        labelGap = resources.getDimensionPixelSize(R.dimen.f9);
        barGap = resources.getDimensionPixelSize(R.dimen.fe);
        barWidth = resources.getDimensionPixelSize(R.dimen.e3);
        bottomMargin = resources.getDimensionPixelSize(R.dimen.e3);
        labelOffset = resources.getDimensionPixelSize(R.dimen.f9);
        marginTop = resources.getDimensionPixelSize(R.dimen.du);

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(4.0F);
        fillPaint.setMaskFilter(blurMaskFilter);

        axisPaint = new Paint();
        int axisColor = ContextCompat.getColor(context, R.color.ih);
        axisPaint.setColor(axisColor);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(2.0F);

        labelPaint = new Paint();
        labelPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.ds));
        int labelColor = ContextCompat.getColor(context, R.color.ih);
        labelPaint.setColor(labelColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(1.0F);

        iconPaint = new Paint();
        iconPaint.setTextSize(20.0F);
        int iconColor = ContextCompat.getColor(context, R.color.ih);
        iconPaint.setColor(iconColor);
        iconPaint.setAntiAlias(true);
        iconPaint.setStrokeWidth(1.0F);

        labelBounds = new Rect();
        emptyBounds = new Rect();

        String label = Integer.toString(labelValues.get(labelValues.size() - 1));
        labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
        // emptyBounds is always an empty Rect, so labelWidth is the width of the last, largest
        // tick label.
        labelWidth = labelBounds.width() > emptyBounds.width() ?
                labelBounds.width() : emptyBounds.width();

        // With the ticks 0,26,... this gives 26, so a bar of value 52 is two steps tall.
        if (labelValues.size() >= 2) {
            valueStep = labelValues.get(1) - labelValues.get(0);
        }

        // Leaves room left of the Y axis for the widest label plus labelGap.
        chartLeft = labelWidth + leftOffset + labelGap;
        // The top tick sits at labelOffset and the X axis sits (n - 1) steps below it.
        chartBottom = stepHeight * (labelValues.size() - 1) + labelOffset;
    }

    /**
     * Thiết lập dữ liệu biểu đồ với danh sách giá trị và biểu tượng tương ứng.
     * @param values Danh sách giá trị của từng cột.
     * @param iconNames Danh sách tên biểu tượng tương ứng với từng cột.
     */
    public void setData(List<Integer> values, List<String> iconNames) {
        List<Integer> labelValues = buildAxisTicks(values);
        setChartData(values, iconNames, labelValues);
    }

    /**
     * Cập nhật toàn bộ dữ liệu biểu đồ bao gồm giá trị, biểu tượng và nhãn trục.
     * @param values Danh sách giá trị của từng cột.
     * @param iconNames Danh sách tên biểu tượng tương ứng.
     * @param labelValues Danh sách nhãn hiển thị ở trục y.
     */
    public void setChartData(List<Integer> values, List<String> iconNames, List<Integer> labelValues) {
        this.values = values;
        this.iconNames = iconNames;
        this.labelValues = labelValues;

        initChart(context, true);
        invalidate();
    }

    /**
     * Vẽ nội dung biểu đồ lên canvas bao gồm trục, nhãn, biểu tượng và các cột.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("TAG", "onDraw()");

        canvas.drawLine(chartLeft, chartBottom, chartLeft, chartBottom - (labelValues.size() - 1) * stepHeight, axisPaint);
        // The X axis length equals the bar area that onMeasure adds to chartLeft.
        canvas.drawLine(chartLeft, chartBottom, chartLeft + values.size() * barWidth + barGap * (values.size() + 1), chartBottom, axisPaint);

        for (int i = 0; i < labelValues.size(); i++) {
            Rect labelBounds = new Rect();
            labelPaint.getTextBounds(Integer.toString(labelValues.get(i)), 0, Integer.toString(labelValues.get(i)).length(), labelBounds);
            // Right-aligns each label labelGap to the left of the axis. The baseline is shifted
            // down by labelOffset to sit near its tick.
            canvas.drawText(
                    Integer.toString(labelValues.get(i)),
                    chartLeft - leftOffset - labelBounds.width() - labelGap,
                    chartBottom - stepHeight * i + labelOffset,
                    labelPaint
            );
        }

        // The loop is driven by iconNames. An exception in one iteration is printed and drawing
        // moves on to the next icon.
        for (int i = 0; i < iconNames.size(); i++) {
            try {
                Bitmap iconBitmap = BitmapManager.getInstance().loadAsset(getContext(), "material/" + iconNames.get(i) + ".webp");
                // Icons are scaled to a barWidth square so each icon sits under its bar.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(iconBitmap, barWidth, barWidth, true);
                canvas.drawBitmap(
                        scaledBitmap,
                        chartLeft - leftOffset + barGap * (i + 1) + barWidth * i,
                        chartBottom + marginTop - labelOffset,
                        iconPaint
                );

                if (showValues) {
                    String valueText = "" + values.get(i);
                    Rect valueBounds = new Rect();
                    labelPaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                }

                fillPaint.setColor(barColor);

                int left = chartLeft + barGap * (i + 1) + barWidth * i;
                // Example: value 52, valueStep 26, stepHeight 40 puts the top 80 px above
                // chartBottom.
                float top = (float) (chartBottom - values.get(i) * (stepHeight * 1.0 / valueStep));
                int right = left + barWidth;
                int bottom = chartBottom;

                canvas.drawRect(left, top, right, bottom, fillPaint);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thiết lập kích thước cho biểu đồ dựa trên số lượng cột và các thông số hiển thị.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: 10 bars, barWidth 20, barGap 8 gives chartLeft + 200 + 88. The height is taken
        // from the spec unchanged.
        int width = chartLeft + values.size() * barWidth + (values.size() + 1) * barGap;
        Log.e("TAG", "heightSize=" + heightSize + "widthSize=" + width);

        setMeasuredDimension(width, heightSize);
    }
}
