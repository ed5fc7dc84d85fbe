/*
 * Serializes a list of StringKVEntry to a JSON array string and parses it back with Gson. Null
 * input yields null in both directions, and each call uses a new Gson.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.StringKVEntry;

import java.util.List;

public class StringKVListConverter {
    public String toJson(List<StringKVEntry> list) {
        if (list == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(list);
    }

    public List<StringKVEntry> fromJson(String json) {
        if (json == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(json, new StringKVListTypeToken().getType());
    }

    /**
     * Subclassing TypeToken preserves the element type of List<StringKVEntry>, so Gson builds
     * StringKVEntry objects rather than maps.
     */
    public class StringKVListTypeToken extends TypeToken<List<StringKVEntry>> {
    }
}
