/*
 * Text block of a diary entry: plain and HTML content, typeface name, text color, span data,
 * gravity and a focus id, tagged with the type "text". It can be built from a JSONObject, copied,
 * or moved through a Parcel. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import org.json.JSONObject;

public class DiaryBodyText extends DiaryBody implements Parcelable {
    public String content;
    public String contentHtml;
    public String typefaceName;
    public String textColor;
    public String spanInfor;
    public int gravity = Gravity.START;
    public String type = "text";

    public long getFocusEditextID() {
        return focusEditextID;
    }

    public void setFocusEditextID(long focusEditextID) {
        this.focusEditextID = focusEditextID;
    }

    /**
     * New blocks and copies start at -1. The JSON constructor stores 0 when the key is missing,
     * because optLong defaults to 0.
     */
    public long focusEditextID = -1;

    public DiaryBodyText() {
    }
    /**
     * With org.json's opt methods, missing keys do not throw; missing strings do not leave the
     * fields null. A missing gravity becomes 0 rather than Gravity.START. type is not read, so it
     * stays "text".
     */
    public DiaryBodyText(JSONObject object) {
        this.content = object.optString("content");
        this.contentHtml = object.optString("contentHtml");
        this.typefaceName = object.optString("typefaceName");
        this.textColor = object.optString("textColor");
        this.spanInfor = object.optString("spanInfor");
        this.gravity = object.optInt("gravity");

        this.focusEditextID = object.optLong("focusEditextID");
    }

    /**
     * Only the text and style fields are copied; type and focusEditextID keep their defaults,
     * "text" and -1, whatever rhs holds.
     */
    public DiaryBodyText(DiaryBodyText rhs) {
        content = rhs.content;
        contentHtml = rhs.contentHtml;
        typefaceName = rhs.typefaceName;
        textColor = rhs.textColor;
        spanInfor = rhs.spanInfor;
        gravity = rhs.gravity;
    }

    /**
     * Same order as writeToParcel: type, the five strings, gravity, then focusEditextID.
     */
    public DiaryBodyText(Parcel in) {
        type = in.readString();
        content = in.readString();
        contentHtml = in.readString();
        typefaceName = in.readString();
        textColor = in.readString();
        spanInfor = in.readString();
        gravity = in.readInt();
        focusEditextID = in.readLong();
    }

    public static final Creator<DiaryBodyText> CREATOR = new TextCreator();



    public static class TextCreator implements Creator<DiaryBodyText> {
        @Override
        public DiaryBodyText createFromParcel(Parcel in) {
            return new DiaryBodyText(in);
        }

        @Override
        public DiaryBodyText[] newArray(int size) {
            return new DiaryBodyText[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(contentHtml);
        dest.writeString(typefaceName);
        dest.writeString(textColor);
        dest.writeString(spanInfor);
        dest.writeInt(gravity);
        dest.writeLong(focusEditextID);
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    /**
     * focusEditextID is left out of this text.
     */
    @Override
    public String toString() {
        return "DiaryBodyText{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", contentHtml='" + contentHtml + '\'' +
                ", typefaceName='" + typefaceName + '\'' +
                ", spanInfor=" + spanInfor + '\'' +
                ", textColor=" + textColor +
                ", gravity=" + gravity +
                '}';
    }


}
