package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;

import app.util.BitmapUtils;

/**
 * Vẽ một ảnh nền hoặc gradient theo dạng lặp (tile) trên toàn bộ vùng giao diện.
 *
 * <p>Sử dụng {@link BackgroundEntryNew} để lấy tài nguyên tile.
 * Hỗ trợ hiển thị gradient hoặc ảnh bitmap. Nếu ảnh là bitmap, sẽ lặp dọc trên canvas.</p>
 *
 */
public class BgTileMDView extends View {
    public BackgroundEntryNew entry;               // background gốc
    public Context context;
    public final Matrix matrix = new Matrix();         // ma trận scale cho bitmap tile
    /**
     * Holds either a GradientDrawable or a Bitmap, depending on what the entry returns.
     */
    public Object tileBitmap;                              // resource tile

    /**
     * Tạo một {@code BgTileMDView} mới với bối cảnh được chỉ định.
     */
    public BgTileMDView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Tạo một {@code BgTileMDView} từ XML.
     */
    public BgTileMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Khởi tạo các tài nguyên cần thiết từ thuộc tính và ngữ cảnh.
     */
    public final void init(Context context, AttributeSet attrs) {
        this.context = context;
    }

    /**
     * Tải lại tài nguyên tile nếu cần. Nếu forceReload là {@code true}, tài nguyên sẽ được nạp lại.
     */
    public void loadTile(boolean forceReload) {
        if (!BitmapUtils.isAvailable(tileBitmap) || forceReload) {
            tileBitmap = (entry != null) ? entry.loadTileBitmap(context) : null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTile(canvas);
    }

    /**
     *
     * Vẽ tile lên canvas.
     * Nếu tile là GradientDrawable, vẽ phủ toàn bộ canvas. Nếu là Bitmap, lặp dọc và scale ngang.
     */
    public final void drawTile(Canvas canvas) {
        boolean forceReload = false;
        // Runs on every draw, so a tile that became invalid is reloaded here before drawing.
        loadTile(forceReload);

        if (!BitmapUtils.isAvailable(tileBitmap)) return;

        // vẽ thuần túy là Drawable (Gradient)
        if (tileBitmap instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) tileBitmap;
            canvas.save();

            // The gradient is stretched over the whole canvas rather than repeated.
            int minWidth = canvas.getWidth();
            int minHeight = canvas.getHeight();
            drawable.setBounds(0, 0, minWidth, minHeight);

            drawable.draw(canvas);
            canvas.restore();
        } else if (tileBitmap instanceof Bitmap) {
            // vẽ bitmap
            Bitmap bitmap = (Bitmap) tileBitmap;

            int measureWidth = getMeasuredWidth();
            int measureHeight = getMeasuredHeight();
            // Example: a view 1080 wide and a bitmap 360x200 give a scale of 3.0. Each tile is
            // then 600 tall, so a 1920 view draws tiles at 0, 600, 1200 and 1800.
            float scaleFactor = measureWidth / (float) bitmap.getWidth();
            int bitmapHeight = (int) (bitmap.getHeight() * scaleFactor);
            float startY = 0;

            if (bitmapHeight <= 0) return;
            matrix.setScale(scaleFactor, scaleFactor);
            // Also stops if the bitmap is recycled partway through.
            while (startY < measureHeight && BitmapUtils.isAvailable(bitmap)) {
                canvas.save();
                canvas.translate(0, startY);
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restore();
                startY += bitmapHeight;
            }
        }
    }

    /**
     * Đặt {@link BackgroundEntryNew} mới. Nếu thay đổi nguồn, tài nguyên được nạp lại.
     */
    public void setBackgroundEntry(BackgroundEntryNew entry) {
        // Compares references, so an equal but distinct entry still forces a reload.
        boolean forceReload = this.entry != entry;
        this.entry = entry;
        loadTile(forceReload);
        invalidate();
    }
}
