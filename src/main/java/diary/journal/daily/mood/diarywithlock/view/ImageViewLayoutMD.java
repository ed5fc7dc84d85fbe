/*
 * Lays out diary images as rotatable child frames in rows: each image joins the current row while
 * it fits the width, otherwise a new row starts, each finished row is aligned start, center or
 * end, and rows are stacked downward. Images arrive through loadDiaryImages or loadMediaImages,
 * which decode cover bitmaps on a background pool and then build the MediaItem list on the main
 * thread. That hand-off posts at once if the view is attached; otherwise the task waits in a
 * pending field for onAttachedToWindow or a 50 ms retry. refreshLayout matches child frames to the
 * list and requests layout; onMeasure runs layoutLines, which stores each frame's offsets in view
 * tags that onLayout reads back.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.util.ThreadPools;
import app.util.BitmapManager;
import app.util.UiUtils;
import app.util.ViewUtils;

import app.editor.ImageWidget;
import app.editor.MediaItem;

import listener.DiaryImageClickListener;

/**
 * Child frames in rotateLayouts are kept index-aligned with imageInfoList by syncLayouts, and
 * every lookup here expects each frame to contain a DiaryMDImageView with id diaryImage.
 */
public class ImageViewLayoutMD extends LinearLayout implements DiaryImageClickListener {

    public EditorMDLayer.ImageClickListener imageClickListener;
    /**
     * Added to the measured height in onMeasure; because it flips between 0 and 1 on each refresh,
     * consecutive measurements differ by one pixel.
     */
    public int extraHeight = 1;
    public List<MediaItem> imageInfoList = new ArrayList();
    /**
     * Normalized gravity compared in layoutLine against normalized CENTER and END; any other value
     * leaves row offsets as layoutLines placed them.
     */
    public int gravity;
    /**
     * One height per row, rebuilt by layoutLines; its sum is the height this layout measures to.
     */
    public List<Float> lineMaxHeights = new ArrayList();
    public List<Float> lineOffsets = new ArrayList();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public List<RotateMDLayout> rotateLayouts = new ArrayList();
    public ImageWidget imageWidget;
    /**
     * Frames of the row being built in layoutLines; layoutLine aligns them and removes the ones it
     * is finished with.
     */
    public List<RotateMDLayout> currentLine = new ArrayList();
    LayoutLoadTask layoutLoadTask;
    /**
     * Main-thread tasks built while the view was detached; whichever of onAttachedToWindow or the
     * 50 ms retry runs first posts the task and clears the field, so it runs once.
     */
    LayoutLoadTask.ImageListBuildTask pendingPopulate;
    ImageLoadTask.ImageApplyTask pendingLoad;

    public List<MediaItem> pendingImageInfos = new ArrayList();

    public ImageViewLayoutMD(Context context) {
        super(context);
        init(context);
    }

    public ImageViewLayoutMD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setPreview(boolean preview) {
    }



