package theme;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;

/**
 * The app's themes: id 0 light (list index 0) and id 1 dark (list index 1). A saved theme id of -1
 * means "follow the system" and is resolved by the callers to 0 or 1.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final List<ThemeMDEntry> themes = new ArrayList<>();

    private ThemeManager() {
        themes.add(createTheme(0, R.style.light_style, "light"));
        themes.add(createTheme(1, R.style.dark_style, "dark"));
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private static ThemeMDEntry createTheme(int id, int style, String description) {
        ThemeMDEntry entry = new ThemeMDEntry(id);
        entry.setPosition(id);
        entry.setThemeStyle(style);
        entry.setDescription(description);
        entry.setReady(true);
        return entry;
    }

    public List<ThemeMDEntry> getThemes() {
        return themes;
    }

    /** The themes offered from the home screen's cover picker: the same light/dark pair. */
    public List<ThemeMDEntry> getHomeThemes() {
        return new ArrayList<>(themes);
    }

    /**
     * True for the light theme's style: BaseActivity keeps the answer in its darkTheme flag, and
     * every reader of that flag (and of computeNightMode/isNightMode) takes true as "the page is
     * light".
     */
    public boolean isDarkStyle(int styleResId) {
        return styleResId == R.style.light_style;
    }

    /** True when the theme with this id is a locked (premium) theme. */
    public boolean isVipTheme(int themeId) {
        for (ThemeMDEntry entry : themes) {
            if (entry.getId() == themeId) {
                return entry.isLocked();
            }
        }
        return false;
    }
}
