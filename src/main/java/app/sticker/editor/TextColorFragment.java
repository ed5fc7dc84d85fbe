/*
 * Builds the text-color panel: a ColorPicker of styles and a horizontal history list of earlier
 * entries, both sending the user's choice to TextStickerManager. Long-pressing a history item that
 * is allowed to be deleted stores its position in selectedIndex and shows the delete bubble over
 * it. Tapping the bubble removes that item. Scrolling, touching the style area and picking or
 * applying anything hide the bubble and call resetSelection, so a stale bubble never outlives the
 * gesture that opened it. onCreateView must run before onViewCreated, because the listeners are
 * wired to the views it looks up and to the adapter created in onViewCreated.
 */
package app.sticker.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.sticker.DensityUtils;
import app.sticker.TextStyleKey;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.TextHistoryColorAdapter;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPicker;

public class TextColorFragment extends StickerColorFragment {
    public ColorPicker colorPicker;
    public RecyclerView historyColorView;
    public TextHistoryColorAdapter historyAdapter;
    /**
     * Position of the history item marked for deletion, or -1 when none. The long-press handler
     * writes it and the delete click reads it.
     */
    public int selectedIndex = -1;
    /**
     * deleteLayout is the delete bubble. setDeleteVisible toggles it between VISIBLE and
     * INVISIBLE, never GONE, so it keeps its measured width for positionDeleteLayout.
     */
    public ConstraintLayout deleteLayout, guideDeleteLayout, styleLayout;

    /**
     * Called by the picker's selection listener. The delete UI is cleared before the style is
     * applied, so no bubble stays pointed at a history item after the text changes.
     */
    public void onColorPicked(TextStyleKey style) {
        setDeleteVisible(false);
        hideDeleteGuideIfVisible();
        resetSelection();
        TextStickerManager.getInstance(context).applyStyle(style);
    }

