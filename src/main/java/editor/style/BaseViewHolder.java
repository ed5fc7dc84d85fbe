package editor.style;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain holder of one list row, shared by the adapters built on adapter.ItemListAdapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
