/*
 * Shifts an AdsorptionSeekBar's raw range of 0 to maxValue + |offset| down by |offset|, so callers
 * read and write values from -|offset| to maxValue. For example, with maxValue 100 and offset -50
 * the bar's max becomes 150, raw 30 reads as -20, and setRealProgress(-20) writes 30. Listeners
 * registered through the helper receive shifted values.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

/**
 * 对SeekBar的原数据进行偏移，得到 -|offset| ~ maxValue 范围的值
 */
public class OffsetProgressHelper {
    public AdsorptionSeekBar seekBar;
    public float maxValue;
    public float offset;

    public OffsetProgressHelper(AdsorptionSeekBar seekBar, float maxValue, float offset) {
        this.seekBar = seekBar;
        setRange(maxValue, offset);
    }

    public float getRealProgress() {
        return seekBar.getProgress() - Math.abs(offset);
    }

    public void setOnSeekBarChangeListener(AdsorptionSeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(new ListenerDelegate(listener));
    }

    public void setRange(float maxValue, float offset) {
        this.maxValue = maxValue;
        this.offset = offset;
        // Only the absolute offset is used, so offsets 50 and -50 give the same range.
        seekBar.setMax(maxValue + Math.abs(offset));
    }

    public void setRealProgress(float progress) {
        seekBar.setProgress(progress + Math.abs(offset));
    }

    //对实际的输入进行包装
    public class ListenerDelegate implements AdsorptionSeekBar.OnSeekBarChangeListener {
        public final AdsorptionSeekBar.OnSeekBarChangeListener delegate;

        public ListenerDelegate(AdsorptionSeekBar.OnSeekBarChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStartTrackingTouch(AdsorptionSeekBar seekBar) {
            delegate.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(AdsorptionSeekBar seekBar) {
            delegate.onStopTrackingTouch(seekBar);
        }

        @Override
        public void onProgressChanged(AdsorptionSeekBar seekBar, float progress, boolean fromUser) {
            // Non-user changes are dropped. User changes report the shifted value read from the
            // helper's bar, not the raw progress argument.
            if (fromUser) {
                delegate.onProgressChanged(seekBar, getRealProgress(), fromUser);
            }
        }

    }

}
