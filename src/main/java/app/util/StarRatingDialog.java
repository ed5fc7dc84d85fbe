/*
 * Shows a five-star rating dialog on an activity and reports the outcome through a RatingCallback.
 * One StarClickListener, shared by all five star frames, stores the rating on click or touch-down,
 * repaints the stars and enables the submit view. When a dialog button is pressed,
 * DialogButtonListener reads that stored rating, dismisses the dialog and calls the matching
 * callback method, or onCancel. If button index 0 arrives while the rating is still 0, no callback
 * fires.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.choice.NullChecks;
import app.choice.ThemeAttrs;
import diary.journal.daily.mood.diarywithlock.R;
import editor.style.BaseActivity;

public class StarRatingDialog {
    private static StarRatingDialog instance;

    private final boolean disabled = false;
    /**
     * Indexed by star position 0 to 4: updateStars uses gold below the rating and gray from it on,
     * so both arrays must stay in step with the five image views.
     */
    int[] goldStarIds = {R.drawable.star_gold_1, R.drawable.star_gold_2, R.drawable.star_gold_3, R.drawable.star_gold_4, R.drawable.star_gold_5};
    int[] grayStarIds = {R.drawable.star_gray_1, R.drawable.star_gray_2, R.drawable.star_gray_3, R.drawable.star_gray_4, R.drawable.star_gray_5};

    public static StarRatingDialog getInstance() {
        if (instance == null) {
            instance = new StarRatingDialog();
        }
        return instance;
    }

    /**
     * Does nothing when the activity is null, destroyed or finishing.
     */
    public final void showRatingDialog(final Activity activity, int i, final RatingCallback ratingCallback) {
        RatingCallback ratingCallback2 = ratingCallback;
        if (!(activity == null || activity.isDestroyed() || activity.isFinishing())) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.fivestar_dialog, null, false);
            TextView textView = inflate.findViewById(R.id.n6);
            TextView textView2 = inflate.findViewById(R.id.n4);
            inflate.findViewById(R.id.n5);
            // A single listener serves all five frames so they share one rating field; the image
            // views are passed in star order, so index i shows star i+1.
            StarClickListener starListener = new StarClickListener(new ImageView[]{inflate.findViewById(R.id.img_1_star), inflate.findViewById(R.id.img_2_star), inflate.findViewById(R.id.img_3_star), inflate.findViewById(R.id.img_4_star), inflate.findViewById(R.id.img_5_star)}, textView);
            inflate.findViewById(R.id.fr_1_star).setOnClickListener(starListener);
            inflate.findViewById(R.id.fr_2_star).setOnClickListener(starListener);
            inflate.findViewById(R.id.fr_3_star).setOnClickListener(starListener);
            inflate.findViewById(R.id.fr_4_star).setOnClickListener(starListener);
            inflate.findViewById(R.id.fr_5_star).setOnClickListener(starListener);
            // Stars also update as soon as a finger goes down; returning true for that event keeps
            // it from reaching the view's own touch handling.
            inflate.findViewById(R.id.fr_1_star).setOnTouchListener(starListener);
            inflate.findViewById(R.id.fr_2_star).setOnTouchListener(starListener);
            inflate.findViewById(R.id.fr_3_star).setOnTouchListener(starListener);
            inflate.findViewById(R.id.fr_4_star).setOnTouchListener(starListener);
            inflate.findViewById(R.id.fr_5_star).setOnTouchListener(starListener);
            // The submit view starts disabled, with the i5 background and a theme-resolved text
            // color, until a star is picked.
            if (textView != null) {
                textView.setEnabled(false);
            }
            textView.setBackgroundResource(R.drawable.i5);
            textView.setTextColor(ThemeAttrs.resolveCircleAddAttr(activity));
            // The layout becomes the dialog content, and the two button ids are handed to
            // DialogUtils with DialogButtonListener, which turns a press into a rating callback.
            AlertDialog createDialog = DialogUtils.createDialog(activity, inflate, R.id.n4, R.id.n6, new DialogButtonListener(activity, starListener, ratingCallback2));
            if (createDialog != null) {
                // onShow2 fires when the dialog is actually shown, not when it is built.
                createDialog.setOnShowListener(new DialogShowListener(ratingCallback2));
                // A view holds a single click listener, so this replaces any set earlier and a
                // press here only dismisses.
                textView2.setOnClickListener(new DismissOnClickListener(createDialog));
            }
        }
    }

    /**
     * Non-static so updateStars can read the outer goldStarIds and grayStarIds arrays.
     */
    private class StarClickListener implements View.OnClickListener, View.OnTouchListener {
        ImageView[] stars;
        TextView submitButton;
        /**
         * 0 means no star chosen yet; 1 to 5 once a star frame is clicked or touched.
         */
        public int rating = 0;

        public StarClickListener(ImageView[] stars, TextView submitButton) {
            this.stars = stars;
            this.submitButton = submitButton;
        }

        /**
         * Maps the frame id to a rating, then repaints: tapping fr_3_star sets rating 3, so
         * positions 0 to 2 turn gold and 3 to 4 gray. A view with any other id keeps the previous
         * rating but still repaints and enables submit.
         */
        private void updateStars(View view) {
            int viewId = view.getId();
            if (viewId == R.id.fr_1_star) {
                this.rating = 1;
            } else if (viewId == R.id.fr_2_star) {
                this.rating = 2;
            } else if (viewId == R.id.fr_3_star) {
                this.rating = 3;
            } else if (viewId == R.id.fr_4_star) {
                this.rating = 4;
            } else if (viewId == R.id.fr_5_star) {
                this.rating = 5;
            }

            ImageView[] imageViews = this.stars;
            for (int index = 0; index < imageViews.length; index++) {
                if (index < this.rating) {
                    imageViews[index].setImageResource(goldStarIds[index]);
                } else {
                    imageViews[index].setImageResource(grayStarIds[index]);
                }
            }

            // Submit becomes usable here, with the ii background tinted by the activity's
            // accentColor when that is non-zero.
            this.submitButton.setEnabled(true);
            this.submitButton.setBackgroundResource(R.drawable.ii);
            // Requires the star view's context to be a BaseActivity, whose accentColor supplies
            // the tint.
            BaseActivity activity = (BaseActivity) view.getContext();
            if (activity.accentColor != 0 && this.submitButton != null) {
                this.submitButton.getBackground().setTint(activity.accentColor);
            }
            submitButton.setTextColor(ThemeAttrs.resolveA2oAttr(submitButton.getContext()));
        }

        public void onClick(View view) {
            updateStars(view);
        }

        /**
         * Only ACTION_DOWN is handled; other actions return false and go on to the view's normal
         * handling.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            updateStars(view);
            return true;
        }
    }

    /**
     * One method per star count, plus onShow2 when the dialog appears and onCancel for button
     * index 1.
     */
    public interface RatingCallback {
        void onOneStar();

        void onFiveStars();

        void onFourStars();

        void onShow2();

        void onCancel();

        void onTwoStars();

        void onThreeStars();
    }

    /**
     * Dismisses only while the dialog is showing, so repeated presses do nothing.
     */
    public static final class DismissOnClickListener implements View.OnClickListener {
        public final AlertDialog dialog;

        public DismissOnClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            AlertDialog dialog = this.dialog;
            if (dialog != null && dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Reaches the rating only through the StarClickListener passed in, reading it at press time
     * rather than when the dialog is built.
     */
    public static final class DialogButtonListener extends DialogUtils.DialogCallback {
        public final Activity activity;
        public final StarClickListener starListener;
        public final RatingCallback ratingCallback;

        public DialogButtonListener(Activity activity, StarClickListener starListener, RatingCallback callback) {
            this.activity = activity;
            this.starListener = starListener;
            this.ratingCallback = callback;
        }

        @Override
        public void onDialogButtonClick(AlertDialog alertDialog, int i) {
            NullChecks.checkNotNullParam(alertDialog, "dialog");
            // The dialog is dismissed before dispatch whichever button was pressed; index 0 maps
            // ratings 1 to 5 to their callbacks, index 1 calls onCancel, and any other index only
            // dismisses.
            DialogUtils.dismissSafely(this.activity, alertDialog);
            if (i == 0) {
                int rating = this.starListener.rating;
                if (rating == 1) {
                    ratingCallback.onOneStar();

                } else if (rating == 2) {
                    ratingCallback.onTwoStars();

                } else if (rating == 3) {
                    ratingCallback.onThreeStars();

                } else if (rating == 4) {
                    ratingCallback.onFourStars();

                } else if (rating == 5) {
                    ratingCallback.onFiveStars();
                }
            } else if (i == 1) {
                ratingCallback.onCancel();

            }
        }
    }

    public static final class DialogShowListener implements DialogInterface.OnShowListener {
        public final RatingCallback callback;

        public DialogShowListener(RatingCallback callback) {
            this.callback = callback;
        }

        public final void onShow(DialogInterface dialogInterface) {
            callback.onShow2();
        }
    }
}
