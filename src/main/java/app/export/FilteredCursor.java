/*
 * Presents only the rows of a wrapped cursor whose text in one column contains a filter string,
 * ignoring case. The constructor scans the wrapped cursor once and records matching source
 * positions; each move method goes through moveToPosition, which maps a filtered index to its
 * source row. An empty filter maps every row to itself.
 */
package app.export;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FilteredCursor extends CursorWrapper {

    private String filter;
    private int column;
    private int count = 0, position = 0;
    private int[] positions;

    public FilteredCursor(Cursor cursor, String filter, int column) {
        super(cursor);
        // toLowerCase is called on the filter, so it must not be null.
        this.filter = filter.toLowerCase();
        this.column = column;

        if (!this.filter.isEmpty()) {
            count = super.getCount();
            positions = new int[count];
            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);
                // Example: values "Abc", null, "xABCx" with filter "aBc" give positions [0, 2] and
                // count 2; null cells never match, and moveToPosition(1) later moves the wrapped
                // cursor to row 2.
                if (getString(this.column) != null && getString(this.column).toLowerCase().contains(this.filter)) {
                    positions[position++] = i;
                }
            }
            count = position;
            // The filtered position starts before the first row even though the wrapped cursor
            // sits on its first row.
            position = -1;
            super.moveToFirst();

        } else {
            count = super.getCount();
            positions = new int[count];
            for (int i = 0; i < count; i++) {
                positions[i] = i;
            }
            position = -1;

        }

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean move(int offset) {
        return this.moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Make sure position isn't past the end of the cursor

        if (position >= count || position < 0) {
            return false;
        }


        // Remember new position for later queries
        this.position = position;

        return super.moveToPosition(positions[this.position]);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

}
