package app.error;

import we.f_2;

import xe.g_2;

public class TextFactory {

    /**
     * Delegates to g_2.e with an empty string as the second argument.
     */
    public static f_2 fromText(String text) {
        return g_2.e(text, "");
    }
}
