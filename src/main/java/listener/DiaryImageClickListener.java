package listener;

import app.editor.MediaItem;

/**
 * Taps on one drawn diary image (DiaryMDImageView): its play icon, its body, its corner badge.
 */
public interface DiaryImageClickListener {
    /** The play icon of a video was tapped. */
    void onImageSelected(MediaItem item);

    /** The image body was tapped. */
    void onImageChanged(MediaItem item);

    /** The corner badge of an image was tapped. */
    void onImageRemoved(MediaItem item);
}
