/*
 * Draws a preview of a text-sticker style as a rounded pill, with an optional label shape behind
 * it. Each onDraw rebuilds the paints from the view's own textEntry and refreshes the corner
 * points from the current size. It then paints the label shape, the shadow, the border ring and
 * the gradient fill, in that order, so that later layers cover earlier ones. The pill's geometry
 * comes from attribute sizes fixed at construction, while the label shape uses the view's actual
 * bounds. setTextProperty copies a caller's entry in and adjusts its label padding, border and
 * radius before redrawing.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;
import diary.journal.daily.mood.diarywithlock.textsticker.view.RippleImageView;

import app.sticker.DensityUtils;
import app.sticker.StickerTextUtils;
import app.sticker.TextLabelShape;

//自定义边框控件
public class TextStyleView extends RippleImageView {

    /**
     * textEntry, context and the size fields are set only by initAttributes, which both
     * constructors call.
     */
    public Context context;
    /**
     * Refreshed from getWidth and getHeight on every draw, and used only to fill cornerPoints.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * boxWidth, boxHeight, strokeWidth, centerX, centerY and gradientSpacing are pixel sizes read
     * once from attributes, and the pill is placed from them, not from the measured size. With the
     * defaults 50, 40, 5, 150 and 100 the fill spans (50,30) to (100,70).
     */
    public int boxWidth;
    public int boxHeight;
    public int strokeWidth;
    public int centerX;
    public int centerY;
    public int gradientSpacing;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint layerPaint;
    public Paint shadowPaint;
    //锚点
    public float[] cornerPoints = new float[10];
    /**
     * The view's own entry; setTextProperty copies into it instead of storing the caller's
     * reference.
     */
    public StickerTextEntry textEntry;
    /**
     * Rebuilt by initPaints on each draw, and its shader is then replaced on fillPaint by
     * applyGradient in drawFill.
     */
    public LinearGradient gradient;

    public TextStyleView(Context context) {
        super(context);
        initAttributes(null, context);
    }

    public TextStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints are recreated on every draw so they pick up the current entry's colors, and this
        // must come before any drawing step, since all of them use these paints.
        initPaints();
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // Must run before drawTextContent, which passes cornerPoints to TextLabelShape.
        updateCornerPoints();
        // The label shape is skipped when getLabelType() is -1.
        if (textEntry.getLabelType() != -1) {
            // 绘制文本标签形状
            drawTextContent(canvas);
        }
//        绘制阴影
        drawShadow(canvas);
//        绘制边框
        if (textEntry.getBorderSize() > 0) {
            // The stroke is drawn only when getBorderSize() is positive. It is a larger pill behind the
            // fill, so only a ring of strokeWidth shows.
            drawStroke(canvas);
        }