    public static boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(
                Locale.getDefault()) == LAYOUT_DIRECTION_RTL;
    }


    /**
     * Drops the item from the list and the first frame whose image view holds an equal item.
     * Returns true only when the list is empty afterwards, e.g. removing the sole image returns
     * true. With animate set, extraHeight is flipped as refreshLayout would.
     */
    private  boolean removeImageView(MediaItem mediaItem,boolean animate) {
        this.imageInfoList.remove(mediaItem);
        boolean viewRemoved = false;
        if (animate) {
            if (this.extraHeight == 1) {
                this.extraHeight = 0;
            } else {
                this.extraHeight = 1;
            }
        }
        RotateMDLayout removeableView = null;
        for (RotateMDLayout thisLayout : this.rotateLayouts) {
            DiaryMDImageView imageView2 = (DiaryMDImageView) thisLayout.findViewById(R.id.diaryImage);
            // Frames whose image view has no item yet are skipped rather than compared.
            if (imageView2.getImageInfo() != null && imageView2.getImageInfo().equals(mediaItem)) {
                removeableView = thisLayout;
                break;
            }
        }
        if (removeableView != null) {
            this.rotateLayouts.remove(removeableView);
            removeView(removeableView);
        }
        if (this.imageInfoList.size() == 0) {
            viewRemoved = true;
        }
        return viewRemoved;
    }

    /**
     * Background half of loadMediaImages. The layout is held weakly, so if it has been collected
     * before the task runs, nothing is done.
     */
    private static class ImageLoadTask implements Runnable {
        private final WeakReference<ImageViewLayoutMD> layoutRef;
        private final WeakReference<Context> contextRef;
        public final ArrayList list;
        public final Context context;
        public final int maxWidth;
        public final int maxHeight;
        public final int itemCount;

        /**
         * Main-thread half that hands the decoded bitmaps to applyImages, again only while the
         * layout is still reachable.
         */
        public static class ImageApplyTask implements Runnable {
            public final ArrayList images;
            public final HashMap bitmaps;
            private final WeakReference<ImageViewLayoutMD> layoutRef;
            private final Context context;
            private final int maxWidth;
            private final int maxHeight;
            private final int extraSpace;

            public ImageApplyTask(WeakReference<ImageViewLayoutMD> layoutReference, Context context, HashMap bitmaps, ArrayList images,
                                  int maxWidth, int maxHeight, int imageCount) {
                this.images = images;
                this.bitmaps = bitmaps;
                this.layoutRef = layoutReference;
                this.context = context;
                this.maxWidth = maxWidth;
                this.maxHeight = maxHeight;
                // Despite its name this carries the image count, passed through unchanged to each
                // MediaItem.
                this.extraSpace = imageCount;
            }

            @Override
            public void run() {
                if (this.layoutRef.get() != null) {
                    ((ImageViewLayoutMD) this.layoutRef.get()).applyImages(this.images, this.bitmaps, this.context, this.maxWidth, this.maxHeight, this.extraSpace);
                }
            }
        }

        public ImageLoadTask(ImageViewLayoutMD layout, ArrayList list, int maxWidth, int maxHeight, Context context, int itemCount) {
            this.list = list;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.layoutRef = new WeakReference(layout);
            this.contextRef = new WeakReference(context);
            this.context = (Context) this.contextRef.get();
            this.itemCount = itemCount;
        }

        @Override
        public void run() {
            if (this.layoutRef.get() != null) {
                ((ImageViewLayoutMD) this.layoutRef.get()).prepareImages(this.layoutRef, this.context, this.list, this.maxWidth, this.maxHeight, this.itemCount);
            }
        }
    }

    /**
     * Runs on the pool thread. Each cover is decoded at min(maxWidth, maxHeight), e.g. 1000 and
     * 800 give 800; items with no bitmap stay out of the map and are then skipped by applyImages.
     * The view hierarchy is never touched here; the result is handed to the main thread.
     */
    private void prepareImages(WeakReference<ImageViewLayoutMD> layoutReference, Context context, ArrayList list, int maxWidth, int maxHeight, int imageCount) {
        HashMap bitmaps = new HashMap(list.size());
        for (Object mediaItem : list) {
            Bitmap mediaBitmap = BitmapManager.getInstance().getCoverBitmap((MediaInfo) mediaItem, Math.min(maxWidth, maxHeight), true);
            if (mediaBitmap != null) {
                bitmaps.put((MediaInfo) mediaItem, mediaBitmap);
            }
        }
        // Attached: post on the view's own queue and drop any older pending task. Detached: park
        // the task and try again once after 50 ms; if still detached then, onAttachedToWindow
        // posts it.
        if (isAttachedToWindow()) {
            this.pendingLoad = null;
            post(new ImageLoadTask.ImageApplyTask(layoutReference, context, bitmaps, list, maxWidth, maxHeight, imageCount));
            return;
        }
        this.pendingLoad = new ImageLoadTask.ImageApplyTask(layoutReference, context, bitmaps, list, maxWidth, maxHeight, imageCount);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageViewLayoutMD.this.pendingLoad != null && ImageViewLayoutMD.this.isAttachedToWindow()) {
                    ImageViewLayoutMD.this.post(ImageViewLayoutMD.this.pendingLoad);
                    ImageViewLayoutMD.this.pendingLoad = null;
                }
            }
        }, 50);
    }

    /**
     * Runs on the main thread. Replaces the whole list with a copy of each MediaInfo paired with
     * its bitmap, keeping the input order, then rebuilds frames and notifies the listener with
     * onImageTapped.
     */
    private void applyImages(ArrayList list, HashMap bitmaps, Context context, int maxWidth, int maxHeight, int imageCount) {
        this.imageInfoList.clear();
        for (Object mediaItem : list) {
            Bitmap bitmap = (Bitmap) bitmaps.get((MediaInfo) mediaItem);
            if (bitmap != null) {
                this.imageInfoList.add(new MediaItem(context, new MediaInfo((MediaInfo) mediaItem), bitmap, maxWidth, maxHeight, imageCount, 0.0f));
            }
        }
        refreshLayout();
        if (this.imageClickListener != null) {
            this.imageClickListener.onImageTapped(this.imageWidget);
        }
    }


    /**
     * Selection, change and removal events from the child image views are forwarded together with
     * imageWidget, and only while a listener is set.
     */
    @Override
    public void onImageSelected(MediaItem selectedInfo) {
        if (this.imageClickListener != null) {
            this.imageClickListener.onImageSelected(this.imageWidget, selectedInfo);
        }
    }

    @Override
    public void onImageChanged(MediaItem selectedInfo) {
        if (this.imageClickListener != null) {
            // An item not found in the list is reported at position 0.
            int position = this.imageInfoList.indexOf(selectedInfo);
            if (position == -1) {
                position = 0;
            }
            this.imageClickListener.onImageChanged(this.imageWidget, selectedInfo, position);
        }
    }

    @Override
    public void onImageRemoved(MediaItem info) {
        if (this.imageClickListener != null) {
            this.imageClickListener.onImageRemoved(this.imageWidget, info);
        }
    }



    /**
     * Returns the first frame whose image view holds an item equal to imageInfo, or null when none
     * matches.
     */
    public View findImageLayout(MediaItem imageInfo) {
        for (RotateMDLayout layout : this.rotateLayouts) {
            if (imageInfo.equals(((DiaryMDImageView) layout.findViewById(R.id.diaryImage)).getImageInfo())) {
                return layout;
            }
        }
        return null;
    }

    public List<MediaItem> getImageInfoList() {
        return this.imageInfoList;
    }

    public List<Float> getLineMaxHeightList() {
        return this.lineMaxHeights;
    }

    /**
     * Greedy row filling over the frames in order; frames must already be measured, as onMeasure
     * does. An image needs its measured width plus anchorX (negative anchors count as 0). Example
     * with maxWidth 1000: widths 400 and 500, each with anchor 50, need 450 then 550, so both fit
     * and leave 0; a third image wraps. Row numbers go into each item's colorIndex, x offsets into
     * the TranslationX tag, y offsets into TranslationY. Returns the sum of row heights.
     */
    public float layoutLines(int maxWidth) {
        lineMaxHeights.clear();
        currentLine.clear();

        MediaItem imageInfo;
        MediaItem previousInfo = null;

        float availableWidth = maxWidth;
        float currentHeight = 0f;
        float maxLineHeight = 0f;
        float lastLineHeight = 0f;
        float lineTotalWidth = 0f;
        int lineIndex = 0;
        int totalImages = rotateLayouts.size();

        if (gravity != ActionMDFontView.normalizeGravity(Gravity.CENTER)) {
            ActionMDFontView.normalizeGravity(Gravity.END);
        }

        for (int i = 0; i < totalImages; i++) {
            RotateMDLayout layout = rotateLayouts.get(i);
            DiaryMDImageView imageView = layout.findViewById(R.id.diaryImage);
            imageInfo = imageView.getImageInfo();

            int imageWidth = layout.getMeasuredWidth();
            int imageHeight = layout.getMeasuredHeight();

            // Items with fit value 1 are never shifted by the selected-image rules below and are
            // always kept inside the line width.
            boolean isFullWidth = imageInfo.getMedia().getFit() == 1;
            float anchorX = imageInfo.getAnchorX();

            if (anchorX < 0f) {
                anchorX = 0f;
            }

            float totalImageWidth = anchorX + imageWidth;

            // An image exactly as wide as the row is accepted on an empty row even when its anchor
            // would push it past the edge.
            boolean fillsEntireLine = currentLine.isEmpty() && imageWidth == maxWidth;

            float remainingWidth;

            if (totalImageWidth <= availableWidth || fillsEntireLine) {
                // Image fits on current line
                availableWidth -= totalImageWidth;

                // Clamped so an overshoot from the exact-width case cannot make later comparisons
                // on this row see negative space.
                if (availableWidth < 0f) {
                    availableWidth = 0f;
                }

                maxLineHeight = Math.max(currentHeight, imageHeight);
                currentLine.add(layout);
                lastLineHeight = currentHeight;
            } else {
                // Selected image of this line: shift it into the space that is left
                if (!isFullWidth && imageInfo.isSelected() && imageInfo.colorIndex == lineIndex &&
                        (remainingWidth = availableWidth - imageWidth) >= 0f) {

                    maxLineHeight = Math.max(currentHeight, imageHeight);
                    currentLine.add(layout);

                    imageInfo.anchorX = (int) remainingWidth;

                    if (imageInfo.anchorX < imageInfo.padding) {
                        imageInfo.anchorX = imageInfo.padding;
                    }
                    lastLineHeight = currentHeight;
                } else {
                    // Start new line
                    lineIndex++;
                    // layoutLine aligns the finished row and removes the frames it is done with.
                    // In center and end alignment, overflowing frames that are neither first nor
                    // selected stay in currentLine, and the branch below carries them over.
                    layoutLine(maxWidth);

                    // Images left over from the finished line start the new line
                    if (currentLine.size() > 0) {

                        // The first kept frame's item becomes the subject of the rest of this
                        // pass; its width and anchor seed the new row's remaining space, and i--
                        // makes the loop retry the current frame on the new row.
                        DiaryMDImageView firstImageView = currentLine.get(0).findViewById(R.id.diaryImage);

                        currentLine.clear();

                        imageInfo = firstImageView.getImageInfo();
                        imageInfo.setAnimated(true);

                        imageWidth = firstImageView.getMeasuredWidth();
                        int tempHeight = firstImageView.getMeasuredHeight();
                        availableWidth = maxWidth - ((float) imageWidth + (imageInfo.getAnchorX() - imageInfo.padding));

                        lineMaxHeights.add(lastLineHeight);
                        i--;
                        maxLineHeight = tempHeight;
                        lastLineHeight = maxLineHeight;

                    } else {

                        // No frames were kept, so the current frame opens the new row alone and
                        // the finished row's running height is recorded.
                        lineMaxHeights.add(currentHeight);

                        if (previousInfo != null) {
                            previousInfo.setAnimated(true);
                        }

                        currentLine.add(layout);

                        availableWidth = maxWidth - totalImageWidth;

                        // A selected image too wide even for an empty row has its anchor pulled
                        // back so its right edge meets maxWidth, floored at padding. Example:
                        // maxWidth 1000, width 700, anchor 400 needs 1100, so the anchor becomes
                        // 300.
                        if (!isFullWidth && availableWidth < 0f && imageInfo.isSelected()) {
                            imageInfo.anchorX = maxWidth - imageWidth;
                            if (imageInfo.anchorX < imageInfo.padding) {
                                imageInfo.anchorX = imageInfo.padding;
                            }
                        }

                        maxLineHeight = imageHeight;
                    }

                    lineTotalWidth = 0f;
                }
            }

            // lineTotalWidth is still 0 only for the first item placed on a row, so that item is
            // locked.
            if (lineTotalWidth == 0f) {
                imageInfo.setLocked(true);
            }

            // The row number is read by the y pass below and by the selected-image check on the
            // next layout pass.
            imageInfo.setColorIndex(lineIndex);

            // The x offset is anchor minus padding, floored at 0, plus the widths and anchors of
            // earlier images on the row. Example: padding 20, anchor 50, 450 already used gives
            // 480.
            float rawOffsetX = imageInfo.getAnchorX() - imageInfo.padding;
            float imageOffsetX = rawOffsetX < 0f ? 0f : rawOffsetX;
            imageOffsetX += lineTotalWidth;

            if (isFullWidth || imageWidth == maxWidth) {
                // Pulls full-row and fit-1 images back inside the row. Example: maxWidth 1000,
                // width 1000, offset 30 gives overflow 30 and offset 0.
                float overflow = (float) imageWidth + imageOffsetX - maxWidth;
                // Keep the image inside the line width
                if (overflow >= 0f) {
                    imageOffsetX -= overflow;
                }
            }

            imageInfo.setOffsetX(imageOffsetX);
            // layoutChildren reads this tag; layoutLine may overwrite it when the row is centered
            // or end-aligned.
            layout.setTag(R.id.TranslationX, imageOffsetX);
            lineTotalWidth += (float) (imageWidth + imageInfo.getAnchorX());

            // Finish the last line when the end of the image list is reached
            if (i == totalImages - 1) {
                // The last open row is aligned here too. If layoutLine kept frames, i-- repeats
                // the last frame with no space left, so the repeat normally takes the wrap branch
                // and moves the kept frames to a new row.
                layoutLine(maxWidth);

                if (currentLine.size() > 0) {
                    currentLine.clear();
                    i--;
                    currentHeight = lastLineHeight;
                    availableWidth = 0f;
                } else {
                    currentHeight = maxLineHeight;
                }
            } else {
                currentHeight = maxLineHeight;
            }

            previousInfo = imageInfo;
        }

        // Add the height of the last line
        lineMaxHeights.add(currentHeight);

        // Place each image below the lines above it
        maxLineHeight = 0;
        // Second pass: each frame's y is the sum of the heights of the rows before it, adding the
        // previous row's height each time the row number changes. Example: heights 300, 200 and
        // 250 put rows 0, 1 and 2 at y 0, 300 and 500.
        int imageIndex = -1;
        for (RotateMDLayout layout : rotateLayouts) {
            DiaryMDImageView imageView = layout.findViewById(R.id.diaryImage);
            MediaItem info = imageView.getImageInfo();

            int lineNumber = info.getColorIndex();

            if (lineNumber >= 0 && lineNumber < lineMaxHeights.size()) {
                if (imageIndex != lineNumber && lineNumber - 1 >= 0) {
                    maxLineHeight += lineMaxHeights.get(lineNumber - 1);
                }

                if (lineNumber - 1 >= 0) {
                    float offsetX = 0;
                    float offsetY = maxLineHeight + offsetX;

                    layout.setTag(R.id.TranslationY, offsetY);
                    info.setOffsetY(offsetY);
                } else {
                    layout.setTag(R.id.TranslationY, 0f);
                    info.setOffsetY(0f);
                }

                // Each item also receives the height of its own row.
                info.setDiagonal(lineMaxHeights.get(lineNumber));
            }

            imageIndex = lineNumber;
        }

        float totalHeight = 0;

        for (int i = 0; i < lineMaxHeights.size(); i++) {
            totalHeight += lineMaxHeights.get(i);
        }

        return totalHeight;
    }

    /**
     * Call after imageInfoList changes: frames are matched to the list before requestLayout, so
     * the next measure sees one frame per item.
     */
    public final void refreshLayout() {
        if (extraHeight == 1) {
            extraHeight = 0;
        } else {
            extraHeight = 1;
        }

        syncLayouts();
        requestLayout();
    }

    /**
     * Places each frame from the tags written during measuring, so it relies on onMeasure having
     * tagged every frame. In RTL the x range is mirrored: width 1080, offset 100 and frame width
     * 400 give left 580 and right 980. The frame's left and right edges, width and height are
     * copied into the item's fields.
     */
    public void layoutChildren(int l, int t, int r, int b) {
        MediaItem lastSelected = null;

        for (final View layout : this.rotateLayouts) {
            final MediaItem imageInfo = ((DiaryMDImageView)
                    layout.findViewById(R.id.diaryImage)).getImageInfo();
            float offsetX = (Float) layout.getTag(R.id.TranslationX);
            float offsetY = (Float) layout.getTag(R.id.TranslationY);

            float imageWidth = (float) layout.getMeasuredWidth();
            float imageHeight = (float) layout.getMeasuredHeight();

            imageInfo.dragStartY = (int) imageWidth;
            imageInfo.resizeMode = (int) imageHeight;

            if (usesRtlLayout()) {
                int width = this.getWidth();
                int left = (int) (imageWidth + offsetX);

               layout.layout(width - left, (int) offsetY,
                        this.getWidth() - (int) offsetX, (int) (imageHeight + offsetY));
                imageInfo.touchMode = (int) (getWidth() - left);
                imageInfo.dragStartX = (int) (getWidth() - (int) offsetX);
            } else {
                layout.layout((int) offsetX, (int) offsetY, (int) (imageWidth + offsetX),
                        (int) (imageHeight + offsetY));
                imageInfo.touchMode = (int) offsetX;
                imageInfo.dragStartX = (int) (offsetX + imageWidth);
            }

            // When the widget's lockedFlag is set, the first frame's item is chosen. The flag is
            // cleared before the image menu is shown, so later layout passes do not open it again;
            // with any context other than EditorMDActivity the flag stays set.
            if (this.imageWidget.lockedFlag && lastSelected == null) {
                lastSelected = imageInfo;
            }
        }

        if (this.imageWidget.lockedFlag && lastSelected != null) {

            if (this.context instanceof EditorMDActivity) {
                this.imageWidget.lockedFlag = false;
                ((EditorMDActivity) this.context).showImageMenu(this.imageWidget, lastSelected);
            }
        }
    }
    /**
     * Both constructors end here; gravity starts as normalized START until a loader or
     * setAlignment replaces it.
     */
    public final void init(Context context) {
        this.gravity = ActionMDFontView.normalizeGravity(Gravity.START);
        this.context = context;
        setOrientation(VERTICAL);
    }


    /**
     * Either the view's resolved direction or the default locale being RTL is enough to mirror the
     * layout.
     */
    public  boolean usesRtlLayout() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL || isRtlLocale();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posts any work parked while detached and clears the fields so the 50 ms retry does not
        // post it a second time.
        if (pendingPopulate != null) {
            post(pendingPopulate);
            pendingPopulate = null;
        }
        if (pendingLoad != null) {
            post(pendingLoad);
            pendingLoad = null;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because layoutLines reads their measured sizes; the width is
        // taken from the spec and the height from the row layout.
        for (View layout : rotateLayouts) {
            measureChildWithMargins(layout, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Set dimensions
        setMeasuredDimension((int) width, (int) layoutLines(width) + extraHeight);
    }

    public void invalidateImages() {
        for (RotateMDLayout layoutContainer : rotateLayouts) {
            ((DiaryMDImageView) layoutContainer.findViewById(R.id.diaryImage)).invalidate();
        }
    }

    /**
     * Only the first image view holding an equal item is asked to remeasure.
     */
    public void refreshImage(MediaItem imageInfo) {
        for (RotateMDLayout layoutContainer : rotateLayouts) {
            DiaryMDImageView imageView = (DiaryMDImageView)
                    layoutContainer.findViewById(R.id.diaryImage);

            if (imageInfo.equals(imageView.getImageInfo())) {
                imageView.requestLayout();
                break;
            }
        }
    }


    /**
     * The animated path also flips extraHeight; like removeLastImage, it returns true once the
     * list is empty.
     */
    public  boolean removeImage(MediaItem item) {
        return removeImageView(item,true);
    }
    public void setImageClickListener(EditorMDLayer.ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setImageWidget(ImageWidget imageWidget) {
        this.imageWidget = imageWidget;
    }



    /**
     * Removes the newest item without flipping extraHeight and returns it, or null when the list
     * is empty.
     */
    public MediaItem removeLastImage() {
        if (this.imageInfoList.size() > 0) {
            MediaItem mediaItem = this.imageInfoList.get(this.imageInfoList.size() - 1);
            removeImageView(mediaItem,false);
            return mediaItem;
        }
        return null;
    }


    // Rotate the given image by 10 degrees and bring it to the front
    public void rotateImage(MediaItem selectedInfo, float increment) {
        for (RotateMDLayout layout : rotateLayouts) {
            DiaryMDImageView imageView = layout.findViewById(R.id.diaryImage);
            MediaItem imageInfo = imageView.getImageInfo();

            // Only the first equal item is affected. bringToFront changes drawing order among the
            // children but not the rotateLayouts order, so row placement stays the same.
            if (selectedInfo.equals(imageInfo)) {
                layout.bringToFront();
                // Angles accumulate, e.g. 30 becomes 40; the value is also stored on the item so
                // syncLayouts can restore it if the frame is recreated.
                float angle = layout.getAngle() + 10;
                imageInfo.rotationDegrees = angle;
                layout.setAngle(angle);
                imageInfo.setSelected(1);
                break;
            }
        }
    }

    /** The first selected image, or null when none is selected. */
    public MediaItem getSelectedItem() {
        for (MediaItem mediaItem : imageInfoList) {
            if (mediaItem.isSelected()) {
                return mediaItem;
            }
        }
        return null;
    }

    /** Unselects every image and lays them out again. */
    public void clearSelection() {
        for (MediaItem mediaItem : imageInfoList) {
            mediaItem.setSelected(0);
        }
        refreshLayout();
    }

    /**
     * Stores the new gravity, optionally resets each item's left inset to 0, and lays everything
     * out again.
     */
    public void setAlignment(int value, boolean leftInset) {
        gravity = value;

        if (leftInset) {
            for (MediaItem mediaItem : imageInfoList) {
                mediaItem.setLeftInset(0);
            }
        }

        refreshLayout();
    }

    /**
     * Surplus frames are removed from the front, e.g. with 5 frames and 3 items the first 2 go and
     * the other 3 are reused in order. Missing frames are inflated, then every image view is given
     * the item at its index.
     */
    public final void syncLayouts() {
        int leftOver = rotateLayouts.size() - imageInfoList.size();
        int index;

        // Remove extra layouts

        if (leftOver > 0) {
            for (index = leftOver; index > 0; --index) {
                RotateMDLayout layoutRemove = rotateLayouts.get(0);
                removeView(layoutRemove);
                rotateLayouts.remove(0);
            }
        }

        for (index = 0; index < imageInfoList.size(); index++) {
            DiaryMDImageView imageView = null;

            // Get the associated layout
            if (index < rotateLayouts.size()) {
                RotateMDLayout layout = rotateLayouts.get(index);
                imageView = (DiaryMDImageView) layout.findViewById(R.id.diaryImage);
            }

            // Create rotate image add to the layout list
            if (imageView == null) {
                // Inflated without a parent, so addView supplies the layout params, and only then
                // can the width be forced to wrap content.
                RotateMDLayout layoutView = (RotateMDLayout) LayoutInflater.from(this.getContext()).
                        inflate(R.layout.diary_image_rotate, null);

                imageView = (DiaryMDImageView) layoutView.findViewById(R.id.diaryImage);
                imageView.setDiaryImageClickListener(this);

                addView(layoutView);

                layoutView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                rotateLayouts.add(layoutView);

                // Restore rotation angle
                layoutView.setAngle(imageInfoList.get(index).rotationDegrees);
            }

            imageView.setImageInfo(imageInfoList.get(index));
        }

    }

    /**
     * Aligns the frames in currentLine. Center: inset is (maxWidth minus the sum of width plus
     * padding) / 2, floored at 0; e.g. 1000 with two 300-wide images padded 20 gives 180. End uses
     * the full difference, 360 in that example. Each offset is shifted by the inset and clamped to
     * maxWidth minus width, and every item is unselected. For start, offsets stay as they are and
     * the line is simply emptied.
     */
    public final void layoutLine(int maxWidth) {
        int alignment = gravity;
        float inset = 0f;

        if (alignment == ActionMDFontView.normalizeGravity(Gravity.CENTER)) {
            if (currentLine.size() > 0) {
                float totalWidth = 0f;

                for (RotateMDLayout layoutView : currentLine) {
                    DiaryMDImageView imageView = layoutView.findViewById(R.id.diaryImage);
                    MediaItem imageInfo = imageView.getImageInfo();
                    int imageWidth = layoutView.getMeasuredWidth();

                    totalWidth += (float) (imageWidth + imageInfo.padding);
                }

                inset = (maxWidth - totalWidth) / 2f;

                if (inset < 0) {
                    inset = 0;
                }

                int imageIndex = 0;

                Iterator<RotateMDLayout> iterator = currentLine.iterator();
                while (iterator.hasNext()) {
                    RotateMDLayout layoutView = iterator.next();
                    DiaryMDImageView imageView = (DiaryMDImageView)
                            layoutView.findViewById(R.id.diaryImage);

                    MediaItem imageInfo = imageView.getImageInfo();

                    int imageWidth = layoutView.getMeasuredWidth();

                    float offsetX = inset + imageInfo.getOffsetX();
                    boolean removeImage = true;

                    // Overflowing selected items get their anchor back from lastX. An unselected
                    // item other than the first stays in currentLine for layoutLines to move to
                    // the next row.
                    if ((offsetX + imageWidth) > maxWidth) {
                        if (imageInfo.isSelected()) {
                            imageInfo.anchorX = (int) imageInfo.lastX;
                        } else if (imageInfo.isSelected() || imageIndex == 0) {
                            removeImage = true;
                        } else {
                            removeImage = false;
                        }
                        offsetX = maxWidth - imageWidth;
                    }

                    // The applied inset is recorded on the item.
                    imageInfo.lastY = inset;
                    imageInfo.setOffsetX(offsetX);
                    layoutView.setTag(R.id.TranslationX, offsetX);
                    imageInfo.setSelected(0);

                    if (removeImage) {
                        iterator.remove();
                    }

                    imageIndex++;
                }
            }

        } else if (alignment == ActionMDFontView.normalizeGravity(Gravity.END)) {
            if (currentLine.size() > 0) {
                float totalWidth = 0f;

                for (RotateMDLayout layoutView : currentLine) {
                    DiaryMDImageView imageView = layoutView.findViewById(R.id.diaryImage);
                    MediaItem imageInfo = imageView.getImageInfo();
                    int imageWidth = layoutView.getMeasuredWidth();

                    totalWidth += (float) (imageWidth + imageInfo.padding);
                }

                // Calculate right alignment offset
                inset = maxWidth - totalWidth;

                if (inset < 0) {
                    inset = 0;
                }

                int imageIndex = 0;

                Iterator<RotateMDLayout> iterator = currentLine.iterator();
                while (iterator.hasNext()) {
                    RotateMDLayout layoutView = iterator.next();
                    DiaryMDImageView imageView = (DiaryMDImageView)
                            layoutView.findViewById(R.id.diaryImage);

                    MediaItem imageInfo = imageView.getImageInfo();

                    int imageWidth = layoutView.getMeasuredWidth();

                    float offsetX = inset + imageInfo.getOffsetX();

                    boolean removeImage = true;

                    if ((offsetX + (float) imageWidth) > maxWidth) {
                        offsetX = maxWidth - imageWidth;

                        if (imageInfo.isSelected()) {
                            imageInfo.anchorX = (int) imageInfo.lastX;
                        } else if (imageInfo.isSelected() || imageIndex == 0) {
                            offsetX = maxWidth - imageWidth;
                        } else {
                            removeImage = false;
                        }
                    }

                    imageInfo.lastY = inset;
                    imageInfo.setOffsetX(offsetX);
                    layoutView.setTag(R.id.TranslationX, offsetX);

                    imageInfo.setSelected(0);

                    if (removeImage) {
                        iterator.remove();
                    }

                    imageIndex++;
                }
            }

        } else {
            for (RotateMDLayout layoutContainer : currentLine) {
                DiaryMDImageView imageView = (DiaryMDImageView)
                        layoutContainer.findViewById(R.id.diaryImage);
                MediaItem imageInfo = imageView.getImageInfo();

                imageInfo.setSelected(0);
            }

            currentLine.clear();
        }
    }

    /**
     * Background half of loadDiaryImages. The page size comes from the editor, the content width
     * is the page width minus 40 dp, and each cover is decoded at min(contentWidth,
     * contentHeight). Entries without a MediaInfo get one built from the entry and diary. It then
     * uses the same attached-or-park hand-off as prepareImages.
     */
    public class LayoutLoadTask implements Runnable {
        public final DiaryBodyImage bodyImage;
        public final int imageCount;
        public final Context context;
        public final EditorMDLayer editor;
        public final DiaryEntry entry;

        /**
         * Main-thread half: it rebuilds imageInfoList from the body's entries in order, then
         * refreshes the layout. Unlike applyImages, it does not notify the click listener.
         */
        public class ImageListBuildTask implements Runnable {

            public final int pageWidth;
            public final int pageHeight;
            public final String size;
            public final int contentWidth;
            public final int contentHeight;
            public final HashMap bitmaps;

            public ImageListBuildTask(HashMap bitmaps, String size, int pageWidth, int pageHeight, int contentWidth, int contentHeight) {
                this.bitmaps = bitmaps;
                this.size = size;
                this.pageWidth = pageWidth;
                this.pageHeight = pageHeight;
                this.contentWidth = contentWidth;
                this.contentHeight = contentHeight;

            }

            @Override
            public void run() {
                imageInfoList.clear();
                for (DiaryBodyImage.Info imageEntry : bodyImage.getImageList()) {
                    MediaInfo mediaInfo = imageEntry.getMediaInfo();

                    mediaInfo = mediaInfo == null ? new MediaInfo(imageEntry, entry) : new MediaInfo(mediaInfo);

                    // The key is a new MediaInfo, so a bitmap is found only if MediaInfo's equals
                    // and hashCode match it to the key stored in run; entries without a bitmap are
                    // skipped.
                    Bitmap bitmap = (Bitmap) this.bitmaps.get(mediaInfo);
                    if (bitmap != null) {
                        Size imageSize = UiUtils.parseSizeOrNull(this.size);
                        // Zoomed entries are scaled from the entry's saved size to the page. For
                        // example, page width 1080, image width 500 and saved width 720 give 750.
                        // Zoomed entries whose size does not parse are added unscaled.
                        imageInfoList.add(new MediaItem(context, mediaInfo, bitmap, contentWidth, contentHeight,
                                    !imageEntry.isZoom() || imageSize == null ? 0f : (float) (pageWidth * imageEntry.getWidth()) / imageSize.getWidth(),
                                    !imageEntry.isZoom() || imageSize == null ? 0f : (float) (pageHeight * imageEntry.getHeight()) / imageSize.getHeight(),
                                imageEntry.getPaddingStart(), imageCount, imageEntry.getAngle()));


                    }
                }
                refreshLayout();
            }
        }

        public LayoutLoadTask(EditorMDLayer editor, DiaryEntry entry, DiaryBodyImage bodyImage, Context context, int imageCount) {
            this.editor = editor;
            this.entry = entry;
            this.bodyImage = bodyImage;
            this.context = context;
            this.imageCount = imageCount;
        }

        @Override
        public void run() {
            int pageWidth = this.editor.getPageWidth();
            int pageHeight = this.editor.getPageHeight();
            // Example: a 1080 px page at density 2.625 loses 105 px, leaving 975.
            int contentWidth = pageWidth - ViewUtils.dpToPxInt(40);
            int contentHeight = this.editor.getPageContentHeight();
            String size = this.entry.getSize();
            HashMap bitmaps = new HashMap(this.bodyImage.getImageList().size());
            for (DiaryBodyImage.Info imageEntry : this.bodyImage.getImageList()) {
                MediaInfo mediaInfo = imageEntry.getMediaInfo();
                if (mediaInfo == null) {
                    mediaInfo = new MediaInfo(imageEntry, this.entry);
                }
                Bitmap mediaBitmap = BitmapManager.getInstance().getCoverBitmap(mediaInfo, Math.min(contentWidth, contentHeight), true);
                if (mediaBitmap != null) {
                    bitmaps.put(mediaInfo, mediaBitmap);
                }

            }
            if (ImageViewLayoutMD.this.isAttachedToWindow()) {
                ImageViewLayoutMD.this.pendingPopulate = null;
                ImageViewLayoutMD.this.post(new LayoutLoadTask.ImageListBuildTask(bitmaps, size, pageWidth, pageHeight, contentWidth, contentHeight));
                return;
            }
            ImageViewLayoutMD.this.pendingPopulate = new LayoutLoadTask.ImageListBuildTask(bitmaps, size, pageWidth, pageHeight, contentWidth, contentHeight);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImageViewLayoutMD.this.pendingPopulate != null && ImageViewLayoutMD.this.isAttachedToWindow()) {
                        ImageViewLayoutMD.this.post(ImageViewLayoutMD.this.pendingPopulate);
                        ImageViewLayoutMD.this.pendingPopulate = null;
                    }
                }
            }, 50);
        }
    }

    /**
     * Sets gravity right away, but starts the background load only when the body has images; with
     * none, the current list and frames are left as they are.
     */
    public void loadDiaryImages(Context context, DiaryBodyImage bodyImage, DiaryEntry entry, EditorMDLayer editor, int value) {
        this.gravity = value;
        int size = bodyImage.getImageList() != null ? bodyImage.getImageList().size() : 0;
        if (size > 0) {
            this.layoutLoadTask = new LayoutLoadTask(editor, entry, bodyImage, context, size);
            ThreadPools.cachedExecutor.execute(layoutLoadTask);
        }
    }
    /**
     * Null or empty input only updates gravity; otherwise covers are decoded off the main thread
     * and applied through ImageApplyTask.
     */
    public void loadMediaImages(Context context, ArrayList<MediaInfo> mediaInfos, int maxWidth, int maxHeight, int value) {
        this.gravity = value;
        int size = mediaInfos != null ? mediaInfos.size() : 0;
        if (size > 0) {
            ThreadPools.cachedExecutor.execute(new ImageLoadTask(this,mediaInfos,maxWidth,maxHeight,context,size));
        }
    }

}
