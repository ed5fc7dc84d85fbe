package diary.journal.daily.mood.diarywithlock.aretool.alignment;

import android.text.Layout;
import android.view.Gravity;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

/**
 * Format bar alignment button (left, centre or right): aligns the page's text that way.
 */
public class AlignmentTool extends ARE_ABS_FreeStyle {
    private final Layout.Alignment alignment;

    public AlignmentTool(ImageView button, Layout.Alignment alignment, EditorMDLayer layer) {
        super(layer, button);
        this.alignment = alignment;
        bindClick(button, false, () -> layer.setAlignment(getGravity(), true));
    }

    /** ALIGN_NORMAL and ALIGN_OPPOSITE follow the text direction, as START and END do. */
    public int getGravity() {
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return alignment == Layout.Alignment.ALIGN_OPPOSITE ? Gravity.END : Gravity.START;
    }
}
