/*
 * Gives an image view the theme's borderless selectable background unless it already has one, and
 * makes it clickable so the pressed state and its ripple show.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button of the text sticker panel that shows the platform's borderless ripple when
 * pressed.
 */
public class RippleImageView extends AppCompatImageView {
    public RippleImageView(Context context) {
        super(context);
        init(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        // A background already set through the attributes passed to the superclass takes priority.
        if (getBackground() == null) {
            setBackground(array.getDrawable(0));
        }
        // The TypedArray must be recycled once the drawable is read.
        array.recycle();
        setClickable(true);
    }
}
