/*
 * Shows tag chips in the editor. A DiaryTagInfo with a tag shows as "# tag", with emoji rendered
 * by EmojiManager, and its clicks go to tagClickListener. An item with a null tag is the "new tag"
 * row: it shows an add icon tinted from the editor's colours and opens the add-tag dialog. A tag
 * added there is saved to the AppPrefs tag list and inserted just before the last item, and then
 * an EventMessage is posted on EventBus.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adapter.ItemListAdapter;
import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivity;
import editor.style.BaseViewHolder;
import cylelix.EmojiManager;
import org.greenrobot.eventbus.EventBus;
import app.event.EventMessage;

import java.util.List;

public class TagListAdapter extends ItemListAdapter<DiaryTagInfo> {
    public DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> tagClickListener;
    /**
     * One drawable shared by every row. setTint on it therefore affects every row that shows it.
     */
    Drawable addIcon;
    int addIconTint = 0;

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        this.onBindViewHolder(holder, i);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (!(holder instanceof TagViewHolder)) {
            return;
        }
        Context context = holder.itemView.getContext();
        DiaryTagInfo tagInfo = this.items.get(position);
        TagViewHolder viewHolder = (TagViewHolder) holder;
        TextView textView = viewHolder.tagText;
        // The icon is taken once, from the first non-null compound drawable of the first row
        // bound. This happens before tagged rows clear their drawables, so even a tagged first row
        // supplies it.
        if (this.addIcon == null) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    this.addIcon = drawable;
                    break;
                }
            }
        }
        // The click listener captures the tag and position at bind time. The return skips the
        // new-tag setup below.
        if (tagInfo.getTag() != null) {
            textView.setText(EmojiManager.toSpannable("# "+tagInfo.getTag()));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.itemView.setOnClickListener(new TagClickListener(tagInfo, position));
            return;
        }
        textView.setText(textView.getResources().getString(R.string.new_tag));
        // The add icon is shown only inside an EditorMDActivity; anywhere else the row shows text
        // alone.
        if (this.addIcon != null && (context instanceof EditorMDActivity)) {
            EditorMDActivity editorActivity = (EditorMDActivity)context;
            int newTint = editorActivity.contextHolder.getColor2("a2i");
            // The tint is reapplied only when the colour changes.
            if (this.addIconTint != newTint) {
                this.addIconTint = newTint;
                this.addIcon.setTint(newTint);
            }

            textView.setCompoundDrawablesWithIntrinsicBounds(this.addIcon, null, null, null);
        }
        // The context is cast to EditorMDActivity when the row is clicked.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTagSettingDialog((EditorMDActivity) holder.itemView.getContext());
            }
        });
    }

    private void showTagSettingDialog(EditorMDActivity editorMDActivity) {
        View focusedView = null;
        // The focused view is recorded only while the keyboard is up, so the dismiss callback can
        // refocus it and reopen the keyboard.
        if (editorMDActivity.keyboardShowing) {
            focusedView = editorMDActivity.getCurrentFocus();
        }
        // The current tag list, taken once when the dialog opens and used to reject duplicates.
        final List entryTagInfoList = DiaryManager.getInstance().searchTags("");
        View finalFocusedView = focusedView;
        TagSettingMDActivity.showAddTagDialog(editorMDActivity, new TagSettingMDActivity.TagNameValidator() {
            @Override
            public boolean addTag(String tagName) {
                DiaryTagInfo tagInfo = new DiaryTagInfo(tagName);
                // Depends on DiaryTagInfo equality. A name already present returns false without
                // saving anything.
                if (entryTagInfoList.contains(tagInfo)) {
                    return false;
                }
                // add to preference
                List<String> tagList = AppPrefs.getTagList();
                tagList.add(tagName);
                AppPrefs.saveTagList(tagList);
                // add to current list
                items.add(items.size() - 1, tagInfo);
                // The new tag went in at size - 1, so it lands before the last item, the add row
                // when that row is last. For example, [a, b, add] becomes [a, b, new, add]. An
                // empty list would make the index -1 and throw.
                notifyDataSetChanged();
                // Posts an EventMessage with a fixed code.
                EventBus.getDefault().post(new EventMessage(87654321));

                return true;
            }
        }, (dialogInterface)->{
            // Runs when the dialog is dismissed. Focus and the keyboard are restored only if the
            // saved view was an EditText.
            if (finalFocusedView != null && (finalFocusedView instanceof EditText)) {
                finalFocusedView.requestFocus();
                editorMDActivity.showKeyboard((EditText)finalFocusedView);
            }
        }, editorMDActivity.keyboardShowing);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_tag_info_adapter, parent, false);
        return new TagViewHolder(view);
    }

    public void setTagClickListener(DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public class TagViewHolder extends BaseViewHolder {
        public TextView tagText;

        public TagViewHolder(View view) {
            super(view);
            this.tagText = view.findViewById(R.id.a3i);
        }
    }

    /**
     * Holds the tag and position from bind time. A click is ignored while tagClickListener is
     * null.
     */
    public class TagClickListener implements View.OnClickListener {
        public final DiaryTagInfo tag;
        public final int position;

        public TagClickListener(DiaryTagInfo tag, int position) {
            this.tag = tag;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (tagClickListener != null) {
                tagClickListener.onItemClick(this.tag, this.position);
            }
        }
    }
}
