package diary.notelist;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of {@link BaseRecyclerAdapter}: caches the views it looks up by id and offers the
 * small setters the list adapters use. Ids missing from the row layout are ignored.
 */
public class EntryViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public EntryViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) views.put(id, view);
        }
        return (V) view;
    }

    public EntryViewHolder setText(int id, CharSequence text) {
        View view = findView(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    public EntryViewHolder setTextColor(int id, ColorStateList colors) {
        View view = findView(id);
        if (view instanceof TextView && colors != null) ((TextView) view).setTextColor(colors);
        return this;
    }

    /** Shows the view, or removes it from the layout (GONE). */
    public EntryViewHolder setVisible(int id, boolean visible) {
        View view = findView(id);
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Shows the view, or hides it while it keeps its space (INVISIBLE). */
    public EntryViewHolder setVisibleKeepSpace(int id, boolean visible) {
        View view = findView(id);
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** Sets an image resource; 0 clears the image. */
    public EntryViewHolder setImage(int id, int imageRes) {
        View view = findView(id);
        if (view instanceof ImageView) ((ImageView) view).setImageResource(imageRes);
        return this;
    }

    public EntryViewHolder setBackground(int id, Drawable background) {
        View view = findView(id);
        if (view != null) view.setBackground(background);
        return this;
    }

    public EntryViewHolder setSelected(int id, boolean selected) {
        View view = findView(id);
        if (view != null) view.setSelected(selected);
        return this;
    }

    /** Drops a background tint left by an earlier bind; the background itself stays. */
    public EntryViewHolder clearBackground(int id) {
        View view = findView(id);
        if (view != null) view.setBackgroundTintList(null);
        return this;
    }

    /** Drops an image (or foreground) tint left by an earlier bind. */
    public EntryViewHolder clearTint(int id) {
        View view = findView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(null);
        } else if (view != null) {
            view.setForegroundTintList(null);
        }
        return this;
    }

    /** Resets the selection, press and tint state a recycled view may still carry. */
    public EntryViewHolder clearViewState(int id) {
        View view = findView(id);
        if (view != null) {
            view.setSelected(false);
            view.setPressed(false);
            view.setActivated(false);
            view.setBackgroundTintList(null);
        }
        return this;
    }
}
