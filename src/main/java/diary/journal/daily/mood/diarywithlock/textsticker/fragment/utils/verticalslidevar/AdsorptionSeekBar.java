/*
 * A horizontal seek bar view that keeps a float progress between 0 and max, and passes drag
 * movement near configured fractions of the track through an attach helper. Touch events go from
 * onTouchEvent to performDrag. performDrag turns finger movement into a thumb-centre x, maps it
 * with xToProgress and stores it through setProgressClamped. The stored value is applied by
 * postProgress, directly on the main thread or through a reused posted SetProgressTask. Applying
 * it sets the progress drawable level, lays out the thumb and notifies the listener. Adsorb
 * fractions come from an attribute naming an AdsortPercent class, which is loaded by reflection,
 * and progress set before layout is deferred with a posted runnable.
 */
package diary.journal.daily.mood.diarywithlock.textsticker.fragment.utils.verticalslidevar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;

import diary.journal.daily.mood.diarywithlock.R;

import widget.seekbar.DrawableWrapper;
import widget.seekbar.HapticFeedback;
import widget.seekbar.SeekBarAttachHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdsorptionSeekBar extends View {

    /**
     * Progress is kept within 0 to max by setProgressClamped and setMax, and setMax never lets max
     * go below 0.
     */
    public float max = 100;
    public float progress = 0;

    //Configuration Parameters
    public float[] adsortPercent;
    public float thumbSize;
    public float trackHeight;
    public float indicatorWidth;
    public float thumbInset;

    /**
     * Armed by updateAdsorb while the helper is not tracking, so the haptic fires once when
     * tracking starts.
     */
    public boolean adsorbing = false;
    public boolean adsorptionEnabled = true;
    public Drawable adsortBackground, adsortForeground;

    public OnSeekBarChangeListener seekBarListener;
    public OnDrawBackgroundListener drawBackgroundListener;

    public DrawableWrapper thumb;
    public Drawable progressDrawable;
    /**
     * Holds the latest deferred setProgress runnable, so that a newer call removes it before
     * posting its own.
     */
    public Runnable pendingProgressTask;

    public int touchSlop;
    public float lastTouchX, downX;

    public SeekBarAttachHelper adsorbEngine;
    /**
     * A SetProgressTask that has already run, kept for reuse by the next off-main-thread
     * postProgress.
     */
    public SetProgressTask pendingSetProgress;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(AdsorptionSeekBar view, float progress, boolean fromUser);

        void onStartTrackingTouch(AdsorptionSeekBar view);

        void onStopTrackingTouch(AdsorptionSeekBar view);
    }

    public static class OnSeekBarChangeAdapter implements OnSeekBarChangeListener {
        public void onProgressChanged(AdsorptionSeekBar view, float progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(AdsorptionSeekBar view) {
        }

        public void onStopTrackingTouch(AdsorptionSeekBar view) {
        }
    }

    public AdsorptionSeekBar(Context context) {
        this(context, null);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdsorptionSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        int thresh, adsortRange;
        // Attributes are read by index; each dimension defaults to a dp value converted to pixels,
        // and thumbInset defaults to half the thumb size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdsorptionSeekBar, defStyleAttr, defStyleRes);
        adsortRange = typedArray.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        thresh = typedArray.getDimensionPixelSize(3, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())));
        thumbSize = typedArray.getDimensionPixelSize(12, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics())));
        trackHeight = typedArray.getDimensionPixelSize(8, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())));
        indicatorWidth = typedArray.getDimensionPixelSize(5, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics())));
        thumbInset = typedArray.getDimensionPixelSize(7, (int) (thumbSize / 2));
        adsortPercent = loadAdsortPercent(context, typedArray.getString(4));
        adsorbEngine = new SeekBarAttachHelper(adsortRange, thresh);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        adsortBackground = typedArray.getDrawable(0);
        adsortForeground = typedArray.getDrawable(1);

        // Drawables are set after the dimensions because setProgressDrawable uses thumbInset and
        // trackHeight for its bounds; the view has no size yet, so setProgress here is deferred.
        setThumb(typedArray.getDrawable(11));
        setProgressDrawable(typedArray.getDrawable(6));
        setMax(typedArray.getFloat(9, max));
        setProgress(typedArray.getFloat(10, progress));

        typedArray.recycle();
    }

    @Keep
    public interface AdsortPercent {
        float[] percent();
    }

    /**
     * Detaches the old drawable's callback and gives the new one bounds inset by thumbInset on
     * both sides and centred vertically at trackHeight. It then re-applies the current progress so
     * the new drawable's level matches.
     */
    public void setProgressDrawable(Drawable d) {
        if (progressDrawable != d) {
            if (progressDrawable != null) {
                progressDrawable.setCallback(null);
                unscheduleDrawable(progressDrawable);
            }
            if (d != null) {
                d.setCallback(this);
                if (d.isStateful()) d.setState(getDrawableState());
                d.setBounds((int) thumbInset, (int) (getHeight() - trackHeight) / 2,
                        (int) (getWidth() - thumbInset), (int) (getHeight() + trackHeight) / 2);
            }
            progressDrawable = d;
            postProgress(progress, false);
        }
        postInvalidate();
    }

    /**
     * An empty value, or any Throwable while loading the class or calling percent(), yields the
     * single fraction 2/3.
     */
    public final float[] loadAdsortPercent(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return new float[]{2f / 3f};
        }
        try {
            return newAdsortPercent(context, value).percent();
        } catch (Throwable e) {
            e.printStackTrace();
            return new float[]{2f / 3f};
        }
    }

    /**
     * Loads the named class through the context's class loader, requires it to implement
     * AdsortPercent and builds it with its public no-argument constructor. Each checked reflective
     * failure ends in a RuntimeException from rethrowInstantiation, and a ClassCastException from
     * asSubclass propagates as is.
     */
    public static AdsortPercent newAdsortPercent(Context context, String fqcn) {
        Class<? extends AdsortPercent> providerClass = null;
        try {
            providerClass = context.getClassLoader().loadClass(fqcn).asSubclass(AdsortPercent.class);
            Constructor<? extends AdsortPercent> constructor = null;
            try {
                constructor = providerClass.getConstructor();
            } catch (NoSuchMethodException e1) {
                // second lookup attempt before giving up
                try {
                    constructor = providerClass.getConstructor();
                } catch (NoSuchMethodException e2) {
                    e2.initCause(e1);
                    throw new IllegalStateException("Error creating RemoteConfigModule " + fqcn, e2);
                } catch (Exception e3) {
                    rethrowInstantiation(providerClass, e3);
                }
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException e) {
            rethrowInstantiation(null, e);
        } catch (IllegalAccessException e) {
            rethrowInstantiation(null, e);
        } catch (InvocationTargetException e) {
            rethrowInstantiation(null, e);
        } catch (ClassNotFoundException e) {
            rethrowInstantiation(null, e);
        }
        return null;
    }

    public static void rethrowInstantiation(Class<?> providerClass, Exception e) {
        throw new RuntimeException("Unable to instantiate RemoteConfigModule implementation for " + providerClass, e);
    }

    /**
     * For example, with max 100 and progress 80, setMax(50) lowers progress to 50 and re-applies
     * it with fromUser false.
     */
    public void setMax(float max) {
        if (max < 0) max = 0;
        if (max != this.max) {
            this.max = max;
            postInvalidate();
            if (progress > max) {
                progress = max;
                postProgress(max, false);
            }
        }
    }

    /**
     * Before layout the thumb cannot be positioned, so the value is posted instead and clamped
     * when the runnable runs.
     */
    public void setProgress(float progress) {
        if (getWidth() > 0 && getHeight() > 0) {
            setProgressClamped(progress, false);
        } else {
            if (pendingProgressTask != null) {
                removeCallbacks(pendingProgressTask);
            }
            post(pendingProgressTask = new SetProgressRunnable(progress));
        }
    }

    public float getProgress() {
        return progress;
    }

    public float getMax() {
        return max;
    }

    public void setAdsorptionSupported(boolean support) {
        adsorptionEnabled = support;
    }

    public void setThumb(Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }
        thumb = new DrawableWrapper(d);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void setOnDrawBackgroundListener(OnDrawBackgroundListener drawBackgroundListener) {
        this.drawBackgroundListener = drawBackgroundListener;
    }

    /**
     * Sets the adsorb percent.
     *
     * @param percent progress percent
     */
    public void setAdsortPercent(float[] percent) {
        if (percent != null) {
            adsortPercent = percent;
        }
    }

    /**
     * Returns the adsorb percent
     *
     * @return the adsorb percent
     */
    public float[] getAdsortPercent() {
        return adsortPercent;
    }

    public void setAdsortBackground(Drawable adsortBackground) {
        this.adsortBackground = adsortBackground;
    }

    public void setAdsortForeground(Drawable adsortForeground) {
        this.adsortForeground = adsortForeground;
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    public Drawable getThumb() {
        if (thumb != null)
            return thumb.getDrawable();
        return null;
    }

    public float[] getThumbCenter() {
        if (thumb == null) return new float[]{0, 0};
        return new float[]{thumb.getCenterX(), thumb.getCenterY()};
    }

    public float getThumbSize() {
        return thumbSize;
    }

    /**
     * dx is the movement since the previous event. When adsorption is on, the helper filters dx
     * using the thumb's offset from the nearest adsorb point. At either end (progress 0 or max)
     * the movement goes through consumeDelta instead, and the result is added to the thumb centre
     * before mapping it back to progress.
     */
    public final void performDrag(MotionEvent event) {
        float posX = event.getX();
        float oldThumbPos = thumb.getCenterX();
        float dx = posX - lastTouchX;
        float adsorbX = nearestAdsorbX(posX);
        if (adsorptionEnabled) {
            // adsorb with constraints
            dx = adsorbEngine.filterDelta(dx, oldThumbPos - adsorbX);
        }

        // Updated before the progress is applied, so the next event's dx is measured from this
        // one.
        lastTouchX = posX;
        float p = oldThumbPos + ((progress != 0 && progress < max) ? dx : adsorbEngine.consumeDelta(dx));
        setProgressClamped(xToProgress(p), true);
        updateAdsorb();
    }

    /**
     * Returns xPos unchanged when adsortPercent is empty; on equal distances the earlier fraction
     * wins because the comparison is strict.
     */
    public final float nearestAdsorbX(float xPos) {
        float extLen = getAvailableWidth();
        float minDistance = Float.MAX_VALUE;
        float x = xPos;
        for (float percent : adsortPercent) {
            float ax = thumbSize / 2 + extLen * percent;
            float d = Math.abs(ax - xPos);
            if (d < minDistance) {
                minDistance = d;
                x = ax;
            }
        }
        return x;
    }

    /**
     * setPressed triggers drawableStateChanged, which pushes the pressed state to the thumb and
     * track drawables.
     */
    public final void startTouch(MotionEvent event) {
        setPressed(true);
        downX = lastTouchX = event.getX();
        if (seekBarListener != null) seekBarListener.onStartTrackingTouch(this);
    }

    public final void endTouch() {
        setPressed(false);
        if (seekBarListener != null) seekBarListener.onStopTrackingTouch(this);
    }

    public float getAvailableWidth() {
        return getWidth() - thumbSize;
    }

    /**
     * While the helper is not tracking, the flag is armed. The first update that finds it tracking
     * disarms the flag and plays one haptic, so each entry into tracking vibrates once.
     */
    public final void updateAdsorb() {
        if (adsorptionEnabled) {

            if (!adsorbEngine.isTracking()) {
                adsorbing = true;
            }

            if (adsorbing && adsorbEngine.isTracking()) {
                adsorbing = false;
                HapticFeedback.performHaptic(this);
            }
        }
    }

    /**
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable progressDrawable = this.progressDrawable;
        DrawableWrapper thumb = this.thumb;
        float scale = max > 0 ? progress / max : 0;

        if (thumb != null) {
            layoutThumb(w, h, thumb, scale);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds((int) thumbInset, (int) (h - trackHeight) / 2,
                    (int) (w - thumbInset), (int) (h + trackHeight) / 2);
        }

        if (adsortForeground != null && adsortBackground != null) {
            Rect indicatorBounds = makeIndicatorRect(w, h);
            adsortForeground.setBounds(indicatorBounds);
            adsortBackground.setBounds(indicatorBounds);
        }
    }

    /**
     * Centred at 2/3 of the available width, indicatorWidth wide and trackHeight + 2 *
     * indicatorWidth tall. For example, w 218, thumb 18 and indicator 2 give cx ≈ 142.3, so left
     * is 141 and right is 143.
     */
    public final Rect makeIndicatorRect(int w, int h) {
        float availableWidth = w - thumbSize;
        Rect indicatorBounds = new Rect();
        float cx = availableWidth * (2f / 3f) + thumbSize / 2;
        float cy = h / 2f;
        indicatorBounds.left = (int) (cx - indicatorWidth / 2);
        indicatorBounds.top = (int) (cy - trackHeight / 2 - indicatorWidth);
        indicatorBounds.right = (int) (cx + indicatorWidth / 2);
        indicatorBounds.bottom = (int) (cy + trackHeight / 2 + indicatorWidth);
        return indicatorBounds;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(drawableState);
        }

        Drawable progressDrawable = this.progressDrawable;
        if (progressDrawable != null && progressDrawable.isStateful()) progressDrawable.setState(drawableState);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (progressDrawable != null) progressDrawable.setHotspot(x, y);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (progressDrawable != null) progressDrawable.jumpToCurrentState();
    }

    /**
     * The track is drawn first and the thumb last, so the thumb stays on top; the foreground is
     * drawn only once progress reaches 2/3 of max.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) progressDrawable.draw(canvas);
        if (adsortBackground != null) {
            adsortBackground.draw(canvas);
        }
        if (drawBackgroundListener != null) {
            drawBackgroundListener.onDrawBackground(canvas);
        }

        if (adsortForeground != null && (progress / max >= 2f / 3f)) {
            adsortForeground.draw(canvas);

        }

        if (thumb != null) {
            thumb.draw(canvas);
        }

    }

    /**
     * Lets invalidations and scheduling from the thumb and track drawables be accepted by the
     * view.
     */
    @Override
    public boolean verifyDrawable(Drawable who) {
        return (thumb != null && who == thumb.getDrawable()) || who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Goes through setProgress, so a restore before layout is deferred like any other
            // early call.
            setProgress(ss.progress);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.progress = progress;
        return ss;
    }


    /**
     * x is a thumb-centre position. Within half a thumb of either edge it clamps to 0 or max;
     * otherwise, with width 218 and thumb 18, x = 109 gives (109 - 9) / 200 = 0.5, which is 50 of
     * a max of 100.
     */
    public final float xToProgress(float x) {
        float startX = x;
        float width = getWidth();
        float extWidth = getAvailableWidth();
        float half = thumbSize / 2;
        float v;
        if (startX < half) {
            v = 0;
        } else if (startX > width - half) {
            v = 1;
        } else {
            v = (startX - half) / extWidth;
        }
        return v * getMax();
    }

    /**
     * The inverse of xToProgress: a scale of 0.5 on width 218 puts the left edge at 100, so the
     * centre is at 109. The thumb is centred vertically.
     */
    public final void layoutThumb(int w, int h, DrawableWrapper thumb, float scale) {
        float available = w - thumbSize;
        float left = available * scale;
        float oy = (h - thumbSize) / 2;
        thumb.setBounds(left, oy, left + thumbSize, oy + thumbSize);
    }

    /**
     * On the main thread the value is applied at once; otherwise a task is posted, reusing the
     * instance left in pendingSetProgress by its last run.
     */
    public final void postProgress(float progress, boolean fromUser) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            setProgressInternal(progress, fromUser);
        } else {
            SetProgressTask task;
            if (pendingSetProgress != null) {
                task = pendingSetProgress;
                pendingSetProgress = null;
                task.updatePending(progress, fromUser);
            } else {
                task = new SetProgressTask(progress, fromUser);
            }
            post(task);
        }
    }

    public class SetProgressRunnable implements Runnable {
        public final float progressValue;

        public SetProgressRunnable(float progress) {
            progressValue = progress;
        }

        @Override
        public void run() {
            setProgressClamped(progressValue, false);
        }
    }

    /**
     * A drag that lands on the same value does nothing, while programmatic calls always re-apply,
     * so the drawable and thumb resync even when the value is unchanged.
     */
    public final void setProgressClamped(float p, boolean fromUser) {
        if (p < 0) p = 0;
        if (p > max) p = max;

        if (p != progress || !fromUser) {
            progress = p;
            postProgress(p, fromUser);
        }
    }

    public final void setProgressInternal(float progress, boolean fromUser) {
        float scale = max > 0 ? progress / max : 0;
        if (progressDrawable != null) {
            // Drawable levels run from 0 to 10000, so a fraction of 0.5 becomes level 5000.
            final int newLevel = (int) (scale * 10000);
            setProgressLevel(android.R.id.progress, newLevel);
        } else {
            invalidate();
        }
        // Receives the fraction, not the progress, because layoutThumb needs a scale.
        notifyProgress(scale, fromUser);
    }

    public final void setProgressLevel(int id, int level) {
        Drawable d = progressDrawable;
        // For a layered track only the layer with the given id changes level; any other drawable
        // has its own level set.
        if (d instanceof LayerDrawable) d = ((LayerDrawable) d).findDrawableByLayerId(id);
        if (d != null) d.setLevel(level);
    }

    /**
     * The progress parameter is the 0 to 1 fraction used for thumb layout, while the listener
     * receives the stored progress from getProgress.
     */
    public final void notifyProgress(float progress, boolean fromUser) {
        DrawableWrapper thumb = this.thumb;
        if (thumb != null) {
            layoutThumb(getWidth(), getHeight(), thumb, progress);
            invalidate();
        }

        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Returning true for every action while enabled keeps the rest of the gesture coming
            // to this view; ACTION_UP applies the final position before ending the touch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(event);
                    // fall through: a press also moves the thumb
                case MotionEvent.ACTION_MOVE:
                    performDrag(event);
                    break;
                case MotionEvent.ACTION_UP:
                    performDrag(event);
                    endTouch();
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endTouch();
                    invalidate();
                    break;
            }

            return true;
        }
        return false;
    }

    public interface OnDrawBackgroundListener {
        void onDrawBackground(Canvas canvas);
    }

    /**
     * Stores only progress, after the superclass state; the Parcel constructor must read fields in
     * the same order that writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR
                = new SavedStateCreator();

        public float progress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            progress = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
        }

        public static class SavedStateCreator implements Parcelable.Creator<SavedState> {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        }
    }

    /**
     * After each run the task stores itself in pendingSetProgress, and updatePending overwrites
     * its fields when it is reused.
     */
    public class SetProgressTask implements Runnable {
        public float value;
        public boolean fromUser;

        public SetProgressTask(float value, boolean fromUser) {
            this.value = value;
            this.fromUser = fromUser;
        }

        public void updatePending(float value, boolean fromUser) {
            this.value = value;
            this.fromUser = fromUser;
        }

        public void run() {
            setProgressInternal(value, fromUser);
            pendingSetProgress = this;
        }
    }
}
