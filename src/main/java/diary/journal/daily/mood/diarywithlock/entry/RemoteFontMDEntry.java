/*
 * Describes one downloadable font: its display name, file name, downloaded and premium flags, and
 * two language lists. RemoteFontMDEntryDao stores it, and it also travels through a Parcel.
 * getFontFile resolves the file name inside a shared font directory under the app's files
 * directory, creating that directory when it is missing. Identity rests only on fontName, which
 * matches the unique FONT_NAME index in the DAO's table.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.util.FileExistenceCache;
import app.util.UiUtils;

public class RemoteFontMDEntry implements Parcelable {
    /**
     * The fields are public, so they can be read or written directly as well as through the
     * accessors.
     */
    public String fileName;
    public String fontName;

    public boolean downloaded;

    public List<String> languages;

    public List<String> languagesNon;

    public boolean premium;

    public static final Creator<RemoteFontMDEntry> CREATOR = new RemoteFontMDEntryCreator();

    public RemoteFontMDEntry() {
    }

    /**
     * The read order (fontName, premium, fileName, downloaded, then both lists) must mirror
     * writeToParcel.
     */
    public RemoteFontMDEntry(Parcel in) {
        this.fontName = in.readString();
        this.premium = in.readByte() != 0;
        this.fileName = in.readString();
        this.downloaded = in.readByte() != 0;
        this.languages = in.createStringArrayList();
        this.languagesNon = in.createStringArrayList();
    }

    public RemoteFontMDEntry(String fontName) {
        this.fontName = fontName;
    }

    public RemoteFontMDEntry(String fontName, boolean premium, String fileName, boolean downloaded, List<String> languages, List<String> languagesNon) {
        this.fontName = fontName;
        this.premium = premium;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.languages = languages;
        this.languagesNon = languagesNon;
    }

    public boolean getDownloaded() {
        return this.downloaded;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Returns null for a null or blank fileName; otherwise it returns a File in the font
     * directory, without checking that the file exists.
     */
    public File getFontFile() {
        if (UiUtils.isNullOrBlank(this.fileName)) {
            return null;
        }
        return new File(getFontDir(), this.fileName);
    }

    /**
     * Returns fileName unchanged, the same value as getFileName.
     */
    public String getFontFileUrl() {
        return this.fileName;
    }

    public static File getFontDir() {
        // Needs MvpMDApp.getInstance() to be available. If FileExistenceCache reports the
        // directory missing, mkdirs is called, and its result is ignored, so the returned
        // directory may still not exist.
        File file = new File(MvpMDApp.getInstance().getFilesDir().getAbsolutePath() + "/font/files");
        if (!FileExistenceCache.exists(file)) {
            file.mkdirs();
        }
        return file;
    }

    public String getFontName() {
        return this.fontName;
    }

    public List<String> getLanguages() {
        return this.languages;
    }

    public List<String> getLanguagesNon() {
        return this.languagesNon;
    }

    public boolean getPremium() {
        return this.premium;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setLanguagesNon(List<String> languagesNon) {
        this.languagesNon = languagesNon;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String toString() {
        return "RemoteFontEntry{fontName='" + this.fontName + "', premium=" + this.premium + ", fileName='" + this.fileName + "', downloaded=" + this.downloaded + '}';
    }

    /**
     * Hashes fontName alone, consistent with equals; for example, two entries both named "A" but
     * with different files share a hash and are equal.
     */
    public int hashCode() {
        return Objects.hash(this.fontName);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact-class check means an instance of a subclass is never equal to a
        // RemoteFontMDEntry.
        if (obj == null || RemoteFontMDEntry.class != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.fontName, ((RemoteFontMDEntry) obj).fontName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fontName);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeString(fileName);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        // writeStringList accepts null lists, and createStringArrayList then returns null, so null
        // language lists survive the round trip.
        dest.writeStringList(languages);
        dest.writeStringList(languagesNon);
    }

    public static class RemoteFontMDEntryCreator implements Creator<RemoteFontMDEntry> {
        @Override
        public RemoteFontMDEntry createFromParcel(Parcel in) {
            return new RemoteFontMDEntry(in);
        }

        @Override
        public RemoteFontMDEntry[] newArray(int size) {
            return new RemoteFontMDEntry[size];
        }
    }
}