//          绘制填充
        drawFill(canvas);

    }

    /**
     * 根据测量模式计算视图的测量宽
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 计算宽度
     * @param measureSpec
     * @return
     */
    public final int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);  //获取测量宽度模式
        int specSize = MeasureSpec.getSize(measureSpec);  //获取父View给它指定的宽度
        // centerX doubles as the default width. EXACTLY takes the parent's size, and AT_MOST caps
        // the default: AT_MOST 120 gives 120, while AT_MOST 200 gives 150 with the default.
        // UNSPECIFIED keeps the default.
        int result = centerX;   //初始默认宽度
        if (specMode == MeasureSpec.EXACTLY) { //父容器对TextStyleView设定了确定的宽度
            result = specSize;
        } else { // specMode = MeasureSpec.AT_SMOST/MeasureSpec.UNSPECIFIED 父容器没有对子View限制宽度
            if (specMode == MeasureSpec.AT_MOST) { //子类不能超过它的最大宽度
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 测量高度
     * @param measureSpec
     * @return
     */
    public final int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Same rule as measureWidth, with centerY as the default height.
        int result = centerY;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(centerY, specSize);
            }
        }
        return result;
    }

    /**
     * 初始化画笔
     */
    public final void initPaints() {
        fillPaint = new Paint();
        // LinearGradient needs at least two colors, so getTextColor() must hold two or more;
        // initAttributes starts it with two whites.
        gradient = new LinearGradient(0, 0, boxWidth, 0, textEntry.getTextColor(), null, Shader.TileMode.REPEAT);
        fillPaint.setShader(gradient);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint();
        strokePaint.setColor(textEntry.getBorderColor());
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        layerPaint = new Paint();
        layerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        layerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A software layer lets the shadow layer set in drawShadow render on the rounded rect,
        // since hardware rendering may not draw shadow layers for shapes.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * 设置不透明度
     *
     */
    public void setOpacity(int opacity) {
        // Changes only this view's own entry, then redraws.
        this.textEntry.setOpacity(opacity);
        invalidate();
    }

    public int getOpacity() {
        return this.textEntry.getOpacity();
    }

    /**
     * The argument goes to copyFrom on this view's own entry. The overrides below then depend on
     * the argument's getLabelType(): 6 and 7 get 2dp, while 2, 5 and 7 get strokeWidth, and all others
     * get 0.
     */
    public void setTextProperty(StickerTextEntry textEntry) {
        this.textEntry.copyFrom(textEntry);
        // Label padding is always reset to gradientSpacing pixels on both axes, whatever the
        // argument held.
        this.textEntry.setLabelPadding(new float[]{gradientSpacing, gradientSpacing});
        // These checks read the argument's label type, not the copied entry's.
        if (textEntry.getLabelType() == 7 || textEntry.getLabelType() == 6) {
            this.textEntry.setLabelBorder(DensityUtils.dpToPx(context, 2.0F));
        }
        // strokeWidth is already in pixels and is used as the radius directly, with no dp
        // conversion.
        this.textEntry.setLabelRadius(textEntry.getLabelType() == 5 || textEntry.getLabelType() == 2 || textEntry.getLabelType() == 7 ? strokeWidth : 0.0F);
        invalidate();
    }

    /**
     * 初始化属性
     */
    public final void initAttributes(AttributeSet attrs, Context context) {
        this.context = context;
//        获取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStyleView);
        // Defaults are in pixels and apply when the attribute is not set, including when attrs is
        // null.
        boxWidth = a.getDimensionPixelSize(5, 50);
        boxHeight = a.getDimensionPixelSize(4, 40);
        strokeWidth = a.getDimensionPixelSize(2, 5);
        centerX = a.getDimensionPixelSize(9, 150);
        centerY = a.getDimensionPixelSize(8, 100);
        gradientSpacing = a.getDimensionPixelSize(6, 10);
        // Recycled only after every dimension has been read, since the array can't be used
        // afterward.
        a.recycle();
        textEntry = new StickerTextEntry();
        textEntry.setOpacity(255);
        textEntry.setBorderSize(DensityUtils.dpToPx(context, strokeWidth));
        textEntry.setBorderColor(0);
        // Label type -1 makes onDraw skip the label shape until setTextProperty supplies another
        // type.
        textEntry.setLabelType(-1);
        textEntry.setLabelColor(new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")});
        textEntry.setShadowRadius(0);
        textEntry.setShadowDx(0);
        textEntry.setShadowDy(DensityUtils.dpToPx(context, 3));
        textEntry.setTextColor(new int[]{Color.WHITE, Color.WHITE});
        textEntry.setAngleColorGradient(0);
    }

    /**
     * 更新锚点坐标
     */
    //{
    // leftTopX, leftTopY,
    // rightTopX, rightTopY,
    // rightBottomX, rightBottomY,
    // leftBottomX, leftBottomY,
    // centreX, centreY
    // }
    public final void updateCornerPoints() {
        // The corners span the view's real size, unlike the pill, which is placed from the
        // attribute sizes.
        cornerPoints[0] = 0;
        cornerPoints[1] = 0;
        cornerPoints[2] = viewWidth;
        cornerPoints[3] = 0;
        cornerPoints[4] = viewWidth;
        cornerPoints[5] = viewHeight;
        cornerPoints[6] = 0;
        cornerPoints[7] = viewHeight;
        cornerPoints[8] = viewWidth / 2f;
        cornerPoints[9] = viewHeight / 2f;
    }

    /**
     * 绘制文本标签形状
     * @param canvas
     */
    public final void drawTextContent(Canvas canvas) {
        // When getLabelType() is 1, the alpha is halved, so 255 becomes 127.
        layerPaint.setAlpha(textEntry.getLabelType() == 1 ? (int) (textEntry.getOpacity() / 2.0F) : textEntry.getOpacity());
        // Built anew on each draw from the current entry, corner points and layerPaint.
        TextLabelShape textLabelShape = new TextLabelShape(textEntry, cornerPoints, layerPaint);
        // Nothing is drawn unless getLabelColor() is non-null and non-empty.
        if (textEntry.getLabelColor() != null && textEntry.getLabelColor().length > 0) {
            textLabelShape.draw(canvas);
        }
    }

    /**
     * 绘制阴影
     * @param canvas
     */
    public final void drawShadow(Canvas canvas) {
        // A fully transparent entry skips the shadow, including drawShadowRect.
        if (textEntry.getOpacity() == 0) return;
        shadowPaint.setAlpha(textEntry.getOpacity());
        float blurRadius = getShadowBlurRadius();
        int finalColor = getShadowColor();
        // The shadow counts as empty when both offsets and getShadowRadius() are within 0.001 of zero. In
        // that case any shadow layer is cleared.
        boolean emptyShadow = !(Math.abs(textEntry.getShadowDx()) > 0.001f) && !(Math.abs(textEntry.getShadowDy()) > 0.001f) && !(textEntry.getShadowRadius() > 0.001f);
        if (emptyShadow) {
            shadowPaint.clearShadowLayer();
        } else {
            // Both offsets are applied at a third of their stored values.
            shadowPaint.setShadowLayer(blurRadius, textEntry.getShadowDx() / 3f, textEntry.getShadowDy() / 3f, finalColor);
        }
        drawShadowRect(canvas);
    }

    /**
     * 获取阴影颜色
     * @return
     */
    private int getShadowColor() {
        int shadowColor = textEntry.getShadowColor();
        int shadowAlpha = 0x64000000;
        // A non-negative color has an alpha below 0x80, and its alpha bits are ORed with 0x64. So
        // 0x00FF0000 becomes 0x64FF0000, and 0x10FF0000 becomes 0x74FF0000.
        if (shadowColor>=0){
            shadowColor = shadowAlpha | shadowColor;
        }else {
            // A negative color (alpha 0x80 and up) has its alpha bits inverted first. Opaque
            // 0xFF123456 becomes 0x00123456 and then 0x64123456; the narrowing cast keeps the low
            // 32 bits.
            shadowColor = (int) ((long) (shadowColor ^ 0xff000000) | (long) (shadowAlpha));
        }
        return shadowColor;
    }

    /**
     * 绘制阴影矩形区域
     * @param canvas
     */
    public final void drawShadowRect(Canvas canvas) {
        // With a border, the rect reaches strokeWidth-1 past the fill, one pixel inside the
        // stroke; with the defaults it spans (46,26) to (104,74). Without a border spaceOffset is
        // -1, so the rect sits one pixel inside the fill.
        float space = textEntry.getBorderSize() > 0.001f ? strokeWidth : 0;
        float spaceOffset = space - 1f;
        RectF rect = new RectF((centerX - boxWidth) / 2f - spaceOffset
                , (centerY - boxHeight) / 2f - spaceOffset,
                (centerX + boxWidth) / 2f + spaceOffset,
                (centerY + boxHeight) / 2f + spaceOffset);
        // The radius always includes strokeWidth, even when no border is drawn.
        float r = boxHeight / 2f + strokeWidth;
        // shadowPaint has no color set, so the rect itself uses the default Paint color at the
        // entry's opacity. The stroke and fill drawn after it cover the rect, leaving only its
        // shadow visible around them.
        canvas.drawRoundRect(rect, r, r, shadowPaint);

    }

    /**
     * 绘制填充
     */
    public final void drawFill(Canvas canvas) {
        // The alpha stays on the paint when applyGradient swaps in the new shader, and it scales
        // that shader's colors.
        fillPaint.setAlpha(textEntry.getOpacity());
        applyGradient(fillPaint);
        //左上角xy，右下角xy
        RectF rect = new RectF((centerX - boxWidth) / 2f, (centerY - boxHeight) / 2f, (centerX + boxWidth) / 2f, (centerY + boxHeight) / 2f);
        float r = boxHeight / 2f;
        canvas.drawRoundRect(rect, r, r, fillPaint);
    }

    public final void applyGradient(Paint paint) {
        // A new shader is built on every fill, so a changed angle or color list takes effect on
        // the next draw.
        PointF[] pointF = computeGradientPoints(textEntry.getAngleColorGradient());
        PointF startPoint = pointF[0];
        PointF endPoint = pointF[1];

        LinearGradient fillGradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                textEntry.getTextColor(), (float[]) null, Shader.TileMode.CLAMP);
        paint.setShader(fillGradient);
    }

    /**
     * 计算渐变的开始点和终点
     * @param angle
     * @return
     */
    public final PointF[] computeGradientPoints(int angle) {
        PointF startPoint = null;
        PointF endPoint = null;
        // Each pair runs across the pill's bounds and turns counterclockwise on screen as the
        // angle grows. With the defaults, 0 runs left to right along the bottom edge, (50,70) to
        // (100,70), and 90 runs bottom to top along the right edge, (100,70) to (100,30). Only the
        // eight multiples of 45 from 0 to 315 set points; any other angle leaves both null.
        if (angle == 0) {
            startPoint = new PointF((centerX - boxWidth) / 2f, (centerY + boxHeight) / 2f);
            endPoint = new PointF((centerX + boxWidth) / 2f, (centerY + boxHeight) / 2f);
        } else if (angle == 45) {
            startPoint = new PointF((centerX - boxWidth) / 2f, (centerY + boxHeight) / 2f);
            endPoint = new PointF((centerX + boxWidth) / 2f, (centerY - boxHeight) / 2f);
        } else if (angle == 90) {
            startPoint = new PointF((centerX + boxWidth) / 2f, (centerY + boxHeight) / 2f);
            endPoint = new PointF((centerX + boxWidth) / 2f, (centerY - boxHeight) / 2f);
        } else if (angle == 135) {
            startPoint = new PointF((centerX + boxWidth) / 2f, (centerY + boxHeight) / 2f);
            endPoint = new PointF((centerX - boxWidth) / 2f, (centerY - boxHeight) / 2f);
        } else if (angle == 180) {
            startPoint = new PointF((centerX + boxWidth) / 2f, (centerY - boxHeight) / 2f);
            endPoint = new PointF((centerX - boxWidth) / 2f, (centerY - boxHeight) / 2f);
        } else if (angle == 225) {
            startPoint = new PointF((centerX + boxWidth) / 2f, (centerY - boxHeight) / 2f);
            endPoint = new PointF((centerX - boxWidth) / 2f, (centerY + boxHeight) / 2f);
        } else if (angle == 270) {
            startPoint = new PointF((centerX - boxWidth) / 2f, (centerY - boxHeight) / 2f);
            endPoint = new PointF((centerX - boxWidth) / 2f, (centerY + boxHeight) / 2f);
        } else if (angle == 315) {
            startPoint = new PointF((centerX - boxWidth) / 2f, (centerY - boxHeight) / 2f);
            endPoint = new PointF((centerX + boxWidth) / 2f, (centerY + boxHeight) / 2f);
        }
        return new PointF[]{startPoint, endPoint};
    }


    public final void drawStroke(Canvas canvas) {
        strokePaint.setAlpha(textEntry.getOpacity());
        // Grows the fill rect by strokeWidth on each side and the radius by the same amount, so
        // the ring around the fill is even; the defaults give (45,25) to (105,75) with radius 25.
        RectF rect = new RectF((centerX - boxWidth) / 2f - strokeWidth, (centerY - boxHeight) / 2f - strokeWidth, (centerX + boxWidth) / 2f + strokeWidth, (centerY + boxHeight) / 2f + strokeWidth);
        float r = boxHeight / 2f + strokeWidth;
        canvas.drawRoundRect(rect, r, r, strokePaint);

    }

    public final float getShadowBlurRadius() {
        float shadowRadius = textEntry.getBorderSize() / StickerTextUtils.getDefaultPadding(getContext()) + textEntry.getShadowRadius() + StickerTextUtils.getDefaultScale();
        return shadowRadius;
    }
}
