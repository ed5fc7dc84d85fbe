package app.editor;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import editor.style.BaseActivity;
import app.util.UiUtils;
import app.span.DrawableCache;

public class TodoWidget
        extends BaseListItem {

    public CheckBox checkBox;
    public MenuMDEditText editText;
    public LinearLayout contentLayout;
    public TypefaceMDEntry typefaceEntry;

    public TodoWidget(Context context, ViewGroup parent, boolean isNewWidget, View.OnFocusChangeListener focusChangeListener) {
        super(context, parent, isNewWidget);
    }

    /**
     * Cache of the last SpanHelper.wrapText result, rebuilt by getSpannable only when the plain
     * string differs from cachedText.
     */
    SpanHelper.SpannedText cachedResult;
    String cachedText = "";

    private SpannableStringBuilder getSpannable() {
        String text = editText.getText().toString();
        if (cachedResult == null || cachedResult.text == null || !cachedText.equals(text)) {
            cachedResult = SpanHelper.wrapText(editText.getText());
            cachedText = text;
        }

        return cachedResult.text;
    }

    public TypefaceMDEntry getTypefaceEntry() {
        return typefaceEntry;
    }

    public void setTypefaceEntry(TypefaceMDEntry typefaceEntry) {
        this.typefaceEntry = typefaceEntry;
        // A null entry sets a null typeface, so the view uses its default typeface rather than a
        // named fallback font.
        if (typefaceEntry != null) {
            getEditText().setTypeface(this.typefaceEntry.getTypeface());
        } else {
            getEditText().setTypeface(null);
        }
    }

    public LinearLayout getContentLayout() {

        return contentLayout;
    }

    public class TodoStrikethroughListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking strikes through the whole text, growing with typing at either end, and dims
            // the view to half opacity; unchecking undoes both.
            if (isChecked) {
                Editable text = editText.getText();
                text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                editText.setAlpha(0.5f);
            } else {
                clearStrikethroughs();
            }
        }
    }


    /**
     * Removes every StrikethroughSpan, so spans left by repeated checks all go, and restores full
     * opacity.
     */
    public final void clearStrikethroughs() {
        Editable text = editText.getText();
        editText.setAlpha(1.0f);
        StrikethroughSpan[] strikethroughSpans = text.getSpans(0, text.length(), StrikethroughSpan.class);
        if (strikethroughSpans != null && strikethroughSpans.length > 0) {
            for (StrikethroughSpan strikethroughSpan : strikethroughSpans) {
                text.removeSpan(strikethroughSpan);
            }
        }
    }

    public void applyTheme() {
        super.setTextColor2(null);
        BaseActivity baseActivity = (BaseActivity) context;
        getEditText().setTextColor(UiUtils.getColorAttr(baseActivity.getThemedContext(), R.attr.todoTextColor));
    }




    @Override
    public String getKey() {
        return editText.getText() != null ? getSpannable().toString() : null;
    }

    @Override
    public int getGravity2() {
        return super.getGravity2();
    }

    @Override
    public MenuMDEditText getEditText() {
        return editText;
    }

    /**
     * Returns the view's state to default.
     */
    @Override
    public void onRecycle() {
        // Resets the checkbox, hint, strikethrough and selection before the view is reused for
        // another item.
        checkBox.setVisibility(View.GONE);
        editText.setHint("");
        clearStrikethroughs();

        setSelected(false);
    }

    @Override
    public void bind() {
        itemView.setTag(R.id.widget_tag, true);
        checkBox = itemView.findViewById(R.id.cb_todo);

        editText = itemView.findViewById(R.id.todo_item_edittext);
        contentLayout=itemView.findViewById(R.id.content_layout);
        editText.setEnabled(!dividerVisible);
        editText.getText();

        // No text watcher or editor action listener is attached, so Enter here is not turned into
        // a submit.
        checkBox.setOnCheckedChangeListener(new TodoStrikethroughListener());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.todo_widget;
    }

    @Override
    public void setGravity(int gravity) {
        if (editText != null) {
            editText.setGravity(gravity);
            // Only an exact Gravity.CENTER centers the DrawableCache spans.
            boolean isCenter = gravity == Gravity.CENTER;
            Editable text = editText.getEditableText();
            if (text != null) {
                DrawableCache[] spans2 =
                        text.getSpans(0, text.length(), DrawableCache.class);
                if (spans2 != null) {
                    for (DrawableCache span : spans2) {
                        span.setCentered(isCenter);
                        // Setting the span again on its own range makes the view lay that part
                        // out anew, so the changed centering shows.
                        text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span),
                                text.getSpanFlags(span));
                    }
                }
            }

            // Redraws the view after the span changes.
            editText.invalidate();
        }
        super.setGravity(gravity);
    }


    public String getHtml(){
        // Example: "<q><p>hi</p></q>" becomes "<q>hi</q>"; a paragraph not directly inside a quote
        // keeps its tags.
        String replace = editText.getHtml()
                .replaceAll("<q><p>", "<q>")
                .replaceAll("</p></q>", "</q>");
        return replace;
    }

    public String getParsedText(){
        // Refreshes the cache so the returned label matches the current text.
        SpannableStringBuilder spannable = getSpannable();

        return cachedResult.label;
    }

    public TypefaceMDEntry getTypefaceEntryOrNull() {
        if (typefaceEntry != null){
            return typefaceEntry;
        }
        return null;
    }
}
