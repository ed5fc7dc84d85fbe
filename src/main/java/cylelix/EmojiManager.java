/*
 * Finds emoji codes in text with a bracket pattern and attaches EmojiSpan objects to them, using
 * entries read once from an XML pack resource. parsePacks fills the shared packCache and
 * entriesByKey, which maps each entry's text to its EmojiEntry. loadPacks puts a pack of built-in
 * emojis from a string array before those parsed packs. The span-applying methods call loadPacks
 * first when entriesByKey is empty, so lookups succeed only after parsing has registered entries.
 * parsePacks holds the packCache lock while it parses or copies the cache.
 */
package cylelix;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import app.util.UiUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

public class EmojiManager {


    /**
     * Matches "[&" followed by any characters other than "]" and then a closing "]", e.g.
     * "[&smile]" in "hi [&smile]!". The whole match, brackets included, is the key looked up in
     * entriesByKey.
     */
    public static final Pattern ENTRY_PATTERN;
    /**
     * Keyed by entry text and filled only by parsePacks; a later entry with the same text replaces
     * an earlier one.
     */
    public static Map<String, EmojiEntry> entriesByKey = new HashMap<>();
    /**
     * Holds the parsed packs without the built-in pack; while it is empty, parsePacks parses again
     * on each call.
     */
    public static List<EmojiPack> packCache  = new ArrayList<>();

    /**
     * Drops the first two characters and reads the rest as a hexadecimal code point, e.g. "0x41"
     * gives 65 and so "A". A remainder that is not hexadecimal yields an empty string.
     */
    private static String hexToString(String hex) {
        String str= "";
        try {
            int i = Integer.parseInt(hex.substring(2), 16);
            str = new String(Character.toChars(i));
        } catch (NumberFormatException e) {
        }
        return str;
    }


    /**
     * Converts each string of the photo_editor_emoji array in order; strings that fail to convert
     * stay in the list as empty strings.
     */
    public static ArrayList<String> loadDefaultEmojis(Context context) {
        ArrayList<String> values = new ArrayList<>();
        String[] hex = context.getResources().getStringArray(R.array.photo_editor_emoji);
        for (String h : hex) {
            String val = hexToString(h);
            values.add(val);
        }
        return values;
    }

    static {
        ENTRY_PATTERN = Pattern.compile("\\[&[^\\]]*\\]");
    }

    public static Matcher matcher(CharSequence input) {
        return ENTRY_PATTERN.matcher(input);
    }






    /**
     * Applies emoji spans to the emoji codes found between from and to.
     * @param spannableStringBuilder the text to decorate
     * @param from start of the range
     * @param to end of the range
     */
    public static SpannableStringBuilder applyEmojiSpansRange(SpannableStringBuilder spannableStringBuilder, int from, int to) {

        // Null input comes back as null.
        if (spannableStringBuilder == null) {
            return spannableStringBuilder;
        }
        // Only parsing registers entries, so if packCache is already filled while entriesByKey is
        // empty, loadPacks returns the cache without registering anything and no code is found.
        if (entriesByKey.size() <= 0) {
            loadPacks(MvpMDApp.getInstance());
        }
        // The range is clamped to the text, and an empty or reversed range, e.g. from 5 to 3,
        // returns the builder unchanged.
        if (to > spannableStringBuilder.length()) {
            to = spannableStringBuilder.length();
        }
        if (from >= to) {
            return spannableStringBuilder;
        }
        System.currentTimeMillis();
        // The pattern runs on the subrange only, so match offsets are relative and are shifted by
        // from below; with from 10, a match at 2..10 becomes 12..20.
        Matcher matcher = matcher(spannableStringBuilder.subSequence(from, to));
        while(matcher.find()) {
            int start2 = matcher.start();
            int end = matcher.end();
            String code = matcher.group();
            start2 += from;
            end += from;
            // A code that already carries an EmojiSpan keeps only the first one found. Any others
            // over it are removed and no new span is added, so calling this again on the same text
            // does not stack spans.
            EmojiSpan spans[] = spannableStringBuilder.getSpans(start2, end, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                if (spans.length > 1) {
                    for (int i = 1; i < spans.length; i++) {
                        spannableStringBuilder.removeSpan(spans[i]);
                    }
                }
                continue;
            }
            // Codes with no registered entry stay as plain text.
            EmojiEntry emojiEntry = entriesByKey.get(code);
            if (emojiEntry == null) {
                continue;
            }


            EmojiSpan emojiSpan = new EmojiSpan();
            emojiSpan.setResourceName(emojiEntry.getResourceName());
            emojiSpan.setText2(emojiEntry.getText());
            // Matches lie inside the clamped subrange, so cutting end at to only guards the edge.
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
            // join the span.
            if (start2 <= to) {
                if (end > to) {
                    end = to;
                }
                spannableStringBuilder.setSpan(emojiSpan, start2, end, 33);
                // After a span is set, to becomes the full text length, so later end clamps no
                // longer stop at the requested range end; setting a span does not change the
                // length.
                to = spannableStringBuilder.length();
            }
        }
        System.currentTimeMillis();
        return spannableStringBuilder;

    }


