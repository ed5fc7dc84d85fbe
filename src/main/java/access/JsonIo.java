/*
 * Bridges Gson's streaming classes and JSON trees. readTree parses one value from a reader into a
 * JsonElement and maps low-level failures onto Gson's syntax and I/O exceptions; writeTree does
 * the reverse through the same element adapter. asWriter lets any Appendable serve as the Writer a
 * JsonWriter needs, wrapping it only when it is not already a Writer. The wrapper forwards each
 * write straight to its target and holds no pending text.
 */
package access;

import com.google.gson.internal.bind.TypeAdapters;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

public final class JsonIo {
    public static JsonElement readTree(JsonReader reader) throws JsonParseException {
        boolean isEmpty = true;
        try {
            // isEmpty is cleared only after peek has found a token, so the EOF handler below can
            // tell which case it is in.
            reader.peek();
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            // An empty document reads as JSON null; running out of input later is a syntax error
            if (isEmpty) {
                return JsonNull.INSTANCE;
            } else {
                throw new JsonSyntaxException(e);
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void writeTree(JsonElement tree, JsonWriter out) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(out, tree);
    }

    public static Writer asWriter(Appendable appendable) {
        return appendable instanceof Writer ? (Writer)appendable : new JsonIo.AppendableWriter(appendable);
    }

    /**
     * Flush and close do nothing, so closing a JsonWriter built on this wrapper leaves the
     * underlying Appendable open.
     */
    private static final class AppendableWriter extends Writer {
        private final Appendable target;
        private final CharArraySequence buffer = new CharArraySequence();

        AppendableWriter(Appendable target) {
            this.target = target;
        }

        public Writer append(CharSequence charSeq) throws IOException {
            this.target.append(charSeq);
            return this;
        }

        public Writer append(CharSequence charSeq, int start, int end) throws IOException {
            this.target.append(charSeq, start, end);
            return this;
        }

        public void write(int c) throws IOException {
            this.target.append((char)c);
        }

        public void write(String string, int offset, int length) throws IOException {
            // Appendable.append would write the text "null" for a null sequence; this check makes
            // a null string fail with NullPointerException instead.
            Objects.requireNonNull(string);
            this.target.append(string, offset, offset + length);
        }

        public void write(char[] chars, int offset, int length) throws IOException {
            // The shared sequence is pointed at the caller's array without copying, and append
            // reads only the requested range; e.g. offset 2 and length 3 append chars 2 to 4.
            this.buffer.setChars(chars);
            this.target.append(this.buffer, offset, offset + length);
        }

        public void flush() {
        }

        public void close() {
        }

        /**
         * A reusable CharSequence view over whichever array was last set; toString builds a String
         * of the whole array once and keeps it until setChars swaps the array.
         */
        private static class CharArraySequence implements CharSequence {
            private char[] chars;
            private String cache;

            void setChars(char[] chars) {
                this.chars = chars;
                this.cache = null;
            }

            public char charAt(int index) {
                return this.chars[index];
            }

            public int length() {
                return this.chars.length;
            }

            public CharSequence subSequence(int start, int end) {
                return new String(this.chars, start, end - start);
            }

            public String toString() {
                if (this.cache == null) {
                    this.cache = new String(this.chars);
                }

                return this.cache;
            }
        }
    }
}
