package diary.journal.daily.mood.diarywithlock.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * Numeric keypad of the PIN screens: rows 1-3, 4-6, 7-9 and a last row with an empty cell, 0 and
 * backspace. Each tap reports the digit as a String; backspace reports null.
 */
public class KeyboardMDView extends LinearLayout {

    /** Receives each key: "0".."9", or null for backspace. */
    public interface InputListener {
        void onKeyInput(String key);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", null};

    private InputListener inputListener;
    private boolean clickEnable = true;

    public KeyboardMDView(Context context) {
        this(context, null);
    }

    public KeyboardMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int color = context.getColor(R.color.lock_text_normal);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            final String key = KEYS[i];
            TextView keyView = new TextView(context);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextColor(color);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            keyView.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                    getResources().getDisplayMetrics()));
            if (key == null) {
                keyView.setText("\u232B");
                keyView.setContentDescription("delete");
            } else {
                keyView.setText(key);
            }
            // The empty cell only keeps the grid aligned.
            if (key == null || !key.isEmpty()) {
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickEnable && inputListener != null) {
                            inputListener.onKeyInput(key);
                        }
                    }
                });
            }
            row.addView(keyView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /** While false, taps are ignored (used during the short transitions between steps). */
    public void setClickEnable(boolean enable) {
        this.clickEnable = enable;
    }
}
