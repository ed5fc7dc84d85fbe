/*
 * Drives one editable title row in a list-based editor. bind() looks up the checkbox, edit text
 * and content layout from R.layout.title_widget and attaches three listeners: a text watcher and
 * an IME listener that both turn Enter into EnterCallback.onSubmit, and a checkbox listener that
 * strikes through and dims the text. Methods that touch these fields rely on bind() having run
 * first, since they start out null. getKey and getParsedText share a cache of SpanHelper.wrapText
 * output that is rebuilt only when the plain text changes.
 */
package app.editor;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import editor.style.BaseActivity;
import app.util.UiUtils;
import app.span.DrawableCache;

public class TitleWidget
        extends BaseListItem{

    /**
     * Fired by both ImeDoneListener and NewlineWatcher when the user presses Enter; nothing is
     * called until setCallback supplies an instance.
     */
    public interface EnterCallback {
        void onSubmit();
    }

    public CheckBox checkBox;
    public MenuMDEditText editText;
    public LinearLayout contentLayout;
    public TypefaceMDEntry typefaceEntry;
    public EnterCallback callback;

    public TitleWidget(Context context, ViewGroup parent, boolean isNewWidget, View.OnFocusChangeListener focusChangeListener) {
        super(context, parent, isNewWidget);
    }

    /**
     * Holds the last SpanHelper.wrapText result; cachedText is the plain string it was built from,
     * so getSpannable can tell whether it is stale.
     */
    SpanHelper.SpannedText cachedResult;
    String cachedText = "";

    private SpannableStringBuilder getSpannable() {
        String text = editText.getText().toString();
        // The check compares plain strings only, so an edit that just adds or removes spans keeps
        // the cached result.
        if (cachedResult == null || cachedResult.text == null || !cachedText.equals(text)) {
            cachedResult = SpanHelper.wrapText(editText.getText());
            cachedText = text;
        }

        return cachedResult.text;
    }



    public void setTypefaceEntry(TypefaceMDEntry typefaceEntry) {
        this.typefaceEntry = typefaceEntry;
        // A null entry or one named "Default" falls back to the "Roboto Medium" font from
        // FontManager, while the field still keeps what the caller passed, null included.
        if (typefaceEntry==null||typefaceEntry.fontName.equals("Default") ) {
            TypefaceMDEntry defaultEntry = FontManager.findFontByName("Roboto Medium");
            getEditText().setTypeface(defaultEntry.getTypeface());
        }
        else{
            getEditText().setTypeface(this.typefaceEntry.getTypeface());
        }
    }

    public LinearLayout getContentLayout() {

        return contentLayout;
    }

    public TypefaceMDEntry getTypefaceEntry() {
        return typefaceEntry;
    }

    /**
     * Restores full opacity and removes every StrikethroughSpan over the whole text; used on
     * uncheck and on recycle.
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

    public class TitleStrikethroughListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Editable text = editText.getText();
                // INCLUSIVE_INCLUSIVE stretches the span over text typed at either end; each check
                // adds a new span, and clearStrikethroughs removes them all.
                text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                editText.setAlpha(0.5f);
            } else {
                clearStrikethroughs();
            }
        }
    }



    public void applyTheme() {
        super.setTextColor2(null);
        // The widget must be built with a BaseActivity context, or this cast throws.
        BaseActivity baseActivity = (BaseActivity) context;
        getEditText().setTextColor(UiUtils.getColorAttr(baseActivity.getThemedContext(), R.attr.titleTextColor));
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
     * Submits on the IME Done action or IME_NULL, the action reported for a hardware Enter key;
     * any other action returns false so the view handles it.
     */
    public class ImeDoneListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
                return false;
            }
            // A key event that is not ACTION_DOWN is consumed without submitting, so one Enter
            // press submits once, not on both down and up.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (callback!=null) {
                callback.onSubmit();
            }
            return true;
        }
    }


    /**
     * Treats a single typed newline as a submit: removes it and notifies the callback.
     */
    public class NewlineWatcher implements TextWatcher {
        /**
         * Holds the length before the edit; afterTextChanged overwrites it with the net length
         * change.
         */
        int previousLength = 0;
        public int cursorPosition = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = (s == null) ? 0 : s.length();
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Example: "ab" becomes "ab\n", so the change is 3 - 2 = 1 and cursorPosition is 2 + 1
            // = 3; charAt(2) is '\n', so it is deleted and onSubmit runs. Pasting "x\n" gives a
            // change of 2 and leaves the newline.
            previousLength = s.length() - previousLength;
            try {
                char lastChar=0;
                if(cursorPosition>0&&(cursorPosition-1)>=0) {
                    int newLinePosition=cursorPosition-1;
                    if(previousLength==1) {
                        if (newLinePosition< s.length()) {
                            lastChar = s.charAt(cursorPosition - 1);
                        }
                        if (lastChar == '\n') {
                            // The delete re-enters this watcher with start 2 and count 0 and a
                            // change of -1, so it does not submit again.
                            s.delete(cursorPosition - 1, cursorPosition);

                            if(callback!=null){
                                callback.onSubmit();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs between the other two callbacks, so afterTextChanged sees the end
            // of the range just inserted.
            cursorPosition = start + count;
        }
    }

    /**
     * Returns the view's state to default.
     */
    @Override
    public void onRecycle() {
        // Clears checkbox visibility, hint, strikethrough and selection so a reused view carries
        // nothing over from its previous item.
        checkBox.setVisibility(View.GONE);
        editText.setHint("");
        clearStrikethroughs();
        setSelected(false);
    }

    @Override
    public void bind() {
        itemView.setTag(R.id.widget_tag, true);
        checkBox = itemView.findViewById(R.id.cb_todo);
        editText = itemView.findViewById(R.id.title_item_edittext);
        editText.largeText=true;
        editText.setTitleEdit(true);
        contentLayout=itemView.findViewById(R.id.content_layout);
        // The text stays editable only while dividerVisible is false.
        editText.setEnabled(!dividerVisible);
        editText.addTextChangedListener(new NewlineWatcher());
        editText.setOnEditorActionListener(new ImeDoneListener());
        checkBox.setOnCheckedChangeListener(new TitleStrikethroughListener());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.title_widget;
    }

    @Override
    public void setGravity(int gravity) {
        if (editText != null) {
            editText.setGravity(gravity);
            // Only an exact Gravity.CENTER centers DrawableCache spans; CENTER_HORIZONTAL alone
            // does not equal it and leaves them uncentered.
            boolean isCenter = gravity == Gravity.CENTER;
            Editable text = editText.getEditableText();
            if (text != null) {
                DrawableCache[] spans2 =
                        text.getSpans(0, text.length(), DrawableCache.class);
                if (spans2 != null) {
                    for (DrawableCache span : spans2) {
                        span.setCentered(isCenter);
                    }
                }
            }
        }
        // Gravity still reaches the base class when bind has not run and editText is null.
        super.setGravity(gravity);
    }


    public String getHtml(){
        return editText.getHtml();
    }

    public String getParsedText(){
        // Called to refresh the shared cache before its label is read.
        SpannableStringBuilder spannable = getSpannable();

        return cachedResult.label;
    }

    public void setCallback(EnterCallback callback) {
        this.callback = callback;
    }
}
