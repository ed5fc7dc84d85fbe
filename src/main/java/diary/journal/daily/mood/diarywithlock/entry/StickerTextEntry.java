/*
 * Holds the style and text of a text sticker as a Gson-serializable value, with each field stored
 * under a short TP_ key. The constructor runs reset, so a new object, including one Gson builds
 * through that no-argument constructor, starts from the same default style before any JSON values
 * are applied. clone and copyFrom both make duplicates in which the text and label color arrays
 * are copied, not shared. equals compares the style values with a small tolerance on floats, and
 * hasShadow derives from the offsets and blur radius whether a shadow is set.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.text.Layout;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class StickerTextEntry implements Cloneable {
    /**
     * Gson reads and writes each field under the key given in its annotation, not under the field
     * name, so renaming a field keeps stored JSON readable, while changing a key stops older JSON
     * from filling that field.
     */
    @SerializedName("TP_0")
    private int angleColorGradient;
    @SerializedName("TP_2")
    private int borderColor;
    @SerializedName("TP_3")
    private float borderSize;
    @SerializedName("TP_12")
    private float labelBorder;
    /**
     * reset makes labelColor and textColor two-element arrays; labelPadding is never set by reset
     * and stays null until it is assigned.
     */
    @SerializedName("TP_10")
    private int[] labelColor;
    @SerializedName("TP_13")
    private float[] labelPadding;
    @SerializedName("TP_11")
    private float labelRadius;
    @SerializedName("TP_9")
    private int labelType;
    @SerializedName("TP_16")
    private float letterSpace;
    @SerializedName("TP_17")
    private float lineSpace;
    @SerializedName("TP_1")
    private int opacity;
    @SerializedName("TP_7")
    private int shadowColor;
    @SerializedName("TP_4")
    private float shadowDx;
    @SerializedName("TP_5")
    private float shadowDy;
    @SerializedName("TP_6")
    private float shadowRadius;
    @SerializedName("TP_8")
    private int[] textColor;
    /**
     * textFont, textString, textAlignment, textSize and isTextSticker get their defaults only from
     * these initializers; reset leaves them unchanged.
     */
    @SerializedName("TP_14")
    private String textFont = "Default";
    @SerializedName("TP_15")
    private String textString = "";
    @SerializedName("TP_18")
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

    @SerializedName("TP_19")
    public int textSize = 24;

    @SerializedName("TP_20")
    public boolean isTextSticker = false;

    /**
     * Field initializers run before reset, so after construction the style fields hold reset's
     * values and the text fields hold their initializer values.
     */
    public StickerTextEntry() {
        reset();
    }

    /**
     * super.clone copies fields shallowly; the three arrays are then replaced with copies, so
     * changing a color or padding entry on the clone leaves this object as it was. Strings and the
     * alignment enum constant can be shared because they are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        StickerTextEntry obj = (StickerTextEntry) super.clone();
        if (this.labelColor != null) {
            obj.setLabelColor(Arrays.copyOf(this.labelColor, this.labelColor.length));
        }
        if (this.textColor != null) {
            obj.setTextColor(Arrays.copyOf(this.textColor, this.textColor.length));
        }
        if (this.labelPadding != null) {
            obj.setLabelPadding(Arrays.copyOf(this.labelPadding, this.labelPadding.length));
        }
        return obj;
    }

    /**
     * Compares only style values: text, font, padding, alignment, size and the text-sticker flag
     * are not checked, so two stickers with different words but the same look are equal. Floats
     * count as equal within 0.001, so borderSize 1.0 and 1.0005 match, while ints and color arrays
     * must match exactly; null or another type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StickerTextEntry)) {
            return false;
        }
        StickerTextEntry obj2 = (StickerTextEntry) obj;
        if (this.opacity != obj2.opacity || Math.abs(this.borderSize - obj2.borderSize) > 0.001d || this.borderColor != obj2.borderColor || this.labelType != obj2.labelType || Math.abs(this.labelRadius - obj2.labelRadius) > 0.001f || Math.abs(this.labelBorder - obj2.labelBorder) > 0.001f || Math.abs(this.labelBorder - obj2.labelBorder) > 0.001f || !Arrays.equals(this.labelColor, obj2.labelColor) || this.shadowColor != obj2.shadowColor || !Arrays.equals(this.textColor, obj2.textColor) || this.angleColorGradient != obj2.angleColorGradient || Math.abs(this.shadowRadius - obj2.shadowRadius) > 0.001d || Math.abs(this.shadowDx - obj2.shadowDx) > 0.001d || Math.abs(this.shadowDy - obj2.shadowDy) > 0.001d || Math.abs(this.letterSpace - obj2.letterSpace) > 0.001d || Math.abs(this.lineSpace - obj2.lineSpace) > 0.001d) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the fields equals compares exactly; floats match within 0.001 there and are left out.
        return Arrays.hashCode(new int[]{this.opacity, this.borderColor, this.labelType, this.shadowColor,
                this.angleColorGradient, Arrays.hashCode(this.labelColor), Arrays.hashCode(this.textColor)});
    }

    public Layout.Alignment getTextAlignment() {
        return this.textAlignment;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public String getTextString() {
        return this.textString;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public void setLabelBorder(float labelBorder) {
        this.labelBorder = labelBorder;
    }

    public void setLabelColor(int[] labelColor) {
        this.labelColor = labelColor;
    }

    public void setLabelPadding(float[] labelPadding) {
        this.labelPadding = labelPadding;
    }

    public void setLabelRadius(float labelRadius) {
        this.labelRadius = labelRadius;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    /**
     * Copies every field from the given entry. textColor and labelColor become new arrays, but
     * labelPadding is assigned by reference, so both objects then share one padding array and a
     * change to its entries shows in both.
     */
    public void copyFrom(StickerTextEntry stickerTextModel) {
        this.opacity = stickerTextModel.opacity;
        this.borderSize = stickerTextModel.borderSize;
        this.borderColor = stickerTextModel.borderColor;
        this.shadowColor = stickerTextModel.shadowColor;
        this.labelType = stickerTextModel.labelType;
        this.shadowRadius = stickerTextModel.shadowRadius;
        this.shadowDx = stickerTextModel.shadowDx;
        this.shadowDy = stickerTextModel.shadowDy;
        this.angleColorGradient = stickerTextModel.angleColorGradient;
        this.labelRadius = stickerTextModel.labelRadius;
        this.labelBorder = stickerTextModel.labelBorder;
        this.labelPadding = stickerTextModel.labelPadding;
        this.textFont = stickerTextModel.textFont;
        this.textString = stickerTextModel.textString;
        this.textColor = stickerTextModel.textColor != null ? Arrays.copyOf(stickerTextModel.textColor, stickerTextModel.textColor.length) : null;
        this.labelColor = stickerTextModel.labelColor != null ? Arrays.copyOf(stickerTextModel.labelColor, stickerTextModel.labelColor.length) : null;
        this.letterSpace = stickerTextModel.letterSpace;
        this.lineSpace = stickerTextModel.lineSpace;
        this.textAlignment = stickerTextModel.textAlignment;
        this.textSize = stickerTextModel.textSize;
        this.isTextSticker = stickerTextModel.isTextSticker;
    }

    public int getAngleColorGradient() {
        return this.angleColorGradient;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getBorderSize() {
        return this.borderSize;
    }

    public String getTextFont() {
        return this.textFont;
    }

    public float getLabelBorder() {
        return this.labelBorder;
    }

    public int[] getLabelColor() {
        return this.labelColor;
    }

    public float[] getLabelPadding() {
        return this.labelPadding;
    }

    public float getLabelRadius() {
        return this.labelRadius;
    }

    public int getLabelType() {
        return this.labelType;
    }

    public float getLetterSpace() {
        return this.letterSpace;
    }

    public float getLineSpace() {
        return this.lineSpace;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public float getShadowDx() {
        return this.shadowDx;
    }

    public float getShadowDy() {
        return this.shadowDy;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public int[] getTextColor() {
        return this.textColor;
    }

    /**
     * Any nonzero offset or blur radius counts as a shadow, whatever shadowColor is: dx 0, dy 0
     * and radius 2 give true, and only all three exactly 0 give false. The comparisons are exact,
     * so a value as small as 0.0001 also counts.
     */
    public boolean hasShadow() {
        return (this.shadowDx == 0.0f && this.shadowDy == 0.0f && this.shadowRadius == 0.0f) ? false : true;
    }

    /**
     * Restores the default style values: opacity 255, zero border size, shadow, rounding and
     * letter spacing, line spacing 1.0, and new color arrays, so arrays handed out earlier are no
     * longer tied to this object.
     */
    public void reset() {
        this.opacity = 255;
        this.borderSize = 0.0f;
        this.borderColor = -1;
        this.labelType = -1;
        this.labelColor = new int[]{0, 0};
        this.shadowRadius = 0.0f;
        this.shadowColor = 0;
        this.labelRadius = 0.0f;
        this.labelBorder = 0.0f;
        this.shadowDx = 0.0f;
        this.shadowDy = 0.0f;
        this.textColor = new int[]{-16777216, -16777216};
        this.angleColorGradient = 0;
        this.letterSpace = 0.0f;
        this.lineSpace = 1.0f;
    }

    public void setAngleColorGradient(int angleColorGradient) {
        this.angleColorGradient = angleColorGradient;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        this.textAlignment = alignment;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
