/*
 * Measures itself square from the width it is given, draws the image, and when flagged as video
 * overlays a half-transparent dark circle with a white triangle pointing right, both sized from
 * the smaller side.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square image thumbnail (height follows width). For a video it draws a round play mark in the
 * middle.
 */
public class MDImageViewSquare extends AppCompatImageView {

    private boolean isVideo;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();

    public MDImageViewSquare(Context context) {
        this(context, null);
    }

    public MDImageViewSquare(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MDImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 0x80 alpha gives half-transparent black.
        circlePaint.setColor(0x80000000);
        trianglePaint.setColor(Color.WHITE);
    }

    public void setIsVideo(boolean video) {
        // Redraws only when the flag actually flips.
        if (isVideo != video) {
            isVideo = video;
            invalidate();
        }
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec too, and the measured width then becomes
        // the height, so a 300px-wide slot yields 300x300 whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isVideo) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A radius of a sixth of the side gives a circle a third as wide as the thumbnail; a 300px
        // view gets r = 50.
        float r = Math.min(getWidth(), getHeight()) / 6f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        // The one Path object is reset and refilled on every draw.
        triangle.reset();
        // With r = 50 the triangle runs from cx-17.5 to a tip at cx+27.5 and spans cy±25, so it
        // sits slightly right of centre.
        triangle.moveTo(cx - r * 0.35f, cy - r * 0.5f);
        triangle.lineTo(cx + r * 0.55f, cy);
        triangle.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        triangle.close();
        canvas.drawPath(triangle, trianglePaint);
    }
}
