package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.setting.LockSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.utils.ToastCompatMD;

/**
 * Sets the three security questions and their answers, used by PrivateGetPwdMDMDActivity when the
 * secret is forgotten. An empty question keeps the built-in one (R.string.lock_question_1..3).
 *
 * Extras: set_password (reached right after a secret was set), need_password (confirm the current
 * secret first), modify_password with LOCK_SETTING_KEY (the secret was changed: 2 = PIN,
 * 1 = pattern).
 */
public class PrivateSetQuetionMDAvtivity extends BaseActivity {

    static final int REQUEST_VERIFY = 302;
    static final int MAX_ANSWER_LENGTH = 30;

    EditText[] questionEdits = new EditText[3];
    EditText[] answerEdits = new EditText[3];
    TextView saveButton;
    boolean setPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_set_question_activity);
        setupToolbar(this, getString(R.string.pr));
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();

        Intent intent = getIntent();
        setPassword = intent.getBooleanExtra("set_password", false);
        if (intent.getBooleanExtra("modify_password", false)) {
            commitModifiedSecret(intent.getIntExtra("LOCK_SETTING_KEY", 0));
        }

        questionEdits[0] = findViewById(R.id.et_question_1);
        questionEdits[1] = findViewById(R.id.et_question_2);
        questionEdits[2] = findViewById(R.id.et_question_3);
        answerEdits[0] = findViewById(R.id.et_answer_1);
        answerEdits[1] = findViewById(R.id.et_answer_2);
        answerEdits[2] = findViewById(R.id.et_answer_3);
        saveButton = findViewById(R.id.tv_save);

        int[] defaults = {R.string.lock_question_1, R.string.lock_question_2, R.string.lock_question_3};
        String[] questions = {AppPrefs.getColorQuestion(), AppPrefs.getFoodQuestion(), AppPrefs.getMovieQuestion()};
        String[] answers = {AppPrefs.getColorAnswer(), AppPrefs.getFoodAnswer(), AppPrefs.getMovieAnswer()};
        for (int i = 0; i < 3; i++) {
            questionEdits[i].setHint(defaults[i]);
            questionEdits[i].setText(questions[i] == null ? "" : questions[i]);
            answerEdits[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ANSWER_LENGTH)});
            answerEdits[i].setText(answers[i] == null ? "" : answers[i]);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuestions();
            }
        });

        if (savedInstanceState == null && intent.getBooleanExtra("need_password", false)
                && AppPrefs.hasAnyPatternSet()) {
            startActivityForResult(LockSettingMDMDActivity.createVerifyIntent(this), REQUEST_VERIFY);
        }
    }

    /**
     * After a change the secret of the other kind may still be stored (a changed pattern leaves
     * the old PIN). It is cleared here so only the new secret remains; a stored pattern would
     * otherwise take precedence over a PIN at unlock.
     */
    void commitModifiedSecret(int lockSettingKey) {
        if (lockSettingKey == PrivateSetPwdMDMDActivityNew.KEY_PIN) {
            AppPrefs.savePrivatePattern(null);
        } else if (lockSettingKey == PrivateSetPwdMDMDActivityNew.KEY_PATTERN) {
            AppPrefs.setPpw("");
        }
    }

    /** Every answer is required; questions left empty fall back to the built-in ones. */
    void saveQuestions() {
        String[] questions = new String[3];
        String[] answers = new String[3];
        for (int i = 0; i < 3; i++) {
            questions[i] = questionEdits[i].getText().toString().trim();
            answers[i] = answerEdits[i].getText().toString().trim();
            if (answers[i].isEmpty()) {
                answerEdits[i].requestFocus();
                ToastCompatMD.Companion.makeText(this, R.string.k2, 0).show();
                return;
            }
        }
        AppPrefs.setColorQuestion(questions[0]);
        AppPrefs.setColorAnswer(answers[0]);
        AppPrefs.setFoodQuestion(questions[1]);
        AppPrefs.setFoodAnswer(answers[1]);
        AppPrefs.setMovieQuestion(questions[2]);
        AppPrefs.setMovieAnswer(answers[2]);
        hideSoftInput(saveButton);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without the current secret the questions stay hidden.
        if (requestCode == REQUEST_VERIFY && resultCode != RESULT_OK) {
            finish();
        }
    }
}
