/*
 * Finishes a camera capture that started from MediaSelectMDActivity.openCamera. It clears the
 * need-lock flag, and when the inherited resultOk is true it returns the captured image to the
 * caller as one image/jpeg item and closes the activity, using the helper's Uri first and the
 * saved captureUri second. This matches the request-24 branch of onActivityResult.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.export.MediaUriItem;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.activity.utils.MediaSelectionFragment;
import editor.style.BaseActivity;

import java.util.ArrayList;

class ResultApplyTask extends BaseActivity.ResultRunnable {
    final MediaSelectMDActivity activity;

    ResultApplyTask(MediaSelectMDActivity activity) {
        // ResultRunnable is an inner class of BaseActivity, so the superclass constructor has to
        // be bound to this activity instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void run() {
        MvpMDApp.getInstance().setNeedLock(false);
        if (this.resultOk) {
            Uri uri = activity.mediaStoreCompat.getCaptureUri();
            if (uri == null) {
                uri = activity.captureUri;
            }
            if (uri != null) {
                Intent result = new Intent();
                ArrayList<MediaUriItem> items = new ArrayList<>();
                items.add(new MediaUriItem(uri, "image/jpeg"));
                result.putParcelableArrayListExtra("extra_result_selection_item", items);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
            // Runs even after finish was called, so the visible fragment is still notified.
            MediaSelectionFragment currentFragment = activity.currentFragment;
            if (currentFragment != null)
                currentFragment.isVideoLoadType();
        }
    }
}
