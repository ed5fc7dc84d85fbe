/*
 * Shows diary tags as a single-choice list of chips. Tapping a row stores it as the selected tag,
 * tells the listener and rebinds every row so the highlight moves. Binding compares each row's tag
 * with the selection, picks the normal or custom drawable and text colors, and tints the selected
 * chip with the activity's accent color when one is set. setActivity must come before binding,
 * since binding reads the activity's theme and accent color.
 */
package app.export;

import android.content.res.Resources;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.EntryViewHolder;

import editor.style.BaseActivity;

import app.util.UiUtils;

public class TagAdapter extends BaseRecyclerAdapter<DiaryTagInfo, EntryViewHolder> {
    TagSelectListener listener;
    /**
     * Null until a row is tapped; while null, the row whose tag is null shows as selected.
     */
    DiaryTagInfo selectedTag= null;
    BaseActivity activity;
    private boolean customStyle =false;

    public TagAdapter() {
        super(R.layout.tag_item);
        

    }

    public DiaryTagInfo getSelectedTag() {
        return selectedTag;
    }

    public void setActivity(BaseActivity act){
        this.activity= act;
    }

    public void setOnTagSelectListener(TagSelectListener listener){
        this.listener= listener;
    }

    public interface TagSelectListener{
        void onTagSelected(DiaryTagInfo tag, int pos);
    }

    public void setCustomStyle(boolean custom) {
        // Rebinds only when the style actually changes.
        if (customStyle != custom) {
            customStyle = custom;
            notifyDataSetChanged();
        }
    }
    /**
     * Left empty; all binding happens in bindItemWithPosition.
     */
    @Override
    public void bindItem(EntryViewHolder holder, DiaryTagInfo item) {

    }

    @Override
    public void bindItemWithPosition(EntryViewHolder holder, final DiaryTagInfo tag, final int position) {
        Resources.Theme theme = activity.getTheme();
        holder.setBackground(R.id.category_text,customStyle? holder.itemView.getResources().getDrawable(R.drawable.tag_item_bg_custom_select,theme) : holder.itemView.getResources().getDrawable(R.drawable.tag_item_bg_select,theme));
        holder.setTextColor(R.id.category_text,customStyle? holder.itemView.getResources().getColorStateList(R.color.tag_item_textcolor_custom_select,theme) : holder.itemView.getResources().getColorStateList(R.color.tag_item_textcolor_select,theme));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTag = tag;
                if(listener != null){
                    listener.onTagSelected(selectedTag, position);
                }
                notifyDataSetChanged();
            }
        });
        // Selected when both tag strings are equal, or when the row's tag is null and either
        // nothing is selected or the selected tag is itself null.
        boolean isSelect= selectedTag != null ? selectedTag.getTag() != null ? selectedTag.getTag().equals(tag.getTag())  : tag.getTag() == null : tag.getTag() == null ;
        holder.setSelected(R.id.category_text,
                isSelect);
        // A row with a null tag shows the "all" string instead of a "# " label.
        holder.setText(R.id.category_text, tag.getTag() != null ? "# "+tag.getTag() :holder.itemView.getContext().getString(R.string.all));
        if(activity.accentColor != 0 && isSelect){
            UiUtils.tintBackground(holder.findView(R.id.category_text), activity.accentColor);
        } else {
            UiUtils.clearBackgroundTint(holder.findView(R.id.category_text));
        }
    }
}
