/*
 * Lists audio tracks and lets the user pick one, with a search box that filters the list by
 * display name, and returns the pick as a MediaInfo result. init builds the adapter and an Album,
 * attaches AlbumTrackLoader and asks it to load. The loader answers through showCursor,
 * updateCursor or clearCursor, whose MatrixCursor is swapped into the adapter, wrapped in a
 * FilteredCursor when search text is present. The Save button's tag is shared state: a row tap
 * stores that row's MediaInfo there and enables Save, bindView reads it to decide which radio is
 * checked, and Save sends it back under "extra_result_selection_item".
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.recyclerview_fastscroll.views.FastScrollRecyclerView;
import diary.journal.daily.mood.diarywithlock.view.MDImageViewSquare;

import java.io.File;

import entity.Album;

import app.export.AlbumTrackLoader;
import app.export.FilteredCursor;
import export.CursorRecyclerAdapter;

import app.util.AppPrefs;
import app.util.ThemeUtils;
import app.util.UiUtils;

import editor.style.BaseActivity;

public class AudioSelectMDActivity extends BaseActivity implements View.OnClickListener, AlbumTrackLoader.TrackListCallbacks {

    final boolean singleChoice = true;
    public ProgressBar progressBar;
    public ImageView imgSave, imgCustom;
    View emptyView;
    /**
     * The album handed to the loader; reloadCursor does nothing while it is null.
     */
    public Album audioItem;
    @BindView(R.id.et_input_text)
    EditText edtSearch;

    private FastScrollRecyclerView recyclerView;
    private SelectAudioAdapter adapter;
    @BindView(R.id.iv_close_filter)
    View iv_close_filter;
    /**
     * Attached in init, after which its results arrive through the TrackListCallbacks methods
     * below.
     */
    private final AlbumTrackLoader cursorHelper = new AlbumTrackLoader();
    /**
     * An empty string means no search; showCursor checks this to decide whether to filter.
     */
    protected String filterText = "";
    protected boolean filterActive = false;

    public AudioSelectMDActivity() {
    }

    private void reloadCursor() {
        if (audioItem != null) {
            // The progress bar stays visible until showCursor or updateCursor hides it.
            progressBar.setVisibility(View.VISIBLE);
            cursorHelper.loadAlbum(audioItem, false, true);
        }
    }


    /**
     * A null argument reuses the adapter's current cursor, and with none there is nothing to
     * filter. A FilteredCursor is unwrapped first so filters never stack: typing "ab" then "abc"
     * filters the base cursor by "abc", not the "ab" result.
     */
    private void applyFilter(Cursor cursor) {
        if (cursor == null) {
            cursor = adapter.getCursor();
        }

        if (cursor == null)
            return;

        int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

        FilteredCursor filteredCursor;
        if (!(cursor instanceof FilteredCursor)) {
            filteredCursor = new FilteredCursor(cursor, filterText, titleColumnIndex);
        } else {
            Cursor wrappedCursor = ((FilteredCursor) cursor).getWrappedCursor();
            filteredCursor = new FilteredCursor(wrappedCursor, filterText, titleColumnIndex);
        }
        adapter.swapCursor(filteredCursor);
    }

    /**
     * Unlike showCursor, this swaps in the loader's cursor without applying filterText. The
     * argument must be a MatrixCursor or the cast fails.
     */
    @Override
    public void updateCursor(Cursor cursor) {
        MatrixCursor matrixCursor = ((MatrixCursor) cursor);
        if (matrixCursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else emptyView.setVisibility(View.VISIBLE);
        adapter.swapCursor(matrixCursor);
        progressBar.setVisibility(View.GONE);

        if (recyclerView != null && recyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;
            // The row count may have changed, so the fast scroller's bar is recomputed.
            fastScrollRecyclerView.onUpdateScrollbar();
        }
    }

    @Override
    public void onLockStateChanged(boolean locked) {
        if (locked)
            if (themeMode != MvpMDApp.themeResId) {
                themeMode = MvpMDApp.themeResId;
                recreate();
                return;
            }

        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // Zero means no accent was resolved, and the theme attribute is used instead. The view
        // holders tint their radio buttons only when this is non-zero.
        if (accentColor == 0)
            accentColor = UiUtils.getColorAttr(this, R.attr.gn);


        if (BaseActivity.isRtl(getResources()))
            findViewById(R.id.ivBack).setRotation(180f);
    }

    /**
     * Turning focusability off drops the field's current focus, and turning it back on leaves the
     * field ready to be tapped again.
     */
    public void refocusEditText(EditText editText) {
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
    }


    @Override
    public void clearCursor() {
        // An empty adapter also makes applyFilter return early until a new cursor arrives.
        adapter.swapCursor(null);
    }

    @OnTextChanged(R.id.et_input_text)
    public void afterTextChanged(Editable s) {
        filterText = s.toString();
        iv_close_filter.setVisibility(filterText.isEmpty() ? View.GONE : View.VISIBLE);
        AudioSelectMDActivity.this.applyFilter(null);
    }

    /**
     * Needs setContentView and the binding done first, since it looks up fastRV. The loader is
     * attached before reloadCursor so the first result has a receiver.
     */
    public final void init() {
        adapter = new SelectAudioAdapter(this);
        recyclerView = findViewById(R.id.fastRV);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        audioItem = new Album("-1", null, "audio", -1);
        audioItem.setPosition(-1);
        cursorHelper.attach(this, this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        reloadCursor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSave:
                Intent data = new Intent();
                data.putExtra("extra_result_selection_item", (MediaInfo) view.getTag());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @OnClick(R.id.iv_close_filter)
    public void onCloseFilter(View view) {
        if (!filterText.isEmpty()) {
            edtSearch.setText("");
            toggleSoftKeyboard();
            refocusEditText(edtSearch);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and the findViewById calls, which look up
        // views in it.
        setStatusBarColor(this, ThemeUtils.resolveResourceId(getTheme(), R.attr.fw));
        setContentView(R.layout.audio_select_activity);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.init();

        setUnbinder(ButterKnife.bind(this));
        Toolbar toolbar = findViewById(R.id.a09);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.xm);
        imgCustom = findViewById(R.id.imgCustom);
        emptyView = findViewById(R.id.a07);
        imgSave = findViewById(R.id.imgSave);
        // Save stays disabled with its idle tint until a row is tapped.
        imgSave.setEnabled(false);
        imgSave.setImageTintList(ColorStateList.valueOf(UiUtils.getColorAttr(this, R.attr.circle_add)));
        imgSave.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Runs before init so accentColor is known before any view holder is created and tints its
        // radio button.
        onLockStateChanged(false);
        init();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @OnEditorAction(R.id.et_input_text)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterText = edtSearch.getText().toString();
            AudioSelectMDActivity.this.applyFilter(null);
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        String captureUri = savedInstanceState.getString("capture_uri");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            Album mediaItem = audioItem;
            if (mediaItem != null) {
                mediaItem.setPosition(-1);
                mediaItem.setOffset(0);
                reloadCursor();
            }

        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showCursor(Cursor cursor) {
        MatrixCursor matrixCursor = ((MatrixCursor) cursor);
        if (matrixCursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else emptyView.setVisibility(View.VISIBLE);
        if (!filterText.isEmpty()) {
            applyFilter(matrixCursor);
        } else
            adapter.swapCursor(matrixCursor);
        progressBar.setVisibility(View.GONE);
        if (recyclerView != null && recyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;
            fastScrollRecyclerView.onUpdateScrollbar();
        }
    }

    /**
     * Adapter over the loader's cursor, one row per track, that also gives the fast scroller a
     * section letter per row.
     */
    public class SelectAudioAdapter extends CursorRecyclerAdapter<SelectAudioAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

        public final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        /**
         * Row of the picked track, -1 before any pick; the click listener uses it to redraw the
         * previously picked row.
         */
        private int selectedPosition = -1;
        Context context;
        private Drawable placeholderDrawable;


        public SelectAudioAdapter(Context context) {
            super(null);
            this.context = context;
            // The placeholder comes from a theme attribute, and the TypedArray is recycled once it
            // is read.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.item_placeholder});
            placeholderDrawable = typedArray.getDrawable(0);
            typedArray.recycle();
        }

        @Override
        public String getSectionName(int position) {
            final Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            if (bucketName == null || bucketName.isEmpty())
                return "";
            return bucketName.substring(0, 1);
        }

        @Override
        protected int getItemViewType(int position, Cursor cursor) {
            return 0;
        }

        /**
         * Reads one track's columns and fills the row; the artist falls back to the album name
         * when the artist is null, and the artist line is hidden when both are empty.
         */
        @Override
        protected void bindView(final ViewHolder viewHolder, @NonNull Cursor cursor) {
            int getPosition = cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("uri"));
            String getFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            final String getName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String getArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            if (getArtist == null)
                getArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String getType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            long getSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            long getDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            /**set data**/
            viewHolder.choiceName.setText(getName);
            if (getArtist != null && !getArtist.isEmpty()) {
                viewHolder.tvArtist.setVisibility(View.VISIBLE);
                viewHolder.tvArtist.setText(getArtist);
            } else viewHolder.tvArtist.setVisibility(View.GONE);

            final File file = new File(getFilePath);
            Uri uri = Uri.fromFile(file);
            // Checked state follows the track Save holds (imgSave's tag), so a filtered or reloaded
            // list never shows another track checked; selectedPosition follows that track's row.
            MediaInfo picked = (MediaInfo) imgSave.getTag();
            boolean isPicked = picked != null && uri.toString().equals(picked.getContentUri());
            if (isPicked) selectedPosition = getPosition;
            viewHolder.radioButton.setChecked(isPicked);
            // A new MediaInfo is built on every bind, stamped with the current time, and tagged on
            // both the row and its radio button so the listener finds it whichever one is tapped.
            MediaInfo info = new MediaInfo(uri.toString(), getType, getSize, getDuration, System.currentTimeMillis());
            info.setRecord(false);
            viewHolder.itemView.setTag(info);
            viewHolder.radioButton.setTag(info);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_select_audio, null);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvTitle)
            TextView choiceName;
            @BindView(R.id.tvArtist)
            TextView tvArtist;
            @BindView(R.id.media_thumbnail)
            MDImageViewSquare imgThumb;
            @BindView(R.id.radio_select)
            RadioButton radioButton;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The row and its radio button share this listener. The two notifyItemChanged
                // calls only schedule rebinds for the next layout pass, after the tag is set
                // below, so bindView checks the new track and unchecks the old one.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int oldSelect = selectedPosition;
                        getAdapter().selectedPosition = getAdapterPosition();
                        notifyItemChanged(oldSelect);
                        notifyItemChanged(selectedPosition);

                        // Only the first tap recolors and enables Save; later taps just replace
                        // its tag.
                        if (!imgSave.isEnabled()) {
                            int favColor = UiUtils.getColorAttr(v.getContext(), R.attr.g3);
                            imgSave.setImageTintList(ColorStateList.valueOf(favColor));
                            imgSave.setEnabled(true);
                        }
                        imgSave.setTag(v.getTag());

                    }
                };

                radioButton.setOnClickListener(listener);
                itemView.setOnClickListener(listener);

                // Unchecked radios use a theme color and checked ones use the accent color, so the
                // accent must be resolved before holders are made.
                if (accentColor != 0) {

                    ColorStateList checkboxTintList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked},
                            },
                            new int[]{
                                    UiUtils.getColorAttr(context, R.attr.g1),
                                    accentColor
                            }
                    );
                    radioButton.setButtonTintList(checkboxTintList);
                }
                // In right-to-left mode the radio keeps a left-to-right layout, and its text is
                // prefixed with a right-to-left mark.
                if (AppPrefs.getLanguage() != null && BaseActivity.isRtl(getResources())) {
                    radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    String text = radioButton.getText().toString();
                    text = "\u200F" + text; // right-to-left mark
                    radioButton.setText(text);
                }
            }

            /**
             * Gives the listener the enclosing adapter so it can update selectedPosition.
             */
            final SelectAudioAdapter getAdapter() {
                return SelectAudioAdapter.this;
            }
        }
    }
}
