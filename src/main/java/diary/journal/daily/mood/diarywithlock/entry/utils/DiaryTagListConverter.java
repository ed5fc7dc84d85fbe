/*
 * Writes a list of DiaryTagInfo as JSON with Gson and reads it back through a chain of fallbacks.
 * Reading tries the shared Gson from DiaryTitleMDConverter, then the same parse on text repaired
 * by fixTagJson, then a manual org.json pass over the original text. It returns null for blank
 * input or when all three attempts fail.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryTagListConverter {

    public String toJson(List<DiaryTagInfo> list) {
        if (list == null) {
            return null;
        }
        Gson gsonHelper = new Gson();
        return gsonHelper.toJson(list);
    }

    public List<DiaryTagInfo> fromJson(String json) {
        if (UiUtils.isNullOrBlank(json)) {
            return null;
        }
        // Any exception, not only a syntax error, moves on to the next strategy.
        try {
            return parseWithGson(json);
        } catch (Exception e) {
            try {
                String fixedJson = fixTagJson(json);
                return parseWithGson(fixedJson);
            } catch (Exception e2) {
                try {
                    // Parses the original text, not fixedJson.
                    return parseJsonArray(json);
                } catch (Exception e3) {
                    return null;
                }
            }
        }
    }

    public final List<DiaryTagInfo> parseWithGson(String json) {
        Gson gsonHelper = DiaryTitleMDConverter.getGson();
        return gsonHelper.fromJson(json, new DiaryTagListTypeToken().getType());
    }

    public final List<DiaryTagInfo> parseJsonArray(String json) throws JSONException {
        if (UiUtils.isNullOrBlank(json)) {
            return null;
        }
        ArrayList<DiaryTagInfo> infoList = new ArrayList<>();
        JSONArray jArray = new JSONArray(json);
        for (int i = 0; i < jArray.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and that null goes
            // straight to the DiaryTagInfo constructor.
            JSONObject jItem = jArray.optJSONObject(i);
            DiaryTagInfo info = new DiaryTagInfo(jItem);
            infoList.add(info);
        }
        return infoList;
    }

    // Inserts a missing closing quote before the '}' that ends each "tag" value.
    public final String fixTagJson(String json) {
        StringBuilder builder = new StringBuilder(json);
        int tagFlagIndexStart = 0;
        int tagFlagIndexEnd = 0;
        int count = 0;
        while (tagFlagIndexStart >= 0 && tagFlagIndexStart < builder.length()
                && tagFlagIndexEnd >= 0 && tagFlagIndexEnd < builder.length()) {
            tagFlagIndexStart = builder.indexOf("\"tag\":", tagFlagIndexEnd);
            if (tagFlagIndexStart != -1) {
                tagFlagIndexEnd = builder.indexOf("}", tagFlagIndexStart);
                if (tagFlagIndexEnd != -1) {
                    // A '}' found this way lies after the "tag": marker, so the index before it is
                    // in range. Example: [{"tag":"work}] gets a quote before the brace and becomes
                    // [{"tag":"work"}]. The next search starts at the inserted quote, finds no
                    // marker, and the loop ends.
                    char qch = builder.charAt(tagFlagIndexEnd - 1);
                    if (qch != '"') {
                        builder.insert(tagFlagIndexEnd, '"');
                    }
                }
            }
            // Each pass handles one marker, so the cap leaves any markers beyond about a thousand
            // unrepaired.
            count++;
            if (count > 1000) {
                break;
            }
        }
        return builder.toString();
    }

    public class DiaryTagListTypeToken extends TypeToken<List<DiaryTagInfo>> {
    }
}
