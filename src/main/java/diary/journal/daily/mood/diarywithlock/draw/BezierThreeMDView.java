/*
 * Preview strip showing the current brush as a sample S-shaped stroke. setBrushConfig copies
 * colour, size and type from a BrushMDView, and the setters update the shared paints and raise
 * pathDirty when a rebuild is needed. onDraw places five points across the padded area. The pencil
 * type stamps a colour-tinted texture bitmap at those points. The solid, erase and dotted types
 * draw a curved path, using strokePaint or the dashed paint. pathDirty is cleared after each draw,
 * and a size change sets it again.
 */
package diary.journal.daily.mood.diarywithlock.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;

import paint.brush.BitmapBrush;
import paint.brush.PathBrush;

import app.util.BitmapManager;
import app.util.BitmapUtils;
import app.util.ViewUtils;

public class BezierThreeMDView extends View {
  public BrushMDView.BrushType brushType;
  /**
   * Set by size, colour or pencil-type changes and cleared at the end of drawStroke; while it is
   * set, the next draw builds a new brush object.
   */
  public boolean pathDirty;

  public Bitmap texture;
  /**
   * Colour the current texture was tinted with; loadTexture compares it to paintColor to decide
   * whether to tint again.
   */
  public int textureColor;
  public BitmapBrush pencil;
  public PathBrush path;
  public Paint strokePaint = new Paint(); // for pencil, solid line and eraser
  public Paint dashPaint = new Paint();

  public PointF startPoint = new PointF(0, 0);  // start point
  public PointF firstControl = new PointF(0, 0);  // control point 1
  public PointF secondControl = new PointF(0, 0);  // control point 2
  public PointF thirdControl = new PointF(0, 0);  // control point 3
  public PointF endPoint = new PointF(0, 0);  // end point

  public int paintColor = 0xFF000000;  // default paint color
  /**
   * The initial value is replaced in initPaints by BrushMDView.calcStrokeSize(20).
   */
  public float strokeSize = ViewUtils.dpToPxInt(3);

  public BezierThreeMDView(Context context) {
    super(context);
    initPaints();
  }

  public BezierThreeMDView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public final void drawStroke(Canvas canvas) {
    int padding_left = getPaddingStart();
    int padding_top = getPaddingTop();
    int draw_width = getWidth()
        - getPaddingStart() - getPaddingEnd();
    int draw_height = getHeight()
        - getPaddingTop() - getPaddingBottom();

    // The five points run left to right across the padded area, e.g. width 200 and height 100 with
    // no padding give (0,50), (50,25), (100,50), (150,75) and (200,50): an S around the middle
    // line.
    startPoint.set(padding_left,
        padding_top + draw_height / 2.f);

    firstControl.set(padding_left + draw_width / 4.f,
        padding_top + draw_height / 4.f);

    secondControl.set(padding_left + draw_width / 2.f,
        padding_top + draw_height / 2.f);

    thirdControl.set(padding_left + draw_width * 3 / 4.f,
        padding_top + draw_height * 3 / 4.f);

    endPoint.set(padding_left + draw_width,
        padding_top + draw_height / 2.f);

    if (brushType == BrushMDView.BrushType.PENCIL) {
      /**
       * pencil draws the texture bitmap along every part [startPoint to endPoint]
       */

      loadTexture();
      // A new BitmapBrush using strokePaint is made when path is null or pathDirty is set.
      if (path == null || pathDirty) {
        pencil = new BitmapBrush();
        pencil.setPaint(strokePaint);
      }

      // The brush starts at startPoint, then the tinted texture is stamped at the three inner
      // points and the end point; endPoint is stamped a second time.
      pencil.updatePoints(startPoint.x, startPoint.y, 0);
      pencil.drawBitmapAt(canvas, firstControl.x, firstControl.y, 0, texture);
      pencil.drawBitmapAt(canvas, secondControl.x, secondControl.y, 0, texture);
      pencil.drawBitmapAt(canvas, thirdControl.x, thirdControl.y, 0, texture);
      pencil.drawBitmapAt(canvas, endPoint.x, endPoint.y, 0, texture);

      pencil.drawBitmapAt(canvas, endPoint.x, endPoint.y, 0, texture);
    } else {
      /**
       * for solid-line,dashed-line,eraser,
       * just draw a curved line[startPoint to endPoint]
       */

      if (path == null || pathDirty) {
        path = new PathBrush();
        path.moveTo(startPoint.x, startPoint.y);
        // Each curveTo gets one point and the midpoint between it and the next point, so the path
        // passes through those midpoints; a final lineTo reaches endPoint.
        path.curveTo(startPoint.x, startPoint.y,
            (firstControl.x + startPoint.x) / 2, (firstControl.y + startPoint.y) / 2);
        path.curveTo(firstControl.x, firstControl.y,
            (secondControl.x + firstControl.x) / 2,
            (secondControl.y + firstControl.y) / 2);
        path.curveTo(secondControl.x, secondControl.y,
            (thirdControl.x + secondControl.x) / 2,
            (thirdControl.y + secondControl.y) / 2);
        path.curveTo(thirdControl.x, thirdControl.y,
            (endPoint.x + thirdControl.x) / 2,
            (endPoint.y + thirdControl.y) / 2);

        path.lineTo(endPoint.x, endPoint.y);
      }
      // Solid and erase strokes share strokePaint; dotted uses dashPaint so the dash effect
      // applies.
      if (brushType == BrushMDView.BrushType.SOLID || brushType == BrushMDView.BrushType.ERASE) {
        path.setPaints(strokePaint);
      } else if (brushType == BrushMDView.BrushType.DOTTED) {
        path.setPaints(dashPaint);
      }
      path.draw(canvas);
    }
    // Cleared after every draw, so a rebuild happens only after a setter or onSizeChanged sets the
    // flag again.
    pathDirty = false;
  }

