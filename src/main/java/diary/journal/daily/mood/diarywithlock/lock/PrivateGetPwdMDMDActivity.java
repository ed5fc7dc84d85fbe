/*
 * Lets the user recover the private password by answering three security questions one at a time
 * in a single text field. The shared state is questionIndex, the answers array and the questions
 * list. onCreate reads the intent flags, then resolves the accent colour, then builds the views.
 * ConfirmClickListener moves the index from 0 to 1 to 2, then scores all three answers against the
 * stored ones. On a pass it either opens the question-setting screen or shows the stored pattern
 * or PIN. On a fail it returns to the first question and shows the retry views.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.utils.ToastCompatMD;

import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.choice.NullChecks;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

public final class PrivateGetPwdMDMDActivity extends BaseActivity {

    @BindView(R.id.y1)
    EditText editText;

    @BindView(R.id.y0)
    TextView tvConfirm;

    @BindView(R.id.xz)
    TextView tvQuestion;

    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    public boolean checkPassword;

    /**
     * Lazily created map from view id to the view found for it; only findCachedView reads or
     * writes it.
     */
    public HashMap viewCache;

    /**
     * Bound by hand in initViews, not by ButterKnife; its checked state mirrors the
     * allow-at-least-one preference.
     */
    AppCompatCheckBox allowAtLeastOneCheckBox;

    public String pwdText = "";

    /**
     * Index of the question on screen, from 0 to 2, used for both answers and questions; reset to
     * 0 once the third answer has been scored.
     */
    int questionIndex = 0;

    /**
     * Trimmed answers by question position: slot 0 is checked against the colour answer, slot 1
     * against food and slot 2 against movie.
     */
    String[] answers = new String[3];

    /**
     * Built-in question texts in order, shown whenever the matching custom question preference is
     * null or empty.
     */
    ArrayList questions = new ArrayList<>();

    /**
     * Taken from the modify_password extra; when true, a passing score opens
     * PrivateSetQuetionMDAvtivity instead of revealing the password.
     */
    boolean modifyPassword = false;

    /**
     * When z is true and the app-wide theme id differs from the one recorded here, the new id is
     * stored and the activity recreates, skipping the rest. Otherwise it reloads the custom
     * background path and resolves the accent colour. A nonzero accent tints the confirm button
     * and the field; zero is replaced by the theme attribute gn, so initViews always has a colour
     * for the checkbox. onCreate passes false, so the first launch never recreates.
     */
    @Override
    public void onLockStateChanged(boolean z) {
        int i02;

        if (z) {
            int i0 = this.themeMode;
            i02 = MvpMDApp.themeResId;

            if (i0 != i02) {
                this.themeMode = i02;
                recreate();
                return;
            }
        }
        this.pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        if (this.accentColor != 0) {
            UiUtils.tintBackground(this.tvConfirm, this.accentColor);
            UiUtils.tintBackground(this.editText, this.accentColor);
        } else {
            this.accentColor = UiUtils.getColorAttr(this, R.attr.gn);
        }
    }

    /**
     * Looks each id up through findViewById and caches the result under the boxed id. A null
     * result is also stored, but it reads back as null, so a missing view is searched for again on
     * every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View viewFindViewById = findViewById(i);
        this.viewCache.put(i, viewFindViewById);
        return viewFindViewById;
    }

    /**
     * Only saves the new checked state; ConfirmClickListener reads that preference when scoring,
     * so a change affects the next full attempt.
     */
    private static void applyAllowAtLeastOne(CompoundButton compoundButton, boolean z) {
        AppPrefs.setQuestionAllowAtLeastOne(z);
    }

    public final void initViews() {
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(getString(R.string.pr));
            }
        }
        this.questions.add(getString(R.string.lock_question_1));
        this.questions.add(getString(R.string.lock_question_2));
        this.questions.add(getString(R.string.lock_question_3));
        // questionIndex is still 0 here, so the fallback is the first built-in question.
        String q = AppPrefs.getColorQuestion();
        // Fall back to the built-in question when no custom one is stored
        int i1 = 0;
        if (q == null) {
            i1 = 1;
        }
        else if (q.isEmpty()) {
            i1 = 1;
        }
        tvQuestion.setText(i1 != 0 ? (CharSequence) questions.get(questionIndex) : q);
        // The button reads "next" for the first two questions; ConfirmClickListener changes it
        // before the third.
        tvConfirm.setText(getString(R.string.exo_controls_next_description));
        ((EditText) findCachedView(R.id.y1)).setOnEditorActionListener(new EnterKeyListener());
        ((EditText) findCachedView(R.id.y1)).addTextChangedListener(new PinTextWatcher(this));
        ((TextView) findCachedView(R.id.y0)).setOnClickListener(new ConfirmClickListener(this));
        ((TextView) findCachedView(R.id.y3)).setVisibility(4);

        allowAtLeastOneCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_allow_at_least_one);
        // Unchecked uses theme attribute g1 and checked uses accentColor, which onLockStateChanged
        // must already have set.
        int[][] iArr = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] iArr2 = {UiUtils.getColorAttr(this, R.attr.g1), this.accentColor};
        ColorStateList colorStateList = new ColorStateList(iArr, iArr2);
        CompoundButtonCompat.setButtonTintList(allowAtLeastOneCheckBox, colorStateList);
        allowAtLeastOneCheckBox.setChecked(AppPrefs.isQuestionAllowAtLeastOne());

        allowAtLeastOneCheckBox.setOnCheckedChangeListener((compoundButton, z) -> applyAllowAtLeastOne(compoundButton, z));
    }

    /**
     * A stored, non-empty private pattern takes precedence: it is replayed in a LockPatternMDView
     * inside a custom dialog whose text is tinted with the accent colour. With no pattern, a
     * titled dialog shows a label followed by the PIN. Its button 0 finishes the activity through
     * FinishDialogListener.
     */
    public void showPasswordDialog(String pin) {
        List<Integer> list = AppPrefs.getPrivatePattern();
        if (list != null && list.size() > 0) {
            AppCompatDialog appCompatDialogShowCustomLayoutDialog = DialogUtils.showCustomLayoutDialog(this, R.layout.show_pattern_dialog, 0, R.id.i_, new ExitDialogListener());
            if (appCompatDialogShowCustomLayoutDialog != null) {
                LockPatternMDView lockPatternMDView = appCompatDialogShowCustomLayoutDialog.findViewById(R.id.im);
                if (lockPatternMDView != null) {
                    lockPatternMDView.setData(list);
                }
            }
            TextView textView = (TextView) appCompatDialogShowCustomLayoutDialog.findViewById(R.id.i_);
            int accentColor = this.accentColor;
            if (accentColor != 0 && textView != null) {
                textView.setTextColor(accentColor);
            }
        } else {

            String string = getString(R.string.wnum_t4) + " " + pin;
            NullChecks.checkNotNullWithMessage(string, "getString(R.string.you_pin, pin)");
            Object[] objArr = new Object[0];
            String strFonrmated = java.lang.String.format(string, Arrays.copyOf(objArr, objArr.length));
            NullChecks.checkNotNullWithMessage(strFonrmated, "java.lang.String.format(format, *args)");

            DialogUtils.showTitledDialog(this, strFonrmated, "", getString(R.string.ig), new FinishDialogListener(this));
        }
    }

    /**
     * Views are bound before setupToolbar and the intent flags are read before the views are
     * built. onLockStateChanged runs ahead of initViews so the checkbox tint has an accent colour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_get_pwd_activity);
        setUnbinder(ButterKnife.bind(this));
        PrivateGetPwdMDMDActivity activity = this;
        setupToolbar(this, getString(R.string.pr));

        ImmersionBar immersionBar = ImmersionBar.with(activity);
        {
            immersionBar.statusBarDarkFont(isNightMode());
            immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
            immersionBar.titleBar(this.toolbar);
            immersionBar.init();
        }
        // The white filter on the navigation icon is removed again in onDestroy.
        this.toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        if (getIntent() != null) {
            this.checkPassword = getIntent().getBooleanExtra("check_password", false);

            this.modifyPassword = getIntent().getBooleanExtra("modify_password", false);
        }
        onLockStateChanged(false);

        initViews();

        Intent intent = getIntent();
        // True only when the launching intent's action is exactly FORGET_PASS; a null intent or
        // action gives false.
        this.returningFromLock = intent != null && intent.getAction() != null && intent.getAction().equals("FORGET_PASS");
    }

    @Override
    protected void onDestroy() {
        this.toolbar.getNavigationIcon().setColorFilter(null);
        super.onDestroy();
    }

    /**
     * The home arrow hides the keyboard using the confirm button's window and finishes; the item
     * is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NullChecks.checkNotNullParam(item, "item");
        if (item.getItemId() == android.R.id.home) {
            PrivateGetPwdMDMDActivity activity = this;

            TextView questionSecurityBtn = (TextView) activity.findCachedView(R.id.y0);
            NullChecks.checkNotNullWithMessage(questionSecurityBtn, "question_security_btn");
            activity.hideSoftInput(questionSecurityBtn);
            activity.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Focuses the answer field and raises the keyboard on every resume, not only the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((EditText) findCachedView(R.id.y1) != null) {
            EditText questionSecurityEdt = (EditText) findCachedView(R.id.y1);
            questionSecurityEdt.requestFocus();
            showSoftInput((EditText) findCachedView(R.id.y1));
        }
    }

    /**
     * Action ids 5, 6 and 2 are the IME Next, Done and Go actions; key code 66 with action 0 is an
     * Enter key-down. Each is routed through the confirm button so the same validation runs, and
     * returning true consumes it.
     */
    public final class EnterKeyListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int i, KeyEvent event) {
            NullChecks.checkNotNullParam(v, "v");
            PrivateGetPwdMDMDActivity parentActivity = PrivateGetPwdMDMDActivity.this;
            // IME actions arrive without a key event; Enter key presses carry one
            if ((i == 5 || i == 6 || i == 2 || (event != null && event.getAction() == 0 && event.getKeyCode() == 66))) {
                parentActivity.tvConfirm.performClick();
                return true;
            }
            return false;
        }
    }

    /**
     * Restyles the confirm button and field as the text changes, and submits when a newline is
     * typed into the field.
     */
    public static final class PinTextWatcher implements TextWatcher {
        public final PrivateGetPwdMDMDActivity activity;

        public PinTextWatcher(PrivateGetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Integer numValueOf;
            PrivateGetPwdMDMDActivity parentActivity = this.activity;
            // On empty text charAt(-1) throws; the catch swallows it and the empty-text branch
            // below handles it.
            try {
                if (charSequence.charAt(charSequence.length() - 1) == '\n') {
                    // Setting the stripped text fires this watcher again with text that no longer
                    // ends in a newline, and the click then submits it.
                    CharSequence sm_txt = charSequence.subSequence(0, charSequence.length() - 1);
                    ((EditText) parentActivity.findCachedView(R.id.y1)).setText(sm_txt);
                    ((TextView) parentActivity.findCachedView(R.id.y0)).performClick();
                    return;
                }
            } catch (Exception unused) {
            }
            // Empty text restores the idle backgrounds (ih on the button, id on the field) and
            // hides the failure prompt.
            if (charSequence != null && charSequence.length() == 0) {
                ((TextView) parentActivity.findCachedView(R.id.y0)).setBackgroundResource(R.drawable.ih);
                ((EditText) parentActivity.findCachedView(R.id.y1)).setBackgroundResource(R.drawable.id);
                TextView textViewSll = (TextView) parentActivity.findCachedView(R.id.y3);
                NullChecks.checkNotNullWithMessage(textViewSll, "question_security_prompt_text");
                textViewSll.setVisibility(4);
                return;
            }
            if (charSequence != null) {
                numValueOf = Integer.valueOf(charSequence.length());
            } else {
                numValueOf = null;
            }
            NullChecks.checkNotNull(numValueOf);
            // Only a length of exactly 30 shows the np toast and skips restyling; a length of 29
            // or 31 takes the else branch.
            if (numValueOf.intValue() == 30) {
                ToastCompatMD.Companion.makeText(parentActivity, R.string.np, 0).show();
            } else {
                ((TextView) parentActivity.findCachedView(R.id.y0)).setBackgroundResource(R.drawable.ii);
                ((EditText) parentActivity.findCachedView(R.id.y1)).setBackgroundResource(R.drawable.id);
                TextView textViewSll2 = (TextView) parentActivity.findCachedView(R.id.y3);
                NullChecks.checkNotNullWithMessage(textViewSll2, "question_security_prompt_text");
                textViewSll2.setVisibility(4);
            }
        }
    }

    /**
     * Reads and writes the outer activity's questionIndex and answers directly; the activity field
     * holds that same instance.
     */
    public class ConfirmClickListener implements View.OnClickListener {
        public final PrivateGetPwdMDMDActivity activity;

        public ConfirmClickListener(PrivateGetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            String quetion = null;
            PrivateGetPwdMDMDActivity parentActivity = this.activity;
            EditText editTextSl = (EditText) parentActivity.findCachedView(R.id.y1);
            NullChecks.checkNotNullWithMessage(editTextSl, "question_security_edt");
            String text = editTextSl.getText().toString();
            // The answer is trimmed, so whitespace-only input counts as empty: the field is
            // cleared, the k2 toast shows and the index stays put.
            String estW__ = text.trim();
            boolean isEmpty = TextUtils.isEmpty(estW__);
            if (isEmpty) {
                editTextSl.setText("");
                ToastCompatMD.Companion.makeText(parentActivity, R.string.k2, 0).show();
                return;
            }
            int i = questionIndex;
            // The answer is stored before branching, so the slot for the current question always
            // holds the latest submission.
            answers[i] = estW__;
            // After the first answer, the food question (custom or built-in) is shown and the
            // field is cleared.
            if (i == 0) {
                questionIndex = i + 1;
                editTextSl.setText("");

                PrivateGetPwdMDMDActivity activity = PrivateGetPwdMDMDActivity.this;
                quetion = AppPrefs.getFoodQuestion();

                boolean isEmpty2 = quetion == null || quetion.isEmpty();
                TextView textViewSll = activity.tvQuestion;
                textViewSll.setText(isEmpty2 ? (CharSequence) activity.questions.get(activity.questionIndex) : quetion);
            } else {
                // After the second answer, the button text becomes i6 and the movie question is
                // shown.
                if (i == 1) {
                    questionIndex = i + 1;
                    editTextSl.setText("");

                    tvConfirm.setText(getString(R.string.i6));

                    PrivateGetPwdMDMDActivity activity = PrivateGetPwdMDMDActivity.this;
                    quetion = AppPrefs.getMovieQuestion();

                    boolean isEmpty3 = quetion == null || quetion.isEmpty();
                    TextView textViewSll3 = activity.tvQuestion;

                    textViewSll3.setText(isEmpty3 ? (CharSequence) activity.questions.get(activity.questionIndex) : quetion);

                    return;
                }
                if (i == 2) {
                    // Each case-insensitive match adds one point. For example, matching the food
                    // and colour answers but not the movie one gives 2. That passes when at least
                    // one is allowed (limit 1) and fails when all three are required (limit 3).
                    int answerRight = answers[2].equalsIgnoreCase(AppPrefs.getMovieAnswer()) ? 1 : 0;

                    int answerRight1 = answers[1].equalsIgnoreCase(AppPrefs.getFoodAnswer()) ? answerRight + 1 : answerRight;
                    int answerRight2 = answers[0].equalsIgnoreCase(AppPrefs.getColorAnswer()) ? answerRight1 + 1 : answerRight1;
                    // Reset before either outcome, so a failed attempt restarts at question 0 and
                    // a passing one leaves no stale index.
                    questionIndex = 0;
                    int limit = AppPrefs.isQuestionAllowAtLeastOne() ? 1 : 3;
                    if (answerRight2 >= limit) {
                        if (modifyPassword) {

                            activity.startActivity(new Intent(activity, PrivateSetQuetionMDAvtivity.class));
                            activity.finish();
                            return;
                        }
                        PrivateGetPwdMDMDActivity activity2 = this.activity;
                        // The stored PIN is passed through, but showPasswordDialog shows the
                        // pattern instead whenever one is saved.
                        String ppwd = AppPrefs.getPpw();
                        NullChecks.checkNotNullWithMessage(ppwd, "SharedPrefUtils.getPrivatePassword()");
                        activity2.showPasswordDialog(ppwd);
                        TextView questionSecurityBtn = (TextView) activity2.findCachedView(R.id.y0);
                        NullChecks.checkNotNullWithMessage(questionSecurityBtn, "question_security_btn");
                        activity2.hideSoftInput(questionSecurityBtn);

                        if (activity2.checkPassword) {
                            return;
                        }
                        return;
                    }
                    // On failure the field is cleared and the failure prompt and retry layout are
                    // shown. The first question is restored (the index is 0 again) along with the
                    // "next" label, and the t2 toast is shown.
                    editTextSl.setText("");
                    TextView textViewSll = (TextView) parentActivity.findCachedView(R.id.y3);
                    NullChecks.checkNotNullWithMessage(textViewSll, "question_security_prompt_text");
                    textViewSll.setVisibility(0);
                    LinearLayout linearLayoutXy = (LinearLayout) parentActivity.findCachedView(R.id.xy);
                    NullChecks.checkNotNullWithMessage(linearLayoutXy, "question_retry_ll");
                    linearLayoutXy.setVisibility(0);
                    String q = AppPrefs.getColorQuestion();

                    boolean isEmpty4 = q == null || q.isEmpty();
                    TextView textViewSll4 = activity.tvQuestion;

                    textViewSll4.setText(isEmpty4 ? (CharSequence) activity.questions.get(activity.questionIndex) : q);
                    activity.tvConfirm.setText(activity.getString(R.string.exo_controls_next_description));
                    ViewUtils.showToastSafe(activity, R.string.t2);
                }
            }
        }
    }

    /**
     * Dismisses the PIN dialog and finishes the activity only when button index 0 is reported.
     */
    public static final class FinishDialogListener extends DialogUtils.DialogCallback {
        public final PrivateGetPwdMDMDActivity activity;

        public FinishDialogListener(PrivateGetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            NullChecks.checkNotNullParam(dialog, "dialog");
            DialogUtils.dismissSafely(this.activity, dialog);
            if (which == 0) {
                this.activity.finish();
            }
        }
    }

    /**
     * Same as FinishDialogListener but reaches the activity through the enclosing instance; used
     * for the pattern dialog.
     */
    public class ExitDialogListener extends DialogUtils.DialogCallback {
        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(PrivateGetPwdMDMDActivity.this, dialog);
            if (which == 0) {
                PrivateGetPwdMDMDActivity.this.finish();
            }
        }
    }
}
