/*
 * Describes one emoji either as a bare code (the built-in ones) or as a resource name plus the
 * text that stands for it, and turns resource-based entries into spanned text or loads their image
 * into a view. EmojiManager creates entries while reading packs, and EmojiPack.setEmojiKeys
 * creates the code-only ones.
 */
package cylelix;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.BitmapManager;
import app.util.UiUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;

/**
 * Definition of an emoji. Could be a single code point or a file based resource.
 *
 */
public class EmojiEntry {


    public String code;
    public boolean resourceBased;
    public String resourceName;
    public String text;


    /**
     * Entries built here keep resourceBased false and text null, so toSpannable returns an empty
     * builder for them.
     */
    public EmojiEntry(String code) {
        this.code = code;
    }

    public EmojiEntry(String resourceName, String text) {
        resourceBased = true;
        this.resourceName = resourceName;
        this.text = text;
    }





    public String getCode() {
        return code;
    }


    /**
     * Calling setResourceName on the new span loads its image at once. When
     * EmojiDrawableSpan.spanSupported is false, the span covers the whole text, e.g. 0 to 8 for an
     * eight-character text.
     */
    public SpannableStringBuilder toSpannable(EditText editText) {
        if (UiUtils.isNullOrBlank(text)) {
           return new SpannableStringBuilder("");
        }
        EmojiSpan emojiSpan = new EmojiSpan();
        emojiSpan.setEditText(editText);
        emojiSpan.setResourceName(resourceName);
        emojiSpan.setText2(text);
        if (EmojiDrawableSpan.spanSupported) {
            return emojiSpan.toSpannable();
        }
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        spanned.setSpan(emojiSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }



    public boolean isResourceBased() {
        return resourceBased;
    }

    public void loadImage(ImageView imageView) {
        BitmapManager.getInstance().displayFileOrUrl(MvpMDApp.getInstance(), resourceName, null, null, imageView, null);
    }


    public String getResourceName() {
        return resourceName;
    }

    public String getText() {
        return text;
    }
}
