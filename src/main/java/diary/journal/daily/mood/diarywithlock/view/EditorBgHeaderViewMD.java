package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture at the top of an editor page whose background has a header image.
 */
public class EditorBgHeaderViewMD extends AppCompatImageView {
    public EditorBgHeaderViewMD(Context context) {
        super(context);
    }

    public EditorBgHeaderViewMD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
