package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntry;

import app.util.UiUtils;

import app.util.BitmapUtils;

/**
 * Hiển thị ảnh nền toàn màn hình, dạng ảnh đơn hoặc lặp liên tiếp bằng tile.
 */
public class BgScreenMDView extends AppCompatImageView {
    public BackgroundEntry backgroundEntry;

    /**
     * Khởi tạo view với bối cảnh và không có thuộc tính từ XML.
     */
    public BgScreenMDView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Khởi tạo view với bối cảnh và thuộc tính từ layout XML.
     */
    public BgScreenMDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Điểm khởi tạo dùng chung cho các constructor; hiện không thiết lập gì thêm.
     */
    public final void init(Context context, AttributeSet attrs) {

    }

    /**
     * Tải ảnh nền và hiển thị lên ImageView theo chế độ tile hoặc ảnh đơn.
     */
    public void loadBackground(BackgroundEntry backgroundEntry, int desiredWidth) {
        this.backgroundEntry = backgroundEntry;
        if (backgroundEntry == null) {
            setImageDrawable(null);
            postInvalidate();
            return;
        }

        // The listener carries the entry's identify, so a result that arrives after the entry has
        // changed can be recognised.
        backgroundEntry.loadBitmap(new BitmapLoadListener(backgroundEntry.getIdentify(), desiredWidth));
    }

    /**
     * Thiết lập Bitmap đã tải làm ảnh nền nếu nó vẫn thuộc về nền hiện tại.
     */
    public final void applyBitmap(String key, Bitmap bitmap, int desiredWidth) {
        if (bitmap == null || bitmap.isRecycled()) {
            setImageDrawable(null);
            postInvalidate();
            return;
        }

        try {
            if (backgroundEntry == null || UiUtils.isNullOrBlank(key) || !key.equals(backgroundEntry.getIdentify())) {
                return;
            }

            if (!UiUtils.isNullOrBlank(backgroundEntry.getTileMode())) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                Matrix matrix = new Matrix();
                // Tiles are scaled by density / 4, so at density 2.0 the tile is half size.
                float density = getResources().getDisplayMetrics().density;
                matrix.postScale(density / 4, density / 4);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                drawable.setDither(true);
                setImageDrawable(drawable);
            } else {
                setImageBitmap(bitmap);
            }

            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nhận kết quả tải Bitmap, xoay ảnh rồi chuyển sang luồng chính để hiển thị.
     */
    public class BitmapLoadListener implements RequestListener<Bitmap> {
        public final String identify;
        public final int size;

        /**
         * Khởi tạo listener để xử lý khi tải Bitmap xong với kích thước chỉ định.
         */
        public BitmapLoadListener(String identify, int size) {
            this.identify = identify;
            this.size = size;
        }

        /**
         * Rotates the bitmap 90 degrees, then posts it to the UI thread, because the image must be
         * set on the view's thread. Returning false lets Glide also notify the target.
         */
        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model,
                                       Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
            }
            post(new PostBitmapTask(bitmap));
            return false;
        }

        /**
         * Đăng Bitmap vào luồng chính để thiết lập ảnh nền lên AppCompatImageView.
         */
        public class PostBitmapTask implements Runnable {
            public final Bitmap bitmap;
            public PostBitmapTask(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                getOuterView().applyBitmap(identify, bitmap, size);
            }
        }

        /**
         * Trả về chính đối tượng view bao ngoài.
         */
        final BgScreenMDView getOuterView() {
            return BgScreenMDView.this;
        }

        /**
         * Nothing is posted on failure, so the view keeps whatever it showed before.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model,
                                    Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }
}
