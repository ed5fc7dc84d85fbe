/*
 * Adds chainable view helpers to the list-adapter view holder: each instance method looks up a
 * child view by id, casts it to the widget type it needs, applies one property and returns this,
 * so calls can be strung together while an item is bound. The static text helpers rewrite a
 * TextView's current text in place, so text must be set before they are called. A cast to the
 * wrong widget type fails with a ClassCastException at the call. AppCompatWallView and
 * RoundedImageView helpers only work on ids that point at those custom views.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import com.chad.library.adapter.base.BaseViewHolder;

import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.utils.AppCompatWallView;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.utils.RoundedImageView;

public class XBaseViewHolder extends BaseViewHolder {
    public XBaseViewHolder(View view) {
        super(view);
    }

    /**
     * Rewrites the text as first character upper case and the rest lower case, using the default
     * locale, e.g. "hELLO wORLD" becomes "Hello world". Nothing happens if the view or context is
     * null or the text is empty. The context is only checked, never read.
     */
    public static void capitalizeText(TextView tv, Context context) {
        if (tv != null && context != null && tv.getText() != null) {
            String cs = tv.getText().toString();
            if (!TextUtils.isEmpty(cs)) {
                try {
                    cs = cs.substring(0, 1).toUpperCase() + cs.substring(1, cs.length()).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv.setText(cs);
            }
        }
    }

    /**
     * Upper-cases the whole text using the locale of the context's current configuration rather
     * than the default locale, so the result follows the app's configured language.
     */
    public static void toUpperCaseText(TextView tv, Context context) {
        if (tv != null && context != null && !TextUtils.isEmpty(tv.getText())) {
            tv.setText(tv.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
        }
    }

    @Override
    public XBaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        super.setImageDrawable(viewId, drawable);
        return this;
    }

    @Override
    public XBaseViewHolder setText(int viewId, CharSequence value) {
        super.setText(viewId, value);
        return this;
    }

    /**
     * When capitalize is true the entire string is upper-cased through toUpperCaseText, not just
     * its first letter.
     */
    public XBaseViewHolder setTextResource(int viewId, int resId, boolean capitalize) {
        TextView tv = (TextView) getView(viewId);
        tv.setText(resId);
        if (capitalize) {
            toUpperCaseText(tv, tv.getContext());
        }
        return this;
    }

    /**
     * index picks a slot in the four-element compound drawable arrays: left, top, right, bottom in
     * the absolute array and start, top, end, bottom in the relative one. An index outside 0..3
     * throws.
     */
    public XBaseViewHolder setDrawableTint(int viewId, int index, int color) {
        TextView view = (TextView) getView(viewId);
        Drawable ld = view.getCompoundDrawables()[index];
        // Drawables set through the relative API may not appear in the absolute array, so an empty
        // slot is looked up again in the relative array before giving up.
        if (ld == null) {
            ld = view.getCompoundDrawablesRelative()[index];
        }
        if (ld != null) {
            // Tints the drawable object the TextView holds; when neither array has one, the call
            // does nothing.
            DrawableCompat.setTint(ld, color);
        }
        return this;
    }

    public XBaseViewHolder setTextSize2(int viewId, float size) {
        TextView view = (TextView) getView(viewId);
        view.setTextSize(size);
        return this;
    }

    public XBaseViewHolder setTextVisible2(int viewId, boolean visible) {
        AppCompatWallView view = (AppCompatWallView) getView(viewId);
        view.setTextVisible(visible);
        return this;
    }

    public XBaseViewHolder capitalizeTextView(int viewId) {
        TextView tv = (TextView) getView(viewId);
        capitalizeText(tv, tv.getContext());
        return this;
    }

    public XBaseViewHolder setUseCompatPadding(int viewId, boolean value) {
        CardView view = (CardView) getView(viewId);
        if (view != null) {
            view.setUseCompatPadding(value);
        }
        return this;
    }

    /**
     * Works like capitalizeText but reads the view by id and needs no context, e.g. "mONDAY"
     * becomes "Monday"; empty text is left as it is.
     */
    public XBaseViewHolder capitalizeFirstLetter(int viewId) {
        TextView tv = (TextView) getView(viewId);
        if (tv != null && !TextUtils.isEmpty(tv.getText())) {
            String cs = tv.getText().toString();
            try {
                cs = cs.substring(0, 1).toUpperCase() + cs.substring(1).toLowerCase();
                tv.setText(cs);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Registers each id with the library's child-click set so the adapter reports clicks on those
     * children; returns the base type, so further chaining only reaches base-class methods.
     */
    public BaseViewHolder addChildClickViewIds(int... ids) {
        for (int id : ids) {
            getChildClickViewIds().add(id);
        }
        return this;
    }

    public XBaseViewHolder clearChildViews(int viewId) {
        ViewGroup group = (ViewGroup) getView(viewId);
        group.removeAllViews();
        return this;
    }

    public XBaseViewHolder setAutoSizeText(int viewId, int minTextSize, int maxTextSize) {
        TextView tv = (TextView) getView(viewId);
        // Turns on uniform auto-sizing first, then narrows it to the given range: the last two
        // arguments are a step of 1 and unit 2, which is scaled pixels, so 12 and 20 let the text
        // shrink or grow one sp at a time between 12sp and 20sp.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, minTextSize, maxTextSize, 1, 2);
        return this;
    }

    public XBaseViewHolder setBackground2(int viewId, Drawable background) {
        getView(viewId).setBackground(background);
        return this;
    }

    public XBaseViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public XBaseViewHolder setBorderColor2(int viewId, int color) {
        RoundedImageView riv = (RoundedImageView) getView(viewId);
        riv.setBorderColor(color);
        return this;
    }

    public XBaseViewHolder setBorderWidth2(int viewId, float width) {
        RoundedImageView riv = (RoundedImageView) getView(viewId);
        riv.setBorderWidth(width);
        return this;
    }

    public XBaseViewHolder setCardBackgroundColor2(int viewId, int color) {
        CardView view = (CardView) getView(viewId);
        view.setCardBackgroundColor(color);
        return this;
    }

    public XBaseViewHolder setColorFilter2(int viewId, int color) {
        ImageView iv = (ImageView) getView(viewId);
        iv.setColorFilter(color);
        return this;
    }

    public XBaseViewHolder setColorFilterWithMode(int viewId, int color, PorterDuff.Mode mode) {
        ImageView iv = (ImageView) getView(viewId);
        iv.setColorFilter(color, mode);
        return this;
    }

    public XBaseViewHolder setColorFilterObject(int viewId, ColorFilter cf) {
        ImageView iv = (ImageView) getView(viewId);
        iv.setColorFilter(cf);
        return this;
    }

    public XBaseViewHolder setCompoundDrawablePadding2(int viewId, int drawablePadding) {
        TextView tv = (TextView) getView(viewId);
        tv.setCompoundDrawablePadding(drawablePadding);
        return this;
    }

    public XBaseViewHolder setCompoundDrawables(int viewId, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TextView tv = (TextView) getView(viewId);
        if (tv != null) {
            tv.setCompoundDrawables(left, top, right, bottom);
        }
        return this;
    }

    public XBaseViewHolder setCompoundDrawablesWithIntrinsicBounds(int viewId, int leftRes, int topRes, int rightRes, int bottomRes) {
        TextView tv = (TextView) getView(viewId);
        if (tv != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(leftRes, topRes, rightRes, bottomRes);
        }
        return this;
    }

    public XBaseViewHolder setWallText(int viewId, String text) {
        AppCompatWallView view = (AppCompatWallView) getView(viewId);
        view.setText(text);
        return this;
    }

    public XBaseViewHolder setEllipsize(int viewId, TextUtils.TruncateAt where) {
        TextView tv = (TextView) getView(viewId);
        if (tv != null) {
            tv.setEllipsize(where);
        }
        return this;
    }

    public XBaseViewHolder setForeground2(int viewId, Drawable foreground) {
        getView(viewId).setForeground(foreground);
        return this;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the view's context. A
     * view with no drawable is left unchanged.
     */
    public XBaseViewHolder tintImageDrawable(int viewId, int colorResId) {
        ImageView iv = (ImageView) getView(viewId);
        Drawable topDrawable = iv.getDrawable();
        if (topDrawable != null) {
            DrawableCompat.setTint(topDrawable, ContextCompat.getColor(iv.getContext(), colorResId));
        }
        return this;
    }

    public XBaseViewHolder setImageUri(int viewId, Uri imageUri) {
        ImageView iv = (ImageView) getView(viewId);
        iv.setImageURI(imageUri);
        return this;
    }

    // true shows the view, false hides it as GONE
    @Override
    public BaseViewHolder setGone(int viewId, boolean visible) {
        // Reads the current visibility first and calls setVisibility only when it differs, e.g.
        // passing false to a view already GONE changes nothing; false never produces INVISIBLE.
        View view = getView(viewId);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }


    public XBaseViewHolder setPaddingRelative(int viewId, int start, int top, int end, int bottom) {
        View view = getView(viewId);
        if (view != null) {
            view.setPaddingRelative(start, top, end, bottom);
        }
        return this;
    }

    public XBaseViewHolder setPreventCornerOverlap(int viewId, boolean value) {
        CardView view = (CardView) getView(viewId);
        if (view != null) {
            view.setPreventCornerOverlap(value);
        }
        return this;
    }

    public XBaseViewHolder setScaleType2(int viewId, ImageView.ScaleType scaleType) {
        ImageView iv = (ImageView) getView(viewId);
        iv.setScaleType(scaleType);
        return this;
    }

    public XBaseViewHolder setSelected(int viewId, boolean isSelected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(isSelected);
        }
        return this;
    }

    public XBaseViewHolder setTextShadowLayer(int viewId, float radius, float dx, float dy, int shadowcolor) {
        TextView tv = (TextView) getView(viewId);
        tv.setShadowLayer(radius, dx, dy, shadowcolor);
        return this;
    }

    public XBaseViewHolder setWallShadowVisible(int viewId, boolean visible) {
        AppCompatWallView view = (AppCompatWallView) getView(viewId);
        view.setShadowVisible(visible);
        return this;
    }

    /**
     * Writes straight into the existing layout params without calling setLayoutParams or
     * requestLayout, so the new size only shows once a layout pass runs, such as when the holder
     * is bound inside a list.
     */
    public XBaseViewHolder setViewWidth(int viewId, int px) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().width = px;
        }
        return this;
    }

    public XBaseViewHolder setViewHeight(int viewId, int px) {
        View view = getView(viewId);
        if (view != null) {
            view.getLayoutParams().height = px;
        }
        return this;
    }

}
