/*
 * Serializes DiaryTitle objects with one lazily created, shared Gson whose two deserializers turn
 * a DiaryBody or a List<DiaryBody> into the text, image or audio subclass named by each JSON
 * object's type field. Reading a title makes up to three attempts: a hand parse with org.json, the
 * same parse after fixJson inserts a missing quote before the contentHtml key, and finally Gson on
 * the repaired text. DiaryBodyListConverter also calls getGson, so changes to these adapters
 * affect both converters.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryTitleMDConverter {
    public static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = createGson();
        }
        return gson;
    }

    public static Gson createGson() {
        return new GsonBuilder().
                registerTypeAdapter(new DiaryBodyListTypeToken().getType(), new JsonDeserializer<List<DiaryBody>>() {

                    @Override
                    public List<DiaryBody> deserialize(JsonElement element, Type arg1, JsonDeserializationContext deserializationContext) {
                        List<DiaryBody> diaries = new ArrayList<>();
                        JsonArray diaryBodies = element.getAsJsonArray();
                        if (diaryBodies != null) {
                            for (JsonElement typeElement : diaryBodies) {
                                JsonObject obj = typeElement.getAsJsonObject();
                                // Each element must be an object with a string type field; values
                                // other than image, text and audio are dropped from the resulting
                                // list.
                                String type = obj.get("type").getAsString();

                                Class<? extends DiaryBody> typeCls = null;
                                if ("image".equals(type)) {
                                    typeCls = DiaryBodyImage.class;
                                } else if ("text".equals(type)) {
                                    typeCls = DiaryBodyText.class;
                                } else if ("audio".equals(type)) {
                                    typeCls = DiaryBodyAudio.class;
                                }
                                if (typeCls != null) {
                                    DiaryBody diaryBodyType = deserializationContext.deserialize(typeElement, typeCls);
                                    diaries.add(diaryBodyType);
                                }
                            }

                        }
                        return diaries;
                    }

                }).registerTypeAdapter(new DiaryBodyTypeToken().getType(), new JsonDeserializer<DiaryBody>() {

                    @Override
                    public DiaryBody deserialize(JsonElement element, Type arg1, JsonDeserializationContext deserializationContext) {
                        JsonObject obj = element.getAsJsonObject();
                        if (obj != null) {
                            String type = obj.get("type").getAsString();

                            Class<? extends DiaryBody> typeCls = null;
                            if ("image".equals(type)) {
                                typeCls = DiaryBodyImage.class;
                            } else if ("text".equals(type)) {
                                typeCls = DiaryBodyText.class;
                            } else if ("audio".equals(type)) {
                                typeCls = DiaryBodyAudio.class;
                            }
                            // Unlike the list adapter, an unknown type here yields null instead of
                            // being skipped.
                            if (typeCls != null) {
                                return deserializationContext.deserialize(obj, typeCls);
                            }
                        }
                        return null;
                    }
                })
                .create();
    }

    public String toJson(DiaryTitle diaryTitle) {
        if (diaryTitle == null) {
            return null;
        }
        return getGson().toJson(diaryTitle);
    }

    public DiaryTitle fromJson(String json) {
        if (json != null) {
            try {
                // Any exception from the first or second attempt moves on to the next step. An
                // exception from the final Gson step reaches the caller.
                return parseTitleJson(json);
            } catch (Exception e1) {
                try {
                    String fixedJson = fixJson(json);
                    return parseTitleJson(fixedJson);
                } catch (Exception e2) {
                    //尝试二次解析异常 用gson解析
                    String fixedJson = fixJson(json);
                    DiaryTitle diaryTitle = fromJsonFallback(fixedJson);
                    return diaryTitle;
                }
            }
        }
        return null;
    }

    public DiaryTitle fromJsonFallback(String json) {
        return getGson().fromJson(json, new DiaryTitleTypeToken().getType());
    }

    /**
     * 解析标题json解析
     */
    public DiaryTitle parseTitleJson(String json) throws JSONException {
        DiaryTitle diaryTitle = new DiaryTitle();
        JSONObject diaryTitleJson = new JSONObject(json);

        // titleText and timeText are required: getJSONObject throws JSONException when either is
        // missing or not an object, which sends fromJson to its next attempt.
        JSONObject titleTextObject = diaryTitleJson.getJSONObject("titleText");
        JSONObject timeTextObject = diaryTitleJson.getJSONObject("timeText");

        JSONObject moodEntryObject = null;
        try {
            // moodEntry is optional, and any failure reading it leaves the mood unset instead of
            // failing the parse; recorded defaults to false when absent.
            moodEntryObject = diaryTitleJson.getJSONObject("moodEntry");
        } catch (Exception e) {
        }
        boolean recoder = diaryTitleJson.optBoolean("recorded");

        diaryTitle.setTitleText(new DiaryBodyText(titleTextObject));
        diaryTitle.setTimeText(new DiaryBodyText(timeTextObject));

        if (moodEntryObject != null) {
            diaryTitle.setMoodEntry(new MoodEntry(moodEntryObject));
        }

        diaryTitle.setRecorded(recoder);
        return diaryTitle;
    }

    /**
     * 尝试修复json string
     */
    public final String fixJson(String json) {
        String fixedJson = json;
        //fix contentText
        String contentTextStr = ",\"contentHtml\":";

        //title不一定对 找content起始
        int titleTextIndex = json.indexOf("\"titleText\":");
        int contentTextIndex;
        // If titleText is absent, indexOf gives -1, and a search from -1 starts at the beginning,
        // so the whole string is scanned.
        contentTextIndex = json.indexOf(contentTextStr, titleTextIndex);
        // Without the pattern there is nothing to repair.
        if (contentTextIndex < 1) {
            return fixedJson;
        }
        char left = json.charAt(contentTextIndex - 1);
        // Example: in "text":"hi,"contentHtml":"x" the character before the comma is i, so a quote
        // is inserted to give "text":"hi","contentHtml":"x". Any character other than a quote
        // triggers the insertion, and only the first match is repaired.
        if (left != '"') {
            //没有引号
            StringBuilder sb = new StringBuilder();
            sb.append(json.substring(0, contentTextIndex));
            sb.append("\"");//缺失左半引号
            sb.append(json.substring(contentTextIndex));
            fixedJson = sb.toString();
        }
        return fixedJson;
    }

    /**
     * 用于判断类型
     */
    public class DiaryTitleTypeToken extends TypeToken<DiaryTitle> {
    }

    /**
     * These tokens are static because createGson is static and cannot create inner-class
     * instances; DiaryTitleTypeToken is built only from the instance method fromJsonFallback.
     */
    public static class DiaryBodyListTypeToken extends TypeToken<List<DiaryBody>> {
    }

    public static class DiaryBodyTypeToken extends TypeToken<DiaryBody> {
    }

}
