/*
 * Adapter over QuoteItem pages whose view type comes from each item's selected flag. Type 1
 * inflates quote_page_adapter_0 into an AdViewHolder, and type 0 inflates quote_page_adapter_1
 * into a QuoteViewHolder. Binding runs bindItem → onBindViewHolder → bindQuoteViewHolder, which
 * fills quote and author text with the shared typeface. Ad holders receive no binding here.
 */
package app.export;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.QuoteMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.view.AdMDContainer;

import adapter.ItemListAdapter;
import app.util.UiUtils;
import app.util.ViewUtils;
import editor.style.BaseViewHolder;

public class QuotePageAdapter extends ItemListAdapter<QuoteItem> {
    public Activity activity;
    public int selectedIndex;
    public TypefaceMDEntry typeface;

    public QuotePageAdapter(Activity activity, TypefaceMDEntry typeface) {
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public int getItemViewType(int position) {
        // The 1/0 mapping must stay in step with the viewType check in onCreateViewHolder, or
        // holders get the wrong layout.
        return getItem(position).isSelected() ? 1 : 0;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        onBindViewHolder(holder, position);
    }

    /**
     * Stores the index and rebinds every item. View types still come from each item's own flag,
     * not from this index.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void onPageSelected(int position) {

    }

    public void bindQuoteViewHolder(BaseViewHolder holder, int position) {
        // Both holder classes extend BaseViewHolder, so the instanceof tests route only quote
        // holders into the text binding.
        if (!(holder instanceof AdViewHolder) && holder instanceof QuoteViewHolder) {
            QuoteViewHolder holder1 = (QuoteViewHolder) holder;
            QuoteMDEntry quoteMDEntry = items.get(position).getQuote();
            // A null entry gives empty quote text and a blank author, which then hides the author
            // view.
            holder1.quoteText.setText(quoteMDEntry != null ? quoteMDEntry.getQuote() : "");
            String authorText = quoteMDEntry != null ? quoteMDEntry.getAuthor() : "";
            // Both branches set visibility, because recycled holders may keep the GONE or VISIBLE
            // state of an earlier item.
            if (!UiUtils.isBlank(authorText)) {
                holder1.authorText.setText(authorText);
                holder1.authorText.setVisibility(View.VISIBLE);
            } else {
                holder1.authorText.setVisibility(View.GONE);
            }
            ViewUtils.applyTypeface(holder1.quoteText, typeface);
            ViewUtils.applyTypeface(holder1.authorText, typeface);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindQuoteViewHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.quote_page_adapter_0, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.quote_page_adapter_1, parent, false);
            return new QuoteViewHolder(view);
        }
    }

    public static class QuoteViewHolder extends BaseViewHolder {
        public TextView quoteText;
        public TextView authorText;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            quoteText = (TextView) itemView.findViewById(R.id.tv_quote);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
        }
    }

    public static class AdViewHolder extends BaseViewHolder {
        public AdMDContainer adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (AdMDContainer) itemView.findViewById(R.id.ad_view);
        }
    }
}
