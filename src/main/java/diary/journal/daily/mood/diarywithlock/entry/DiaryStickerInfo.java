/*
 * Holds one sticker placed on a diary page. It stores the sticker's transform (translation, pivot,
 * rotation, scale and mirror), its view size and positions, and its image source, which is either
 * a StickerEntry or a file name or path. getTag chooses the source and turns custom sticker file
 * names into absolute paths under the entry's folder. loadBitmapSync or showInImageView then load
 * from that tag. Instances cross component boundaries as a Parcelable, and the copy constructor
 * produces a duplicate with normalized mirror values.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import java.io.File;

import app.util.BitmapManager;

public class DiaryStickerInfo implements Parcelable {

    public float translationX;
    public float translationY;
    /**
     * -1 is the default pivot, and both the copy constructor and the parcel code carry it
     * unchanged.
     */
    public float pivotX = -1f;
    public float pivotY = -1f;
    public float rotate;
    public float scaleX;
    public float scaleY;
    /**
     * Mirror factors default to 1; the copy constructor accepts only 1 or -1 and resets anything
     * else to 1.
     */
    public float mirrorX = 1f;
    public float mirrorY = 1f;

    public float viewWidth;
    public float viewHeight;

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number, so code that detects
     * an unset position must compare against this constant rather than test for a negative value.
     */
    public float x = Float.MIN_VALUE;
    public float y = Float.MIN_VALUE;


    public float xTitle;
    public float yTitle;

    /**
     * Marked transient, and neither the copy constructor nor the parcel code carries it, so copies
     * and unparcelled instances start with 0.
     */
    public transient int viewIndex = 0;



    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    /**
     * When both are set, getTag returns stickerEntry and ignores fileNameOrPath.
     */
    public StickerEntry stickerEntry;
    public String fileNameOrPath;

    public DiaryStickerInfo() {
    }

    public float getMirrorX() {
        return mirrorX;
    }

    public void setMirrorX(float mirrorX) {
        this.mirrorX = mirrorX;
    }

    public float getMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(float mirrorY) {
        this.mirrorY = mirrorY;
    }

    /**
     * The copied object shares the same StickerEntry reference as the source. viewIndex is not
     * copied.
     */
    public DiaryStickerInfo(DiaryStickerInfo stickerInfo) {
        this.translationX = stickerInfo.translationX;
        this.translationY = stickerInfo.translationY;
        this.pivotX = stickerInfo.pivotX;
        this.pivotY = stickerInfo.pivotY;
        this.rotate = stickerInfo.rotate;
        this.scaleX = stickerInfo.scaleX;
        this.scaleY = stickerInfo.scaleY;
        this.stickerEntry = stickerInfo.stickerEntry;

        this.mirrorX = stickerInfo.mirrorX;
        this.mirrorY = stickerInfo.mirrorY;
        // Normalizes the mirror values; for example, a source mirrorX of 0 or 0.5 becomes 1, while
        // -1 is kept.
        if (!(this.mirrorX == -1 || this.mirrorX == 1)) {
            this.mirrorX = 1;
        }
        if (!(this.mirrorY == -1 || this.mirrorY == 1)) {
            this.mirrorY = 1;
        }
        this.fileNameOrPath = stickerInfo.fileNameOrPath;

        this.viewWidth = stickerInfo.viewWidth;
        this.viewHeight = stickerInfo.viewHeight;

        this.x = stickerInfo.x;
        this.y = stickerInfo.y;

        this.xTitle = stickerInfo.xTitle;
        this.yTitle = stickerInfo.yTitle;
    }

    /**
     * Dispatches on the tag's runtime type as produced by getTag; context is used only for the
     * path case. Returns null for a null tag, for any other type, or when loading from the path
     * throws, because the exception is swallowed.
     */
    public Bitmap loadBitmapSync(Context context, Object tag) {
        if (tag instanceof StickerEntry) {
            return ((StickerEntry) tag).loadBitmapSync();
        } else if (tag instanceof String path) {
            try {
                return BitmapManager.getInstance().loadBitmapFromPath(context, path, true);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Same dispatch as loadBitmapSync, but it targets the view. If loading from a path throws, the
     * image view is left as it was.
     */
    public void showInImageView(ImageView imageView, Object tag) {
        if (tag instanceof StickerEntry) {
            ((StickerEntry) tag).showInImageViewInit(imageView);
        } else if (tag instanceof String path) {
            try {
                Bitmap bitmapFromPath = BitmapManager.getInstance().loadBitmapFromPath(imageView.getContext(), path, true);
                imageView.setImageBitmap(bitmapFromPath);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Custom stickers live in a customSticker subdirectory of the diary directory that
     * MoodEntry.getDiarySubDir resolves for the book and folder.
     */
    public static File getCustomStickerFile(String bookName, String folder) {
        return new File(MoodEntry.getDiarySubDir(bookName, folder), "customSticker");
    }

    /**
     * Chooses the image source in a fixed order. A StickerEntry comes first. Next comes a custom
     * sticker name that is resolved inside the entry's directory. Otherwise the raw fileNameOrPath
     * is returned, which may be null.
     */
    public Object getTag(DiaryEntry diaryEntry) {
        if (stickerEntry != null) {
            return stickerEntry;
        } else if (fileNameOrPath != null && fileNameOrPath.contains("MyDiary_cSticker_") && !diaryEntry.getFolder().equals(DiaryManager.previewFolder())) {
            File file = getCustomStickerFile(diaryEntry.getBookName(), diaryEntry.getFolder());
            if (!file.exists()) {
                // Creates the directory as a side effect of reading the tag; the result of mkdirs
                // is not checked.
                file.mkdirs();
            }
            return new File(file, this.fileNameOrPath).getAbsolutePath();
        } else {
            return this.fileNameOrPath;
        }
    }

    public StickerEntry getStickerEntry() {
        return stickerEntry;
    }

    public void setStickerEntry(StickerEntry stickerEntry) {
        this.stickerEntry = stickerEntry;
    }

    public String getFileNameOrPath() {
        return fileNameOrPath;
    }

    public void setFileNameOrPath(String fileNamePath) {
        this.fileNameOrPath = fileNamePath;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. That order differs from the
     * field declarations: rotate comes before scale, and mirror comes before pivot. viewIndex is
     * not read.
     */
    public DiaryStickerInfo(Parcel parcel) {
        this.translationX = parcel.readFloat();
        this.translationY = parcel.readFloat();
        this.rotate = parcel.readFloat();
        this.scaleX = parcel.readFloat();
        this.scaleY = parcel.readFloat();
        this.mirrorX = parcel.readFloat();
        this.mirrorY = parcel.readFloat();
        this.pivotX = parcel.readFloat();
        this.pivotY = parcel.readFloat();

        this.stickerEntry = parcel.readParcelable(StickerEntry.class.getClassLoader());
        this.fileNameOrPath = parcel.readString();
        this.viewWidth = parcel.readFloat();
        this.viewHeight = parcel.readFloat();

        this.x = parcel.readFloat();
        this.y = parcel.readFloat();
        this.xTitle = parcel.readFloat();
        this.yTitle = parcel.readFloat();
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field will be misread.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.translationX);
        parcel.writeFloat(this.translationY);
        parcel.writeFloat(this.rotate);
        parcel.writeFloat(this.scaleX);
        parcel.writeFloat(this.scaleY);
        parcel.writeFloat(this.mirrorX);
        parcel.writeFloat(this.mirrorY);
        parcel.writeFloat(this.pivotX);
        parcel.writeFloat(this.pivotY);

        parcel.writeParcelable(this.stickerEntry, flags);
        parcel.writeString(this.fileNameOrPath);
        parcel.writeFloat(this.viewWidth);
        parcel.writeFloat(this.viewHeight);

        parcel.writeFloat(this.x);
        parcel.writeFloat(this.y);
        parcel.writeFloat(this.xTitle);
        parcel.writeFloat(this.yTitle);
    }

    /**
     * Android requires this static field to be named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DiaryStickerInfo> CREATOR = new StickerInfoCreator();
    public static class StickerInfoCreator implements Parcelable.Creator<DiaryStickerInfo> {
        @Override
        public DiaryStickerInfo createFromParcel(Parcel parcel) {
            return new DiaryStickerInfo(parcel);
        }
        @Override
        public DiaryStickerInfo[] newArray(int i) {
            return new DiaryStickerInfo[i];
        }
    }
}
