package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;

/**
 * Một view nền hỗ trợ hiển thị header, footer và ảnh nền lặp.
 *
 * <p>View này sử dụng {@link BackgroundEntryNew} để quản lý các ảnh nền và vẽ theo chế độ tile nếu cần.
 * Một thuộc tính boolean của {@code R.styleable.BgScreenView} chọn chỉ dùng view footer nổi.</p>
 *
 * <p><b>Lưu ý:</b> Giao diện chỉ hỗ trợ tiêu đề và chân trang hoặc ảnh nền lặp (tile).</p>
 **/
public class BgScreenViewMDEditor extends FrameLayout {
    public BackgroundEntryNew backgroundEntry;

    /**
     * Always false while init runs from a constructor. It only takes effect in later refreshViews
     * calls.
     */
    public boolean tileMode = false;

    public ImageView headerView;
    public ImageView footerView;
    public BgTileMDView tileView; // vẽ ở chế độ tile
    public ImageView footerFloatView;

    /**
     * Tạo một {@code BgScreenViewMDEditor} mới trong mã.
     */
    public BgScreenViewMDEditor(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Tạo một {@code BgScreenViewMDEditor} từ XML.
     */
    public BgScreenViewMDEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Khởi tạo các thành phần bên trong view và xử lý thuộc tính XML.
     */
    public final void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BgScreenView);
        // Attribute 0 of BgScreenView. When it is true only footerFloatView is bound, and header,
        // footer and tile stay null and are skipped by refreshViews.
        boolean isHeaderOnly = a.getBoolean(0, false);
        a.recycle();

        View rootView = LayoutInflater.from(context).inflate(R.layout.bg_screen_view, this, true);
        if (isHeaderOnly) {
            footerFloatView = rootView.findViewById(R.id.j9);
        } else {
            headerView = rootView.findViewById(R.id.j_);
            tileView = rootView.findViewById(R.id.ja);
            footerView = rootView.findViewById(R.id.j8);
        }

        if (tileMode) {
            tileView = rootView.findViewById(R.id.ja);
        }
        refreshViews();
    }

    /**
     * Cập nhật các view header, footer hoặc tile dựa vào backgroundEntry hiện tại.
     */
    public final void refreshViews() {
        // Tile mode updates only the tile view and returns, so the header and footer images are
        // left as they were.
        if (tileMode) {
            if (tileView == null) tileView = findViewById(R.id.ja);
            tileView.setBackgroundEntry(backgroundEntry);
            return;
        }

        if (headerView != null) {
            if (backgroundEntry != null)
                backgroundEntry.showHeaderInView(headerView);
            else
                headerView.setImageBitmap(null);
        }

        if (footerView != null) {
            if (backgroundEntry != null)
                backgroundEntry.showFooterInView(footerView);
            else
                footerView.setImageBitmap(null);
        }

        if (footerFloatView != null) {
            if (backgroundEntry != null)
                backgroundEntry.showFooterFloatInView(footerFloatView);
            else
                footerFloatView.setImageBitmap(null);
        }

        if (tileView != null) {
            tileView.setBackgroundEntry(backgroundEntry);
        }
    }

    /**
     * Đặt một {@link BackgroundEntryNew} mới để hiển thị. Thay thế nền hiện tại và cập nhật toàn bộ view.
     **/
    public void setBackgroundEntry(BackgroundEntryNew theme) {
        backgroundEntry = theme;
        refreshViews();
    }
}
