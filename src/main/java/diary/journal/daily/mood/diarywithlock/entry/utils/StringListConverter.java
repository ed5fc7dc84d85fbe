/*
 * Serializes a list of strings to a JSON array and parses it back with Gson, passing null through
 * unchanged in both directions.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringListConverter {
    public String toJson(List<String> list) {
        if (list == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(list);
    }

    public List<String> fromJson(String json) {
        if (json == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(json, new StringListTypeToken().getType());
    }

    /**
     * Subclassing TypeToken keeps the List<String> type that erasure would otherwise drop at
     * runtime.
     */
    public class StringListTypeToken extends TypeToken<List<String>> {
    }
}
