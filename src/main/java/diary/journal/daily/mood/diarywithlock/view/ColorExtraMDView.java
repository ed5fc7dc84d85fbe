/*
 * Shows a fixed palette of colors as swatches in a 12-column vertical grid and tracks at most one
 * selected color. init fills a ColorAdapter from getPresetColors and installs the grid layout, and
 * each bound cell gets a CircleView that paints its color and, when picked, a border. A tap goes
 * from ColorClickListener to ColorAdapter.onColorClick, which asks the outer view's
 * OnColorSelectListener, stores the color and rebinds every cell. The selection lives only in the
 * adapter: getSelectColor reads it, and setDefaultColor sets it by value and scrolls to it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.ArrayList;
import java.util.List;

public class ColorExtraMDView extends RecyclerView {
    /**
     * Read by ColorAdapter.onColorClick on every tap, so replacing it takes effect on the next
     * tap; null means every tap selects.
     */
    public OnColorSelectListener colorSelectListener;
    /**
     * Created in init during construction; the public setters below skip their work while it is
     * null.
     */
    public ColorAdapter adapter;

    public interface OnColorSelectListener {
        /**
         * Return false to veto a tap: the adapter then keeps its previous selection and skips the
         * rebind.
         */
        boolean canSelect(Integer color);
    }

    public ColorExtraMDView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorExtraMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds a new list on each call: 109 parsed literals followed by one color from resources,
     * 110 entries in all. In the 12-column grid that is 9 full rows of 12 (108 cells) plus 2 cells
     * in a tenth row.
     */
    public static List<Integer> getPresetColors(Context context) {
        List<Integer> colorList = new ArrayList<>();
        colorList.add(Color.parseColor("#FF000000"));
        colorList.add(Color.parseColor("#FF00374A"));
        colorList.add(Color.parseColor("#FF011D57"));
        colorList.add(Color.parseColor("#FF11053B"));
        colorList.add(Color.parseColor("#FF2E063D"));
        colorList.add(Color.parseColor("#FF3C071B"));
        colorList.add(Color.parseColor("#FF5C0701"));
        colorList.add(Color.parseColor("#FF5A1C00"));
        colorList.add(Color.parseColor("#FF583300"));
        colorList.add(Color.parseColor("#FF563D00"));
        colorList.add(Color.parseColor("#FF666100"));
        colorList.add(Color.parseColor("#FF4F5504"));
        colorList.add(Color.parseColor("#FF263E0F"));
        colorList.add(Color.parseColor("#FF004D65"));
        colorList.add(Color.parseColor("#FF012F7B"));
        colorList.add(Color.parseColor("#FF1A0A52"));
        colorList.add(Color.parseColor("#FF450D59"));
        colorList.add(Color.parseColor("#FF551029"));
        colorList.add(Color.parseColor("#FF831100"));
        colorList.add(Color.parseColor("#FF7B2900"));
        colorList.add(Color.parseColor("#FF7A4A00"));
        colorList.add(Color.parseColor("#FF785800"));
        colorList.add(Color.parseColor("#FF8D8602"));
        colorList.add(Color.parseColor("#FF6F760A"));
        colorList.add(Color.parseColor("#FF38571A"));
        colorList.add(Color.parseColor("#FF016E8F"));
        colorList.add(Color.parseColor("#FF0042A9"));
        colorList.add(Color.parseColor("#FF2C0977"));
        colorList.add(Color.parseColor("#FF61187C"));
        colorList.add(Color.parseColor("#FF791A3D"));
        colorList.add(Color.parseColor("#FFB51A00"));
        colorList.add(Color.parseColor("#FFAD3E00"));
        colorList.add(Color.parseColor("#FFA96800"));
        colorList.add(Color.parseColor("#FFA67B01"));
        colorList.add(Color.parseColor("#FFC4BC00"));
        colorList.add(Color.parseColor("#FF9BA50E"));
        colorList.add(Color.parseColor("#FF4E7A27"));
        colorList.add(Color.parseColor("#FF008CB4"));
        colorList.add(Color.parseColor("#FF0056D6"));
        colorList.add(Color.parseColor("#FF371A94"));
        colorList.add(Color.parseColor("#FF7A219E"));
        colorList.add(Color.parseColor("#FF99244F"));
        colorList.add(Color.parseColor("#FFE22400"));
        colorList.add(Color.parseColor("#FFDA5100"));
        colorList.add(Color.parseColor("#FFD38301"));
        colorList.add(Color.parseColor("#FFD19D01"));
        colorList.add(Color.parseColor("#FFF5EC00"));
        colorList.add(Color.parseColor("#FFC3D117"));
        colorList.add(Color.parseColor("#FF669D34"));
        colorList.add(Color.parseColor("#FF00A1D8"));
        colorList.add(Color.parseColor("#FF0061FD"));
        colorList.add(Color.parseColor("#FF4D22B2"));
        colorList.add(Color.parseColor("#FF982ABC"));
        colorList.add(Color.parseColor("#FFB92D5D"));
        colorList.add(Color.parseColor("#FFFF4015"));
        colorList.add(Color.parseColor("#FFFF6A00"));
        colorList.add(Color.parseColor("#FFFFAB01"));
        colorList.add(Color.parseColor("#FFFCC700"));
        colorList.add(Color.parseColor("#FFFEFB41"));
        colorList.add(Color.parseColor("#FFD9EC37"));
        colorList.add(Color.parseColor("#FF76BB40"));
        colorList.add(Color.parseColor("#FF01C7FC"));
        colorList.add(Color.parseColor("#FF3A87FD"));
        colorList.add(Color.parseColor("#FF5E30EB"));
        colorList.add(Color.parseColor("#FFBE38F3"));
        colorList.add(Color.parseColor("#FFE63B7A"));
        colorList.add(Color.parseColor("#FFFE6250"));
        colorList.add(Color.parseColor("#FFFE8648"));
        colorList.add(Color.parseColor("#FFFEB43F"));
        colorList.add(Color.parseColor("#FFFECB3E"));
        colorList.add(Color.parseColor("#FFFFF76B"));
        colorList.add(Color.parseColor("#FFE4EF65"));
        colorList.add(Color.parseColor("#FF96D35F"));
        colorList.add(Color.parseColor("#FF52D6FC"));
        colorList.add(Color.parseColor("#FF74A7FF"));
        colorList.add(Color.parseColor("#FF864FFD"));
        colorList.add(Color.parseColor("#FFD357FE"));
        colorList.add(Color.parseColor("#FFEE719E"));
        colorList.add(Color.parseColor("#FFFF8C82"));
        colorList.add(Color.parseColor("#FFFEA57D"));
        colorList.add(Color.parseColor("#FFFEC777"));
        colorList.add(Color.parseColor("#FFFED977"));
        colorList.add(Color.parseColor("#FFFFF994"));
        colorList.add(Color.parseColor("#FFEAF28F"));
        colorList.add(Color.parseColor("#FFB1DD8B"));
        colorList.add(Color.parseColor("#FF93E3FC"));
        colorList.add(Color.parseColor("#FFA7C6FF"));
        colorList.add(Color.parseColor("#FFB18CFE"));
        colorList.add(Color.parseColor("#FFE292FE"));
        colorList.add(Color.parseColor("#FFE393FA"));
        colorList.add(Color.parseColor("#FFF4A4C0"));
        colorList.add(Color.parseColor("#FFFFB5AF"));
        colorList.add(Color.parseColor("#FFFFC5AB"));
        colorList.add(Color.parseColor("#FFFED9A8"));
        colorList.add(Color.parseColor("#FFFFFBB9"));
        colorList.add(Color.parseColor("#FFF1F7B7"));
        colorList.add(Color.parseColor("#FFCDE8B5"));
        colorList.add(Color.parseColor("#FFCBF0FF"));
        colorList.add(Color.parseColor("#FFD2E2FE"));
        colorList.add(Color.parseColor("#FFD8C9FE"));
        colorList.add(Color.parseColor("#FFEFCAFE"));
        colorList.add(Color.parseColor("#FFF9D3E0"));
        colorList.add(Color.parseColor("#FFFFDAD8"));
        colorList.add(Color.parseColor("#FFFFE2D6"));
        colorList.add(Color.parseColor("#FFFEECD4"));
        colorList.add(Color.parseColor("#FFFEF1D5"));
        colorList.add(Color.parseColor("#FFFDFBDD"));
        colorList.add(Color.parseColor("#FFF6FADB"));
        colorList.add(Color.parseColor("#FFDEEED4"));
        // The only entry read through the context rather than from a literal; because it is
        // appended last, an equal literal earlier in the list is the one indexOfColor reports.
        colorList.add(ContextCompat.getColor(context, R.color.light_dark_primary));
        return colorList;
    }

    /**
     * Runs from both constructors. It reads two dimension resources as pixel offsets, builds the
     * adapter over the presets with the rounded-corner value, and attaches a vertical
     * GridLayoutManager with 12 spans so each row holds 12 swatches and the list scrolls downward.
     */
    public final void init(Context context, AttributeSet attrs) {
        int gap = context.getResources().getDimensionPixelOffset(R.dimen.e8);
        int corner = context.getResources().getDimensionPixelOffset(R.dimen.fe);
        adapter = new ColorAdapter(getPresetColors(context), gap, false);
        adapter.setCorner2(corner);
        adapter.setSelectGap2(0);
        adapter.setItemPadding(0);
        setLayoutManager(new GridLayoutManager(context, 12, GridLayoutManager.VERTICAL, false));
        setAdapter(adapter);
        // With no item animator, the full rebinds after each selection change redraw swatches in
        // place instead of running change animations.
        setItemAnimator(null);
    }

    /**
     * Null when nothing has been tapped yet, when the last setDefaultColor value was not in the
     * palette, or when the adapter is missing.
     */
    public Integer getSelectColor() {
        return adapter != null ? adapter.getSelectedColor() : null;
    }

    public void setBgColor(int bgColor) {
        if (adapter != null)
            adapter.setBgColor2(bgColor);
    }

    public void setCorner(int corner) {
        if (adapter != null)
            adapter.setCorner2(corner);
    }

    /**
     * Selects a color by value and scrolls it into view. indexOfColor changes the selection as a
     * side effect: a palette match becomes selected, while anything else, including null, clears
     * the selection and returns -1, so no scroll happens. For example, passing the first literal
     * selects position 0 and scrolls to the top row.
     */
    public void setDefaultColor(Integer color) {
        if (adapter != null) {
            int index = adapter.indexOfColor(color);
            if (index >= 0 && index < adapter.getItemCount()) {
                smoothScrollToPosition(index);
            }
        }
    }
    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    /**
     * Caches the CircleView found in the inflated cell, so each bind reuses it instead of looking
     * it up again.
     */
    public static class ColorViewHolder extends ViewHolder {
        public CircleView circleView;

        public ColorViewHolder(View itemView, int padding) {
            super(itemView);
            circleView = itemView.findViewById(R.id.fl);
        }
    }

    /**
     * Inner, non-static class so onColorClick can reach the outer view's colorSelectListener. It
     * owns the color list and the single selectedColor; setColors, indexOfColor and onColorClick
     * each end with notifyDataSetChanged, so every visible swatch is rebound and its picked state
     * recomputed.
     */
    public class ColorAdapter extends Adapter<ColorViewHolder> {
        public List<Integer> colors = new ArrayList<>();
        /**
         * Null means nothing is selected. It is compared with equals, so it matches by value
         * rather than by Integer identity.
         */
        public Integer selectedColor = null;
        public int gap;
        public int bgColor = 0;

        /**
         * Handed to every CircleView on bind. setCorner2 only stores it without rebinding, so a
         * change shows on cells bound afterwards.
         */
        public int corner = 0;

        public void setSelectGap2(int i) {
        }

        public void setItemPadding(int i) {
        }

        public void setCorner2(int corner2) {
            this.corner = corner2;
        }

        public ColorAdapter(List<Integer> colors, int gap, boolean hasPadding) {
            this.gap = gap;
            setColors(colors);
        }

        /**
         * Copies into the adapter's own list, so later edits to the caller's list do not change
         * the grid, and an empty list gives zero cells. The current selection is kept even when
         * the new list lacks it.
         */
        public void setColors(List<Integer> colorList) {
            colors.clear();
            colors.addAll(colorList);
            notifyDataSetChanged();
        }

        public void setBgColor2(int bgColor2) {
            this.bgColor = bgColor2;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            Integer color = colors.get(position);
            holder.circleView.setCorner(this.corner);
            holder.circleView.setBgColor(Integer.valueOf(this.bgColor));
            // Recomputed on every bind because a recycled holder still carries the picked state of
            // the cell it showed before.
            holder.circleView.setPicked(color.equals(selectedColor));
            // setColor and setPicked redraw only when their value changes, so rebinding an
            // unchanged cell adds no extra draw.
            holder.circleView.setColor(color);

            // A new listener on each bind captures this position's color, so a recycled holder
            // never reports the color it showed earlier.
            holder.itemView.setOnClickListener(new ColorClickListener(this, color));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the cell itself; the parent is
            // still passed so the layout params resolve.
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_extra_view, parent, false), this.gap);
        }

        /**
         * Besides finding the position, this sets the selection: a match makes palette the
         * selected color, and no match or a null argument clears it; both paths rebind all cells.
         * It returns the first position holding an equal value, for example 0 for the first
         * literal, or -1 when the value is absent.
         */
        public int indexOfColor(Integer palette) {
            boolean isExist = false;
            if (palette != null) {
                // A linear scan by value that stops at the first match.
                for (Integer i : colors) {
                    if (i.equals(palette)) {
                        selectedColor = palette;
                        isExist = true;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            if (isExist) {
                // indexOf also compares with equals, so it returns the same first match the loop
                // found.
                return colors.indexOf(selectedColor);
            } else {
                selectedColor = null;
                notifyDataSetChanged();
                return -1;
            }
        }

        public Integer getSelectedColor() {
            return selectedColor;
        }

        /**
         * Reached from ColorClickListener on a tap. With no listener every tap selects; otherwise
         * canSelect decides, and false leaves the selection and the cells untouched. Tapping the
         * color that is already selected stores it again and still rebinds.
         */
        public void onColorClick(Integer color, View view) {
            if (colorSelectListener == null || colorSelectListener.canSelect(color)) {
                selectedColor = color;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Ties one color to taps on one cell; onBindViewHolder creates a new one on each bind.
     */
    public final class ColorClickListener implements OnClickListener {
        private final ColorAdapter adapter;
        private final Integer color;

        public ColorClickListener(ColorAdapter adapter, Integer color) {
            this.adapter = adapter;
            this.color = color;
        }

        @Override
        public final void onClick(View view) {
            adapter.onColorClick(color, view);
        }
    }

    /**
     * Draws one swatch from its color, picked flag and corner radius, using paints prepared once
     * in init.
     */
    public static class CircleView extends View {
        public Paint bgPaint;
        public Paint borderPaint;
        public int borderWidth;
        public int color;
        public Context context;
        public int corner;
        public Drawable imageDrawable;
        public Rect bounds = new Rect();
        public RectF boundsF = new RectF();
        public Drawable noneDrawable;
        public Paint fillPaint;
        public boolean picked;
        public Paint shadowPaint;


        public CircleView(Context context) {
            super(context);
            init(context);
        }

        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        /**
         * Resolves drawables, colors and dimensions, then creates the paints. fillPaint,
         * borderPaint and shadowPaint are created only when null, so a repeat call keeps the
         * existing ones, while bgPaint is rebuilt on every call.
         */
        public final void init(Context context) {
            this.context = context;
            imageDrawable = ContextCompat.getDrawable(context, R.drawable.f9);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.f9);
            noneDrawable = ContextCompat.getDrawable(context, R.drawable.ic_none_color_circle);
            drawable = ContextCompat.getDrawable(context, R.drawable.image_color_palette);
            int borderColor = ContextCompat.getColor(context, R.color.dd);
            int primaryColor = ContextCompat.getColor(context, R.color.jg);
            int secondColor = ContextCompat.getColor(context, R.color.j9);
            int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.e2);
            borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.ec);
            // 初始化drawable 或者 paint
            if (imageDrawable != null) {
                imageDrawable.getIntrinsicWidth();
                imageDrawable.getIntrinsicHeight();
            }
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                // color is still 0 during construction; setColor replaces this paint color when a
                // cell is bound.
                fillPaint.setColor(this.color);
                fillPaint.setStyle(Paint.Style.FILL);
            }
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(borderColor);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            // -1 is the int with all bits set, which is opaque white.
            bgPaint.setColor(-1);
            bgPaint.setStyle(Paint.Style.FILL);
            if (shadowPaint == null) {
                shadowPaint = new Paint();
                shadowPaint.setAntiAlias(true);
                shadowPaint.setColor(Color.parseColor("#14000000"));
                shadowPaint.setStrokeWidth(dimensionPixelOffset);
                shadowPaint.setStyle(Paint.Style.STROKE);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // bounds and boundsF hold the same area: the Rect positions the none drawable, and the
            // RectF is used for the round-rect and border drawing.
            bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            boundsF.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            // A value of 0 is fully transparent. Every preset literal starts with alpha FF, so a
            // parsed preset never takes this branch.
            if (this.color == 0) {
                canvas.drawRoundRect(this.boundsF, (float) this.corner, (float) this.corner, bgPaint);
                noneDrawable.setBounds(bounds);
                noneDrawable.draw(canvas);
            } else {
                // drawColor floods the whole clip rather than just boundsF, so padding and corner
                // do not shape the fill.
                canvas.drawColor(fillPaint.getColor());
                if (picked) {
                    // The stroke is borderWidth wide and centred on the edge of boundsF, so about
                    // half of it falls outside the rectangle.
                    canvas.drawRect(boundsF, borderPaint);
                }
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setSelectGap(int i) {
        }

        public void setCorner(int i) {
            this.corner = i;
        }

        public void setBgColor(Integer num) {
            int intValue = num;
        }

        public void setViewPadding(int i) {
            setPadding(i,i,i,i);
        }

        public void setDrawCircle(boolean z) {
        }

        /**
         * Returns early when the value is unchanged; otherwise it updates fillPaint, which onDraw
         * reads, and posts an invalidate, which may be called from any thread.
         */
        public void setColor(int i) {
            if (this.color != i) {
                this.color = i;
                if (this.fillPaint == null || this.borderPaint == null) {
                    init(this.context);
                }
                this.fillPaint.setColor(this.color);
                postInvalidate();
            }
        }

        /**
         * Uses the same change-only redraw as setColor; the adapter calls this on every bind.
         */
        public void setPicked(boolean z) {
            if (picked != z) {
                this.picked = z;
                postInvalidate();
            }
        }
    }
}
