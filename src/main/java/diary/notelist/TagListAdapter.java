package diary.notelist;

import diary.journal.daily.mood.diarywithlock.R;

/** Tag rows: "#name" and the number of diaries carrying the tag. */
public class TagListAdapter extends BaseRecyclerAdapter<TagItem, EntryViewHolder> {

    public TagListAdapter() {
        super(R.layout.tag_list_layout);
    }

    @Override
    public void bindItem(EntryViewHolder holder, TagItem item) {
        if (item == null) return;
        holder.setText(R.id.tag_text, "#" + item.getTagName());
        holder.setText(R.id.tag_extra_text, String.valueOf(item.getCount()));
    }
}
