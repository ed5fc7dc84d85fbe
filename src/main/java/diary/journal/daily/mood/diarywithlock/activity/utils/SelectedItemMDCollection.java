/*
 * Holds the picked media as an insertion-ordered set, so repeats are ignored and each item's
 * 1-based pick number follows the order it was added. A bit mask of the image and video kinds
 * present is recomputed after each add or remove. saveState and restoreState move the items and
 * the mask through a Bundle, and getBundle builds the same bundle to hand elsewhere.
 */
package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.util.FilePathResolver;
import entity.FilterSettings;
import entity.MediaItem;

/**
 * The picker's current selection, in pick order (Matisse's SelectedItemCollection). Saved in the
 * activity's state and handed to the preview as a bundle (state_selection, state_collection_type).
 */
public class SelectedItemMDCollection {
    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";
    public static final int COLLECTION_UNDEFINED = 0;
    public static final int COLLECTION_IMAGE = 1;
    public static final int COLLECTION_VIDEO = 2;
    /**
     * Mixed is both bits, 1 | 2 = 3, which refineCollectionType reaches once images and videos are
     * both picked.
     */
    public static final int COLLECTION_MIXED = COLLECTION_IMAGE | COLLECTION_VIDEO;

    private final Context context;
    private Set<MediaItem> items = new LinkedHashSet<>();
    private int collectionType = COLLECTION_UNDEFINED;

    public SelectedItemMDCollection(Context context) {
        this.context = context;
    }

    public void restoreState(Bundle bundle) {
        // A null bundle empties the selection but leaves the collection type unchanged.
        if (bundle == null) {
            items = new LinkedHashSet<>();
            return;
        }
        List<MediaItem> saved = bundle.getParcelableArrayList(STATE_SELECTION);
        // Rebuilding the set keeps the saved order and drops any repeated items.
        items = saved == null ? new LinkedHashSet<>() : new LinkedHashSet<>(saved);
        collectionType = bundle.getInt(STATE_COLLECTION_TYPE, COLLECTION_UNDEFINED);
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        outState.putInt(STATE_COLLECTION_TYPE, collectionType);
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        saveState(bundle);
        return bundle;
    }

    /** Replaces the selection, e.g. with the one the preview returns. Other item types are skipped. */
    public void setSelection(List<? extends Parcelable> selection, int type) {
        items.clear();
        if (selection != null) {
            for (Parcelable item : selection) {
                if (item instanceof MediaItem) {
                    items.add((MediaItem) item);
                }
            }
        }
        // The type comes from the caller and is not recomputed, except that an empty selection
        // always resets it to undefined.
        collectionType = items.isEmpty() ? COLLECTION_UNDEFINED : type;
    }

    public boolean add(MediaItem item) {
        boolean added = items.add(item);
        if (added) {
            refineCollectionType();
        }
        return added;
    }

    public boolean remove(MediaItem item) {
        boolean removed = items.remove(item);
        if (removed) {
            refineCollectionType();
        }
        return removed;
    }

    private void refineCollectionType() {
        collectionType = COLLECTION_UNDEFINED;
        for (MediaItem item : items) {
            // Items that are neither image nor video add no bit, so a selection of only such items
            // stays undefined.
            collectionType |= item.isImage() ? COLLECTION_IMAGE : item.isVideo() ? COLLECTION_VIDEO : 0;
        }
    }

    public boolean isSelected(MediaItem item) {
        return items.contains(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int count() {
        return items.size();
    }

    public boolean maxSelectableReached() {
        // A maxSelectable of zero or below still allows one item.
        return items.size() >= Math.max(1, FilterSettings.getInstance().maxSelectable);
    }

    /** 1-based position of item in the pick order, or -1 when it is not selected. */
    public int checkedNumOf(MediaItem item) {
        // This walks the set from the start on each call, and the adapter calls it for every bound
        // cell.
        int index = 1;
        for (MediaItem selected : items) {
            if (selected.equals(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public List<MediaItem> getSelectedItems() {
        return new ArrayList<>(items);
    }

    public List<Uri> getUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaItem item : items) {
            uris.add(item.getUri());
        }
        return uris;
    }

    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            // There is one entry per item in pick order, each being whatever FilePathResolver
            // returns for that item's URI.
            paths.add(FilePathResolver.getFilePath(context, item.getUri()));
        }
        return paths;
    }
}
