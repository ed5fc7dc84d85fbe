/*
 * Builds the label panel: a ColorPicker plus a horizontal list of label items from
 * TextLabelAdapter. Tapping a label applies it through TextStickerManager and, when the manager
 * reports no color, also applies a random color from the picker. The adapter's selected position
 * is kept in step with the manager's getAlpha value on resume and through onAlphaChanged. The
 * reset button clears the selection and calls clearFont.
 */
package app.sticker.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.TextLabelAdapter;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.ColorPicker;

import app.sticker.TextStyleKey;

public class TextLabelFragment extends StickerColorFragment {
    public ColorPicker colorPicker;
    public RecyclerView labelShapeView;
    public TextLabelAdapter labelAdapter;
    public AppCompatImageView resetButton;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            resetSelection();
        }
    };

    @Override
    public int getStickerType() {
        return 3;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_label) {
            resetSelection();
        } else if (id == R.id.resetTextLabel) {
            resetSelection();
            labelAdapter.setSelectedPosition(-1);
            TextStickerManager.getInstance(context).clearFont();
        }
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // The value passed in is used directly as the adapter's selected position.
        labelAdapter.setSelectedPosition(alpha);
    }

    public void onColorSelected(TextStyleKey style) {
       // Passes this fragment along with the style, as the label tap handler also does.
       TextStickerManager.getInstance(context).applyStyleIfPresent(this, style);
       resetSelection();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_label_layout, container, false);
        colorPicker = rootView.findViewById(R.id.colorPicker);
        labelShapeView = rootView.findViewById(R.id.labelShapeView);
        resetButton = rootView.findViewById(R.id.resetTextLabel);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both guards are needed: onResume can run while the fragment is not added, and
        // labelAdapter is null until onViewCreated has run.
        if (isAdded()) {
            TextLabelAdapter adapter = labelAdapter;
            if (adapter != null) {
                adapter.setSelectedPosition(TextStickerManager.getInstance(context).getAlpha());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorPicker.addOnScrollListener(scrollListener);
        // A null animator turns off item animations, so selection changes redraw at once.
        labelShapeView.setItemAnimator(null);

        labelAdapter = new TextLabelAdapter(context);
        labelShapeView.setAdapter(labelAdapter);
        labelShapeView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
         labelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                resetSelection();
                TextStickerManager.getInstance(context).applyLabel(labelAdapter.getItem(position));
                // A label without a color gets a random one from the picker
                if (TextStickerManager.getInstance(context).isEmptyColor())
                    TextStickerManager.getInstance(context).applyStyleIfPresent(TextLabelFragment.this, colorPicker.getRandomColor());
                // The highlight moves to the tapped label only after the label and any fallback
                // color have been applied.
                labelAdapter.setSelectedPosition(position);
            }
        });

        colorPicker.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's footer tap calls clearLabelSelection.
                clearLabelSelection();
            }
        });

        colorPicker.setOnColorSelectionListener(new ColorPicker.OnColorSelectionListener() {
            @Override
            public void onColorSelected(TextStyleKey style) {
                TextLabelFragment.this.onColorSelected(style);
            }
        });

        resetButton.setOnClickListener(this);
        bindHeaderView(colorPicker);
        // The picker gets its data last, after its scroll, footer and selection listeners are
        // attached.
        colorPicker.setData(buildColorOptions(true));
    }

    public final void clearLabelSelection(){
    }
}
