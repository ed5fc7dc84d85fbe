package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;

import com.google.gson.Gson;

/**
 * Converts FontHEntry with a new Gson on each call. Null input gives null output.
 */
public class FontHConverter {

    public String toJson(FontHEntry fontEntry) {
        if (fontEntry == null) {
            return null;
        }
        return new Gson().toJson(fontEntry);
    }

    public FontHEntry fromJson(String str) {
        if (str == null) {
            return null;
        }
        return new Gson().fromJson(str, new FontHEntryTypeToken().getType());
    }

    public class FontHEntryTypeToken extends TypeToken<FontHEntry> {
    }
}
