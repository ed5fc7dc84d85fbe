package app.error;

import org.jsoup.nodes.Document;

import org.jsoup.parser.Parser;

public class TextFactory {

    /**
     * Delegates to Parser.parse with an empty string as the second argument.
     */
    public static Document fromText(String text) {
        return Parser.parse(text, "");
    }
}
