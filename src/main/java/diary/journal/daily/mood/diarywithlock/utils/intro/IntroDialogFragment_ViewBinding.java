/*
 * Fills the four @BindView fields of IntroDialogFragment from its inflated view and clears them
 * again in unbind. ButterKnife.bind creates it, and each lookup throws if the id is missing or the
 * view has the wrong type.
 */
package diary.journal.daily.mood.diarywithlock.utils.intro;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import diary.journal.daily.mood.diarywithlock.R;

public class IntroDialogFragment_ViewBinding implements Unbinder {
    private IntroDialogFragment target;

    /**
     * Every field is required; a missing view aborts binding before the fragment can use any of
     * them.
     */
    public IntroDialogFragment_ViewBinding(IntroDialogFragment target, View source) {
        this.target = target;
        target.screenPager = Utils.findRequiredViewAsType(source, R.id.screen_viewpager, "field 'screenPager'", ViewPager.class);
        target.tabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'tabIndicator'", TabLayout.class);
        target.linearLayoutGetStarted = Utils.findRequiredViewAsType(source, R.id.linear_layout_get_started, "field 'linearLayoutGetStarted'", LinearLayout.class);
        target.btnGetStarted = Utils.findRequiredViewAsType(source, R.id.btn_get_started, "field 'btnGetStarted'", Button.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // A second unbind finds target null and throws, so it must be called at most once.
        IntroDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the check above detects repeat calls.
        this.target = null;
        target.screenPager = null;
        target.tabIndicator = null;
        target.linearLayoutGetStarted = null;
        target.btnGetStarted = null;
    }
}
