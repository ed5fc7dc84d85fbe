/*
 * A list item that inflates edit_bg_header_widget and holds no text: getKey() returns an empty key
 * and getEditText() returns null.
 */
package app.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.EditorBgHeaderViewMD;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

public class EditorBgHeaderWidget extends BaseListItem {


    public EditorBgHeaderWidget(Context context, EditorMDLayer parent, boolean dividerVisible) {
        super(context, parent, dividerVisible);
        new Handler(Looper.getMainLooper());
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public MenuMDEditText getEditText() {
        return null;
    }


    @Override
    public void bind() {
        // The one-argument setTag stores the Integer id itself as the view's tag, not as a keyed
        // tag.
        itemView.setTag(R.id.tagDeletePrefix);
        EditorBgHeaderViewMD header = itemView.findViewById(R.id.top_back_img_view);
        setupHeader();
    }


    public final void setupHeader() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_bg_header_widget;
    }
}
