/*
 * Describes one sticker, or a pack label row, by its name and flags, and finds its image.
 * getLocalRes picks the first source present: a drawable named after the sticker, an asset under
 * material/, or a downloaded file in app storage. If none exists, the display and load methods use
 * a URL built from the name, and the display methods ask ResourceMDManager to download the file.
 * Names are rewritten from the "sticker_" form to "sticker_md_" before lookups. The class is
 * Parcelable, and equality rests on the name alone.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;

import app.util.AssetListCache;
import app.util.UiUtils;
import app.util.BitmapManager;
import app.util.FileExistenceCache;
import app.util.ViewUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class StickerEntry extends StickerTextEntry implements Parcelable {

    /**
     * Kinds of entry. The label constructor sets TYPE_LABEL; every other entry starts as
     * TYPE_DECORATION.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_DECORATION = 2;
    public static final int TYPE_FEEDBACK = 3;
    public static final int TYPE_SPACE_BTN = 4;

    /**
     * Neither parceled nor copied by the copy constructor, so it is null in both kinds of copy.
     */
    public String uri;
    public int type = TYPE_DECORATION;
    public boolean stickerPremium;
    public String stickerName;
    public String packLabel;
    public long firstShowTime;
    public boolean newSticker;

    public StickerEntry() {}

    public StickerEntry(String packLabel) {
        this.packLabel = packLabel;
        this.type = TYPE_LABEL;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    public StickerEntry(Parcel in) {
        type = in.readInt();
        stickerPremium = in.readByte() != 0;
        stickerName = in.readString();
        convertStickerOldName();
        packLabel = in.readString();
        firstShowTime = in.readLong();
        newSticker = in.readByte() != 0;
    }

    /**
     * Copies the same fields that the parcel carries and normalizes the name.
     */
    public StickerEntry(StickerEntry entry) {
        type = entry.type;
        stickerPremium = entry.stickerPremium;
        stickerName = entry.stickerName;
        convertStickerOldName();
        packLabel = entry.packLabel;
        firstShowTime = entry.firstShowTime;
        newSticker = entry.newSticker;
    }



    /**
     * A folder under the diary "default" subdirectory, created on first access. The sync loaders
     * use it as their second fallback location.
     */
    public static File getDiaryStickerDir() {
        File dir = MoodEntry.getDiarySubDir("default", "stickers");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Accepts only names with at least three underscore-separated parts, the first being
     * "sticker", and returns the name plus ".webp". For example, "sticker_md_cat" splits into
     * [sticker, md, cat] and gives "sticker_md_cat.webp". "sticker_md" has two parts and
     * "sticker_md__x" has a blank third part, so both give null. Both branches return the same
     * form.
     */
    public static String buildThumbUrl(String name) {
        String[] split = name != null ? name.split("_") : null;
        if (split != null && split.length >= 3 && "sticker".equals(split[0])) {
            if ("cover".equals(split[2])) {
                return split.length < 3 ? null : name + ".webp";
            } else {
                return (UiUtils.isNullOrBlank(split[2])) ? null :
                        name + ".webp";
            }
        }
        return null;
    }

    /**
     * Same rules and result as buildThumbUrl.
     */
    public static String buildStickerUrl(String name) {
        String[] split = name != null ? name.split("_") : null;
        if (split != null && split.length >= 3 && "sticker".equals(split[0])) {
            if ("cover".equals(split[2])) {
                return split.length < 3 ? null : name + ".webp";
            } else {
                return UiUtils.isNullOrBlank(split[2]) ? null :
                        name + ".webp";
            }
        }
        return null;
    }



    /**
     * Downloaded stickers live in stickers/resource under the app's files dir. The existence check
     * goes through FileExistenceCache before the folders are created.
     */
    public static File getStickerDir() {
        File stickerDir = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/stickers/resource");
        if (!FileExistenceCache.exists(stickerDir)) {
            stickerDir.mkdirs();
        }
        return stickerDir;
    }

    /**
     * A sibling folder, stickers/resourceTemp, which getStickerTempFile points into.
     */
    public static File getStickerTempDir() {
        File stickerDir = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/stickers/resourceTemp");
        if (!FileExistenceCache.exists(stickerDir)) {
            stickerDir.mkdirs();
        }
        return stickerDir;
    }

    /**
     * A null name counts as in-app. Otherwise it returns true for a drawable of that name or a
     * bundled asset with a .webp or .png extension. Unlike in getLocalRes, downloaded files do not
     * count.
     */
    public boolean isInAppRes() {
        if (stickerName == null) {
            return true;
        }
        convertStickerOldName();
        if (MvpMDApp.getInstance().getResources().getIdentifier(
                stickerName, "drawable", MvpMDApp.getInstance().getPackageName()) != 0
                || AssetListCache.getInstance().hasMaterial(getStickerFileName())) {
            return true;
        }
        if (AssetListCache.getInstance().hasMaterial(stickerName +".png")) {
            return true;
        }
        return false;
    }

    /**
     * Starts a Glide bitmap load and keeps no result. The listeners return false, so Glide handles
     * success and failure as usual. Local sources use full disk caching and the remote URL uses
     * none.
     */
    public void getImageBitmap() {


        Object resObj = getLocalRes(MvpMDApp.getInstance());
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(resObj);
            builder.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }).submit();
        } else {
            String url = getStickerUrl();
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(url);
            builder.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }).submit();
            // A missing downloaded file triggers a download, so later calls can find the sticker
            // locally.
            if (!FileExistenceCache.exists(getStickerFile())) {
                ResourceMDManager.getInstance().downloadSticker(this);
            }
        }
    }


    /**
     * Chooses the source the same way as getImageBitmap but hands the outcome to the caller's
     * listener. No download is triggered here.
     */
    public void loadBitmapAsync(RequestListener<Bitmap> callback) {
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        RequestBuilder<Bitmap> builder;
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            builder = requestManager.asBitmap();
            builder.load(resObj);
        } else {
            String url = getStickerUrl();
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
            builder = requestManager.asBitmap();
            builder.load(url);
        }
        builder.listener(callback);
        builder.submit();
    }

    /**
     * Blocks the calling thread until Glide decodes the local source. If there is none, or the
     * load fails or is interrupted, it falls back to BitmapManager with the name and two candidate
     * files, the downloaded one and the diary copy.
     */
    public Bitmap loadBitmapSync() {
        convertStickerOldName();
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(resObj);
            try {
                return builder.submit().get();
            } catch (ExecutionException | InterruptedException ex) {
            }
        }
        return BitmapManager.getInstance().loadResourceOrFile(MvpMDApp.getInstance(), stickerName,
                        new File[]{getStickerFile(), getDiaryStickerFile()});
    }

    /**
     * Like loadBitmapSync(), but Glide decodes at the given size and prefers ARGB_8888.
     */
    public Bitmap loadBitmapSync(int destWidth, int destHeight) {
        convertStickerOldName();
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_ARGB_8888));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(resObj);
            try {
                return builder.submit(destWidth, destHeight).get();
            } catch (ExecutionException | InterruptedException ex) {
            }
        }
        return BitmapManager.getInstance().loadResourceOrFile(MvpMDApp.getInstance(), stickerName,
                new File[]{getStickerFile(), getDiaryStickerFile()});
    }


    public String getPackLabel() {
        return packLabel;
    }

    public File getStickerFile() {
        return new File(getStickerDir(), getStickerFileName());
    }

    public File getDiaryStickerFile() {
        return new File(getDiaryStickerDir(), getStickerFileName());
    }

    public File getStickerTempFile() {
        return new File(getStickerTempDir(), getStickerFileName());
    }

    /**
     * Normalizes first, so the name "sticker_cat" yields "sticker_md_cat.webp". The same file name
     * is used in all three storage folders.
     */
    public String getStickerFileName() {
        convertStickerOldName();
        return stickerName + ".webp";
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getStickerUrl() {
        convertStickerOldName();
        return buildStickerUrl(stickerName);
    }

    public String getStickerThumbUrl() {
        convertStickerOldName();
        return buildThumbUrl(stickerName);
    }

    public boolean isStickerPremium() {
        return stickerPremium;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public boolean isNewSticker() {
        return newSticker;
    }

    public int getType() {
        return type;
    }

    public void setStickerPremium(boolean stickerPremium) {
        this.stickerPremium = stickerPremium;
    }

    /**
     * Normalizes on set, so later lookups see the converted form.
     */
    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
        convertStickerOldName();
    }

    /**
     * Rewrites every "sticker_" to "sticker_md_" unless "md_" already appears anywhere in the
     * name. For example, "sticker_cat_01" becomes "sticker_md_cat_01", while "sticker_md_cat_01"
     * stays as it is. A null name is left alone.
     */
    private void convertStickerOldName() {
        if (stickerName != null && !stickerName.contains("md_")) {
            stickerName = stickerName.replace("sticker_","sticker_md_");
        }
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public void setNewSticker(boolean newSticker) {
        this.newSticker = newSticker;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Loads the full sticker into the view. For a remote URL no disk cache is used, and a download
     * is requested when the file is not yet stored, so a later call finds it locally.
     */
    public void showInImageView(ImageView imageView) {
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(resObj);
            builder.into(imageView);
        } else {
            String url = getStickerUrl();
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(url);
            builder.into(imageView);
            if (!FileExistenceCache.exists(getStickerFile())) {
                ResourceMDManager.getInstance().downloadSticker(this);
            }
        }
    }

    /**
     * Thumbnail form: the local source if there is one, else the thumbnail URL with no disk cache.
     * No download is requested here.
     */
    public void showThumbInImageView(ImageView imageView) {
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
        if (resObj == null) {
            resObj = getStickerThumbUrl();
            cacheStrategy = DiskCacheStrategy.NONE;
        }
        // 56dp is converted to pixels, so the square thumbnail size follows screen density.
        int w = ViewUtils.dpToPxInt(56);
        RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
        RequestBuilder<Drawable> builder = requestManager.asDrawable()
                .apply(new RequestOptions().diskCacheStrategy(cacheStrategy).override(w, w));
        builder.load(resObj);
        builder.into(imageView);
    }

    /**
     * For a local source, Target.SIZE_ORIGINAL asks Glide to decode at the image's own size
     * instead of the view's. The remote branch behaves like showInImageView.
     */
    public void showInImageViewInit(ImageView imageView) {
        Object resObj = getLocalRes(MvpMDApp.getInstance());
        if (resObj != null) {
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            RequestBuilder<Bitmap> builder = requestManager.asBitmap()
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL));
            builder.load(resObj);
            builder.into(imageView);
        } else {
            String url = getStickerUrl();
            RequestManager requestManager = Glide.with(MvpMDApp.getInstance());
            requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(url);
            builder.into(imageView);
            if (!FileExistenceCache.exists(getStickerFile())) {
                ResourceMDManager.getInstance().downloadSticker(this);
            }
        }
    }

    /**
     * Android looks up this static field by name to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator<StickerEntry> CREATOR = new StickerCreator();

    public static class StickerCreator implements Parcelable.Creator<StickerEntry> {
        @Override
        public StickerEntry createFromParcel(Parcel in) {
            return new StickerEntry(in);
        }

        @Override
        public StickerEntry[] newArray(int size) {
            return new StickerEntry[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeInt(type);
        dest.writeByte((byte) (stickerPremium ? 1 : 0));
        dest.writeString(stickerName);
        dest.writeString(packLabel);
        dest.writeLong(firstShowTime);
        dest.writeByte((byte) (newSticker ? 1 : 0));
    }

    @Override
    public String toString() {
        convertStickerOldName();
        return "StickerEntry{" +
                "type=" + type +
                ", stickerPremium=" + stickerPremium +
                ", stickerName='" + stickerName + '\'' +
                ", packLabel='" + packLabel + '\'' +
                ", firstShowTime=" + firstShowTime +
                ", newSticker=" + newSticker +
                '}';
    }

    /**
     * Returns an Integer resource id, an asset URI string or a File, each a model Glide can load;
     * null means nothing is stored locally. The order matters: a drawable wins over an asset,
     * which wins over a downloaded file.
     */
    public Object getLocalRes(Context context) {
        convertStickerOldName();
        int resId = context.getResources().getIdentifier(stickerName,
                "drawable", context.getPackageName());
        if (resId != 0) {
            return resId;
        } else if (AssetListCache.getInstance().hasMaterial(stickerName +".webp")) {
            // Glide reads this URI scheme from the APK's assets folder.
            return "file:///android_asset/material/" + stickerName +".webp";
        } else {
            File file = getStickerFile();
            if (FileExistenceCache.exists(file)) {
                return file;
            } else {
                return null;
            }
        }
    }

    /**
     * Two entries are equal when their non-null names match; type, pack label and flags are
     * ignored. Two entries with null names are equal only if they are the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StickerEntry)) {
            return false;
        }
        if (stickerName != null && stickerName.equals(((StickerEntry)obj).stickerName)) {
            return true;
        }
        return false;
    }
}
