/*
 * Acts as a placeholder image for content that arrives later. Until `setDrawable` supplies a
 * drawable, `draw` paints a bundled default image and overlays a white "Loading... 0%" label on
 * it. After a non-null drawable is set, only that drawable is drawn. The bounds are fixed in the
 * constructor to the default image's pixel size, and `setDrawable` does not change them.
 */
package diary.journal.daily.mood.diarywithlock.aretool.render;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import diary.journal.daily.mood.diarywithlock.R;

public class AreUrlDrawable extends BitmapDrawable {
    private Context context;
    private Drawable drawable;
    protected Drawable defaultDrawable;
    protected int width;
    protected int height;
    /**
     * Decoding with `inJustDecodeBounds` fills in only the image's width and height, without
     * decoding pixels. Both the placeholder and this drawable then get bounds (0,0,width,height).
     */
    public AreUrlDrawable(Context c) {
        this.context = c;
        defaultDrawable = context.getResources().getDrawable(R.drawable.tg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tg, options);
        width = options.outWidth;
        height = options.outHeight;
        defaultDrawable.setBounds(0,0,width, height);
        setBounds(new Rect(0,0,width,height));
    }

    /**
     * This only assigns the field and triggers no redraw. Passing null makes `draw` show the
     * placeholder and label again.
     */
    public void setDrawable(Drawable d) {
        this.drawable = d;
    }
    @Override
    public void draw(Canvas canvas) {
        Drawable newDrawable = drawable;
        if (newDrawable == null) {
            newDrawable = defaultDrawable;
        }
        boolean needPaint = false;
        if (drawable == null) {
            needPaint = true;
        }

        // The label is drawn only when no drawable has been set, because `needPaint` is true
        // exactly when `drawable` is null.
        if(newDrawable != null) {
            newDrawable.draw(canvas);
            if(needPaint) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(30);
                Rect bound = new Rect();
                paint.getTextBounds("Loading... 0%", 0, "Loading... 0%".length(), bound);
                float padding_x = 0;
                float padding_y = 0;
                // This centres the label horizontally. For example, a 400-px-wide image with
                // 180-px-wide text gives padding_x = 110. If the text is at least as wide as the
                // image, it starts at x = 0.
                if(bound.width() < width) {
                    padding_x = (width - bound.width()) / 2.0F;
                }
                // The y value is the text baseline. When the text is shorter than the image, the
                // baseline sits at half the image height, so a height of 300 gives 150. Otherwise
                // the baseline stays at 0.
                if (bound.height() < height) {
                    padding_y = height / 2;
                }
                canvas.drawText("Loading... 0%", 0, "Loading... 0%".length(), padding_x, padding_y, paint);
            }
        }
    }
}
