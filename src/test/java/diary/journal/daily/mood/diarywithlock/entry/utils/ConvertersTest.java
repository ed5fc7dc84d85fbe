/*
 * Round-trips diary bodies and titles through the two JSON converters and checks how each treats
 * damaged or empty input. Body lists must keep each element's concrete type and position. Titles
 * must survive a content string missing its closing quote and a missing time field.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /** Body lists keep each body's type and order; unknown types and non-objects are skipped; bad JSON gives an empty list. */
    @Test
    public void bodyListKeepsTypesAndSkipsUnknown() {
        DiaryBodyListConverter converter = new DiaryBodyListConverter();
        List<DiaryBody> bodies = new ArrayList<>();
        DiaryBodyText text = new DiaryBodyText();
        text.setContent("hello");
        bodies.add(text);
        DiaryBodyImage image = new DiaryBodyImage();
        DiaryBodyImage.Info info = new DiaryBodyImage.Info();
        info.imageName = "pic_1.jpg";
        image.getImageList().add(info);
        // Index 1 is the end of a one-item list here, so the order is text, image, audio, which
        // the asserts below read back by position.
        bodies.add(1, image);
        bodies.add(new DiaryBodyAudio());
        // Serialises and then parses with the same converter; the casts below fail if a body comes
        // back as another type.
        List<DiaryBody> back = converter.fromJson(converter.toJson(bodies));
        assertEquals(3, back.size());
        assertEquals("hello", ((DiaryBodyText) back.get(0)).getContent());
        assertEquals("pic_1.jpg", ((DiaryBodyImage) back.get(1)).getImageList().get(0).imageName);
        assertTrue(back.get(2) instanceof DiaryBodyAudio);

        // Of the three elements only the text object survives: the unknown video type and the bare
        // number 5 are dropped without failing the parse.
        assertEquals(1, converter.fromJson("[{\"type\":\"video\"}, 5, {\"type\":\"text\",\"content\":\"x\"}]").size());
        assertTrue(converter.fromJson("[{\"type\":\"image\",\"imageList\":[{\"imageName\":\"p.jpg\"}]}]").get(0) instanceof DiaryBodyImage);
        assertEquals(0, converter.fromJson("[{broken").size());
        // Blank input gives null, while the malformed JSON above gives an empty list, so callers
        // see two different empty results.
        assertNull(converter.fromJson(" "));
        assertEquals("[]", converter.toJson(new ArrayList<>()));
    }

    /** A title text that lost its closing quote is repaired; a title without time text still loads. */
    @Test
    public void titleRepairsLostQuoteAndLoadsWithoutTimeText() {
        DiaryTitleMDConverter converter = new DiaryTitleMDConverter();
        // The content value lacks a quote after abc, yet the expected title is abc and the
        // timeText after it must still parse.
        DiaryTitle repaired = converter.fromJson(
                "{\"titleText\":{\"content\":\"abc,\"contentHtml\":\"<p>abc</p>\"},\"timeText\":{\"content\":\"9:00\"}}");
        assertEquals("abc", repaired.getTitleText().getContent());
        assertEquals("9:00", repaired.getTimeText().getContent());

        DiaryTitle noTime = converter.fromJson("{\"titleText\":{\"content\":\"Only title\"}}");
        assertEquals("Only title", noTime.getTitleText().getContent());
        // Null input yields null, not an empty title.
        assertNull(converter.fromJson(null));
    }
}
