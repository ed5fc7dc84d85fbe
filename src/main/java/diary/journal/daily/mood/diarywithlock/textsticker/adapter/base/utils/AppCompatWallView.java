/*
 * Draws an image with up to three layers on top of it: a shadow strip along the bottom, one line
 * of text placed in that strip, and, while the view is selected, a color wash with an icon. The
 * constructor reads sizes, drawables, text color, size and font from styled attributes into the
 * public fields and the text paint. onSizeChanged gives the two drawables their bounds from the
 * current size, and onDraw reads those bounds plus the visibility flags. setShadowVisible, setText
 * and setTextVisible change that state and schedule a redraw.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import diary.journal.daily.mood.diarywithlock.R;

import resources.DrawableLoader;

public class AppCompatWallView extends AppCompatImageView {

    /**
     * lineSpacingMultiplier and lineSpacingExtra are read only by getLineHeight.
     */
    public float lineSpacingMultiplier = 1.0f;
    public float lineSpacingExtra = 0.0f;
    public Drawable selectedDrawable;
    public Drawable shadowDrawable;
    public String text;
    public int textOffsetX;
    public int textMarginY;
    public int iconWidth;
    public int selectedIconSize;
    public int selectedColor;
    public int bottomBarHeight;
    public boolean shadowVisible = true;
    public boolean textVisible = true;
    /**
     * Set by setText to the measured height of the text's glyph bounds; onDraw uses it to place
     * the baseline inside the bottom strip.
     */
    public float textWidth;
    public Paint strokePaint;
    public TextPaint textPaint;

    public AppCompatWallView(Context context) {
        this(context, null);
    }

    public AppCompatWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppCompatWallView);
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = displayMetrics.density;

        iconWidth = a.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));
        selectedIconSize = a.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));
        bottomBarHeight = a.getDimensionPixelSize(5,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics));

        int iconDrawableId = a.getResourceId(2, -1);
        if (iconDrawableId != -1) {
            selectedDrawable = DrawableLoader.getDrawable(context, iconDrawableId);
        }
        int shadowId = a.getResourceId(6, -1);
        if (shadowId != -1) {
            shadowDrawable = DrawableLoader.getDrawable(context, shadowId);
        }
        // The default selection color is used when the attribute is missing; it is drawn over the
        // whole view in onDraw, so its alpha decides how much of the image stays visible.
        selectedColor = a.getColor(1, Color.parseColor("#e5ffffff"));
        ColorStateList textColor = a.getColorStateList(7);
        int textSize = a.getDimensionPixelSize(10,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        try {
            Typeface typeface = null;
            String fontFamily = null;
            // Font resources can only be loaded on API 26 and above and through an unrestricted
            // context; otherwise the attribute is read as a family name string.
            boolean canTtc = !context.isRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            if (canTtc) {
                try {
                    typeface = a.getFont(4);
                } catch (Exception e) {
                    // The attribute is not a font resource; the family name string is used below.
                    typeface = null;
                }
            }
            if (typeface == null) {
                fontFamily = a.getString(4);
            }
            // A style of -1 means the attribute was absent; it is passed on unchanged, and the
            // font id -1 falls to sans serif in applyFont.
            final int style = a.getInt(11, -1);
            setRawTextSize(textSize);
            applyFont(typeface, fontFamily, -1, style);

            ColorStateList textColor1 = textColor == null ? ColorStateList.valueOf(Color.WHITE) : textColor;
            // The color is resolved once for the drawable state at construction time and is not
            // updated when the view's state changes later.
            int currentTextColor = textColor1.getColorForState(this.getDrawableState(), Color.WHITE);
            textPaint.setColor(currentTextColor);
            strokePaint.setColor(Color.RED);
            strokePaint.setStyle(Paint.Style.STROKE);
            textOffsetX = a.getDimensionPixelSize(9,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics));
            textMarginY = a.getDimensionPixelSize(8,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws,
            // after which the fields keep their defaults.
            a.recycle();
        }
    }

    private void setRawTextSize(float size) {
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
        }
    }

    /**
     * Multiplies the paint's recommended line spacing and adds the extra, e.g. spacing 19 with
     * multiplier 1.0 and extra 0 gives 19.
     */
    public int getLineHeight() {
        return Math.round(textPaint.getFontMetricsInt(null)
                * lineSpacingMultiplier + lineSpacingExtra);
    }

    /**
     * Returns the tight pixel height of the glyphs actually in the string, so "ace" measures
     * shorter than "Ag"; null gives 0.
     */
    public final float measureTextHeight(String text) {
        if (text == null) return 0;
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Applies the requested typeface style to the text paint, faking bold and
     * italic where the typeface does not provide them.
     *
     * @param typeface base typeface; if null the default typeface for the style is used.
     * @param style    the text style; values of 0 or below clear fake bold and skew.
     */
    public void applyTypefaceStyle(final Typeface typeface, final int style) {
        if (style > 0) {
            Typeface tf;
            if (typeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(typeface, style);
            }
            setTypeface(tf);
            // need holds the style bits the chosen typeface cannot provide. With style 3 (bold and
            // italic) and a typeface that only offers bold (1), need is 2, so skew is faked and
            // bold is not.
            final int need = style & ~(tf != null ? tf.getStyle() : 0);
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    /**
     * Applies the font read from the view's attributes. A given typeface or font
     * family is used if present; otherwise a generic family is chosen.
     *
     * @param typeface           typeface read from the attributes, may be null.
     * @param fontFamily         font family name, may be null.
     * @param fontResourceId     generic family: 2 serif, 3 monospace, anything else sans serif.
     * @param style              the text appearance style.
     */
    public final void applyFont(final Typeface typeface, final String fontFamily,
                           final int fontResourceId, final int style) {
        // A ready typeface wins; a typeface is built from the family name only when no typeface
        // was given, and an existing one is rebuilt only when its style differs from the requested
        // one.
        Typeface tf = typeface;
        //Use already created typeface.
        if (typeface == null && fontFamily != null) {
            tf = Typeface.create(fontFamily, style);
        } else if (typeface != null && typeface.getStyle() != style) {
            tf = Typeface.create(typeface, style);
        }
        if (tf != null) {
            setTypeface(tf);
            return;
        }

        // Reached only when both typeface and family are null; the switch then picks a generic
        // family, and any id other than 2 or 3 leaves sans serif.
        Typeface normalTypeFace = Typeface.SANS_SERIF;

        switch (fontResourceId) {
            case 1:
                normalTypeFace = Typeface.SANS_SERIF;
                break;
            case 2:
                normalTypeFace = Typeface.SERIF;
                break;
            case 3:
                normalTypeFace = Typeface.MONOSPACE;
                break;
        }

        applyTypefaceStyle(normalTypeFace, style);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowDrawable != null && shadowVisible) {
            shadowDrawable.draw(canvas);
        }
        if (text != null && textVisible) {
            // The baseline sits half of the strip height minus the text height above the bottom
            // edge, e.g. height 200, strip 32 and text height 12 give 200 - 10 = 190. Before
            // setText is called the text is null and nothing is drawn here.
            canvas.drawText(text, textOffsetX, getHeight() - (bottomBarHeight - textWidth) / 2f, textPaint);
        }
        // The selection wash is drawn after the shadow and text, so it covers them too; the icon
        // then goes on top of the wash.
        if (isSelected()) {
            canvas.drawColor(selectedColor);
            if (selectedDrawable != null) {
                selectedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (selectedDrawable != null) {
            // Centers a square of side selectedIconSize on the point at a quarter of width and
            // height, e.g. 200x200 with size 32 gives bounds 34,34 to 66,66. Integer halving makes
            // an odd size one pixel smaller.
            final int midX = w / 4;
            final int midY = h / 4;
            selectedDrawable.setBounds(midX - selectedIconSize / 2,
                    midY - selectedIconSize / 2,
                    midX + selectedIconSize / 2,
                    midY + selectedIconSize / 2);
        }
        if (shadowDrawable != null) {
            // The shadow spans the full width and the bottom bottomBarHeight pixels, the same
            // strip onDraw centers the text in.
            shadowDrawable.setBounds(0, h - bottomBarHeight, w, h);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setShadowVisible(boolean v) {
        shadowVisible = v;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * A null argument keeps the previous text and its measured height, but a redraw is still
     * scheduled.
     */
    public void setText(String t) {
        if (t != null) {
            text = t;
            textWidth = measureTextHeight(text);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTextVisible(boolean v) {
        textVisible = v;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Set the Typeface.
     * @param typeface - the Typeface face to be used.
     */
    public void setTypeface(Typeface typeface) {
        // Compares by reference, so the paint is updated and the view invalidated only when a
        // different Typeface object is passed.
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            invalidate();
        }
    }

}
