/*
 * Displays one MediaItem and turns taps on it into listener callbacks. Measuring and drawing are
 * handed to the item: its inner width and box height give the view size, and drawAt or drawRotated
 * paints it. A tap is tracked from down to up and sorted by which of the item's handle polygons
 * contains the touch point.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.MediaItem;

import app.util.PolygonUtils;

import listener.DiaryImageClickListener;

public class DiaryMDImageView extends View {
    public MediaItem imageInfo;
    public DiaryImageClickListener clickListener;
    public MediaItem pressedImage;
    public PointF touchPoint = new PointF();

    public DiaryMDImageView(Context context) {
        super(context);
    }

    public DiaryMDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDiaryImageClickListener(DiaryImageClickListener listener) {
        this.clickListener = listener;
    }

    public void setImageInfo(MediaItem imageInfo) {
        this.imageInfo = imageInfo;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public MediaItem getImageInfo() {
        return this.imageInfo;
    }

    @Override
    public void onDraw(Canvas canvas) {
        MediaItem info = this.imageInfo;
        if (info != null) {
            // Non-video items draw with drawAt and video items with drawRotated; both calls get
            // the same two true flags.
            if (!info.media.isVideo()) {
                this.imageInfo.drawAt(canvas, true, true);
            } else {
                this.imageInfo.drawRotated(canvas, true, true);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.imageInfo != null) {
            // The float sizes are truncated to whole pixels, so 120.9 becomes 120.
            setMeasuredDimension((int) this.imageInfo.getInnerWidth(), (int) this.imageInfo.getBoxHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchPoint.set(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event is what lets this view receive the matching up
                // event.
                this.pressedImage = this.imageInfo;
                return true;
            case MotionEvent.ACTION_UP:
                // The checks run in order, so a point inside both the image-handle and
                // video-handle polygons only reports onImageRemoved, and a point inside neither
                // reports onImageChanged.
                if (this.imageInfo == null) {
                    // no item is set, so there is nothing to notify
                } else if (PolygonUtils.isPointInPolygon(this.imageInfo.getImageHandles(), this.touchPoint)) {
                    if (this.clickListener != null) {
                        this.clickListener.onImageRemoved(this.imageInfo);
                    }
                } else if (PolygonUtils.isPointInPolygon(this.imageInfo.getVideoHandles(), this.touchPoint)) {
                    if (this.clickListener != null) {
                        this.clickListener.onImageSelected(this.imageInfo);
                    }
                } else if (this.clickListener != null) {
                    this.clickListener.onImageChanged(this.imageInfo);
                }
                // handled only if the press started on this view
                boolean handled = this.pressedImage != null;
                // Reset here so the next up event counts as handled only after a fresh down event.
                this.pressedImage = null;
                return handled;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Paints the item clipped to the given rectangle on any canvas; video items draw nothing here.
     */
    public void drawInRect(Canvas canvas, RectF rectFByRotateEdge) {
        if (this.imageInfo != null && !this.imageInfo.media.isVideo()) {
            this.imageInfo.drawClipped(canvas, true, true, rectFByRotateEdge);
        }
    }
}