    /**
     * Attached to the color picker. Any scroll callback hides the bubble and calls resetSelection,
     * but the guide is touched only when there was horizontal movement.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dx != 0){
                hideDeleteGuideIfVisible();
            }
            setDeleteVisible(false);
            resetSelection();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the style area gets the extra resetSelection. Every other id is left to the base
        // class handler above.
        if (v.getId() == R.id.layout_style){
            resetSelection();
        }
    }

    /**
     * Needs historyAdapter, historyColorView, deleteLayout and styleLayout to be set already,
     * which is why onViewCreated calls it only after building the adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        historyAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, @NonNull View view, int position) {
                hideDeleteGuideIfVisible();
                // The trailing entries of the history list cannot be deleted
                if (position < historyAdapter.getData().size() - TextHistoryColorAdapter.threshold){
                    selectedIndex = position;
                    setDeleteVisible(true);
                    positionDeleteLayout(view);
                }
                else {
                    setDeleteVisible(false);
                }
                // Returns true to report the long press as handled, whether or not the bubble was
                // shown.
                return true;
            }
        });
        // The history list's own listener. Unlike the picker listener, it hides the bubble only on
        // horizontal movement, but it always calls resetSelection.
        historyColorView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0){
                    setDeleteVisible(false);
                    hideDeleteGuideIfVisible();
                }
                resetSelection();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeleteGuideIfVisible();
                setDeleteVisible(false);
                // Bounds check for the -1 default and for a list that btn_add replaced with
                // setData after the long press, which may have made the stored index point past
                // the end.
                if (selectedIndex >= 0 && selectedIndex < historyAdapter.getData().size()) {
                    historyAdapter.remove(selectedIndex);
                }
                resetSelection();
            }
        });
        // Returns false so the touch keeps flowing to the normal click handling. Only ACTION_DOWN
        // dismisses the bubble.
        styleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    hideDeleteGuideIfVisible();
                    setDeleteVisible(false);
                }
                return false;
            }
        });
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up the views. All listeners are attached later in onViewCreated, once the
        // adapter exists.
        rootView = inflater.inflate(R.layout.fragment_text_color_layout, container, false);
        colorPicker = rootView.findViewById(R.id.colorPicker);
        historyColorView = rootView.findViewById(R.id.historyColor);
        deleteLayout = rootView.findViewById(R.id.delete_layout);
        guideDeleteLayout = rootView.findViewById(R.id.guide_delete_layout);
        styleLayout = rootView.findViewById(R.id.layout_style);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the bubble so it is not still showing over the list when the fragment comes back.
        setDeleteVisible(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated against the list's parent for layout params but not attached. It becomes the
        // adapter's header at the end of the null check below.
        View footerView = LayoutInflater.from(context).inflate(R.layout.item_history_textstyle_header_layout, (ViewGroup) historyColorView.getParent(), false);

        colorPicker.addOnScrollListener(scrollListener);
        colorPicker.setOnColorSelectionListener(new ColorPicker.OnColorSelectionListener() {
            @Override
            public void onColorSelected(TextStyleKey style) {
                onColorPicked(style);
            }
        });
        // The history adapter starts from getStickerEntries(context). btn_add later replaces its
        // data with the manager's history.
        historyAdapter = new TextHistoryColorAdapter(context, getStickerEntries(context));
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter,
                                    @NonNull View view, int position) {
                setDeleteVisible(false);
                hideDeleteGuideIfVisible();
                // getItem(position) is the tapped history entry, and the manager applies it as a
                // whole.
                TextStickerManager.getInstance(context).applyEntry(historyAdapter.getItem(position));
                resetSelection();
            }
        });
        historyColorView.setAdapter(historyAdapter);
        clearGuide();
         historyColorView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        if (null != footerView){
            ((AppCompatImageView)footerView.findViewById(R.id.btn_add)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDeleteVisible(false);
                            hideDeleteGuideIfVisible();
                            // Reloads the whole list from the manager, which can move or drop
                            // items. That is why resetSelection follows.
                            historyAdapter.setData(TextStickerManager.getInstance(context).getHistory());
                            clearGuide();
                            resetSelection();
                        }
                    });

            ((AppCompatImageView)footerView.findViewById(R.id.clear_text_style)).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDeleteVisible(false);
                            hideDeleteGuideIfVisible();
                            // Clears the text style through the manager rather than changing the
                            // history list.
                            TextStickerManager.getInstance(context).resetText();
                            resetSelection();
                        }
                    });
             // The guide is placed against the header view before that view is added to the
             // adapter.
             positionGuide(footerView);
            historyAdapter.addHeaderView(footerView, -1, LinearLayout.HORIZONTAL);
        }
        colorPicker.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFooterClicked();
            }
        });


        // Listeners are bound only now, because they dereference historyAdapter. The picker gets
        // its data last, after all its listeners are set.
        bindListeners();
        bindHeaderView(colorPicker);
        colorPicker.setData(buildColorOptions(true));
    }

    public final void onFooterClicked() {
    }

    public final void positionGuide(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The guide's horizontal offset is a fixed 116 dp converted to pixels for this screen's
        // density.
        guideDeleteLayout.setTranslationX(DensityUtils.dpToPx(context, 116.0F));
    }

    public final void clearGuide() {
    }

    // Centres the delete bubble horizontally over the anchor view
    public final void positionDeleteLayout(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Example: an anchor at screen x 200 with width 80 and a bubble 40 wide gives 200 + 40 -
        // 20 = 220, so the bubble's centre at 240 lines up with the anchor's centre.
        float targetX = (float) (location[0] + anchorView.getWidth() / 2f - deleteLayout.getWidth() / 2f);
        deleteLayout.setTranslationX(targetX);
    }

    public final void setDeleteVisible(boolean delete) {
        // Returns quietly while the views are not inflated yet, since scroll and pause callbacks
        // can arrive at any time.
        if (deleteLayout == null){
            return;
        }
        deleteLayout.setVisibility(delete ? View.VISIBLE : View.INVISIBLE);
    }

    public final void hideDeleteGuideIfVisible() {
        // Acts only when the guide is currently VISIBLE, and otherwise does nothing.
        if (guideDeleteLayout != null
                && guideDeleteLayout.getVisibility() == View.VISIBLE) {
            clearGuide();
        }
    }
}
