/*
 * Converts a list of diary body parts to and from a JSON array, using the shared Gson from
 * DiaryTitleMDConverter.getGson(). toJson serializes text, image and audio parts and joins them
 * with commas by hand. fromJson reads the array with org.json, maps each object's type string to
 * the matching subclass and lets Gson deserialize that object. Parts of any other kind are left
 * out in both directions.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;

import java.util.ArrayList;
import java.util.List;

import app.util.UiUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryBodyListConverter {

    public String toJson(List<DiaryBody> diaryBodies) {
        if (diaryBodies == null) {
            return null;
        }

        Gson gsonHelper = DiaryTitleMDConverter.getGson();

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean hasBody = false;
        // Elements of other classes, null included, write nothing but still set hasBody, which is
        // why the trim below checks the last character before removing it.
        for (DiaryBody diaryBody : diaryBodies) {
            if (diaryBody instanceof DiaryBodyText) {
                DiaryBodyText diaryBodyText = (DiaryBodyText) diaryBody;
                String a =  gsonHelper.toJson(diaryBodyText);
                sb.append(a);
                sb.append(",");
            } else if (diaryBody instanceof DiaryBodyImage) {
                DiaryBodyImage diaryBodyImage = (DiaryBodyImage) diaryBody;
                sb.append(gsonHelper.toJson(diaryBodyImage));
                sb.append(",");
            } else if (diaryBody instanceof DiaryBodyAudio) {
                DiaryBodyAudio diaryBodyAudio = (DiaryBodyAudio) diaryBody;
                sb.append(gsonHelper.toJson(diaryBodyAudio));
                sb.append(",");
            }
            hasBody = true;
        }
        // drop the trailing separator
        if (hasBody && sb.charAt(sb.length() - 1) == ',') {
            // Example: two parts give "[{…},{…}," and the trailing comma is cut, so the result
            // closes as "[{…},{…}]"; a list of only skipped elements still ends in "[" and becomes
            // "[]".
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    public List<DiaryBody> fromJson(String json) {
        // Null or blank input yields null rather than an empty list.
        if (json == null || UiUtils.isNullOrBlank(json)) {
            return null;
        }

        Gson gsonHelper = DiaryTitleMDConverter.getGson();

        List<DiaryBody> diaryBodies = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.optJSONObject(i);
                if (o != null) {
                    // Non-object elements are skipped; a missing type reads as an empty string and
                    // falls into the skip branch below.
                    String type = o.optString("type");
                    DiaryBody diaryBodyType = null;
                    if ("image".equals(type)) {
                        diaryBodyType = gsonHelper.fromJson(o.toString(), DiaryBodyImage.class);
                    } else if ("text".equals(type)) {
                        diaryBodyType = gsonHelper.fromJson(o.toString(), DiaryBodyText.class);
                    } else if ("audio".equals(type)) {
                        diaryBodyType = gsonHelper.fromJson(o.toString(), DiaryBodyAudio.class);
                    } else {
                        continue;
                    }
                    diaryBodies.add(diaryBodyType);
                }
            }
        } catch (JSONException e) {
            // A malformed array fails in the JSONArray constructor, so the method then returns an
            // empty list.
            e.printStackTrace();
        }
        return diaryBodies;
    }

}
