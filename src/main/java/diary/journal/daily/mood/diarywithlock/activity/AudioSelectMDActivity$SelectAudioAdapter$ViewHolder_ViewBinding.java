/*
 * Finds the four widgets of one audio row inside its row view and stores them in the view holder's
 * fields, then clears them again on unbind. The constructor fills the fields once, and unbind may
 * run only once: a second call finds target null and throws.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.MDImageViewSquare;

public class AudioSelectMDActivity$SelectAudioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioSelectMDActivity.SelectAudioAdapter.ViewHolder target;

  @UiThread
  public AudioSelectMDActivity$SelectAudioAdapter$ViewHolder_ViewBinding(
      AudioSelectMDActivity.SelectAudioAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a view of another type, and the
    // quoted text names the field in that error.
    target.choiceName = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'choiceName'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.media_thumbnail, "field 'imgThumb'", MDImageViewSquare.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_select, "field 'radioButton'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioSelectMDActivity.SelectAudioAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so any repeat unbind stops at the check
    // above.
    this.target = null;

    target.choiceName = null;
    target.tvArtist = null;
    target.imgThumb = null;
    target.radioButton = null;
  }
}
