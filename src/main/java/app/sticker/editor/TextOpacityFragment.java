/*
 * Shows an opacity ruler with a percentage label for the current text sticker. On resume, the
 * manager's opacity is converted to a percent with toPercentAlpha and shown on both views. Each
 * ruler change is clamped to 0–100, converted back with toAlphaValue and stored through
 * setOpacity.
 */
package app.sticker.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;
import diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.RulerView;

public class TextOpacityFragment extends StickerColorFragment implements RulerView.ValueChangeListener {
    public RulerView opacityRuler;
    public AppCompatTextView opacityText;

    public void setRulerValue(int opacity) {
        opacityRuler.setRange(opacity, -300F, 300F, 1);
    }

    public void setOpacityText(int opacity) {
        // The value and a literal "%" are formatted together, so 45 is shown as "45%".
        opacityText.setText(String.format("%d%s", opacity, "%"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_opacity_layout, container, false);
        opacityRuler = rootView.findViewById(R.id.opacityRulerView);
        opacityText = rootView.findViewById(R.id.opacityTextScale);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()){
            // getOpacity is truncated to int before toPercentAlpha, and the result is truncated
            // again.
            int opacity = (int) TextStickerManager.getInstance(context).toPercentAlpha((int) TextStickerManager.getInstance(context).getOpacity());
            setRulerValue(opacity);
            setOpacityText(opacity);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        opacityRuler.setOnValueChangeListener(this);
    }

    @Override
    public void onValueChanged(float value) {
        // Snap the ruler back into the 0..100 range
        if((int) value <= 0){
            setRulerValue(0);
        }
        else if((int) value >= 100){
            setRulerValue(100);
        }
        // Example: 123.7 gives 100, -5 gives 0, and 45.9 truncates to 45. This percent, not the
        // raw ruler value, is what gets stored and shown.
        int percent = (int) Math.max(0, Math.min(value, 100));
        TextStickerManager.getInstance(context).setOpacity(TextStickerManager.getInstance(context).toAlphaValue(percent));
        String formattedValue = String.format("%d%s", percent, "%");
        opacityText.setText(formattedValue);
    }
}
