/*
 * bind resolves a list-style name to one of three bullet kinds: a number, a dot, or an image
 * looked up first as a drawable resource and then in BitmapManager's cache. onDraw sizes the
 * bullet at 60% of the content height, centres it vertically, and places a rounded grey bar to its
 * right that stretches to the right padding; nothing is drawn until bind has been given a non-null
 * name.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.util.BitmapManager;

/**
 * One preview line of a numbered-list style in NumListAdapter: the bullet of the style at the
 * given index ("1." for md_digital, a dot for md_Dots, the "num_list_<name>" image otherwise)
 * followed by a grey bar standing for the line's text.
 */
public class NumListItemMDView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final Rect imageRect = new Rect();
    private String name;
    private int index;
    private Drawable drawable;
    private Bitmap bitmap;

    public NumListItemMDView(Context context) {
        this(context, null);
    }

    public NumListItemMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        barPaint.setColor(0x33888888);
    }

    /** Shows the bullet of list style {@code name} (with or without the "md_" prefix) for line {@code index}. */
    public void bind(String name, int index) {
        // Adds the "md_" prefix when missing, so "digital" becomes "md_digital"; a null name stays
        // null.
        if (name != null && !name.startsWith("md_")) {
            name = "md_" + name;
        }
        this.name = name;
        this.index = index;
        // Clears the image of any earlier bind, so rebinding to md_digital or md_Dots, or to a
        // name with no image, draws no leftover picture.
        this.drawable = null;
        this.bitmap = null;
        if (name != null && !"md_digital".equals(name) && !"md_Dots".equals(name)) {
            String resName = "num_list_" + name;
            // getIdentifier returns 0 when the package has no drawable named "num_list_" plus the
            // prefixed name, which sends the lookup to the bitmap cache.
            int resId = getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
            if (resId != 0) {
                drawable = ContextCompat.getDrawable(getContext(), resId);
            } else {
                // Tries the .webp path under "material" first, then .png; if both come back null,
                // the bullet slot stays empty but the bar is still drawn.
                bitmap = BitmapManager.getInstance().getCached("material" + File.separator + resName + ".webp");
                if (bitmap == null) {
                    bitmap = BitmapManager.getInstance().getCached("material" + File.separator + resName + ".png");
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One text line high (24dp) unless the layout fixes the height.
        int lineHeight = Math.round(24 * getResources().getDisplayMetrics().density);
        // Height is one 24dp line plus padding, so at density 2 it is 48px plus padding unless the
        // height spec fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Zero or negative content height, or no name, draws nothing at all.
        if (h <= 0 || name == null) {
            return;
        }
        // With h = 48 the bullet box is 28.8px and top = paddingTop + 9.6, centring it vertically.
        float size = h * 0.6f;
        float left = getPaddingLeft();
        float top = getPaddingTop() + (h - size) / 2f;
        textPaint.setTextSize(size);
        if ("md_digital".equals(name)) {
            // The baseline sits at 85% of the box, so the digits fill most of it; the number is
            // the index exactly as bound.
            canvas.drawText(index + ".", left, top + size * 0.85f, textPaint);
        } else if ("md_Dots".equals(name)) {
            // The dot's radius is a fifth of the box, giving a dot 40% as wide, centred in the
            // box.
            float r = size / 5f;
            canvas.drawCircle(left + size / 2f, top + size / 2f, r, textPaint);
        } else {
            imageRect.set((int) left, (int) top, (int) (left + size), (int) (top + size));
            if (drawable != null) {
                drawable.setBounds(imageRect);
                drawable.draw(canvas);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, imageRect, null);
            }
        }
        // The bar starts 1.6 box widths from the left, leaving a gap of 0.6 box after the bullet.
        float barLeft = left + size * 1.6f;
        float barRight = getWidth() - getPaddingRight();
        // When the view is too narrow for any bar, only the bullet is drawn.
        if (barRight > barLeft) {
            // The bar covers the middle 40% of the box height, from 30% to 70%.
            barRect.set(barLeft, top + size * 0.3f, barRight, top + size * 0.7f);
            canvas.drawRoundRect(barRect, size * 0.2f, size * 0.2f, barPaint);
        }
    }
}
