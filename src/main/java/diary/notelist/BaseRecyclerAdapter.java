/*
 * Holds a data list and one row layout, creating EntryViewHolder rows and routing row, child and
 * long taps to optional listeners. When an empty view is set and the data is empty, the adapter
 * reports a single row of type EMPTY_VIEW and shows that view instead of data rows. Subclasses
 * supply bindItem and may override getViewType, createHolder or bindItemWithPosition; listeners
 * are read at tap time, so they can be set before or after rows exist.
 */
package diary.notelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout. Rows are bound by {@link #bindItem}; an optional empty view is
 * shown as the only row while there is no data. A tap on the row goes to the item click listener
 * (or, when there is none, to the child click listener); a tap on a clickable child view of the row
 * goes to the child click listener with that view.
 */
public abstract class BaseRecyclerAdapter<T, VH extends EntryViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * View type reserved for the empty row; a getViewType returning this same value would be
     * handled as the empty row.
     */
    public static final int EMPTY_VIEW = 0x00000555;

    protected int layoutResId;
    /**
     * Holds the caller's list itself as passed to setNewData, so any change the caller makes to it
     * afterwards needs a notify call before rows reflect it.
     */
    protected List<T> data = new ArrayList<>();
    protected RecyclerView boundRecyclerView;
    private View emptyView;
    private ItemClickListener itemClickListener;
    private ItemChildClickListener itemChildClickListener;
    private ItemLongClickListener itemLongClickListener;

    public interface ItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface ItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public BaseRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** Binds one row; the item is null for placeholder rows. */
    public abstract void bindItem(VH holder, T item);

    public void bindItemWithPosition(VH holder, T item, int position) {
        // The default drops the position; subclasses that need it override this method.
        bindItem(holder, item);
    }

    public List<T> getData() {
        return data;
    }

    /** Returns null for a position outside the data. */
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) return null;
        return data.get(position);
    }

    /** Takes the list itself (null means empty) and rebinds everything. */
    public void setNewData(List<T> list) {
        // A null list becomes a new empty list, so data is never null for getItemCount and
        // getItem.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void setItemLayout(int layoutResId) {
        this.layoutResId = layoutResId;
        // Only re-sets the adapter while the bound view still uses this adapter; otherwise a full
        // rebind is all it does.
        if (boundRecyclerView != null && boundRecyclerView.getAdapter() == this) {
            // re-setting the adapter drops the holders and pooled views inflated from the old layout
            boundRecyclerView.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    public void bindToRecyclerView(RecyclerView view) {
        boundRecyclerView = view;
        view.setAdapter(this);
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Empty view set and no data gives count 1; with data, or with no empty view, the count is
        // the data size, which may be 0.
        return showsEmptyView() ? 1 : data.size();
    }

    public int getViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Final so the empty-row check always wins; subclasses vary types through getViewType.
        return showsEmptyView() ? EMPTY_VIEW : getViewType(position);
    }

    public VH createHolder(ViewGroup parent, int viewType) {
        // Every type gets the same layoutResId unless a subclass overrides this.
        return createLayoutHolder(parent, layoutResId);
    }

    @SuppressWarnings("unchecked")
    public VH createLayoutHolder(ViewGroup parent, int layoutRes) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // The unchecked cast holds only when VH is EntryViewHolder itself; an adapter with a
        // holder subclass must override createHolder or createLayoutHolder.
        return (VH) new EntryViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            // A view can have only one parent, so the empty view is detached from any earlier one
            // first; this row gets no click listeners.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return (VH) new EntryViewHolder(emptyView);
        }
        VH holder = createHolder(parent, viewType);
        attachClickListeners(holder);
        return holder;
    }

    private void attachClickListeners(final VH holder) {
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed before layout, so the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, v, position);
            } else if (itemChildClickListener != null) {
                itemChildClickListener.onItemChildClick(this, v, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The long tap is consumed only when a listener exists and returns true.
            return position != RecyclerView.NO_POSITION && itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(this, v, position);
        });
        if (holder.itemView instanceof ViewGroup) {
            attachChildClicks(holder, (ViewGroup) holder.itemView);
        }
    }

    private void attachChildClicks(final VH holder, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Listeners are wired once, at holder creation: a clickable child with an id gets its
            // own listener and its descendants are not searched, while anything made clickable
            // later during binding is never wired.
            if (child.isClickable() && child.getId() != View.NO_ID) {
                child.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && itemChildClickListener != null) {
                        itemChildClickListener.onItemChildClick(this, v, position);
                    }
                });
            } else if (child instanceof ViewGroup) {
                // Non-clickable groups and clickable groups without an id are searched further.
                attachChildClicks(holder, (ViewGroup) child);
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The empty row is never bound, so bindItem never sees its position.
        if (holder.getItemViewType() == EMPTY_VIEW) return;
        bindItemWithPosition(holder, getItem(position), position);
    }
}
