/*
 * Holds, as one process-wide instance, the text sticker being edited and a TextStickerModel
 * wrapping its text entry, and applies style changes from the editor panels to both. Most setters
 * change the model or sticker, rebuild the sticker layout when the text shape changes, then call
 * notifyChange, which passes an event code to the sticker. Helper methods convert 0–100 slider
 * values to model units using three base sizes read once from StickerTextUtils. Many setters use
 * textModel and currentSticker without a null check, so setSticker must be called first. It also
 * keeps a list of up to 20 saved text styles.
 */
package diary.journal.daily.mood.diarywithlock.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.text.Layout;

import sticker.TextSticker;

import app.sticker.StickerTextUtils;
import app.sticker.TextStickerModel;
import app.sticker.TextStyleKey;
import app.sticker.editor.AlignmentSpacingListener;
import app.sticker.editor.StickerPanelListener;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.TextLabelAdapter;

import java.beans.PropertyChangeListener;
import java.util.LinkedList;

public class TextStickerManager {
	/**
	 * Created on first getInstance and never replaced.
	 */
	private static TextStickerManager instance;
	public static final double COS_45 = Math.cos(Math.toRadians(45.0d));

	/**
	 * Holds StickerTextUtils.getDefaultPadding; used as the base for border size percentages.
	 */
	public float screenWidth;
	/**
	 * Holds StickerTextUtils.getDefaultRadius; used as the base for shadow offsets.
	 */
	public float screenHeight;
	/**
	 * Holds StickerTextUtils.getDefaultSpacing; used as the base for the shadow radius.
	 */
	public float densityScale;
	TextStickerModel textModel;
	private TextSticker currentSticker;

	public TextStickerManager(Context context) {
		this.screenWidth = StickerTextUtils.getDefaultPadding(context);
		this.screenHeight = StickerTextUtils.getDefaultRadius(context);
		this.densityScale = StickerTextUtils.getDefaultSpacing(context);
	}

