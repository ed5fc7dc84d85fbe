/*
 * Parcelable record describing a font or style entry: font face, name, path, size and style, plus
 * descriptive strings and a tag. Parcel carries no field names, so the Parcel constructor must
 * read fields in exactly the order and types that writeToParcel writes them. Any new field has to
 * be added at the same position in both. CREATOR lets Android rebuild instances from a Parcel.
 */
package app.editor;

import android.os.Parcel;
import android.os.Parcelable;

public class StyleInfo implements Parcelable {
    public String fontFace;
    public String title;
    public int fontStyle;
    public String locale;
    public String summary;
    public String language;
    public String fontName;
    public String fileName;
    public String checksum;
    public String url;
    public String description;
    public String remark;
    public float fontSize;
    public String fontPath;

    public String getFontPath() {
        return fontPath;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String tag;

    /**
     * Read order mirrors writeToParcel: fontStyle is read as an int and fontSize as a float, and
     * everything else is read as a string.
     */
    public StyleInfo(Parcel in){
        fontFace = in.readString();
        title = in.readString();
        fontStyle = in.readInt();
        locale = in.readString();
        summary = in.readString();
        language = in.readString();
        fontName = in.readString();
        fileName = in.readString();
        checksum = in.readString();
        url = in.readString();
        description = in.readString();
        remark = in.readString();
        fontSize = in.readFloat();
        fontPath = in.readString();
        tag = in.readString();
    }

    /**
     * Android locates this public static field named CREATOR to unparcel StyleInfo objects and
     * arrays.
     */
    public static final Creator<StyleInfo> CREATOR = new ParcelCreator();

    /**
     * Returns 0 because only strings, an int and a float are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fontFace);
        dest.writeString(title);
        dest.writeInt(fontStyle);
        dest.writeString(locale);
        dest.writeString(summary);
        dest.writeString(language);
        dest.writeString(fontName);
        dest.writeString(fileName);
        dest.writeString(checksum);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(remark);
        dest.writeFloat(fontSize);
        dest.writeString(fontPath);
        dest.writeString(tag);
    }

    public static class ParcelCreator implements Creator<StyleInfo>{

        @Override
        public StyleInfo createFromParcel(Parcel source) {
            return new StyleInfo(source);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
