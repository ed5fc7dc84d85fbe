/*
 * Hosts one child rotated by angle degrees around the layout's centre. onMeasure sizes the layout
 * to the child's rotated bounding box. onLayout centres the child, builds the forward and inverse
 * rotation matrices and applies the angle to the child with setRotation. When the child is a
 * DiaryMDImageView, onDraw also paints it through drawInRect on a rotated canvas. In right-to-left
 * layouts getAngleRotate negates the angle for drawing and layout, while onMeasure uses the raw
 * angle. setAngle marks the matrices stale and requests a new layout and draw.
 */
package diary.journal.daily.mood.diarywithlock.view;

import layout.GridUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import diary.journal.daily.mood.diarywithlock.R;

public class RotateMDLayout extends ViewGroup {
    /**
     * 旋转角度
     */
    private float angle;
    /**
     * 旋转的Matrix
     */
    private final Matrix rotateMatrix = new Matrix();
    /**
     * Rotated layout rectangle rounded to whole pixels in onLayout.
     */
    private final Rect bounds = new Rect();
    private final RectF layoutRect = new RectF();
    private final RectF rotatedRect = new RectF();
    /**
     * Touch coordinates as received; mappedTouch holds the same point rotated back by the inverse
     * matrix.
     */
    private final float[] touchPoint = new float[2];
    private final float[] mappedTouch = new float[2];
    /**
     * Set by setAngle so the next onLayout rebuilds the matrices even when the size has not
     * changed.
     */
    private boolean needsLayout = true;
    private final float[] viewCenter = new float[2];
    private final float[] layoutCenter = new float[2];
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Child size captured on the first layout that has a child; later changes to the child's size
     * do not update it.
     */
    private RectF viewBounds;
    /**
     * Captured from the first child in onLayout when that child is a DiaryMDImageView; from then
     * on onDraw paints it too.
     */
    DiaryMDImageView imageView;

    public RotateMDLayout(Context context) {
        this(context, null);
    }

    public RotateMDLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateMDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RotateLayout);
        // Angle read in whole degrees from the first RotateLayout attribute, with a default of 0.
        angle = ta.getInt(0, 0);
        ta.recycle();
        // Enables onDraw for this ViewGroup
        setWillNotDraw(false);
    }

    private Double getAngleRadians() {
        return ((angle * Math.PI) / 180) ;
    }

    public static Double degreesToRadians(float angleDeg) {
        return (angleDeg * Math.PI) / 180;
    }

    private float getAngleRotate() {
        // Mirrors the rotation direction in right-to-left layouts, so 30 becomes -30.
        if (GridUtils.isLayoutRtl(getResources())) {
            return -angle;
        }
        return angle;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchPoint[0] = ev.getX();
        touchPoint[1] = ev.getY();
        inverseMatrix.mapPoints(mappedTouch, touchPoint);
        boolean ret = false;
        // A NullPointerException raised while dispatching to children is swallowed, and the event
        // is reported as not handled.
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (NullPointerException ex) {
        }
        return ret;
    }

    public float getAngle() {
        return this.angle;
    }

    public View getView() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        } else {
            return null;
        }
    }

    @Override
    public void onDescendantInvalidated(@NonNull View child, @NonNull View target) {
        // Redraws this layout whenever anything below it changes, because onDraw paints the image
        // itself.
        invalidate();
        super.onDescendantInvalidated(child, target);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageView != null) {
            canvas.save();
            // Rotates about the same centre the matrices in onLayout use.
            canvas.rotate(getAngleRotate(), getWidth() / 2f, getHeight() / 2f);
            imageView.drawInRect(canvas, layoutRect);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        // The matrices depend only on size and angle, so they are rebuilt only after a size change
        // or a call to setAngle.
        if (needsLayout || changed) {
            layoutRect.set(0, 0, w, h);

            layoutCenter[0] = layoutRect.centerX();
            layoutCenter[1] = layoutRect.centerY();

            RectF rotated = rotatedRect;
            rotateMatrix.setRotate(getAngleRotate(), layoutRect.centerX(), layoutRect.centerY());
            inverseMatrix.setRotate(-getAngleRotate(), layoutRect.centerX(), layoutRect.centerY());
            rotateMatrix.mapRect(rotated, layoutRect);
            rotated.round(bounds);

            needsLayout = false;
        }

        View v = getView();
        if (v != null) {
            if (viewBounds == null) {
                viewBounds = new RectF();
                viewBounds.set(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

                viewCenter[0] = viewBounds.centerX();
                viewCenter[1] = viewBounds.centerY();
            }

            if (v instanceof DiaryMDImageView && imageView == null) {
                imageView = (DiaryMDImageView) v;
            }

            // Centres the child. Example: a layout 400 wide and a child 300 wide give childL = 50
            // and childR = 350.
            int childL = (w - v.getMeasuredWidth()) / 2;
            int childT = (h - v.getMeasuredHeight()) / 2;
            int childR = childL + v.getMeasuredWidth();
            int childB = childT + v.getMeasuredHeight();

            v.layout(childL, childT, childR, childB);
            if (imageView != null) {
                imageView.setRotation(getAngleRotate());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View v = getView();
        if (v != null) {
            int wMode;
            int measuredHeight;
            // Math.abs(angle % 180) folds 90, -90 and 270 into 90, and 0, 180 and -180 into 0. A
            // quarter turn swaps the axes, so the child is measured with the height spec as its
            // width spec, and the layout's width comes from the child's height.
            if (Math.abs(angle % 180) == 90) {
                wMode = widthMeasureSpec;
                // Base our width measurement on the child's height.
                // Do a pre-measure to pre-compute our size.
                measureChild(v, heightMeasureSpec, wMode);
                wMode = resolveSize(v.getMeasuredHeight(), wMode);
                measuredHeight = v.getMeasuredWidth();
            } else if (Math.abs(angle % 180) == 0) {
                // Do a pre-measure to pre-compute our height.
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
                wMode = resolveSize(v.getMeasuredWidth(), widthMeasureSpec);
                measuredHeight = v.getMeasuredHeight();
            } else {
                // Diagonal rotation: need more advanced calculations.
                // Do a pre-measure to pre-compute our size.
                measureChild(v, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Bounding box of a w x h child turned by the angle, measured without limits:
                // w|cos| + h|sin| wide. Example: 200 x 100 at 45 degrees gives 141.42 + 70.71 =
                // 212.13, rounded up to 213, and the height comes out the same.
                wMode = (int) Math.ceil(v.getMeasuredWidth() * Math.abs(Math.cos(getAngleRadians())) + v.getMeasuredHeight() * Math.abs(Math.sin(getAngleRadians())));
                measuredHeight = (int) Math.ceil(v.getMeasuredWidth() * Math.abs(Math.sin(getAngleRadians())) + v.getMeasuredHeight() * Math.abs(Math.cos(getAngleRadians())));
                wMode = resolveSize(wMode, widthMeasureSpec);
            }
            setMeasuredDimension(wMode, resolveSize(measuredHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAngle(float angle) {
        // Folds the angle into the open range -360 to 360, so 450 becomes 90 and -30 stays -30. An
        // unchanged angle triggers nothing.
        angle %= 360.0f;
        if (this.angle != angle) {
            this.angle = angle;
            needsLayout = true;
            requestLayout();
            invalidate();
        }
    }
}
