/*
 * Callbacks for a sticker panel's alpha, close, reset, border-width and scale changes.
 */
package app.sticker.editor;

public interface StickerPanelListener {
    void onAlphaChanged(int i);

    void onPanelClosed();

    void onReset();

    void onBorderWidthChanged(float f);

    void onScaleChanged(float f);
}