  /**
   * The texture is loaded and tinted if absent or recycled, tinted again if paintColor changed,
   * and otherwise kept. It returns false only when loading or tinting leaves no usable bitmap.
   */
  public final boolean loadTexture() {
    if (texture == null || texture.isRecycled()) {
      texture = BitmapManager.getInstance().loadResource(getContext(),
          R.drawable.qz);
      textureColor = paintColor;
      texture = BitmapUtils.tintBitmap(texture, textureColor);
    } else if (textureColor != paintColor) {
      textureColor = paintColor;
      texture = BitmapUtils.tintBitmap(texture, textureColor);
    } else {
      return true;
    }
    if (texture == null || texture.isRecycled()) return false;
    return true;
  }

  public final void initPaints() {
    // draw in a software layer
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    // The dash pattern uses the full stroke size here, e.g. a stroke of 10 gives 30 on and 25 off
    // with a phase of 2.
    strokeSize = BrushMDView.calcStrokeSize(20);
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND); // default: MITER

    strokePaint.setStrokeCap(Paint.Cap.ROUND); // default: BUTT
    strokePaint.setStrokeWidth(strokeSize);
    strokePaint.setColor(paintColor);

    dashPaint.setAntiAlias(true);
    dashPaint.setDither(true);
    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeJoin(Paint.Join.ROUND); // default: MITER

    dashPaint.setStrokeCap(Paint.Cap.ROUND);
    dashPaint.setStrokeWidth(strokeSize);
    dashPaint.setColor(paintColor);
    dashPaint.setPathEffect(new DashPathEffect(new float[] { 3 * strokeSize,
        2.5f * strokeSize }, 2));
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawStroke(canvas);
  }

  @Override
  public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    super.onSizeChanged(xNew, yNew, xOld, yOld);
    // The five points depend on the view size, so the next draw must build the brush again.
    pathDirty = true;
  }

  /**
   * Colour, size and type are copied, then postInvalidate schedules a redraw; it can also be
   * called off the UI thread.
   */
  public void setBrushConfig(BrushMDView mSketchView) {
    setPaintColor(mSketchView.getBrushColor());
    setPaintSize(mSketchView.getBrushSize());
    setBrushType(mSketchView.getBrushType());
    postInvalidate();
  }

  public void setBrushType(BrushMDView.BrushType type) {
    this.brushType = type;
    // PENCIL sets the flag; a rebuild already pending is kept.
    pathDirty |= this.brushType == BrushMDView.BrushType.PENCIL;
  }

  public void setPaintColor(int color) {
    // A colour of 0 becomes opaque black. Only the pencil type sets pathDirty, since path drawing
    // uses the updated paints directly.
    if (color == 0) color = 0xFF000000;
    if (paintColor != color) {
      paintColor = color;
      strokePaint.setColor(paintColor);
      dashPaint.setColor(paintColor);

      pathDirty |= brushType == BrushMDView.BrushType.PENCIL;
    }
  }

  public void setPaintSize(float newStrokeSize) {
    if (newStrokeSize == 0) {
      // A size of 0 falls back to 8 dp.
      newStrokeSize = ViewUtils.dpToPxInt(8);
    }
    if (strokeSize != newStrokeSize) {
      strokeSize = newStrokeSize;
      strokePaint.setStrokeWidth(strokeSize);

      dashPaint.setStrokeWidth(strokeSize);
      // Dashes are based on half the stroke but at least 1 dp, e.g. a stroke of 10 gives a dash
      // size of 5, so 15 on and 12.5 off.
      float dashSize = strokeSize / 2.f < ViewUtils.dpToPxInt(1)
          ? ViewUtils.dpToPxInt(1) : strokeSize / 2.f;
      dashPaint.setPathEffect(new DashPathEffect(
          new float[] { 3 * dashSize, 2.5f * dashSize }, 2));

      pathDirty |= (brushType == BrushMDView.BrushType.PENCIL);
    }
  }
}
