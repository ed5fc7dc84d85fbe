/*
 * An album dropdown: rows from a CursorAdapter appear in a modal ListPopupWindow, and a bound
 * TextView serves as both the trigger and the label for the current album. The constructor sizes
 * the popup in dp and tints its background. bindTextView hides the label and wires click and
 * drag-to-open. A tap on a row, or a call to selectItem, dismisses the popup, reads the Album at
 * that cursor position and updates the label. setAdapter and bindTextView must run before the
 * popup opens or anything is selected, because adapter and textView are used without null checks.
 */
package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.graphics.drawable.DrawableCompat;

import diary.journal.daily.mood.diarywithlock.R;

import entity.Album;

import com.zhihu.matisse.internal.utils.Platform;

import app.util.UiUtils;

import editor.style.BaseActivity;

public class AlbumsMDSpinner {
    private CursorAdapter adapter;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private ListPopupWindow popupWindow;
    public PopupShowListener popupShowListener;
    private TextView textView;

    public AlbumsMDSpinner(Context context) {
        popupWindow = new ListPopupWindow(context, null, R.attr.listPopupWindowStyle);
        popupWindow.setModal(true);
        // dp values are scaled by density. At density 2.0 the popup is 432 px wide, shifted 32 px
        // right and 96 px up, so it overlaps the anchor instead of dropping below it.
        float density = context.getResources().getDisplayMetrics().density;
        popupWindow.setContentWidth((int) (216.0f * density));
        popupWindow.setHorizontalOffset((int) (16.0f * density));
        popupWindow.setVerticalOffset((int) (-48.0f * density));
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) context;
        Drawable drawable = activity.getDrawable(R.drawable.h1);
        DrawableCompat.setTint(drawable, UiUtils.getColorAttr(activity, R.attr.g2));
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is updated before the external listener hears of the selection.
                updateSelection(parent.getContext(), position);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Moves the adapter's own cursor to the row rather than working on a copy, so the cursor is
     * left at that position. If the label is still hidden it is revealed. On ICS+ it fades from
     * alpha 0 to 1 over the long animation time and returns early after setting the text.
     * Otherwise it becomes visible and falls through to the plain setText.
     */
    private void updateSelection(Context context, int position) {
        popupWindow.dismiss();
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String title = Album.fromCursor(cursor).getDisplayName(context);
        if (textView.getVisibility() != View.VISIBLE) {
            if (Platform.hasICS()) {
                // Fade the label in on first selection
                textView.setAlpha(0);
                textView.setVisibility(0);
                textView.setText(title);
                textView.animate().alpha(1)
                        .setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime)).start();
                return;
            }
            textView.setVisibility(0);
        }
        textView.setText(title);
    }

    public void setPopupShowListener(PopupShowListener listener) {
        this.popupShowListener = listener;
    }

    /**
     * The adapter is kept both for the popup rows and for cursor reads and the row count in this
     * class.
     */
    public void setAdapter(CursorAdapter adapter) {
        popupWindow.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setAnchorView(View anchorView) {
        popupWindow.setAnchorView(anchorView);
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable, the dropdown arrow. It is tinted
     * with album_element_color, which reads as 0 if the theme does not define it. The label stays
     * hidden until the first selection.
     */
    public void bindTextView(TextView view) {
        textView = view;
        Drawable dropdownDrawable = textView.getCompoundDrawables()[2];
        TypedArray ta = textView.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.album_element_color});
        int color = ta.getColor(0, 0);
        ta.recycle();
        if (dropdownDrawable != null) {
            dropdownDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        textView.setVisibility(View.GONE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup shows at most six rows
                int dimensionPixelSize = v.getResources().getDimensionPixelSize(R.dimen.album_item_height);
                // The popup height is capped at six rows. With 120 px rows, ten albums give 720
                // px, three give 360 px and zero give a height of 0.
                if (adapter.getCount() > 6) {
                    popupWindow.setHeight(dimensionPixelSize * 6);
                } else {
                    popupWindow.setHeight(dimensionPixelSize * adapter.getCount());
                }
                popupWindow.show();
                if (popupShowListener != null) {
                    popupShowListener.onPopupShow(popupWindow);
                }
            }
        } );
        // Lets a press on the label that drags into the list open the popup and pick a row in one
        // gesture.
        textView.setOnTouchListener(popupWindow.createDragToOpenListener(textView));
    }

    /**
     * Highlights the row and updates the label the same way a tap does, but itemSelectedListener
     * is not called.
     */
    public void selectItem(Context context, int index) {
        popupWindow.setSelection(index);
        updateSelection(context, index);
    }

    public interface PopupShowListener {
        void onPopupShow(ListPopupWindow listPopupWindow);
    }
}
