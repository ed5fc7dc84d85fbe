/*
 * Binds QuoteMDActivity's close view, R.id.a_7, to its onClose method through ButterKnife's
 * debouncing click listener. unbind releases the listener and the references, and may be called
 * only once.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class QuoteMDActivity_ViewBinding implements Unbinder {

    private QuoteMDActivity target;

    private View closeView;

    /**
     * findRequiredView throws when the view is absent, using the given description in the message.
     */
    public QuoteMDActivity_ViewBinding(final QuoteMDActivity target, View source) {
        this.target = target;

        View view;
        // =====================================================
        // Bind close button click listener
        // =====================================================
        view = Utils.findRequiredView(
                source,
                R.id.a_7,
                "method 'onClose'"
        );
        closeView = view;

        // Prevent fast double-click (button spam).
        view.setOnClickListener(new DebouncingOnClickListener() {
            // Forward click event to Activity.
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        QuoteMDActivity target = this.target;
        // A second unbind finds the target already cleared and throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the listener so the activity is no longer referenced from
        // this binding.
        this.target = null;
        // Clear listener reference.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
