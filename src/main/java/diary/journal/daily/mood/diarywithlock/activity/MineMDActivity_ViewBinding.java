/*
 * Wires MineMDActivity to its layout. The constructor finds each required view by id, stores it in
 * the activity's fields, and attaches debounced click listeners that call onQuoteClick and
 * onAchievementsClick. unbind reverses this by nulling the same fields and detaching both
 * listeners, and it throws if called a second time. The activity gets this object back from
 * ButterKnife.bind in onCreate.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.BarChartMDView;

public class MineMDActivity_ViewBinding implements Unbinder {
    private MineMDActivity target;

    /**
     * Kept only so unbind can detach their listeners; the achievements view is not assigned to any
     * activity field here.
     */
    private View quoteCardView;
    private View achievementsView;

    public MineMDActivity_ViewBinding(MineMDActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // quoted text names the field in that error.
        target.dateSpinner = Utils.findRequiredViewAsType(source, R.id.ta, "field 'dateSpinner'", AppCompatSpinner.class);
        target.diariesEmpty = Utils.findRequiredViewAsType(source, R.id.td, "field 'diariesEmpty'", TextView.class);
        target.diariesTime = Utils.findRequiredViewAsType(source, R.id.tr, "field 'diariesTime'", TextView.class);
        target.diariesTitle = Utils.findRequiredViewAsType(source, R.id.ts, "field 'diariesTitle'", TextView.class);

        target.diaryDate = Utils.findRequiredViewAsType(source, R.id.tb, "field 'diaryDate'", TextView.class);
        target.lastWeek = Utils.findRequiredViewAsType(source, R.id.s0, "field 'lastWeek'", ImageView.class);

        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.t_, "field 'mAdContainer'", FrameLayout.class);

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.a5_, "field 'mToolbar'", Toolbar.class);

        target.moodChartParent = Utils.findRequiredView(source, R.id.tl, "field 'moodChartParent'");
        target.moodChart = Utils.findRequiredViewAsType(source, R.id.tk, "field 'moodChart'", BarChartMDView.class);

        target.nextWeek = Utils.findRequiredViewAsType(source, R.id.vo, "field 'nextWeek'", ImageView.class);
        target.shareCard = Utils.findRequiredViewAsType(source, R.id.tn, "field 'shareCard'", RelativeLayout.class);

        quoteCardView = Utils.findRequiredView(source, R.id.ve, "field 'mMineQuoteCard' and method 'onQuoteClick'");
        target.mMineQuoteCard = quoteCardView;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one
        // tap calls onQuoteClick once.
        quoteCardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onQuoteClick();
            }
        });

        achievementsView = Utils.findRequiredView(source, R.id.t8, "method 'onAchievementsClick'");
        achievementsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAchievementsClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MineMDActivity target = this.target;
        // Clearing target first means a second unbind call fails this check instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dateSpinner = null;
        target.diariesEmpty = null;
        target.diariesTime = null;
        target.diariesTitle = null;

        target.diaryDate = null;
        target.lastWeek = null;

        target.mAdContainer = null;

        target.mToolbar = null;
        target.moodChartParent = null;
        target.moodChart = null;

        target.nextWeek = null;
        target.shareCard = null;

        target.mMineQuoteCard = null;

        // Removing the listeners stops the views from calling back into the activity after
        // unbinding.
        quoteCardView.setOnClickListener(null);
        quoteCardView = null;

        achievementsView.setOnClickListener(null);
        achievementsView = null;
    }
}
