package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Slot in a list row that holds an ad view (filled by the ad helpers, empty otherwise). */
public class AdMDContainer extends FrameLayout {

    public AdMDContainer(Context context) {
        super(context);
    }

    public AdMDContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
