/*
 * A list item that holds a group of images or other media for the editor, drawn by an
 * ImageViewLayoutMD. Each constructor copies its media into its own mediaList, either from
 * MediaInfo objects or from a saved DiaryBodyImage. Loading waits until ViewUtils reports the
 * parent's size, through ImageLayoutCallback or ImageInsertCallback. Tap, change, select and
 * remove events pass through to clickListener, while resize, delete and move act on a MediaItem
 * and redraw only when the item reports a change.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.ImageViewLayoutMD;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.ViewUtils;

public class ImageWidget extends BaseListItem implements EditorMDLayer.ImageClickListener {

    public ImageViewLayoutMD imageView;
    public ArrayList<MediaInfo> mediaList;
    public EditorMDLayer.ImageClickListener clickListener;

    public boolean lockedFlag = false;
    /** Set when the user added the images (not loaded from a saved diary). */
    public boolean insertedByUser = false;

    public ImageWidget(Context context, EditorMDLayer parent, boolean dividerVisible, ArrayList<MediaInfo> mediaList, int preview) {
        super(context, parent, dividerVisible);
        // Copies the caller's list, so later changes to that list do not reach this widget.
        this.mediaList = new ArrayList<>();
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        // Loading waits for the parent's measured size, and the callback uses imageView, which
        // bind() assigns.
        ViewUtils.measureViewSize(parent, new ImageLayoutCallback(context, parent, preview));
       setGravity(preview);
    }

    public ImageWidget(Context context, EditorMDLayer parent, boolean dividerVisible, DiaryBodyImage bodyImage, DiaryEntry diaryEntry, int preview) {
        super(context, parent, dividerVisible);
        this.mediaList = new ArrayList<>();

        ArrayList<MediaInfo> dbMediaList = new ArrayList<>();

        // Each saved image entry becomes a MediaInfo tied to the diary entry it belongs to.
        for (DiaryBodyImage.Info info : bodyImage.getImageList()) {
            dbMediaList.add(new MediaInfo(info, diaryEntry));
        }

        this.mediaList.clear();
        this.mediaList.addAll(dbMediaList);
        ViewUtils.measureViewSize(parent, new ImageInsertCallback(context, bodyImage, diaryEntry, parent, preview));
        setGravity(preview);
    }




    /**
     * These listener methods forward to clickListener and do nothing when none is set.
     */
    @Override
    public void onImageTapped(ImageWidget imageViewWidget) {
        if (clickListener != null) {
            clickListener.onImageTapped(imageViewWidget);
        }
    }

    @Override
    public void onImageChanged(ImageWidget imageViewWidget, MediaItem imageLayoutItem, int index) {
        if (clickListener != null) {
            clickListener.onImageChanged(imageViewWidget, imageLayoutItem, index);
        }
    }

    /**
     * Each step of amount counts as 4 in nudge(), which is bounded by the image view's measured
     * width; for example, amount -2 passes -8. The view is refreshed only when nudge() returns
     * true, and postInvalidate() may be called from any thread.
     */
    public void onImageResize(MediaItem mediaItem, int amount) {
        if (mediaItem.nudge(amount * 4, imageView.getMeasuredWidth())) {
            imageView.refreshImage(mediaItem);
            imageView.postInvalidate();
        }
    }

    @Override
    public void onImageSelected(ImageWidget widget, MediaItem item) {
        if (clickListener != null) {
            clickListener.onImageSelected(widget, item);
        }
    }

    public void onImageDelete(MediaItem item, int newIndex) {
        // Only when setFit() returns true is the item redrawn and its selected state set to 1.
        if (item.setFit(newIndex)) {
            imageView.refreshImage(item);
            item.setSelected(1);
        }
    }

    public void onImageMove(MediaItem item, int newIndex) {
        // The index is multiplied by 4 for tryResize(); on success the item is redrawn and its
        // selected state set to 2.
        if (item.tryResize(newIndex*4)) {
            imageView.refreshImage(item);
            item.setSelected(2);
        }
    }

    @Override
    public void onImageRemoved(ImageWidget imageViewWidget, MediaItem imageLayoutItem) {
        if (clickListener != null) {
            clickListener.onImageRemoved(imageViewWidget, imageLayoutItem);
        }
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public MenuMDEditText getEditText() {
        return null;
    }

    @Override
    public void bind() {
        itemView.setTag(R.id.border_all_img, true);
        imageView = itemView.findViewById(R.id.img_widget_view);
        imageView.setImageClickListener(this);
        imageView.setImageWidget(this);
        imageView.setPreview(dividerVisible);
        setupLayout();
    }

    public final void setupLayout() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.image_widget;
    }

    public boolean removeMedia(MediaItem item) {
        // Removes at most one entry: the first that is the same MediaInfo or whose content URI
        // compares equal with ==, which for objects compares references. The view removal still
        // runs and decides the result even when no list entry matched.
        Iterator<MediaInfo> iterator = mediaList.iterator();
        MediaInfo mediaInfo = item.getMedia();
        while (iterator.hasNext()) {
            MediaInfo info = iterator.next();
            if (info == mediaInfo || info.getContentUri() == mediaInfo.getContentUri()) {
                iterator.remove();
                break;
            }
        }
        return imageView.removeImage(item);
    }

    public MediaItem getSelectedMedia() {
        return imageView.getSelectedItem();
    }

    public void setImageListener(EditorMDLayer.ImageClickListener listener) {
        clickListener = listener;
    }



    public void setPreviewState(int alignment, boolean update) {
        // Updates the view's alignment and this item's gravity from the same value.
        imageView.setAlignment(alignment, update);
        setGravity(alignment);
    }

    public View getMediaView(MediaItem imageViewItem) {
        if (imageViewItem == null)
            return null;
        return imageView.findImageLayout(imageViewItem);
    }

    public class ImageLayoutCallback implements ViewUtils.SizeCallback {
        public final Context context;
        public final EditorMDLayer parent;
        public final int preview;

        public ImageLayoutCallback(Context context, EditorMDLayer parent, int preview) {
            this.context = context;
            this.parent = parent;
            this.preview = preview;
        }

        @Override
        public void onSizeReady(int width, int height) {
            // Loads with the measured width less 40 dp of margin, and with the parent's page
            // content height; the height reported here is not used.
            imageView.loadMediaImages(context, mediaList, width - ViewUtils.dpToPxInt(40), parent.getPageContentHeight(), preview);
        }
    }

    public class ImageInsertCallback implements ViewUtils.SizeCallback {
        public final Context context;
        public final DiaryBodyImage bodyImage;
        public final DiaryEntry diaryEntry;
        public final EditorMDLayer parent;
        public final int preview;
        public ImageInsertCallback(Context context, DiaryBodyImage bodyImage, DiaryEntry diaryEntry, EditorMDLayer parent, int preview) {
            this.context = context;
            this.bodyImage = bodyImage;
            this.diaryEntry = diaryEntry;
            this.parent = parent;
            this.preview = preview;
        }
        @Override
        public void onSizeReady(int width, int height) {
            // Ignores the measured size; the saved image data and the parent supply what loading
            // needs.
            imageView.loadDiaryImages(context, bodyImage, diaryEntry, parent, preview);
        }
    }

    public void setLocked(MediaItem item, boolean visible) {
        // Shows or hides the item's border, then redraws all images.
        item.setBorderVisible(visible);
        imageView.invalidateImages();
    }

    public ArrayList<Uri> getContentUris() {
        ArrayList<Uri> imageList = new ArrayList<>();

        // Keeps list order and skips entries that are not images.
        for (MediaInfo mediaInfo : mediaList) {
            if (mediaInfo.isImage()) {
                imageList.add(mediaInfo.parseContentUri());
            }
        }

        return imageList;
    }

    public ImageViewLayoutMD getImageView() {
        return imageView;
    }

    public void scaleMedia(MediaItem item, float scale) {
        imageView.rotateImage(item, scale);
    }
}
