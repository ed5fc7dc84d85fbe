/*
 * Clears the app's need-lock flag each time it runs, and adds the popup image to the editor only
 * when the result was OK.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import editor.style.BaseActivity;

class SaveTask extends BaseActivity.ResultRunnable {
    final EditorMDActivity outerActivity;

    SaveTask(EditorMDActivity activity) {
        // activity.super() ties the inner ResultRunnable to this activity instance as its
        // enclosing object.
        activity.super();
        this.outerActivity = activity;
    }

    @Override
    public void run() {
        MvpMDApp.getInstance().setNeedLock(false);
        if (this.resultOk) {
            this.outerActivity.addImageFromPopup();
        }
    }
}
