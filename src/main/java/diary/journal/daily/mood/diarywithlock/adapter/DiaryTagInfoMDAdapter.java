/*
 * Lists diary tags as "# tag" rows, plus rows whose tag is null that act as an add button. Tapping
 * a real tag forwards the tag and its bind-time position to listener. Tapping an add row opens the
 * shared add-tag dialog, whose validator rejects duplicates, saves the name to the stored tag
 * list, inserts the new row just before the last item and posts an EventBus message. The add icon
 * is taken from the first bound row's compound drawables and tinted with a color read from the
 * hosting EditorMDActivity.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivity;
import app.util.AppPrefs;

import java.util.List;

import adapter.ItemListAdapter;

import editor.style.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import cylelix.EmojiManager;

import app.event.EventMessage;

public class DiaryTagInfoMDAdapter extends ItemListAdapter<DiaryTagInfo> {
    public Context context;
    public DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> listener;
    /**
     * One Drawable object shared by every add row; it is captured once and tinted in place, so all
     * rows showing it carry the same tint.
     */
    Drawable newTagIcon;
    /**
     * Last tint applied; because it starts at 0, a color of 0 is treated as already applied and is
     * never set.
     */
    int tintColor = 0;

    @Override
    public void bindItem(@NonNull BaseViewHolder baseViewHolder, int i) {
        onBindViewHolder(baseViewHolder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int i) {
        if (baseViewHolder instanceof TagViewHolder) {
            final TagViewHolder tagHolder = (TagViewHolder) baseViewHolder;
            DiaryTagInfo tagInfo = (DiaryTagInfo) this.items.get(i);

            // Cache the icon only once
            if (newTagIcon == null) {
                // Read on the first bind, before any row has been bound as a tag row, since tag
                // rows have their compound drawables cleared below; the first non-null drawable in
                // left, top, right, bottom order is kept.
                for (Drawable drawable : tagHolder.tagText.getCompoundDrawables()) {
                    if (drawable != null) {
                        newTagIcon = drawable;
                        break;
                    }
                }
            }

            // Bind logic
            if (tagInfo.getTag() != null) {
                tagHolder.tagText.setText(EmojiManager.toSpannable(
                        "# " + tagInfo.getTag()));
                tagHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Tag and position are captured at bind time; each rebind replaces the listener.
                tagHolder.itemView.setOnClickListener(new TagClickListener(tagInfo, i));
            } else {
                tagHolder.tagText.setText(tagHolder.tagText.getResources().getString(R.string.new_tag));

                // Tint only when the color changes
                if (newTagIcon != null && context instanceof EditorMDActivity) {
                    int color = ((EditorMDActivity) context).contextHolder.getColor2("a2i");

                    if (tintColor != color) {
                        tintColor = color;
                        newTagIcon.setTint(color);
                    }

                    tagHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(newTagIcon, null, null, null);
                }

                tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires the row's context to be an EditorMDActivity, since the cast has
                        // no check.
                        showTagDialog((EditorMDActivity) tagHolder.itemView.getContext());
                    }
                });
            }
        }
    }

    private void showTagDialog(EditorMDActivity context) {
        // While the keyboard is up, the focused view is remembered so the dismiss listener can
        // give it focus back and reopen the keyboard.
        View e = null;
        if (context.keyboardShowing) {
            e = context.getCurrentFocus();
        }
        View finalE = e;
        // Snapshot taken when the dialog opens; a name counts as a duplicate when an equal
        // DiaryTagInfo is in it.
        List<DiaryTagInfo> existingTags = DiaryManager.getInstance().searchTags("");
        TagSettingMDActivity.showAddTagDialog(context, new TagSettingMDActivity.TagNameValidator() {
            @Override
            public boolean addTag(String inputTag) {
                DiaryTagInfo newTag = new DiaryTagInfo(inputTag);
                if (existingTags.contains(newTag)) {
                    return false;
                }
                List<String> tags = AppPrefs.getTagList();
                tags.add(inputTag);
                AppPrefs.saveTagList(tags);
                // Inserts before the final item; for example items [work, travel, add] become
                // [work, travel, food, add] after adding food.
                items.add(items.size() - 1, newTag);
                notifyDataSetChanged();
                // Sent after the name has been saved to AppPrefs, so subscribers see the updated
                // tag list.
                EventBus.getDefault().post(new EventMessage(87654321));
                return true;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finalE != null && finalE instanceof EditText) {
                    finalE.requestFocus();
                    context.showKeyboard((EditText) finalE);
                }
            }
        }, context.keyboardShowing);
    }

    public void setListener(DecorationPagerAdapter.ItemClickListener<DiaryTagInfo> listener2) {
        this.listener = listener2;
    }

    public DiaryTagInfoMDAdapter(Context context2) {
        this.context = context2;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TagViewHolder(this, LayoutInflater.from(this.context).inflate(R.layout.diary_tag_info_adapter, viewGroup, false));
    }

    public class TagViewHolder extends BaseViewHolder {
        public TextView tagText;

        public TagViewHolder(DiaryTagInfoMDAdapter diaryTagInfoMDAdapter, View view) {
            super(view);
            this.tagText = (TextView) view.findViewById(R.id.a3i);
        }
    }

    public class TagClickListener implements View.OnClickListener {
        public final int position;
        public final DiaryTagInfo tagInfo;

        public TagClickListener(DiaryTagInfo diaryTagInfo, int i) {
            this.tagInfo = diaryTagInfo;
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            if (DiaryTagInfoMDAdapter.this.listener != null) {
                DiaryTagInfoMDAdapter.this.listener.onItemClick(this.tagInfo, this.position);
            }
        }
    }

}
