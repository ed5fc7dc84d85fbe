package entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * The in-app picker's options, one shared instance (Matisse's SelectionSpec). The picker's
 * SelectionCreator fills a clean instance before the picker starts; canSelect stays false until
 * then, and MediaSelectMDActivity finishes at once without it.
 */
public final class FilterSettings {
    private static final FilterSettings INSTANCE = new FilterSettings();

    public boolean canSelect;
    public Set<MimeType> mimeTypeSet;
    public boolean showSingleMediaType;
    public int themeId;
    public boolean countable;
    public int maxSelectable;
    public boolean captureEnabled;
    public CaptureStrategy captureStrategy;
    /** Expected grid cell size in px; 0 means use defaultSpanCount columns. */
    public int spanCount;
    public int defaultSpanCount;
    public float thumbnailScale;
    public ImageEngine imageLoader;
    public int requestedOrientation;
    public boolean showPreview;
    /** Images larger than this many MB are reported after apply. */
    public int maxSizeMb;
    public int selectionMode;
    /** The caller's request code recorded by SelectionCreator.forResult. */
    public int requestCode;

    private FilterSettings() {
        reset();
    }

    public static FilterSettings getInstance() {
        return INSTANCE;
    }

    public static FilterSettings getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        canSelect = false;
        mimeTypeSet = null;
        showSingleMediaType = false;
        themeId = 0;
        countable = false;
        maxSelectable = 1;
        captureEnabled = false;
        captureStrategy = null;
        spanCount = 0;
        defaultSpanCount = 3;
        thumbnailScale = 0.5f;
        imageLoader = null;
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        showPreview = true;
        maxSizeMb = Integer.MAX_VALUE;
        selectionMode = 0;
        requestCode = 0;
    }

    public boolean isOrientationFixed() {
        return requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public boolean isSingleMediaType() {
        return showSingleMediaType && (isImageOnly() || isVideoOnly());
    }

    public boolean isImageOnly() {
        return showSingleMediaType && mimeTypeSet != null && MimeType.ofImage().containsAll(mimeTypeSet);
    }

    public boolean isVideoOnly() {
        return showSingleMediaType && mimeTypeSet != null && MimeType.ofVideo().containsAll(mimeTypeSet);
    }

    public boolean isGifOnly() {
        return showSingleMediaType && mimeTypeSet != null && MimeType.ofGif().equals(mimeTypeSet);
    }
}
