package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.export.QuoteItem;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.QuoteMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceQuoteMDManager;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivityTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Quotes (job G23): collect the shown quote, then find it among the favourites. */
@RunWith(RobolectricTestRunner.class)
public class QuoteMDActivityTest {

    @Test
    public void collectedQuoteIsListedInFavourites() throws Exception {
        ResourceQuoteMDManager manager = ResourceQuoteMDManager.getInstance();
        // The app start fills the quote store from the database on the resource thread; the quotes
        // are added after that, so its refill can't drop them.
        diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager.getInstance();
        app.util.ThreadPools.singleExecutor1.submit(() -> { }).get();
        // The app start initialises the quote store; two quotes as the asset merge adds them.
        TagSettingMDActivityTest.waitFor(() -> {
            try {
                manager.mergeNewList(Arrays.asList(
                        new QuoteMDEntry(null, "q1", "Write it down.", "A", false, 0, 0),
                        new QuoteMDEntry(null, "q2", "Every day counts.", "B", false, 0, 0)));
                app.util.AppPrefs.saveQuoteKeyList(app.util.LocaleUtils.getLanguageTag(), Arrays.asList("q1", "q2"));
                return true;
            } catch (RuntimeException notReady) {
                return false;
            }
        });

        QuoteMDActivity quotes = Robolectric.buildActivity(QuoteMDActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, quotes.adapter.getItemCount());
        // Collect the shown (first) quote.
        quotes.findViewById(R.id.a1w).performClick();
        assertEquals(1, manager.getCollectedQuotes().size());
        assertEquals("q1", manager.getCollectedQuotes().get(0).getKey());

        // The menu's favourites item opens the favourites screen, which lists the collected quote.
        quotes.findViewById(R.id.a22).performClick();
        View favouritesItem = quotes.menuHelper.getContentView().findViewById(R.id.xp);
        favouritesItem.performClick();
        Intent next = shadowOf(quotes).getNextStartedActivity();
        assertEquals(QuoteFavoriteMDActivity.class.getName(), next.getComponent().getClassName());
        QuoteFavoriteMDActivity favourites = Robolectric.buildActivity(QuoteFavoriteMDActivity.class, next).setup().get();
        List<String> keys = new ArrayList<>();
        for (QuoteItem item : favourites.getQuoteList()) {
            keys.add(item.getQuote().getKey());
        }
        assertEquals(Arrays.asList("q1"), keys);
        assertEquals(1, favourites.adapter.getItemCount());
    }
}
