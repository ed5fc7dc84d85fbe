/*
 * Horizontal RecyclerView that shows TextStyleKey entries as gradient swatches and reports taps to
 * an OnColorSelectionListener. Styled attributes pick optional header and footer layouts, the item
 * layout, and whether swatches get rounded outer corners. The constructor builds the ColorAdapter,
 * installs a horizontal SafeLayoutManager, and then adds the header and footer. Each bound swatch
 * is a ripple over a top-to-bottom gradient, faded by a filter while the view is disabled. setData
 * replaces the list and recomputes lastIndex and selectedIndex, and dispatchTouchEvent decides
 * when the parent may take over a drag.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.sticker.TextStyleKey;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.XBaseAdapter;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.XBaseViewHolder;
import app.sticker.DensityUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ColorPicker extends RecyclerView {
    public final String TAG = "ColorPicker";
    public final ColorAdapter adapter;
    public int downX;
    public int downY;
    public View footerView;
    public View headerView;
    /**
     * Stays -1 until setData runs, and is also -1 after setData with an empty list.
     */
    public int lastIndex = -1;
    public OnColorSelectionListener listener;
    public ColorMatrixColorFilter grayFilter;
    /**
     * Index of the first entry whose angle is 1, or -1 if no entry matches.
     */
    public int selectedIndex = -1;

    /**
     * On API 24 and later this returns the first entry of the configuration's locale list. It
     * falls back to configuration.locale when that list is null or empty, and always uses
     * configuration.locale on older versions.
     */
    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = configuration.getLocales();
            return (localeList == null || localeList.size() <= 0) ? configuration.locale : localeList.get(0);
        }
        return configuration.locale;
    }

    public interface OnColorSelectionListener {
        void onColorSelected(TextStyleKey textStyleKey);
    }

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ColorPicker);
        // Styleable indices: 1 is the header, 0 is the footer, 2 is the item layout (defaulting to
        // item_color_picker_layout) and 3 is showBackground. The value -1 means the attribute was
        // not given.
        int headerLayoutId = obtainStyledAttributes.getResourceId(1, -1);
        int footerLayoutId = obtainStyledAttributes.getResourceId(0, -1);
        int itemLayoutId = obtainStyledAttributes.getResourceId(2, R.layout.item_color_picker_layout);
        boolean showBackground = obtainStyledAttributes.getBoolean(3, false);
        if (footerLayoutId != -1) {
            // getParent() is still null inside the constructor, so the view is inflated with no
            // root and is not attached.
            this.footerView = LayoutInflater.from(context).inflate(footerLayoutId, (ViewGroup) getParent(), false);
        }
        if (headerLayoutId != -1) {
            this.headerView = LayoutInflater.from(context).inflate(headerLayoutId, (ViewGroup) getParent(), false);
        }
        // All attribute values are read before recycle; the TypedArray must not be used after this
        // call.
        obtainStyledAttributes.recycle();
        // isClickable() is read only once, here, so item clicks are wired only if the view was
        // clickable at construction.
        this.adapter = new ColorAdapter(context, itemLayoutId, showBackground, isClickable());
        setAdapter(this.adapter);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, without reversed layout.
        setLayoutManager(new SafeLayoutManager(context, 0, false));
        initGrayFilter();
        if (this.footerView != null) {
            // Index -1 appends the view, and orientation 0 lays the header and footer containers
            // out horizontally to match the list.
            this.adapter.addFooterView(this.footerView, -1, 0);
        }
        if (this.headerView != null) {
            this.adapter.addHeaderView(this.headerView, -1, 0);
        }
    }

    public final void initGrayFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // RGB is kept and alpha is multiplied by 0.1, so a swatch drawn through this filter is
        // about 10% opaque.
        colorMatrix.setScale(1.0f, 1.0f, 1.0f, 0.1f);
        this.grayFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public final int findSelectedIndex() {
        List<TextStyleKey> data = this.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).angle == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Catches any exception thrown during a layout pass and prints its stack trace, so the
     * exception does not propagate out of the layout.
     */
    public class SafeLayoutManager extends LinearLayoutManager {
        public SafeLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ColorAdapter extends XBaseAdapter<TextStyleKey> implements BaseQuickAdapter.OnItemClickListener {
        /**
         * Four dp converted to pixels once, when the adapter is created.
         */
        public final int cornerRadius;
        public boolean isRtl;
        public int layoutRes;
        public boolean showBackground;

        public ColorAdapter(Context context, int layoutRes, boolean showBackground, boolean clickable) {
            super(context);
            this.layoutRes = layoutRes;
            this.showBackground = showBackground;
            this.cornerRadius = DensityUtils.dpToPx(ColorPicker.this.getContext(), 4.0f);
            if (clickable) {
                setOnItemClickListener(this);
            }
            // 1 is the RTL layout direction. The value is computed once from the locale at
            // construction, so a later locale change is not picked up here.
            this.isRtl = TextUtils.getLayoutDirectionFromLocale(ColorPicker.getLocale(this.mContext)) == 1;
        }

        @Override
        public int getLayoutResId(int viewType) {
            return this.layoutRes;
        }

        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            if (ColorPicker.this.listener != null) {
                // Taps are dropped when no listener is set.
                ColorPicker.this.listener.onColorSelected(this.mData.get(position));
            }
        }

        @Override
        public void convert(XBaseViewHolder xBaseViewHolder, TextStyleKey textStyleKey) {
            // The gradient runs top to bottom through the key's colors array.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, textStyleKey.colors);
            if (this.showBackground) {
                // Without showBackground no radii are applied, so swatches keep the drawable's
                // default square corners.
                ColorPicker.this.applyCornerRadii(cornerRadiiFor(xBaseViewHolder), gradientDrawable);
            }
            ColorPicker.this.setRippleImage(this.mContext, xBaseViewHolder, gradientDrawable);
        }

        // Only the outer corners of the first and last swatches are rounded, mirrored for RTL.
        public final float[] cornerRadiiFor(XBaseViewHolder xBaseViewHolder) {
            // The first data item sits right after any headers. The eight radii are x/y pairs for
            // top-left, top-right, bottom-right and bottom-left. For example, with a 10 px radius
            // in LTR the first swatch gets {10,10,0,0,0,0,10,10}, which rounds its left side.
            if (xBaseViewHolder.getAdapterPosition() == getHeaderLayoutCount()) {
                if (this.isRtl) {
                    int radius = this.cornerRadius;
                    return new float[]{0.0f, 0.0f, (float) radius, (float) radius, (float) radius, (float) radius, 0.0f, 0.0f};
                }
                int radius = this.cornerRadius;
                return new float[]{(float) radius, (float) radius, 0.0f, 0.0f, 0.0f, 0.0f, (float) radius, (float) radius};
            } else if (xBaseViewHolder.getAdapterPosition() == (getItemCount() - getFooterLayoutCount()) - 1) {
                if (this.isRtl) {
                    int radius = this.cornerRadius;
                    return new float[]{(float) radius, (float) radius, 0.0f, 0.0f, 0.0f, 0.0f, (float) radius, (float) radius};
                }
                int radius = this.cornerRadius;
                return new float[]{0.0f, 0.0f, (float) radius, (float) radius, (float) radius, (float) radius, 0.0f, 0.0f};
            } else {
                return new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
            }
        }
    }

    public final void setRippleImage(Context context, XBaseViewHolder xBaseViewHolder, GradientDrawable gradientDrawable) {
        // The gradient is both the content and the ripple mask, so the ripple stays inside the
        // swatch shape, rounded corners included.
        xBaseViewHolder.setImageDrawable(R.id.colorImageView, new RippleDrawable(ColorStateList.valueOf(context.getResources().getColor(R.color.color_picker_ripple_color_dark)), gradientDrawable, gradientDrawable));
        ((ImageView) xBaseViewHolder.getView(R.id.colorImageView)).setColorFilter(isEnabled() ? null : this.grayFilter);
    }

    public final void applyCornerRadii(float[] radii, GradientDrawable gradientDrawable) {
        // Shape 0 is RECTANGLE, which is the shape setCornerRadii applies to.
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadii(radii);
    }

    public View getHeaderView() {
        return this.adapter.getHeaderLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Actions 0 to 3 are DOWN, UP, MOVE and CANCEL. DOWN claims the gesture from the parent,
        // and UP and CANCEL give it back.
        if (action == 0) {
            this.downX = (int) motionEvent.getX();
            this.downY = (int) motionEvent.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == 1) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (action == 2) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int abs = Math.abs(x - this.downX);
            // For mostly vertical drags, keep the gesture only if this view can scroll that way.
            if (((float) Math.abs(y - this.downY)) / ((float) abs) > 1.3f) {
                // A positive argument means the finger moved up. With the horizontal layout
                // manager this view reports no vertical scroll, so a mostly vertical drag is
                // handed back to the parent.
                getParent().requestDisallowInterceptTouchEvent(canScrollVertically(this.downY - y));
            }
        } else if (action == 3) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        try {
            // A NullPointerException from the base dispatch is swallowed and the event is reported
            // as not handled.
            return super.dispatchTouchEvent(motionEvent);
        } catch (NullPointerException ignored) {
            return false;
        }
    }

    public TextStyleKey getRandomColor() {
        List<TextStyleKey> data = this.adapter.getData();
        if (data.size() > 0) {
            // nextInt(size) already returns a value in [0, size), so null comes back only when the
            // list is empty.
            int nextInt = new Random().nextInt(data.size());
            if (nextInt < 0 || nextInt >= data.size()) {
                return null;
            }
            return data.get(nextInt);
        }
        return null;
    }

    public void setData(List<TextStyleKey> list) {
        this.adapter.setNewData(list);
        // The list must be non-null, because size() is called after it is handed to the adapter.
        this.lastIndex = list.size() - 1;
        this.selectedIndex = findSelectedIndex();
    }

    public void setFooterClickListener(View.OnClickListener onClickListener) {
        // Does nothing unless a footer layout was given in the attributes; setHeaderClickListener
        // likewise needs a header layout.
        View view = this.footerView;
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public void setHeaderClickListener(View.OnClickListener onClickListener) {
        View view = this.headerView;
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public void setOnColorSelectionListener(OnColorSelectionListener onColorSelectionListener) {
        this.listener = onColorSelectionListener;
    }
}
