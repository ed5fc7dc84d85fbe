/*
 * Pairs a quote entry with a selected flag. QuotePageAdapter reads the flag to pick the view type.
 * The flag starts false and changes only through its public field.
 */
package app.export;

import diary.journal.daily.mood.diarywithlock.entry.QuoteMDEntry;

public class QuoteItem {
    public QuoteMDEntry quote;
    public boolean selected;

    public QuoteItem(QuoteMDEntry quote) {

        this.quote = quote;
    }

    public QuoteMDEntry getQuote() {
        return quote;
    }

    public boolean isSelected() {
        return selected;
    }
}
