/*
 * Subclasses bind rows and pick view types from the adapter's single cursor. The adapter moves
 * that cursor to the requested position before each call, so subclasses read the current row
 * without seeking. A null or closed cursor shows as zero items, while binding or an id lookup on
 * it throws IllegalStateException.
 */
package export;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor (Matisse's RecyclerViewCursorAdapter): each row is bound
 * with the cursor moved to its position. Item ids come from the _id column when there is one.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private int rowIdColumn = -1;

    protected CursorRecyclerAdapter(Cursor cursor) {
        // Stable ids are switched on before the first cursor arrives, so RecyclerView takes its
        // ids from getItemId.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    protected abstract void bindView(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isDataValid(cursor)) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        // moveToPosition fails for any position outside 0 to count minus 1.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        bindView(holder, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get item view type.");
        }
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(cursor)) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
        }
        // Without an _id column the position doubles as the id, so row 3 gets id 3.
        return rowIdColumn >= 0 ? cursor.getLong(rowIdColumn) : position;
    }

    /** Takes newCursor (the old one is not closed) and refreshes the list. */
    public void swapCursor(Cursor newCursor) {
        // Passing the same cursor again triggers no refresh.
        if (newCursor == cursor) {
            return;
        }
        if (newCursor != null) {
            cursor = newCursor;
            // Looked up once per cursor; it is -1 when the cursor has no _id column.
            rowIdColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            notifyDataSetChanged();
        } else {
            // Removal is announced while the old cursor still gives the count, and only then is
            // the cursor dropped. Clearing it first would announce 0 removed rows.
            notifyItemRangeRemoved(0, getItemCount());
            cursor = null;
            rowIdColumn = -1;
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
