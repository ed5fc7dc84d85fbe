/*
 * Shows a wrapping row of diary tag chips followed by a single text input that turns typed text
 * into new tags. Text typed in the input is committed as a tag on an editor action or a typed line
 * break; each commit inflates a chip view that carries its DiaryTagInfo as its view tag, and
 * diaryTagInfos holds the same entries in the same order. Measuring assigns every child a row
 * index and records per-row heights in rowHeights, and layout then places children from those tags
 * and heights, with the input always last. Listener callbacks report text edits, chip clicks,
 * additions and removals to the host.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.UiUtils;
import editor.style.BaseActivity;
import cylelix.EmojiManager;

public class TagListMDLayout extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {
    // Rejects commas and limits a tag to 25 chars without splitting a surrogate pair.
    public static final InputFilter LENGTH_FILTER = new InputFilter() {
        public final int maxLength = 25;
        String separators = ",";

        @Override  // android.text.InputFilter
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The check asks whether the separator string contains the whole source, so only a
            // source of exactly "," (or empty text) is replaced by nothing; longer pasted text
            // goes through the length check even if it holds a comma.
            if (source == null || !this.separators.contains(source + "")) {
                // Room left after the replaced range is removed, e.g. dest length 20 with 2 chars
                // selected gives 25 - (20 - 2) = 7.
                int length = this.maxLength - (dest.length() - (dend - dstart));
                if (length <= 0) {
                    return "";
                }
                // Returning null tells the framework to keep the source unchanged because it fits.
                if (length >= end - start) {
                    return null;
                }
                int cutEnd = length + start;
                // If the cut would end on a high surrogate, it backs off one char so no half pair
                // is inserted; when that leaves nothing, empty text is returned.
                if (Character.isHighSurrogate(source.charAt(cutEnd - 1)) && --cutEnd == start) {
                    return "";
                }
                return source.subSequence(start, cutEnd);
            }
            return "";
        }
    };
    public AppCompatEditText tagEditText;
    /**
     * The constructor casts the context, so this view must be created from a BaseActivity or
     * construction fails.
     */
    BaseActivity keyboardHost;
    /**
     * Gates showTagInput only; tags can still be added in code while it is false.
     */
    public boolean editEnabled = true;
    public OnTagChangeListener changeListener;
    /**
     * Same order as the chip views; getDiaryTagInfoList hands out this live list rather than a
     * copy.
     */
    public List<DiaryTagInfo> diaryTagInfos = new ArrayList<>();
    /**
     * Height of each row, rebuilt by layoutRows on every measure and read by onLayout and
     * getInputTop.
     */
    public List<Float> rowHeights = new ArrayList<>();
    public FontHEntry tagFontEntry = new FontHEntry();
    public View inputView;
    public InputMethodManager inputMethodManager;
    /**
     * End of the last inserted text, set by onTextChanged and read by afterTextChanged.
     */
    public int cursorPosition = 0;

    public TagListMDLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public TagListMDLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public final void initView(Context context, AttributeSet attributeSet) {
        keyboardHost = (BaseActivity) context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input view is the first child, so every chip added later sits after it in child
        // order.
        inputView = LayoutInflater.from(context).inflate(R.layout.tag_list_layout_1, this, false);
        addView(inputView);
        tagEditText = (AppCompatEditText) inputView.findViewById(R.id.tag_edit_text);
        // The input starts disabled and the delete icons hidden (8 is View.GONE) until
        // showTagInput is called.
        tagEditText.setEnabled(false);
        tagEditText.setOnEditorActionListener(this);
        tagEditText.addTextChangedListener(this);
        tagEditText.setTextSize(tagFontEntry.getTagTextSize());
        tagEditText.setFilters(new InputFilter[]{LENGTH_FILTER});
        setTagDeleteView(8);
    }

    private void setTagDeleteView(int visibility) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View deleteView = getChildAt(i).findViewById(R.id.tag_delete);
            if (deleteView != null) {
                deleteView.setVisibility(visibility);
            }
        }
    }

    public AppCompatEditText getTagEditText() {
        return tagEditText;
    }

    /**
     * Returns the input's x offset within its row as stored by layoutRows, or 0 before the first
     * measure.
     */
    public int getTagEditTextDistanceStart() {
        Object tag;
        View view = inputView;
        if (view == null || (tag = view.getTag(R.id.tag_input_start)) == null || !(tag instanceof Integer)) {
            return 0;
        }
        return ((Integer) tag).intValue();
    }

    @Override // android.widget.LinearLayout, android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While the input is visible every touch is reported as consumed, even if the superclass
        // did not handle it.
        return super.onTouchEvent(motionEvent) || isInputVisible();
    }

    public boolean isInputVisible() {
        return inputView.getVisibility() == View.VISIBLE;
    }

    public void setEditEnable(boolean enabled) {
        editEnabled = enabled;
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        changeListener = onTagChangeListener;
    }

    public List<DiaryTagInfo> getDiaryTagInfoList() {
        return diaryTagInfos;
    }

    /**
     * Each call appends a chip even when an equal tag is already listed; null is ignored.
     */
    public void addTag(DiaryTagInfo diaryTagInfo) {
        if (diaryTagInfo == null) {
            return;
        }
        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.tag_list_layout, this, false);
        TextView textView = (TextView) tagView.findViewById(R.id.tag_text);
        tagView.findViewById(R.id.tag_container);
        // removeTag and TagClickListener both rely on this view tag to find the entry.
        tagView.setTag(diaryTagInfo);
        textView.setText(EmojiManager.toSpannable(diaryTagInfo.getTag()));
        textView.setTextSize(tagFontEntry.getTagTextSize());
        TextView extraTextView = tagView.findViewById(R.id.tag_extra_text);
        extraTextView.setTextSize(tagFontEntry.getTagTextSize());
        // Clearing the input fires afterTextChanged again, with cursorPosition 0, so no second
        // commit happens.
        tagEditText.setText("");
        addView(tagView);
        diaryTagInfos.add(diaryTagInfo);
        View deleteView = tagView.findViewById(R.id.tag_delete);
        // The delete icon follows the input's enabled state: shown (0) while editing, GONE (8)
        // otherwise.
        deleteView.setVisibility(tagEditText.isEnabled() ? 0 : 8);
        deleteView.setOnClickListener(new TagDeleteClickListener(tagView));
        tagView.setOnClickListener(new TagClickListener());
        if (changeListener != null) {
            changeListener.onEditStateChanged(false);
        }
    }

    /**
     * Removes chips and the input, then re-adds only the input, so the input stays the first
     * child; no listener is notified.
     */
    public void clearTags() {
        removeAllViews();
        addView(inputView);
        diaryTagInfos.clear();
    }

    /**
     * Only views whose tag is a DiaryTagInfo are removed; the first equal entry is dropped from
     * the list.
     */
    public final void removeTag(View view) {
        DiaryTagInfo diaryTagInfo;
        Object tag = view.getTag();
        if (tag instanceof DiaryTagInfo) {
            Iterator<DiaryTagInfo> it = diaryTagInfos.iterator();
            while (true) {
                if (!it.hasNext()) {
                    diaryTagInfo = null;
                    break;
                }
                diaryTagInfo = it.next();
                if (tag.equals(diaryTagInfo)) {
                    break;
                }
            }
            if (diaryTagInfo != null) {
                diaryTagInfos.remove(diaryTagInfo);
            }
            removeView(view);
        }
    }

    public final void addTagFromInput() {
        Editable text = tagEditText.getText();
        // Blank input adds nothing and is left in place, but a layout pass is still requested.
        if (text != null && !UiUtils.isNullOrBlank(text.toString())) {
            addTag(new DiaryTagInfo(text.toString().trim()));
        }
        requestLayout();
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done, unspecified (0) and none commit the input and consume the event; any other action
        // returns false so default handling runs.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != 0 && actionId != EditorInfo.IME_ACTION_NONE) {
            return false;
        }
        commitInput();
        return true;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        if (changeListener != null) {
            changeListener.onTextChanged(editable);
        }
        // The line break is deleted before committing so it never reaches the tag text; that
        // delete reruns this watcher with cursorPosition one lower, and the position != 0 guard
        // keeps charAt away from index -1.
        int position = cursorPosition;
        // A typed line break commits the current input as a tag.
        if (position != 0 && editable.charAt(position - 1) == '\n') {
            editable.delete(cursorPosition - 1, cursorPosition);
            commitInput();
        }
    }

    /**
     * Keeps focus in the input after a commit so the next tag can be typed at once.
     */
    public final void commitInput() {
        addTagFromInput();
        postShowKeyboard();
        tagEditText.setFocusable(true);
        tagEditText.setFocusableInTouchMode(true);
        tagEditText.requestFocus();
    }

    private static class ShowKeyboardRunnable implements Runnable {
        /**
         * A weak reference lets a queued runnable skip its work if the layout has already been
         * collected.
         */
        private final WeakReference<TagListMDLayout> layoutRef;

        public ShowKeyboardRunnable(TagListMDLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            if (layoutRef.get() != null) {
                layoutRef.get().showSoftInput();
            }
        }
    }

    /**
     * Any exception raised while showing the keyboard is swallowed.
     */
    private void showSoftInput() {
        try {
            if (keyboardHost != null) {
                keyboardHost.showSoftInput(tagEditText);
            }
        } catch (Exception ignored) {
        }
    }

    public final void postShowKeyboard() {
        // Posting defers the keyboard request until after the current focus and layout changes
        // run.
        this.post(new ShowKeyboardRunnable(this));
    }

    public void hideTagInput() {
        // Pending text is committed first so hiding the input does not lose it; INVISIBLE keeps
        // the input measured and in its row.
        addTagFromInput();
        inputView.setVisibility(View.INVISIBLE);
        tagEditText.setEnabled(false);
        setTagDeleteView(8);
    }

    public void showTagInput() {
        // Does nothing when editing is disabled, so chip clicks cannot reopen the input.
        if (editEnabled) {
            inputView.setVisibility(View.VISIBLE);
            tagEditText.setEnabled(true);
            tagEditText.requestFocus();
            setTagDeleteView(0);
            postShowKeyboard();
        }
    }

    // Measures the children into rows (input view last) and returns the total height.
    public final float layoutRows(int currentWidth, int widthMeasureSpec, int heightMeasureSpec) {
        // Walks the children, skipping the input in place and handling it after the last child, so
        // it is always measured last and lands in the last row. A child that does not fit starts a
        // new row. Example with row width 300 and widths 120, 120, 100, 80 for the input: the
        // first two chips fill row 0 leaving 60, the third starts row 1 leaving 200, and the input
        // fits with start offset 300 - 200 = 100.
        boolean measureChild;
        View childView;
        int rowWidth = currentWidth;
        this.rowHeights.clear();
        int childCount = getChildCount();
        float maxHeight = 0.0f;
        int rowIndex = 0;
        float availableWidth = rowWidth;
        for (int childIndex = 0; childIndex <= childCount; childIndex++) {
            if (childIndex < childCount) {
                childView = getChildAt(childIndex);
                measureChild = inputView != childView;
            } else {
                childView = inputView;
                measureChild = true;
            }
            if (measureChild) {
                measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
                int childWidth = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                int childHeight = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                // A child wider than the whole row still starts a new row and drives
                // availableWidth negative, so the next child also wraps; if the very first child
                // is too wide, row 0 is recorded with height 0.
                if (childWidth <= availableWidth) {
                    if (inputView == childView) {
                        // Stores where the input begins in its row; getTagEditTextDistanceStart
                        // reads this value.
                        inputView.setTag(R.id.tag_input_start, (int) (rowWidth - availableWidth));
                    }
                    availableWidth -= childWidth;
                    maxHeight = Math.max(maxHeight, childHeight);
                } else {
                    if (inputView == childView) {
                        inputView.setTag(R.id.tag_input_start, 0);
                    }
                    rowIndex++;
                    rowHeights.add(maxHeight);
                    availableWidth = rowWidth - childWidth;
                    maxHeight = childHeight;
                }
                childView.setTag(R.id.tag_row_index, rowIndex);
            }
        }
        rowHeights.add(maxHeight);
        Object tag = inputView.getTag(R.id.tag_row_index);
        int intValue = tag instanceof Integer ? ((Integer) tag).intValue() : 0;
        float maxWidth = 0.0f;
        // Sums the row heights, and records the sum of rows above the input's row as its top, e.g.
        // rows 40 and 40 with the input in row 1 give a top of 40 and a total of 80.
        for (int row = 0; row < rowHeights.size(); row++) {
            if (intValue == row) {
                inputView.setTag(R.id.tag_input_top, maxWidth);
            }
            maxWidth += rowHeights.get(row);
        }
        return maxWidth;
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever its mode. Height is the summed row heights plus the
        // vertical padding, and the height spec is ignored.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingStart = getPaddingStart();
        // Padding is removed from the row width, e.g. spec 400 with 16 start and end padding gives
        // rows 368 wide.
        float height = layoutRows(widthSize - paddingStart - getPaddingEnd(), widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, (int) height + getPaddingTop() + getPaddingBottom());
    }

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean layoutChild;
        View childView;
        int childCount = getChildCount();
        int paddingStart = getPaddingStart();
        int offsetY = getPaddingTop();
        int lastRow = -1;
        int mX = paddingStart;
        for (int childIndex = 0; childIndex <= childCount; childIndex++) {
            if (childIndex < childCount) {
                childView = getChildAt(childIndex);
                layoutChild = inputView != childView;
            } else {
                childView = inputView;
                layoutChild = true;
            }
            if (layoutChild) {
                Object tag = childView.getTag(R.id.tag_row_index);
                int intValue = tag instanceof Integer ? ((Integer) tag).intValue() : 0;
                if (intValue >= 0 && intValue < rowHeights.size()) {
                    int rowHeight = rowHeights.get(intValue).intValue();
                    // On entering a new row the y offset grows by the height of the row just above
                    // and x returns to the start padding.
                    if (lastRow != intValue) {
                        if (intValue - 1 >= 0) {
                            offsetY = (int) (offsetY + rowHeights.get(intValue - 1));
                        }
                        mX = paddingStart;
                    }
                    LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
                    int childLeft = mX + layoutParams.leftMargin;

                    // Children are bottom-aligned in their row: row height 40, child 30, bottom
                    // margin 4 gives a top of offsetY + 6.
                    int childTop = rowHeight - layoutParams.bottomMargin - childView.getMeasuredHeight() + offsetY;
                    childView.layout(childLeft, childTop, childView.getMeasuredWidth() + childLeft, childView.getMeasuredHeight() + childTop);
                    mX = childLeft + childView.getMeasuredWidth() + layoutParams.rightMargin;
                }
                // Children whose row index is outside rowHeights are not placed, yet still update
                // lastRow.
                lastRow = intValue;
            }
        }
    }

    /**
     * Adds up every row except the last, truncating to int at each step.
     */
    public int getInputTop() {
        int size = rowHeights.size();
        int totalHeight = 0;
        for (int rowIndex = 0; rowIndex < size; rowIndex++) {
            if (rowIndex != size - 1) {
                totalHeight = (int) (totalHeight + rowHeights.get(rowIndex));
            }
        }
        return totalHeight;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // start + count is the index just past the inserted text, e.g. typing one char at 5 gives
        // 6.
        cursorPosition = start + count;
    }

    /**
     * Negative sizes are clamped to 0 and applied to the input and to every child's tag text and
     * extra text, including views added earlier.
     */
    public void setTagFontHEntry(FontHEntry fontHEntry) {
        tagFontEntry = fontHEntry;
        TextView textView = tagEditText;
        float tagTextSize = fontHEntry.getTagTextSize();
        if (tagTextSize < 0.0f) {
            tagTextSize = 0.0f;
        }
        if (textView != null) {
            textView.setTextSize(tagTextSize);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt != null) {
                View tagTextView = childAt.findViewById(R.id.tag_text);
                if (tagTextView instanceof TextView) {
                    ((TextView) tagTextView).setTextSize(tagTextSize);
                }
                View extraTextView = childAt.findViewById(R.id.tag_extra_text);
                if (extraTextView instanceof TextView) {
                    ((TextView) extraTextView).setTextSize(tagTextSize);
                }
            }
        }
    }

    public interface OnTagChangeListener {
        /**
         * Receives false after a tag is added and true after one is deleted.
         */
        void onEditStateChanged(boolean removed);

        void onTagClicked(DiaryTagInfo diaryTagInfo);

        /**
         * Receives whether the input view was visible when the chip was deleted.
         */
        void onTagRemoved(boolean inputVisible);

        void onTextChanged(Editable editable);
    }

    public class TagDeleteClickListener implements OnClickListener {
        /**
         * The whole chip view to remove, not the delete icon that gets the click.
         */
        public final View tagView;

        public TagDeleteClickListener(View view) {
            tagView = view;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            removeTag(tagView);
            // removeTag only drops the view, so a new layout pass is requested to close the gap.
            requestLayout();
            if (changeListener != null) {
                changeListener.onTagRemoved(isInputVisible());
                changeListener.onEditStateChanged(true);
            }
        }
    }

    public class TagClickListener implements OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Opens the input first when hidden, subject to editEnabled, then reports the clicked
            // tag.
            if (!isInputVisible()) {
                showTagInput();
            }
            Object tag = view.getTag();
            if (tag instanceof DiaryTagInfo && changeListener != null) {
                changeListener.onTagClicked((DiaryTagInfo) tag);
            }
        }
    }
}
