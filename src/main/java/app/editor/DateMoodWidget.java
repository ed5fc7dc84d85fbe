/*
 * Shows a diary entry's date, optionally followed by its time, next to a mood icon, and offers a
 * font-size control that edits a FontHEntry through an EditorMDLayer. bind() looks up the views
 * and wires the click, size-button and size-field listeners. setTimestamp() formats the stored
 * time into dateText and timeText, and updateDateText() joins them into styled text with
 * CustomTypefaceSpan; setTypefaceEntry() redoes this styling when the font changes. Text color
 * comes from the theme unless setTextColor2() sets one, and mood or divider clicks reach a
 * DateMoodListener only outside the preview mode flagged by dividerVisible.
 */
package app.editor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppPrefs;
import app.util.LocaleUtils;
import app.util.SkinLayoutInflater;
import app.util.ViewUtils;
import editor.style.BaseActivity;

public class DateMoodWidget extends BaseListItem implements View.OnClickListener {
    public TextView primaryDateView;
    public TextView secondaryDateView;
    public TextView tertiaryDateView;
    public TextView timeView;
    public View moodButton;
    public View dividerView;
    public View moodBackgroundView;
    public ImageView moodImageView;
    /**
     * These formatters are built once, with the default locale at construction, and reused by
     * every setTimestamp() call.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy ", Locale.getDefault());
    public SimpleDateFormat monthFormat = new SimpleDateFormat("MMM. ", Locale.getDefault());
    SimpleDateFormat fullDateFormat = new SimpleDateFormat(
            LocaleUtils.joinNameParts("dd", "MMM", "yyyy", "  ", "dd MMM yyyy"),
            Locale.getDefault());
    public MoodEntry moodEntry;
    public long timestamp;
    public DateMoodListener listener;
    String dateText;
    String timeText;
    /**
     * The 24-hour or 12-hour-with-AM/PM pattern is picked from the preference when the widget is
     * built, so a later change to the preference does not alter this formatter.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(
            AppPrefs.is24HourFormat()
                    ? "HH:mm"
                    : "hh:mm a",
            Locale.getDefault());
    View sizeLayout;
    ImageButton sizeUpButton;
    ImageButton sizeDownButton;
    EditText sizeEditText;
    /**
     * Both this and editorLayer are set together by bindFontEntry(); the size buttons and size
     * field act only while fontEntry is non-null.
     */
    FontHEntry fontEntry;
    EditorMDLayer editorLayer;
    public TypefaceMDEntry typefaceEntry;
    /**
     * Chooses which date color resource is used; the skin listener reads it and applyTheme()
     * updates it.
     */
    boolean darkTheme = false;

