/*
 * Binds the views of ExportMDActivity's layout to the activity's fields and click handlers, and
 * later releases them. The constructor looks up each required view under the given root, casts it
 * where a type is expected, and stores it in the matching activity field. For each clickable view
 * it installs a listener that forwards to an activity method, and it also keeps that view in a
 * field of its own. unbind uses those kept views to detach the listeners, then nulls every field
 * it set. unbind can run only once per binding; a second call throws.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class ExportMDActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here as its already-cleared
     * marker.
     */
    private ExportMDActivity target;
    /**
     * These eight views are held only so unbind can remove their click listeners; views bound
     * without a listener are not kept.
     */
    private View viewEndTime;
    private View viewStartTime;
    private View viewExportText;
    private View viewExportPdf;
    private View viewPeriodAllItem;
    private View viewPeriodCustomizeItem;
    private View viewPeriodMonthItem;
    private View viewPeriodWeekItem;

    /**
     * The activity parameter is final because every anonymous listener below captures it. A
     * required id missing from the root view makes ButterKnife throw, using the description string
     * as the message.
     */
    public ExportMDActivity_ViewBinding(final ExportMDActivity exportMDActivity, View view) {
        this.target = exportMDActivity;
        View findRequiredView = Utils.findRequiredView(view, R.id.m4, "field 'mExportEndTime' and method 'onCustomTimeClick'");
        // castView checks that the found view is a TextView before it is stored, so a layout
        // holding another widget type under this id fails here at bind time.
        exportMDActivity.mExportEndTime = Utils.castView(findRequiredView, R.id.m4, "field 'mExportEndTime'", TextView.class);
        this.viewEndTime = findRequiredView;
        // The debouncing listener filters rapid repeat taps, so a double tap normally reaches the
        // handler once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                // Start and end time share this handler, so onCustomTimeClick has to tell them
                // apart from the view passed in.
                exportMDActivity.onCustomTimeClick(view2);
            }
        });
        // These views get only a typed lookup and no listener, so the binding keeps no reference
        // of its own to them.
        exportMDActivity.mExportPeriodAll = Utils.findRequiredViewAsType(view, R.id.m6, "field 'mExportPeriodAll'", RadioButton.class);
        exportMDActivity.mExportPeriodCustomize = Utils.findRequiredViewAsType(view, R.id.m8, "field 'mExportPeriodCustomize'", RadioButton.class);
        exportMDActivity.mExportPeriodMonth = Utils.findRequiredViewAsType(view, R.id.m_, "field 'mExportPeriodMonth'", RadioButton.class);
        exportMDActivity.mExportPeriodMonthDesc = Utils.findRequiredViewAsType(view, R.id.ma, "field 'mExportPeriodMonthDesc'", TextView.class);
        exportMDActivity.mExportPeriodWeek = Utils.findRequiredViewAsType(view, R.id.mc, "field 'mExportPeriodWeek'", RadioButton.class);
        exportMDActivity.mExportPeriodWeekDesc = Utils.findRequiredViewAsType(view, R.id.md, "field 'mExportPeriodWeekDesc'", TextView.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.mh, "field 'mExportStartTime' and method 'onCustomTimeClick'");
        exportMDActivity.mExportStartTime = Utils.castView(findRequiredView2, R.id.mh, "field 'mExportStartTime'", TextView.class);
        this.viewStartTime = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onCustomTimeClick(view2);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.m3, "field 'mExportText' and method 'onExportTextClick'");
        // Stored as a plain View with no cast, so any widget type under this id is accepted.
        exportMDActivity.mExportText = findRequiredView3;
        this.viewExportText = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onExportTextClick(view2);
            }
        });
        View findRequiredView4 = Utils.findRequiredView(view, R.id.m2, "field 'mExportPDF' and method 'onExportPdfClick'");
        exportMDActivity.mExportPDF = findRequiredView4;
        this.viewExportPdf = findRequiredView4;
        findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onExportPdfClick(view2);
            }
        });
        exportMDActivity.mExportTimeSplit = Utils.findRequiredViewAsType(view, R.id.mj, "field 'mExportTimeSplit'", TextView.class);
        exportMDActivity.mExportToolbar = Utils.findRequiredViewAsType(view, R.id.ml, "field 'mExportToolbar'", Toolbar.class);
        exportMDActivity.mWatermarkSwitch = Utils.findRequiredViewAsType(view, R.id.mo, "field 'mWatermarkSwitch'", SwitchCompat.class);
        exportMDActivity.mWatermarkSwitchIntercept = Utils.findRequiredView(view, R.id.a32, "field 'mWatermarkSwitchIntercept'");
        exportMDActivity.mainView = Utils.findRequiredView(view, R.id.mainView, "field 'mainView'");
        exportMDActivity.imgCustom = Utils.findRequiredViewAsType(view, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
        // The four period rows below are bound for clicks only, with no activity field, and all
        // route to onClickView, which must branch on the clicked view's id.
        View findRequiredView5 = Utils.findRequiredView(view, R.id.m7, "method 'onClickView'");
        this.viewPeriodAllItem = findRequiredView5;
        findRequiredView5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onClickView(view2);
            }
        });
        View findRequiredView6 = Utils.findRequiredView(view, R.id.m9, "method 'onClickView'");
        this.viewPeriodCustomizeItem = findRequiredView6;
        findRequiredView6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onClickView(view2);
            }
        });
        View findRequiredView7 = Utils.findRequiredView(view, R.id.mb, "method 'onClickView'");
        this.viewPeriodMonthItem = findRequiredView7;
        findRequiredView7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onClickView(view2);
            }
        });
        View findRequiredView8 = Utils.findRequiredView(view, R.id.me, "method 'onClickView'");
        this.viewPeriodWeekItem = findRequiredView8;
        findRequiredView8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                exportMDActivity.onClickView(view2);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared, so the fields can still be nulled through
        // it.
        ExportMDActivity exportMDActivity = this.target;
        if (exportMDActivity != null) {
            // Cleared first so that a second unbind call fails the null check and throws instead
            // of dereferencing the already-nulled view fields.
            this.target = null;
            // Nulling the activity's fields drops its references to the view hierarchy.
            exportMDActivity.mExportEndTime = null;
            exportMDActivity.mExportPeriodAll = null;
            exportMDActivity.mExportPeriodCustomize = null;
            exportMDActivity.mExportPeriodMonth = null;
            exportMDActivity.mExportPeriodMonthDesc = null;
            exportMDActivity.mExportPeriodWeek = null;
            exportMDActivity.mExportPeriodWeekDesc = null;
            exportMDActivity.mExportStartTime = null;
            exportMDActivity.mExportText = null;
            exportMDActivity.mExportPDF = null;
            exportMDActivity.mExportTimeSplit = null;
            exportMDActivity.mExportToolbar = null;
            exportMDActivity.mWatermarkSwitch = null;
            exportMDActivity.mWatermarkSwitchIntercept = null;
            exportMDActivity.mainView = null;
            exportMDActivity.imgCustom = null;
            // Each listener is removed before its view reference is dropped, because the field is
            // the only path to the view; swapping the two lines would throw a
            // NullPointerException.
            this.viewEndTime.setOnClickListener(null);
            this.viewEndTime = null;
            this.viewStartTime.setOnClickListener(null);
            this.viewStartTime = null;
            this.viewExportText.setOnClickListener(null);
            this.viewExportText = null;
            this.viewExportPdf.setOnClickListener(null);
            this.viewExportPdf = null;
            this.viewPeriodAllItem.setOnClickListener(null);
            this.viewPeriodAllItem = null;
            this.viewPeriodCustomizeItem.setOnClickListener(null);
            this.viewPeriodCustomizeItem = null;
            this.viewPeriodMonthItem.setOnClickListener(null);
            this.viewPeriodMonthItem = null;
            this.viewPeriodWeekItem.setOnClickListener(null);
            this.viewPeriodWeekItem = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
