/*
 * Lets the user edit a text sticker's font size, letter spacing, line spacing and alignment, and
 * mirrors the sticker's current values back into the controls. Drags on the three seek bars and
 * taps on the three alignment buttons go to the TextStickerManager instance for the host activity.
 * In the other direction, the AlignmentSpacingListener setters move the bars and labels without
 * reporting back. The fragment is handed to the manager's addListener in onViewCreated and to
 * removeListener in onDestroyView, and any property change event triggers syncView with this
 * fragment. Views are looked up in onCreateView, so listeners and manager calls are only wired
 * after that.
 */
package app.sticker.editor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;

import app.util.ThemeUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.TimeUnit;

public class TextAlignFragment extends Fragment  implements AlignmentSpacingListener, PropertyChangeListener {
    /**
     * Host activity, assigned in onViewCreated. Every manager call and color lookup goes through
     * it, so it is null before then.
     */
    public EditorMDActivity activity;
    public FrameLayout alignBox;
    public ImageView alignLeftButton;
    public ImageView alignMiddleButton;
    public ImageView alignRightButton;
    public LinearLayout letterSpaceLayout;
    View rootView;
    public AppCompatSeekBar fontSizeSeekBar;
    public AppCompatTextView fontSizeText;
    public AppCompatSeekBar lineSpaceSeekBar;
    public AppCompatTextView lineSpaceText;
    public AppCompatTextView letterSpaceText;
    public AppCompatSeekBar letterSpaceSeekBar;
    boolean initialized = true;
    public final void initViews() {
    }