    /**
     * The date and time views are colored right after super returns, so the views that bind()
     * assigns must already exist by then. Only a BaseActivity context supplies the theme flag and
     * the skin-change hook.
     */
    public DateMoodWidget(Context context, ViewGroup parent, boolean dividerVisible) {
        super(context, parent, dividerVisible);
        if (parent instanceof EditorMDLayer) {
            EditorMDLayer layer = (EditorMDLayer) parent;
        }

        ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList();

        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            darkTheme = activity.isDarkTheme();
            int color = activity.getResources().getColor(darkTheme ? R.color.date_color : R.color.date_color_dark);
            // On a skin change the theme color is reapplied only while textColor is null, so a
            // color set through setTextColor2() is not overwritten.
            activity.contextHolder.setListener(new SkinLayoutInflater.SkinChangeListener() {
                @Override
                public void onSkinChanged() {
                    if (textColor == null) {
                        int color = DateMoodWidget.this.context.getResources().getColor(darkTheme ? R.color.date_color : R.color.date_color_dark);
                        primaryDateView.setTextColor(color);
                        secondaryDateView.setTextColor(color);
                        tertiaryDateView.setTextColor(color);
                        timeView.setTextColor(color);
                    }
                }
            });
            primaryDateView.setTextColor(color);
            secondaryDateView.setTextColor(color);
            tertiaryDateView.setTextColor(color);
            timeView.setTextColor(color);
        }

    }

    /**
     * Builds the text for primaryDateView. It does nothing until setTimestamp() has filled both
     * strings, and that only happens after bind().
     */
    private void updateDateText() {


        if (dateText == null || timeText == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(dateText);

        // Format one puts the time after two spaces in the same view; otherwise the primary view
        // holds only the date.
        boolean diaryDateFormatOne = AppPrefs.isDiaryDateFormatOne();
        if (diaryDateFormatOne) {
            builder.append("  ");
            builder.append(timeText);
        }

        // Clears the view's own typeface so that only the spans below decide the fonts.
        primaryDateView.setTypeface(null);
        if (typefaceEntry == null || typefaceEntry.fontName.equals("Default")) {
            builder.setSpan(new CustomTypefaceSpan(FontManager.findFontByName("Roboto Bold").getTypeface()), 0, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (diaryDateFormatOne) {
                // The span starts one past the date, on the second of the two spaces. With an
                // 11-char date and a 5-char time the builder has 18 chars: bold covers 0 to 11 and
                // medium covers 12 to 18.
                builder.setSpan(new CustomTypefaceSpan(FontManager.findFontByName("Roboto Medium").getTypeface()), dateText.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            // A chosen font covers the whole text, time included, in one span.
            builder.setSpan(new CustomTypefaceSpan(typefaceEntry.getTypeface()), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        primaryDateView.setText(builder);
    }


    @Override
    public String getKey() {
        return "";
    }

    @Override
    public MenuMDEditText getEditText() {
        return null;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public TextView getDateView() {
        return this.primaryDateView;
    }

    public TypefaceMDEntry getTypefaceEntry() {
        return this.typefaceEntry;
    }

    public void setListener(DateMoodListener listener) {
        this.listener = listener;
    }

    public ImageView getMoodImageView() {
        return moodImageView;
    }

    /** Shows the stored date and time again, as the current formats give them. */
    public void refresh() {
        setTimestamp(timestamp);
    }

    public void refreshMoodStyle() {
        ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList();
    }

    /**
     * Finds all views, hides the secondary and tertiary date views and wires the listeners.
     * setTimestamp(), bindFontEntry() and the color setters use these views, so bind() must run
     * first.
     */
    @Override
    public void bind() {
        itemView.setTag(R.id.tag_date_mood, true);
        primaryDateView = itemView.findViewById(R.id.primary_date_text);
        secondaryDateView = itemView.findViewById(R.id.secondary_date_text);
        tertiaryDateView = itemView.findViewById(R.id.tertiary_date_text);
        secondaryDateView.setVisibility(View.GONE);
        tertiaryDateView.setVisibility(View.GONE);
        timeView = itemView.findViewById(R.id.time_text);
        moodButton = itemView.findViewById(R.id.mood_button);

        moodImageView = itemView.findViewById(R.id.mood_icon_dm);
        moodButton.setOnClickListener(this);
        dividerView = itemView.findViewById(R.id.divider_dm);
        moodBackgroundView = itemView.findViewById(R.id.mood_back_dm);
        dividerView.setOnClickListener(this);

        primaryDateView.setEnabled(false);
        View dmTextBox = itemView.findViewById(R.id.date_mood_text_box);
        // In preview mode (dividerVisible true) the text box is INVISIBLE, so it keeps its space,
        // and the mood background is removed.
        dmTextBox.setVisibility(dividerVisible ? View.INVISIBLE : View.VISIBLE);
        if (dividerVisible)
            moodBackgroundView.setBackground(null);
        else
         moodBackgroundView.setBackgroundResource(R.drawable.mood_bg);
        itemView.findViewById(R.id.mood_click_area).setOnClickListener(this);

        ViewUtils.setVisibilitySafe(timeView, AppPrefs.isDiaryDateFormatOne() ? View.VISIBLE : View.GONE);
        sizeLayout = itemView.findViewById(R.id.llSize);
        // The size controls show outside preview mode, and always inside EditorMDActivity whatever
        // dividerVisible says.
        sizeLayout.setVisibility(dividerVisible ? View.GONE : View.VISIBLE);
        if (itemView.getContext() instanceof EditorMDActivity) {
            sizeLayout.setVisibility(View.VISIBLE);
        }
        // Assumes the item's context is a BaseActivity; any other context throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) sizeLayout.getContext();
        // The first state matches when not pressed and the second when pressed. The icons
        // therefore use a fixed color at rest and the activity's accent color while held.
        ColorStateList colorSet = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                },
                new int[]{
                        Color.parseColor("#6B6B6D"),
                        activity.accentColor
                }
        );
        sizeDownButton = itemView.findViewById(R.id.btnDownSize);
        sizeDownButton.setImageTintList(colorSet);
        sizeUpButton = itemView.findViewById(R.id.btnUpSize);
        sizeUpButton.setImageTintList(colorSet);
        sizeEditText = itemView.findViewById(R.id.editSize);
        // The down button passes true and the up button passes false to onCustomSize(); the
        // changed entry is then handed to the editor layer.
        sizeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fontEntry != null) {
                    fontEntry.onCustomSize(true);
                    editorLayer.setFontHEntrySizeCustom(fontEntry);
                }
            }
        });
        sizeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fontEntry != null) {
                    fontEntry.onCustomSize(false);

                    editorLayer.setFontHEntrySizeCustom(fontEntry);
                }

            }
        });

        sizeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is parsed as a whole number. Empty or non-numeric text throws
                // NumberFormatException, which is swallowed, so the size stays as it was. The
                // layer is updated only when onAddCustomSize() accepts the value.
                if (fontEntry != null) {
                    try {
                        if (fontEntry.onAddCustomSize(Integer.parseInt(String.valueOf(s))) && editorLayer != null) {
                            editorLayer.setFontHEntrySizeCustom(fontEntry);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus it is reset to the entry's sizeCustomTemp, so a typed
                // value that was not accepted is replaced by the value in force. The equality
                // check skips setText when nothing differs, which avoids another pass through the
                // text watcher.
                if (!hasFocus) {
                    if (fontEntry != null) {
                        String sizeCustomTemp = String.valueOf(fontEntry.sizeCustomTemp);
                        if (!sizeEditText.getText().toString().equals(sizeCustomTemp)){
                            sizeEditText.setText(sizeCustomTemp);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.date_and_mood_widget;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.divider_dm:
                // Divider and mood clicks are dropped in preview mode and when no listener is set.
                // The mood button and the mood click area share one handler.
                if (listener != null && !dividerVisible) {
                    listener.onDividerClick(this);
                }
                break;
            case R.id.mood_button:
            case R.id.mood_click_area:
                if (listener != null && !dividerVisible) {
                    listener.onMoodClick(this);
                }
                break;
        }
    }

    @Override
    public void setTextColor2(Integer color) {
        super.setTextColor2(color);
        primaryDateView.setTextColor(color);
        primaryDateView.setTag(R.id.tag_text_color, color);
        secondaryDateView.setTextColor(color);
        secondaryDateView.setTag(R.id.tag_text_color, color);
        tertiaryDateView.setTextColor(color);
        tertiaryDateView.setTag(R.id.tag_text_color, color);
        timeView.setTextColor(color);
        timeView.setTag(R.id.tag_text_color, color);
    }

    /**
     * true makes the divider INVISIBLE, which keeps its space in the layout; false shows it.
     */
    public void setDividerVisible(boolean hidden) {
        dividerView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Clears any explicit color through the base setTextColor2(null), then applies the theme color
     * to all four text views.
     */
    public void applyTheme(boolean isDark) {
        super.setTextColor2(null);
        darkTheme = isDark;
        int color = context.getResources().getColor(isDark ? R.color.date_color : R.color.date_color_dark);
        primaryDateView.setTextColor(color);
        secondaryDateView.setTextColor(color);
        tertiaryDateView.setTextColor(color);
        timeView.setTextColor(color);
    }

    /**
     * Always stores the time, but formats it only once bind() has set primaryDateView. A time set
     * earlier is shown later through refresh().
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;

        if (primaryDateView != null) {
            Date date = new Date(this.timestamp);
            String yearText = yearFormat.format(date);
            String monthText = monthFormat.format(date);
            dateText = dayFormat.format(date);
            // A null timeFormat yields an empty time string rather than skipping the update.
            timeText = timeFormat != null ? timeFormat.format(date) : "";
            dateText = fullDateFormat.format(date);
            updateDateText();
        }
    }

    /**
     * Needs bind() to have run, since it reads sizeEditText, and needs a non-null fontEntry.
     * Writing the new size into the field runs the text watcher, which feeds the same value back
     * through onAddCustomSize().
     */
    public void bindFontEntry(EditorMDLayer editor, FontHEntry fontEntry) {
        editorLayer = editor;
        this.fontEntry = fontEntry;

        String sizeCustomTemp = String.valueOf(fontEntry.sizeCustomTemp);
        if (!sizeEditText.getText().toString().equals(sizeCustomTemp)){
            sizeEditText.setText(sizeCustomTemp);
        }
    }

    /**
     * Re-renders at once. Before setTimestamp() has run, the call only stores the entry.
     */
    public void setTypefaceEntry(TypefaceMDEntry typefaceEntry) {
        this.typefaceEntry = typefaceEntry;
        updateDateText();
    }

    /**
     * A mood shows its icon and hides the divider when the mood is disabled. A null mood changes
     * nothing outside preview mode; in preview mode it hides the divider.
     */
    public void bindMood(MoodEntry moodEntry) {
        boolean hideDivider = true;
        if (moodEntry != null) {
            this.moodEntry = moodEntry;
            this.moodEntry.showInImageView(getMoodImageView());
            hideDivider = this.moodEntry.isDisable();
        } else if (!dividerVisible) {
            return;
        }
        setDividerVisible(hideDivider);
    }

    /**
     * Receives divider and mood clicks; onClick() calls it only outside preview mode.
     */
    public interface DateMoodListener {
        void onDividerClick(DateMoodWidget dm);

        void onMoodClick(DateMoodWidget dm);
    }

    public String getDescription() {
        return "";
    }

    public MoodEntry getMoodEntry() {
        return moodEntry;
    }

    /**
     * Swaps the paint's typeface for both measuring and drawing, so text widths match the rendered
     * font. The public constructor always leaves family null, so with that constructor a null
     * typeface leaves the paint unchanged.
     */
    public class CustomTypefaceSpan extends MetricAffectingSpan {
        private final String family;
        private final Typeface typeface;

        public CustomTypefaceSpan(Typeface type) {
            this(null, type);
        }

        private CustomTypefaceSpan(String family, Typeface type) {
            this.family = family;
            this.typeface = type;
        }

        public String getFamily() {
            return family;
        }

        public Typeface getTypeface2() {
            return typeface;
        }

        /**
         * Builds the family in the paint's current style and fakes any style bits the created
         * typeface lacks. For a bold-italic paint (3) and a result that is only bold (1), 3 & ~1
         * gives 2, so italic is simulated with a -0.25 skew.
         */
        private void applyFamily(Paint paint, String fn) {
            Typeface typeface = paint.getTypeface();
            int style = 0;
            if (typeface == null) {
                style = 0;
            } else {
                style = typeface.getStyle();
            }

            Typeface create = Typeface.create(fn, style);
            int mtS = style & ~create.getStyle();
            if ((mtS & Typeface.BOLD )!= 0) {
                paint.setFakeBoldText(true);
            }

            if ((mtS & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(create);
        }

        @Override
        public String toString() {
            return "TypefaceSpan{" + "family='" + getFamily() + '\'' + ", typeface=" + getTypeface2() + '}';
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            applyTypeface(textPaint);
        }

        @Override
        public void updateMeasureState(TextPaint textPaint) {
            applyTypeface(textPaint);
        }

        private void applyTypeface(Paint paint) {
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else if (family != null) {
                applyFamily(paint, family);
            }
        }
    }
}
