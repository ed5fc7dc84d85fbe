/*
 * Models one background theme, bundled or downloaded: its identity, premium and download state,
 * country and language lists, and the base names of its cover, header, tile, footer and
 * footer-float images. URLs and file paths come from ResourceBgMDManager, built from identify plus
 * an image name, and .webp files sit in a resource directory and a temp directory. The show*InView
 * and load*Bitmap methods find an image by name in the same order: a bundled asset under
 * material/, then a drawable resource for color_bg names, then a downloaded file. The display path
 * then falls back to the remote URL and a download request. Several methods rewrite the stored
 * name fields in place, and Parcel writing and reading depend on one shared field order.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import app.util.AssetListCache;
import app.util.UiUtils;
import app.util.BitmapManager;
import app.util.FileExistenceCache;
import app.util.ViewUtils;

import app.export.AnalyticsLogger;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Equality and hashing use identify alone. Two entries with the same identify but different names
 * or state therefore count as the same key in sets and maps.
 */
public class BackgroundEntryNew implements Parcelable {
    private Long id;
    private String identify;
    private boolean premium;
    private long firstShowTime;
    private String coverUrl;
    private String packUrl;
    private String name;
    private String coverName;
    private String headerName;
    private String tileName;
    private String footerName;
    private String footerFloatName;

    private boolean light;
    private boolean newBg;
    private boolean downloaded;
    private String  invalidateTime;
    private boolean localRes; //是否是本地背景
    private boolean downloading;
    /**
     * Only stored, copied and parceled here; no range is enforced on it.
     */
    private int progress;
    /**
     * The four lists are held by reference, because the setters and the copy constructor store the
     * given list without copying it.
     */
    private List<String> filterCountry;
    private List<String> selectedCountry;
    private List<String> filterLan;
    private List<String> selectedLan;