    /**
     * Returns null for null text, otherwise a new builder with spans applied over its whole
     * length.
     */
    public static SpannableStringBuilder toSpannable(String text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        applyEmojiSpansRange(spanned, 0, text.length());
        return spanned;
    }


    /** Builtin emojis from the string array followed by the packs of the emoji_config file set in /xml/ */
    public static List<EmojiPack> loadPacks(Context context) {
        // Builds a new list on each call: the built-in pack is created afresh, while the parsed
        // packs come from parsePacks and its cache.
        List<EmojiPack> packs = new ArrayList<>();

        // Add default sdk emoji to a pack at the front of the list
        EmojiPack defaultPack = new EmojiPack();
        // Built-in strings become code-only entries and are not added to entriesByKey, so they
        // never receive spans.
        defaultPack.setEmojiKeys(loadDefaultEmojis(context));
        packs.add(defaultPack);
        packs.addAll(parsePacks(context, R.xml.emoji_config));
        return packs;
    }


    public static List<EmojiPack> parsePacks(Context context, int resId) {
        // Locking packCache lets only one thread parse and fill the cache; other threads wait and
        // then read the filled cache.
        synchronized(packCache) {
            if (packCache.size() > 0) {
                // From Android N a new list with the cached packs is returned, so callers can
                // change it without touching packCache; on older versions the shared list itself
                // is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return packCache.stream().collect(Collectors.toList());
                }
                return packCache;
            }
            List<EmojiPack> emojiPacks = new ArrayList<>();
            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getXml(resId);
                int event = parser.getEventType();
                // Parser state carried across events: emojis collects the packs inside the current
                // emoji element, pack is the pack being built, and emojiName and emojiText belong
                // to the current entry.
                ArrayList<EmojiPack> emojis = null;
                boolean packPremium = true;
                String emojiName = null;
                String emojiText = null;
                EmojiPack pack = null;
                boolean newPack = false;
                String packName = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // An emoji element starts a new group list, and its packs join the
                            // result only when that element closes.
                            if (parser.getName().equals("emoji")) {
                                emojis = new ArrayList<>();
                            } else if (parser.getName().equals("emojipack")) {
                                packName = parser.getAttributeValue(null, "packName");
                                String cover = parser.getAttributeValue(null, "coverName");
                                packPremium = "true".equals(parser.getAttributeValue(null, "premium"));
                                newPack = "true".equals(parser.getAttributeValue(null, "newPack" ));
                                // A pack is created only for a non-blank packName. A cover
                                // starting with "_" gets the prefix "emoji_" plus the pack name,
                                // e.g. pack "cat" and cover "_cover" give "emoji_cat_cover".
                                if (!UiUtils.isNullOrBlank(packName)) {
                                    pack = new EmojiPack();
                                    pack.setPackName(packName);
                                    if (!UiUtils.isNullOrBlank(cover)) {
                                        if (cover.startsWith("_")) {
                                            cover = "emoji_"  + packName + cover;
                                        }
                                        pack.setCoverIconName(cover);
                                    }
                                    pack.setPremium(packPremium);
                                    pack.setNewPack(newPack);
                                }

                                // later add pack to emoji
                            } else if (parser.getName().equals("entry")) {
                                // Clearing the text stops an earlier entry's text from attaching
                                // to this key.
                                emojiName = parser.getAttributeValue(null, "key");
                                emojiText = null;
                            }
                            break;

                        case XmlPullParser.TEXT:
                            // Text is captured only while an entry key is set.
                            if (!UiUtils.isNullOrBlank(emojiName)) {
                                emojiText = parser.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            // Packs in an emoji element that never closes, e.g. when parsing stops
                            // on an error, are not returned.
                            if (parser.getName().equals("emoji")) {
                                if (emojis != null) {
                                    emojiPacks.addAll(emojis);
                                }
                                emojis = null;
                            } else if (parser.getName().equals("emojipack")) {
                                if (emojis != null) {
                                    emojis.add(pack);
                                }
                                pack = null;
                            } else if (parser.getName().equals("entry")) {
                                // An entry counts only inside a created pack with a non-blank key
                                // and text. Keys starting with "_" get the same prefix as covers,
                                // so key "_smile" in pack "cat" becomes resource
                                // "emoji_cat_smile", and the entry is registered under its text.
                                if (pack != null
                                        && !UiUtils.isNullOrBlank(emojiName)
                                        && !UiUtils.isNullOrBlank(emojiText)) {
                                    if (emojiName.startsWith("_")) {
                                        emojiName = "emoji_"+packName + emojiName;
                                    }
                                    EmojiEntry emojiEntry = new EmojiEntry(emojiName, emojiText);
                                    pack.getEmojis().add(emojiEntry);
                                    entriesByKey.put(emojiEntry.getText(), emojiEntry);
                                }
                                // Resetting the key here keeps whitespace text after this entry
                                // from being captured.
                                emojiName = null;
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                // Any failure ends parsing; packs completed up to that point are still cached and
                // returned.
                e.printStackTrace();
            } finally {
                // The parser is closed whether parsing ends normally or with an exception.
                if (parser != null) {
                    parser.close();
                }
            }
            // An empty result leaves packCache empty, so the next call parses again.
            packCache.addAll(emojiPacks);
            return emojiPacks;
        }
    }







