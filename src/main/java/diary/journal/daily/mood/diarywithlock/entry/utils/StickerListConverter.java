/*
 * Serializes a list of StickerEntry to a JSON array string and parses it back with Gson. Null
 * input yields null in both directions, and each call uses a new Gson.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;

import java.util.List;

public class StickerListConverter {
    public String toJson(List<StickerEntry> list) {
        if (list == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(list);
    }

    public List<StickerEntry> fromJson(String json) {
        if (json == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(json, new StickerListTypeToken().getType());
    }

    /**
     * Subclassing TypeToken preserves the element type of List<StickerEntry>, so Gson builds
     * StickerEntry objects rather than maps.
     */
    public class StickerListTypeToken extends TypeToken<List<StickerEntry>> {
    }
}
