/*
 * Value key made of text, gradient angle, colours and opacity, with colours compared and hashed by
 * content.
 */
package app.sticker;

import java.util.Arrays;

public class TextStyleKey {
    public int angle;
    public int[] colors;
    public int opacity;
    public String text;

    public TextStyleKey(String text, int angle, int[] colors, int opacity) {
        this.text = text;
        this.angle = angle;
        // The colour array is kept by reference. Changing it while the key sits in a hashed
        // collection changes the key's hash.
        this.colors = colors;
        this.opacity = opacity;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextStyleKey)) {
            return false;
        }
        TextStyleKey textStyleKey = (TextStyleKey) obj;
        // This key's text must be non-null; if the other key's text is null, the two compare
        // unequal.
        return this.angle == textStyleKey.angle && this.opacity == textStyleKey.opacity && this.text.equals(textStyleKey.text) && Arrays.equals(this.colors, textStyleKey.colors);
    }

    public int hashCode() {
        // Null text hashes as 0. Equal keys always give equal hashes, because equals and hashCode
        // use the same four fields, with colours by content.
        int result = this.text == null ? 0 : this.text.hashCode();
        result = 31 * result + this.angle;
        result = 31 * result + Arrays.hashCode(this.colors);
        return 31 * result + this.opacity;
    }
}
