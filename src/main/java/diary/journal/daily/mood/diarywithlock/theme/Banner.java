package diary.journal.daily.mood.diarywithlock.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Text-size scaling for editor spans: a size stored in sp becomes pixels for the current display
 * and font scale. Also the (empty) banner container of the theme gallery, whose parent is hidden.
 */
public class Banner extends FrameLayout {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int scaleTextSize(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }
}
