/*
 * Lists string headings in a RecyclerView and draws a divider under the selected one. A click on a
 * heading calls selectItem, which tells the SelectionListener about a new position and rebinds the
 * previous and new rows so the divider moves. setItems does not notify, so callers must refresh
 * after it.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.ArrayList;
import java.util.List;

import listener.SelectionListener;

public class HeadAdapter extends RecyclerView.Adapter<ViewHolder> {
    public List<String> items = new ArrayList();
    public RecyclerView recyclerView;
    public SelectionListener selectionListener;
    /**
     * Starts at 0, so the first heading shows the divider before any click, and selecting 0 again
     * is then a no-op.
     */
    public int selectedPosition = 0;

    public HeadAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The listener is only called when itemView is non-null. selectItem(3, null) moves the divider
     * to 3 silently, while a click, which passes its view, also reports the change.
     */
    public void selectItem(int position, View itemView) {
        if (this.selectedPosition != position) {
            if (!(this.selectionListener == null || itemView == null)) {
                this.selectionListener.onPositionSelected(position);
            }
            int prevSelectedPosition = this.selectedPosition;
            this.selectedPosition = position;
            // Both rows are rebound: the old one hides its divider and the new one shows it.
            notifyItemChanged(prevSelectedPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        HeadViewHolder holder = (HeadViewHolder) viewHolder;
        String item = this.items.get(position);
        holder.title.setText(item);
        byte visibility;
        // 0 is View.VISIBLE and 8 is View.GONE.
        if (this.selectedPosition == position) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        holder.divider.setVisibility(visibility);
        // A new listener on each bind ties the click to the row's current position.
        holder.itemView.setOnClickListener(new HeadClickListener(this, position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_head_adapter, parent, false));
    }

    public final class HeadClickListener implements OnClickListener {
        private final int position;
        private final HeadAdapter adapter;

        public HeadClickListener(HeadAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            this.adapter.selectItem(this.position, view);
        }
    }

    public static class HeadViewHolder extends ViewHolder {
        public View divider;
        public TextView title;

        public HeadViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.tvHead);
            this.divider = (View) itemView.findViewById(R.id.q7);
        }
    }
}
