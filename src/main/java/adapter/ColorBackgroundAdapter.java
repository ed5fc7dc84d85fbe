/*
 * Lists mixed items in a RecyclerView: BackgroundEntry objects, the shared white ColorDrawable,
 * the allColorsMarker string, and null slots. Null slots get a plain row. Every other item gets a
 * row with a preview image, a label and a selection mark, whose stroke is tinted with the host
 * activity's accent color. Clicks pass through per-row listener objects to the adapter, which asks
 * ColorSelectionListener and then moves the single selectedPosition. The white drawable and the
 * marker are matched by reference, so the list must hold those exact static instances.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntry;
import diary.journal.daily.mood.diarywithlock.view.DrawMDImageView;

import java.util.List;

import app.util.ViewUtils;
import editor.style.BaseActivity;

/**
 * O ColorBackgroundAdapter exibe entradas de fundo e cores selecionáveis.
 */
public class ColorBackgroundAdapter extends ItemListAdapter<Object> {

    //um drawable branco de cor fixa
    public static ColorDrawable whiteColorDrawable = new ColorDrawable(Color.WHITE);
    //marcador da entrada especial para "todas as cores"
    public static Object allColorsMarker = "allColors";

    /**
     * -1 means no row shows a mark until something is selected.
     */
    public int selectedPosition = -1;

    /**
     * When this is null, item clicks never move the selection, but plain-row clicks still do.
     */
    public ColorSelectionListener listener;

    public ColorBackgroundAdapter(List<Object> items) {
        setItems(items);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Null means type 1 (plain row) and anything else means type 0. This must match the test
        // in onCreateViewHolder.
        Object item = items.get(position);
        return item == null ? 1 : 0;
    }

    @Override
    public void bindItem(editor.style.BaseViewHolder itemViewHolder, int position) {
        onBindViewHolder(itemViewHolder, position);
    }

    public void updateSelection(int newPosition) {
        // Same value means no redraw. For example, going from 3 to 7 notifies rows 3 and 7,
        // checked against the item count, then refreshes the whole list.
        if(newPosition == selectedPosition) return;

        int lastPos = selectedPosition;
        selectedPosition = newPosition;

        if(lastPos >= 0 && lastPos < getItemCount()) {
            notifyItemChanged(lastPos);
        }
        if(selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition);
        }

        // ocultando a marca de seleção do item anterior
        notifyDataSetChanged();
    }

    /**
     * Called for plain rows. The listener gets a null item and its answer is ignored, so the
     * selection always moves.
     */
    public void onItemClicked(int position, View itemView) {
        if (listener != null) {
            listener.onColorSelected(null, position);
        }

        updateSelection(position);
    }

    public void setStyleHost(BaseActivity styleHost) {
    }

    public void setListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called for item rows. The selection moves only when a listener exists and returns true.
     */
    public void onItemSelected(Object item, int position, View itemView) {
        if(null != listener && listener.onColorSelected(item, position)){
            updateSelection(position);
        }
    }

    @Override
    public void onBindViewHolder(editor.style.BaseViewHolder holder, int position) {
        if (holder instanceof ColorViewHolder) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            Object item = items.get(position);
            // An item that matches none of the three branches gets no image or label set and keeps
            // what the freshly inflated layout shows.
            if (item instanceof BackgroundEntry) {
                BackgroundEntry entry = (BackgroundEntry) item;
                entry.showCoverInView(colorHolder.previewImage);
                colorHolder.labelText.setText(entry.getName());
            } else if (item == whiteColorDrawable) {
                colorHolder.previewImage.setImageDrawable(whiteColorDrawable);
                colorHolder.labelText.setText(R.string.j4);
            } else if (item == allColorsMarker) {
                colorHolder.previewImage.setImageResource(R.drawable.image_draw_bg_colors);
                colorHolder.labelText.setText(R.string.i5);
            }
            colorHolder.itemView.setOnClickListener(new ColorItemClickListener(this, item, position));
            // The mark is visible only on the row whose position equals selectedPosition.
            ViewUtils.setVisibilitySafe(colorHolder.selectedMark, selectedPosition == position ? View.VISIBLE : View.GONE);
        } else {
            // Plain rows only get a click handler; their look comes from the layout.
            holder.itemView.setOnClickListener(new ColorPositionClickListener(this, position));
        }
    }

    @Override
    public editor.style.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 comes from a null item in getItemViewType.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.background_entry_adapter_1, parent, false);
            return new editor.style.BaseViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.background_entry_adapter_2, parent, false);
            ColorViewHolder colorHolder = new ColorViewHolder(this, view);
            // Color holders are kept out of the recycle pool, so each keeps its own tinted mark
            // and preview.
            colorHolder.setIsRecyclable(false);
            return colorHolder;
        }
    }

    @Override
    public void onViewRecycled(editor.style.BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ColorViewHolder) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            if (colorHolder.previewImage != null) {
                // Clears any Glide request on the preview, so a late load does not fill a view
                // that has left the screen.
                Glide.with(MvpMDApp.getInstance()).clear(colorHolder.previewImage);
            }
        }
    }

    /**
     * Unlike updateSelection, this skips the listener and the equality check, and always redraws
     * every row. A value outside the list shows no mark.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public interface ColorSelectionListener {
        /**
         * Return true to accept an item click and move the selection.
         */
        boolean onColorSelected(Object colorOrEntry, int position);
    }

    /**
     * Keeps the item and position from bind time and forwards them on click.
     */
    public final class ColorItemClickListener implements View.OnClickListener {
        private final ColorBackgroundAdapter adapter;
        private final Object item;
        private final int position;

        public ColorItemClickListener(ColorBackgroundAdapter adapter, Object item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            adapter.onItemSelected(item, position, view);
        }
    }

    /**
     * Keeps the bind-time position of a plain row and forwards it on click.
     */
    public final class ColorPositionClickListener implements View.OnClickListener {
        private final ColorBackgroundAdapter adapter;
        private final int position;

        public ColorPositionClickListener(ColorBackgroundAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            adapter.onItemClicked(position, view);
        }
    }

    public class ColorViewHolder extends editor.style.BaseViewHolder {
        public View selectedMark;
        public DrawMDImageView previewImage;
        public TextView labelText;

        public ColorViewHolder(ColorBackgroundAdapter colorBackgroundAdapter, View itemView) {
            super(itemView);

            previewImage = (DrawMDImageView) itemView.findViewById(R.id.dv);
            selectedMark = itemView.findViewById(R.id.e1);
            View itemView2 = itemView.findViewById(R.id.e0);
            labelText = (TextView) itemView.findViewById(R.id.dz);
            //Atualiza a cor da marca para corresponder à cor de destaque correta
            int accentColor = itemView.getContext() instanceof BaseActivity ? ((BaseActivity) itemView.getContext()).accentColor : 0;
            if (accentColor != 0) {
                // The cast expects the mark's background to be a GradientDrawable. A null
                // background ends the constructor early, after all fields have been assigned.
                GradientDrawable gradient = (GradientDrawable) selectedMark.getBackground();
                if (gradient == null) return;
                // The 2dp stroke width is turned into pixels using the display density. For
                // example, at density 3.0 it becomes a 6px stroke in the accent color.
                gradient.setStroke((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2,
                        itemView.getContext().getResources().getDisplayMetrics()
                ), accentColor);
            }

        }
    }
}
