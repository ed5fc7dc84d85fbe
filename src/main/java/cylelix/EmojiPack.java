/*
 * Holds one emoji pack: its name, cover icon name, premium and new flags, and its entries.
 * EmojiManager.parsePacks fills it through the setters and adds entries to the live list returned
 * by getEmojis, while the built-in pack gets its entries from setEmojiKeys.
 */
package cylelix;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;

public class EmojiPack {

    public String packName;
    public String coverIconName;
    public boolean packPremium;
    public boolean newPack;

    public List<EmojiEntry> emojis = new ArrayList<>();

    public EmojiPack()  {

    }

    public String getCoverIconName() {
        return coverIconName;
    }

    public void setCoverIconName(String coverIconName) {
        this.coverIconName = coverIconName;
    }


    /**
     * Each string becomes a code-only EmojiEntry, and these replace the previous contents of the
     * same list object.
     */
    public void setEmojiKeys(List<String> emojis2) {
        // Strings stored as their own keys
        List<EmojiEntry> emojiEntries = new ArrayList<>();
        for(String emoji : emojis2) {
            emojiEntries.add(new EmojiEntry(emoji));
        }
        emojis.clear();
        emojis.addAll(emojiEntries);
    }

    public void setNewPack(boolean pack) {
        newPack = pack;
    }

    /**
     * Returns the list itself, so additions by callers change this pack.
     */
    public List<EmojiEntry> getEmojis() {
        return emojis;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPremium(boolean packPremium) {
        this.packPremium = packPremium;
    }

    public String getPackName() {
        return packName;
    }

    public boolean isNewPack() {
        return newPack;
    }

    public boolean isPremium() {
        return packPremium;
    }

    /**
     * True only for a pack flagged new whose name AppPrefs does not report as shown.
     */
    public boolean isNewAndNamed() {
        return isNewPack() && !AppPrefs.isEmojiPackShown(packName);
    }

    @Override
    public String toString() {
        return "EmojiPack{" +
                "packName='" + packName + '\'' +
                ", coverIconName='" + coverIconName + '\'' +
                ", packPremium=" + packPremium +
                ", newPack=" + newPack +
                ", emojiList=" + emojis +
                '}';
    }
}
