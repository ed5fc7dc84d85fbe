package paint.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Stamps a brush bitmap along a smoothed curve into its own offscreen bitmap. draw() then copies
 * that bitmap onto the target canvas.
 */
public class BitmapBrush implements CanvasPainter {


    public Bitmap bitmap;


    /***
     * 起点
     */
    public TouchPoint start  = new TouchPoint();
    /***
     * 终点
     */
    public TouchPoint end = new TouchPoint();
    /***
     * 中点
     */
    public TouchPoint mid = new TouchPoint();
    /***
     * 平滑画笔圆心点
     */
    public TouchPoint smoothed = new TouchPoint();
    /***
     * 上一个绘制点，相邻两个绘制点的距离须大于位图宽度的1/8，否则跳过
     */
    public TouchPoint anchor = new TouchPoint();

    public TouchPoint prev = new TouchPoint();
    public TouchPoint next = new TouchPoint();
    /***
     * 画笔平滑度，随着移动速度，不断增长粗或者细，移动的越快越细
     */
    public float smoothing = 0.5f;
    public float lastWidth = 0;
    /***
     * 是否根据移动速度计算笔画宽度
     */
    public boolean useSpeedWidth = false;

    /**
     * -1 means not yet initialised; the first drawSegment call replaces it.
     */
    public float width =-1f;
    public Matrix matrix = new Matrix();

    public Paint paint;
    public Canvas canvas;

    public BitmapBrush(){

    }

    /**
     * Create a drawing engine with given paint,
     *
     * @param paint Paint used to draw on canvas.
     */
    public BitmapBrush(Paint paint) {
        // The paint is copied here, unlike setPaint, which keeps the caller's object.
        this.paint = new Paint(paint);
    }



    @Override
    public void draw(Canvas canvas1) {
        // Android throws when drawing a recycled bitmap, so it is skipped.
        if (bitmap != null && bitmap.isRecycled()==false){
            canvas1.drawBitmap(bitmap,0,0,paint);
        }
    }