    /**
     * Does nothing for null; otherwise covers the whole text.
     */
    public static void applyEmojiSpans(Spannable spanned) {
        if (spanned != null) {
            applyEmojiSpansInRange(spanned, 0, spanned.length());
        }
    }




    /**
     * Applies emoji spans to the emoji codes found between from and to.
     * @param spanned the text to decorate
     * @param from start of the range
     * @param to end of the range
     */
    public static void applyEmojiSpansInRange(Spannable spanned, int from, int to) {
        if (spanned == null) {
            return;
        }
        // The argument must be an Editable, because a Spannable of another type makes this cast
        // throw ClassCastException.
        Editable editable = (Editable)spanned;
        if (entriesByKey.size() <= 0) {
            loadPacks(MvpMDApp.getInstance());
        }
        // Clamping and the early return match applyEmojiSpansRange, but here to stays fixed and
        // match ends are not clamped.
        if (to > spanned.length()) {
            to = spanned.length();
        }
        if (from >= to) {
            return;
        }
        Matcher matcher = matcher(spanned.subSequence(from, to));
        while(matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String code = matcher.group();
            start += from;
            end += from;
            // As in applyEmojiSpansRange, an existing span wins and duplicates over the same code
            // are removed.
            EmojiSpan spans[] = spanned.getSpans(start, end, EmojiSpan.class);
            if (spans != null && spans.length > 0) {
                if (spans.length > 1) {
                    for (int i = 1; i < spans.length; i++) {
                        spanned.removeSpan(spans[i]);
                    }
                }
                continue;
            }
            EmojiEntry emojiEntry = entriesByKey.get(code);
            if (emojiEntry == null) {
                continue;
            }

            EmojiSpan emojiSpan = new EmojiSpan();
            emojiSpan.setResourceName(emojiEntry.getResourceName());
            emojiSpan.setText2(emojiEntry.getText());
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spanned.setSpan(emojiSpan, start, end, 33);
        }
    }

    /**
     * Checks all emoji packs for one flagged as new that has not been shown yet
     * @param context This app's context
     * @return True if such a pack exists
     */
    public static boolean hasNewPack(Context context) {
        // The built-in pack is never flagged new, so only parsed packs can make this true.
        List<EmojiPack> emojiPacks = loadPacks(context);
        for(EmojiPack emojiPack : emojiPacks) {
            if (emojiPack.isNewAndNamed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Conditionally apply emoji spans using whatever rendering method is supported for the app
     * @param textBuilder the builder
     */
    public static SpannableStringBuilder applyEmojiSpansToBuilder(SpannableStringBuilder textBuilder) {

        if (textBuilder == null) {
            return textBuilder;
        }

        SpannableStringBuilder spannableStringBuilder = textBuilder;
        // If EmojiDrawableSpan.replaceEmojis returns true, the builder is returned as it is;
        // otherwise each code in the whole text gets an EmojiSpan.
        if(EmojiDrawableSpan.replaceEmojis(spannableStringBuilder)) {
            return spannableStringBuilder;

        } else {
            spannableStringBuilder = applyEmojiSpansRange(textBuilder, 0, textBuilder.length());
        }
        return spannableStringBuilder;
    }
}