    public BackgroundEntryNew(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id first, as a nullable Long
     * through readValue, then localRes, and so on. Changing either side alone shifts every later
     * field. readFromParcel repeats the same sequence.
     */
    public BackgroundEntryNew(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        localRes = in.readByte() != 0;
        identify = in.readString();
        premium = in.readByte() != 0;
        firstShowTime = in.readLong();
        coverUrl = in.readString();
        packUrl = in.readString();
        name = in.readString();
        coverName = in.readString();
        headerName = in.readString();
        tileName = in.readString();
        footerName = in.readString();
        footerFloatName = in.readString();
        light = in.readByte() != 0;
        newBg = in.readByte() != 0;
        downloaded = in.readByte() != 0;
        invalidateTime = in.readString();
        downloading = in.readByte() != 0;
        progress = in.readInt();
        filterCountry = in.createStringArrayList();
        selectedCountry = in.createStringArrayList();
        filterLan = in.createStringArrayList();
        selectedLan = in.createStringArrayList();
    }
    
    /**
     * Copies every field, but the four List fields are shared with ben. A change made to a list
     * through one object shows in the other.
     */
    public BackgroundEntryNew(BackgroundEntryNew ben) {
        this.id = ben.id;
        this.identify = ben.identify;
        this.premium= ben.premium;
        this.firstShowTime = ben.firstShowTime;
        this.coverUrl = ben.coverUrl;
        this.packUrl = ben.packUrl;
        this.name = ben.name;

        this.coverName = ben.coverName;
        this.headerName = ben.headerName;
        this.tileName = ben.tileName;
        this.footerName = ben.footerName;
        this.footerFloatName = ben.footerFloatName;

        this.light = ben.light;
        this.newBg = ben.newBg;
        this.downloaded = ben.downloaded;
        this.invalidateTime = ben.invalidateTime;
        this.localRes = ben.localRes;
        this.downloading = ben.downloading;
        this.progress = ben.progress;
        this.filterCountry = ben.filterCountry;
        this.selectedCountry = ben.selectedCountry;
        this.filterLan = ben.filterLan;
        this.selectedLan = ben.selectedLan;
    }

    /**
     * Positional parameters map to differently named fields: frequency goes to firstShowTime,
     * cover to coverUrl, zip to packUrl, and footName and footFloatName to footerName and
     * footerFloatName. downloading, progress and the four lists keep their defaults of false, 0
     * and null.
     */
    public BackgroundEntryNew(Long id, String identify, boolean premium, long frequency, String cover,
                                 String zip, String name, String coverName, String headerName, String tileName,
                                 String footName, String footFloatName, boolean light, boolean newBg, boolean downloaded,
                                 String invalidateTime, boolean localRes) {

        this.id = id;
        this.identify = identify;
        this.premium= premium;
        this.firstShowTime = frequency;
        this.coverUrl = cover;
        this.packUrl = zip;
        this.name = name;

        this.coverName = coverName;
        this.headerName = headerName;
        this.tileName = tileName;
        this.footerName = footName;
        this.footerFloatName = footFloatName;

        this.light = light;
        this.newBg = newBg;
        this.downloaded = downloaded;
        this.invalidateTime = invalidateTime;
        this.localRes = localRes;
    }

    /**
     * Sets only identify, which is all that equals and hashCode compare. Such an object matches a
     * full entry with the same identify, while every other field stays at its default.
     */
    public BackgroundEntryNew(String id){
        this.identify = id;
    }   

    /**
     * Built from identify, coverName and coverUrl through ResourceBgMDManager. Unlike
     * getCoverFile, this does not normalize coverName first.
     */
    public String getCompleteCoverUrl(){
        return ResourceBgMDManager.resolveCoverLocation(this.identify, this.coverName, this.coverUrl);

    }
    public String getCompleteZipUrl(){
        return ResourceBgMDManager.buildZipPath(this.identify, this.packUrl);
    }
    /**
     * The parameter shadows the name field: the path uses identify and this image name.
     * showInImageView uses it both as the remote image to display and as the download source.
     */
    public String getBgResourceUrl(String name){
        return ResourceBgMDManager.buildResourceFilePath(this.identify, name);
    }
    /**
     * Final location of a downloaded image: the resource directory plus name + ".webp".
     * getLocalRes checks this file, and showInImageView downloads into it.
     */
    public File getResourceFile(String name) {
        File dir = ResourceBgMDManager.getResourceDir();
        return new File(dir, name + ".webp");
    }
    /**
     * Same file name, but in the temp directory. It is passed to downloadFile together with the
     * final file from getResourceFile.
     */
    public File getBgTempDir(String name){
        File dir=ResourceBgMDManager.getResourceTempDir();
        return new File(dir, name + ".webp");
    }

    /**
     * Normalizes coverName in place before building the file. A name that doesn't start with
     * "color" and lacks "md_" has every "_" turned into "_md_", so "cover_7" becomes "cover_md_7"
     * and the file is cover_md_7.webp. The rewrite stays in the field, so getCoverName and
     * parceling see it afterwards. A null coverName throws NullPointerException.
     */
    public File getCoverFile(){
        File dir=ResourceBgMDManager.getResourceDir();
        if(!coverName.startsWith("color") && !coverName.contains("md_")) {
            coverName = coverName.replace("_", "_md_");
        }
        return new File(dir, coverName + ".webp");
    }

    /**
     * Same normalization as getCoverFile but in the temp directory. Whichever of the two runs
     * first leaves coverName already rewritten for the other.
     */
    public File getCoverTempFile(){
        File dir=ResourceBgMDManager.getResourceTempDir();
        if(!coverName.startsWith("color") && !coverName.contains("md_")) {
            coverName = coverName.replace("_", "_md_");
        }
        return new File(dir, coverName + ".webp");
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public void setFooterName(String footerName) {
        this.footerName = footerName;
    }

    public void setFooterFloatName(String footerFloatName) {
        this.footerFloatName = footerFloatName;
    }

    public void setPremium(boolean premium) {
        this.premium= premium;
    }

    public void setInvalidateTime(String invalidateTime){
        this.invalidateTime = invalidateTime;
    }

    /**
     * getDownloaded and isDownloaded return the same flag. The same holds for
     * getLocalRes()/isLocalRes() and getPremium()/isPremium() below.
     */
    public boolean getDownloaded(){
        return downloaded;
    }

    public boolean isDownloaded(){
        return downloaded;
    }

    public Long getId(){
        return id;
    }
    public String getIdentify(){
        return identify;
    }
    public boolean getPremium(){
        return premium;
    }
    public long getFirstShowTime(){
        return firstShowTime;
    }
    public String getName(){
        return name;
    }
    public String getCoverUrl(){
        return coverUrl;
    }
    public String getPackUrl(){
        return packUrl;
    }
    public String getCoverName(){
        return coverName;
    }

    public String getTileName() {
        return tileName;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getFooterName(){
        return footerName;
    }

    public String getFooterFloatName(){
        return footerFloatName;
    }

    public boolean getLight() {
        return light;
    }

    public boolean getNewBg(){
        return newBg;
    }

    public String getInvalidateTime(){
        return invalidateTime;
    }

    public void setId(Long id){
        this.id = id;
    }

    public void setIdentify(String identify){
        this.identify = identify;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setFirstShowTime(long time){
        this.firstShowTime = time;
    }

    public void setCoverUrl(String coverUrl){
        this.coverUrl = coverUrl;
    }

    public void setPackUrl(String packUrl){
        this.packUrl = packUrl;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setLight(boolean light){
        this.light = light;
    }

    public void setNewBg(boolean newBg){
        this.newBg = newBg;
    }

    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    /**
     * This no-argument getter returns the flag. getLocalRes(String) further down is a separate
     * lookup that returns an image source.
     */
    public boolean getLocalRes(){
        return this.localRes;
    }

    public boolean isLocalRes(){
        return this.localRes;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isNewBg() {
        return newBg;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public List<String> getFilterCountry() {
        return filterCountry;
    }

    public List<String> getSelectedCountry() {
        return selectedCountry;
    }

    public void setFilterCountry(List<String> filterCountry) {
        this.filterCountry = filterCountry;
    }

    public void setSelectedCountry(List<String> selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public List<String> getFilterLan() {
        return filterLan;
    }

    public List<String> getSelectedLan() {
        return selectedLan;
    }

    public void setFilterLan(List<String> filterLan) {
        this.filterLan = filterLan;
    }

    public void setSelectedLan(List<String> selectedLan) {
        this.selectedLan = selectedLan;
    }

    /**
     * A blank coverName clears the view. Otherwise coverName is normalized in place, as in
     * getCoverFile, and handed to showInImageView; the three methods below follow the same steps
     * on their own fields.
     */
    public void showCoverInView(ImageView imageView) {
        if (UiUtils.isBlank(this.coverName)) {
            imageView.setImageBitmap(null);
        } else {
            if(!coverName.startsWith("color") && !coverName.contains("md_")) {
                coverName = coverName.replace("_", "_md_");
            }
            showInImageView(imageView, coverName);
        }
    }

    /**
     * Rewrites headerName in place. loadHeaderBitmap does no rewriting, so it uses whichever form
     * the field holds when it is called.
     */
    public void showHeaderInView(ImageView imageView) {
        if (UiUtils.isBlank(this.headerName)) {
            imageView.setImageBitmap(null);
        } else {
            if(!headerName.startsWith("color") && !headerName.contains("md_")) {
                headerName = headerName.replace("_", "_md_");
            }
            showInImageView(imageView, headerName);
        }
    }

    /**
     * After this call footerName holds the rewritten name, which loadFooterBitmap then looks up as
     * well.
     */
    public void showFooterInView(ImageView imageView) {
        if (UiUtils.isBlank(this.footerName)) {
            imageView.setImageBitmap(null);
        } else {
            if(!footerName.startsWith("color") && !footerName.contains("md_")) {
                footerName = footerName.replace("_", "_md_");
            }
            showInImageView(imageView, footerName);
        }
    }

    /**
     * Same steps on footerFloatName, which loadFooterFloatBitmap later reads as stored.
     */
    public void showFooterFloatInView(ImageView imageView) {
        if (UiUtils.isBlank(this.footerFloatName)) {
            imageView.setImageBitmap(null);
        } else {
            if(!footerFloatName.startsWith("color") && !footerFloatName.contains("md_")) {
                footerFloatName = footerFloatName.replace("_", "_md_");
            }
            showInImageView(imageView, footerFloatName);
        }
    }

    /**
     * Local sources win. A Drawable is set directly, while an asset URI string or a File goes
     * through Glide with disk caching off. Only when getLocalRes returns null is the image loaded
     * from the remote URL with DATA caching. A download into the resource directory is then
     * requested unless FileExistenceCache already reports the file.
     */
    private void showInImageView(ImageView coverImageView , String name) {
        Context context = MvpMDApp.getInstance();
        Object path = getLocalRes(name);
        if (path != null) {
            if (path instanceof Drawable) {
                coverImageView.setImageDrawable((Drawable) path);
            } else {
                RequestManager requestManager = Glide.with(context);
                // applyDefaultRequestOptions sets the default options of the manager from
                // Glide.with(context), which apply to the loads that manager starts afterwards.
                requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
                RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
                requestBuilder.load(path);
                requestBuilder.into(coverImageView);
            }
            return;
        }

        // 没有在本地找到，则到服务端下载
        RequestManager requestManager = Glide.with(context);
        // DATA caches the unmodified fetched data on disk, unlike the NONE used above for local
        // sources.
        requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA));
        RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap();
        String url = getBgResourceUrl(name);
        requestBuilder.load(url);
        requestBuilder.into(coverImageView);

        // 后台自动下载到本地
        File file = getResourceFile(name);
        // Checks the final file rather than the temp file, so an image already downloaded is not
        // requested again.
        if(!FileExistenceCache.exists(file)) {
            ResourceMDManager.getInstance().downloadFile(getBgResourceUrl(name), getBgTempDir(name), file);
        }
    }

    /**
     * Returns a String asset URI, a Drawable, a File or null, checked in this order:
     * material/name.webp in assets, or any name containing "/", which yields a webp asset URI
     * without an asset check; a drawable resource for names containing "color_bg";
     * material/name.png; then the downloaded resource-directory file. For example, "bg_md_3" that
     * exists only as a download gives File(resourceDir, "bg_md_3.webp"). Callers tell the types
     * apart with instanceof, as showInImageView does.
     */
    public Object getLocalRes(String name) {
        Context mContext = MvpMDApp.getInstance();
        boolean fromAssets = AssetListCache.getInstance().hasMaterial(name + ".webp");
        if (fromAssets || name.contains("/")) {
            return "file:///android_asset/material/" + name + ".webp";
        } else if (name.contains("color_bg")) {
            // getIdentifier looks the drawable up by name at runtime, so a color_bg name needs a
            // drawable of that name in this package.
            return mContext.getResources().getDrawable(mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()));
        }

        fromAssets = AssetListCache.getInstance().hasMaterial(name + ".png");
        if (fromAssets) {
            return "file:///android_asset/material/" + name + ".png";
        }

        File file = getResourceFile(name);
        // Uses FileExistenceCache rather than File.exists(); loadAssetBitmap checks the file
        // directly.
        return FileExistenceCache.exists(file) ? file : null;
    }

    /**
     * Same lookup order as getLocalRes but without the color_bg drawable step, decoding through
     * BitmapManager. It returns null when no asset or file matches. An OutOfMemoryError while
     * decoding is caught, shown as a toast, logged, and also yields null, so callers must handle
     * null.
     */
    public Bitmap loadAssetBitmap(Context context, String bitmapName) {
        try {
            boolean fromAssets = AssetListCache.getInstance().hasMaterial(bitmapName + ".webp");
            if (fromAssets || bitmapName.contains("/")) {
                return BitmapManager.getInstance().loadAsset(context, "material" + File.separator + bitmapName + ".webp");
            }

            fromAssets = AssetListCache.getInstance().hasMaterial(bitmapName + ".png");
            if (fromAssets) {
                return BitmapManager.getInstance().loadAsset(context, "material" + File.separator + bitmapName + ".png");
            }
            File dir = ResourceBgMDManager.getResourceDir();
            File file = new File(dir, bitmapName + ".webp");
            if (file.exists()) {
                return BitmapManager.getInstance().loadBitmapFromPath(context, file.getAbsolutePath(), true);
            }
        } catch (OutOfMemoryError e) {
            ViewUtils.showToastSafe(context, R.string.sw);
            AnalyticsLogger.logEvent(context, "EVENT_CALL_METHOD_TASK", "BackgroundEntryNew", "loadAssetBitmap - line 359");
        }

        return null;
    }

    /**
     * No name normalization here, unlike showHeaderInView; headerName is looked up exactly as
     * stored.
     */
    public Bitmap loadHeaderBitmap(Context context) {
        return UiUtils.isBlank(this.headerName)?null:this.loadAssetBitmap(context, this.headerName);
    }

    /**
     * Returns Object, so callers must check the type: a Drawable for color_bg tile names,
     * otherwise a Bitmap from loadAssetBitmap, or null. Other names are normalized in place first,
     * so "tile_4" becomes "tile_md_4" in the field.
     */
    public Object loadTileBitmap(Context context) {
        if(UiUtils.isBlank(this.tileName)) {
            return null;
        } else if(this.tileName.contains("color_bg")) {
            Context mContext = MvpMDApp.getInstance();
            // Resolves the drawable with the MvpMDApp context, not the context parameter.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), mContext.getResources().getIdentifier(this.tileName, "drawable", mContext.getPackageName()), null);
            return drawable;
        } else {
            if(!tileName.startsWith("color") && !tileName.contains("md_")) {
                tileName = tileName.replace("_", "_md_");
            }
            return this.loadAssetBitmap(context, tileName);
        }
    }

    /**
     * Like loadHeaderBitmap: a blank name gives null, and footerName is used as stored.
     */
    public Bitmap loadFooterBitmap(Context context) {
        return UiUtils.isBlank(this.footerName) ? null : this.loadAssetBitmap(context, this.footerName);
    }

    public Bitmap loadFooterFloatBitmap(Context context) {
        return UiUtils.isBlank(this.footerFloatName) ? null : this.loadAssetBitmap(context, this.footerFloatName);
    }


    @Override
    public boolean equals(Object obj) {
        // The identity check comes first, so an entry with null identify still equals itself.
        // Otherwise only another BackgroundEntryNew with an equal non-null identify matches; null
        // on this side gives false even if the other's identify is also null.
        if (obj == this)
            return true;
        if (obj instanceof BackgroundEntryNew) {
            BackgroundEntryNew temp = (BackgroundEntryNew) obj;
            return identify != null  && identify.equals(temp.identify);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: entries that compare equal share an identify and thus a hash, and a
        // null identify hashes to 0.
        return identify != null ? identify.hashCode() : 0;
    }

    @Override
    public String toString() {
        // The label reads BackgroundEntry, not this class's name, and every field is printed,
        // including the four lists.
        return "BackgroundEntry{" +
                "id=" + id +
                ", identify='" + identify + '\'' +
                ", premium=" + premium +
                ", firstShowTime=" + firstShowTime +
                ", coverUrl='" + coverUrl + '\'' +
                ", packUrl='" + packUrl + '\'' +
                ", name='" + name + '\'' +
                ", coverName='" + coverName + '\'' +
                ", headerName='" + headerName + '\'' +
                ", tileName='" + tileName + '\'' +
                ", footerName='" + footerName + '\'' +
                ", footerFloatName='" + footerFloatName + '\'' +
                ", light=" + light +
                ", newBg=" + newBg +
                ", downloaded=" + downloaded +
                ", invalidateTime='" + invalidateTime + '\'' +
                ", localRes=" + localRes +
                ", downloading=" + downloading +
                ", progress=" + progress +
                ", filterCountry=" + filterCountry +
                ", selectedCountry=" + selectedCountry +
                ", filterLan=" + filterLan +
                ", selectedLan=" + selectedLan +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 marks that none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor and readFromParcel. id goes
        // through writeValue so a null survives, booleans go as single bytes (1 or 0), then
        // strings, progress and the four lists last. flags is not used.
        dest.writeValue(id);
        dest.writeByte((byte) (localRes ? 1 : 0));
        dest.writeString(identify);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeString(coverUrl);
        dest.writeString(packUrl);
        dest.writeString(name);
        dest.writeString(coverName);
        dest.writeString(headerName);
        dest.writeString(tileName);
        dest.writeString(footerName);
        dest.writeString(footerFloatName);
        dest.writeByte((byte) (light ? 1 : 0));
        dest.writeByte((byte) (newBg ? 1 : 0));
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeString(invalidateTime);
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeInt(progress);
        dest.writeStringList(filterCountry);
        dest.writeStringList(selectedCountry);
        dest.writeStringList(filterLan);
        dest.writeStringList(selectedLan);
    }

    /**
     * Overwrites every field of an existing object in the same order as writeToParcel. It repeats
     * the Parcel constructor, so a field added to one of the three must be added to all of them.
     */
    public void readFromParcel(Parcel in){
        id = (Long) in.readValue(Long.class.getClassLoader());
        localRes = in.readByte() != 0;
        identify = in.readString();
        premium = in.readByte() != 0;
        firstShowTime = in.readLong();
        coverUrl = in.readString();
        packUrl = in.readString();
        name = in.readString();
        coverName = in.readString();
        headerName = in.readString();
        tileName = in.readString();
        footerName = in.readString();
        footerFloatName = in.readString();
        light = in.readByte() != 0;
        newBg = in.readByte() != 0;
        downloaded = in.readByte() != 0;
        invalidateTime = in.readString();
        downloading = in.readByte() != 0;
        progress = in.readInt();
        filterCountry = in.createStringArrayList();
        selectedCountry = in.createStringArrayList();
        filterLan = in.createStringArrayList();
        selectedLan = in.createStringArrayList();
    }

    /**
     * Android looks up a static field named CREATOR to rebuild the object from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<BackgroundEntryNew> CREATOR = new BackgroundEntryCreator();

    public static class BackgroundEntryCreator implements Creator<BackgroundEntryNew> {

        @Override
        public BackgroundEntryNew createFromParcel(Parcel in) {
            return new BackgroundEntryNew(in);
        }

        @Override
        public BackgroundEntryNew[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new BackgroundEntryNew[size];
        }
    }
}
