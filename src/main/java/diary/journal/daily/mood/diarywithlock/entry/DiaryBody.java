/*
 * String type tags for the parts of a diary body: text, audio, image.
 */
package diary.journal.daily.mood.diarywithlock.entry;

public class DiaryBody {

    public final static String TYPE_TEXT = "text";
    public final static String TYPE_AUDIO = "audio";
    public final static String TYPE_IMAGE = "image";

}
