/*
 * List item that hosts a TagListMDLayout for an entry's tags, inflated from the tag_widget layout.
 * bind() looks up the views and registers this object as the layout's tag change listener. From
 * then on, the add, clear, expand and collapse calls delegate to that layout. Tag clicks, text
 * changes and edit-state changes are passed on to an optional outside listener set with
 * setListener. tagList is assigned only in bind(), and every method except setTagFont uses it
 * without a null check, so bind() has to run first.
 */
package app.editor;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import diary.journal.daily.mood.diarywithlock.view.TagListMDLayout;

import java.util.List;

public class TagWidget extends BaseListItem implements TagListMDLayout.OnTagChangeListener {
    public TagListMDLayout tagList;
    public TagListMDLayout.OnTagChangeListener listener;
    public View tagHeader;

    public TagWidget(Context context, ViewGroup container, boolean initialize) {
        super(context, container, initialize);
    }

    public AppCompatEditText getTagEditor() {
        return tagList.getTagEditText();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tag_widget;
    }

    /**
     * Tags are editable only when dividerVisible from BaseListItem is false. The add-tag button is
     * shown and wired only when the hosting context is an EditorMDActivity; there a tap moves
     * focus to that activity's text input.
     */
    @Override
    public void bind() {
        // Marks the item view with Boolean.TRUE under the R.id.a3j tag key.
        itemView.setTag(R.id.a3j, Boolean.TRUE);
        tagList = itemView.findViewById(R.id.a37);
        tagList.setEditEnable(!dividerVisible);
        tagHeader = itemView.findViewById(R.id.a36);
        tagList.setOnTagChangeListener(this);
        ImageView addTag = itemView.findViewById(R.id.btn_create_tag);
        Context ctx = itemView.getContext();
        if (ctx instanceof EditorMDActivity){
            addTag.setVisibility(View.VISIBLE);
            addTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditorMDActivity)view.getContext()).focusTextInput();
                }
            });
        }
    }

    public void setTagFont(FontHEntry fontH) {
        if (tagList != null) {
            tagList.setTagFontHEntry(fontH);
        }
    }

    /**
     * This item supplies no MenuMDEditText, so callers must handle null.
     */
    @Override
    public MenuMDEditText getEditText() {
        return null;
    }

    public List<DiaryTagInfo> getDiaryTags() {
        return tagList.getDiaryTagInfoList();
    }

    public void addTag(DiaryTagInfo tag) {
        tagList.addTag(tag);
        // After the tag is added, reports the current input visibility through onTagRemoved.
        onTagRemoved(tagList.isInputVisible());
    }

    public void addTags(List<DiaryTagInfo> tagItems) {
        if (tagItems == null) {
            return;
        }
        for (DiaryTagInfo tagItem : tagItems){
            tagList.addTag(tagItem);
        }
        onTagRemoved(tagList.isInputVisible());
    }

    public void clearTags() {
        tagList.clearTags();
    }

    public boolean isExpanded() {
        return tagList.isInputVisible();
    }

    /**
     * Chooses collapse or expand from whether the tag input is currently shown.
     */
    public void toggleTags() {
        if (tagList.isInputVisible()){
            collapseTags();
        }else {
            expandTags();
        }
    }

    public void expandTags(){
        tagList.showTagInput();
        onTagRemoved(tagList.isInputVisible());
    }

    public void collapseTags() {
        // hideTagInput is called only while the input is visible; visibility is reported in either
        // case.
        if (tagList.isInputVisible()) {
            tagList.hideTagInput();
        }
        onTagRemoved(tagList.isInputVisible());
    }

    /**
     * 监听器接口
     *
     * @param l 监听器
     */
    public void setListener(TagListMDLayout.OnTagChangeListener l) {
        this.listener = l;
    }

    /**
     * Each callback below forwards to the outside listener only when one is set.
     */
    @Override
    public void onTagClicked(DiaryTagInfo tagItem) {
        if (listener != null) {
            listener.onTagClicked(tagItem);
        }
    }

    @Override
    public void onTagRemoved(boolean visible) { }

    @Override
    public void onTextChanged(Editable s) {
        if (listener != null) {
            listener.onTextChanged(s);
        }
    }

    @Override
    public void onEditStateChanged(boolean enable) {
        if (listener != null) {
            listener.onEditStateChanged(enable);
        }
    }

    /**
     * No key is provided for this item.
     */
    @Override
    public String getKey() {
        return null;
    }
}
