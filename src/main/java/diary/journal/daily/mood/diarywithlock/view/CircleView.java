/*
 * Draws one color swatch, either as a circle or as a rounded square of side equal to the measured
 * height, whose look depends on the swatch color, a background color and a picked flag.
 * initResources loads drawables, dimensions and paints once from the application context, and the
 * setters change the fields read at draw time. onDraw sends drawing to drawShape unless useOverlay
 * is true, in which case it draws the circle with separate pressed and picked rings. A color of 0
 * is drawn with the palette, mask or outline drawables instead of a fill. A color equal to bgColor
 * is drawn with the "none" drawable.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

public class CircleView extends View {
    public int corner;
    public boolean drawCircle;
    /**
     * Compared with color at draw time: when they are equal the swatch shows noneDrawable instead
     * of a plain fill.
     */
    int bgColor;
    public Drawable baseDrawable, tintDrawable;

    public void setDrawCircle(boolean draw) {
        this.drawCircle = draw;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public Drawable noneDrawable;
    public Drawable paletteDrawable;
    public int color;
    /**
     * Inset in pixels between a picked swatch's outer ring or outline and its inner fill or
     * drawable; it also offsets the palette and none drawables.
     */
    public int selectGap;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint outlinePaint;
    public Paint shadowPaint;
    public Paint whiteFillPaint, whitePaint;
    /**
     * When true, drawing adds a ring or outline and shrinks the inner shape by selectGap.
     */
    public boolean picked;
    public int marginTiny;
    public int marginSmall;
    public Drawable maskDrawable;

    /**
     * The Integer is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setBgColor(Integer color) {
        this.bgColor = color;
    }

    public CircleView(Context context) {
        super(context);
        new Rect();
        // Paints are built here so fillPaint and strokePaint exist before the first draw or
        // setColor call.
        initResources();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        initResources();
    }

    public Rect bounds = new Rect();
    public RectF boundsF = new RectF();

    public final void initResources() {
        // Resources come from the application context rather than the view's own context, so they
        // resolve against the application's configuration and theme.
        Context context = MvpMDApp.getInstance();
        int baseMargin;

        baseDrawable = ContextCompat.getDrawable(context, R.drawable.f9);
        ContextCompat.getDrawable(context, R.drawable.f9);
        noneDrawable = ContextCompat.getDrawable(context, R.drawable.ic_none_color_rect);
        paletteDrawable = ContextCompat.getDrawable(context, R.drawable.image_color_palette);
        maskDrawable = ContextCompat.getDrawable(context, R.drawable.mask_group);

        if (tintDrawable != null) {
            tintDrawable.setTint(Color.parseColor("#FAD031"));
        }

        ContextCompat.getColor(context, R.color.d3);
        ContextCompat.getColor(context, R.color.ln);

        context.getResources().getColor(R.color.jg);
        context.getResources().getColor(R.color.j9);

        // baseMargin becomes the stroke width of the stroke, outline and shadow paints; it is not
        // kept in a field.
        baseMargin = context.getResources().getDimensionPixelOffset(R.dimen.e2);
        ringWidth = context.getResources().getDimensionPixelOffset(R.dimen.en);
        marginSmall = context.getResources().getDimensionPixelOffset(R.dimen.dy);
        marginTiny = context.getResources().getDimensionPixelOffset(R.dimen.dv);

        if (baseDrawable != null) {
            baseDrawable.getIntrinsicWidth();
            baseDrawable.getIntrinsicHeight();
        }

            // Each paint except whiteFillPaint is built only when null, so calling this again from
            // setColor keeps any paint that already exists and its current color.
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(this.color);
                fillPaint.setStyle(Paint.Style.FILL);
            }

            if (whitePaint == null) {
                whitePaint = new Paint();
                whitePaint.setAntiAlias(true);
                whitePaint.setColor(Color.parseColor("#FFFFFF"));
                whitePaint.setStyle(Paint.Style.FILL);
            }

            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(baseMargin);
                strokePaint.setColor(this.color);
                strokePaint.setStyle(Paint.Style.STROKE);
            }

            if (outlinePaint == null) {
                outlinePaint = new Paint();
                outlinePaint.setAntiAlias(true);
                outlinePaint.setStrokeWidth(baseMargin);
                outlinePaint.setColor(Color.BLACK);
                outlinePaint.setStyle(Paint.Style.STROKE);
            }

            // whiteFillPaint is rebuilt on every call, so it loses any color set earlier, such as
            // the one the square branch of drawShape gives it.
            whiteFillPaint = new Paint();
            whiteFillPaint.setAntiAlias(true);
            whiteFillPaint.setColor(Color.WHITE);
            whiteFillPaint.setStyle(Paint.Style.FILL);


        if (shadowPaint == null) {
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(Color.parseColor("#14000000"));
            shadowPaint.setStrokeWidth(baseMargin);
            shadowPaint.setStyle(Paint.Style.STROKE);
        }


    }

    boolean useOverlay = false;

      /**
       * Chooses a drawing from three things: the circle or square mode, whether color is 0 or
       * equals bgColor, and picked. It mutates the shared bounds and boundsF, which are reset at
       * the start of each branch on every draw.
       */
      private void drawShape(@NonNull Canvas canvas) {
          if (drawCircle) {
              // The right and bottom edges subtract the left and top padding, so the padding is
              // treated as symmetric. For example, with a 100x100 view and padding 10 the bounds
              // are (10,10,90,90).
              bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
              boundsF.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
              int cx, cy;
              if (color != 0) {
                  cx = bounds.left + bounds.width() / 2;
                  cy = bounds.top + bounds.height() / 2;
                  // For those bounds the center is (50,50) and r is 40, the smaller half-side, so
                  // the circle fits a non-square box.
                  int r = Math.min(bounds.width() / 2, bounds.height() / 2);
                  if (color == bgColor) {
                      canvas.drawCircle(cx, cy, r, fillPaint);
                      // The none drawable keeps the circle's width but extends selectGap above and
                      // below the bounds.
                      noneDrawable.setBounds(bounds.left, bounds.top-selectGap, bounds.right, bounds.bottom+selectGap);
                      noneDrawable.draw(canvas);
                  } else {
                      if (picked) {
                          // Ring in the swatch color, then the inner filled circle
                          canvas.drawCircle(cx, cy, r, strokePaint);
                          // With r 40 and selectGap 6 the inner fill has radius 34. The stroke
                          // ring at radius 40 shows around it in the same color.
                          canvas.drawCircle(cx, cy, r - selectGap, fillPaint);
                      } else {
                          canvas.drawCircle(cx, cy, r, fillPaint);
                      }
                  }
              } else {
                  // A color of 0 shows the palette drawable. With a nonzero bgColor it is inset
                  // horizontally only and drawn immediately, without the outline.
                  if (picked) {
                      if (bgColor != 0) {
                          paletteDrawable.setBounds(bounds.left + selectGap, bounds.top, bounds.right - selectGap, bounds.bottom);
                          paletteDrawable.draw(canvas);
                          return;
                      } else {
                          cx = bounds.left + bounds.width() / 2;
                          cy = bounds.top + bounds.height() / 2;
                          int r = Math.min(bounds.width() / 2, bounds.height() / 2);
                          // The outline paint's color is set again before each use.
                          outlinePaint.setColor(-16777216);
                          canvas.drawCircle(cx, cy, r, outlinePaint);
                          // Shrinking bounds places the palette inside the outline. The change
                          // only lasts until the next draw calls bounds.set.
                          bounds.left += selectGap;
                          bounds.top += selectGap;
                          bounds.right -= selectGap;
                          bounds.bottom -= selectGap;
                          paletteDrawable.setBounds(bounds);
                      }

                  } else {
                      if (bgColor != 0) {
                          paletteDrawable.setBounds(bounds.left + selectGap, bounds.top, bounds.right - selectGap, bounds.bottom);
                          paletteDrawable.draw(canvas);
                          return;
                      } else {
                          paletteDrawable.setBounds(bounds);
                      }

                  }
                  paletteDrawable.draw(canvas);
                  int paddingRight = bounds.right;

              }
          } else{
              // Square swatch sized from the measured height
              bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredHeight() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
              // Both the right and bottom edges are derived from the measured height. For a
              // 200x100 view with padding 10 the square is (10,10,90,90), whatever the width.
              boundsF.set(getPaddingLeft(), getPaddingTop(), getMeasuredHeight() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
              // A color of 0 draws a rounded rect in the transfer color with the mask drawable
              // over it.
              if (color == 0) {
                  RectF rectF = boundsF;
                  int rx = corner;
                  whiteFillPaint.setColor(getResources().getColor(R.color.transfer));
                  canvas.drawRoundRect(rectF, rx, rx, whiteFillPaint);
                  maskDrawable.setBounds(bounds);
                  maskDrawable.draw(canvas);
              } else {
                  if (color == bgColor) {
                      RectF rectF = boundsF;
                      int rx = corner;
                      if (picked) {
                              // The picked outline is drawn in grey, then the stroke color is set
                              // back to the swatch color so later ring draws still match the
                              // swatch.
                              strokePaint.setColor(Color.parseColor("#707070"));
                              canvas.drawRoundRect(rectF, rx, rx, strokePaint);
                              strokePaint.setColor(color);
                              bounds.left += selectGap;
                              bounds.top += selectGap;
                              bounds.right -= selectGap;
                              bounds.bottom -= selectGap;
                      }
                      // The save/restore pair leaves the canvas state as it found it around the
                      // none drawable.
                      canvas.save();
                      noneDrawable.setBounds(bounds);
                      noneDrawable.draw(canvas);
                      canvas.restore();


                  } else {
                      RectF rectF;

                      if (picked) {
                          rectF = boundsF;
                          int rx = corner;
                          canvas.drawRoundRect(rectF, rx, rx, strokePaint);
                          // rectF is the same object as boundsF, so the inset changes boundsF
                          // itself. The fill then sits selectGap inside the ring.
                          rectF = boundsF;
                          rectF.left += selectGap;
                          rectF.top += selectGap;
                          rectF.right -= selectGap;
                          rectF.bottom -= selectGap;
                      } else {
                          rectF = boundsF;
                      }
                      int rx = corner;
                      canvas.drawRoundRect(rectF, rx, rx, fillPaint);
                      rectF = boundsF;
                      rx = corner;
                      // Because boundsF was inset when picked, the shadow outline follows the
                      // inner fill's edge in that case and the full bounds otherwise.
                      canvas.drawRoundRect(rectF, rx, rx, shadowPaint);
                  }
              }
          }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // When useOverlay is true, only circle mode draws anything; with drawCircle false this
        // branch leaves the view blank.
        if (useOverlay) {
                        if (drawCircle) {
                            bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
                            boundsF.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
                            int cx, cy;
                            // A color of 0 draws only the palette, inset horizontally by
                            // selectGap.
                            if (color == 0) {
                                paletteDrawable.setBounds(bounds.left + selectGap, bounds.top, bounds.right - selectGap, bounds.bottom);
                                paletteDrawable.draw(canvas);
                                return;
                            }
                            cx = bounds.left + bounds.width() / 2;
                            cy = bounds.top + bounds.height() / 2;
                            int r = Math.min(bounds.width() / 2, bounds.height() / 2);
                            // When pressed, the outer circle takes a resource color (one for
                            // picked, one for not picked), and the swatch color fills a circle
                            // ringWidth smaller. fillPaint ends each path set back to the swatch
                            // color.
                            if (pressed) {
                                if (picked) {
                                    fillPaint.setColor(getResources().getColor(R.color.light_dark_primary));
                                    canvas.drawCircle(cx, cy, r, fillPaint);
                                    fillPaint.setColor(color);
                                    canvas.drawCircle(cx, cy, r - ringWidth, fillPaint);
                                } else {
                                    fillPaint.setColor(getResources().getColor(R.color.light_dark_unselect));
                                    canvas.drawCircle(cx, cy, r, fillPaint);
                                    fillPaint.setColor(color);
                                    canvas.drawCircle(cx, cy, r - ringWidth, fillPaint);
                                }
                            } else {
                                if (picked) {
                                    canvas.drawCircle(cx, cy, r, strokePaint);
                                    canvas.drawCircle(cx, cy, r - selectGap, fillPaint);
                                } else {
                                    canvas.drawCircle(cx, cy, r, fillPaint);
                                }
                            }
                        }


        } else {
            // drawShape reads the current fields and paints on every draw.
            drawShape(canvas);

        }



    }

    boolean pressed = false;
    int ringWidth = 0;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPadding(int p) {
        setPadding(p, p, p, p);
    }

    /**
     * Nothing happens when the color is unchanged, which includes setting 0 on a fresh view whose
     * color field starts at 0.
     */
    public void setColor(int newColor) {
        if (this.color != newColor) {
            this.color = newColor;
            // If either paint is missing it is rebuilt first, so the two setColor calls below have
            // paints to work on.
            if (fillPaint == null || strokePaint == null) {
                initResources();
            }
            fillPaint.setColor(newColor);
            strokePaint.setColor(newColor);
            // postInvalidate requests a redraw and may be called off the UI thread.
            postInvalidate();
        }
    }

    public void setPicked(boolean picked) {
            // A redraw is requested only when the flag actually changes.
            if (this.picked != picked) {
                this.picked = picked;
                postInvalidate();
            }

    }

    public void setSelectGap(int selectGap) {
        // No redraw is requested here; the new gap shows at the next draw, as with setCorner,
        // setDrawCircle and setBgColor.
        this.selectGap = selectGap;
    }
}
