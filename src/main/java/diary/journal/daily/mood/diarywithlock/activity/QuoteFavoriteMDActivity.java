/*
 * Reuses the QuoteMDActivity screen to list only the quotes that ResourceQuoteMDManager reports as
 * collected, converted through toViewItems. After super.onCreate it hides the menu button and
 * replaces the close icon with a back arrow.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.os.Bundle;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ResourceQuoteMDManager;
import app.util.ViewUtils;

import java.util.List;

import app.export.QuoteItem;

public class QuoteFavoriteMDActivity extends QuoteMDActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 4 is View.INVISIBLE, so the button keeps its space in the toolbar.
        ViewUtils.setVisibilitySafe(this.menuButton, 4);
        this.toolbar.setTitle(R.string.ai);
        ViewUtils.setImageResSafe(this.closeButton, R.drawable.ic_back_toolbar);
    }

    @Override
    public List<QuoteItem> getQuoteList() {
        return toViewItems(ResourceQuoteMDManager.getInstance().getCollectedQuotes());
    }
}
