/*
 * Binds a list of question entries to pages that each show a title and an editable answer. Each
 * entry is itself a TextWatcher attached to its page's EditText, so typing writes back into that
 * entry. Holders are made non-recyclable and remembered by position, so getHolderAt can reach the
 * EditText bound to a given page.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adapter.ItemListAdapter;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.IdeaMDEntry;

import editor.style.BaseViewHolder;

public class IdeaQuestionPageMDAdapter extends ItemListAdapter<IdeaMDEntry> {

    /**
     * Filled during binding, so a position that hasn't been bound yet returns null from
     * getHolderAt.
     */
    public SparseArray<IdeaViewHolder> holders = new SparseArray<>();
    public Context context;

    @Override
    public void bindItem(BaseViewHolder baseViewHolder, int position) {
        onBindViewHolder(baseViewHolder, position);
    }

    public IdeaQuestionPageMDAdapter(Context context) {
        this.context = context;
    }

    public IdeaViewHolder getHolderAt(int position) {
        return this.holders.get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof IdeaViewHolder) {
            IdeaViewHolder ideaViewHolder = (IdeaViewHolder) baseViewHolder;
            this.holders.put(position, ideaViewHolder);
            IdeaMDEntry ideaMDEntry = this.items.get(position);
            ideaViewHolder.titleView.setText(ideaMDEntry.getStyleType());
            ideaViewHolder.editText.setText(ideaMDEntry.getText());
            ideaViewHolder.editText.setHint(ideaMDEntry.getMaxLength());
            // The entry itself is the text watcher; drop the one from the previous binding
            Object tag = ideaViewHolder.editText.getTag();
            // Without this removal, a view bound a second time would forward every edit to both
            // the old and the new entry.
            if (tag instanceof IdeaMDEntry) {
                ideaViewHolder.editText.removeTextChangedListener((IdeaMDEntry) tag);
            }
            ideaViewHolder.editText.addTextChangedListener(ideaMDEntry);
            ideaViewHolder.editText.setTag(ideaMDEntry);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        IdeaViewHolder ideaViewHolder = new IdeaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.idea_question_page_adapter, viewGroup, false));
        // Keeping holders out of reuse stops one EditText from serving two pages, which keeps the
        // position map in holders pointing at the right views.
        ideaViewHolder.setIsRecyclable(false);
        return ideaViewHolder;
    }

    @Override
    public void onViewRecycled(BaseViewHolder baseViewHolder) {
        super.onViewRecycled(baseViewHolder);
        if (baseViewHolder instanceof IdeaViewHolder) {
            EditText editText = ((IdeaViewHolder) baseViewHolder).editText;
            if (editText != null) {
                Object tag = editText.getTag(11);
                if (tag instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) tag);
                }
            }
        }
    }

    public static class IdeaViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final EditText editText;

        public IdeaViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.pn);
            this.editText = (EditText) view.findViewById(R.id.pm);
        }
    }
}
