package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;

import com.google.gson.Gson;

/**
 * Uses a new Gson on every call, so the DiaryBody adapters are not registered. Null maps to
 * null in both directions.
 */
public class BackgroundEntryConverter {

    public String toJson(BackgroundEntryNew backgroundEntry) {
        if (backgroundEntry == null) {
            return null;
        }
        return new Gson().toJson(backgroundEntry);
    }

    public BackgroundEntryNew fromJson(String string) {
        if (string == null) {
            return null;
        }
        return new Gson().fromJson(string, new BackgroundEntryTypeToken().getType());
    }

    public class BackgroundEntryTypeToken extends TypeToken<BackgroundEntryNew> {
    }
}
