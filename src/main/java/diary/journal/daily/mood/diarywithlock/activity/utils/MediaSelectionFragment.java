/*
 * Shows one album's media as a selectable grid and pages it in 40 rows at a time. When loadType is
 * 10002 it keeps only images plus the row with id -1, and when it is 10001 only videos. The host
 * activity supplies the selected-item collection and may also take selection and preview
 * callbacks. Order matters: onAttach takes the host, onViewCreated finds the RecyclerView,
 * onActivityCreated builds the adapter from both and starts the loader, and onResume reloads from
 * offset 0. Loader results arrive through onAlbumMediaLoaded, which replaces the adapter's cursor,
 * and onAlbumMediaUpdated, which appends to it.
 */
package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.ui.MatisseActivity;

import decoration.GridSpacingItemDecoration;

import diary.journal.daily.mood.diarywithlock.R;

import entity.Album;
import entity.FilterSettings;
import entity.MediaItem;

import media.loader.MediaLoader;

import mime.MimeTypeUtils;

import ui.ImageLoader;

public class MediaSelectionFragment extends Fragment implements AlbumLoader.AlbumCallbacks, MediaSelectionAdapter.SelectionCallback, MediaSelectionAdapter.PreviewCallback {

    private final AlbumLoader loaderCallbacks = new AlbumLoader();
    private MediaSelectionAdapter mediaAdapter;
    private SelectedItemProvider host;
    private MediaSelectionAdapter.SelectionCallback selectionCallback;
    private MediaSelectionAdapter.PreviewCallback previewCallback;
    private RecyclerView recyclerView;
    public Album album;
    /**
     * The default 10000 matches neither filter in the load callbacks, so no row is shown unless
     * the arguments give 10001 or 10002.
     */
    public int loadType = 10000;
    public boolean albumReady;
    FilterSettings selectionSpec;
    /**
     * The owner must assign this before any load result arrives, because both load callbacks
     * change its visibility without a null check.
     */
    public View emptyView;

    private boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Loads using the album's current offset and limit. The capture flag is true only for
     * non-video types with capture enabled, and nothing happens while no album is set.
     */
    private void refreshAlbum() {
        if (album != null) {
            loaderCallbacks.load(album, !isVideoLoadType() && MatisseActivity.isCaptureEnabled(requireActivity()), true);
        }
    }

    /**
     * Packs the load type, album and check-number flag into the arguments, which onActivityCreated
     * and onPreviewClick read back. A fragment built without these arguments fails in
     * onActivityCreated.
     */
    public static MediaSelectionFragment newInstance(int typeOptions, Album album, boolean showCheckNumber) {
        MediaSelectionFragment mediaSelectionFragment = new MediaSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_load_type", typeOptions);
        bundle.putParcelable("extra_album", album);
        bundle.putBoolean("SHOW_CHECK_NUM", showCheckNumber);
        mediaSelectionFragment.setArguments(bundle);
        return mediaSelectionFragment;
    }

    public int getCursorCount(Cursor cursor) {
        if (isCursorValid(cursor)) {
            return cursor.getCount();
        }
        return 0;
    }

    public boolean isVideoLoadType() {
        return this.loadType == 10001;
    }

    public void refreshAdapter() {
        mediaAdapter.notifyDataSetChanged();
    }

    public void setAlbum(Album album) {
        this.album = album;
        // Mode 0 marks a video album and 1 any other type; the scroll listener changes the page
        // offset only in mode 1.
        album.setMode(loadType == 10001 ? 0 : 1);
        // Before onActivityCreated has set up the loader, the album is only stored, and onResume
        // loads it later.
        if (this.albumReady) {
            loaderCallbacks.load(this.album, !isVideoLoadType() && MatisseActivity.isCaptureEnabled(requireActivity()), true);
        }
    }

