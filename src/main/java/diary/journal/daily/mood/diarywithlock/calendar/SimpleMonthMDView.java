package diary.journal.daily.mood.diarywithlock.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

import editor.style.BaseActivity;

import resources.DrawableLoader;

import app.util.UiUtils;

public class SimpleMonthMDView extends MonthView {

  /**
   * Pixel sizes are computed once per view instance from dp values.
   */
  public int topOffset = MainMDActivity.dpToPx(2);
  public int markerHalfWidth = MainMDActivity.dpToPx(10);
  public int markerOffset = MainMDActivity.dpToPx(4);

  public int radius;

  public Bitmap penBitmap;

  private int themeColor = 0;

  public SimpleMonthMDView(Context context) {
    super(context);

    // The same font goes on every shown paint, so all day-number states render in one face.
    Typeface customFont = ResourcesCompat.getFont(context, R.font.font_poppins_medium);
    o.setTypeface(customFont);
    n.setTypeface(customFont);
    h.setTypeface(customFont);
    f_3.setTypeface(customFont);
    g.setTypeface(customFont);
    p.setTypeface(customFont);

    BaseActivity baseActivity = (BaseActivity) context;

    // themeColor stays 0 without an accent color, and the selected-day paint then keeps its
    // existing color.
    if (baseActivity != null && baseActivity.accentColor != 0) {
      themeColor  = baseActivity.accentColor;
    }
  }

  /**
   * With an accent color, a tinted primary layer is drawn first and the untinted layer on top of
   * it. Without one, the given drawable is used untinted. The drawable needs a positive intrinsic
   * size, because Bitmap.createBitmap rejects zero or negative dimensions.
   */
  public static Bitmap createIconBitmap(Context context, int drawable) {
    BaseActivity baseActivity = (BaseActivity)context;
    Drawable gradientDrawable;
    if (baseActivity.accentColor != 0) {
      gradientDrawable = DrawableLoader.getDrawable(context, R.drawable.ic_pen2_primary);
      gradientDrawable.setTint(baseActivity.accentColor);
    } else {
      gradientDrawable = DrawableLoader.getDrawable(context, drawable);
    }

    Bitmap bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    gradientDrawable.draw(canvas);

    if (baseActivity.accentColor != 0) {
      gradientDrawable = DrawableLoader.getDrawable(context, R.drawable.ic_pen2_unchange);
      gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      gradientDrawable.draw(canvas);
    }
    return bitmap;
  }

  @Override
  public void onLoopStart(int x, int y) {
  }

  @Override
  public void onPreviewHook() {
    // Integer division truncates before doubling. For example, min 100 gives 100 / 5 * 2 = 40, and
    // min 99 gives 19 * 2 = 38.
    radius = Math.min(u, t) / 5 * 2;
    l.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    // The icon is built lazily and rebuilt if it was recycled.
    if (penBitmap == null || penBitmap.isRecycled()) {
      this.penBitmap = createIconBitmap(getContext(), R.drawable.ic_pen2);
    }

    // The subtraction and halving are integer math, done before the float conversion. For example,
    // 120 and a 49 px icon give 35, not 35.5.
    float ratio2 = (t - penBitmap.getHeight()) / 2;

    // The icon's left edge sits 4 px right of the cell's horizontal center.
    canvas.drawBitmap(penBitmap, (x + u / 2) + 4, y + ratio2, l);
  }

  @Override
  public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
    // The accent color is applied only when one was set at construction.
    if (themeColor != 0) {
      m.setColor(themeColor);
    }

    canvas.drawCircle(x + u / 2, y + t / 2, radius, m);
    return false;
  }

  @Override
  public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
      boolean isSelected) {

    int cx = x + u / 2;
    int cy = y;

    float baselineY = v + cy;
    if (isSelected) {
      canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, o);
    } else {
      if (hasScheme) {
        // day text and underline in the accent color
        Paint schemeLinePaint = new Paint(calendar.t() ? n : calendar.u() ? n : g);
        int mainColor = ((BaseActivity)getContext()).accentColor;
        if (mainColor == 0) {
          // With no accent color, this falls back to the theme attribute.
          mainColor = UiUtils.getColorAttr(getContext(), R.attr.gn);
        }

        schemeLinePaint.setColor(mainColor);
        canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + v,  !isSelected ? schemeLinePaint :
            calendar.t() ? n : calendar.u() ? n : g);
        // The width is set after the text is drawn, so it affects only the underline. The
        // underline is 20 px wide and 10 px below the baseline.
        schemeLinePaint.setStrokeWidth(2);
        canvas.drawLine(cx - 10, cy + v + 10, cx + 10, cy + v + 10, schemeLinePaint);
      } else {
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
            calendar.t() ? p : calendar.u() ? f_3 : g);
        if (calendar.t()) {

          // The marker is 2 * markerHalfWidth wide, centered under the day number.
          canvas.drawRect(cx - markerHalfWidth, baselineY + markerOffset + topOffset,
              cx + markerHalfWidth, baselineY + markerOffset, p);
        }
      }
    }
  }
}
