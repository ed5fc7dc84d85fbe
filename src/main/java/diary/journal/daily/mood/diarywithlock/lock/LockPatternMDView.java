/*
 * Draws a 3x3 pattern-lock grid and turns touch gestures into an ordered list of cell indices from
 * 0 to 8. initFromAttributes reads styling, builds the nine cells and sets up the paints.
 * onMeasure forces a square size and places the cells through layoutCells. onTouchEvent adds cells
 * under the finger through addTouchedCells, which also fills in a skipped middle cell. onDraw
 * renders the grid, the connections and a live line to the finger. StatusListener reports start,
 * each touched cell, drawing-state changes and the finished index list.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.ViewUtils;

public class LockPatternMDView extends View {

    /**
     * Scratch rotation shared by drawArrow and drawArrowHead; each call resets it before use, so
     * its state never carries between calls.
     */
    public Matrix matrix = new Matrix();

    /**
     * Written by drawArrow on each segment it draws; drawArrowHead uses same-named locals and
     * leaves these untouched.
     */
    public float arrowTipX;
    public float arrowTipY;
    public float arrowLeftX;
    public float arrowLeftY;
    public float arrowRightX;
    public float arrowRightY;

    /**
     * In drawArrowHead, how far beyond the last cell's centre the chevron's point sits.
     */
    public float arrowLength = ViewUtils.dpToPxInt(2);

    private int mMarginGap = ViewUtils.dpToPxInt(8);

    /**
     * Filled in index order 0 to 8 by initFromAttributes, so cells.get(i).index == i; getMidIndex
     * lookups and setData depend on that.
     */
    public List<IndexedPoint> cells = new ArrayList<>();
    /**
     * Cells in the order they were joined, middle cells included; getConnectList turns this into
     * the reported pattern.
     */
    public List<IndexedPoint> selectedCells = new ArrayList<>();

    public Path connectPath = new Path();
    public Paint linePaint = new Paint();


    public Paint selectedDotPaint = new Paint();
    public Paint arrowPaint = new Paint();
    public Paint normalDotPaint = new Paint();
    public Paint ghostDotPaint = new Paint();

    public Paint ringPaint = new Paint();

    // 线宽 dp
    public int lineWidth = ViewUtils.dpToPxInt(2);
    // 各点半径 dp
    public float dotRadius = (int) ViewUtils.dpToPxInt(10);
    // 外圆半径 dp
    public float outerRadius = (int) ViewUtils.dpToPxInt(30);

    // 触摸半径 dp
    public float hitRadius = ViewUtils.dpToPxInt(40);

    public float ringStrokeWidth = ViewUtils.dpToPxInt(1);

    // 触摸点
    public PointF touchPoint = new PointF();
    // 是否正在绘制
    public boolean isDrawing = false;

    public boolean showDots = true;

    /**
     * Selects the halo drawn behind each cell in onDraw: 1 fills every cell, 2 rings every cell, 3
     * fills only highlighted cells, 4 rings only highlighted cells, and any other value draws no
     * halo.
     */
    public int displayMode = 3;

    public boolean showArrows = false;
    public boolean showLines = true;
    public boolean touchEnabled = true;

    public StatusListener listener;
    /**
     * Pixel shifts used only when miniWindow or compact is set: offsetX lifts rows upward and
     * offsetY pulls the outer columns inward; adjustForWindow sets them.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean miniWindow = false;
    private boolean compact = false;


    public LockPatternMDView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public LockPatternMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public void setEnableMultiWindow(boolean miniWindow) {
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }


    /**
     * Spreads the width into three equal slots that are each 2 * dotR wider than one pattern slot.
     * With width 600 and dotR 10, size is (600 - 60) / 3 = 180, and the centres are 100, 300 and
     * 500, leaving 100 at each edge. Rows reuse the column values, so the grid is square.
     */
    private void layoutCells() {
        float dotR = dotRadius;
        // 图案大小
        float size = (getMeasuredWidth() - 6 * dotR) / 3;

        float gap = dotR * 2;

        float x0 = size / 2 + dotR;
        float x1 = x0 + size + gap;
        float x2 = size + x1 + gap;

        float y0 = x0;
        float y1 = x1;
        float y2 = x2;


        // In mini or compact mode, row 1 moves up by offsetX and columns 0 and 2 move inward by
        // offsetY.
        int circlePadding = (miniWindow || compact) ? offsetX : 0;
        int circlePadding2 = (miniWindow || compact) ? offsetY : 0;

        for (IndexedPoint cell: cells) {
            int index = cell.index;

            // Cells arrive in index order, so circlePadding grows once more on reaching cell 6 and
            // keeps that value for 7 and 8. As a result, the bottom row moves up by 2 * offsetX.
            if ((miniWindow || compact) && index == 6) {
                circlePadding += offsetX; // 多加一次
            }

            if (index == 0) {
                cell.set(circlePadding2 + x0, y0);
            } else if (index == 1) {
                cell.set(x1, y0);
            } else if (index == 2) {
                cell.set(x2 - circlePadding2, y0);
            } else if (index == 3) {
                cell.set(circlePadding2 + x0, y1 - circlePadding);
            } else if (index == 4) {
                cell.set(x1, y1 - circlePadding);
            } else if (index == 5) {
                cell.set(x2 - circlePadding2, y1 - circlePadding);
            } else if (index == 6) {
                cell.set(circlePadding2 + x0, y2 - circlePadding);
            } else if (index == 7) {
                cell.set(x1, y2 - circlePadding);
            } else if (index == 8) {
                cell.set(x2 - circlePadding2, y2 - circlePadding);
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Per cell, the optional halo (outerRadius) is drawn first and the dot (dotRadius) on top.
        // Highlighted dots use the solid selected paint.
        for (IndexedPoint cell: cells) {
            switch (displayMode) {
                case 1:
                    canvas.drawCircle(cell.x, cell.y, outerRadius, ghostDotPaint);
                    break;
                case 2:
                    canvas.drawCircle(cell.x, cell.y, outerRadius, ringPaint);
                    break;
                case 3:
                    if (cell.highlighted) {
                        canvas.drawCircle(cell.x, cell.y, outerRadius, ghostDotPaint);
                    }
                    break;
                case 4:
                    if (cell.highlighted) {
                        canvas.drawCircle(cell.x, cell.y, outerRadius, ringPaint);
                    }
                    break;
            }

            if (showDots) {
                canvas.drawCircle(cell.x, cell.y, dotRadius, (cell.highlighted) ? selectedDotPaint : normalDotPaint);
            }
        }

        // draw line
        if (showLines && selectedCells.size() > 0) {
            // Arrow mode draws the rounded connecting path plus a triangle on each segment.
            // Otherwise each pair of consecutive cells is joined by a straight line.
            if (showArrows) {
                buildSmoothPath(selectedCells, connectPath);
                canvas.drawPath(connectPath, linePaint);
            }

            IndexedPoint previousCell = null;
            for (int i = 0; i < selectedCells.size(); ++i) {
                IndexedPoint cell = selectedCells.get(i);
                if (previousCell == null) {
                    if (showArrows) {
                        // 绘制起始圆
                        canvas.drawCircle(cell.x, cell.y, dotRadius, selectedDotPaint);
                    }
                } else {
                    if (showArrows) {
                        drawArrow(canvas, previousCell, cell);

                        // The chevron on the final cell is drawn only once, on the last segment.
                        if (i == selectedCells.size() - 1) {
                            // 最后一个
                            drawArrowHead(canvas, previousCell, cell);
                        }
                    } else {
                        // draw line
                        canvas.drawLine(previousCell.x, previousCell.y, cell.x, cell.y, linePaint);
                    }
                }

                previousCell = cell;
            }

            // While the finger is down, a rubber-band line runs from the last joined cell to the
            // current touch point.
            if (previousCell != null && showLines) {
                if (isDrawing) {
                    // draw dynamic line if drawing
                    canvas.drawLine(previousCell.x, previousCell.y, touchPoint.x, touchPoint.y, linePaint);
                }
            }
        }
    }

    public final void notifyDrawing(boolean isDrawing) {
        if (listener != null) {
            listener.onDrawingChanged(isDrawing);
        }
    }

    public final void notifyComplete() {
        if (listener != null) {
            listener.onPatternComplete(getConnectList());
        }
    }



    /**
     * Draws a chevron at the final cell that points along the direction of travel. One point lies
     * arrowLength from the cell toward the previous cell and is then rotated 180° about the cell,
     * which puts it arrowLength past the centre. The tip point lies diffWithPadding from the
     * centre back toward the previous cell and is rotated ±45° about the centre to give the two
     * arm ends. Lines from both arm ends to the forward point form the head.
     */
    public final void drawArrowHead(Canvas canvas, IndexedPoint previousCell, IndexedPoint cell) {
        // Halfway between the dot edge and the halo edge; with outerRadius 30 and dotRadius 10 it
        // is 20.
        float circleR = (outerRadius - dotRadius) / 2 + dotRadius;   // 圆半径

        // 处于靠近圆心位置
        float padding = lineWidth * 3.0f / 2.0f;
        float diffWithPadding = circleR - padding;

        // 圆心到圆心的长度
        float distance = (float) distance(cell, previousCell);  // 靠近圆心
        float temp = arrowLength / distance;
        float arrowCircleX = lerp(cell.x, previousCell.x, temp);
        float arrowCircleY = lerp(cell.y, previousCell.y, temp);

        float t = diffWithPadding / distance;
        float arrowTipX = lerp(cell.x, previousCell.x, t);
        float arrowTipY = lerp(cell.y, previousCell.y, t);

        // 旋转180度
        mapPoints[0] = arrowCircleX;
        mapPoints[1] = arrowCircleY;
        matrix.reset();
        matrix.setRotate(180f, cell.x, cell.y);
        matrix.mapPoints(mapPoints);

        float arrowBottomLeftX = mapPoints[0];
        float arrowBottomLeftY = mapPoints[1];

        mapPoints[0] = arrowTipX;
        mapPoints[1] = arrowTipY;

        matrix.reset();
        matrix.setRotate(-45f, cell.x, cell.y);
        matrix.mapPoints(mapPoints);

        float arrowLeftX2 = mapPoints[0];
        float arrowLeftY2 = mapPoints[1];

        mapPoints[0] = arrowTipX;
        mapPoints[1] = arrowTipY;

        matrix.reset();
        matrix.setRotate(45f, cell.x, cell.y);
        matrix.mapPoints(mapPoints);

        float arrowRightX2 = mapPoints[0];
        float arrowRightY2 = mapPoints[1];

        canvas.drawLine(arrowLeftX2, arrowLeftY2, arrowBottomLeftX, arrowBottomLeftY, linePaint);
        canvas.drawLine(arrowRightX2, arrowRightY2, arrowBottomLeftX, arrowBottomLeftY, linePaint);

    }

    /**
     * 绘制箭头
     */
    public final void drawArrow(Canvas canvas, IndexedPoint prevCell, IndexedPoint curCell) {

        float circleR = (outerRadius - dotRadius) / 2 + dotRadius;   // 圆半径

        float padding = lineWidth * 2 / 2;
        float diffWithPadding = circleR - padding;

        float distance = (float) distance(prevCell, curCell);  // 靠近圆心
        float t = diffWithPadding / distance;
        float arrowCircleX = lerp(prevCell.x, curCell.x, t);
        float arrowCircleY = lerp(prevCell.y, curCell.y, t);

        float temp = (diffWithPadding + lineWidth * 2) / distance;
        arrowTipX = lerp(prevCell.x, curCell.x, temp);
        arrowTipY = lerp(prevCell.y, curCell.y, temp);

        // 具体上半部分点在箭头平面的投影点
        // 旋转 90度
        matrix.reset();
        matrix.setRotate(90f, arrowCircleX, arrowCircleY);

        mapPoints[0] = arrowTipX;
        mapPoints[1] = arrowTipY;

        matrix.mapPoints(mapPoints);

        arrowLeftX = mapPoints[0];
        arrowLeftY = mapPoints[1];

        matrix.reset();
        matrix.setRotate(-90f, arrowCircleX, arrowCircleY);
        mapPoints[0] = arrowTipX;
        mapPoints[1] = arrowTipY;

        matrix.mapPoints(mapPoints);

        arrowRightX = mapPoints[0];
        arrowRightY = mapPoints[1];


        arrowPath.rewind();

        arrowPath.moveTo(arrowTipX, arrowTipY);
        arrowPath.lineTo(arrowLeftX, arrowLeftY);
        arrowPath.lineTo(arrowRightX, arrowRightY);
        arrowPath.lineTo(arrowTipX, arrowTipY);

        canvas.drawPath(arrowPath, arrowPaint);

    }

    /**
     * Two-element buffer reused in place by Matrix.mapPoints for each point that is rotated.
     */
    public float[] mapPoints = new float[] {0f, 0f};
    public Path arrowPath = new Path();

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec for both dimensions makes the view square. layoutCells must
        // then run after super.onMeasure, because it reads getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        layoutCells();

        if (miniWindow || compact) {
            // In the reduced modes the height becomes cell 7's y plus cell 0's y, which leaves the
            // top margin again below the lifted bottom row.
            int height = resolveSize((int) cells.get(7).y + (int) cells.get(0).y, heightMeasureSpec);
            int width = resolveSize(getMeasuredWidth(), widthMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Resets both the ordered selection and every highlight flag; the two must stay in step,
     * because addTouchedCells skips highlighted cells.
     */
    public void clearPattern() {
        selectedCells.clear();
        for (IndexedPoint cell: cells) {
            cell.highlighted = false;
        }

        invalidate();
    }

    // <editor-fold desc="触摸处理">
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }

        touchPoint.set(event.getX(), event.getY());

        // ACTION_DOWN has no break, so it clears the old pattern and then runs the ACTION_MOVE
        // code too. This lets the first touched cell be picked up at once. Every other action,
        // such as UP or CANCEL, ends drawing and reports the completed list.
        switch (event.getAction()) {
            default:
                isDrawing = false;
                notifyDrawing(false);
                notifyComplete();
                break;
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                notifyDrawing(false);
                if (listener != null) {
                    listener.onPatternStart();
                }
            case MotionEvent.ACTION_MOVE:
                addTouchedCells();

                isDrawing = true;
        }

        invalidate();
        return true;
    }

    /**
     * Checks every unselected cell against the touch point, in index order, and selects each one
     * that lies within hitRadius. If the jump from the last selected cell passes straight over an
     * unselected middle cell, that cell is added first. The middle cell gets no onCellAdded
     * callback; only the touched cell does.
     */
    public final void addTouchedCells() {
        for (IndexedPoint cell: cells) {
            if (cell.highlighted) continue;

            if (distance(cell, touchPoint) < hitRadius) {
                cell.highlighted = true;
                notifyDrawing(true);

                if (selectedCells.size() > 0) {
                    IndexedPoint prevCell = selectedCells.get(selectedCells.size() - 1);
                    int midIndex = getMidIndex(prevCell.index, cell.index);

                    // getMidIndex returns -1 for jumps that pass over no cell, so this check
                    // leaves those jumps alone.
                    if (midIndex > 0 && midIndex < cells.size()) {
                        IndexedPoint midCell = cells.get(midIndex);
                        if (!midCell.highlighted) {
                            midCell.highlighted = true;
                            selectedCells.add(midCell);
                        }
                    }
                }

                selectedCells.add(cell);

                if (listener != null) {
                    listener.onCellAdded(cell);
                }
            }
        }
    }

    /**
     * Returns the cell lying exactly between a and b on a row, column or diagonal of the 0-8 grid,
     * in either order. For example, 0 and 8 gives 4 and 6 and8 gives 7. Any adjacent or
     * knight-style pair gives -1.
     */
    public int getMidIndex(int a, int b) {
        if ((a == 0 && b == 2) || (a == 2 && b == 0)) {
            return 1;
        } else if ((a == 0 && b == 6) || (a == 6 && b == 0)) {
            return 3;
        } else if ((a == 0 && b == 8) || (a == 8 && b == 0)) {
            return 4;
        } else if ((a == 1 && b == 7) || (a == 7 && b == 1)) {
            return 4;
        } else if ((a == 2 && b == 8) || (a == 8 && b == 2)) {
            return 5;
        } else if ((a == 2 && b == 6) || (a == 6 && b == 2)) {
            return 4;
        } else if ((a == 3 && b == 5) || (a == 5 && b == 3)) {
            return 4;
        } else if ((a == 6 && b == 8)|| (a == 8 && b == 6)) {
            return 7;
        }

        return -1;
    }
    // </editor-fold>

    /**
     * 获取绘制的类型列表
     */
    public List<Integer> getConnectList() {
        // Returns a new list each time, so callers can keep it after the pattern is cleared.
        List<Integer> list = new ArrayList<>();

        for (IndexedPoint cell: selectedCells) {
            list.add(cell.index);
        }

        return list;
    }

    /**
     * Restores a pattern from indices without calling the listener. Each value must be in the
     * range 0 to 8, or cells.get throws. Values are taken exactly as given, so middle cells are
     * not filled in and repeated indices are added again.
     */
    public void setData(List<Integer> values) {
        selectedCells.clear();
        for (IndexedPoint cell: cells) {
            cell.highlighted = false;
        }

        for (int i: values) {
            IndexedPoint cell = cells.get(i);
            cell.highlighted = true;
            selectedCells.add(cell);
        }

        invalidate();
    }

    // <editor-fold desc="attrs">
    public final void initFromAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their position in R.styleable.LockPatternView, so these numbers
        // must match the order of that styleable. Each field's current value acts as the default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        touchEnabled = a.getBoolean(1, touchEnabled);
        showLines = a.getBoolean(2, showLines);
        showArrows = a.getBoolean(0, showArrows);
        showDots = a.getBoolean(3, showDots);

        displayMode = a.getInt(6, displayMode);

        // getDimensionPixelOffset truncates to whole pixels, which is why the float radii are cast
        // to int for their defaults.
        lineWidth = a.getDimensionPixelOffset(4, lineWidth);
        dotRadius = a.getDimensionPixelOffset(5, (int)dotRadius);
        outerRadius = a.getDimensionPixelOffset(7, (int)outerRadius);
        ringStrokeWidth = a.getDimensionPixelOffset(8, (int)ringStrokeWidth);

        a.recycle();

        // The paints below are configured after the attributes are read, so stroke widths reflect
        // any XML overrides.
        cells.clear();
        cells.add(new IndexedPoint(0));
        cells.add(new IndexedPoint(1));
        cells.add(new IndexedPoint(2));
        cells.add(new IndexedPoint(3));
        cells.add(new IndexedPoint(4));
        cells.add(new IndexedPoint(5));
        cells.add(new IndexedPoint(6));
        cells.add(new IndexedPoint(7));
        cells.add(new IndexedPoint(8));

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.WHITE);

        normalDotPaint.setAntiAlias(true);
        normalDotPaint.setStyle(Paint.Style.FILL);
        normalDotPaint.setColor(Color.parseColor("#66FFFFFF"));

        selectedDotPaint.setAntiAlias(true);
        selectedDotPaint.setStyle(Paint.Style.FILL);
        selectedDotPaint.setColor(Color.WHITE);

        ghostDotPaint.setAntiAlias(true);
        ghostDotPaint.setStyle(Paint.Style.FILL);
        ghostDotPaint.setColor(Color.parseColor("#1AFFFFFF"));

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setColor(Color.parseColor("#1AFFFFFF"));

        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.parseColor("#CCFFFFFF"));
    }
    // </editor-fold>

    // <editor-fold desc="utils">
    public float lerp(float s, float e, float p) {
        // Linear interpolation: p = 0 gives s and p = 1 gives e. Callers pass a distance divided
        // by the segment length to find a point at that distance from s.
        return (e - s) * p + s;
    }

    /**
     * Builds a polyline through the points with each interior corner rounded. The path reaches a
     * point pt before the corner along the incoming segment, curves to a point pt after it along
     * the outgoing segment, and keeps the turn inside the cell's halo. With fewer than two points
     * the path is only rewound and stays empty.
     */
    public final void buildSmoothPath(List<IndexedPoint> points, Path path) {
        path.rewind();

        if (points.size() > 1) {

            IndexedPoint previousPoint;
            IndexedPoint nextPoint;
            IndexedPoint currentPoint;

            previousPoint = points.get(0);

            float midPointLength = (outerRadius - dotRadius) / 2 + dotRadius;   // 圆半径

            // lineWidth * 2 / 2 uses integer arithmetic and equals lineWidth.
            float pt = midPointLength - lineWidth * 2 / 2;


            path.moveTo(previousPoint.x, previousPoint.y);

            for (int i = 1; i < points.size(); i++) {
                currentPoint = points.get(i);

                if (i < points.size() - 1) {
                    nextPoint = points.get(i + 1);
                } else {
                    // 最后一个点
                    path.lineTo(currentPoint.x, currentPoint.y);
                    break;
                }

                float prevDistance = (float) distance(currentPoint, previousPoint);

                float previousPercent = pt / prevDistance;
                float translateFromX = lerp(currentPoint.x, previousPoint.x, previousPercent);
                float translateFromY = lerp(currentPoint.y, previousPoint.y, previousPercent);

                float nextDistance = (float) distance(nextPoint, currentPoint);
                float nextPercent = pt / nextDistance;
                // 移向下一个点
                float translateToX = lerp(currentPoint.x, nextPoint.x, nextPercent);
                float translateToY = lerp(currentPoint.y, nextPoint.y, nextPercent);

                path.lineTo(translateFromX, translateFromY);

                // Both control points lie on the corner, so the curve bends toward the cell centre
                // without passing through it.
                path.cubicTo(translateFromX, translateFromY, currentPoint.x, currentPoint.y,
                        translateToX, translateToY);

                path.lineTo(translateToX, translateToY);
                previousPoint = currentPoint;
            }
        }
    }

    /**
     * Euclidean distance; because IndexedPoint is passed here, it must be a PointF subtype.
     */
    public final double distance(PointF pt1, PointF pt2) {
        float deltaX = (pt2.x - pt1.x);
        float deltaY = (pt2.y - pt1.y);
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }
    // </editor-fold>

    public interface StatusListener {
        void onPatternStart();

        void onPatternComplete(List<Integer> list);

        void onCellAdded(IndexedPoint cell);

        void onDrawingChanged(boolean drawing);
    }

    /**
     * Sets the offsets to 70/30 when the screen is under 600 dp tall, and forces small-window mode
     * in that case. Otherwise, if compact is set, it uses 60/20. miniWindow only ever changes from
     * false to true here; once set, this method never clears it.
     */
    public void adjustForWindow() {
        boolean isSmallWindow = getResources().getBoolean(R.bool.is_mini_window);
        MainMDActivity.pxToDp(getResources().getDisplayMetrics().widthPixels, getContext());
        float screenHeightDp = MainMDActivity.pxToDp(getResources().getDisplayMetrics().heightPixels, getContext());

        if (screenHeightDp < 600.0f && offsetX < 70) {
            offsetX = 70;
            offsetY = 30;
            isSmallWindow = true;
        } else if (compact) {
            offsetX = 60;
            offsetY = 20;
        }

        if (miniWindow != isSmallWindow) {
            if (!miniWindow) {
                miniWindow = isSmallWindow;
                invalidate();
            }
        }
    }

}
