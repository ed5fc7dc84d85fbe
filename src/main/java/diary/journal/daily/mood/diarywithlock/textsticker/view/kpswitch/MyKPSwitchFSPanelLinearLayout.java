package diary.journal.daily.mood.diarywithlock.textsticker.view.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel of the text sticker editor that takes the keyboard's place (style, font and
 * alignment pages). Its height follows the last known keyboard height when one is set.
 */
public class MyKPSwitchFSPanelLinearLayout extends LinearLayout {
    private int panelHeight;

    public MyKPSwitchFSPanelLinearLayout(Context context) {
        super(context);
    }

    public MyKPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keyboard height in pixels; 0 keeps the layout's own height. */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (panelHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
