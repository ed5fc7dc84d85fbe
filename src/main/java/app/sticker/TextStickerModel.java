/*
 * Wraps a StickerTextEntry so edits reach listeners as property-change events. Each setter copies
 * the live entry into workingEntry, changes the live entry, then calls firePropertyChangeFor,
 * which takes the old value from workingEntry and the new value from entry. Skipping the copy step
 * would report a stale old value. Floats fire only past a 0.001 difference, int arrays only when
 * their contents differ, and other values go through PropertyChangeSupport, which drops equal old
 * and new values. setEntry swaps entries without firing, while resetText and copyFrom each report
 * one combined "TextProperty" change.
 */
package app.sticker;

import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;

import java.beans.PropertyChangeListener;

public class TextStickerModel implements Cloneable {
    /**
     * The live entry that getters read and setters change. The constructor stores the caller's
     * object rather than a copy, so edits here show through to whoever else holds it.
     */
    public StickerTextEntry entry;
    /**
     * Each model creates its own notifier, so listeners belong to this model alone.
     */
    public final transient StickerPropertyNotifier observer;
    /**
     * Holds the state from just before the latest change; events use it as the old value.
     */
    public StickerTextEntry workingEntry;

    public TextStickerModel(StickerTextEntry stickerTextEntry) {
        this.observer = new StickerPropertyNotifier(this);
        this.entry = stickerTextEntry;
        // Starting from a copy of the entry means the first event after construction has an
        // accurate old value.
        this.workingEntry = new StickerTextEntry();
        this.workingEntry.copyFrom(this.entry);
    }

    public int getBorderColor() {
        return this.entry.getBorderColor();
    }

    public float getBorderSize() {
        return this.entry.getBorderSize();
    }

    public int[] getLabelColor() {
        return this.entry.getLabelColor();
    }

    public int getLabelType() {
        return this.entry.getLabelType();
    }

    public float getLetterSpace() {
        return this.entry.getLetterSpace();
    }

    public float getLineSpace() {
        return this.entry.getLineSpace();
    }

    public int getOpacity() {
        return this.entry.getOpacity();
    }

    public int getShadowColor() {
        return this.entry.getShadowColor();
    }

    public float getShadowDx() {
        return this.entry.getShadowDx();
    }

    public float getShadowDy() {
        return this.entry.getShadowDy();
    }

    public float getShadowRadius() {
        return this.entry.getShadowRadius();
    }

    public int[] getTextColor() {
        return this.entry.getTextColor();
    }

    public boolean isVisible() {
        return this.entry.hasShadow();
    }

    public void removeListener(PropertyChangeListener propertyChangeListener) {
        this.observer.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * State is captured before the reset, so the event can carry both the entry as it was before
     * and after reset.
     */
    public void resetText() {
        this.workingEntry.copyFrom(this.entry);
        this.entry.reset();
        firePropertyChangeFor("TextProperty");
    }

    public void setAngle(int i) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setAngleColorGradient(i);
        firePropertyChangeFor("Angle");
    }

