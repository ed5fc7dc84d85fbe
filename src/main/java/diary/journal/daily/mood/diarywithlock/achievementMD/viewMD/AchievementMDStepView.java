/*
 * Draws a row of step circles for achievement progress, with the first checkedCount steps filled
 * in the checked colour and overlaid with an icon. init reads sizes, colours and an icon from XML
 * attributes and prepares the paints. It also tries to apply a font named by a theme attribute to
 * the label paints. onDraw picks one of two layouts depending on labelsBelow. The compact row
 * sizes itself from stepSize, stepCount and lineWidth in onMeasure. The labelled row spreads the
 * steps across the measured width, with "V1", "V2"… labels underneath.
 */
package diary.journal.daily.mood.diarywithlock.achievementMD.viewMD;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;

import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

/**
 * Step view drawn as a row of circles joined by lines,
 * optionally with labels below.
 */
public class AchievementMDStepView extends View {

    public int stepCount;
    public int stepSize;
    public int checkedCount;
    public int iconSize;
    public float lineWidth;
    public Drawable icon;
    public Paint linePaint = new Paint();
    public Paint checkedPaint = new Paint();
    public Paint uncheckedPaint = new Paint();

    public int checkedColor, uncheckedColor;

    public TextPaint checkedTextPaint = new TextPaint();
    public TextPaint uncheckedTextPaint = new TextPaint();

    public boolean labelsBelow = false;

    /**
     * Gap in pixels between the bottom of the circles and the labels; init sets it to 2dp.
     */
    public int labelOffset = 2;

    /**
     * Diameter of the small dot drawn for unchecked steps in the labelled layout; init sets it to
     * 8dp.
     */
    public int innerDotSize;

    public AchievementMDStepView(Context context) {
        super(context);
        init(context, null);
    }

    public AchievementMDStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Layout is requested because the width measured without labels depends on stepCount, and the
     * view is redrawn even when its size stays. A checkedCount above totalCount only means every
     * step is drawn checked.
     */
    public void setProgress(int currentCount, int totalCount) {
        this.checkedCount = currentCount;
        this.stepCount = totalCount;
        requestLayout();
        invalidate();
    }

    public final void init(Context context, AttributeSet attrs) {
        this.innerDotSize = ViewUtils.dpToPxInt(8);
        this.labelOffset = ViewUtils.dpToPxInt(2);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AchievementStepView);
        this.checkedCount = typedArray.getInteger(2, 0);
        this.stepCount = typedArray.getInteger(8, 0);
        this.stepSize = typedArray.getDimensionPixelOffset(7, 0);
        this.lineWidth = typedArray.getDimensionPixelOffset(1, 0);
        this.labelsBelow = typedArray.getBoolean(0, false);
        this.iconSize = typedArray.getDimensionPixelOffset(5, ViewUtils.dpToPxInt(2));
        this.icon = typedArray.getDrawable(4);
        this.checkedColor = typedArray.getColor(3, Color.parseColor("#7EB5E8"));
        this.uncheckedColor = typedArray.getColor(6, Color.parseColor("#A8DDEE"));
        // When no icon attribute is given, checked steps still get an icon from the app's
        // drawables.
        if (this.icon == null)
            this.icon = ContextCompat.getDrawable(context, R.drawable.f9);
        typedArray.recycle();
        checkedPaint.setAntiAlias(true);
        checkedPaint.setColor(checkedColor);
        checkedPaint.setStyle(Paint.Style.FILL);
        uncheckedPaint.setAntiAlias(true);
        uncheckedPaint.setColor(uncheckedColor);
        uncheckedPaint.setStyle(Paint.Style.FILL);
        // line
        linePaint.setAntiAlias(true);
        // Connecting lines always use the unchecked colour, whatever the progress.
        linePaint.setColor(uncheckedColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtils.dpToPxInt(2));

        checkedTextPaint.setAntiAlias(true);
        checkedTextPaint.setColor(checkedColor);
        checkedTextPaint.setTextSize(ViewUtils.dpToPxInt(12));

        uncheckedTextPaint.setAntiAlias(true);
        uncheckedTextPaint.setColor(uncheckedColor);
        uncheckedTextPaint.setTextSize(ViewUtils.dpToPxInt(12));

