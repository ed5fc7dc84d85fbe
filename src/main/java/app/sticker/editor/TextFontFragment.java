/*
 * Shows the fonts from FontManager in a three-column grid and keeps the highlighted font matched
 * to the current text sticker in TextStickerManager. The fragment registers itself as a
 * PropertyChangeListener in onViewCreated and unregisters in onDestroyView. Each change event
 * re-runs selectCurrentFont, which finds the sticker's font by name, highlights it and scrolls to
 * it. Tapping a font highlights it in the adapter and passes its name to the manager's setText.
 */
package app.sticker.editor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.TypefaceAdapter;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.util.ViewUtils;

public class TextFontFragment extends Fragment implements DecorationPagerAdapter.ItemClickListener<TypefaceMDEntry>, PropertyChangeListener {
    public ProgressBar progressBar;
    public Context context2;
    View rootView2;
    public RecyclerView fontRecyclerView;
    public TypefaceAdapter fontAdapter;
    public TypefaceMDEntry selectedEntry;
    boolean firstLoad = true;
    public List<TypefaceMDEntry> fonts = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity, so the
        // fragment only works inside one.
        context2 = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_image_text_font_layout, container, false);
        fontRecyclerView = rootView2.findViewById(R.id.font_recyclerView);
        progressBar = rootView2.findViewById(R.id.progressBar);
        return rootView2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the addListener in onViewCreated, so the manager stops calling into a
        // fragment whose views are gone.
        TextStickerManager.getInstance(context2).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void getStickerType() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextStickerManager.getInstance(context2).addListener(this);
        getStickerType();

        // Clearing before refilling keeps a recreated view from showing each font twice, because
        // the list field outlives the view.
        fonts.clear();
        fonts.addAll(FontManager.getInstance().getFonts());
        fontAdapter = new TypefaceAdapter(context2, fonts, true);

        GridLayoutManager layoutManager = new GridLayoutManager(context2, 3);
        fontRecyclerView.setLayoutManager(layoutManager);
        ViewUtils.disableItemAnimation(fontRecyclerView);
        // Lets the footer span the whole row, as shown in FontSpanSizeLookup.
        layoutManager.setSpanSizeLookup(new FontSpanSizeLookup());
        fontRecyclerView.setAdapter(fontAdapter);
        fontAdapter.setListener(this);
        selectCurrentFont();
    }

    /**
     * Does a linear search by name with TextUtils.equals, which also treats two nulls as equal.
     * For fonts [A, B, C] and name "B", index ends at 1. With no match, index ends at fonts.size()
     * and selectedEntry keeps whatever it held before.
     */
    public void selectCurrentFont() {
        int index = 0;
        String fontName = TextStickerManager.getInstance(context2).getSticker().fontName;
        for (TypefaceMDEntry entry : fonts) {
            if (TextUtils.equals(fontName, entry.getFontName())) {
                selectedEntry = entry;
                break;
            }
            index ++;
        }

        if (null != selectedEntry) highlightFont(selectedEntry);

        if (fontRecyclerView != null && fontRecyclerView.getLayoutManager() != null) {
            // This cast works because GridLayoutManager is a subclass of LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) fontRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    @Override
    public void onItemClick(TypefaceMDEntry item, int position) {
        if (fontAdapter != null){
            // Highlights the tapped font locally first. The manager is then told the font name.
            fontAdapter.setSelected(position);
        }
        TextStickerManager.getInstance(context2).setText(item.getFontName());
    }

    public void highlightFont(@Nullable TypefaceMDEntry style){
        if (null == style) return;
        selectedEntry = style;
        if (null != fontAdapter){
            // indexOf matches by equals and gives -1 when the entry is not in fonts.
            fontAdapter.setSelected(fonts.indexOf(selectedEntry));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        selectCurrentFont();
    }

    public class FontSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Footer rows take all 3 spans. Every other font cell takes one column.
            return (TextFontFragment.this.fontAdapter.isFooter(position)) ? 3 : 1;
        }
    }
}
