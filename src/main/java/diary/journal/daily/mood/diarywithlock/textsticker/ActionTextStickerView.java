/*
 * Hosts the text-sticker editing bar: a text field, cancel and apply buttons, four tab buttons
 * (keyboard, style, font, align) and a ViewPager2 panel holding three option fragments. It must
 * sit in an EditorMDActivity, which receives the final result through flushEditorChanges.
 * startEditing takes the sticker currently held by the TextStickerManager singleton and loads its
 * text. It then adds a watcher that writes each edit back to that sticker and enables or dims the
 * style tabs. Choosing a non-keyboard tab hides the keyboard and the text field at once and
 * switches the pager page after a delay. Choosing the keyboard tab brings the text field back.
 */
package diary.journal.daily.mood.diarywithlock.textsticker;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.sticker.MainThread;
import app.sticker.editor.TextAlignFragment;
import app.sticker.editor.TextFontFragment;
import app.sticker.editor.TextStyleFragment;

import keyboard.KeyboardUtils;
import panel.PanelUtils;

import sticker.TextSticker;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.textsticker.view.MyEditText;
import diary.journal.daily.mood.diarywithlock.textsticker.view.TabImageButton;
import diary.journal.daily.mood.diarywithlock.textsticker.view.kpswitch.MyKPSwitchFSPanelLinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ActionTextStickerView extends FrameLayout implements View.OnClickListener {
    public ImageButton cancelButton, applyButton;
    public TabImageButton keyboardButton, fontStyleButton, fontButton, alignButton;
    public ViewPager2 viewPager;
    public MyEditText editText;
    public MyKPSwitchFSPanelLinearLayout panelRoot;
    public Context context;
    /**
     * Visible while the keyboard tab is selected and gone while one of the three option tabs is
     * shown.
     */
    public View disableView;

    /**
     * Set by the cast in init; setEditorActivity can replace it.
     */
    public EditorMDActivity editorActivity;
    public FragmentStateAdapter pagerAdapter;
    /**
     * Set to true by BackKeyListener.onOtherKeyPreIme.
     */
    public boolean backKeyPressed;
    /**
     * Keys 0, 1 and 2 hold the style, font and align fragments; the pager position equals the key.
     */
    public final Map<Integer, Fragment> fragments = new HashMap<>();

    /**
     * Id of the last chosen tab button; onClick reads it to pick the delay before switching pages.
     */
    public int selectedTab = R.id.text_keyboard_btn;
    boolean isEditing = false;
    /**
     * The sticker being edited, set by startEditing and cleared by reset; the text watcher writes
     * to it.
     */
    TextSticker sticker;
    /**
     * Kept so the next startEditing can remove it first, leaving one watcher on the field.
     */
    private TextWatcher textWatcher;

    public static void setViewClickable(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
        }
    }

    public static void setImageAlpha(ImageView imgView, int alpha) {
        if (imgView != null) {
            imgView.setImageAlpha(alpha);
        }
    }

    /**
     * Touches the view only when its visibility actually changes.
     */
    public static void setViewGone(View view, boolean gone) {
        if (view != null) {
            int visible = gone ? View.GONE : View.VISIBLE;
            if (view.getVisibility() != visible) {
                view.setVisibility(visible);
            }
        }
    }

    public ActionTextStickerView(Context context) {
        super(context);
        init(context);
    }

    public ActionTextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The cast throws ClassCastException unless the view is created with an EditorMDActivity
     * context. Views must be bound before listeners are added and the panel is shown.
     */
    public final void init(Context context) {
        this.context = context;
        editorActivity = (EditorMDActivity) context;
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_image_text_layout, this, true);
        bindViews(root);
        bindListeners();
        initPanel();
    }

    /**
     * Editing starts on the keyboard tab.
     */
    public final void initPanel() {
        keyboardButton.setSelected(true);
        PanelUtils.showPanel(panelRoot);
    }

    public final void bindListeners() {
        cancelButton.setOnClickListener(new CancelClickListener());
        applyButton.setOnClickListener(new ApplyClickListener());

        keyboardButton.setOnClickListener(this);
        fontStyleButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);

        editText.setBackKeyListener(new BackKeyListener());
    }

    public final void bindViews(View root) {
        cancelButton = root.findViewById(R.id.btn_cancel);
        applyButton = root.findViewById(R.id.btn_apply);

        keyboardButton = root.findViewById(R.id.text_keyboard_btn);
        fontStyleButton = root.findViewById(R.id.text_fontstyle_btn);
        fontButton = root.findViewById(R.id.text_font_btn);
        alignButton = root.findViewById(R.id.text_align_btn);

        viewPager = root.findViewById(R.id.viewPager);
        editText = root.findViewById(R.id.edittext_input);
        panelRoot = root.findViewById(R.id.panel_root);
        disableView = root.findViewById(R.id.viewDisable);

        // A limit of 3 keeps all three option pages alive; disabling swipes means only the tab
        // buttons change pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new PageChangeListener());

        editText.requestFocus();
    }

    /**
     * Runs from onFinishInflate, so the adapter is set when this view itself is inflated from XML.
     */
    public void setupPager() {
        pagerAdapter = new StickerPagerAdapter(editorActivity);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Refreshes the style fragment first. The delay is 200 ms only when leaving the keyboard tab.
     * For example, tapping font from the keyboard tab hides the keyboard at once through
     * selectTab, while showFontTab runs 200 ms later.
     */
    @Override
    public void onClick(View v) {
        refreshFragment();
        long delayTimes = selectedTab == R.id.text_keyboard_btn ? 200 : 0;
        int id = v.getId();

        switch (id) {
            // Restores typing mode: the text field shows, the sticker's selection is turned back
            // on and the keyboard opens.
            case R.id.text_keyboard_btn:
                setViewGone(disableView, false);
                panelRoot.setVisibility(View.VISIBLE);
                fontStyleButton.setSelected(false);
                keyboardButton.setSelected(true);
                fontButton.setSelected(false);
                alignButton.setSelected(false);
                selectTab(R.id.text_keyboard_btn, true);
                applyEditingState(true);
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText);
                onKeyboardChanged(true);
                break;

            case R.id.text_fontstyle_btn:
                MainThread.postDelayed(new StyleTabRunnable(), delayTimes);
                // selectedTab is updated now, before the delayed runnable shows the page.
                selectTab(R.id.text_fontstyle_btn, false);
                onKeyboardChanged(false);
                break;

            case R.id.text_font_btn:
                MainThread.postDelayed(new FontTabRunnable(), delayTimes);
                selectTab(R.id.text_font_btn, false);
                onKeyboardChanged(false);
                break;

            case R.id.text_align_btn:
                MainThread.postDelayed(new AlignTabRunnable(), delayTimes);
                selectTab(R.id.text_align_btn, false);
                onKeyboardChanged(false);
                break;
        }
    }

    /**
     * Shows pager page 1 and turns off the sticker's active state while the options are open;
     * showStyleTab and showAlignTab do the same for pages 0 and 2.
     */
    public final void showFontTab() {
        setViewGone(disableView, true);
        fontStyleButton.setSelected(false);
        keyboardButton.setSelected(false);
        fontButton.setSelected(true);
        alignButton.setSelected(false);
        viewPager.setCurrentItem(1);
        PanelUtils.showPanel(panelRoot);
        applyEditingState(false);
    }

    public final void showStyleTab() {
        setViewGone(disableView, true);
        fontStyleButton.setSelected(true);
        keyboardButton.setSelected(false);
        fontButton.setSelected(false);
        alignButton.setSelected(false);
        viewPager.setCurrentItem(0);
        PanelUtils.showPanel(panelRoot);
        applyEditingState(false);
    }

    public final void showAlignTab() {
        setViewGone(disableView, true);
        fontStyleButton.setSelected(false);
        keyboardButton.setSelected(false);
        fontButton.setSelected(false);
        alignButton.setSelected(true);
        viewPager.setCurrentItem(2);
        PanelUtils.showPanel(panelRoot);
        applyEditingState(false);
    }

    /**
     * With isHideInputPanel true the text field is made visible and the keyboard is left alone.
     * With false the keyboard is hidden and the text field is gone.
     */
    public final void selectTab(int btnId, boolean isHideInputPanel) {
        if (!isHideInputPanel) {
            KeyboardUtils.hideKeyboard(editText);
        }
        selectedTab = btnId;
        setEditTextVisible(isHideInputPanel);
    }

    public void setEditorActivity(EditorMDActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    private void onKeyboardChanged(boolean show) {
    }

    public void setEditTextVisible(boolean visible) {
        editText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Needs TextStickerManager to hold a sticker, since its text is read without a null check. The
     * cursor goes to the end of the text and sentence capitalisation is added to the existing
     * input type. isRefocus true skips opening the keyboard.
     */
    public void startEditing(boolean isRefocus) {
        isEditing = true;
        this.sticker = TextStickerManager.getInstance(editorActivity).getSticker();
        String text = sticker.getText();
        editText.setText(text);
        editText.setSelection(text.length());
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Without this removal, each new startEditing would add another watcher that writes to the
        // sticker.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, deleting the last character gives an empty string, which clears the
                // sticker text and dims all three option tabs.
                String inputText = s.toString();
                if (sticker != null) {
                    sticker.setText(inputText);
                }
                updateButtons(!inputText.isEmpty());
            }
        };
        editText.addTextChangedListener(textWatcher);
        setViewGone(disableView, false);
        panelRoot.setVisibility(View.VISIBLE);
        fontStyleButton.setSelected(false);
        keyboardButton.setSelected(true);
        fontButton.setSelected(false);
        alignButton.setSelected(false);
        selectTab(R.id.text_keyboard_btn, true);
        applyEditingState(true);
        editText.requestFocus();

        if (!isRefocus) {
            KeyboardUtils.showKeyboard(editText);
        }

        // The first button state comes from the loaded text, before any edit fires the watcher.
        updateButtons(!text.isEmpty());
    }

    public void updateButtons(boolean hasText) {
        updateStyleButton(hasText);
        updateFontButton(hasText);
        updateAlignButton(hasText);
    }

    /**
     * Enabled buttons show at alpha 255; disabled ones at (int) (255 * 0.2f) = 51 and stop taking
     * clicks.
     */
    public void updateAlignButton(boolean enabled) {
        setImageAlpha(alignButton, enabled ? 255 : (int) (255 * 0.2f));
        setViewClickable(alignButton, enabled);
    }

    public void updateStyleButton(boolean enabled) {
        setImageAlpha(fontStyleButton, enabled ? 255 : (int) (255 * 0.2f));
        setViewClickable(fontStyleButton, enabled);
    }

    public void updateFontButton(boolean enabled) {
        setImageAlpha(fontButton, enabled ? 255 : (int) (255 * 0.2f));
        setViewClickable(fontButton, enabled);
    }

    public void onCancelClick(View v) {
        cancelEdit();
    }

    /**
     * The keyboard is hidden only when the text field is showing; false tells the activity the
     * edit is not kept.
     */
    public void cancelEdit() {
        if (editText.getVisibility() == VISIBLE) {
            KeyboardUtils.hideKeyboard(editText);
        }

        editorActivity.flushEditorChanges(false);
    }

    /**
     * Reads the sticker from TextStickerManager, not the sticker field, and does nothing when none
     * is set.
     */
    public void applyEditingState(boolean b) {
        TextSticker sticker = TextStickerManager.getInstance(editorActivity).getSticker();
        if (sticker != null) {
            sticker.setActive(b);
        }
    }

    public void onApplyClick(View v) {
        if (editText.getVisibility() == VISIBLE) {
            KeyboardUtils.hideKeyboard(editText);
        }

        // Passes false for text that is empty or only spaces, for example "   ".
        editorActivity.flushEditorChanges(!(editText.getText().toString().trim().isEmpty()));
    }

    public final void clearPending() {
    }

    /**
     * The sticker is cleared before the text, so the watcher fired by setText("") does not wipe
     * the old sticker's text; it still dims the option tabs.
     */
    public void reset() {
        isEditing = false;
        this.selectedTab = R.id.text_keyboard_btn;
        this.sticker = null;
        editText.setText("");
    }

    /**
     * Only the fragment at key 0 is refreshed, and only when it is a TextStyleFragment.
     */
    public final void refreshFragment() {
        clearPending();
        Fragment fragment = fragments.get(0);
        if (fragment instanceof TextStyleFragment) {
            ((TextStyleFragment) fragment).refreshTextFragments();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupPager();
    }

    //-----------------------------------------------------

    public class StickerPagerAdapter extends FragmentStateAdapter {
        /**
         * Fills the outer fragments map with three fragments, each given index 0 under
         * "Key.Selected.Item.Index". createFragment returns those same instances by position, and
         * getItemCount is the map size, 3.
         */
        public StickerPagerAdapter(@NonNull AppCompatActivity activity) {
            super(activity);
            int index = 0;
            Bundle args = new Bundle();
            args.putInt("Key.Selected.Item.Index", index);
            Fragment fragment1 = new TextStyleFragment();
            fragment1.setArguments(args);

            fragments.put(0, fragment1);
            args = new Bundle();
            args.putInt("Key.Selected.Item.Index", index);
            fragment1 = new TextFontFragment();
            fragment1.setArguments(args);

            fragments.put(1, fragment1);

            args = new Bundle();
            args.putInt("Key.Selected.Item.Index", index);
            fragment1 = new TextAlignFragment();
            fragment1.setArguments(args);

            fragments.put(2, fragment1);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    public final class CancelClickListener implements OnClickListener {
        @Override
        public final void onClick(View v) {
            // The cancel button goes through the same cancelEdit path as the back key.
            onCancelClick(v);
        }
    }

    public final class ApplyClickListener implements OnClickListener {
        @Override
        public final void onClick(View v) {
            onApplyClick(v);
        }
    }

    //--------------------------------------------

    public final class StyleTabRunnable implements Runnable {
        @Override
        public final void run() {
            // Runs on the main thread after the delay chosen in onClick.
            showStyleTab();
        }
    }

    public final class FontTabRunnable implements Runnable {
        @Override
        public final void run() {
            showFontTab();
        }
    }

    public final class AlignTabRunnable implements Runnable {
        @Override
        public final void run() {
            showAlignTab();
        }
    }

    public class BackKeyListener implements MyEditText.BackKeyListener {
        @Override
        public void onBackKeyPressed(TextView view) {
            // The back key while typing cancels the edit, as the cancel button does.
            cancelEdit();
        }

        @Override
        public void onOtherKeyPreIme(TextView view) {
            backKeyPressed = true;
        }
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            // Each page change refreshes the style fragment, as a tab click does.
            refreshFragment();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }
}
