/*
 * Responds to list tags met by the Html parser. An opening ol creates a marker object, while li
 * and the closing ol, li and ul tags fall into empty branches and leave the output text unchanged.
 */
package text.html;

import android.text.Editable;

import diary.journal.daily.mood.diarywithlock.aretool.Html;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

    private static Stack listStack = new Stack();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            if (tag.equalsIgnoreCase("ol")) {
                newOrderedList();
            } else if (tag.equalsIgnoreCase("li")) {
            }

        } else {  // closing tag
            // Closing tags are matched here, but no span is set or removed.
            if (tag.equalsIgnoreCase("ol") || tag.equalsIgnoreCase("li")) {
            } else if (tag.equalsIgnoreCase("ul")) {
            }
        }
    }

    private static void newOrderedList() {
        new OrderedListMarker();
    }

    private static class OrderedListMarker {

    }

}
