/*
 * Shows a three-slide intro in a pager with a tab indicator, swapping in a get-started button on
 * the last slide. onCreateDialog builds a title-less, transparent dialog that outside taps cannot
 * cancel, onCreateView inflates the layout and fills the bound fields, and onViewCreated sizes the
 * window and builds the slides. onConfigurationChanged resizes the window again by orientation.
 * The dismiss listener set beforehand is given to the dialog when it is created and is also called
 * from onDestroyView. The host activity must be a BaseActivity or setupIntroSlides fails on the
 * cast.
 */
package diary.journal.daily.mood.diarywithlock.utils.intro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import diary.journal.daily.mood.diarywithlock.R;

import app.intro.IntroPagerAdapter;
import app.intro.IntroItem;

import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroDialogFragment extends DialogFragment {
    IntroPagerAdapter adapter;

    @BindView(R.id.btn_get_started)
    Button btnGetStarted;

    @BindView(R.id.linear_layout_get_started)
    LinearLayout linearLayoutGetStarted;

    @BindView(R.id.screen_viewpager)
    ViewPager screenPager;

    @BindView(R.id.tab_indicator)
    TabLayout tabIndicator;
    /**
     * Set in onCreateDialog; the null checks cover calls made before it exists.
     */
    protected Dialog dialog = null;
    /**
     * Works with getFocusableView, which returns null here, so nothing gets focus unless that
     * method is overridden.
     */
    protected boolean focusOnResume = true;
    /**
     * Must be set before onCreateDialog to reach the dialog, though onDestroyView reads it when it
     * runs.
     */
    DialogInterface.OnDismissListener dismissListener = null;

    /**
     * 4 is INVISIBLE and 0 is VISIBLE; hiding with INVISIBLE keeps the space, so swapping
     * indicator and button does not shift the layout.
     */
    private void setGetStartedVisible(boolean isVisible) {
        this.tabIndicator.setVisibility(isVisible ? 4 : 0);
        this.linearLayoutGetStarted.setVisibility(isVisible ? 0 : 4);
    }

    /**
     * Orientation 2 is landscape, which gets -1 (match parent); other orientations get -2 (wrap
     * content).
     */
    public int getDialogHeight() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            return -1;
        }
        return -2;
    }

    public int getDialogWidth() {
        double width;
        double size;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            width = getResources().getDisplayMetrics().widthPixels;
            size = 0.6d;
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
            size = 0.8d;
        }
        // Example: a 1080 px wide portrait screen gives 864 px, and a 2340 px landscape screen
        // gives 1404 px.
        return (int) (width * size);
    }

    public View getFocusableView() {
        return null;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    protected void setupIntroSlides() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Nothing is built when the activity is finishing or destroyed, leaving the pager without
        // an adapter.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // An accent color of 0 is treated as unset, so the button keeps its own background.
        if (activity.accentColor != 0) {
            this.btnGetStarted.getBackground().setTint(activity.accentColor);
        }
        final List<IntroItem> slides = new ArrayList<>();
        slides.add(new IntroItem(activity.getString(R.string.intro_customize_title), activity.getString(R.string.intro_customize_mess), R.drawable.intro_custom));
        slides.add(new IntroItem(activity.getString(R.string.intro_backup_title), activity.getString(R.string.intro_backup_mess), R.drawable.intro_backup));
        slides.add(new IntroItem(activity.getString(R.string.intro_privacy_title), activity.getString(R.string.intro_privacy_mess), R.drawable.intro_privacy));
        // The adapter is attached before setupWithViewPager so the indicator creates one tab per
        // slide.
        this.adapter = new IntroPagerAdapter(activity, slides);
        this.screenPager.setAdapter(this.adapter);
        this.tabIndicator.setupWithViewPager(this.screenPager);
        this.tabIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Show the "get started" button only on the last slide.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // True when tab.getPosition() equals slides.size() - 1, which is 2 for the three slides
                // above.
                IntroDialogFragment.this.setGetStartedVisible(tab.getPosition() == slides.size() - 1);
            }
        });
        this.btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Dismisses through the stored dialog, which fires the dismiss listener passed to
                // it.
                IntroDialogFragment.this.dialog.dismiss();
            }
        });
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes width and height because a rotation changes both the screen width and the
        // chosen height rule.
        if (this.dialog != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
            layoutParams.width = getDialogWidth();
            layoutParams.height = getDialogHeight();
            this.dialog.getWindow().setAttributes(layoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);
        // Feature 1 is no-title; it is requested here, before any content is set on the dialog.
        this.dialog.requestWindowFeature(1);
        // Only the listener already stored at this point is attached to the dialog.
        this.dialog.setOnDismissListener(this.dismissListener);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps do not close the dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        return this.dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container);
        // Fills the @BindView fields through IntroDialogFragment_ViewBinding; they stay null until
        // this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogInterface.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            // Reports to the listener when the view is torn down, passing the stored dialog.
            onDismissListener.onDismiss(this.dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View focusableView = getFocusableView();
        if (this.focusOnResume && focusableView != null) {
            focusableView.setFocusable(true);
            focusableView.setFocusableInTouchMode(true);
            focusableView.requestFocus();
        }
    }

    /**
     * Left empty without calling super, so no state is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window can be sized here because onCreateDialog has already built it.
        if (this.dialog != null) {
            int dialogWidth = getDialogWidth();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(this.dialog.getWindow().getAttributes());
            layoutParams.width = dialogWidth;
            layoutParams.height = getDialogHeight();
            this.dialog.getWindow().setAttributes(layoutParams);
        }
        // Runs after binding, since it relies on the pager, indicator and button fields.
        setupIntroSlides();
    }
}