    @Override
    public void onSelectionChanged() {
        MediaSelectionAdapter.SelectionCallback callback = this.selectionCallback;
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    @Override
    public void onLoaderReset() {
        this.mediaAdapter.swapCursor(null);
    }

    @Override
    public void onPreviewClick(Album album, MediaItem item, int adapterPosition) {
        MediaSelectionAdapter.PreviewCallback callback = this.previewCallback;
        if (callback != null) {
            callback.onPreviewClick((Album) getArguments().getParcelable("extra_album"), item, adapterPosition);
        }
    }

    @Override
    public void onAlbumMediaLoaded(Cursor cursor) {
        getCursorCount(cursor);
        // A fresh four-column cursor holds only the rows that pass the type filter, so the adapter
        // never receives rows of the other media type.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String str = MediaStore.MediaColumns.MIME_TYPE;
                String string = cursor.getString(cursor.getColumnIndex(str));
                // Type 10002 keeps image rows and the id -1 row, while type 10001 keeps video rows
                // but never id -1. For example, a video row is dropped in an image load, and under
                // any other load type every row is dropped.
                boolean canItemShow = (loadType == 10002 && (MimeTypeUtils.isImageType(string) || id == -1)) || (loadType == 10001 && MimeTypeUtils.isVideoType(string) && id != -1);
                if (canItemShow) {
                    matrixCursor.addRow(new Object[]{
                            Long.valueOf(id),
                            string,
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))),
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)))
                    });
                }
            } while (cursor.moveToNext());
        }
        if (matrixCursor.getCount() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // Later pages are appended by onAlbumMediaUpdated, which depends on this MatrixCursor
        // being the adapter's cursor.
        this.mediaAdapter.swapCursor(matrixCursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Album argumentAlbum = (Album) getArguments().getParcelable("extra_album");
        this.loadType = getArguments().getInt("extra_load_type", 10000);
        // This needs host from onAttach and recyclerView from onViewCreated, so it must run after
        // both.
        MediaSelectionAdapter mediaSelectionAdapter = new MediaSelectionAdapter(getContext(), host.getSelectedItems(), recyclerView);
        mediaAdapter = mediaSelectionAdapter;
        mediaSelectionAdapter.setSelectionCallback(this);
        mediaAdapter.setPreviewCallback(this);
        this.mediaAdapter.showCheckNum = getArguments().getBoolean("SHOW_CHECK_NUM", true);
        this.recyclerView.setHasFixedSize(true);
        selectionSpec = FilterSettings.getInstance();
        // A positive spanCount from the settings goes through ImageLoader.getSpanCount, and zero
        // or less falls back to defaultSpanCount. The spacing decoration uses the same count so
        // that its gaps line up with the columns.
        int spanCount = this.selectionSpec.spanCount > 0 ? ImageLoader.getSpanCount(getContext(), this.selectionSpec.spanCount) : selectionSpec.defaultSpanCount;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
        recyclerView.setAdapter(mediaAdapter);
        // albumReady stays false until initLoader has run, so a setAlbum call before this point
        // only stores the album.
        this.albumReady = false;
        this.loaderCallbacks.initLoader(getActivity(), this);
        this.albumReady = true;
        // An album from the arguments replaces one given earlier through setAlbum; without one,
        // the earlier album is kept.
        if (argumentAlbum != null) {
            album = argumentAlbum;
            argumentAlbum.setMode(this.loadType == 10001 ? 0 : 1);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Load the next page once the list is scrolled down to its end
                if (!view.canScrollVertically(1) && dy > 0 && album != null) {
                    album.setLimit(40);
                    int itemCount = mediaAdapter.getCursor().getCount();
                    // In mode 1, when capture is enabled and the album is all media or accessible,
                    // one row is taken off the count before it becomes the offset. For example, 41
                    // rows shown give an offset of 40.
                    if (itemCount > 0 && album.getMode() == 1) {
                        if ((album.isAll() || MediaLoader.canAccess(getActivity(), album.getAlbumId()))
                                && MatisseActivity.isCaptureEnabled(getActivity())) {
                            itemCount -= 1;
                        }
                    }
                    album.setOffset(itemCount);
                    refreshAlbum();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must provide the selected items. The two callback interfaces are optional and
        // stay null when the activity doesn't implement them.
        if (context instanceof SelectedItemProvider) {
            this.host = (SelectedItemProvider) context;
            if (context instanceof MediaSelectionAdapter.SelectionCallback) {
                this.selectionCallback = (MediaSelectionAdapter.SelectionCallback) context;
            }
            if (context instanceof MediaSelectionAdapter.PreviewCallback) {
                this.previewCallback = (MediaSelectionAdapter.PreviewCallback) context;
                return;
            }
            return;
        }
        throw new IllegalStateException("Context must implement SelectionProvider.");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_media_selection, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.loaderCallbacks.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first 40 rows from offset 0, and the recyclerView check skips
        // this while no view exists yet.
        if (recyclerView != null && album != null) {
            album.setLimit(40);
            album.setOffset(0);
            refreshAlbum();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    }

    @Override
    public void onAlbumMediaUpdated(Cursor cursor) {
        getCursorCount(cursor);
        // Appends to the cursor built by onAlbumMediaLoaded, so that must have run first. The cast
        // fails for any other cursor type, and a null adapter cursor fails at getCount.
        MatrixCursor matrixCursor = (MatrixCursor) mediaAdapter.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String str = MediaStore.MediaColumns.MIME_TYPE;
                String string = cursor.getString(cursor.getColumnIndex(str));
                // Must stay identical to the filter in onAlbumMediaLoaded, or pages would mix
                // types.
                boolean canItemShow = (loadType == 10002 && (MimeTypeUtils.isImageType(string) || id == -1)) || (loadType == 10001 && MimeTypeUtils.isVideoType(string) && id != -1);
                if (canItemShow) {
                    matrixCursor.addRow(new Object[]{
                            Long.valueOf(id),
                            string,
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))),
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)))
                    });
                }
            } while (cursor.moveToNext());
        }
        if (matrixCursor.getCount() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // The cursor object is unchanged, so only a full refresh makes the grid show the appended
        // rows.
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * The host activity implements this. onAttach throws without it, and the collection it returns
     * is handed to the adapter.
     */
    public interface SelectedItemProvider {
        SelectedItemMDCollection getSelectedItems();
    }
}
