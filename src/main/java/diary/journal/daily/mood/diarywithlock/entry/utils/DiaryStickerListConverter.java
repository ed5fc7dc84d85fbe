/*
 * Serializes a list of DiaryStickerInfo to a JSON array string and parses it back with Gson. Null
 * input yields null, and each call builds its own Gson.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;

import java.util.List;

public class DiaryStickerListConverter {
    public String toJson(List<DiaryStickerInfo> list) {
        if (list == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(list);
    }

    public List<DiaryStickerInfo> fromJson(String json) {
        if (json == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(json, new DiaryStickerListTypeToken().getType());
    }

    /**
     * Subclassing TypeToken keeps the element type of List<DiaryStickerInfo>, which erasure would
     * otherwise lose, so Gson builds DiaryStickerInfo items.
     */
    public class DiaryStickerListTypeToken extends TypeToken<List<DiaryStickerInfo>> {
    }
}
