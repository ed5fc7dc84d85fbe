/*
 * Converts an AppCondition to JSON and back, using a new Gson instance on each call and returning
 * null for null input in both directions.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AppConditionConverter {


    public String toJson(AppCondition stickerEntry) {
        if (stickerEntry == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(stickerEntry);
    }

    public AppCondition fromJson(String json) {
        if (json == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.fromJson(json, new AppConditionTypeToken().getType());
    }

    /**
     * Subclass that captures AppCondition as a Type for Gson's fromJson.
     */
    public class AppConditionTypeToken extends TypeToken<AppCondition> {
    }
}
