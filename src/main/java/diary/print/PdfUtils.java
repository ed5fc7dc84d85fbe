/*
 * Renders a list of diary entries onto the pages of a PrintedPdfDocument through a PdfPageWriter,
 * which holds the current page, its canvas and a vertical cursor. drawDiaryListToPdf handles each
 * entry from top to bottom: title, mood icon, date header, body text and image blocks, tags, and
 * then any stickers still waiting. Text blocks are converted from HTML into spanned text and laid
 * out with StaticLayout, which is split across pages when the remaining height runs out. Image
 * blocks are packed into rows by layoutImages, and a row that does not fit moves to a new page.
 * Page breaks during text, image and tag drawing go through drawRemainingStickers, so stickers are
 * drawn on the page being left before it is finished.
 */
package diary.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import app.sticker.DensityUtils;

import app.editor.MediaItem;

import app.editor.spans.BaseSpan;
import app.editor.spans.NumListStyle;
import app.editor.spans.NumberedBulletSpan;

import app.util.UiUtils;
import app.util.BitmapManager;
import app.util.AppPrefs;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDFontView;
import diary.journal.daily.mood.diarywithlock.aretool.Html;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import app.util.ViewUtils;

import cylelix.EmojiSpan;

import sticker.TextSticker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PdfUtils {
    /**
     * Rotates the point at p[xIdx],p[yIdx] by r radians about the centre at p[cxIdx],p[cyIdx], in
     * place. The two if/else pairs only set each coordinate to its rotated value, rounded through
     * float. px and py are read before either slot is written, so updating y first does not affect
     * x.
     */
    private static void rotatePoint(
            double r,
            float[] p,
            int xIdx,
            int yIdx,
            int cxIdx,
            int cyIdx
    ) {
        double px = p[xIdx];
        double py = p[yIdx];
        double cx = p[cxIdx];
        double cy = p[cyIdx];

        double dx = px - cx;
        double dy = py - cy;

        // Standard 2D rotation of the offset from the centre. In canvas coordinates, where y
        // points down, a positive angle turns clockwise.
        double xr = dx * Math.cos(r) - dy * Math.sin(r);
        double yr = dx * Math.sin(r) + dy * Math.cos(r);

        double xx = (float) (xr + cx);
        double yy = (float) (yr + cy);

        if (yy < p[yIdx]) {
            double c = p[yIdx] - yy;
            p[yIdx] -= c;
        } else {
            double c = yy - p[yIdx];
            p[yIdx] += c;
        }

        if (xx < p[xIdx]) {
            double c = p[xIdx] - xx;
            p[xIdx] -= c;
        } else {
            double c = xx - p[xIdx];
            p[xIdx] += c;
        }
    }

    /**
     * Expects p in the layout built by its callers: four corners in slots 0..7 as x,y pairs and
     * the rotation centre in slots 8..9. The corners are rotated in place. Then slots 10..13
     * receive the axis-aligned bounding box of the rotated corners.
     */
    private static void computeRotatedBounds(float rotationDeg, float[] p) {
        double r = Math.PI * rotationDeg / 180.0;
        rotatePoint(r, p, 0, 1, 8, 9);
        rotatePoint(r, p, 2, 3, 8, 9);
        rotatePoint(r, p, 4, 5, 8, 9);
        rotatePoint(r, p, 6, 7, 8, 9);

        // p[10..11] receive min/max x, p[12..13] min/max y of the rotated corners
        boolean firstY = true;
        boolean firstX = true;
        // Even indices are x coordinates and odd indices are y coordinates. The first value of
        // each axis seeds both its min and its max.
        for (int i = 0; i <= 7; i++) {
            float k = p[i];
            if (i % 2 == 0) {
                if (firstX) {
                    firstX = false;
                    p[10] = k;
                    p[11] = k;
                } else {
                    if (p[10] > k) p[10] = k;
                    if (p[11] < k) p[11] = k;
                }
            } else {
                if (firstY) {
                    firstY = false;
                    p[12] = k;
                    p[13] = k;
                } else {
                    if (p[12] > k) p[12] = k;
                    if (p[13] < k) p[13] = k;
                }
            }
        }
    }

    /**
     * Finds the bounding box of the item's rectangle (inner width by box height, with its top-left
     * at the origin) after rotation about its centre. The box width goes to setMinHeightPad and
     * the box height to setCropWidthPad. For example, a 100x50 item turned 90 degrees has its
     * corners at x 25..75 and y -25..75, so the box is 50 wide and 100 tall.
     */
    private static void updateRotatedSize(MediaItem mediaItem) {
        float p[] = new float[14];
        p[0] = 0;
        p[1] = 0;
        p[2] = 0;
        p[3] = 0 + mediaItem.getBoxHeight();
        p[4] = p[0] + mediaItem.getInnerWidth();
        p[5] = p[1];
        p[6] = p[4];
        p[7] = p[3];
        p[8] = p[0] + mediaItem.getInnerWidth() / 2f;
        p[9] = p[1] + mediaItem.getBoxHeight() / 2f;
        computeRotatedBounds(mediaItem.rotationDegrees % 360, p);
        mediaItem.setMinHeightPad(p[11] - p[10]);
        mediaItem.setCropWidthPad(p[13] - p[12]);
        // cacheWidth and cacheHeight hold the distance from the box's left and top edges to the
        // rotated top-left corner. In the 90-degree example above, that corner lands at (75,-25),
        // which gives cacheWidth 50 and cacheHeight 0. drawImageItem adds these so the rotated
        // image starts at its offset instead of sticking out to the left or top.
        mediaItem.cacheWidth = p[0] - p[10];
        mediaItem.cacheHeight = p[1] - p[12];
    }

    /**
     * Draws only the stickers that belong to the current page, because isDrawRemaining is false.
     * It then closes the page and opens a new one. Text, image and tag drawing call this at every
     * page break in the middle of an entry.
     */
    private static void drawRemainingStickers(Context context,
                                       PdfPageWriter writer, DiaryEntry entry,
                                       List<DiaryStickerInfo> stickerList) {
        drawStickers(context, writer, entry, stickerList, false);
        writer.finishPage();
        writer.startNewPage(false);
    }

    /**
     * Scales the bitmap to the item's inner width and box height, then rotates it about the
     * origin, which is the bitmap's top-left corner. Finally it moves it to its row offset plus
     * the cacheWidth/cacheHeight shift from updateRotatedSize. The drawing is relative to the
     * canvas origin that drawImageBlock translated.
     */
    private static void drawImageItem(Canvas canvas, MediaItem item) {
        float scaleX = item.getInnerWidth() / item.bitmap.getWidth();
        float scaleY = item.getBoxHeight() / item.bitmap.getHeight();
        float tx = item.getOffsetX() + item.cacheWidth;
        float ty = item.getOffsetY() + item.cacheHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(item.rotationDegrees % 360);
        matrix.postTranslate(tx, ty);
        canvas.drawBitmap(item.bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    }

    /**
     * Loads each image in the block, turns it into a MediaItem sized for the page, and packs the
     * items into rows with layoutImages. It then draws the rows, starting a new page for any row
     * that layoutImages marked as not fitting. An image whose cover bitmap cannot be loaded is
     * left out. Any exception is logged, and the rest of the block is not drawn.
     */
    public static void drawImageBlock(Context context,
                                       List<DiaryStickerInfo> stickerList,
                                       PdfPageWriter writer,
                                       DiaryBodyImage imageBlock,
                                       DiaryEntry entry,
                                       int gravity) {
        try {
            ArrayList<DiaryBodyImage.Info> imageInfos = imageBlock.getImageList();
            int imageCount = imageInfos.size();

            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            int contentWidth = writer.getContentRect().width();
            int pageHeight = writer.getContentRect().height();
            // Image sizes are stored relative to the entry's editor width. Multiplying by
            // imageUnit (360 / entry width) turns them into 360-unit page sizes. For example, on a
            // 1080-wide entry, a 540-wide image becomes 180.
            float imageSize = 360;
            float entrySize = UiUtils.parseSizeOrNull(entry.getSize()).getWidth();
            float paddingSize = ViewUtils.dpToPxInt(20) * 2;
            // Maps the editor's text width (entry width minus 20dp of padding on each side) to the
            // PDF content width. It is used to scale each item's anchor into a left inset.
            float widthFactor = contentWidth / (entrySize - paddingSize);
            float imageUnit = imageSize / entrySize;

            for (DiaryBodyImage.Info info : imageInfos) {
                MediaInfo mediaInfo = info.getMediaInfo();
                if (mediaInfo == null) {
                    mediaInfo = new MediaInfo(info, entry);
                }

                // The bitmap is requested at the smaller of the content width and the page height,
                // so one decoded size serves portrait and landscape pages.
                int desired = Math.min(contentWidth, pageHeight);
                Bitmap bitmap = BitmapManager.getInstance().getCoverBitmap(mediaInfo, desired, true);
                if (bitmap == null) continue;

                MediaItem mediaItem = new MediaItem(MvpMDApp.getInstance(),
                                        mediaInfo, bitmap, contentWidth, pageHeight,
                                        imageUnit * info.getWidth(),
                                        imageUnit * info.getHeight(),
                                        info.getPaddingStart(),
                                        imageCount,
                                        info.getAngle());
                mediaItem.setIconSize(42);
                mediaItem.setPlayIconSize(4);

                mediaItems.add(mediaItem);
                // Must run after the item is fully built and before layoutImages. That method
                // reads the rotated sizes this call stores through setMinHeightPad and
                // setCropWidthPad.
                updateRotatedSize(mediaItem);
                mediaItem.setLeftInset((int) (mediaItem.getAnchorX() * widthFactor));
            }

            layoutImages(contentWidth, mediaItems, writer.getRemainingHeight(), pageHeight, gravity);
            writer.getCanvas().save();
            // Every image offset is relative to the content's left edge and the cursor at the
            // start of the block. A row that moves to a new page re-translates to the new page's
            // cursor.
            writer.getCanvas().translate(writer.getContentRect().left, writer.getCursorY());
            int colorIndex = -1;
            for (MediaItem item : mediaItems) {
                // The row index (colorIndex) changes only at the first item of each row. That is
                // where the cursor moves down by the row height (getDiagonal, rounded to the
                // nearest pixel).
                if (colorIndex != item.getColorIndex()) {
                    colorIndex = item.getColorIndex();
                    // A skew of 0 means layoutImages found room for this row on the current page.
                    // A nonzero skew means the row must begin on a fresh page.
                    if (item.getSkew() == 0) {
                        writer.advanceY((int) (item.getDiagonal() + 0.5));
                    } else {
                        // The row starts on a new page
                        writer.getCanvas().restore();
                        drawRemainingStickers(context, writer, entry, stickerList);
                        writer.getCanvas().save();
                        writer.getCanvas().translate(writer.getContentRect().left, writer.getCursorY());
                        writer.advanceY((int) (item.getDiagonal() + 0.5));
                    }
                }

                drawImageItem(writer.getCanvas(), item);
            }

            writer.getCanvas().restore();

        } catch (Exception e) {
            Log.e("PDFUtils", "e " + e.getMessage());
        }
    }

    /**
     * Draws the stickers whose position falls on the current page, scaled from screen coordinates
     * to the page. Each sticker that has been fully drawn, or that has no bitmap, is removed from
     * stickerList, so the list always holds what is still to be drawn. When isDrawRemaining is
     * true, it keeps starting new pages until the list is empty. The outer loop's first pass uses
     * the current page without starting a new one.
     */
    public static void drawStickers(Context context, PdfPageWriter writer,
                                     DiaryEntry entry,
                                     List<DiaryStickerInfo> stickerList,
                                     boolean isDrawRemaining) {
        if (entry == null) return;

        try {
            if (stickerList.size() <= 0) return;
            float pageWidth = writer.document.getPageWidth();
            float pageHeight = writer.document.getPageHeight();

            int wPx = context.getResources().getDisplayMetrics().widthPixels;
            // widthRatio maps screen pixels to page units across the width. heightRatio does the
            // same for the height, using the screen height minus the theme's action bar height, or
            // the full height if the attribute is not found.
            float widthRatio = pageWidth / wPx;

            TypedValue tv = new TypedValue();
            boolean ok = context.getTheme().resolveAttribute(
                    android.R.attr.actionBarSize,
                    tv,
                    true
            );
            int actionBarHeight = 0;
            if (ok) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        context.getResources().getDisplayMetrics()
                );
            }
            int hPx = context.getResources().getDisplayMetrics().heightPixels;
            float heightRatio = pageHeight / (hPx - actionBarHeight);

            FontHEntry fontSet = DiaryManager.fontOf(entry);
            float printSize = fontSet.getPrintContentTextSize();
            float textSize = fontSet.getContentTextSize();
            // reSize is the ratio of the print content text size to the on-screen size.
            float reSize = printSize / textSize;

            // The sticker scale is the smallest of the three ratios. For example, widthRatio 0.55,
            // reSize 0.8 and heightRatio 0.4 give scale 0.4.
            float minScale = Math.min(widthRatio, reSize);
            float scale = Math.min(heightRatio, minScale);

            for (boolean isFirstPage = true; ; isFirstPage = false) {
                if (!isFirstPage) {
                    writer.finishPage();
                    writer.startNewPage(false);
                }

                for (Iterator<DiaryStickerInfo> iterator = stickerList.iterator(); iterator.hasNext();) {
                    DiaryStickerInfo sticker = iterator.next();
                    // Every sticker's unscaled base size is 80dp, converted to pixels for this
                    // context.
                    float size = DensityUtils.dpToPx(context, 80.0f);
                    float x = sticker.x;
                    float left;
                    float top;
                    int scaledWidth;
                    int scaledHeight;
                    // Float.MIN_VALUE in x marks a sticker positioned by its view transform. For
                    // such a sticker the centre comes from translation plus half the view size,
                    // and the top also gets marginTop added on top of a fifth of getMarginTop().
                    if (x == Float.MIN_VALUE) {
                        // Position taken from the sticker view's transform on screen
                        float centerX = sticker.translationX + sticker.viewWidth / 2.0f;
                        float centerY = sticker.translationY + sticker.viewHeight / 2.0f;
                        float offset = 0;
                        float posX = (centerX + offset) * widthRatio * scale + writer.marginLeft;
                        float posY = (centerY + offset) * heightRatio * scale + writer.getMarginTop() / 5;
                        float stickerScaleX = sticker.scaleX * scale;
                        float stickerScaleY = sticker.scaleY * scale;
                        left = posX - sticker.viewWidth * widthRatio * stickerScaleX / 2.0f;
                        top = posY - sticker.viewHeight * heightRatio * stickerScaleY / 2.0f + writer.marginTop;
                        float baseSize = (int) (size * scale);
                        scaledWidth = (int) (stickerScaleX * baseSize);
                        scaledHeight = (int) (baseSize * stickerScaleY);
                    } else {
                        // Position taken from stored coordinates relative to the title
                        float baseSize = (int) (size * scale * scale);
                        scaledWidth = (int) (sticker.scaleX * baseSize);
                        scaledHeight = (int) (baseSize * sticker.scaleY);
                        float half = size / 2.0f;
                        float posY = sticker.y + half;
                        float titleX = x + half - sticker.xTitle;
                        float titleY = posY - sticker.yTitle;
                        float centerX = titleX * scale * scale + writer.marginLeft;
                        float centerY = titleY * scale * scale + writer.marginTop;
                        left = centerX - scaledWidth / 2;
                        top = centerY - scaledHeight / 2;
                    }

                    // Only stickers whose top lies above writer.scaleByPage(pageHeight) are
                    // handled in this pass. Their top is then moved up by that value minus the
                    // page height, to put it in this page's coordinates.
                    float logicalPageHeight = writer.scaleByPage(pageHeight);
                    if (top < logicalPageHeight) {
                        top -= logicalPageHeight - pageHeight;
                        Bitmap stickerBitmap = null;
                        StickerEntry stickerEntry = sticker.getStickerEntry();
                        if (stickerEntry != null) {
                            // Text stickers are rendered from a fresh StickerEntry filled by
                            // copyFrom, so the export works on that object and not on the
                            // sticker's own entry. Asset stickers load a .webp from the material
                            // folder, and stickers without an entry load the file path from
                            // getTag.
                            if (stickerEntry.isTextSticker) {
                                StickerEntry mStickerEntry = new StickerEntry();
                                mStickerEntry.copyFrom(stickerEntry);
                                TextSticker textSticker = new TextSticker(context, null, mStickerEntry);
                                stickerBitmap = textSticker.exportBitmap(sticker, scale);
                            } else {
                                stickerBitmap = BitmapManager.getInstance().loadAsset(context,
                                    "material" + File.separator + stickerEntry.stickerName + ".webp");
                            }
                        } else {
                            String item = (String) sticker.getTag(entry);
                            stickerBitmap = BitmapManager.getInstance().loadBitmapFromPath(context, item, true);
                        }
                        // A sticker whose bitmap cannot be produced is removed so that the
                        // isDrawRemaining loop can still end.
                        if (stickerBitmap == null) {
                            iterator.remove();
                            continue;
                        }
                        // Same corner and centre layout as updateRotatedSize, but in page
                        // coordinates. After computeRotatedBounds, p[0],p[1] hold the rotated
                        // top-left corner and p[13] holds the lowest point.
                        float p[] = new float[14];
                        p[0] = left;
                        p[1] = top;
                        p[2] = left;
                        p[3] = scaledHeight + top;
                        p[4] = scaledWidth + left;
                        p[5] = top;
                        p[6] = p[4];
                        p[7] = p[3];
                        p[8] = left + scaledWidth / 2;
                        p[9] = top + scaledHeight / 2;
                        computeRotatedBounds(sticker.rotate % 360, p);
                        // A sticker that reaches past the page bottom is drawn but kept in the
                        // list, so the next page can draw its continuation. One that ends on this
                        // page is removed. On pages after the first, its bottom is passed to
                        // writer.setSpacing.
                        if (p[13] > pageHeight) {
                            drawStickerBitmap(writer, sticker, p, stickerBitmap, scaledWidth, scaledHeight);
                        } else {
                            drawStickerBitmap(writer, sticker, p, stickerBitmap, scaledWidth, scaledHeight);
                            iterator.remove();
                            if (!isFirstPage) {
                                writer.setSpacing(p[13]);
                            }
                        }
                    }
                }

                // Without isDrawRemaining, only the first pass runs. With it, the loop stops once
                // no stickers remain.
                if (!isDrawRemaining || stickerList.size() <= 0) {
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("PDFUtils", "drawStickers e " + e.getMessage());
        }
    }

    /**
     * Parses the block's HTML into spanned text, applies the block's colour and typeface to
     * textPaint, adjusts list and emoji spans, and hands the text to drawTextWithPagination.
     * textPaint is changed in place, so the colour and typeface carry over to later blocks unless
     * they are set again. With isSpan true, an empty block is still passed on.
     */
    public static void drawTextBlock(Context context, DiaryEntry entry, List<DiaryStickerInfo> stickerList,
                                      PdfPageWriter writer, DiaryBodyText textBlock, TextPaint textPaint,
                                      String typefaceName, float lineSpacing, boolean isSpan, boolean isTitle) {
        String htmlContent = textBlock.getContentHtml();
        new Html(context);
        // Html.maxWidth is a static value, set before fromHtml to half of the printable width
        // (page width minus left and right margins).
        Html.maxWidth = writer.document.getPageWidth() - writer.marginLeft - writer.marginRight;
        Html.maxWidth /= 2;
        SpannableStringBuilder spannableBuilder = Html.fromHtml(context, htmlContent);
        String textColor = textBlock.getTextColor();
        if (!UiUtils.isNullOrBlank(textColor)) {
            // An unparsable block colour is logged, and the paint keeps its current colour.
            try {
                textPaint.setColor(Color.parseColor(textColor));
            } catch (Exception e) {
                Log.e("PDFUtils", "textPaint.setColor:  " + textColor + " ,e: " + e.getMessage());
            }
        }
        String textTypefaceName = textBlock.getTypefaceName();
        // The block's own typeface name is tried first and then typefaceName. If neither matches a
        // known font, the plain default typeface is used.
        int style = 0;
        setTypefaceFromNames(textPaint, textTypefaceName, typefaceName, style);
        applySpanStyles(entry, spannableBuilder, textPaint, isTitle);

        if (spannableBuilder.length() > 0 || isSpan) {
            int s = spannableBuilder.length();
            int t = 0;
            int gravity = textBlock.getGravity();
            drawTextWithPagination(context, entry, stickerList, writer, spannableBuilder, t, s, textPaint, lineSpacing, gravity);
        }
    }

    /**
     * Scales the bitmap to scaledWidth by scaledHeight and mirrors it about its centre. It then
     * rotates it about its top-left corner and moves that corner to boundsPts[0],boundsPts[1].
     * Because computeRotatedBounds has already rotated that corner about the sticker's centre, the
     * result is the sticker rotated about its own centre.
     */
    private static void drawStickerBitmap(PdfPageWriter writer,
                                           DiaryStickerInfo sticker,
                                           float[] boundsPts,
                                           Bitmap stickerBitmap,
                                           int scaledWidth,
                                           int scaledHeight) {
        float scaleX = scaledWidth / (float) stickerBitmap.getWidth();
        float scaleY = scaledHeight / (float) stickerBitmap.getHeight();
        Matrix transformMatrix = new Matrix();
        transformMatrix.setScale(scaleX, scaleY);

        float mirrorX = 1f;
        float mirrorY = 1f;
        if (sticker != null) {
            mirrorX = sticker.mirrorX;
            mirrorY = sticker.mirrorY;
        }

        // mirrorX and mirrorY are scale factors. A value of -1 flips the sticker along that axis,
        // around the middle of the scaled bitmap.
        transformMatrix.postScale(mirrorX, mirrorY, scaledWidth / 2f, scaledHeight / 2f);
        transformMatrix.postRotate(sticker.rotate % 360);
        transformMatrix.postTranslate(boundsPts[0], boundsPts[1]);
        Canvas canvas = writer.getCanvas();
        canvas.drawBitmap(stickerBitmap, transformMatrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
    }

    /**
     * Prepares spans produced by Html.fromHtml for print. Numbered list spans are switched to
     * compact mode and given the normal paint and a second paint for numbers. The second paint's
     * size is the print title or content size from a reset font set, plus 5. Emoji spans are
     * switched to their small size.
     */
    public static void applySpanStyles(DiaryEntry entry, SpannableStringBuilder builder, TextPaint textPaint, boolean isTitle) {
        FontHEntry fontHEntry = DiaryManager.fontOf(entry);
        FontHEntry fontSet = new FontHEntry(fontHEntry);
        fontSet.resetDefault(false);
        TextPaint boldPaint = new TextPaint(textPaint);
        // For example, a print content size of 14 gives numbers drawn at 19.
        float titleSize = isTitle ? fontSet.getPrintTitleTextSize() : fontSet.getPrintContentTextSize();
        float boldSize = titleSize + 5;
        boldPaint.setTextSize(boldSize);

        NumberedBulletSpan[] numberedSpans = builder.getSpans(0, builder.length(), NumberedBulletSpan.class);
        if (numberedSpans != null) {
            for (int i = 0; i < numberedSpans.length; i++) {
                NumberedBulletSpan span = numberedSpans[i];
                if (span != null) {
                    span.setCompact(true);
                    span.initPaints(textPaint, boldPaint, builder);
                }
            }
        }

        EmojiSpan[] emojiSpans = builder.getSpans(0, builder.length(), EmojiSpan.class);
        if (numberedSpans != null || numberedSpans != null) {
            int length2 = emojiSpans.length;
            for (int j = 0; j < length2; j++) {
                EmojiSpan emojiSpan = emojiSpans[j];
                if (emojiSpan != null) {
                    emojiSpan.setSmallSize(true);
                }
            }
        }
    }

    /**
     * Draws the entry's date on one line at the cursor: day, month, year, and optionally the time.
     * Each part is laid out at exactly its measured width. The cursor is not moved; the method
     * returns the day layout's height, which is the line height. If the title's time text has a
     * colour, every part uses it. Otherwise each part gets its own fixed grey. An unparsable
     * colour throws out of this method.
     */
    public static int drawDateHeader(PdfPageWriter writer,
                                      DiaryEntry entry, int spaceDayMonth, int spaceMonthYear, boolean hasTime, TextPaint textPaint) {

        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM. ", Locale.getDefault());
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd ", Locale.getDefault());
        // The time uses a 24-hour pattern or a 12-hour pattern with AM/PM, depending on the app
        // preference.
        SimpleDateFormat timeFormatter = AppPrefs.is24HourFormat() ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a", Locale.getDefault());

        DiaryBodyText titleData = entry.getDiaryTitle().getTimeText();
        String textColor = titleData.getTextColor();
        boolean useDefaultColor = true;
        if (!UiUtils.isNullOrBlank(textColor)) {
            textPaint.setColor(Color.parseColor(textColor));
            useDefaultColor = false;
        }
        setTypefaceFromNames(textPaint, titleData.getTypefaceName(), "Roboto Medium", 0);

        long entryTimestamp = entry.getDiaryTime();
        Date displayDate = new Date(entryTimestamp);
        String yearText = yearFormatter.format(displayDate);
        String monthText = monthFormatter.format(displayDate);
        String dayText = dayFormatter.format(displayDate);
        String timeText = timeFormatter.format(displayDate);

        DiaryManager.fontOf(entry);

        if (useDefaultColor) {
            textPaint.setColor(Color.parseColor("#B3000000"));
        }

        writer.getCanvas().save();

        int dayAreaX = writer.getContentRect().left;
        int dayAreaY = writer.getCursorY();
        // Adding 0.9 before the int cast rounds most fractional widths up, so the layout is never
        // narrower than the text and does not wrap. For example, 37.4 becomes 38.
        double dayWidth = textPaint.measureText(dayText) + 0.9;
        StaticLayout dayLayout = buildStaticLayout(dayText, 0, dayText.length(), textPaint, (int) dayWidth, 1.0f, 0);
        writer.getCanvas().translate(dayAreaX, dayAreaY);
        dayLayout.draw(writer.getCanvas());
        writer.getCanvas().restore();

        // spaceDayMonth is added after the day and again after the month. spaceMonthYear is added
        // after the year, before the time.
        int nextX = dayAreaX + dayLayout.getWidth() + spaceDayMonth;
        int baseline = dayLayout.getHeight();
        int y = dayAreaY - 1;

        if (useDefaultColor) {
            textPaint.setColor(Color.parseColor("#B3000000"));
        }

        writer.getCanvas().save();
        double monthWidthRaw = textPaint.measureText(monthText) + 0.9;
        StaticLayout monthLayout = buildStaticLayout(monthText, 0, monthText.length(), textPaint,
                (int) monthWidthRaw, 1.0f, 0);
        // Month, year and time are bottom-aligned with the day: each is moved down by the day
        // height minus its own height, starting one pixel above the cursor.
        int monthOffsetY = baseline - monthLayout.getHeight() + y;
        writer.getCanvas().translate(nextX, monthOffsetY);
        nextX += monthLayout.getWidth() + spaceDayMonth;
        monthLayout.draw(writer.getCanvas());
        writer.getCanvas().restore();

        if (useDefaultColor) {
            textPaint.setColor(Color.parseColor("#8A000000"));
        }

        writer.getCanvas().save();
        double yearWidth = textPaint.measureText(yearText) + 0.9;
        StaticLayout yearLayout = buildStaticLayout(yearText, 0, yearText.length(), textPaint,
                (int) yearWidth, 1.0f, 0);
        int yearOffsetY = baseline - yearLayout.getHeight() + y;
        writer.getCanvas().translate(nextX, yearOffsetY);
        nextX += yearLayout.getWidth() + spaceMonthYear;
        yearLayout.draw(writer.getCanvas());
        writer.getCanvas().restore();

        if (hasTime) {

            if (useDefaultColor) {
                textPaint.setColor(Color.parseColor("#61000000"));
            }

            writer.getCanvas().save();
            double timeWidthRaw = textPaint.measureText(timeText) + 0.9;
            StaticLayout timeLayout = buildStaticLayout(timeText, 0, timeText.length(), textPaint,
                    (int) timeWidthRaw, 1.0f, 0);
            int timeOffsetY = y + (baseline - timeLayout.getHeight());
            writer.getCanvas().translate(nextX, timeOffsetY);
            timeLayout.draw(writer.getCanvas());
            writer.getCanvas().restore();
        }
        return baseline;
    }

    /**
     * Builds a StaticLayout for text[start,end) at the given width. A lineSpacing of zero or less
     * becomes 1.0. Gravity CENTER maps to centre alignment, the normalised gravity for 8388613
     * maps to opposite alignment, and any other value maps to normal alignment.
     * StaticLayout.Builder needs API 23 or later.
     */
    public static StaticLayout buildStaticLayout(
            CharSequence text,
            int start,
            int end,
            TextPaint textPaint,
            int width,
            float lineSpacing,
            int gravity
    ) {
        if (lineSpacing <= 0.0f) {
            lineSpacing = 1.0f;
        }
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if (gravity == Gravity.CENTER) {
            align = Layout.Alignment.ALIGN_CENTER;
        } else if (gravity == ActionMDFontView.normalizeGravity(8388613)) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, end, textPaint, width)
                .setAlignment(align)
                .setLineSpacing(0.0f, lineSpacing)
                .setIncludePad(true)
                .setMaxLines(Integer.MAX_VALUE);
        // setUseLineSpacingFromFallbacks exists only from API 28. It is turned on only when the
        // app also targets 28 or later.
        if (sdkInt >= 28) {
            boolean allowFallback = MvpMDApp.getInstance().getApplicationInfo().targetSdkVersion >= 28;
            builder.setUseLineSpacingFromFallbacks(allowFallback);
        }
        return builder.build();
    }

    /**
     * Writes every entry to the document, each starting on a new page. The shared textPaint is
     * reset to its size and colour before each section because the other methods change it. In
     * grayscale mode, a zero-saturation colour filter is applied to the writer and to all paints.
     * The finally block always finishes the entry's page, even when drawing the entry throws.
     */
    public static void drawDiaryListToPdf(
            Context context,
            List<DiaryEntry> entries,
            boolean isShowTime,
            boolean isGrayscale,
            PrintedPdfDocument pdfDocument) {
        Context mContext = context;
        PrintedPdfDocument document = pdfDocument;
        ColorMatrixColorFilter colorFilter;
        Paint paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.parseColor("#1A000000"));
        paintRect.setStyle(Paint.Style.FILL);
        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.parseColor("#1A000000"));
        paintBorder.setStrokeWidth(1f);
        paintBorder.setStyle(Paint.Style.FILL);
        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = context.getColor(R.color.light_dark_primary);
        textPaint.setAntiAlias(true);
        float defaultDateSize = 22f;
        textPaint.setTextSize(defaultDateSize);
        textPaint.setColor(Color.parseColor("#DE000000"));
        if (isGrayscale) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);
            colorFilter = new ColorMatrixColorFilter(cm);
        } else {
            colorFilter = null;
        }
        PdfPageWriter writer = new PdfPageWriter(document);
        writer.setColorFilter(colorFilter);
        paintBorder.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        paintRect.setColorFilter(colorFilter);
        int index = 0;
        while (index < entries.size()) {
            DiaryEntry entry = entries.get(index);
            // Stickers are copied into a new list for each entry, because drawing removes items
            // from the list. The entry's own list is not changed.
            List<DiaryStickerInfo> stickerList = new ArrayList<>();
            stickerList.addAll(entry.getStickerList());
            writer.startNewPage(true);
            try {
                FontHEntry fontSet = DiaryManager.fontOf(entry);
                writer.getCanvas();
                DiaryBodyText titleBlock = entry.getDiaryTitle().getTitleText();
                // The title's gravity is also used to align every image block of this entry.
                int gravity = titleBlock.getGravity();
                textPaint.setColor(Color.parseColor("#EB000000"));
                textPaint.setTextSize(fontSet.getPrintTitleTextSize());
                String titleTypeface = "Roboto Medium";
                float titleSpacing = 1.0f;

                drawTextBlock(mContext, entry, stickerList, writer, titleBlock, textPaint, titleTypeface, titleSpacing, true, true);
                int gap1 = 6;
                writer.advanceY(gap1);

                if (!AppPrefs.isMoodDisabled()) {
                    drawMoodIcon(writer, 20, -2, 5, entry.getDiaryTitle().getMoodEntry());
                }

                float dateSizeFactor = 2f;
                // The date text size is half of the font set's default day size, truncated to a
                // whole number. For example, 45 becomes 22.
                float boostedDateSize = fontSet.getPrintDateDayTextSizeDefault() / dateSizeFactor + 0.0f;
                textPaint.setTextSize((int) boostedDateSize);

                int dateSpacing = 4;
                drawDateHeader(writer, entry, 0, dateSpacing, isShowTime, textPaint);
                int verticalGap = 23;
                writer.advanceY(verticalGap);

                List<DiaryBody> bodyBlocks = entry.getDiaryBodyList();
                // textCountTracker counts text blocks and blocks that are neither text nor image.
                // lastTextIndex holds the count at the previous text block. A gap of exactly 2
                // means one such other block lies between two text blocks, which adds 4 units of
                // space. For example, text, other, text gives 2 - 0 = 2.
                int textCountTracker = 0;
                int lastTextIndex = 0;
                for (DiaryBody body : bodyBlocks) {
                    if (body instanceof DiaryBodyText) {
                        int paragraphGap = textCountTracker - lastTextIndex;
                        int gapThreshold = 2;
                        if (paragraphGap == gapThreshold) {
                            writer.advanceY(4);
                        }
                        textPaint.setColor(Color.parseColor("#B3000000"));
                        textPaint.setTextSize(fontSet.getPrintContentTextSize());
                        String contentTypeface = "Roboto Regular";
                        float contentSpacing = 1.0f;
                        drawTextBlock(mContext, entry, stickerList,
                                        writer, (DiaryBodyText) body, textPaint,
                                        contentTypeface, contentSpacing, true, false);
                        lastTextIndex = textCountTracker;
                        textCountTracker++;
                    } else if (body instanceof DiaryBodyImage) {
                        drawImageBlock(mContext, stickerList, writer, (DiaryBodyImage) body, entry, gravity);
                    } else {
                        textCountTracker++;
                    }
                }

                int bottomGap = 24;
                writer.advanceY(bottomGap);
                List<DiaryTagInfo> tags = entry.getTagList();
                if (tags.size() > 0) {
                    drawTags(mContext, stickerList, writer, tags, entry, textPaint, paintRect);
                }
                // Draws all stickers not yet placed, adding pages until none remain.
                drawStickers(mContext, writer, entry, stickerList, true);
            } catch (Exception e) {
                Log.e("PDFUtils", "drawDiaryListToPdf e " + e.getMessage());
            } finally {
                writer.finishPage();
                index++;
            }
        }
    }

    /**
     * Draws the mood bitmap as a size-by-size square, inset rightPadding from the content's right
     * edge. Its top is at the cursor plus twice topPadding, so the call with -2 puts it 4 units
     * above the cursor. The cursor is not moved. Any failure, such as a missing bitmap, is ignored
     * and no icon is drawn.
     */
    public static void drawMoodIcon(
            PdfPageWriter writer,
            int size,
            int topPadding,
            int rightPadding,
            MoodEntry moodEntry
    ) {
        if (moodEntry == null) return;
        try {
            Bitmap bitmap = moodEntry.loadLocalBitmap();
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            int right = writer.getContentRect().right - rightPadding;
            int top = writer.getCursorY() + topPadding + topPadding;
            Rect dst = new Rect(
                        right - size,
                        top,
                        right,
                        size + top
                    );
            writer.getCanvas().drawBitmap(bitmap, src, dst, null);
        } catch (Exception ignored) {}
    }

    /**
     * Draws text[start,end) at the cursor at content width. When the text is taller than the space
     * left, it draws the lines that fit, breaks the page through drawRemainingStickers, and
     * repeats with the rest. Span decorations from BaseSpan and NumListStyle are drawn after each
     * layout, over the same range.
     */
    public static void drawTextWithPagination(
            Context context,
            DiaryEntry entry,
            List<DiaryStickerInfo> stickerList,
            PdfPageWriter writer,
            Spanned text,
            int start,
            int end,
            TextPaint textPaint,
            float lineSpacingMultiplier,
            int gravity
    ) {
        int partialStart = start;
        int partialEnd = end;
        Canvas canvas = writer.getCanvas();
        canvas.save();
        float spaceY = writer.getCursorY();
        canvas.translate(0f, spaceY);
        canvas.restore();

        boolean first = true;
        // Each pass lays out from partialStart. The loop ends once a pass fits the rest, or once
        // the split reaches the end of the text.
        while (first) {
            StaticLayout layout = buildStaticLayout(text, partialStart, partialEnd,
                                          textPaint, writer.getContentRect().width(),
                                          lineSpacingMultiplier, gravity);
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {

                if (writer.getRemainingHeight() >= layout.getHeight()) {
                    Canvas canvas2 = writer.getCanvas();
                    canvas2.save();
                    int offsetX = writer.getContentRect().left;
                    int cursorY = writer.getCursorY();
                    canvas2.translate(offsetX, cursorY);
                    layout.draw(canvas2);
                    BaseSpan.drawSpans(canvas2, layout, text, partialStart, partialEnd, lineSpacingMultiplier);
                    NumListStyle.drawSpans(canvas2, layout, text, partialStart, partialEnd, lineCount);
                    canvas2.restore();
                    writer.advanceY(layout.getHeight());
                } else {
                    // Find the first line that no longer fits on the current page
                    int lineIndex = 0;
                    int splitIndex = 0;
                    int usedHeight = 0;
                    // Adds up line heights until they pass the remaining height. splitIndex
                    // becomes the start of that line, so that line moves to the next page. If that
                    // line starts at offset 0, its end is used so the split moves past offset 0.
                    for (; lineIndex < lineCount; lineIndex++) {
                        usedHeight += layout.getLineBottom(lineIndex) - layout.getLineTop(lineIndex);
                        if (usedHeight > writer.getRemainingHeight()) {
                            splitIndex = layout.getLineStart(lineIndex);
                            if (splitIndex == 0) {
                                splitIndex = layout.getLineEnd(lineIndex);
                            }
                            break;
                        }
                    }
                    // The part before the split is drawn only if it holds at least two characters.
                    // Otherwise the page breaks with nothing drawn, and the whole range is retried
                    // on the new page.
                    if (splitIndex > 0 && partialStart < splitIndex - 1) {
                        StaticLayout partLayout = buildStaticLayout(text, partialStart,
                                                        splitIndex, textPaint,
                                                        writer.getContentRect().width(),
                                                        lineSpacingMultiplier, gravity);
                        int partLines = partLayout.getLineCount();
                        if (partLines > 0) {
                            Canvas partCanvas = writer.getCanvas();
                            partCanvas.save();
                            int offsetX = writer.getContentRect().left;
                            int cursorY = writer.getCursorY();
                            partCanvas.translate(offsetX, cursorY);
                            partLayout.draw(partCanvas);
                            BaseSpan.drawSpans(partCanvas, partLayout, text, partialStart, splitIndex, lineSpacingMultiplier);
                            // lineIndex + 1 is passed as the line count, which includes the line
                            // that did not fit.
                            NumListStyle.drawSpans(partCanvas, partLayout, text, partialStart, splitIndex, lineIndex + 1);
                            partCanvas.restore();
                            writer.advanceY(partLayout.getHeight());
                        }
                    }
                    drawRemainingStickers(context, writer, entry, stickerList);
                    // The rest always runs to the end of the full text, whatever end was first
                    // passed in.
                    if (splitIndex < text.length()) {
                        partialEnd = text.length();
                        partialStart = splitIndex;
                        continue;
                    }
                }
                first = false;
            }
        }
    }

    /**
     * Draws each tag as "# tag" in a rounded pill. The pill is 16 units wider and 10 taller than
     * the text layout, with the text inset 8 and 5. Pills flow left to right with 12 units between
     * them. For example, a tag measuring 40.3 gets a 57-wide pill, and the next one starts 69
     * further right. The cursor is not moved past the last row of pills.
     */
    public static void drawTags(
            Context context,
            List<DiaryStickerInfo> stickerList,
            PdfPageWriter writer,
            List<DiaryTagInfo> tagList,
            DiaryEntry entry,
            TextPaint textPaint,
            Paint rectPaint
    ) {
        textPaint.setColor(Color.parseColor("#B3000000"));
        FontHEntry fontSet = DiaryManager.fontOf(entry);
        textPaint.setTextSize(fontSet.getPrintTagTextSize());
        String fontName = "Roboto Regular";
        setTypefaceFromNames(textPaint, fontName, null, 0);
        int contentWidth = writer.getContentRect().width();
        int tagX = writer.getContentRect().left;
        int heightOfLayout = 0;
        for (DiaryTagInfo tagInfo : tagList) {
            String tagStr = "# " + tagInfo.getTag();
            double textWidth = textPaint.measureText(tagStr) + 0.9;
            int width = (int) textWidth;
            // A tag wider than the content area is given the full width, so its text wraps inside
            // the pill.
            if (width >= writer.getContentRect().width()) {
                width = writer.getContentRect().width();
            }
            StaticLayout layout = buildStaticLayout(tagStr, 0, tagStr.length(), textPaint, width, 1.0f, 0);
            int layoutWidth = layout.getWidth() + 16;
            int newHeight = layout.getHeight() + 10;
            heightOfLayout = Math.max(newHeight, heightOfLayout);
            // A pill wraps to a new line only if it is not the first on its line and does not fit
            // in the space to the right. The cursor then moves down by the tallest pill seen,
            // which already includes the new one, plus 6.
            if (tagX > writer.getContentRect().left && writer.getContentRect().right - tagX < layoutWidth) {
                tagX = writer.getContentRect().left;
                writer.advanceY(heightOfLayout);
                int spaceY = 6;
                writer.advanceY(spaceY);
                heightOfLayout = newHeight;
            }

            // If the pill does not fit in the height left on the page, the page breaks, and the
            // pill starts at the left edge of the new page.
            if (writer.getRemainingHeight() < newHeight) {
                drawRemainingStickers(context, writer, entry, stickerList);
                tagX = writer.getContentRect().left;
            }

            Canvas canvas = writer.getCanvas();
            canvas.save();
            canvas.translate(tagX, writer.getCursorY());
            float dpAdjust = 10.8f;
            canvas.drawRoundRect(
                        0, 0, layoutWidth, newHeight,
                        dpAdjust, dpAdjust, rectPaint
                    );
            float padX = 8.0f;
            float padY = 5.0f;
            canvas.translate(padX, padY);
            layout.draw(canvas);
            canvas.restore();
            int spacingX = 12;
            tagX += layoutWidth + spacingX;
        }
    }


    /**
     * Gives each item a row number (colorIndex), a horizontal offset, a vertical offset within its
     * page, its row height (setDiagonal), and a new-page marker (setSkew). Items fill a row while
     * their width plus anchor fits in widthSpace. An item that does not fit closes the row and
     * starts the next one. yCoord is the height left on the current page, and screenHeight is the
     * full page height used once a row moves to a new page.
     */
    public static void layoutImages(
            int widthSpace,
            ArrayList<MediaItem> mediaItems,
            float yCoord,
            int screenHeight,
            int gravity
    ) {
        ArrayList<Float> colHeights = new ArrayList<>();
        colHeights.clear();
        ArrayList<Float> rowStarts = new ArrayList<>();
        ArrayList<MediaItem> rowItems = new ArrayList<>();
        float remainingWidth = widthSpace;
        float rowOffset = 0;
        int colorIndex = 0;
        float maxColHeight = 0;
        MediaItem lastAddedItem = null;

        // Break the images into rows that fit the content width
        for (MediaItem item : mediaItems) {
            // The item's horizontal space is its getMinHeight() plus its anchor. The row height is
            // the largest getMinWidth() in the row.
            float segLength = item.getMinHeight() + item.getAnchorX();
            if (segLength <= remainingWidth) {
                remainingWidth -= segLength;
                maxColHeight = Math.max(maxColHeight, item.getMinWidth());
                rowItems.add(item);
            } else {
                // When a row closes, its last item gets setAnimated(true). The finished row is
                // aligned, and the new row starts with this item, even if the item alone is wider
                // than widthSpace.
                if (lastAddedItem != null) {
                    lastAddedItem.setAnimated(true);
                }
                colorIndex++;
                colHeights.add(maxColHeight);

                alignLine(rowItems, widthSpace, gravity);
                rowItems.clear();
                rowItems.add(item);
                maxColHeight = item.getMinWidth();
                remainingWidth = widthSpace - segLength;
                rowOffset = 0;
            }

            // Only the first item of each row, where rowOffset is still 0, gets setLocked(true).
            if (rowOffset == 0) {
                item.setLocked(true);
            }
            item.setColorIndex(colorIndex);
            item.setOffsetX(item.getAnchorX() + rowOffset);
            rowOffset += segLength;
            lastAddedItem = item;
        }

        alignLine(rowItems, widthSpace, gravity);
        colHeights.add(maxColHeight);

        // A row that does not fit in the remaining height starts on a new page
        Iterator<Float> iter = colHeights.iterator();
        rowStarts.clear();
        while (iter.hasNext()) {
            float heightVal = iter.next();
            if (heightVal > yCoord) {
                rowStarts.add(yCoord);
                yCoord = screenHeight;
            } else {
                rowStarts.add(0f);
                yCoord -= heightVal;
            }
        }

        int lastColorIndex = -1;
        float currentOffsetY = 0;
        float rowStart = 0;
        // currentOffsetY adds up the heights of earlier rows and goes back to 0 at a row that
        // starts a new page. In the example above, row 1 gets 0 on its new page and row 2 gets
        // 150. Items in row 0 keep the vertical offset they already had.
        for (MediaItem item : mediaItems) {
            int currentIndex = item.getColorIndex();
            if (currentIndex >= 0 && currentIndex < colHeights.size()) {
                if (lastColorIndex != currentIndex) {
                    int prevIndex = currentIndex - 1;
                    if (prevIndex >= 0) {
                        currentOffsetY += colHeights.get(prevIndex);
                    }
                    rowStart = rowStarts.get(currentIndex);
                    if (rowStart != 0) {
                        currentOffsetY = 0;
                    }
                }
                if (currentIndex - 1 >= 0) {
                    item.setOffsetY(currentOffsetY);
                }
                item.setDiagonal(colHeights.get(currentIndex));
            }

            item.setSkew(rowStart);
            lastColorIndex = currentIndex;
        }
    }

    /**
     * Shifts one row horizontally. For centre gravity, the shift is half the free space; for the
     * normalised gravity of 8388613, it is all of the free space. Free space is containerWidth
     * minus the sum of the items' getMinHeight(), and anchors are not counted. For example,
     * container 500 with items 120 and 180 gives a shift of 100 or 200. Any other gravity leaves
     * offsets unchanged, and an empty row is not changed.
     */
    public static void alignLine(List<MediaItem> items, int containerWidth, int gravity) {
        int normalizedCenter = ActionMDFontView.normalizeGravity(Gravity.CENTER);
        float totalWidth = 0;
        if (gravity == normalizedCenter) {
            if (items.size() > 0) {
                for (MediaItem item : items) {
                    totalWidth += item.getMinHeight();
                }
                float shift = (containerWidth - totalWidth) / 2f;
                for (MediaItem item : items) {
                    item.setOffsetX(item.getOffsetX() + shift);
                }
            }
        } else {
            int normalizedEnd = ActionMDFontView.normalizeGravity(8388613);
            if (gravity == normalizedEnd) {
                if (items.size() > 0) {
                    for (MediaItem item : items) {
                        totalWidth += item.getMinHeight();
                    }
                    float shift = containerWidth - totalWidth;
                    for (MediaItem item : items) {
                        item.setOffsetX(item.getOffsetX() + shift);
                    }
                }
            }
        }
    }

    /**
     * Looks up primaryName and then fallbackName in FontManager, skipping null or blank names. It
     * uses the first font found, or Typeface.defaultFromStyle(defaultStyle) if neither is found.
     */
    public static void setTypefaceFromNames(
            TextPaint textPaint,
            String primaryName,
            String fallbackName,
            int defaultStyle
    ) {
        TypefaceMDEntry entry = null;
        if (!UiUtils.isNullOrBlank(primaryName)) {
            entry = FontManager.findFontByName(primaryName);
        }
        if (entry == null && !UiUtils.isNullOrBlank(fallbackName)) {
            entry = FontManager.findFontByName(fallbackName);
        }
        Typeface typeface = entry != null ? entry.getTypeface() : Typeface.defaultFromStyle(defaultStyle);
        textPaint.setTypeface(typeface);
    }
}
