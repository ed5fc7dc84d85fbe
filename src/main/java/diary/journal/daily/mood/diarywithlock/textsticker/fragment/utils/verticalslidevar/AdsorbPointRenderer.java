/*
 * Paints a seek bar's background: a dot at each snap percentage the bar reports, then a horizontal
 * strip between a fixed anchor position and the current progress, drawn over the dots. Both use
 * the same x mapping: a fraction times the bar's available width, plus half the thumb size. Dot
 * radius and strip height stay zero until their setters are called.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class AdsorbPointRenderer implements AdsorptionSeekBar.OnDrawBackgroundListener {
    public AdsorptionSeekBar seekBar;
    public float pointRadius;
    public float anchorPercent;

    public int barHeight;
    public Paint paint = new Paint();
    public ColorDrawable progressFill = new ColorDrawable(0xFFFFFFFF);

    public AdsorbPointRenderer(float anchorPercent, AdsorptionSeekBar seekBar) {
        this.anchorPercent = anchorPercent;
        this.seekBar = seekBar;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawBackground(Canvas canvas) {
        // Dots go first so that the fill strip covers any dot inside the filled span.
        drawAdsorbPoints(canvas);
        drawProgressFill(canvas);
    }

    public final void drawAdsorbPoints(Canvas canvas) {
        final float availableWidth = seekBar.getAvailableWidth();
        for (float percent : seekBar.getAdsortPercent()) {
            canvas.drawCircle(percent * availableWidth + seekBar.getThumbSize() / 2f, seekBar.getHeight() / 2f, pointRadius, paint);
        }
    }

    public final void drawProgressFill(Canvas canvas) {
        float progress = seekBar.getProgress();
        final float availableWidth = seekBar.getAvailableWidth();
        final float startMargin, endMargin;
        // The ends are ordered so that left never exceeds right. With max 100, anchor 0.5, width
        // 200 and thumb 20, progress 80 gives 110 to 170, and progress 30 gives 70 to 110.
        if (progress > anchorPercent * seekBar.getMax()) {
            startMargin = anchorPercent * availableWidth + seekBar.getThumbSize() / 2f;
            endMargin = progress * availableWidth / seekBar.getMax() + seekBar.getThumbSize() / 2f;
        } else {
            startMargin = progress * availableWidth / seekBar.getMax() + seekBar.getThumbSize() / 2f;
            endMargin = anchorPercent * availableWidth + seekBar.getThumbSize() / 2f;
        }

        progressFill.setBounds((int) (startMargin), (int) (seekBar.getHeight() / 2f - barHeight / 2f), (int) (endMargin), (int) (seekBar.getHeight() / 2f + barHeight / 2f));
        progressFill.draw(canvas);
    }

    public void setPointRadius(float radius) {
        pointRadius = radius;
    }

    public void setBarHeight(int height) {
        barHeight = height;
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        // Both the drawable and the paint are replaced, so dots and strip share one colour.
        progressFill = new ColorDrawable(color);
    }

}
