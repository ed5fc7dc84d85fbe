/*
 * Binds a cursor of media rows to a grid of square cells. Each row becomes a MediaItem on demand:
 * capture rows get a camera cell, and all other rows get a thumbnail with a pick badge and, for
 * videos, a duration. Tapping a media cell toggles it in the shared SelectedItemMDCollection,
 * redraws the grid so every badge number stays in order, then notifies the selection callback. The
 * thumbnail size is computed once and cached.
 */
package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import entity.Album;
import entity.FilterSettings;
import entity.MediaItem;

/**
 * Grid of one album's media from a cursor (Matisse's AlbumMediaAdapter). Tapping a cell picks or
 * unpicks it; the capture row (id -1) asks the host to open the camera. showCheckNum shows the
 * pick order instead of a plain mark.
 */
public class MediaSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CAPTURE = 1;
    private static final int VIEW_TYPE_MEDIA = 2;
    /** Videos above 500 MB cannot be picked (the host shows the message). */
    private static final long MAX_VIDEO_BYTES = 500L * 1024 * 1024;

    private final Context context;
    private final SelectedItemMDCollection selectedCollection;
    private final RecyclerView recyclerView;
    private final Drawable placeholder = new ColorDrawable(Color.LTGRAY);
    private SelectionCallback selectionCallback;
    private PreviewCallback previewCallback;
    private Cursor cursor;
    private int imageResize;
    public boolean showCheckNum = true;

    public MediaSelectionAdapter(Context context, SelectedItemMDCollection selectedCollection, RecyclerView recyclerView) {
        this.context = context;
        this.selectedCollection = selectedCollection;
        this.recyclerView = recyclerView;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Takes the new cursor (the old one is not closed; its owner closes it). */
    public void swapCursor(Cursor newCursor) {
        // The same cursor means nothing changed, so no rebind is done.
        if (newCursor == cursor) {
            return;
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    private boolean isDataValid() {
        // A closed cursor counts as no data, so the grid shows empty instead of reading from it.
        return cursor != null && !cursor.isClosed();
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? cursor.getCount() : 0;
    }

    private MediaItem itemAt(int position) {
        // This moves the single cursor, so every caller reads the item straight away. It returns
        // null for an invalid cursor or a position out of range.
        if (!isDataValid() || !cursor.moveToPosition(position)) {
            return null;
        }
        return MediaItem.valueOf(cursor);
    }

    @Override
    public int getItemViewType(int position) {
        MediaItem item = itemAt(position);
        // A position with no readable item falls back to the media type, and binding then skips
        // it.
        return item != null && item.isCapture() ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as the height makes each cell as tall as its column is
                // wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == VIEW_TYPE_CAPTURE) {
            cell.setBackgroundColor(Color.DKGRAY);
            ImageView icon = new ImageView(parent.getContext());
            icon.setImageResource(android.R.drawable.ic_menu_camera);
            cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            cell.setOnClickListener(v -> {
                // The camera opens only when the hosting context implements CameraCallback;
                // otherwise the tap has no effect.
                if (context instanceof CameraCallback) {
                    ((CameraCallback) context).openCamera();
                }
            });
            return new RecyclerView.ViewHolder(cell) {
            };
        }
        return new MediaHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Capture cells have nothing to bind.
        if (!(holder instanceof MediaHolder)) {
            return;
        }
        MediaItem item = itemAt(position);
        if (item == null) {
            return;
        }
        MediaHolder mediaHolder = (MediaHolder) holder;
        // Holders are recycled, so the click listener reads the item stored here to act on what
        // the cell shows now.
        mediaHolder.item = item;
        FilterSettings spec = FilterSettings.getInstance();
        // Thumbnails load only when FilterSettings has an image loader; otherwise the ImageView is
        // left as it was.
        if (spec.imageLoader != null) {
            spec.imageLoader.loadThumbnail(context, getImageResize(), placeholder, mediaHolder.thumbnail, item.getUri());
        }
        if (item.isVideo()) {
            // The duration is in milliseconds: 125000 ms gives 125 s, shown as 2:05.
            long seconds = item.duration / 1000;
            mediaHolder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            mediaHolder.duration.setVisibility(View.VISIBLE);
        } else {
            mediaHolder.duration.setVisibility(View.GONE);
        }
        int checkedNum = selectedCollection.checkedNumOf(item);
        // checkedNumOf returns -1 for items not picked, so any positive value is a pick position.
        if (checkedNum > 0) {
            // Picked cells show their order, or a tick, on a translucent blue badge. Unpicked
            // cells show an empty translucent black one.
            mediaHolder.check.setText(showCheckNum ? String.valueOf(checkedNum) : "\u2713");
            mediaHolder.check.setBackgroundColor(0xCC2196F3);
        } else {
            mediaHolder.check.setText("");
            mediaHolder.check.setBackgroundColor(0x66000000);
        }
    }

    private int getImageResize() {
        // A value of 0 means not yet computed. Once set, it is kept for the adapter's life even if
        // the grid is resized.
        if (imageResize == 0) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 3;
            // Before layout the RecyclerView has width 0, so the screen width is used. A width of
            // 1080 with 3 columns and scale 0.5 gives 360 * 0.5 = 180 px. Math.max keeps the
            // result at least 1.
            int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
            imageResize = Math.max(1, (int) (width / spanCount * FilterSettings.getInstance().thumbnailScale));
        }
        return imageResize;
    }

    private void onMediaClick(MediaItem item, int position) {
        // The preview callback hears of every tap, with a null album, before the selection
        // changes, even when the pick is then refused.
        if (previewCallback != null) {
            previewCallback.onPreviewClick(null, item, position);
        }
        if (selectedCollection.isSelected(item)) {
            selectedCollection.remove(item);
        } else {
            // Videos over the limit return here, so neither the grid nor the selection callback is
            // updated.
            if (item.isVideo() && item.sizeBytes > MAX_VIDEO_BYTES) {
                return;
            }
            // At the limit, the tap is refused with a toast that names maxSelectable.
            if (selectedCollection.maxSelectableReached()) {
                Toast.makeText(context, "You can pick up to " + FilterSettings.getInstance().maxSelectable + " items", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedCollection.add(item);
        }
        // The whole grid is redrawn because removing an item shifts the pick numbers of every item
        // picked after it.
        notifyDataSetChanged();
        if (selectionCallback != null) {
            selectionCallback.onSelectionChanged();
        }
    }

    private class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView check;
        final TextView duration;
        MediaItem item;

        MediaHolder(FrameLayout cell) {
            super(cell);
            thumbnail = new ImageView(cell.getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The badge is 24 dp square, converted to px with the screen density.
            int size = (int) (24 * cell.getResources().getDisplayMetrics().density);
            check = new TextView(cell.getContext());
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            cell.addView(check, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            duration = new TextView(cell.getContext());
            duration.setTextColor(Color.WHITE);
            cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            // The listener reads item at tap time, so it follows the last onBindViewHolder for
            // this holder.
            cell.setOnClickListener(v -> {
                if (item != null) {
                    onMediaClick(item, getAdapterPosition());
                }
            });
        }
    }

    /** The selection changed (MediaSelectMDActivity updates its done button). */
    public interface SelectionCallback {
        void onSelectionChanged();
    }

    /** A media cell was tapped. */
    public interface PreviewCallback {
        void onPreviewClick(Album album, MediaItem item, int adapterPosition);
    }

    /** The capture cell was tapped; the host activity opens the camera. */
    public interface CameraCallback {
        void openCamera();
    }
}