    /**
     * Example: lerp(10, 20, 0.25) = 12.5.
     */
    public float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    /**
     * Get the stroke width for the next point to draw from the paint's stroke width,
     *
     * @param paint Paint whose stroke width is used.
     * @param width  Value subtracted from the paint's stroke width.
     * @return New width for next point to draw, at least 1.
     */
    public final float strokeWidthFor(Paint paint, float width) {
        // Example: stroke width 12 with width 15 gives -3, which is clamped to 1.
        float result = paint.getStrokeWidth() - width;
        if (result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Puts every tracking point at (x, y), so the next segment starts there instead of joining the
     * previous stroke.
     */
    public void updatePoints(float x,float y,long time){
        start.setPosition(x,y,time);
        end.setPosition(x,y,time);
        mid.setPosition(x,y,time);
        smoothed.setPosition(x,y,time);
        anchor.setPosition(x,y,time);
    }

    /**
     * Draws into the brush's own bitmap, which is created at bgWidth by bgHeight only if none
     * exists yet.
     */
    public void drawAt(float x,float y,long t,Bitmap bt,int bgWidth,int bgHeight){
        Canvas dstCanvas = getCanvas(bgWidth,bgHeight);
        drawBitmapAt(dstCanvas,x,y,t,bt);
    }

    public final void resizeBitmap(int w,int h){
        // The old bitmap and its contents are discarded.
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        // Bitmap.createBitmap throws unless w and h are positive.
        bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void drawBitmapAt(Canvas dstCanvas,float x, float y,long t,Bitmap drawBitmap){
        smoothed.setPosition(x,y,t);
        drawSegment(dstCanvas,drawBitmap,smoothed);
    }

    /**
     * Add next point to the engine, and draw in the given canvas.
     * @param point Point come from touch event.
     */
    public void drawSegment(Canvas dstCanvas,Bitmap bm, TouchPoint point) {
        //首次使用时初始化笔画宽度
        if(width  == -1) width = lastWidth  = strokeWidthFor(this.paint,0f);
        //将mid写入start
        start.copyFrom(mid);
        //将end写入mid
        mid.copyFrom(end);
        //将触点状态更新到end
        end.setPosition(1f * point.x - 4, 1f * point.y -1, point.time);
        //计算笔画宽度
        float nexWhit=0;
        // Example with smoothing 0.5: speed 4 and lastWidth 2 give 3. That value is subtracted
        // from the stroke width, so faster strokes are thinner.
        if (useSpeedWidth){
            //平滑程度，移动越快，笔画宽度越细,速度越慢，笔画宽度越宽
            float speedWidth = end.speedFrom(mid) * smoothing + (1 - smoothing) * lastWidth;
            nexWhit = strokeWidthFor(this.paint,speedWidth);
            lastWidth = speedWidth;
        }else{
            nexWhit = strokeWidthFor(this.paint,0f);

        }

        //计算上一个点和mid的中点
        midpointInto(prev, start, mid);
        //计算next点，mid点和end的中点
        midpointInto(next, mid, end);
        //draw by prev <-> mid <-> next
        strokeSegment(dstCanvas,bm,prev,mid,next,this.paint,width,nexWhit);
        // This segment's end width becomes the next segment's start width, so widths join without
        // a step.
        width = nexWhit;
    }

    /**
     * Stamp the bitmap along the curve prev -> mid -> next into the given canvas.
     *
     * @param dstCanvas Target canvas to be drawn.
     */
    public void strokeSegment(Canvas dstCanvas,Bitmap bm, TouchPoint prev, TouchPoint mid, TouchPoint next, Paint paint, float strokeWidth, float nextStrokeWidth) {
        // Samples a quadratic Bezier curve from prev to next with mid as the control point, in t
        // steps of 0.01.
        float strokeWidthDelta = nextStrokeWidth - strokeWidth;


        float baseStrokeWidth = paint.getStrokeWidth();
        float accuracy = 0.01f;
        float bmWidth = bm.getWidth();
        float bmHeight = bm.getHeight();

        float delta = bmWidth/8;
        // Example: a 40px-wide bitmap stamps at least 5px apart. Bitmaps narrower than 4px use
        // 0.5.
        if (delta<0.5f) delta = 0.5f;

        for (float t = 0.0f; t < 1.0f; t += accuracy) {
            //计算第一个点，prev和mid的中间点比例
            float xa = lerp(prev.x, mid.x, t);
            float ya = lerp(prev.y, mid.y, t);
            //计算第二个点，mid和next的中间点比例
            float xb = lerp(mid.x, next.x, t);
            float yb = lerp(mid.y, next.y, t);
            //计算切分后优化的中间点
            float x = lerp(xa, xb, t);
            float y = lerp(ya, yb, t);
            //在两个宽度之间插值笔触宽度
            float currentWidth = strokeWidthDelta * t + strokeWidth;

            paint.setStrokeWidth(currentWidth);

            // At t == 0 the point equals the previous segment's end point. Stamps closer than
            // delta to the last stamp are skipped to avoid overdraw.
            if (t==0 || anchor.distanceToCoords(x,y)<=delta){
                continue;
            }else{
                anchor.setPosition(x,y,0);
            }

            // Sizes the stamp so its width equals currentWidth.
            float scale = currentWidth / bm.getWidth();//实际尺寸
            matrix.reset();
            int degrees = (int) (Math.random() * 360);
            // Random rotation about the bitmap centre, applied before scaling.
            matrix.postRotate(degrees,bmWidth/2,bmHeight/2);
            matrix.postScale(scale,scale);
            // Both axes are offset by half the scaled width. Example: a 40px bitmap at width 10
            // has scale 0.25 and is shifted by 5.
            scale = scale * bmWidth /2;
            matrix.postTranslate(x-scale,y-scale);
            dstCanvas.drawBitmap(bm,matrix,paint);//按矩阵绘制位图
        }
        paint.setStrokeWidth(baseStrokeWidth);
    }


    /**
     * 更换绘笔
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Write the average point of prev and next point into target, often be used
     * to calculate mid point.
     *
     * @param target Will write with average point.
     * @param prev   First point.
     * @param next   Second point.
     */
    public final void midpointInto(TouchPoint target, TouchPoint prev, TouchPoint next) {
        // Example: (0,0,t=100) and (10,4,t=200) give (5,2,t=150).
        target.setPosition((prev.x + next.x) / 2, (prev.y + next.y) / 2, (prev.time + next.time) / 2);
    }

    public Canvas getCanvas(int defaultWidth,int defaultHeight) {
        // Sizes are used only on first creation; later calls ignore them.
        if (canvas == null)resizeBitmap(defaultWidth,defaultHeight);
        return canvas;
    }

    public void resize(int bgWidth,int bgHeight){
        resizeBitmap(bgWidth,bgHeight);
    }
}
