/*
 * Holds one sticker pack's metadata, its download and display state, and its list of StickerEntry
 * items, and lets the pack travel between Android components as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The copy
 * constructor builds a new sticker list and a new AppCondition, while the all-arguments
 * constructor keeps the caller's objects. The cover helpers first normalize the cover name. They
 * then look for the cover in bundled assets, then in the downloaded cover directory, and otherwise
 * fall back to a remote URL before handing the source to Glide. Equality uses only packId,
 * ignoring case.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.utils.AppCondition;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AssetListCache;
import app.util.FileExistenceCache;
import app.util.UiUtils;
import app.util.ViewUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 *  贴纸包，包含一组贴纸
 */
public class StickerPackage implements Parcelable {

    /**
     * Values stored in status; nothing in this class branches on them.
     */
    public static final int STATUS_ADDED = 0;
    public static final int STATUS_DELETE = 1;

    /**
     * Boxed so it can be null; writeValue and readValue carry that null through a Parcel.
     */
    public Long id;
    public String packId;
    public String packLabel;
    public String packDesc;
    public String packCover;
    /**
     * Passed with packId to StickerPackManager.packZipUrl to build the full download URL.
     */
    public String packZip;//url
    public String packSize;

    public boolean packPremium;//付费

    public String packCreateTime;
    public String packUpdateTime;

    public String packInvalidate;//包失效时间

    /**
     * Gates the new-decoration half of isPackUpdateAndNoShow.
     */
    public boolean downloaded;
    public int status;//0添加   1删除
    public List<StickerEntry> stickerList;
    public AppCondition stickerExtra;

    public boolean newPack;  //新贴纸包标志
    /**
     * Zero is treated as "not yet shown" by isPackUpdateAndNoShow and hasNewDecorationAndNoShow.
     */
    public long firstShowTime;

    /**
     * Parceled and copied, but the all-arguments constructor leaves it and progress at false and
     * 0.
     */
    public boolean downloading; // true - 下载中
    public int progress;

    public StickerPackage() {
    }

