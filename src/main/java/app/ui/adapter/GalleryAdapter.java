/*
 * Shows a list of image Uris as tiles. Each bind loads the tile's bitmap through BitmapManager and
 * switches to an empty view when no usable bitmap comes back. Holders get their listeners once, at
 * creation. Both a tap on the image and the fling gesture installed by ViewUtils.setFlingListener
 * forward to the single itemClickListener, with the image view as argument. Because that field is
 * read when the event happens, the listener may be set after the holders exist.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import adapter.ItemListAdapter;
import app.util.BitmapManager;
import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.CustomRoundAngleMDImageView;
import editor.style.BaseViewHolder;

public class GalleryAdapter extends ItemListAdapter<Uri> {
    /**
     * May be null, in which case taps and flings do nothing.
     */
    public View.OnClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        this.onBindViewHolder(holder, i);
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Holders of any other type are left as they are.
        if (!(holder instanceof ImageViewHolder)) {
            return;
        }
        Context context = holder.itemView.getContext();
        // The bitmap is loaded on the calling thread during binding.
        Uri uri = this.items.get(position);
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        // load bitmap
        Bitmap bmp = BitmapManager.getInstance().loadUriBitmap(context, uri, true);
        // A recycled bitmap cannot be drawn, so it is treated like a missing one. The image is
        // cleared so a reused holder does not keep the previous item's picture.
        if (bmp == null || bmp.isRecycled()) {
            viewHolder.image.setImageBitmap(null);
            viewHolder.emptyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emptyView.setVisibility(View.GONE);
            viewHolder.image.setImageBitmap(bmp);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image_adapter, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        // The runnable holds this holder and runs on fling. It reports the image view, not a
        // position, so the listener must work out the item from the view.
        ViewUtils.setFlingListener(parent.getContext(), viewHolder.image, new ImageLoadRunnable(viewHolder));
        // The forwarder carries no position either; the clicked view is passed through unchanged.
        viewHolder.image.setOnClickListener(new ItemClickForwarder());
        return viewHolder;
    }

    public static class ImageViewHolder extends BaseViewHolder {
        public CustomRoundAngleMDImageView image;
        public View emptyView;

        public ImageViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.xg);
            this.emptyView = view.findViewById(R.id.qb);
        }
    }

    /**
     * Inner, not static, because it reads the adapter's itemClickListener at run time.
     */
    public class ImageLoadRunnable implements Runnable {
        public final ImageViewHolder holder;

        public ImageLoadRunnable(ImageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            if (itemClickListener != null) {
                itemClickListener.onClick(this.holder.image);
            }
        }
    }

    public class ItemClickForwarder implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }

        }
    }
}
