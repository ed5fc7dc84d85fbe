/*
 * Shows a list of StickerTextEntry items, each row filling a TextStyleView from its entry. The
 * divider's visibility comes from setGone, which gets whether the list is longer than the static
 * threshold and the row's item equals the entry threshold places from the end.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.adapter;

import android.content.Context;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.StickerTextEntry;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.XBaseAdapter;
import diary.journal.daily.mood.diarywithlock.textsticker.adapter.base.XBaseViewHolder;

import java.util.List;

//排除不需要分割线
public class TextHistoryColorAdapter extends XBaseAdapter<StickerTextEntry> {

    /**
     * Shared by every instance because it is static, so changing it moves the divider in all of
     * these adapters.
     */
    public static int threshold = 10;

    public TextHistoryColorAdapter(Context context, List<StickerTextEntry> items) {
        super(context);
        setItems(items);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.text_style_text_history_item;
    }

    @Override
    public void convert(XBaseViewHolder holder, StickerTextEntry item) {
        TextStyleView styleView = holder.itemView.findViewById(R.id.history_text_style);
        int dataSize = getData().size();
        boolean overThreshold = dataSize > threshold;
        // The short-circuit keeps isThresholdEntry from running on lists of threshold or fewer
        // items; with fewer items its index would be negative.
        holder.setGone(R.id.divide_line, overThreshold && isThresholdEntry(item));
        styleView.setTextProperty(item);
    }

    public boolean isOverThreshold() {
        return getData().size() > threshold;
    }

    public final boolean isThresholdEntry(StickerTextEntry item) {
        int size = getData().size();
        // With 12 items and threshold 10 this is index 2, the tenth item counted from the end.
        int position = size - threshold;
        StickerTextEntry entry = getData().get(position);
        return entry != null && entry.equals(item);
    }

    public void setData(List<StickerTextEntry> data) {
        // Unlike setItems, this notifies the view that the data changed.
        mData = data;
        notifyDataSetChanged();
    }
}