	/**
	 * Only the first caller's context sets the base sizes; later contexts are ignored.
	 */
	public static TextStickerManager getInstance(Context context) {
		if (instance == null) {
			instance = new TextStickerManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * For example, 50 gives half of densityScale.
	 */
	public float fromPercentOfDensity(float percent) {
		return (percent / 100) * densityScale;
	}

	/**
	 * Inverse of fromPercentOfHeight: a size of screenHeight / 2 gives 50.
	 */
	public float toPercentOfHeight(@SuppressLint("SupportAnnotationUsage") float size) {
		return (size * 100) / screenHeight;
	}

	public float fromPercentOfHeight(float percent) {
		return (percent / 100) * screenHeight;
	}

	public void clearLayout() {
	}

	public float toPixels(float percent) {
		return (percent * screenWidth) / 100;
	}

	public void clearSelection() {
	}

	/**
	 * Zeroes the shadow offsets and radius, then tells the panel to reset and close.
	 */
	public void resetTransform(StickerPanelListener panelListener) {
		textModel.setShadowDx(0f);
		textModel.setShadowDy(0f);
		textModel.setShadowRadius(0f);
		panelListener.onReset();
		panelListener.onPanelClosed();
		notifyChange(TextSticker.CORNER_CHANGED);
	}

	/**
	 * Letter space from 0 to 1.5 maps to 0–100 (0.75 gives 50). Line space from 1 to 2.5 maps the
	 * same way (1.75 gives 50), matching what setLetterSpacing and setLineSpacing store.
	 */
	public void syncView(AlignmentSpacingListener log) {
		if (currentSticker != null) {
			log.setFontSize(currentSticker.getTextSize());
			log.setLetterSpacing(toColorAlphaLow(textModel.getLetterSpace()));
			log.setLineSpacing(toColorAlphaHigh(textModel.getLineSpace()));
			log.onAlignmentChanged(currentSticker.getAlignment(), currentSticker.getLineCount());
		}

	}

	public void setAlignment(AlignmentSpacingListener log, Layout.Alignment alignment) {
		if (currentSticker != null) {
			currentSticker.setAlignment(alignment);
			log.onAlignmentChanged(currentSticker.getAlignment(), currentSticker.getLineCount());
			notifyChange(TextSticker.LAYER_CHANGED);
		}
	}

	/**
	 * Slider 0–100 becomes 0–1.5, for example 50 gives 0.75; spacing changes the text layout, so
	 * it is rebuilt.
	 */
	public void setLetterSpacing(int size) {
		if (currentSticker != null) {
			textModel.setLetterSpace(toStrokeSize(size));
			currentSticker.rebuildLayout();
			notifyChange(TextSticker.SCALE_CHANGED);
		}
	}

	/**
	 * Slider 0–100 becomes 1–2.5, for example 50 gives 1.75.
	 */
	public void setLineSpacing(int size) {
		if (currentSticker != null) {
			textModel.setLineSpace(toSpacingSize(size));
			currentSticker.rebuildLayout();
			notifyChange(TextSticker.LOCK_CHANGED);
		}
	}

	/**
	 * Type 1 checks border, 2 shadow, 3 label, 4 opacity below 255; any other number returns true,
	 * and no model returns false.
	 */
	public boolean hasStyle(int styleType) {
		if (textModel == null) {
			return false;
		}

		if (styleType == 1) {
			return textModel.getBorderSize() > 0;
		}

		if (styleType == 2) {
			return textModel.getShadowRadius() != 0 || textModel.getShadowDx() != 0 || textModel.getShadowDy() != 0;
		}

		if (styleType == 3) {
			return textModel.getLabelType() != -1;
		}

		return styleType != 4 || textModel.getOpacity() < 255;
	}

	public void setBorderColor(StickerPanelListener listener, int color) {
		// The first border colour also sets a border of half of screenWidth. The reported 50
		// matches getBorderSizePercent, which gives (screenWidth / 2) / screenWidth * 100 = 50.
		if (textModel.getBorderSize() == 0) {
			textModel.setBorderSize(screenWidth / 2);
			listener.onScaleChanged(50f);
			listener.onBorderWidthChanged(50f);
		}
		textModel.setBorderColor(color);
		currentSticker.rebuildLayout();
		notifyChange(TextSticker.SHADOW_CHANGED);
	}

	/**
	 * Stores the width as given, with no percent conversion.
	 */
	public void setStrokeWidth(float strokeWidth) {
		textModel.setBorderSize(strokeWidth);
		currentSticker.rebuildLayout();
		notifyChange(TextSticker.SPACING_CHANGED);
	}

	public void setShadowRadius(float radius) {
		textModel.setShadowRadius(radius);
		notifyChange(TextSticker.BORDER_CHANGED);
	}

	/**
	 * toTextSize maps slider 0–100 to 0.1–5.0 and divides by the current scale. For example, size
	 * 100 at scale 2 applies 2.5 around the sticker centre. The raw size is stored only if the
	 * sticker has not been transformed.
	 */
	public void setFontSize(int size) {
		if (currentSticker != null) {
			PointF center = currentSticker.getCenter();
			currentSticker.applyScale(toTextSize(size, currentSticker.getScale()), center.x, center.y);

			if (!currentSticker.transformed) {
				currentSticker.setTextSize(size);
			}

			notifyChange(TextSticker.TEXT_SIZE_CHANGED);
		}
	}

	public float getShadowDxPercent() {
		return toPercentOfHeight(textModel.getShadowDx());
	}

	/**
	 * Returns 0 before any model exists.
	 */
	public float getBorderSizePercent() {
		return (textModel != null ? textModel.getBorderSize() / screenWidth : 0) * 100;
	}

	public float getShadowDyPercent() {
		return toPercentOfHeight(textModel.getShadowDy());
	}

	/**
	 * A radius equal to densityScale gives 100.
	 */
	public float getShadowRadiusPercent() {
		return (getShadowRadius() / densityScale) * 100;
	}

	public float getShadowRadius() {
		return textModel != null ? textModel.getShadowRadius() : 0;
	}

	public float getDensityScale() {
		return densityScale;
	}


	public void setShadowDx(float dx) {
		textModel.setShadowDx(dx);
		notifyChange(TextSticker.FLIP_CHANGED);
	}

	public void setShadowDy(float dy) {
		textModel.setShadowDy(dy);
		notifyChange(TextSticker.OPACITY_CHANGED);
	}

	/**
	 * Requires a current sticker; it is dereferenced without a check.
	 */
	public void notifyChange(int type) {
		currentSticker.dispatchChange(type);
	}

	/**
	 * If the model's isVisible is false, the shadow first gets default values at half of each
	 * base, which read as 50 on every shadow slider.
	 */
	public void setShadowColor(StickerPanelListener panelListener, int color) {
		if (!textModel.isVisible()) {
			textModel.setShadowDx((screenHeight * 5) / 10);
			textModel.setShadowDy((screenHeight * 5) / 10);
			textModel.setShadowRadius((densityScale * 5) / 10);
			panelListener.onReset();
		}
		textModel.setShadowColor(color);
		panelListener.onPanelClosed();
		notifyChange(TextSticker.ROTATION_CHANGED);
	}

	public void releaseResources() {
	}

	/**
	 * Both listener methods do nothing before the first setSticker, so such listeners are not
	 * attached.
	 */
	public void removeListener(PropertyChangeListener listener) {
		if (textModel != null) {
			textModel.removeListener(listener);
		}
	}

	public void addListener(PropertyChangeListener listener) {
		if (textModel != null) {
			textModel.addListener(listener);
		}
	}

	/**
	 * Treats the string as a font name: stores it and looks up its typeface through FontManager.
	 */
	public void setText(String text) {
		if (currentSticker != null) {
			currentSticker.setFontName(text);
			currentSticker.setTypeface(FontManager.findFontByName(text).getTypeface());
			notifyChange(TextSticker.SIZE_CHANGED);
		}
	}

	public TextStickerModel getTextModel() {
		return textModel;
	}

	/**
	 * The first call creates the model. Later calls keep the same model object, so its listeners
	 * stay attached, swap in the new entry and fire an empty change so the listeners reread it.
	 */
	public void setSticker(TextSticker sticker) {
		this.currentSticker = sticker;

		if (textModel == null) {
			textModel = new TextStickerModel(sticker.getTextEntry());
		} else {
			textModel.setEntry(sticker.getTextEntry());
			textModel.observer.firePropertyChange(null, null, null); //to refresh view
		}
	}

	public TextSticker getSticker() {
		return currentSticker;
	}

	/**
	 * Capped at 100 but not below, so a negative input gives a negative result; 2.0 gives 133,
	 * which is capped to 100.
	 */
	public int toColorAlphaLow(float f) {
		return (int) Math.min(((100f * (f - 0f)) / 1.5f), 100f);
	}

	public int toColorAlphaHigh(float f) {
		return (int) Math.min(((100 * (f - 1f)) / 1.5f), 100);
	}

	/**
	 * Integer division rounds down: 128 gives 50, and toAlphaValue(50) gives 127, not 128.
	 */
	public int toPercentAlpha(int alpha) {
		return (alpha * 100) / 255;
	}

	public int toAlphaValue(int alpha) {
		return (alpha * 255) / 100;
	}

	public float toStrokeSize(int size) {
		return ((size * 1.5f) / 100f) + 0;
	}

	public float toSpacingSize(int size) {
		return ((size * 1.5f) / 100f) + 1;
	}

	/**
	 * Size 0 at scale 1 gives 0.1; size 100 gives 5.0.
	 */
	public float toTextSize(int size, double scale) {
		return (float) ((((size * 4.9d) / 100.0d) + 0.1d) / scale);
	}

	public void setColors(int[] colors) {
		this.textModel.setTextColor(colors);
		notifyChange(TextSticker.CLEAR_SELECTION);
	}

    public void applyStyleIfPresent(StickerPanelListener panelListener, TextStyleKey style) {
        if (style != null) {
            applyColors(panelListener, style.colors);
        }
    }

	/**
	 * Hides the sticker's selection, sets default label padding and the new colours. If no label
	 * is set (type -1), it switches to type 0 and reports 0 to the panel.
	 */
	public final void applyColors(StickerPanelListener panelListener, int[] colors) {
		currentSticker.setActive(false);
		textModel.setLabelPadding(StickerTextUtils.getDefaultDashes(MvpMDApp.getInstance()));
		textModel.setLabelColor(colors);
		if (textModel.getLabelType() == -1) {
			textModel.setLabelType(0);
			panelListener.onAlphaChanged(0);
		}
		notifyChange(TextSticker.OUTLINE_CHANGED);
	}

	public void resetText() {
		this.textModel.resetText();
		notifyChange(TextSticker.LAST_EVENT);
	}

	public void applyStyle(TextStyleKey style) {
		this.textModel.setTextColor(style.colors);
		this.textModel.setAngle(style.opacity);
		notifyChange(TextSticker.CLEAR_SELECTION);
	}

	/**
	 * Counts as empty when the array is null or has no entries, or when its first two values are
	 * both 0.
	 */
	public boolean isEmptyColor() {
		return textModel.getLabelColor() == null || textModel.getLabelColor().length == 0 ||
				(textModel.getLabelColor()[0] == 0 && textModel.getLabelColor()[1] == 0);
	}

	/**
	 * Returns the label type, which is -1 when there is no label.
	 */
	public int getAlpha() {
		return textModel.getLabelType();
	}

	public void clearFont() {
		textModel.setLabelType(-1); //Remove background
		notifyChange(TextSticker.SKEW_CHANGED);
	}

	/**
	 * Copies into the existing model rather than replacing it, so attached listeners stay.
	 */
	public void applyEntry(StickerTextEntry entry) {
		this.textModel.copyFrom(new TextStickerModel(entry));
		currentSticker.rebuildLayout();
		notifyChange(TextSticker.ORDER_CHANGED);
	}

	/** The eyedropper is about to sample the page: the sticker's selection frame is hidden. */
	public void prepareColorSelection() {
		if (currentSticker != null) {
			currentSticker.setActive(false);
		}
	}

	/** Redraws the current sticker. */
	public void refreshSticker() {
		if (currentSticker != null) {
			notifyChange(TextSticker.LAYER_CHANGED);
		}
	}

	/** Makes every listener of the text model read the current values again. */
	public void refreshListeners() {
		if (textModel != null) {
			textModel.observer.firePropertyChange(null, null, null);
		}
	}

	/** Text styles saved by the user, newest first. */
	private final LinkedList<StickerTextEntry> history = new LinkedList<>();
	/**
	 * getHistory drops the oldest entries beyond this count.
	 */
	private static final int MAX_HISTORY = 20;

	public LinkedList<StickerTextEntry> getStickerEntries() {
		return history;
	}

	/**
	 * Saves the current sticker's text style at the front of the history (unless it is already
	 * the newest) and returns the history.
	 */
	public LinkedList<StickerTextEntry> getHistory() {
		// A new entry filled by copyFrom is stored, not the live entry itself. An entry equal to
		// the newest one is not added twice; for example, a 21st entry pushes out the oldest.
		if (textModel != null && textModel.entry != null
				&& (history.isEmpty() || !history.getFirst().equals(textModel.entry))) {
			StickerTextEntry copy = new StickerTextEntry();
			copy.copyFrom(textModel.entry);
			history.addFirst(copy);
			while (history.size() > MAX_HISTORY) {
				history.removeLast();
			}
		}
		return history;
	}

	public void applyLabel(TextLabelAdapter.LabelPack fontEntry) {
		// A negative labelType removes the label; otherwise border, padding, radius and type are
		// all taken from the pack.
		if (fontEntry.labelType >= 0) {
			textModel.setLabelBorder(fontEntry.labelBorder);
			textModel.setLabelPadding(fontEntry.labelPadding);
			textModel.setLabelRadius(fontEntry.labelRadius);
			textModel.setLabelType(fontEntry.labelType);
		} else {
			textModel.setLabelType(-1);
		}

		notifyChange(TextSticker.BACKGROUND_CHANGED);
	}

	public int getOpacity() {
		return textModel.getOpacity();
	}

	/**
	 * Writes the value to both the model and the sticker.
	 */
	public void setOpacity(int progress) {
		textModel.setOpacity(progress);
		currentSticker.setOpacity(progress);
		notifyChange(TextSticker.POSITION_CHANGED);
	}
}