    public void setBorderColor(int i) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setBorderColor(i);
        firePropertyChangeFor("BorderColor");
    }

    public void setBorderSize(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setBorderSize(f);
        firePropertyChangeFor("BorderSize");
    }

    /**
     * Swaps in another entry without firing any event. workingEntry is resynced so the next setter
     * compares against the new entry rather than the old one.
     */
    public void setEntry(StickerTextEntry stickerTextEntry) {
        this.entry = stickerTextEntry;
        this.workingEntry.copyFrom(stickerTextEntry);
    }

    @Override
    public TextStickerModel clone() throws CloneNotSupportedException {
        return new TextStickerModel((StickerTextEntry) this.entry.clone());
    }

    public void setLabelBorder(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLabelBorder(f);
        firePropertyChangeFor("LabelBorder");
    }

    public void setLabelColor(int[] colors) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLabelColor(colors);
        firePropertyChangeFor("LabelColor");
    }

    public void setLabelPadding(float[] padding) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLabelPadding(padding);
        firePropertyChangeFor("LabelPadding");
    }

    public void setLabelRadius(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLabelRadius(f);
        firePropertyChangeFor("LabelRadius");
    }

    /**
     * Models are equal when their entries are equal. workingEntry and listeners are ignored, which
     * keeps this consistent with hashCode.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TextStickerModel)) {
            return false;
        }
        return this.entry.equals(((TextStickerModel) obj).entry);
    }

    @Override
    public int hashCode() {
        return this.entry.hashCode();
    }

    public void setLabelType(int i) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLabelType(i);
        firePropertyChangeFor("LabelType");
    }

    public void setLetterSpace(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLetterSpace(f);
        firePropertyChangeFor("LetterSpace");
    }

    public void setLineSpace(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setLineSpace(f);
        firePropertyChangeFor("LineSpace");
    }

    public void setOpacity(int i) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setOpacity(i);
        firePropertyChangeFor("Opacity");
    }

    public void setShadowColor(int i) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setShadowColor(i);
        firePropertyChangeFor("ShadowColor");
    }

    public void setShadowDx(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setShadowDx(f);
        firePropertyChangeFor("ShadowDx");
    }

    public void setShadowDy(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setShadowDy(f);
        firePropertyChangeFor("ShadowDy");
    }

    public void setShadowRadius(float f) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setShadowRadius(f);
        firePropertyChangeFor("ShadowRadius");
    }

    public void setTextColor(int[] colors) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.setTextColor(colors);
        firePropertyChangeFor("TextColor");
    }

    public void addListener(PropertyChangeListener propertyChangeListener) {
        this.observer.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Copies the other model's entry content into this model's own entry object, so this model
     * keeps its entry reference and its listeners.
     */
    public void copyFrom(TextStickerModel textStickerModel) {
        this.workingEntry.copyFrom(this.entry);
        this.entry.copyFrom(textStickerModel.entry);
        firePropertyChangeFor("TextProperty");
    }

    /**
     * Dispatches by property name, and an unknown name fires nothing. Each case reads workingEntry
     * as the old value, which holds only while no other setter has run since the copy.
     */
    public final void firePropertyChangeFor(String property) {
        switch (property) {
            case "BorderColor":
                // Boxed ints go to PropertyChangeSupport, which sends nothing when they are equal;
                // for example, a BorderColor set to its current value fires no event.
                observer.firePropertyChange("BorderColor", workingEntry.getBorderColor(), entry.getBorderColor());
                return;
            case "ShadowRadius":
                // Floats use the 0.001 tolerance, so a radius moving from 4.0 to 4.0004 sends
                // nothing.
                observer.firePropertyChangeIfChanged("ShadowRadius", workingEntry.getShadowRadius(), entry.getShadowRadius());
                return;
            case "LabelPadding":
                observer.firePropertyChange("LabelPadding", workingEntry.getLabelPadding(), entry.getLabelPadding());
                return;
            case "TextProperty":
                // Passes whole entries, so whether PropertyChangeSupport drops the event depends
                // on how StickerTextEntry defines equals. Listeners receive the workingEntry
                // object itself, which the next setter passes to copyFrom.
                observer.firePropertyChange("TextProperty", workingEntry, entry);
                return;
            case "TextColor":
                // Colour arrays are compared by content, so setting an equal new array fires
                // nothing, while a null on either side always fires.
                observer.fireArrayPropertyChange("TextColor", workingEntry.getTextColor(), entry.getTextColor());
                return;
            case "LetterSpace":
                observer.firePropertyChangeIfChanged("LetterSpace", workingEntry.getLetterSpace(), entry.getLetterSpace());
                return;
            case "Angle":
                observer.firePropertyChange("Angle", workingEntry.getAngleColorGradient(), entry.getAngleColorGradient());
                return;
            case "LabelBorder":
                observer.firePropertyChangeIfChanged("LabelBorder", workingEntry.getLabelBorder(), entry.getLabelBorder());
                return;
            case "LabelColor":
                observer.fireArrayPropertyChange("LabelColor", workingEntry.getLabelColor(), entry.getLabelColor());
                return;
            case "Opacity":
                // Opacity takes the plain int path, so setting 255 when it is already 255 sends no
                // event.
                observer.firePropertyChange("Opacity", workingEntry.getOpacity(), entry.getOpacity());
                return;
            case "LineSpace":
                observer.firePropertyChangeIfChanged("LineSpace", workingEntry.getLineSpace(), entry.getLineSpace());
                return;
            case "BorderSize":
                observer.firePropertyChangeIfChanged("BorderSize", workingEntry.getBorderSize(), entry.getBorderSize());
                return;
            case "ShadowColor":
                observer.firePropertyChange("ShadowColor", workingEntry.getShadowColor(), entry.getShadowColor());
                return;
            case "ShadowDx":
                observer.firePropertyChangeIfChanged("ShadowDx", workingEntry.getShadowDx(), entry.getShadowDx());
                return;
            case "ShadowDy":
                observer.firePropertyChangeIfChanged("ShadowDy", workingEntry.getShadowDy(), entry.getShadowDy());
                return;
            case "LabelRadius":
                observer.firePropertyChangeIfChanged("LabelRadius", workingEntry.getLabelRadius(), entry.getLabelRadius());
                return;
            case "LabelType":
                observer.firePropertyChange("LabelType", workingEntry.getLabelType(), entry.getLabelType());
                return;
            default:
                break;
        }
    }
}
