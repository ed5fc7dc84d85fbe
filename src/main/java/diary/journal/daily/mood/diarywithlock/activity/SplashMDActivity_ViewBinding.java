/*
 * Wires SplashMDActivity's four annotated fields to views found by id in the given root. The
 * findRequired lookups throw if a view is missing or has the wrong type, so binding either fills
 * all four or fails. unbind nulls the fields and the target; a second unbind throws
 * IllegalStateException.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class SplashMDActivity_ViewBinding implements Unbinder {
    private SplashMDActivity target;

    public SplashMDActivity_ViewBinding(SplashMDActivity target, View source) {
        this.target = target;

        target.mainSplash = Utils.findRequiredView(source, R.id.mainSplash, "field 'mainSplash'");
        target.ivApp = Utils.findRequiredViewAsType(source, R.id.a18, "field 'ivApp'", ImageView.class);
        target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
        target.loading_text = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loading_text'", TextView.class);
    }

    @Override
    public void unbind() {
        SplashMDActivity target = this.target;
        // target is nulled below, so this detects a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainSplash = null;
        target.ivApp = null;
        target.pb_loading = null;
        target.loading_text = null;
    }
}
