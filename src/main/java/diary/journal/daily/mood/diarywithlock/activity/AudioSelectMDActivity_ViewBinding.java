/*
 * Connects the activity's search field and clear-filter icon. It looks up edtSearch by id and
 * sends its editor actions to onEditorAction and each text change to afterTextChanged, and it
 * sends clicks on iv_close_filter to onCloseFilter. The views and the text watcher are kept so
 * unbind can detach them. unbind runs once and throws on a second call.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class AudioSelectMDActivity_ViewBinding implements Unbinder {
  private AudioSelectMDActivity target;

  private View editorView;

  private TextWatcher textWatcher;

  private View closeFilterView;

  @UiThread
  public AudioSelectMDActivity_ViewBinding(final AudioSelectMDActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_input_text, "field 'edtSearch', method 'onEditorAction', and method 'afterTextChanged'");
    target.edtSearch = Utils.castView(view, R.id.et_input_text, "field 'edtSearch'", EditText.class);
    editorView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    // Only onTextChanged forwards, so the activity's afterTextChanged really runs on each change;
    // the cast to Editable works because an EditText's text is editable.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged(Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.iv_close_filter, "field 'iv_close_filter' and method 'onCloseFilter'");
    target.iv_close_filter = view;
    closeFilterView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap clears the filter once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseFilter(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioSelectMDActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Besides nulling the fields, the listeners are removed so the views no longer call into the
    // activity after unbind.
    target.edtSearch = null;
    target.iv_close_filter = null;

    ((TextView) editorView).setOnEditorActionListener(null);
    ((TextView) editorView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    editorView = null;
    closeFilterView.setOnClickListener(null);
    closeFilterView = null;
  }
}