    /**
     * Reads each field in the same order writeToParcel writes it; adding or reordering a field on
     * one side only shifts every later read. Booleans come back as nonzero bytes, and a list
     * written as null comes back null from createTypedArrayList.
     */
    public StickerPackage(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        packId = in.readString();
        packLabel = in.readString();
        packDesc = in.readString();
        packCover = in.readString();
        packZip = in.readString();
        packSize = in.readString();
        packPremium = in.readByte() != 0;
        packCreateTime = in.readString();
        packUpdateTime = in.readString();
        packInvalidate = in.readString();
        downloaded = in.readByte() != 0;
        status = in.readInt();
        stickerList = in.createTypedArrayList(StickerEntry.CREATOR);
        stickerExtra = in.readParcelable(AppCondition.class.getClassLoader());
        newPack = in.readByte() != 0;
        firstShowTime = in.readLong();
        downloading = in.readByte() != 0;
        progress = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<StickerPackage> CREATOR = new StickerPackageCreator();

    /**
     * Copies a pack so that adding or removing entries in the copy's list leaves the source list
     * alone. Each StickerEntry and the AppCondition go through their own copy constructors, while
     * strings and primitives are assigned directly.
     */
    public StickerPackage(StickerPackage in) {
        id = in.id;
        packId = in.packId;
        packLabel = in.packLabel;
        packDesc = in.packDesc;
        packCover = in.packCover;
        packZip = in.packZip;
        packSize = in.packSize;
        packPremium = in.packPremium;
        packCreateTime = in.packCreateTime;
        packUpdateTime = in.packUpdateTime;
        packInvalidate = in.packInvalidate;
        downloaded = in.downloaded;
        status = in.status;

        // A null stickerExtra stays null in the copy.
        AppCondition temp = in.stickerExtra;
        if (temp != null) {
            stickerExtra = new AppCondition(temp);
        }

        List<StickerEntry> inList = in.stickerList;
        if (inList != null) {
            List<StickerEntry> outList = new ArrayList<>();
            for (StickerEntry sticker : inList) {
                outList.add(new StickerEntry(sticker));
            }
            stickerList = outList;
        } else {
            // A missing list becomes empty here, so the iterating methods work on the copy; the
            // other constructors do not do this.
            stickerList = new ArrayList<>();
        }

        newPack = in.newPack;
        firstShowTime = in.firstShowTime;
        downloading = in.downloading;
        progress = in.progress;
    }

    /**
     * Keeps stickerList and stickerExtra by reference, so later changes to the caller's list show
     * up in this pack.
     */
    public StickerPackage(Long id, String packId,
                          String packLabel, String packDesc,
                          String packCover,
                          String packZip, String packSize,
                          boolean packPremium,
                          String packCreateTime, String packUpdateTime,
                          String packInvalidate, boolean downloaded, int status,
                          List<StickerEntry> stickerList,
                          AppCondition stickerExtra,

                          boolean newPack,
                          long firstShowTime
                          ) {
        this.id = id;
        this.packId = packId;
        this.packLabel = packLabel;
        this.packDesc = packDesc;
        this.packCover = packCover;
        this.packZip = packZip;
        this.packSize = packSize;
        this.packPremium = packPremium;
        this.packCreateTime = packCreateTime;
        this.packUpdateTime = packUpdateTime;
        this.packInvalidate = packInvalidate;
        this.downloaded = downloaded;
        this.status = status;
        this.stickerList = stickerList;
        this.stickerExtra = stickerExtra;
        this.newPack = newPack;
        this.firstShowTime = firstShowTime;
    }

    /**
     * stickerList stays null until setStickerList is called, and the methods that iterate it
     * expect a non-null list.
     */
    public StickerPackage(String packId) {
        this.packId = packId;
    }

    public String getPackId() {
        return packId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackLabel() {
        return packLabel;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public AppCondition getStickerExtra() {
        return stickerExtra;
    }

    public void setStickerExtra(AppCondition stickerExtra) {
        this.stickerExtra = stickerExtra;
    }

    public List<StickerEntry> getStickerList() {
        return stickerList;
    }

    public void setStickerList(List<StickerEntry> stickerList) {
        this.stickerList = stickerList;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public String getPackCover() {
        return packCover;
    }

    /**
     * Normalizes packCover in place and returns it. If it does not contain "md_", every "sticker_"
     * becomes "sticker_md_", so "sticker_cat" becomes "sticker_md_cat", while "sticker_md_cat" is
     * left as is. A null or blank cover falls back to "sticker_cover_" plus packId, for example
     * "sticker_cover_p1" for pack "p1".
     */
    public String getCompleteCover() {
        if (!UiUtils.isNullOrBlank(packCover)){
            if (!packCover.contains("md_")){
                packCover = packCover.replace("sticker_","sticker_md_");
            }
            return packCover;
        }

        return "sticker_cover_"+packId;
    }

    /**
     * Applies the same "sticker_md_" rewrite as getCompleteCover at set time; the argument must be
     * non-null because contains is called on it directly.
     */
    public void setPackCover(String packCover) {
        this.packCover = packCover;
        if (!this.packCover.contains("md_")) {
            this.packCover = this.packCover.replace("sticker_", "sticker_md_");
        }
    }

    public String getPackZip() {
        return packZip;
    }

    public void setPackZip(String packZip) {
        this.packZip = packZip;
    }

    public String getPackSize() {
        return packSize;
    }

    public void setPackSize(String packSize) {
        this.packSize = packSize;
    }

    public boolean getPackPremium() {
        return packPremium;
    }

    public boolean isPackPremium() {
        return packPremium;
    }

    public void setPackPremium(boolean packPremium) {
        this.packPremium = packPremium;
    }

    public String getPackCreateTime() {
        return packCreateTime;
    }

    public void setPackCreateTime(String packCreateTime) {
        this.packCreateTime = packCreateTime;
    }

    public String getPackUpdateTime() {
        return packUpdateTime;
    }

    public void setPackUpdateTime(String packUpdateTime) {
        this.packUpdateTime = packUpdateTime;
    }

    public String getPackInvalidate() {
        return packInvalidate;
    }

    public void setPackInvalidate(String packInvalidate) {
        this.packInvalidate = packInvalidate;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getNewPack() {
        return newPack;
    }

    public boolean isNewPack() {
        return newPack;
    }

    public void setNewPack(boolean newPack) {
        this.newPack = newPack;
    }


    /**
     * Returns the entries usable now: those built into the app's resources, or those whose file
     * FileExistenceCache reports as present. Each missing entry is passed to
     * ResourceMDManager.downloadSticker and left out, so every call requests all still-missing
     * entries again. Once a file exists, the entry appears on a later call.
     */
    public List<StickerEntry> getDownloadedStickerList() {
        List<StickerEntry> entryList = new ArrayList<>();
        for (StickerEntry sticker : stickerList) {
            File stickerFile = sticker.getStickerFile();

            boolean hasDownload = sticker.isInAppRes() || FileExistenceCache.exists(stickerFile);
            if (!hasDownload) {
                ResourceMDManager.getInstance().downloadSticker(sticker);
            } else {
                entryList.add(sticker);
            }
        }
        return entryList;
    }

    /**
     * Looks only at entries of type 2, and the answer comes from the first new one. It returns
     * true if that entry's firstShowTime is 0; otherwise the loop breaks and returns false.
     * Example: type 2 entries [old, new shown at 500, new unshown] give false, because the second
     * entry stops the scan.
     */
    public boolean hasNewDecorationAndNoShow(){
        for (StickerEntry sticker: getStickerList()) {
            if (sticker.getType() != 2){
            continue;
        }

        if (sticker.isNewSticker()){
            if (sticker.getFirstShowTime() == 0l) {
                return true;
            }else {
                break;
            }
        }
    }

        return false;
    }
    public boolean isPackUpdateAndNoShow(){//需要显示小红点
        // The second half runs hasNewDecorationAndNoShow before checking isDownloaded, so the list
        // is scanned even for packs that are not downloaded.
        return (isNewPack() && getFirstShowTime() == 0) || (hasNewDecorationAndNoShow() && isDownloaded());
    }

    public String getCompletePackCoverUrl() {
        // Uses the packCover field as it currently stands, which is the normalized name only if
        // getCompleteCover or setPackCover has already rewritten it.
        return StickerPackManager.coverUrl(packId, packCover);
    }

    public String getCompletePackUrl() {
        return StickerPackManager.packZipUrl(packId, packZip);
    }

    public File getCoverFile() {
        // The file name is the normalized cover name plus ".webp", for example
        // "sticker_md_cat.webp" in the cover directory.
        return new File(StickerPackManager.getCoverDir(), getCompleteCover() + ".webp");
    }

    public File getCoverTempFile(){
        // Same name as getCoverFile, but under StickerPackManager's temporary cover directory.
        return new File(StickerPackManager.getCoverTempDir(), getCompleteCover() + ".webp");
    }

    public boolean isDownloading(){
        return downloading;
    }
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     *
     * @return 优先返回 assets 中的封面地址，其次是已下载的封面文件，都不存在时返回 null
     */
    private Object getLocalRes() {
        // The asset hit returns an android_asset URI string and the file hit returns a File. The
        // Object return type lets both go straight into Glide's load.
        String coverName = getCompleteCover();
        if (AssetListCache.getInstance().hasMaterial(coverName + ".webp")) {
            return "file:///android_asset/material/" + coverName + ".webp";
        } else {
            File coverFile = getCoverFile();
            if (FileExistenceCache.exists(coverFile)) {
                return coverFile;
            }
        }
        return null;
    }

    /**
     * A local cover loads with DiskCacheStrategy.ALL, and the remote cover URL with DiskCacheStrategy.NONE when no local copy
     * exists. The result is a 56 dp square delivered to resCallback.
     */
    public void loadCoverBitmap(RequestListener<Bitmap> resCallback){

        // The application context keeps the request from being tied to any activity's lifecycle.
        MvpMDApp app = MvpMDApp.getInstance();

        Object localRes = getLocalRes();
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
        if (localRes == null) {
            localRes = getCompletePackCoverUrl();
            cacheStrategy = DiskCacheStrategy.NONE;
        }

        // The override decodes the cover to a square of this size converted to pixels; for
        // example, a density factor of 3 gives 168 by 168.
        int dimenOutDp = 56;
        int dimenOutPx = ViewUtils.dpToPxInt(dimenOutDp);
        RequestManager glideMgr = Glide.with(app);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(cacheStrategy)
                .override(dimenOutPx, dimenOutPx);

        RequestBuilder<Bitmap> requestBuilder = glideMgr.asBitmap().apply(options);
        requestBuilder.load(localRes);
        requestBuilder.listener(resCallback);
        // Loads asynchronously and discards the returned future, so the bitmap or a failure
        // reaches the caller only through resCallback.
        requestBuilder.submit();
    }

    /**
     * Chooses the source and cache strategy the same way as loadCoverBitmap, but decodes a
     * Drawable and binds it to the view. Glide's into replaces any earlier request on the same
     * ImageView.
     */
    public void showCoverInView(ImageView imageView){

        MvpMDApp app = MvpMDApp.getInstance();

        Object localRes = getLocalRes();
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
        if (localRes == null) {
            localRes = getCompletePackCoverUrl();
            cacheStrategy = DiskCacheStrategy.NONE;
        }

        int dimenOutDp = 56;
        int dimenOutPx = ViewUtils.dpToPxInt(dimenOutDp);

        RequestManager glideMgr = Glide.with(app);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(cacheStrategy)
                .override(dimenOutPx, dimenOutPx);

        RequestBuilder<Drawable> requestBuilder = glideMgr.asDrawable().apply(options);
        requestBuilder.load(localRes);
        requestBuilder.into(imageView);
    }

    @Override
    public String toString() {
        // Leaves out stickerList, so the output stays short for large packs.
        return "StickerPackage{" +
                "id=" + id +
                ", packId='" + packId + '\'' +
                ", packLabel='" + packLabel + '\'' +
                ", packDesc='" + packDesc + '\'' +
                ", packCover='" + packCover + '\'' +
                ", packZip='" + packZip + '\'' +
                ", packSize='" + packSize + '\'' +
                ", packPremium=" + packPremium +
                ", packCreateTime='" + packCreateTime + '\'' +
                ", packUpdateTime='" + packUpdateTime + '\'' +
                ", packInvalidate='" + packInvalidate + '\'' +
                ", downloaded=" + downloaded +
                ", status=" + status +
                ", stickerExtra=" + stickerExtra +
                ", newPack=" + newPack +
                ", firstShowTime=" + firstShowTime +
                ", downloading=" + downloading +
                ", progress=" + progress +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only packId, ignoring case, so "Pack1" and "pack1" are equal even when their
        // download state or other fields differ. A null packId is equal only to the same
        // reference.
        if (obj == this) {
            return true;
        }
        if (obj instanceof StickerPackage && packId != null && packId.equalsIgnoreCase(((StickerPackage) obj).packId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Must agree with the case-insensitive equals for HashMap and HashSet use, so it hashes
        // packId through UiUtils.hashIgnoreCase.
        return UiUtils.hashIgnoreCase(packId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeValue(id);
        dest.writeString(packId);
        dest.writeString(packLabel);
        dest.writeString(packDesc);
        dest.writeString(packCover);
        dest.writeString(packZip);
        dest.writeString(packSize);
        dest.writeByte((byte) (packPremium ? 1 : 0));
        dest.writeString(packCreateTime);
        dest.writeString(packUpdateTime);
        dest.writeString(packInvalidate);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeInt(status);
        // Each entry is written through StickerEntry's own writeToParcel, and a null list is read
        // back as null.
        dest.writeTypedList(stickerList);
        // Writes the concrete class name with the object, so readParcelable can find it through
        // AppCondition's class loader.
        dest.writeParcelable(stickerExtra, flags);
        dest.writeByte((byte) (newPack ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeInt(progress);
    }

    /**
     * Android calls createFromParcel to rebuild a pack, and calls newArray when unparceling arrays
     * of packs.
     */
    public static class StickerPackageCreator implements Creator<StickerPackage> {

        @Override
        public StickerPackage createFromParcel(Parcel source) {
            return new StickerPackage(source);
        }

        @Override
        public StickerPackage[] newArray(int size) {
            return new StickerPackage[size];
        }

    }
}
