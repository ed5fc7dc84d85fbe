/*
 * Shows a grid of media thumbnails from diary entries, with month header tiles among them and one
 * footer tile after the last item. Each MediaViewInfo sets its own tile type. With both a diary
 * entry and media info it becomes an image tile that loads its picture and reports clicks to the
 * listener; otherwise it is a month header formatted from its diary time. The footer has no item
 * of its own and is never bound.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.view.MDImageViewSquare;
import diary.mediaview.MediaViewInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaViewInfoMDAdapter extends RecyclerView.Adapter<MediaViewInfoMDAdapter.MediaViewHolder> {
    public Context context;

    public DecorationPagerAdapter.ItemClickListener<MediaViewInfo> listener;
    public List<MediaViewInfo> items = new ArrayList<>();
    /**
     * Short month name in the device locale as it was when the adapter was created.
     */
    public SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public class MediaClickListener implements View.OnClickListener {
        /**
         * Position captured at bind time and passed unchanged to the listener.
         */
        public final int position;
        public final MediaViewInfo mediaViewInfo;

        public MediaClickListener(MediaViewInfo mediaViewInfo, int position) {
            this.mediaViewInfo = mediaViewInfo;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            DecorationPagerAdapter.ItemClickListener<MediaViewInfo> itemClickListener = MediaViewInfoMDAdapter.this.listener;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this.mediaViewInfo, this.position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer. With five items there are six positions, and position
        // 5 gets type 3.
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= this.items.size() || position < 0) {
            return 3;
        }
        MediaViewInfo mediaViewInfo = this.items.get(position);
        // A row missing either the diary entry or the info is a month header (2); otherwise it is
        // an image tile (1).
        return (mediaViewInfo.diaryEntry == null || mediaViewInfo.info == null) ? 2 : 1;
    }

    public void setListener(DecorationPagerAdapter.ItemClickListener<MediaViewInfo> itemClickListener) {
        this.listener = itemClickListener;
    }

    public MediaViewInfoMDAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MediaViewInfo> list) {
        // Copies the list without notifying, so the caller must refresh the adapter afterwards.
        this.items.clear();
        this.items.addAll(list);
    }

    /**
     * Uses the same test as view type 1, so it is true exactly for image tiles; header and footer
     * positions return false.
     */
    public boolean isPlayableAt(int position) {
        if (position < this.items.size() && position >= 0) {
            MediaViewInfo mediaViewInfo = this.items.get(position);
            return mediaViewInfo.diaryEntry != null && mediaViewInfo.info != null;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder mediaViewHolder, int position) {
        // The footer position lies outside items and is left unbound.
        if (position >= 0 && position < this.items.size()) {
            if(position == 1){
                Log.e("MEDIALOG", "onBindViewHolder: "+this.items.size() );
            }
            int itemViewType = getItemViewType(position);
            MediaViewInfo mediaViewInfo = this.items.get(position);
            if (itemViewType == 2) {
                mediaViewHolder.dateView.setText(this.monthFormat.format(new Date(mediaViewInfo.getDiaryTime())));
            } else if (itemViewType == 1) {
                try {
                    if(position == 1){
                        Log.e("MEDIALOG", "onBindViewHolder: "+this.items.size() );
                    }
                    // Any failure while showing the image is logged, and the tile is cleared.
                    mediaViewInfo.getInfo().showInImageView(mediaViewInfo.getDiaryEntry(), mediaViewHolder.imageView, 180);
                } catch (Exception e) {
                    Log.e("MEDIALOG", "onBindViewHolder: image load failed", e);
                    mediaViewHolder.imageView.setImageDrawable(null);
                }
                // Only image tiles get a click listener, so headers and the footer don't react to
                // taps.
                mediaViewHolder.itemView.setOnClickListener(new MediaClickListener(mediaViewInfo, position));
            }
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type has its own layout. Any type other than 1 or 2, which is only the footer,
        // gets the third layout.
        if (viewType == 2) {
            return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_viewinfo_adapter_1, viewGroup, false));
        } else if (viewType == 1) {
            return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_viewinfo_adapter_2, viewGroup, false));
        } else {
            return new MediaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_viewinfo_adapter_3, viewGroup, false));
        }
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public MDImageViewSquare imageView;

        public MediaViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.sx);
            this.imageView = (MDImageViewSquare) view.findViewById(R.id.sv);
        }
    }
}
