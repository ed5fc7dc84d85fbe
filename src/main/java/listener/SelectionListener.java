package listener;

import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;

/**
 * Told by a tab strip which tab was picked: by position, or as a sticker pack with its position.
 */
public interface SelectionListener {
    void onPositionSelected(int position);

    void onPackSelected(int position, StickerPackage pack);
}
