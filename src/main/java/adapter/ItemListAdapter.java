/*
 * Base RecyclerView adapter that keeps its own copy of the items. Subclasses provide bindItem,
 * which is called from the payload-aware bind only when no payloads are present.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<editor.style.BaseViewHolder> {

    public List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // Positions outside the list, such as -1, return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public abstract void bindItem(editor.style.BaseViewHolder itemViewHolder, int position);

    @Override
    public void onBindViewHolder(editor.style.BaseViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            //Sem payload: faz o bind completo.
            bindItem(holder, position);
        }
    }

    public void setItems(List<T> items) {
        // Copies rather than keeps the caller's list, and null empties it. No notify call is made
        // here.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

}
