/*
 * Mutable holder for one theme's display state, such as its list position, style, lock, selection,
 * readiness and count, whose identity is its id alone, since equals and hashCode look only at id.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import diary.journal.daily.mood.diarywithlock.entry.utils.EmptyConverter;

import java.util.Objects;

public class ThemeMDEntry {
    /**
     * Only field used by equals and hashCode; changing it while the entry sits in a hash-based set
     * or map leaves it filed under the old hash.
     */
    public int id;
    public int position;
    public int themeStyle;
    public String description;
    public boolean locked;
    public EmptyConverter converter;
    public int count;
    public boolean selected;
    public boolean ready;
    /** Drawable shown on the calendar widget for this theme; 0 for none. */
    public int calendarIcon;

    /**
     * Leaves id at 0, so every entry built this way equals every other one until its id is set.
     */
    public ThemeMDEntry() {
    }

    public ThemeMDEntry(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Entries with the same id are equal whatever their other fields hold; new ThemeMDEntry(3),
     * for example, equals an entry with id 3 that is locked and selected.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof ThemeMDEntry)) return false;
        ThemeMDEntry entry = (ThemeMDEntry) object;
        return this.id == entry.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setConverter(EmptyConverter converter) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public EmptyConverter getConverter() {
        return null;
    }

    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getDescription() {
        return description;
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCalendarIcon() {
        return calendarIcon;
    }

    public void setCalendarIcon(int calendarIcon) {
        this.calendarIcon = calendarIcon;
    }
}
