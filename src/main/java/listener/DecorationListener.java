package listener;

import cylelix.EmojiEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;

/**
 * Events of the sticker and emoji panels: the panel closed keeping (true) or cancelling (false)
 * its picks, an emoji or sticker was picked, a pack was shown, or a pack's download was asked for.
 */
public interface DecorationListener {
    void onActionResult(boolean apply);

    void onEmojiSelected(EmojiEntry emoji);

    void onStickerSelected(StickerEntry sticker);

    void onPackageChanged(StickerPackage pack);

    void onPackDownload(StickerPackage pack);
}
