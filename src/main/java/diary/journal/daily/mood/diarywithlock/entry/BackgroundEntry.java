/*
 * Describes one background image by its identify key, with premium, header, first-show time and
 * tile data, and resolves where its files live: bundled drawable or asset, downloaded resource
 * folder, or the default diary's backgrounds folder. isInLocal checks the bundled sources first,
 * then requires both the main and header files when hasHeader is set. Images load asynchronously
 * through Glide or BitmapManager, with results reported to a listener. The class is Parcelable,
 * writing and reading its fields in one fixed order, and equality and hashing depend only on
 * identify.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.util.AssetListCache;
import app.util.BitmapManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BackgroundEntry implements Parcelable {
    /**
     * Key from which every file name, asset name and resource lookup is derived.
     */
    public String identify;
    public boolean premium;
    public boolean hasHeader;
    public long firstShowTime;

    public String tileMode;
    public String packUrl;
    public String name;

    /**
     * Creates the folder if it does not exist before returning it.
     */
    public static File getBackgroundDir() {
        File dir = MoodEntry.getDiarySubDir("default", "backgrounds");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public BackgroundEntry() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: identify, two flag bytes, firstShowTime,
     * tileMode, packUrl, name.
     */
    public BackgroundEntry(Parcel in) {
        identify = in.readString();
        premium = in.readByte() != 0;
        hasHeader = in.readByte() != 0;
        firstShowTime = in.readLong();
        tileMode = in.readString();
        packUrl = in.readString();
        name = in.readString();
    }

    /**
     * Copies each field; the strings are shared, which is harmless because they are immutable.
     */
    public BackgroundEntry(BackgroundEntry entry) {
        identify = entry.identify;
        premium= entry.premium;
        hasHeader = entry.hasHeader;
        firstShowTime = entry.firstShowTime;
        tileMode = entry.tileMode;
        packUrl = entry.packUrl;
        name = entry.name;
    }

    public static final Creator<BackgroundEntry> CREATOR = new BackgroundEntryCreator();

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getTileMode() {
        return tileMode;
    }

    public void setTileMode(String tileMode) {
        this.tileMode = tileMode;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBuildInApp() {
        // getIdentifier returns 0 when no drawable has that name, so a nonzero id means it is
        // bundled as a resource; otherwise the asset list is checked for the .webp name and then
        // the .png name.
        int identifier = MvpMDApp.getInstance().getResources().getIdentifier(identify,
                "drawable", MvpMDApp.getInstance().getPackageName());
        ResourceMDManager.doNothing(identify + " getLocalDrawableId " + identifier);
        return identifier != 0
                || AssetListCache.getInstance().hasMaterial(this.getBgFileName())
                || AssetListCache.getInstance().hasMaterial(identify + ".png");
    }

    public boolean isInLocal() {
        if (isBuildInApp()) {
            return true;
        }
        // With a header, both the header file and the main file must exist; either one alone
        // counts as not local.
        if (hasHeader) {
            return getHeaderFile().exists() && getBackgroundFile().exists();
        }
        return getBackgroundFile().exists();
    }

    /**
     * Returns an asset URI that Glide can load only when the .webp is listed in the material
     * assets, else null.
     */
    private Object getLocalRes(String identify) {
        boolean isAsset = AssetListCache.getInstance().hasMaterial(identify + ".webp");
        if (isAsset) {
            return "file:///android_asset/material/" + identify + ".webp";
        } else {
            return null;
        }
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Example: identify "sky" gives "sky.webp" here and "sky_header.webp" for the header.
     */
    public String getBgFileName() {
        return identify + ".webp";
    }

    public String getBgHeaderFileName() {
        return identify + "_header" + ".webp";
    }

    /**
     * The same file name is resolved in the resource folder here and in the diary backgrounds
     * folder by getDiaryBackgroundFile.
     */
    public File getBackgroundFile() {
        return new File(ResourceDrawBgMDManager.getResourceDir(), getBgFileName());
    }

    public File getHeaderFile() {
        return new File(ResourceDrawBgMDManager.getResourceDir(), getBgHeaderFileName());
    }

    public File getDiaryBackgroundFile() {
        return new File(getBackgroundDir(), getBgFileName());
    }

    public void showCoverInView(ImageView imageView) {
        // Only covers bundled as assets are shown; otherwise the view is left unchanged.
        Object localRes = getLocalRes(this.identify + "_cover");
        if (localRes != null) {
            RequestManager glide = Glide.with(MvpMDApp.getInstance());
            // These options become defaults on the app-wide request manager, so they also apply to
            // its later requests.
            glide.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Bitmap> builder = glide.asBitmap();
            builder.load(localRes);
            builder.into(imageView);
        }
    }

    public void loadBitmap(RequestListener<Bitmap> bitmapResourceCallback) {
        BitmapManager.getInstance().loadImage(MvpMDApp.getInstance(), identify, null, null, bitmapResourceCallback);
    }

    public void loadHeaderBitmap(RequestListener<Bitmap> bitmapResourceCallback) {
        // Unlike loadBitmap, which passes null, this passes the main background file in the file
        // array.
        BitmapManager.getInstance().loadImage(MvpMDApp.getInstance(), identify + "_header", new File[]{getBackgroundFile()}, null, bitmapResourceCallback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identify);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeByte((byte) (hasHeader ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeString(tileMode);
        dest.writeString(packUrl);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BackgroundEntry) {
            // With a null identify, an entry equals only itself, matching hashCode's identity
            // fallback.
            if (identify != null) {
                return identify.equals(((BackgroundEntry) obj).identify);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return identify != null ? identify.hashCode() : System.identityHashCode(this);
    }

    public static class BackgroundEntryCreator implements Creator<BackgroundEntry> {
        @Override
        public BackgroundEntry createFromParcel(Parcel source) {
            return new BackgroundEntry(source);
        }

        @Override
        public BackgroundEntry[] newArray(int size) {
            return new BackgroundEntry[size];
        }
    }
}
