/*
 * Draws a vertical track drawable and a thumb, with progress growing from bottom to top. A touch
 * maps its y position to a progress value in setProgressFromTouch. applyProgress clamps that value
 * to 0..max, and dispatchProgress hands it to updateProgress, either directly on the main thread
 * or otherwise through a posted, reused PendingProgressUpdate. updateProgress turns progress into
 * a drawable level and thumb bounds, and onSizeChanged recomputes the same bounds when the view is
 * resized. Calling setProgress before the view has a size defers the value through a posted
 * ProgressRunnable, and progress survives state save and restore.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import diary.journal.daily.mood.diarywithlock.R;

public class VerticalSeekBar extends View {
   public PendingProgressUpdate pendingUpdate;
   public Runnable pendingProgressRunnable;

   public Drawable progressDrawable;
   public Drawable thumb;
   public int progress;
   public int max;
   public int thumbSize;
   public int progressWidth;

   public VerticalSeekBar(Context context) {
      this(context, null);
   }

   public VerticalSeekBar(Context context, AttributeSet attrs) {
      this(context, attrs, android.R.attr.progressBarStyle);
   }

   public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      progress = 0;
      max = 100;

      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Styleable indexes are read by position; thumb size falls back to 18dp and track width to
      // 2dp.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar, defStyle, 0);

      thumbSize = a.getDimensionPixelSize(5,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics));
      progressWidth = a.getDimensionPixelSize(1,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));

      setProgressDrawable(a.getDrawable(0));

      setThumb(a.getDrawable(4));
      // At construction the view has no size yet, so setProgress defers the initial value through
      // a posted runnable, which clamps it against max when it runs.
      setMax(a.getInt(2, max));
      setProgress(a.getInt(3, progress));
      a.recycle();
   }

   public final void updateProgress(final int progress, final boolean fromUser) {
      // A max of zero or less yields scale 0, which avoids a division by zero.
      float scale = max > 0 ? (float) progress / (float) max : 0;

      Drawable d = progressDrawable;
      if (d != null) {
         // Drawable levels run from 0 to 10000, so progress 25 of 100 gives level 2500. The level
         // goes to the whole drawable and, for a LayerDrawable, also to its android.R.id.progress
         // layer.
         final int level = (int) (scale * 10000.0f);
         d.setLevel(level);
         setLayerLevel(android.R.id.progress, level);
      } else {
         // With no track drawable to change, invalidate is called so the view still redraws.
         invalidate();
      }

      updateThumbPosition(scale, fromUser);
   }

   public final void updateThumbPosition(float scale, boolean fromUser) {
      if (thumb != null) {
         setThumbBounds(getWidth(), getHeight(), thumb, scale);

         invalidate();
      }
   }

   public final void onStartTrackingTouch() {
   }

   public final void onStopTrackingTouch() {
   }

   @Override
   public void drawableStateChanged() {
      super.drawableStateChanged();

      int[] state = getDrawableState();
      if (thumb != null && thumb.isStateful()) {
         thumb.setState(state);
      }

      Drawable progressDrawable = this.progressDrawable;
      if (progressDrawable != null && progressDrawable.isStateful()) {
         progressDrawable.setState(state);
      }
   }

   public final void dispatchProgress(int progress, boolean fromUser) {
      if (Looper.getMainLooper() == Looper.myLooper()) {
         updateProgress(progress, fromUser);
      } else {
         PendingProgressUpdate update;
         // A finished update parked in pendingUpdate is taken out before reuse, so a later call
         // cannot alter an update that is already queued. run() parks it again afterwards.
         if (pendingUpdate != null) {
            update = pendingUpdate;
            pendingUpdate = null;
            update.update(progress, fromUser);
         } else {
            update = new PendingProgressUpdate(progress, fromUser);
         }
         post(update);
      }
   }

   public final void applyProgress(int progress, boolean fromUser) {
      if (progress < 0) {
         progress = 0;
      }
      if (progress > max) {
         progress = max;
      }
      // An unchanged user value is skipped, but non-user calls always dispatch, even with the same
      // value. For example, with max 100 a request of 130 stores and dispatches 100.
      if ((progress != this.progress) || !fromUser) {
         this.progress = progress;
         dispatchProgress(progress, fromUser);
      }
   }

   // Progress grows upwards, so the thumb's top is measured from the bottom
   public final void setThumbBounds(int w, int h, Drawable thumb, float scale) {
      int left = (w - thumbSize) / 2;
      // With height 218, thumb 18 and scale 0.25, top is 0.75 * 200 = 150. Scale 1 puts the thumb
      // at the top edge and scale 0 at the bottom.
      int top = (int) ((1.0f - scale) * ((float) (h - thumbSize)));
      thumb.setBounds(left, top, left + thumbSize, top + thumbSize);
   }

   public int getMax() {
      return max;
   }

   public int getProgress() {
      return progress;
   }

   public Drawable getProgressDrawable() {
      return progressDrawable;
   }

   public final void setLayerLevel(int id, int level) {
      Drawable drawable = progressDrawable;
      // For a LayerDrawable only the layer with the given id is updated, and if no such layer
      // exists nothing happens. Any other drawable receives the level itself.
      if (drawable instanceof LayerDrawable) {
         drawable = ((LayerDrawable) drawable).findDrawableByLayerId(id);
      }
      if (drawable != null) {
         drawable.setLevel(level);
      }
   }

   public final void setProgressFromTouch(MotionEvent event) {
      final int height = getHeight();
      final int available = height - getPaddingTop() - getPaddingBottom();
      // y is flipped to count from the bottom. With height 220 and padding 10 at top and bottom, a
      // touch at y 60 becomes 160, giving scale (160 - 10) / 200 = 0.75 and progress 75 of 100;
      // the int cast truncates.
      float y = height - event.getY();
      float scale;
      float progress = 0f;
      if (y < getPaddingBottom()) {
         scale = 0.0f;
      } else if (y > (height - getPaddingTop())) {
         scale = 1.0f;
      } else {
         scale = (y - getPaddingBottom()) / (float) available;
      }

      progress += (scale * (getMax() - 0));
      applyProgress((int) progress, true);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      Drawable d = progressDrawable;
      Drawable thumb = this.thumb;

      // The track is drawn first so the thumb is painted over it.
      if (d != null) {
         d.draw(canvas);
      }
      if (thumb != null) {
         thumb.draw(canvas);
      }
   }

   @Override
   public void onRestoreInstanceState(Parcelable state) {
      ProgressSavedState ss = (ProgressSavedState) state;
      super.onRestoreInstanceState(ss.getSuperState());
      // This goes through setProgress, so before layout the restored value is applied later by a
      // posted runnable.
      setProgress(ss.progress);
   }

   @Override
   public Parcelable onSaveInstanceState() {
      ProgressSavedState ss = new ProgressSavedState(super.onSaveInstanceState());
      ss.progress = progress;
      return ss;
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      Drawable d = thumb;
      Drawable p = progressDrawable;
      float scale = max > 0 ? (float) progress / (float) max : 0;

      if (d != null) {
         setThumbBounds(w, h, d, scale);
      }

      if (p != null) {
         // The track is progressWidth wide, centred, and inset by half the thumb size at each end.
         // Its ends therefore sit at the thumb's centre for scale 1 and for scale 0.
         int top = thumbSize / 2;
         int bottom = h - top;
         int left = (w - progressWidth) / 2;
         int right = (w + progressWidth) / 2;
         p.setBounds(left, top, right, bottom);
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!isEnabled()) {
         // A disabled bar consumes nothing; an enabled bar consumes every event.
         return false;
      }

      int action = event.getAction();
      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // The pressed state feeds drawableStateChanged, which pushes it to stateful thumb and
            // track drawables.
            setPressed(true);
            onStartTrackingTouch();
            setProgressFromTouch(event);
            break;
         case MotionEvent.ACTION_UP:
            setProgressFromTouch(event);
            onStopTrackingTouch();
            setPressed(false);
            invalidate();
            break;

         case MotionEvent.ACTION_MOVE:
            setProgressFromTouch(event);
            break;
         // Cancel ends tracking without moving the progress.
         case MotionEvent.ACTION_CANCEL:
            onStopTrackingTouch();
            setPressed(false);
            invalidate();
            break;
      }
      return true;
   }

   public void setMax(int max) {
      // A negative max becomes 0. Progress is clamped directly and then dispatched as non-user, so
      // the drawables follow even if the progress value did not change.
      if (max < 0) {
         max = 0;
      }
      if (max != this.max) {
         this.max = max;
         postInvalidate();

         if (progress > max) {
            progress = max;
         }
         dispatchProgress(progress, false);
      }
   }

   public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
   }

   public void setProgress(int progress) {
      // Equal values return early. Before the view has a size, any earlier pending runnable is
      // removed so that only the latest requested value is applied.
      if (progress != this.progress) {
         if ((getWidth() > 0) && (getHeight() > 0)) {
            applyProgress(progress, false);
         } else {
            if (pendingProgressRunnable != null) {
               removeCallbacks(pendingProgressRunnable);
            }
            pendingProgressRunnable = new ProgressRunnable(progress);
            post(pendingProgressRunnable);
         }
      }
   }

   public void setProgressDrawable(Drawable progressDrawable) {
      if (progressDrawable != null) {
         // Registering the view as the callback, together with verifyDrawable, lets the drawable's
         // own invalidations redraw this view.
         progressDrawable.setCallback(this);
      }
      this.progressDrawable = progressDrawable;
      postInvalidate();
   }

   public void setThumb(Drawable thumb) {
      if (thumb != null) {
         thumb.setCallback(this);
      }
      this.thumb = thumb;
      invalidate();
   }

   @Override
   public boolean verifyDrawable(Drawable who) {
      return (who == thumb || who == progressDrawable) || super.verifyDrawable(who);
   }

   public interface OnSeekBarChangeListener {
   }

   public class PendingProgressUpdate implements Runnable {
      public int progress;
      public boolean fromUser;

      public PendingProgressUpdate(int progress, boolean fromUser) {
         this.progress = progress;
         this.fromUser = fromUser;
      }

      public void update(int progress, boolean fromUser) {
         this.progress = progress;
         this.fromUser = fromUser;
      }

      @Override
      public void run() {
         updateProgress(progress, fromUser);
         // Parks this object for reuse by the next dispatchProgress call made off the main thread.
         pendingUpdate = this;
      }
   }

   /**
    * Used to save/restore the progress of the VerticalSeekBar
    */
   public static class ProgressSavedState extends BaseSavedState {
      public static final Parcelable.Creator<ProgressSavedState> CREATOR =
            new ProgressSavedStateCreator();

      public int progress;

      /**
       * Constructor called from {@link VerticalSeekBar#onSaveInstanceState()}
       */
      public ProgressSavedState(Parcelable superState) {
         super(superState);
      }

      /**
       * Constructor called from {@link #CREATOR}
       */
      public ProgressSavedState(Parcel in) {
         super(in);
         // Reads in the same order that writeToParcel writes: superclass state first, then
         // progress.
         progress = in.readInt();
      }

      @Override
      public void writeToParcel(Parcel out, int flags) {
         super.writeToParcel(out, flags);
         out.writeInt(progress);
      }

      public static class ProgressSavedStateCreator implements Parcelable.Creator<ProgressSavedState> {
         @Override
         public ProgressSavedState createFromParcel(Parcel in) {
            return new ProgressSavedState(in);
         }

         @Override
         public ProgressSavedState[] newArray(int size) {
            return new ProgressSavedState[size];
         }
      }
   }

   public class ProgressRunnable implements Runnable {
      public final int progress;

      public ProgressRunnable(int progress) {
         this.progress = progress;
      }

      @Override
      public void run() {
         // The call is non-user, so applyProgress dispatches even if the value matches.
         applyProgress(progress, false);
      }
   }

}
