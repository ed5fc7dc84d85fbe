/*
 * Renders one diary entry into a full-width bitmap in two passes. measureEntry first walks the
 * entry's date line, title, body blocks, tags and stickers to size the page and store the date
 * line's height in the PageLayout. drawDiaryToBitmap then repeats the same vertical steps, and
 * each drawing helper draws at the page's current top and then moves that top down, or leaves the
 * move to its caller. Paints are shared and changed between calls, so each step sets the colour,
 * size and typeface it needs before drawing. The spacing added in the drawing pass has to match
 * the measuring pass, or content runs past the bitmap's bottom edge.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.print.PageLayout;
import editor.style.BaseActivity;
import app.editor.HtmlTextLoader;
import app.editor.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import app.util.AssetListCache;
import app.util.BitmapManager;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

// Measures and draws a diary entry onto a bitmap
public class DiaryRenderUtils {
    /**
     * One density-independent pixel rounded to whole pixels; used as the stroke width of the
     * divider paint.
     */
    public static final int hairlineWidth = ViewUtils.dpToPxInt(1);
    /**
     * Vertical space one divider takes; drawDivider returns it and measureEntry and
     * measureTagsHeight add it so the measured and drawn heights agree.
     */
    public static final int dividerHeight = ViewUtils.dpToPxInt(1);

    /**
     * Sets the paint's typeface from the first font name that FontManager resolves: diaryFont
     * first, then fontH as a fallback. Blank names are skipped without a lookup. If neither
     * resolves, the platform default in the requested style is used, so the paint always ends up
     * with a typeface.
     */
    public static void applyTypeface(android.text.TextPaint paint, String diaryFont, String fontH, int style) {
        diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry entry =
                UiUtils.isNullOrBlank(diaryFont) ? null : diary.journal.daily.mood.diarywithlock.entry.utils.FontManager.findFontByName(diaryFont);
        if (entry == null && !UiUtils.isNullOrBlank(fontH)) entry = diary.journal.daily.mood.diarywithlock.entry.utils.FontManager.findFontByName(fontH);
        paint.setTypeface(entry != null ? android.graphics.Typeface.create(entry.getTypeface(), style) : android.graphics.Typeface.defaultFromStyle(style));
    }

    /**
     * Wraps StaticLayout.Builder so every text block in this renderer is laid out the same way. It
     * uses full padding, no line limit and no fixed extra spacing, only the multiplier.
     */
    public static android.text.StaticLayout buildStaticLayout(CharSequence source, int start, int end, android.text.TextPaint paint, int width, float spacingMult, int gravity) {
        // A zero or negative multiplier would collapse or invert line heights, so it falls back to
        // single spacing.
        if (spacingMult <= 0) spacingMult = 1;
        android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
        // Only exact CENTER and the normalized END value change alignment; any other gravity,
        // including NO_GRAVITY, lays text out from the start edge.
        if (gravity == android.view.Gravity.CENTER) {
            alignment = android.text.Layout.Alignment.ALIGN_CENTER;
        } else if (gravity == ActionMDFontView.normalizeGravity(android.view.Gravity.END)) {
            alignment = android.text.Layout.Alignment.ALIGN_OPPOSITE;
        }

        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        android.text.StaticLayout.Builder builder = android.text.StaticLayout.Builder.obtain(source, start, end, paint, width)
                .setAlignment(alignment)
                .setLineSpacing(0, spacingMult)
                .setIncludePad(true)
                .setMaxLines(Integer.MAX_VALUE);
        // setUseLineSpacingFromFallbacks exists only from API 28. It is enabled only when the app
        // itself targets 28 or higher, which follows the platform's default for that target.
        if (SDK_INT >= 28) {
            builder.setUseLineSpacingFromFallbacks(diary.journal.daily.mood.diarywithlock.MvpMDApp.getInstance().getApplicationInfo().targetSdkVersion >= 28);
        }

        return builder.build();
    }

    /**
     * Returns the date line's height as the tallest of a 38dp minimum and the laid-out heights of
     * the day, month and year strings. It changes the caller's paint (colour, typeface, text
     * size), so callers reset them afterwards.
     */
    public static int measureDateHeight(DiaryEntry diaryEntry, android.text.TextPaint paint) {
        int height = ViewUtils.dpToPxInt(38);
        java.text.DateFormat yearFm = new java.text.SimpleDateFormat("yyyy", java.util.Locale.getDefault());
        java.text.DateFormat monthFm = new java.text.SimpleDateFormat("MMM. ", java.util.Locale.getDefault());
        java.text.DateFormat dayFm = new java.text.SimpleDateFormat("dd ", java.util.Locale.getDefault());
        // The title's time text carries an optional colour and typeface; a non-blank colour
        // overrides the fixed colours below.
        DiaryBodyText timeText = diaryEntry.getDiaryTitle().getTimeText();
        boolean useTheme = true;
        String color = timeText.getTextColor();
        if (!UiUtils.isNullOrBlank(color)) {
            paint.setColor(Color.parseColor(color));
            useTheme = false;
        }
        applyTypeface(paint, timeText.getTypefaceName(), "Roboto Medium", Typeface.NORMAL);

        java.util.Date date = new java.util.Date(diaryEntry.getDiaryTime());
        String year = yearFm.format(date);
        String month = monthFm.format(date);
        String day = dayFm.format(date);

        FontHEntry fontH = DiaryManager.fontOf(diaryEntry);
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateDayTextSize()));
        if (useTheme) paint.setColor(Color.parseColor("#B3000000"));
        // The layout width is the measured width plus 0.9, truncated, so a width of 37.2 becomes
        // 38 and the single-line string does not wrap.
        int dayHeight = buildStaticLayout(day, 0, day.length(), paint, (int) (paint.measureText(day) + 0.9), 1, Gravity.NO_GRAVITY).getHeight();
        // The day uses the larger day text size, so it is usually the tallest of the three parts.
        if (height < dayHeight) height = dayHeight;

        if (useTheme) paint.setColor(Color.parseColor("#B3000000"));
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateTextSize()));
        int monthHeight = buildStaticLayout(month, 0, month.length(), paint, (int) (paint.measureText(month) + 0.9), 1, Gravity.NO_GRAVITY).getHeight();
        if (height < monthHeight) height = monthHeight;

        if (useTheme) paint.setColor(Color.parseColor("#8A000000"));
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateTextSize()));
        int yearHeight = buildStaticLayout(year, 0, year.length(), paint, (int) (paint.measureText(year) + 0.9), 1, Gravity.NO_GRAVITY).getHeight();
        if (height < yearHeight) height = yearHeight;
        return height;
    }

    /**
     * Predicts the height of an image block by scaling each image from the entry's stored canvas
     * width to the screen width and packing the results into rows. It returns the sum of the row
     * heights. Any exception, for example an unparsable entry size, is logged and the block counts
     * as zero height.
     */
    public static int measureImageHeight(int contentWidth, DiaryBodyImage imageBlock, DiaryEntry diaryEntry, int titleGravity) {
        try {
            int maxSide = ViewUtils.getAppScreenWidth();
            ArrayList<DiaryBodyImage.Info> infos = imageBlock.getImageList();
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            for (DiaryBodyImage.Info info : infos) {
                MediaInfo mediaInfo = info.getMediaInfo();
                // Images without stored media info get one built from the image record and the
                // entry, so the cover can still be looked up.
                if (mediaInfo == null) mediaInfo = new MediaInfo(info, diaryEntry);
                float scale;
                // The scale maps the entry's recorded width to the current screen width; for a
                // stored width of 1080 and a screen of 720, scale is about 0.667 and a 900×600
                // image becomes 600×400.
                scale = maxSide / (float) UiUtils.parseSizeOrNull(diaryEntry.getSize()).getWidth();
                int width = (int) (info.getWidth() * scale);
                int height = (int) (info.getHeight() * scale);
                Bitmap bitmap = BitmapManager.getInstance().getCoverBitmap(mediaInfo, Math.min(width, height), true);
                // Only images whose cover bitmap loads take part in the layout, matching
                // drawImages, which skips images with no bitmap.
                if (bitmap != null) mediaItems.add(new MediaItem(width, height));
            }
            layoutImageRows(contentWidth, mediaItems, titleGravity);
            int imageHeight = 0;
            int colorIndex = -1;
            // After layoutImageRows, each item's colour index is its row number and its diagonal
            // is its row's height, so each row's height is added once, when the index changes.
            for (MediaItem mediaItem : mediaItems) {
                if (colorIndex != mediaItem.getColorIndex()) {
                    colorIndex = mediaItem.getColorIndex();
                    imageHeight += (int) (mediaItem.getDiagonal() + .5);
                }
            }
            return imageHeight;
        } catch (Exception e) {
            Log.e("ImageUtils", "e " + e.getMessage());
            return 0;
        }
    }

    /**
     * Predicts the height of the tag section: a divider, 24dp of space, then tag pills wrapped
     * into rows with 6dp between rows. It uses the same sizes and wrapping rule as drawTags. A
     * null or empty list gives zero, and measureEntry then adds nothing for tags.
     */
    public static int measureTagsHeight(int contentWidth, List<DiaryTagInfo> tags, DiaryEntry diaryEntry, android.text.TextPaint paint) {
        if (tags == null || tags.size() <= 0) return 0;
        int height = dividerHeight;
        height += ViewUtils.dpToPxInt(24);
        int tx = 0;
        int rowTop = 0;

        paint.setColor(Color.parseColor("#B3000000"));
        paint.setTextSize(ViewUtils.dpToPx(DiaryManager.fontOf(diaryEntry).getTagTextSize()));
        // Font, size and colour are forced here rather than taken from the entry, matching what
        // drawTags applies.
        applyTypeface(paint, "Roboto Regular", null, Typeface.NORMAL);

        for (DiaryTagInfo tagInfo : tags) {
            String tag = "# " + tagInfo.getTag();
            android.text.StaticLayout layout = buildStaticLayout(tag, 0, tag.length(), paint, (int) (paint.measureText(tag) + 0.9), 1, Gravity.NO_GRAVITY);
            // Each pill adds 16dp of horizontal and 10dp of vertical padding around its text.
            int tw = layout.getWidth() + ViewUtils.dpToPxInt(16);
            int th = layout.getHeight() + ViewUtils.dpToPxInt(10);
            // The row height is raised before the wrap check, so a row that is closed here also
            // counts the height of the tag that moves to the next row.
            rowTop = Math.max(th, rowTop);
            // Wrap when the tag no longer fits in the remaining width. With a 300px content width
            // and 120px pills plus a 12px gap, the first two tags fit (tx reaches 264) and the
            // third starts a new row.
            if (contentWidth - tx < tw) {
                height += rowTop + ViewUtils.dpToPxInt(6);
                tx = 0;
                rowTop = th;
            }
            tx += tw + ViewUtils.dpToPxInt(12);
        }
        // The last row is never closed inside the loop, so its height is added here.
        height += rowTop;
        return height;
    }

    /**
     * Draws a horizontal line across the content width at the current top, centred in
     * dividerHeight. It does not move the page top; callers add the returned height plus their own
     * spacing.
     */
    public static int drawDivider(PageLayout page, Paint paint) {
        Canvas canvas = page.getCanvas();
        canvas.save();
        canvas.translate(page.getLeftMargin(), page.getTopMargin());
        canvas.drawLine(0, dividerHeight / 2f, page.getContentWidth(), dividerHeight / 2f, paint);
        canvas.restore();
        return dividerHeight;
    }

    /**
     * Draws day, month, year and optionally time left to right on one line and returns the day's
     * height. The page top is not moved, and bgPaint is not read. When the entry has no time
     * colour of its own, textColor colours the day and month, widgetBgColor colours the year and
     * widgetTextColor colours the time.
     */
    public static int drawDateLine(PageLayout page, DiaryEntry diaryEntry, int yearMargin, int timeGap,
                                   boolean drawTime, android.text.TextPaint paint,
                                   Paint bgPaint, int textColor, int widgetBgColor, int widgetTextColor) {
        java.text.DateFormat yearFm = new java.text.SimpleDateFormat("yyyy", java.util.Locale.getDefault());
        java.text.DateFormat monthFm = new java.text.SimpleDateFormat("MMM. ", java.util.Locale.getDefault());
        java.text.DateFormat dayFm = new java.text.SimpleDateFormat("dd ", java.util.Locale.getDefault());
        // The time pattern follows the app's 24-hour preference, for example 14:05 or 02:05 PM.
        java.text.DateFormat timeFm = new java.text.SimpleDateFormat(AppPrefs.is24HourFormat() ? "HH:mm" : "hh:mm a", java.util.Locale.getDefault());
        DiaryBodyText timeText = diaryEntry.getDiaryTitle().getTimeText();
        boolean useTheme = true;
        String color = timeText.getTextColor();
        if (!UiUtils.isNullOrBlank(color)) {
            paint.setColor(Color.parseColor(color));
            useTheme = false;
        }
        applyTypeface(paint, timeText.getTypefaceName(), "Roboto Medium", Typeface.NORMAL);

        java.util.Date date = new java.util.Date(diaryEntry.getDiaryTime());
        String year = yearFm.format(date);
        String month = monthFm.format(date);
        String day = dayFm.format(date);
        String time = timeFm.format(date);

        FontHEntry fontH = DiaryManager.fontOf(diaryEntry);
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateDayTextSize()));
        if (useTheme) paint.setColor(textColor);
        page.getCanvas().save();
        int startX = page.getLeftMargin();
        android.text.StaticLayout dayLayout = buildStaticLayout(day, 0, day.length(), paint, (int) (paint.measureText(day) + 0.9), 1, Gravity.NO_GRAVITY);
        int dayWidth = dayLayout.getWidth();
        int dayHeight = dayLayout.getHeight();
        int contentTop = page.getTopMargin();
        int contentBottom = page.getBottomOffset();
        // getBottomOffset holds the date line height stored by measureEntry. Centring the day in
        // it means measureEntry must run on this page first.
        int dateBlockHeight = contentBottom - dayHeight;
        // For a 38dp date line and a 30dp day layout, the day starts 4dp below the content top.
        int dayY = contentTop + dateBlockHeight / 2;
        page.getCanvas().translate(startX, dayY);
        dayLayout.draw(page.getCanvas());
        page.getCanvas().restore();

        startX += dayWidth;
        startX += yearMargin;

        int monthY = dayY;
        // The smaller parts are raised 1dp relative to the day.
        monthY -= ViewUtils.dpToPxInt(1);
        if (useTheme) paint.setColor(textColor);
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateTextSize()));
        page.getCanvas().save();
        android.text.StaticLayout monthLayout = buildStaticLayout(month, 0, month.length(), paint, (int) (paint.measureText(month) + 0.9), 1, Gravity.NO_GRAVITY);
        // Month, year and time are bottom-aligned with the day by offsetting each by the day
        // height minus its own layout height.
        page.getCanvas().translate(startX, monthY + dayHeight - monthLayout.getHeight());
        startX += monthLayout.getWidth();
        startX += yearMargin;
        monthLayout.draw(page.getCanvas());
        page.getCanvas().restore();

        if (useTheme) paint.setColor(widgetBgColor);
        paint.setTextSize(ViewUtils.dpToPx(fontH.getDateTextSize()));
        page.getCanvas().save();
        android.text.StaticLayout yearLayout = buildStaticLayout(year, 0, year.length(), paint, (int) (paint.measureText(year) + 0.9), 1, Gravity.NO_GRAVITY);
        page.getCanvas().translate(startX, monthY + dayHeight - yearLayout.getHeight());
        startX += yearLayout.getWidth();
        // timeGap separates the year from the time, while yearMargin separates day, month and
        // year.
        startX += timeGap;
        yearLayout.draw(page.getCanvas());
        page.getCanvas().restore();

        if (drawTime) {
            if (useTheme) paint.setColor(widgetTextColor);
            paint.setTextSize(ViewUtils.dpToPx(fontH.getDateTextSize()));
            page.getCanvas().save();
            android.text.StaticLayout timeLayout = buildStaticLayout(time, 0, time.length(), paint, (int) (paint.measureText(time) + 0.9), 1, Gravity.NO_GRAVITY);
            page.getCanvas().translate(startX, monthY + dayHeight - timeLayout.getHeight());
            timeLayout.draw(page.getCanvas());
            page.getCanvas().restore();
        }
        return dayHeight;
    }

    /**
     * Returns the lowest y reached by any sticker. It maps the four corners of each sticker's
     * 108dp square through the same matrix drawStickers uses. An empty list gives zero.
     * measureEntry uses the result so a sticker placed low on the page still fits in the bitmap.
     */
    public static int measureStickerExtent(List<DiaryStickerInfo> stickers) {
        Matrix matrix = new Matrix();
        float[] points = new float[8];
        int mh = 0;
        final int stickerStickerSize = ViewUtils.dpToPxInt(108);
        for (DiaryStickerInfo info : stickers) {
            applyStickerMatrix(matrix, info);
            points[0] = 0; points[1] = 0;
            points[2] = 0; points[3] = stickerStickerSize;
            points[4] = stickerStickerSize; points[5] = stickerStickerSize;
            points[6] = stickerStickerSize; points[7] = 0;
            matrix.mapPoints(points);
            // Rotation can move any corner lowest, so all four mapped y values are compared.
            float bottom = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
            int maxBottom = (int) bottom;
            if (mh < maxBottom) mh = maxBottom;
        }
        return mh;
    }

    /**
     * Packs media items into rows from left to right by inner width and starts a new row when an
     * item does not fit in the remaining width. On each item it records the row number in the
     * colour index, the x offset within its row, the y offset of its row and the row's height as
     * the diagonal. Callers read those fields to measure and draw the block.
     */
    public static void layoutImageRows(int contentWidth, ArrayList<MediaItem> mediaItems, int titleGravity) {
        ArrayList<Float> heights = new ArrayList<>();
        float availableWidth = contentWidth;
        float maxRowHeight = 0;
        ArrayList<MediaItem> currentRow = new ArrayList<>();
        float remainingWidth = availableWidth;
        MediaItem last = null;
        // Despite its name this is the x cursor inside the current row; it returns to zero at each
        // new row.
        float rowTopY = 0;
        int currentRowIndex = 0;
        heights.clear();
        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem.getInnerWidth() <= remainingWidth) {
                remainingWidth -= mediaItem.getInnerWidth();
                maxRowHeight = Math.max(maxRowHeight, mediaItem.getBoxHeight());
                currentRow.add(mediaItem);
            } else {
                // The item placed just before the break is the last one in its row, so it is
                // flagged before the row is closed.
                if (last != null) last.setAnimated(true);
                heights.add(maxRowHeight);
                maxRowHeight = mediaItem.getBoxHeight();
                currentRowIndex++;
                // The finished row is shifted for centre or end alignment before its list is
                // cleared and reused.
                alignRow(currentRow, contentWidth, titleGravity);
                currentRow.clear();
                currentRow.add(mediaItem);
                remainingWidth = availableWidth - mediaItem.getInnerWidth();
                rowTopY = 0;
            }
            // Only the first item of each row starts at x zero, so only it is flagged here.
            if (rowTopY == 0) mediaItem.setLocked(true);
            mediaItem.setColorIndex(currentRowIndex);
            mediaItem.setOffsetX(rowTopY);
            rowTopY += mediaItem.getInnerWidth();
            last = mediaItem;
        }
        // The final row is never closed inside the loop, so it is aligned and its height recorded
        // here.
        alignRow(currentRow, contentWidth, titleGravity);
        heights.add(maxRowHeight);
        // Second pass: each row's y offset is the sum of the heights of the rows above it. With
        // row heights 100, 80 and 120, row 1 starts at 100 and row 2 at 180; row 0 items keep
        // their existing y offset.
        float accH = 0;
        int lastColor = -1;
        for (MediaItem mediaItem : mediaItems) {
            int color = mediaItem.getColorIndex();
            if (color >= 0 && color < heights.size()) {
                // Each new row starts below the previous one
                if (lastColor != color) {
                    if (color - 1 >= 0) accH += heights.get(color - 1);
                }
                if (color - 1 >= 0) mediaItem.setOffsetY(accH);
                mediaItem.setDiagonal(heights.get(color));
            }
            lastColor = color;
        }
    }

    /**
     * Draws the audio icon as a square with iconWidth sides, vertically centred in a box
     * iconHeight tall at the current top. For 48dp and 24dp the icon starts 12dp down. Any
     * failure, such as a missing drawable, is ignored and the icon is skipped.
     */
    public static void drawAudioIcon(Context context, PageLayout page, int iconWidth, int iconHeight, int offsetX) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ar);
            int left = page.getLeftMargin();
            int top = page.getTopMargin() + (iconHeight - iconWidth) / 2;
            left += offsetX;
            drawable.setBounds(left, top, left + iconWidth, top + iconWidth);
            drawable.draw(page.getCanvas());
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws an audio entry as a 48dp rounded bar across the content width. The icon sits 16dp from
     * the left and the formatted duration sits 16dp from the right, both vertically centred. The
     * page top is not moved; drawDiaryToBitmap adds 6dp before and 54dp after, matching the 60dp
     * that measureEntry counts.
     */
    public static void drawAudioBlock(Context context, PageLayout page, DiaryBodyAudio audioBlock, android.text.TextPaint paint, Paint bgPaint) {
        int width = page.getContentWidth();
        page.getCanvas().save();

        int fullHeight = ViewUtils.dpToPxInt(48);
        int bgCorner = ViewUtils.dpToPxInt(6);
        int bgRight = page.getLeftMargin() + width;
        int bgBottom = page.getTopMargin() + fullHeight;
        page.getCanvas().drawRoundRect(page.getLeftMargin(), page.getTopMargin(), bgRight, bgBottom, bgCorner, bgCorner, bgPaint);
        drawAudioIcon(context, page, fullHeight / 2, fullHeight, ViewUtils.dpToPxInt(16));

        paint.setTextSize(ViewUtils.dpToPxInt(14));

        String text = UiUtils.formatDuration(audioBlock.getMediaInfo().getDuration());
        int textWidth = (int) (paint.measureText(text) + 0.9);
        android.text.StaticLayout textLayout = buildStaticLayout(text, 0, text.length(), paint, textWidth, 1, Gravity.NO_GRAVITY);
        // The text is placed by its own width from the right edge, so it stays right-aligned
        // whatever the duration length.
        int textX = page.getRightEdge() - textWidth - ViewUtils.dpToPxInt(16);
        int textY = page.getTopMargin() + (fullHeight - textLayout.getHeight()) / 2;

        page.getCanvas().save();
        page.getCanvas().translate(textX, textY);
        textLayout.draw(page.getCanvas());
        page.getCanvas().restore();
    }

    /**
     * Draws every sticker whose bitmap loads, each through its own transform, in a coordinate
     * space shifted down by the page's top margin after resetTop. Stickers whose bitmap is null or
     * recycled are skipped.
     */
    public static void drawStickers(Context context, PageLayout page, DiaryEntry diaryEntry) {
        page.resetTop();
        List<DiaryStickerInfo> stickers = diaryEntry.getStickerList();
        int stickerSize = ViewUtils.dpToPxInt(108);
        int stickerSize2 = ViewUtils.dpToPxInt(80);
        // The 80dp image is inset (108 − 80) / 2 = 14dp on every side of the 108dp square, which
        // is the square measureStickerExtent maps.
        int stickerMargin = (stickerSize - stickerSize2) / 2;
        Rect src = new Rect();
        Rect dist = new Rect(stickerMargin, stickerMargin, stickerMargin + stickerSize2, stickerMargin + stickerSize2);
        Matrix matrix = new Matrix();
        page.getCanvas().save();
        page.getCanvas().translate(0, page.getTopMargin());
        for (DiaryStickerInfo sticker : stickers) {
            applyStickerMatrix(matrix, sticker);
            final Bitmap bitmap = sticker.loadBitmapSync(context, sticker.getTag(diaryEntry));
            if (bitmap == null || bitmap.isRecycled()) continue;
            // Each sticker is first drawn into its own transparent 108dp bitmap so the stored
            // matrix, which is based on that square, applies unchanged.
            Bitmap stickerBitmap = Bitmap.createBitmap(stickerSize, stickerSize, Bitmap.Config.ARGB_8888);
            Canvas stickerCanvas = new Canvas(stickerBitmap);
            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            stickerCanvas.drawBitmap(bitmap, src, dist, null);
            page.getCanvas().drawBitmap(stickerBitmap, matrix, null);
        }
        page.getCanvas().restore();
    }

    /**
     * Rebuilds the matrix from a sticker's stored transform in a fixed order: scale (including
     * mirroring), then rotation, then translation. drawStickers and measureStickerExtent both use
     * it, so drawn and measured positions agree.
     */
    public static void applyStickerMatrix(Matrix matrix, DiaryStickerInfo stickerInfo) {
        matrix.reset();
        float pivotX = stickerInfo.getPivotX();
        float pivotY = stickerInfo.getPivotY();
        // A stored mirror of zero is treated as no mirroring; otherwise it multiplies the scale,
        // so mirror −1 with scale 1.5 gives −1.5, a flipped sticker one and a half times the size.
        float scaleX = stickerInfo.getMirrorX() == 0 ? 1 : stickerInfo.getMirrorX();
        float scaleY = stickerInfo.getMirrorY() == 0 ? 1 : stickerInfo.getMirrorY();
        scaleX *= stickerInfo.getScaleX();
        scaleY *= stickerInfo.getScaleY();
        // A pivot of −1 on either axis means scale and rotate about the origin instead of about a
        // stored point.
        if (pivotX == -1 || pivotY == -1) {
            matrix.setScale(scaleX, scaleY);
            matrix.postRotate(stickerInfo.getRotate());
        } else {
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);
            matrix.postRotate(stickerInfo.getRotate(), pivotX, pivotY);
        }
        matrix.postTranslate(stickerInfo.getTranslationX(), stickerInfo.getTranslationY());
    }

    /**
     * Fills the whole canvas with a tiled background image named by the entry's background
     * identifier. It looks first for a drawable resource, then for a .webp and then a .png under
     * the material assets. If no bitmap is produced, the canvas is left as it was.
     */
    public static void drawBackground(BaseActivity activity, Canvas canvas, DiaryEntry diaryEntry) {
        BackgroundEntryNew backgroundEntry = diaryEntry.getBackgroundEntry();
        if (backgroundEntry == null) return;
        String identify = backgroundEntry.getIdentify();
        if (UiUtils.isNullOrBlank(identify)) return;
        Bitmap bitmap = null;
        try {
            int resId = activity.getResources().getIdentifier(identify, "drawable", activity.getPackageName());
            // getIdentifier returns 0 when no drawable has this name, which sends the lookup to
            // the bundled assets.
            if (resId == 0) {
                AssetListCache cache = AssetListCache.getInstance();
                if (cache.hasMaterial(identify + ".webp")) {
                    try {
                        bitmap = BitmapManager.getInstance().loadAsset(activity, "material" + File.separator + identify + ".webp");
                    } catch (OutOfMemoryError e) {
                        ViewUtils.showToastSafe(activity, R.string.sw);
                        AnalyticsLogger.logEvent(activity, "EVENT_CALL_METHOD_TASK", "ImageUtils", "m18737a - line 521");
                    }
                } else if (cache.hasMaterial(identify + ".png")) {
                    try {
                        bitmap = BitmapManager.getInstance().loadAsset(activity, "material" + File.separator + identify + ".png");
                    } catch (OutOfMemoryError e) {
                        ViewUtils.showToastSafe(activity, R.string.sw);
                        AnalyticsLogger.logEvent(activity, "EVENT_CALL_METHOD_TASK", "ImageUtils", "m18737a - line 544");
                    }
                }
            } else {
                try {
                    bitmap = BitmapManager.getInstance().loadResource(activity, resId);
                } catch (OutOfMemoryError e) {
                    ViewUtils.showToastSafe(activity, R.string.sw);
                    AnalyticsLogger.logEvent(activity, "EVENT_CALL_METHOD_TASK", "ImageUtils", "m18737a - line 557");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null || bitmap.isRecycled()) return;
        final int bmWidth = bitmap.getWidth();
        final int bmHeight = bitmap.getHeight();
        String iconPath = identify;
        if (!UiUtils.isNullOrBlank(iconPath)) {
            Matrix bmpMatrix = new Matrix();
            // The tile is scaled by the display density divided by four, so on a density of 2.0 it
            // is drawn at half its decoded size.
            float scale = activity.getResources().getDisplayMetrics().density / 4;
            bmpMatrix.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, bmpMatrix, true);

            final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), scaledBitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            // The tile is tinted with the colour value that getThemeId returns for this
            // background.
            drawable.setTint(activity.getThemeId(backgroundEntry));
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * Draws the mood image as a moodSize square at the right edge, marginRight in from it and
     * vertically centred in the date line height. It must run after measureEntry has set the
     * bottom offset. A null mood does nothing, and a failure such as a missing bitmap is ignored.
     */
    public static void drawMood(PageLayout page, int moodSize, int marginRight, MoodEntry moodEntry) {
        try {
            if (moodEntry == null) return;
            Bitmap moodBitmap = moodEntry.loadLocalBitmap();
            Rect src = new Rect(0, 0, moodBitmap.getWidth(), moodBitmap.getHeight());
            int right = page.getRightEdge();
            int top = page.getTopMargin() + (page.getBottomOffset() - moodSize) / 2;
            right -= marginRight;
            Rect dst = new Rect(right - moodSize, top, right, top + moodSize);
            page.getCanvas().drawBitmap(moodBitmap, src, dst, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lays out a span of styled text at the full content width, draws it at the current top and
     * then moves the top down by its height, so successive calls stack blocks.
     */
    public static void drawSpannedText(PageLayout page, android.text.Spanned source, int start, int end,
                                       android.text.TextPaint paint, float lineSpacing, int gravity) {
        android.text.StaticLayout layout = buildStaticLayout(source, start, end, paint, page.getContentWidth(), lineSpacing, gravity);
        page.getCanvas().save();
        page.getCanvas().translate(page.getLeftMargin(), page.getTopMargin());
        layout.draw(page.getCanvas());
        page.getCanvas().restore();
        page.advanceTop(layout.getHeight());
    }

    /**
     * Draws one image block at the current top and moves the top down by each row's height. Each
     * image is scaled from the entry's stored width to the canvas width, and layoutImageRows
     * places the images in rows. Any exception is logged and the rest of the block is skipped.
     */
    public static void drawImages(PageLayout page, DiaryBodyImage imageBlock, DiaryEntry diaryEntry, int titleGravity) {
        try {
            int contentWidth = page.getContentWidth();
            int maxWidth = ViewUtils.getAppScreenHeight();
            ArrayList<DiaryBodyImage.Info> infos = imageBlock.getImageList();
            int size = infos.size();
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            for (DiaryBodyImage.Info diaryImage : infos) {
                MediaInfo mediaInfo = diaryImage.getMediaInfo();
                if (mediaInfo == null) mediaInfo = new MediaInfo(diaryImage, diaryEntry);
                final int width = contentWidth;
                final int height = maxWidth;
                // The cover is requested at the smaller of the screen height and the content
                // width.
                Bitmap bitmap = BitmapManager.getInstance().getCoverBitmap(mediaInfo, Math.min(maxWidth, width), true);
                if (bitmap == null) continue;
                float scale = page.getCanvas().getWidth() / (float) UiUtils.parseSizeOrNull(diaryEntry.getSize()).getWidth();
                float boxWidth = scale * diaryImage.getWidth();
                float boxHeight = scale * diaryImage.getHeight();
                float angle = diaryImage.getAngle();
                MediaItem mediaItem = new MediaItem(MvpMDApp.getInstance(), mediaInfo, bitmap, contentWidth, height, boxWidth, boxHeight, diaryImage.getPaddingStart(), size, angle);
                mediaItems.add(mediaItem);
            }
            layoutImageRows(contentWidth, mediaItems, titleGravity);
            int lastColorIndex = -1;
            // The canvas is translated once to the block's starting top. Moving the page top
            // inside the loop only reserves space for later content; the items are drawn relative
            // to this origin using the offsets layoutImageRows set.
            page.getCanvas().save();
            page.getCanvas().translate(page.getLeftMargin(), page.getTopMargin());
            for (MediaItem mediaItem : mediaItems) {
                if (lastColorIndex != mediaItem.getColorIndex()) {
                    lastColorIndex = mediaItem.getColorIndex();
                    page.advanceTop((int) (mediaItem.getDiagonal() + .5));
                }
                mediaItem.draw(page.getCanvas(), false, false);
            }
            page.getCanvas().restore();
        } catch (Exception e) {
            Log.e("ImageUtils", "e " + e.getMessage());
        }
    }

    /**
     * Parses a text block's HTML into styled text, applies its colour (if any) and its typeface,
     * with fontH as the fallback, then draws it through drawSpannedText. With allowEmpty, an empty
     * block is still laid out, and its single empty line still moves the top down.
     */
    public static void drawTextBody(PageLayout page, DiaryBodyText textBody, android.text.TextPaint paint,
                                    String fontH, float lineSpacing, boolean allowEmpty) {
        android.text.SpannableStringBuilder spanned = HtmlTextLoader.parseRichTextNoContext(
                textBody.getGravity() == Gravity.CENTER, textBody.getContentHtml());
        String textColor = textBody.getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) paint.setColor(Color.parseColor(textColor));
        applyTypeface(paint, textBody.getTypefaceName(), fontH, Typeface.NORMAL);
        if (spanned.length() > 0 || allowEmpty) {
            drawSpannedText(page, spanned, 0, spanned.length(), paint, lineSpacing, textBody.getGravity());
        }
    }

    /**
     * Runs the same sequence of steps as drawDiaryToBitmap without drawing. It stores the date
     * line height as the page's bottom offset and sets the page height. The height includes the
     * date, divider, title, bodies, tags and footer, and is never less than the lowest sticker. It
     * needs its own paint because the measuring helpers change the paint they are given.
     */
    public static void measureEntry(PageLayout page, DiaryEntry diaryEntry, int contentWidth) {
        android.text.TextPaint measurePaint = new android.text.TextPaint();
        measurePaint.setAntiAlias(true);
        measurePaint.setTextSize(ViewUtils.dpToPxInt(22));
        measurePaint.setColor(Color.parseColor("#DE000000"));

        int top = page.getTopMargin();
        FontHEntry fontH = DiaryManager.fontOf(diaryEntry);
        int dateLineHeight = measureDateHeight(diaryEntry, measurePaint);
        // drawDateLine, drawMood and drawDiaryToBitmap read this value back to centre and step
        // past the date line.
        page.setBottomOffset(dateLineHeight);
        int dateHeight = top + dateLineHeight;
        // 5dp, divider and 12dp mirror the three advanceTop calls after the date line in
        // drawDiaryToBitmap.
        dateHeight += ViewUtils.dpToPxInt(5);
        dateHeight += dividerHeight;
        dateHeight += ViewUtils.dpToPxInt(12);

        DiaryBodyText titleBody = diaryEntry.getDiaryTitle().getTitleText();
        int titleGravity = titleBody.getGravity();
        measurePaint.setColor(Color.parseColor("#EB000000"));
        measurePaint.setTextSize(ViewUtils.dpToPx(fontH.getTitleTextSize()));
        boolean centerGravity = titleBody.getGravity() == Gravity.CENTER;
        android.text.SpannableStringBuilder spanned = HtmlTextLoader.parseRichTextNoContext(
                centerGravity, titleBody.getContentHtml());
        int measuredHeight = dateHeight;
        // The title is measured with 1.7 spacing and the title gravity, matching how drawTextBody
        // draws it.
        measuredHeight += buildStaticLayout(spanned, 0, spanned.length(), measurePaint, contentWidth, 1.7f, titleBody.getGravity()).getHeight();
        measuredHeight += ViewUtils.dpToPxInt(14);

        // Bodies of any other type add the height of the block before them
        int blockHeight = 0;
        for (DiaryBody body : diaryEntry.getDiaryBodyList()) {
            if (body instanceof DiaryBodyText) {
                DiaryBodyText textBody = (DiaryBodyText) body;
                // Body text is parsed with the title's centring flag here, while drawTextBody uses
                // each block's own gravity.
                spanned = HtmlTextLoader.parseRichTextNoContext(centerGravity, textBody.getContentHtml());
                String textColor = textBody.getTextColor();
                if (!UiUtils.isNullOrBlank(textColor)) measurePaint.setColor(Color.parseColor(textColor));
                measurePaint.setTextSize(ViewUtils.dpToPx(fontH.getContentTextSize()));
                applyTypeface(measurePaint, textBody.getTypefaceName(), "Roboto Regular", Typeface.NORMAL);
                blockHeight = buildStaticLayout(spanned, 0, spanned.length(), measurePaint, contentWidth, 1.7f, textBody.getGravity()).getHeight();
            } else if (body instanceof DiaryBodyImage) {
                blockHeight = measureImageHeight(contentWidth, (DiaryBodyImage) body, diaryEntry, titleGravity);
            } else if (body instanceof DiaryBodyAudio) {
                // 60dp equals the 6dp before, the 48dp bar and the 6dp after that
                // drawDiaryToBitmap adds around each audio block.
                blockHeight = ViewUtils.dpToPxInt(60);
            }
            measuredHeight += blockHeight;
        }

        // The 24dp here plus the divider and 24dp inside measureTagsHeight match the 24dp, divider
        // and 24dp drawn before the tags. The tags term is zero when there are none.
        int pageHeight = measuredHeight + ViewUtils.dpToPxInt(24)
                + measureTagsHeight(contentWidth, diaryEntry.getTagList(), diaryEntry, measurePaint)
                + page.getFooterHeight();
        int stickerExtent = measureStickerExtent(diaryEntry.getStickerList());
        page.setPageHeight(Math.max(pageHeight, stickerExtent));
    }

    /**
     * Draws tags as rounded pills from left to right, using the same sizes and wrapping rule as
     * measureTagsHeight. It moves the page top down by each finished row plus 6dp and finally by
     * the last row. The box paint fills the pill, and the text paint must already carry the wanted
     * colour.
     */
    public static void drawTags(PageLayout page, List<DiaryTagInfo> tags, DiaryEntry diaryEntry,
                                android.text.TextPaint tagTextPaint, Paint tagBoxPaint) {
        tagTextPaint.setTextSize(ViewUtils.dpToPx(DiaryManager.fontOf(diaryEntry).getTagTextSize()));
        applyTypeface(tagTextPaint, "Roboto Regular", null, Typeface.NORMAL);
        int tx = 0;
        int maxRowHeight = 0;
        int contentWidth = page.getContentWidth();

        for (DiaryTagInfo tagInfo : tags) {
            String tag = "# " + tagInfo.getTag();
            android.text.StaticLayout layout = buildStaticLayout(tag, 0, tag.length(), tagTextPaint, (int) (tagTextPaint.measureText(tag) + 0.9), 1, Gravity.NO_GRAVITY);
            int tw = layout.getWidth() + ViewUtils.dpToPxInt(16);
            int th = layout.getHeight() + ViewUtils.dpToPxInt(10);
            maxRowHeight = Math.max(th, maxRowHeight);
            if (contentWidth - tx < tw) {
                // The pill that does not fit moves to a new row, and the top drops by the previous
                // row's height plus a 6dp gap.
                page.advanceTop(maxRowHeight + ViewUtils.dpToPxInt(6));
                maxRowHeight = th;
                tx = 0;
            }
            page.getCanvas().save();
            page.getCanvas().translate(page.getLeftMargin() + tx, page.getTopMargin());
            page.getCanvas().drawRoundRect(0, 0, tw, th, ViewUtils.dpToPx(10.8f), ViewUtils.dpToPx(10.8f), tagBoxPaint);
            // The text is inset 8dp and 5dp, half of the 16dp and 10dp padding added to each pill,
            // which centres it.
            page.getCanvas().translate(ViewUtils.dpToPxInt(8), ViewUtils.dpToPxInt(5));
            layout.draw(page.getCanvas());
            page.getCanvas().restore();
            tx += tw + ViewUtils.dpToPxInt(12);
        }
        page.advanceTop(maxRowHeight);
    }

    /**
     * Shifts one row of media items horizontally by the unused width: all of it for the normalized
     * END gravity and half of it for CENTER. Any other gravity, and an empty row, leave offsets
     * unchanged. With a 300px width and items 100 and 80 wide, END shifts by 120 and CENTER by 60.
     */
    public static void alignRow(List<MediaItem> mediaItems, int contentWidth, int titleGravity) {
        if (titleGravity != ActionMDFontView.normalizeGravity(Gravity.CENTER)) {
            if (titleGravity == ActionMDFontView.normalizeGravity(Gravity.END) && mediaItems.size() > 0) {
                float contentWidth2 = 0;
                for (MediaItem mediaItem : mediaItems) {
                    contentWidth2 += mediaItem.getInnerWidth();
                }
                float deltaWidth = contentWidth - contentWidth2;
                for (MediaItem mediaItem : mediaItems) {
                    mediaItem.setOffsetX(mediaItem.getOffsetX() + deltaWidth);
                }
            }
        } else {
            if (mediaItems.size() > 0) {
                float contentWidth2 = 0;
                for (MediaItem mediaItem : mediaItems) {
                    contentWidth2 += mediaItem.getInnerWidth();
                }
                float deltaWidth = (contentWidth - contentWidth2) / 2;
                for (MediaItem mediaItem : mediaItems) {
                    mediaItem.setOffsetX(mediaItem.getOffsetX() + deltaWidth);
                }
            }
        }
    }

    /**
     * Builds the export bitmap for one entry and returns it, or returns null if it could not be
     * created. It measures the page, creates a screen-wide bitmap at least one screen tall and
     * fills the background or translucentColor. It then draws mood, date line, divider, title,
     * bodies, an optional tag section, the logo and the stickers, in that order. Stickers come
     * last, so they sit on top of everything else.
     */
    public static Bitmap drawDiaryToBitmap(BaseActivity activity, DiaryEntry diaryEntry, boolean drawTime, boolean isGrayscale, int translucentColor) {
        final int DEFAULT_TEXT_PRIMARY = Color.parseColor("#EB000000");
        final int DEFAULT_TEXT_SECONDARY = Color.parseColor("#B3000000");
        final int DEFAULT_TEXT_TERTIARY = Color.parseColor("#8A000000");
        final int DEFAULT_TEXT_QUATERNARY = Color.parseColor("#61000000");
        final int DEFAULT_DIVIDER = Color.parseColor("#1A000000");
        final int DEFAULT_WHITE = Color.parseColor("#FDFFFF");

        // Theme attributes supply the colours; each falls back to the listed default when the
        // attribute cannot be resolved, and a missing background becomes transparent.
        int bgColor = ThemeUtils.resolveColor(activity, R.attr.gq, 0);
        int titleColor = ThemeUtils.resolveColor(activity, R.attr.a2j, DEFAULT_TEXT_PRIMARY);
        int textColor = ThemeUtils.resolveColor(activity, R.attr.a2i, DEFAULT_TEXT_SECONDARY);
        int textColorYear = ThemeUtils.resolveColor(activity, R.attr.a2i, DEFAULT_TEXT_SECONDARY);
        int textColorMonth = ThemeUtils.resolveColor(activity, R.attr.circle_add_1, DEFAULT_TEXT_TERTIARY);
        int textColorTime = ThemeUtils.resolveColor(activity, R.attr.circle_add, DEFAULT_TEXT_QUATERNARY);
        int colorTagText = ThemeUtils.resolveColor(activity, R.attr.a2i, DEFAULT_TEXT_SECONDARY);
        int colorDivider = ThemeUtils.resolveColor(activity, R.attr.h2, DEFAULT_DIVIDER);
        int colorAudioBg = ThemeUtils.resolveColor(activity, R.attr.g2, DEFAULT_WHITE);

        if (bgColor == 0) bgColor = Color.TRANSPARENT;
        Paint paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(bgColor);

        final int screenWidth = ViewUtils.getAppScreenWidth();
        final int screenHeight = ViewUtils.getAppScreenHeight();

        Paint dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(colorDivider);
        dividerPaint.setStyle(Paint.Style.FILL);

        Paint divission = new Paint();
        divission.setAntiAlias(true);
        divission.setColor(colorDivider);
        divission.setStrokeWidth(hairlineWidth);
        divission.setStyle(Paint.Style.FILL);

        android.text.TextPaint paint = new android.text.TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(ViewUtils.dpToPxInt(22));
        paint.setColor(Color.parseColor("#DE000000"));

        // With isGrayscale, a zero-saturation filter is set on the text paint and both divider
        // paints; a null filter leaves colours unchanged.
        ColorMatrixColorFilter colorF = null;
        if (isGrayscale) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            colorF = new ColorMatrixColorFilter(cm);
        }
        divission.setColorFilter(colorF);
        paint.setColorFilter(colorF);
        dividerPaint.setColorFilter(colorF);
        Bitmap bitmap = null;
        try {
            PageLayout page = new PageLayout();
            // Content width is the screen width minus 20dp on each side.
            measureEntry(page, diaryEntry, screenWidth - ViewUtils.dpToPxInt(20) * 2);

            DiaryEntry diary = diaryEntry;
            // A page shorter than the screen still produces a screen-tall bitmap.
            bitmap = Bitmap.createBitmap(screenWidth, (page.getPageHeight() < screenHeight ? screenHeight : page.getPageHeight()), Bitmap.Config.ARGB_8888);
            FontHEntry fontH = DiaryManager.fontOf(diary);
            Canvas canvas = new Canvas(bitmap);
            page.attachCanvas(canvas);

            // If an entry's background fails to load, drawBackground returns without drawing, and
            // translucentColor is not used either.
            if (diary.getBackgroundEntry() != null) {
                drawBackground(activity, canvas, diary);
            } else {
                canvas.drawColor(translucentColor);
            }
            Log.e("ImageUtils", "canvas " + canvas.getWidth() + " " + canvas.getHeight());
            drawMood(page, ViewUtils.dpToPxInt(24), ViewUtils.dpToPxInt(5), diary.getDiaryTitle().getMoodEntry());
            final int stretchPaddingStartStart = ViewUtils.dpToPxInt(4);
            drawDateLine(page, diary, 0, stretchPaddingStartStart, drawTime, paint, paintBg, textColorYear, textColorMonth, textColorTime);
            // The steps from here down follow the spacing measureEntry counted: date line, 5dp,
            // divider plus 12dp, title, then 14dp.
            page.advanceTop(page.getBottomOffset());
            page.advanceTop(ViewUtils.dpToPxInt(5));
            page.advanceTop(drawDivider(page, divission) + ViewUtils.dpToPxInt(12));

            int titleGravity = diary.getDiaryTitle().getTitleText().getGravity();
            paint.setColor(titleColor);
            paint.setTextSize(ViewUtils.dpToPx(fontH.getTitleTextSize()));
            drawTextBody(page, diary.getDiaryTitle().getTitleText(), paint, "Roboto Medium", 1.7f, true);
            page.advanceTop(ViewUtils.dpToPxInt(14));

            List<DiaryBody> bodyList = diary.getDiaryBodyList();
            for (DiaryBody body : bodyList) {
                if (body instanceof DiaryBodyText) {
                    DiaryBodyText block = (DiaryBodyText) body;
                    paint.setColor(textColor);
                    paint.setTextSize(ViewUtils.dpToPx(fontH.getContentTextSize()));
                    drawTextBody(page, block, paint, "Roboto Regular", 1.7f, true);
                    continue;
                }
                if (body instanceof DiaryBodyImage) {
                    drawImages(page, (DiaryBodyImage) body, diary, titleGravity);
                    continue;
                }
                if (body instanceof DiaryBodyAudio) {
                    page.advanceTop(ViewUtils.dpToPxInt(6));
                    // dividerPaint is reused as the audio bar's fill here and set back to the
                    // divider colour before the tag boxes are drawn.
                    dividerPaint.setColor(colorAudioBg);
                    paint.setColor(textColor);
                    drawAudioBlock(activity, page, (DiaryBodyAudio) body, paint, dividerPaint);
                    page.advanceTop(ViewUtils.dpToPxInt(6 + 48));
                }
            }

            List<DiaryTagInfo> tags = diary.getTagList();
            // With no tags, the divider and tag section are skipped; only the logo and stickers
            // are drawn before returning.
            if (diary.getTagList().size() <= 0) {
                page.drawLogo(activity, page);
                drawStickers(activity, page, diary);
                return bitmap;
            }
            page.advanceTop(ViewUtils.dpToPxInt(24));
            page.advanceTop(drawDivider(page, divission) + ViewUtils.dpToPxInt(24));
            paint.setColor(colorTagText);
            dividerPaint.setColor(colorDivider);
            drawTags(page, tags, diary, paint, dividerPaint);
            page.drawLogo(activity, page);
            drawStickers(activity, page, diary);
        } catch (OutOfMemoryError e) {
            ViewUtils.showToastSafe(activity, R.string.sw);
            AnalyticsLogger.logEvent(activity, "EVENT_CALL_METHOD_TASK", "ImageUtils", "m18728a - line 458");
        } catch (Exception e) {
            Log.e("ImageUtils", "drawDiaryToBitmap e " + e.getMessage());
        }
        return bitmap;
    }
}