    /**
     * Forwards user drags of the font size bar to the manager and echoes the value in its label.
     */
    public class FontSizeChangeListener extends BaseSeekListener {
        public FontSizeChangeListener() {
            super();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            // Only user drags are forwarded. setFontSize below moves this bar in code, which
            // reports fromUser as false, so this check keeps that update from being sent straight
            // back to the manager.
            if (fromUser) {
                TextStickerManager.getInstance(activity).setFontSize(progress);
                fontSizeText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Same pattern as the font size listener, applied to line spacing, with no stop-tracking step.
     */
    public class LineSpaceChangeListener extends BaseSeekListener {
        public LineSpaceChangeListener() {
            super();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (fromUser) {
                TextStickerManager.getInstance(activity).setLineSpacing(progress);
                lineSpaceText.setText(String.valueOf(progress));
            }
        }
    }

    /**
     * Letter spacing listener. Unlike the other two, it also sends the final value again when a
     * drag ends.
     */
    public class LetterSpaceChangeListener extends BaseSeekListener {
        public LetterSpaceChangeListener() {
            super();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (fromUser) {
                TextStickerManager.getInstance(activity).setLetterSpacing(progress);
                letterSpaceText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            // Pushes the bar's resting progress once more, so the manager ends up with the value
            // where the thumb stopped.
            TextStickerManager.getInstance(activity).setLetterSpacing(seekBar.getProgress());
        }
    }

    /**
     * Empty base class, so each subclass overrides only the callbacks it needs.
     */
    public class BaseSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    /**
     * Needs the views found in onCreateView. Each button passes null because the click handlers
     * ignore their Void argument.
     */
    public final void setupListeners() {
        fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeChangeListener());
        letterSpaceSeekBar.setOnSeekBarChangeListener(new LetterSpaceChangeListener());
        lineSpaceSeekBar.setOnSeekBarChangeListener(new LineSpaceChangeListener());
        TimeUnit unit = TimeUnit.SECONDS;
        alignLeftButton.setOnClickListener(v -> onLeftAlignClick(null));
        alignMiddleButton.setOnClickListener(v -> onCenterAlignClick(null));
        alignRightButton.setOnClickListener(v -> onRightAlignClick(null));
    }


    /**
     * Tints every ImageView child of alignBox: the child that is selView gets selColor and all
     * others get unselColor. Each child is clickable only if selView is non-null. With a null
     * selView, indexOfChild returns -1, so no index matches and every button is dimmed and
     * disabled. Example: three children with selView at index 1 gives unsel, sel, unsel, all
     * clickable. A null alignBox does nothing.
     */
    public static void updateAlignChildren(ViewGroup alignBox, View selView, int selColor, int unselColor) {
        boolean selected;
        ViewGroup viewGroup = alignBox;
        int color = unselColor;
        if (viewGroup != null) {
            int selIndex = viewGroup.indexOfChild(selView);
            int count = alignBox.getChildCount();
            int index = 0;
            while (index < count) {
                View childView = alignBox.getChildAt(index);
                childView.setClickable(selView != null);
                selected = index == selIndex;
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setColorFilter(selected ? selColor : color);
                }
                index++;
            }
        }
    }

    /**
     * Colors are resolved on every call with the same a2j/a2f fallbacks as the tabs. A null
     * alignment dims and disables all children. Any other alignment first enables the three
     * buttons again and clears the dimming; the three handled alignments then tint them.
     */
    public void applyAlignment(ViewGroup alignBox, Layout.Alignment alignment) {
        int selColor = activity.contextHolder.getColor("a2j");
        if (selColor == activity.contextHolder.missingColor) {
            selColor = ThemeUtils.resolveColor(activity, R.attr.a2j, Color.BLACK);
        }
        int unselColor = activity.contextHolder.getColor("a2f");
        if (unselColor == activity.contextHolder.missingColor) {
            unselColor = ThemeUtils.resolveColor(activity, R.attr.a2f, Color.BLACK);
        }

        // Only this null check uses the alignBox parameter; the tints below go straight to the
        // three button fields.
        if (alignBox != null) {
            if (alignment == null) {
                updateAlignChildren(alignBox, null, selColor, unselColor);
                return;
            }
            for (ImageView button : new ImageView[]{alignLeftButton, alignMiddleButton, alignRightButton}) {
                button.setClickable(true);
                button.clearColorFilter();
            }
            // ALIGN_NORMAL maps to the left button and ALIGN_OPPOSITE to the right one, matching
            // what the click handlers send. Any other value leaves the buttons enabled with
            // whatever tint lists they had before.
            switch (alignment) {
                case ALIGN_CENTER:
                    alignMiddleButton.setImageTintList(ColorStateList.valueOf(selColor));
                    alignLeftButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    alignRightButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    return;
                case ALIGN_OPPOSITE:
                    alignMiddleButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    alignLeftButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    alignRightButton.setImageTintList(ColorStateList.valueOf(selColor));
                    return;
                case ALIGN_NORMAL:
                    alignMiddleButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    alignLeftButton.setImageTintList(ColorStateList.valueOf(selColor));
                    alignRightButton.setImageTintList(ColorStateList.valueOf(unselColor));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment, int lineCount) {
        updateAlignment(lineCount, alignment);
    }

    @Override
    public void setLineSpacing(int progress) {
        // setProgress here reaches LineSpaceChangeListener with fromUser false, so the value is
        // not echoed back to the manager. The same holds for the letter spacing and font size
        // setters.
        lineSpaceSeekBar.setProgress(progress);
        lineSpaceText.setText(String.valueOf(progress));
    }

    @Override
    public void setLetterSpacing(int progress) {
        letterSpaceSeekBar.setProgress(progress);
        letterSpaceText.setText(String.valueOf(progress));
    }

    public void updateAlignment(int lineCount, Layout.Alignment alignment) {
        FrameLayout alignBox = this.alignBox;
        // With no text lines the buttons are dimmed and disabled. For example, lineCount 0 with
        // ALIGN_CENTER is applied as a null alignment.
        if (lineCount < 1) {
            alignment = null;
        }
        applyAlignment(alignBox, alignment);
    }

    @Override
    public void setFontSize(int contextProgress) {
        fontSizeSeekBar.setProgress(contextProgress);
        fontSizeText.setText(String.valueOf(contextProgress));
    }

    /**
     * Left sends ALIGN_NORMAL and right sends ALIGN_OPPOSITE; the fragment is passed along with
     * each alignment.
     */
    public void onLeftAlignClick(Void v) {
        TextStickerManager.getInstance(activity).setAlignment(this, Layout.Alignment.ALIGN_NORMAL);
    }

    public void onCenterAlignClick(Void v) {
        TextStickerManager.getInstance(activity).setAlignment(this, Layout.Alignment.ALIGN_CENTER);
    }

    public void onRightAlignClick(Void v) {
        TextStickerManager.getInstance(activity).setAlignment(this, Layout.Alignment.ALIGN_OPPOSITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views. Listeners are wired in onViewCreated, once the activity is known.
        rootView = inflater.inflate(R.layout.fragment_text_align_layout, container, false);
        alignBox = rootView.findViewById(R.id.text_align_box);
        alignLeftButton = rootView.findViewById(R.id.btn_align_left);
        alignMiddleButton = rootView.findViewById(R.id.btn_align_middle);
        alignRightButton = rootView.findViewById(R.id.btn_align_right);
        letterSpaceLayout = rootView.findViewById(R.id.letter_space_ll);
        letterSpaceSeekBar = rootView.findViewById(R.id.font_space_seek_bar);
        letterSpaceText = rootView.findViewById(R.id.font_space_tv);
        fontSizeSeekBar = rootView.findViewById(R.id.font_size_seek_bar);
        fontSizeText = rootView.findViewById(R.id.font_size_tv);
        lineSpaceSeekBar = rootView.findViewById(R.id.line_space_seek_bar);
        lineSpaceText = rootView.findViewById(R.id.line_space_tv);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener call in onViewCreated, matching the lifetime of the views
        // this fragment writes to.
        TextStickerManager.getInstance(activity).removeListener(this);
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change, whatever its name or values, triggers a full resync of this panel.
        TextStickerManager.getInstance(activity).syncView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getContext is cast directly, so the host must be an EditorMDActivity. This comes first
        // because every manager lookup below uses it.
        activity = (EditorMDActivity) getContext();
        TextStickerManager.getInstance(activity).addListener(this);
        initViews();
        setupListeners();
        // The first sync runs only after the seek listeners exist, and refreshListeners follows
        // once this fragment has been added.
        TextStickerManager.getInstance(activity).syncView(this);
        TextStickerManager.getInstance(activity).refreshListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextStickerManager.getInstance(activity).syncView(this);
        // After the resync, the letter spacing bar's value is sent again so the manager and the
        // bar agree when the panel returns.
        TextStickerManager.getInstance(activity).setLetterSpacing(letterSpaceSeekBar.getProgress());
    }
}
