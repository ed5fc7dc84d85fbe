/*
 * A selectable mood identified by a drawable-style name, with premium and disabled flags. Names
 * are normalized to the "mood_md_" form on construction and again by most accessors. The name then
 * locates an image as an app drawable, an asset, or a WebP file under the app's files directory,
 * which BitmapManager loads or displays. FileCache builds and creates those directories. Only
 * premium and moodName cross a Parcel, and equality depends on moodName alone.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import com.bumptech.glide.request.RequestListener;

import java.io.File;

import app.util.AssetListCache;
import app.util.BitmapManager;

import org.json.JSONObject;

public class MoodEntry implements Parcelable {
    public static final Creator<MoodEntry> CREATOR = new MoodEntryCreator();
    public boolean premium;
    public String moodName;
    /**
     * Set from JSON or by setDisableEntry but not parceled, so an unparceled entry is always
     * enabled.
     */
    private boolean isDisableEntry;

    public MoodEntry() {
    }

    public MoodEntry(String moodName, boolean premium) {
        this.moodName = moodName;
        this.convertOldMoodName();
        this.premium = premium;
    }

    /**
     * optString gives an empty string for a missing key, so moodName is non-null here; missing
     * flags read as false.
     */
    public MoodEntry(JSONObject obj) {
        moodName = obj.optString("moodName");
        this.convertOldMoodName();
        premium = obj.optBoolean("premium");
        isDisableEntry = obj.optBoolean("isDisableEntry");
    }

    public MoodEntry(Parcel in) {
        this.premium = in.readByte() != 0;
        this.moodName = in.readString();
        this.convertOldMoodName();
    }

    /**
     * Rewrites legacy names, so "mood_happy" becomes "mood_md_happy". A name already containing
     * "md_" is left alone, so repeated calls are harmless. Accessors call it again because
     * moodName is a public field that can be assigned without conversion.
     */
    private void convertOldMoodName() {
        if (moodName != null && !moodName.contains("md_")) {
            moodName = moodName.replace("mood_", "mood_md_");
        }
    }

    /**
     * Same path as FileCache.getMoodResourceDir but not cached; it checks for the directory and
     * creates it on every call.
     */
    public static File getMoodResourceDir() {
        File dir = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/mood/resource");
        if (!dir.exists()) dir.mkdirs();

        return dir;
    }

    /**
     * Returns files/diary/<diaryName>/<subDir>, creating both levels when missing.
     */
    public static File getDiarySubDir(String diaryName, String subDir) {
        File diaryDir = FileCache.getDiaryDir(diaryName);
        File subDirFile = new File(diaryDir, subDir);
        if (!subDirFile.exists()) {
            subDirFile.mkdirs();
        }
        return subDirFile;
    }

    public static File getDiaryFolder(String diaryName) {
        return FileCache.getDiaryDir(diaryName);
    }

    /**
     * Resolves to mood/resource/<name>.webp; the file itself may not exist.
     */
    public File getMoodFile() {
        File moodResource = FileCache.getMoodResourceDir();
        this.convertOldMoodName();
        return new File(moodResource, moodName + ".webp");
    }

    /**
     * Resolves to diary/default/moods/<name>.webp, creating that directory if needed.
     */
    public File getDiaryMoodFile() {
        this.convertOldMoodName();
        File moodResource = getDiarySubDir("default", "moods");
        return new File(moodResource, moodName + ".webp");
    }

    public String getMoodName() {
        this.convertOldMoodName();
        return moodName;
    }

    public void setDisableEntry(boolean disableEntry) {
        isDisableEntry = disableEntry;
    }

    public boolean isDisable() {
        return isDisableEntry;
    }

    /**
     * Looks for a bundled image in order: a drawable with the mood name (getIdentifier returns 0
     * when none), then an asset <name>.webp, then <name>.png. Files on disk are not considered.
     */
    public boolean isInLocal() {
        this.convertOldMoodName();
        int localDrawableId = MvpMDApp.getInstance().getResources()
                .getIdentifier(moodName, "drawable", MvpMDApp.getInstance().getPackageName());
        ResourceMDManager.doNothing(moodName + " getLocalDrawableId " + localDrawableId);
        if (localDrawableId != 0) {
            return true;
        }

        // Check assets
        if (AssetListCache.getInstance().hasMaterial(moodName + ".webp")) {
            return true;
        }
        return AssetListCache.getInstance().hasMaterial(moodName + ".png");
    }

    /**
     * Unlike showInImageView, this displays the mood even when the entry is disabled.
     */
    public void showInImageViewDefault(ImageView imageView) {
        this.convertOldMoodName();
        BitmapManager.getInstance().displayFileOrUrl(MvpMDApp.getInstance(), moodName, null,
                null, imageView, null);
    }

    public void showInImageView(ImageView imageView) {
        // A disabled entry clears the view so an earlier image does not stay visible.
        if (isDisable()) {
            imageView.setImageDrawable(null);
            return;
        }
        this.convertOldMoodName();
        BitmapManager.getInstance().displayFileOrUrl(MvpMDApp.getInstance(), moodName, null,
                null, imageView, null);
    }

    /**
     * Null when disabled; otherwise BitmapManager receives the name and both candidate WebP files,
     * mood resource first.
     */
    public Bitmap loadLocalBitmap() {
        if (isDisable()) {
            return null;
        }
        this.convertOldMoodName();
        return BitmapManager.getInstance().loadResourceOrFile(MvpMDApp.getInstance(), moodName,
                new File[]{getMoodFile(), getDiaryMoodFile()});
    }

    public void loadBitmap(RequestListener<Bitmap> callback) {
        // When disabled this returns without invoking callback, so a caller waiting on it gets no
        // signal.
        if (isDisable()) {
            return;
        }
        this.convertOldMoodName();
        BitmapManager.getInstance().loadImage(MvpMDApp.getInstance(), moodName,
                new File[]{getMoodFile(), getDiaryMoodFile()}, null, callback);
    }

    interface Callback {
        void onMoodLoaded(boolean isExists, File moodFile, File diaryMoodFile);
    }

    /**
     * Checks both candidate files on a new thread and reports on the main looper. exists is true
     * if either file is present, and both files are passed so the caller can choose.
     */
    public void loadMoodFileAsync(Callback callback) {
        new Thread(() -> {
            File moodFile = getMoodFile();
            File diaryMoodFile = getDiaryMoodFile();

            boolean exists = moodFile.exists() || diaryMoodFile.exists();

            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onMoodLoaded(exists, moodFile, diaryMoodFile);
            });
        }).start();
    }

    /**
     * Each directory is created when missing. The mood resource directory is cached for the life of
     * the process; the diary directory is cached for the most recently requested name.
     */
    public static class FileCache {
        private static File moodResourceDir;
        private static File diaryDir;

        /**
         * Builds the path and returns a new File each time; only the exists/mkdirs step is skipped
         * when the name matches the last one requested.
         */
        public static File getDiaryDir(String diaryName) {
            File dir = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/diary/" + diaryName);
            if (!dir.equals(diaryDir)) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                diaryDir = dir;
            }
            return dir;
        }

        public static File getMoodResourceDir() {
            if (moodResourceDir == null) {
                moodResourceDir = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/mood/resource");
                if (!moodResourceDir.exists()) {
                    moodResourceDir.mkdirs();
                }
            }
            return moodResourceDir;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(moodName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Entries with the same moodName are equal regardless of premium or disabled flags. An entry
     * with a null name equals only itself, which matches the identity hash used below.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof MoodEntry) {
            MoodEntry other = (MoodEntry) obj;
            return moodName != null && moodName.equals(other.moodName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return moodName != null ? moodName.hashCode() : System.identityHashCode(this);
    }

    public static class MoodEntryCreator implements Creator<MoodEntry> {
        @Override
        public MoodEntry createFromParcel(Parcel in) {
            return new MoodEntry(in);
        }

        @Override
        public MoodEntry[] newArray(int size) {
            return new MoodEntry[size];
        }
    }
}
