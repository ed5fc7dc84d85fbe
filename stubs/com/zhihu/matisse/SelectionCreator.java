// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (Matisse is not served by any
// reachable registry). It fills the app's picker settings (entity.FilterSettings, the fork's
// SelectionSpec); the caller then starts the in-app picker MediaSelectMDActivity itself.
package com.zhihu.matisse;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

import entity.FilterSettings;

public final class SelectionCreator {
    private final Matisse matisse;
    private final FilterSettings spec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.spec = FilterSettings.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
        spec.canSelect = true;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        spec.themeId = themeId;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        spec.captureEnabled = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        spec.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        spec.requestedOrientation = orientation;
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        }
        spec.defaultSpanCount = spanCount;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        spec.spanCount = size;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageLoader = imageEngine;
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        spec.showPreview = showPreview;
        return this;
    }

    /**
     * Records the caller's request code and leaves the spec ready; the caller starts the in-app
     * picker (MediaSelectMDActivity) with its own intent, which reads this spec.
     */
    public void forResult(int requestCode) {
        if (matisse.getActivity() == null) {
            return;
        }
        spec.requestCode = requestCode;
    }
}
