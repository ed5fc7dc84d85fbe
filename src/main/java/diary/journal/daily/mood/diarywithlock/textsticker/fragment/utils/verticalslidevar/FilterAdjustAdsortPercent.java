/*
 * Supplies a single adsorb fraction of 0.5, placing the adsorb point at the track's middle.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

import androidx.annotation.Keep;

@Keep
public class FilterAdjustAdsortPercent implements AdsorptionSeekBar.AdsortPercent {

    @Override
    public float[] percent() {
        return new float[]{0.5f};
    }
}