        String fontStr = ThemeUtils.getStringAttr(context, R.attr.mw);
        // If the font lookup throws or finds nothing, the label paints keep their default
        // typeface.
        if (!UiUtils.isNullOrBlank(fontStr)) {
            try {
                TypefaceMDEntry typefaceMD = FontManager.findFontByName(fontStr);
                if (typefaceMD != null) {
                    uncheckedTextPaint.setTypeface(typefaceMD.getTypeface());
                    checkedTextPaint.setTypeface(typefaceMD.getTypeface());
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public final void drawSteps(Canvas canvas) {
        // Circles are centred vertically in the measured height, which onMeasure sets to stepSize
        // in this layout.
        int height = getMeasuredHeight();

        // draw circles
        int left = 0;
        // Walks left to right: each step takes stepSize pixels, then a line of lineWidth pixels if
        // more steps follow. With stepSize 20 and lineWidth 10, the circle centres are at 10, 40
        // and 70.
        for (int step = 0; step < this.stepCount; step++) {
            if (step < this.checkedCount) {
                // draw the step first
                float centerX = left + this.stepSize / 2f;
                float centerY = height / 2f;
                canvas.drawCircle(centerX, centerY, this.stepSize / 2f, this.checkedPaint);
                // after that, draw the icon.
                if (this.icon != null) {
                    // The icon is centred on the circle as an iconSize square.
                    float offset = this.iconSize / 2f;
                    this.icon.setBounds((int) (centerX - offset), (int) (centerY - offset), (int) (centerX + offset), (int) (centerY + offset));
                    this.icon.draw(canvas);
                }
            } else {
                canvas.drawCircle(left + this.stepSize / 2f, height / 2f, this.stepSize / 2f, this.uncheckedPaint);
            }
            left += this.stepSize;
            // No line follows the last step, matching the width computed in onMeasure.
            if (step < this.stepCount - 1) {
                canvas.drawLine(left, height / 2f, left + this.lineWidth, height / 2f, this.linePaint);
                left += this.lineWidth;
            }
        }
    }

    public final void drawStepsWithLabels(Canvas canvas) {
        if (this.stepCount > 0) {
            // Padding is left out, so the steps span only the content area.
            int usableWidth = getWidth() - getPaddingStart() - getPaddingEnd();
            // a single step needs no spacing
            int stepSpace = this.stepCount > 1 ? (getWidth() - getPaddingStart() - getPaddingEnd()) / (this.stepCount - 1) : 0;
            int currentStepX = getPaddingStart();
            // The line is drawn first across the whole width so that the circles and dots are
            // painted over it.
            canvas.drawLine(currentStepX, getPaddingTop() + (float) this.stepSize / 2, (float) usableWidth + currentStepX, getPaddingTop() + (float) this.stepSize / 2, linePaint);
            for (int i = 0; i < this.stepCount; i++) {
                String stepName = (i + 1) + "";
                stepName = "V" + stepName;
                float stepNameWidth = checkedTextPaint.measureText(stepName);
                Paint.FontMetrics fontMetrics = checkedTextPaint.getFontMetrics();
                float stepNameHeight = fontMetrics.bottom - fontMetrics.top;
                float textX = currentStepX - stepNameWidth / 2;
                // Labels are centred under each step, with their top about labelOffset below the
                // circles' bottom edge.
                float textY = getPaddingTop() + labelOffset + this.stepSize + stepNameHeight;

                // Every label uses the checked text paint, whether or not its step is checked.
                canvas.drawText(stepName, textX, textY, checkedTextPaint);
                if (i < this.checkedCount) {
                    // draw the step first
                    float centerX = currentStepX;
                    float centerY = getPaddingTop() + (float) this.stepSize / 2;
                    canvas.drawCircle(centerX, centerY, this.stepSize / 2f, this.checkedPaint);
                    if (this.icon != null) {
                        float offset = this.iconSize / 2f;
                        this.icon.setBounds((int) (centerX - offset), (int) (centerY - offset), (int) (centerX + offset), (int) (centerY + offset));
                        this.icon.draw(canvas);
                    }
                } else {
                    // Unchecked steps are a small dot of innerDotSize rather than a full stepSize
                    // circle.
                    canvas.drawCircle(currentStepX, getPaddingTop() + (float) this.stepSize / 2, (float) this.innerDotSize / 2, this.uncheckedPaint);
                }
                currentStepX += stepSpace;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.labelsBelow) {
            drawStepsWithLabels(canvas);
        } else {
            drawSteps(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The labelled layout takes its size from the parent's measure specs and layout
        // parameters.
        if (this.labelsBelow) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Ignores the parent's constraints and padding. For example, stepSize 20, stepCount 3
            // and lineWidth 10 give 80 by 20; a stepCount of 0 gives a negative width.
            setMeasuredDimension((int) (this.stepSize * this.stepCount + (this.stepCount - 1) * this.lineWidth), this.stepSize);
        }
    }

    /**
     * Takes effect at the next measure and draw; this method does not trigger either.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setStepCheckedColor(int color) {
        this.checkedColor = color;
        checkedTextPaint.setColor(color);
        checkedPaint.setColor(color);
        postInvalidate();
    }

    public void setStepColor(int color) {
        this.uncheckedColor = color;
        uncheckedTextPaint.setColor(color);
        uncheckedPaint.setColor(color);
        // The connecting line follows the unchecked colour, so it changes here too.
        linePaint.setColor(color);
        postInvalidate();
    }

    /**
     * Changes only the unchecked circle fill, leaving the line, the label paint and uncheckedColor
     * as they are.
     */
    public void setStepPintColor(int color) {
        uncheckedPaint.setColor(color);
        postInvalidate();
    }
}
