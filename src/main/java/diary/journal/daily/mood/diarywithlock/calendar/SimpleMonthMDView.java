/*
 * Custom month grid for the calendar library. The constructor sets one font on every day-text
 * paint and reads the activity's accent colour, and the library's drawing callbacks then paint
 * each cell. Selected days get a filled circle with the day number on top. Days with a scheme get
 * a pen icon beside the number, and the number is drawn in the accent colour with a short
 * underline. Today without a scheme gets a small bar under its number. The context must be a
 * BaseActivity, because the constructor, createIconBitmap and onDrawText all cast it.
 */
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
   * Pixel sizes for today's marker bar, converted once from dp when the view is created.
   */
  public int topOffset = MainMDActivity.dpToPx(2);
  public int markerHalfWidth = MainMDActivity.dpToPx(10);
  public int markerOffset = MainMDActivity.dpToPx(4);

  public int radius;

  public Bitmap penBitmap;

  private int themeColor = 0;

  public SimpleMonthMDView(Context context) {
    super(context);

    Typeface customFont = ResourcesCompat.getFont(context, R.font.font_poppins_medium);
    mSelectTextPaint.setTypeface(customFont);
    mSchemeTextPaint.setTypeface(customFont);
    mCurMonthLunarTextPaint.setTypeface(customFont);
    mCurMonthTextPaint.setTypeface(customFont);
    mOtherMonthTextPaint.setTypeface(customFont);
    mCurDayTextPaint.setTypeface(customFont);

    // A context that is not a BaseActivity makes this cast throw; the null check only covers a
    // null context.
    BaseActivity baseActivity = (BaseActivity) context;

    if (baseActivity != null && baseActivity.accentColor != 0) {
      themeColor  = baseActivity.accentColor;
    }
  }

  /**
   * With an accent colour set, the drawable argument is ignored: ic_pen2_primary is tinted with
   * the accent and ic_pen2_unchange is drawn untinted on top. The bitmap takes the intrinsic size
   * of the first drawable.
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
    // Integer maths divides before it multiplies, e.g. min(100, 120) = 100 gives 100 / 5 * 2 = 40,
    // and 99 gives 19 * 2 = 38.
    radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    mSchemePaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    // The pen bitmap is built on first use and built again if it has been recycled, so one bitmap
    // is shared by every scheme cell.
    if (penBitmap == null || penBitmap.isRecycled()) {
      this.penBitmap = createIconBitmap(getContext(), R.drawable.ic_pen2);
    }

    // The subtraction and halving are integer maths before widening to float, e.g. item height 120
    // and bitmap height 48 give an offset of 36.
    float ratio2 = (mItemHeight - penBitmap.getHeight()) / 2;

    // The icon's left edge sits 4 px right of the cell centre, so it appears beside the day number
    // rather than over it.
    canvas.drawBitmap(penBitmap, (x + mItemWidth / 2) + 4, y + ratio2, mSchemePaint);
  }

  @Override
  public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
    // themeColor stays 0 when the activity had no accent colour, and the paint then keeps the
    // library's selected colour.
    if (themeColor != 0) {
      mSelectedPaint.setColor(themeColor);
    }

    canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, radius, mSelectedPaint);
    // Returning false tells the library to skip onDrawScheme for the selected day, so the pen icon
    // is not drawn over the circle.
    return false;
  }

  @Override
  public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
      boolean isSelected) {

    int cx = x + mItemWidth / 2;
    int cy = y;

    // Month cells are stacked, so the library baseline is offset by the cell's top y.
    float baselineY = mTextBaseLine + cy;
    if (isSelected) {
      canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
    } else {
      if (hasScheme) {
        // day text and underline in the accent color
        Paint schemeLinePaint = new Paint(calendar.isCurrentDay() ? mSchemeTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        // With no accent colour, the colour comes from the theme attribute R.attr.gn.
        int mainColor = ((BaseActivity)getContext()).accentColor;
        if (mainColor == 0) {
          mainColor = UiUtils.getColorAttr(getContext(), R.attr.gn);
        }

        schemeLinePaint.setColor(mainColor);
        // This branch runs only when isSelected is false, so the ternary always picks
        // schemeLinePaint.
        canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + mTextBaseLine,  !isSelected ? schemeLinePaint :
            calendar.isCurrentDay() ? mSchemeTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        schemeLinePaint.setStrokeWidth(2);
        // A 20 px line centred on the number, 10 px below its baseline.
        canvas.drawLine(cx - 10, cy + mTextBaseLine + 10, cx + 10, cy + mTextBaseLine + 10, schemeLinePaint);
      } else {
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
            calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        if (calendar.isCurrentDay()) {

          // The bar is 2 * markerHalfWidth wide and spans from baselineY + markerOffset to
          // topOffset below that, in today's text paint.
          canvas.drawRect(cx - markerHalfWidth, baselineY + markerOffset + topOffset,
              cx + markerHalfWidth, baselineY + markerOffset, mCurDayTextPaint);
        }
      }
    }
  }
}
