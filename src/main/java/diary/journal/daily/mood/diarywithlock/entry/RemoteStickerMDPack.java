/*
 * Holds one sticker pack's fields (ids, texts, time strings, flags and six string lists), carries
 * it between Android components through a Parcel by way of CREATOR, and builds a StickerPackage
 * from it with one StickerEntry per sticker name. The Parcel constructor and writeToParcel are a
 * matched pair that must keep the same field order, with the three flag bytes and the AppCondition
 * in the middle and all six lists last. The country and language lists travel through the Parcel
 * but are not used by the conversion.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import diary.journal.daily.mood.diarywithlock.entry.utils.AppCondition;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteStickerMDPack implements Parcelable {
    public String packId;
    public List<String> stickers;
    /**
     * Membership here decides each entry's premium flag in convertToStickerPack, matched by equals
     * against the names in stickers.
     */
    public List<String> premiumStickers;
    public List<String> filterCountry;
    public List<String> selectedCountry;
    public List<String> filterLan;
    public List<String> selectedLan;
    public String packLabel;
    public String packDesc;
    public String packCover;
    public String packSize;
    public String packZip;
    public boolean premium;
    public String createTime;
    public String updateTime;
    public String invalidateTime;
    public boolean downloaded;
    public AppCondition stickerExtra;
    public boolean newPack;

    public RemoteStickerMDPack() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or dropping one read
     * shifts every later read onto the wrong data. Each boolean is one byte, and any nonzero byte
     * counts as true.
     */
    public RemoteStickerMDPack(Parcel in) {
        packId = in.readString();
        packLabel = in.readString();
        packDesc = in.readString();
        packCover = in.readString();
        packSize = in.readString();
        packZip = in.readString();
        premium = in.readByte() != 0;
        createTime = in.readString();
        updateTime = in.readString();
        invalidateTime = in.readString();
        downloaded = in.readByte() != 0;
        // Uses AppCondition's own class loader so its CREATOR can be found; a null written by
        // writeParcelable comes back as null.
        stickerExtra = (AppCondition) in.readParcelable(AppCondition.class.getClassLoader());
        newPack = in.readByte() != 0;
        // A list written as null comes back as null, so any list field may be null after
        // unparceling, and convertToStickerPack checks for that.
        stickers = in.createStringArrayList();
        premiumStickers = in.createStringArrayList();
        filterCountry = in.createStringArrayList();
        selectedCountry = in.createStringArrayList();
        filterLan = in.createStringArrayList();
        selectedLan = in.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<RemoteStickerMDPack> CREATOR = new PackParcelCreator();

    public String getCreateTime() {
        return createTime;
    }

    public List<String> getFilterCountry() {
        return filterCountry;
    }

    public List<String> getFilterLan() {
        return filterLan;
    }

    public String getInvalidateTime() {
        return invalidateTime;
    }

    public String getPackCover() {
        return packCover;
    }

    public String getPackDesc() {
        return packDesc;
    }

    public String getPackId() {
        return packId;
    }

    public String getPackLabel() {
        return packLabel;
    }

    public String getPackSize() {
        return packSize;
    }

    public String getPackZip() {
        return packZip;
    }

    public List<String> getPremiumStickers() {
        return premiumStickers;
    }

    public List<String> getSelectedCountry() {
        return selectedCountry;
    }

    public List<String> getSelectedLan() {
        return selectedLan;
    }

    public List<String> getStickers() {
        return stickers;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isNewPack() {
        return newPack;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFilterCountry(List<String> filterCountry) {
        this.filterCountry = filterCountry;
    }

    public void setFilterLan(List<String> filterLan) {
        this.filterLan = filterLan;
    }

    public void setInvalidateTime(String invalidateTime) {
        this.invalidateTime = invalidateTime;
    }

    public void setNewPack(boolean newPack) {
        this.newPack = newPack;
    }

    public void setPackCover(String packCover) {
        this.packCover = packCover;
    }

    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public void setPackLabel(String packLabel) {
        this.packLabel = packLabel;
    }

    public void setPackSize(String packSize) {
        this.packSize = packSize;
    }

    public void setPackZip(String packZip) {
        this.packZip = packZip;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPremiumStickers(List<String> premiumStickers) {
        this.premiumStickers = premiumStickers;
    }

    public void setSelectedCountry(List<String> selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public void setSelectedLan(List<String> selectedLan) {
        this.selectedLan = selectedLan;
    }

    public void setStickers(List<String> stickers) {
        this.stickers = stickers;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public AppCondition getStickerExtra() {
        return stickerExtra;
    }

    public void setStickerExtra(AppCondition stickerExtra) {
        this.stickerExtra = stickerExtra;
    }

    /**
     * Copies each scalar field and the stickerExtra reference one to one, then builds the entry
     * list. The pack-level premium flag is copied to the package but does not affect individual
     * entries.
     */
    public StickerPackage convertToStickerPack() {
        StickerPackage stickerPackage = new StickerPackage();
        stickerPackage.setPackId(packId);
        stickerPackage.setPackLabel(packLabel);
        stickerPackage.setPackDesc(packDesc);
        stickerPackage.setPackCover(packCover);
        stickerPackage.setPackSize(packSize);
        stickerPackage.setPackZip(packZip);
        stickerPackage.setPackPremium(premium);
        stickerPackage.setPackCreateTime(createTime);
        stickerPackage.setPackUpdateTime(updateTime);
        stickerPackage.setPackInvalidate(invalidateTime);
        stickerPackage.setDownloaded(downloaded);
        stickerPackage.setStickerExtra(stickerExtra);
        stickerPackage.setNewPack(newPack);

        ArrayList<StickerEntry> stickerEntries = new ArrayList<>();
        // A null stickers list gives an empty entry list, not a null one.
        if (stickers != null) {
            for (String sticker : stickers) {
                StickerEntry entry = new StickerEntry();
                // Example: with stickers [a, b] and premiumStickers [b], entry a is not premium
                // and entry b is. When premiumStickers is null, every entry is not premium.
                entry.setStickerPremium(premiumStickers != null && premiumStickers.contains(sticker));
                // The stored name is built from both the pack id and the sticker, not the bare
                // sticker string.
                entry.setStickerName(StickerPackManager.resourceName(packId, sticker));
                stickerEntries.add(entry);
            }
        }
        stickerPackage.setStickerList(stickerEntries);

        return stickerPackage;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packId);
        dest.writeString(packLabel);
        dest.writeString(packDesc);
        dest.writeString(packCover);
        dest.writeString(packSize);
        dest.writeString(packZip);
        // Booleans are stored as a single byte, 1 or 0, because they are read back with readByte.
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(invalidateTime);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        // Passes the caller's flags through so AppCondition writes itself under the same rules.
        dest.writeParcelable(stickerExtra, flags);
        dest.writeByte((byte) (newPack ? 1 : 0));
        // writeStringList accepts null, and the matching createStringArrayList read turns it back
        // into null.
        dest.writeStringList(stickers);
        dest.writeStringList(premiumStickers);
        dest.writeStringList(filterCountry);
        dest.writeStringList(selectedCountry);
        dest.writeStringList(filterLan);
        dest.writeStringList(selectedLan);
    }

    /**
     * Backs CREATOR; createFromParcel delegates to the Parcel constructor.
     */
    public static class PackParcelCreator implements Parcelable.Creator<RemoteStickerMDPack> {
        @Override
        public RemoteStickerMDPack createFromParcel(Parcel source) {
            return new RemoteStickerMDPack(source);
        }

        @Override
        public RemoteStickerMDPack[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, as the Creator contract
            // expects.
            return new RemoteStickerMDPack[size];
        }
    }
}
