/*
 * Binds a list of image Uris to rounded image views, loading each bitmap through BitmapManager at
 * bind time and showing an empty placeholder when no usable bitmap comes back. Each holder gets
 * two triggers when it is created, a fling gesture registered through ViewUtils and a plain click.
 * Both forward to the single itemClickListener with the image view as argument. The listener is
 * read when the gesture happens, so it can be set or replaced after holders exist.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import diary.journal.daily.mood.diarywithlock.R;
import app.util.ViewUtils;
import app.util.BitmapManager;
import diary.journal.daily.mood.diarywithlock.view.CustomRoundAngleMDImageView;

import adapter.ItemListAdapter;

import editor.style.BaseViewHolder;

public class GalleryImageMDAdapter extends ItemListAdapter<Uri> {
    /**
     * May be null, in which case both triggers do nothing; the callback receives only the image
     * view, never an item position.
     */
    public View.OnClickListener itemClickListener;
    public Context context;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder baseViewHolder, int i) {
        onBindViewHolder(baseViewHolder, i);
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int pos) {
        if (baseViewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) baseViewHolder;
            // Called each time a row is bound; the bitmap is returned directly on this thread
            // rather than delivered later.
            Bitmap bitmap = BitmapManager.getInstance().loadUriBitmap(this.context, this.items.get(pos), true);
            // A missing or recycled bitmap shows the empty placeholder and clears the image view.
            if (bitmap == null || bitmap.isRecycled()) {
                imageViewHolder.emptyView.setVisibility(View.VISIBLE);
                imageViewHolder.imageView.setImageDrawable(null);
                return;
            }
            // The placeholder is hidden again because a recycled holder may have shown it for an
            // earlier Uri.
            imageViewHolder.emptyView.setVisibility(View.GONE);
            imageViewHolder.imageView.setImageBitmap(bitmap);
        }
    }

    public GalleryImageMDAdapter(Context context2) {
        this.context = context2;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final ImageViewHolder imageViewHolder = new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.gallery_image_adapter, viewGroup, false));
        // Attached once per holder here rather than in onBindViewHolder, so rebinding never adds
        // more listeners.
        ViewUtils.setFlingListener(this.context, imageViewHolder.imageView, new ImageClickRunnable(imageViewHolder));
        imageViewHolder.imageView.setOnClickListener(new ItemClickForwarder());
        return imageViewHolder;
    }

    public static class ImageViewHolder extends BaseViewHolder {
        public CustomRoundAngleMDImageView imageView;
        public View emptyView;

        public ImageViewHolder(View view) {
            super(view);
            this.imageView = (CustomRoundAngleMDImageView) view.findViewById(R.id.xg);
            this.emptyView = view.findViewById(R.id.qb);
        }
    }

    /**
     * Run by the fling listener; passes the holder's image view on just as a click would.
     */
    public class ImageClickRunnable implements Runnable {
        public final ImageViewHolder holder;

        public ImageClickRunnable(ImageViewHolder imageViewHolder) {
            this.holder = imageViewHolder;
        }

        @Override
        public void run() {
            if (GalleryImageMDAdapter.this.itemClickListener != null) {
                GalleryImageMDAdapter.this.itemClickListener.onClick(this.holder.imageView);
            }
        }
    }

    public class ItemClickForwarder implements View.OnClickListener {
        public ItemClickForwarder() {
        }

        @Override
        public void onClick(View view) {
            if (GalleryImageMDAdapter.this.itemClickListener != null) {
                GalleryImageMDAdapter.this.itemClickListener.onClick(view);
            }
        }
    }

}
