package diary.journal.daily.mood.diarywithlock.activity;

import android.os.Bundle;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ResourceQuoteMDManager;
import diary.journal.daily.mood.diarywithlock.utils.ViewUtils;

import java.util.List;

import quote.QuoteItem;

/**
 * Quote screen limited to favorites, with a back icon in the toolbar in place of the action view.
 */
public class QuoteFavoriteMDActivity extends QuoteMDActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.setVisibilityState(this.toolbarActionView, 4);
        this.titleTextView.setText(R.string.ai);
        ViewUtils.setIconResource(this.toolbarIconView, R.drawable.ic_back_toolbar);
    }

    @Override
    public List<QuoteItem> loadQuotes() {
        // Swaps the parent's quote source for the manager's favorites, converted to QuoteItem.
        return convertQuotes(ResourceQuoteMDManager.getInstance().getFavorites());
    }
}
