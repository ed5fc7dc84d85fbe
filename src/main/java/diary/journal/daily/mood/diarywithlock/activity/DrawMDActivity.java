/*
 * An Android activity for drawing with four brush kinds (solid, dotted, pencil, eraser), picking
 * brush and background colors, and saving the result as an image file returned to the caller. It
 * holds two BrushMDView instances, and currentBrushView picks between them by whether the picture
 * area is visible, so brush, undo and color methods act on whichever mode is showing. Per-brush
 * sizes and colors live in activity fields and are pushed to the active view by
 * updateBrushSettings, which runs after mode, tab and panel changes. Background choices from
 * ActionMDBgView pass through applyBackground, and pendingBackground with previousBackground let
 * isLockEnabled roll back when the panel closes. Small static listener classes reach the activity
 * through a WeakReference and call back into it.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.layoutMD.ActionMDBgView;
import diary.journal.daily.mood.diarywithlock.draw.BezierThreeMDView;
import diary.journal.daily.mood.diarywithlock.draw.BrushMDView;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntry;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.BgScreenMDView;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.ColorExtraMDView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import adapter.ColorBackgroundAdapter;
import editor.style.BaseActivity;
import paint.brush.BrushChangeCallback;
import app.export.PopupHelper;
import app.util.BitmapUtils;
import app.util.AppPrefs;
import app.util.ViewUtils;

public class DrawMDActivity extends BaseActivity implements View.OnClickListener, ColorPickerMDView.OnColorSelectListener, ActionMDBgView.BackgroundListener {
    /**
     * Tinted with the accent color in onLockStateChanged and handled by onClick as a save control.
     */
    TextView saveLabel;
    public View brushPanel;
    public BrushMDView mainBrushView;
    public ColorPickerMDView colorPicker;
    public BrushMDView secondBrushView;
    public View colorPanelSecondary;
    public View colorPanelPrimary;
    public ImageView saveButton;
    public View stickerButton;
    public TextView hintTextOne, hintTextTwo;
    public View guideView;
    public SeekBar brushSizeSeekBar;
    public View tabFirstButton, tabSecondButton, tabThirdButton, tabFourthButton, tabFifthButton;
    public View drawModeView, stickerModeView;
    public FrameLayout pictureArea;
    public FrameLayout canvasContainer;
    public ImageView customImageView;
    public FrameLayout rotatableCanvas;
    public FrameLayout exportArea;
    public ImageView rotateButton;
    public ActionMDBgView backgroundActionView;
    public View redoButton;
    public View undoButton;
    public View guideFrame;// background of the orientation guide
    public BgScreenMDView bgScreenView;
    public Random random = new Random();
    public PopupHelper popupHelper = new PopupHelper(); //help us manager the showAbove dialog

    /**
     * pendingBackground holds the latest applied background token (a ColorDrawable, a
     * BackgroundEntry, the white token, or null); previousBackground copies it when the background
     * panel opens so isLockEnabled can restore it.
     */
    public Object pendingBackground, previousBackground;

    /**
     * Selection read from backgroundActionView.getSelected() when the background panel opens; -1
     * until then. The value 1 paired with a ColorDrawable selects the solid-color restore path in
     * isLockEnabled.
     */
    int selectedBackgroundType = -1;
    /**
     * Default colors shown in colorPicker for the solid, dotted and pencil brushes; written by
     * storeBrushColor. Color.TRANSPARENT here makes applyBrushDefaultColor highlight the brush's
     * real color in extraColorViewA instead.
     */
    public Integer primaryDefaultColor = Color.BLACK;
    public Integer secondaryDefaultColor = Color.BLACK;
    public Integer tertiaryDefaultColor = Color.BLACK;
    /**
     * Stroke sizes for the solid, dotted, pencil and eraser brushes, written by
     * BrushSizeSeekListener and pushed to the active view by updateBrushSettings.
     */
    public int primaryBrushSize = 20;
    public int secondaryBrushSize = 20;
    public int tertiaryBrushSize = 20;
    public int quaternaryBrushSize = 20;
    /**
     * Stroke colors actually set on the brush view for each kind; applyBrushColor writes the first
     * three.
     */
    public Integer primaryBrushColor = Color.BLACK;
    public Integer secondaryBrushColor = Color.BLACK;
    public Integer tertiaryBrushColor = Color.BLACK;
    public Integer quaternaryBrushColor = Color.BLACK;
    /**
     * Downward offset of unselected tabs; slideOut animates a tab to it and slideIn back to 0.
     */
    public int hiddenOffsetY = ViewUtils.dpToPxInt(16);

    public ColorExtraMDView extraColorViewA, extraColorViewB;
    public View extraPanelC, extraPanelB;
    /**
     * brushChangeListener goes to secondBrushView and also hides the hints when a stroke starts;
     * brushUpdateListener goes to mainBrushView and only refreshes the controls.
     */
    public BrushChangeCallback brushChangeListener, brushUpdateListener;
    /**
     * Animator caches keyed by tab view, so repeated taps restart one animator per view and
     * direction instead of creating new ones.
     */
    public HashMap<View, ObjectAnimator> showAnimators, hideAnimators;
    /**
     * Created by registerCloseReceiver and unregistered in onDestroy.
     */
    BroadcastReceiver closeReceiver;
    BgScreenViewMDEditor entryEditorView;

    /**
     * True while the rotatable canvas is turned -90 degrees; starts true because fitDrawArea
     * applies that rotation once the container is measured. The rotate button flips it.
     */
    public boolean rotated = true;
    /**
     * Scale used while the canvas is rotated, computed by fitDrawArea; stays 1 until the container
     * size is known.
     */
    public float fitScale = 1f;

    /**
     * The listeners are built here because they need a reference to this activity.
     */
    public DrawMDActivity() {
        brushChangeListener = new BrushStateListener(this);
        brushUpdateListener = new BrushRefreshListener(this);
        showAnimators = new HashMap<>();
        hideAnimators = new HashMap<>();
    }

    //Close the background panel, restoring the background chosen before it was opened when needed
    @Override
    public boolean isLockEnabled() {
        // When the background panel is hidden nothing is consumed, so onBackPressed falls through
        // to the normal back action.
        if (!ViewUtils.isViewVisible(backgroundActionView)) {
            return false;
        }
        // handleItemSelect, given the selection saved when the panel opened, decides whether the
        // background is rolled back to the snapshot taken at that time.
        if (backgroundActionView.handleItemSelect(selectedBackgroundType)) {
            if (previousBackground != null) {
                pendingBackground = previousBackground;
                // A solid color is applied straight to bgScreenView here because applyBackground
                // only recognises the white token, the all-colors marker and BackgroundEntry, and
                // would ignore any other ColorDrawable.
                if (previousBackground instanceof ColorDrawable && selectedBackgroundType == 1) {
                    ColorDrawable selectedDrawable = (ColorDrawable) previousBackground;
                    bgScreenView.setImageDrawable(selectedDrawable);
                    if (extraColorViewB != null) {
                        extraColorViewB.setDefaultColor(selectedDrawable.getColor());
                    }
                    if (backgroundActionView != null) {
                        backgroundActionView.selectEditItem();
                    }
                } else {
                    applyBackground(previousBackground);
                }
            } else {
                // No snapshot means there was no background when the panel opened, so both the
                // loaded entry and the drawable are cleared.
                pendingBackground = null;
                bgScreenView.loadBackground(null, 0);
                bgScreenView.setImageDrawable(null);
                if (extraColorViewB != null) {
                    extraColorViewB.setDefaultColor(null);
                }
            }
        }
        // Every path that gets here hides the panel; updateBrushSettings then shows colorPicker
        // again, which it kept hidden while the panel was visible.
        ViewUtils.setVisibilitySafe(backgroundActionView, View.GONE);
        updateBrushSettings();
        // True tells onBackPressed that the back press was used to close the panel.
        return true;
    }


    //Refresh the theme and the accent colors, recreating the activity if the theme changed
    @Override
    public void onLockStateChanged(boolean supabase) {
        // Only a true argument with a changed app theme recreates the activity; the rest is
        // skipped because the new instance runs onCreate again. onCreate passes false, so no
        // recreate happens during creation.
        if (supabase && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // An accent color of 0 means none is set, and the layout's own colors stay.
        if (accentColor != 0x0) {
            saveLabel.setTextColor(accentColor);
            guideFrame.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }
        //Mirror the arrow icons for right-to-left layouts
        if (BaseActivity.isRtl(getResources())) {
            findViewById(R.id.jy).setRotation(180f);
            findViewById(R.id.imgArrow).setRotation(180f);
            findViewById(R.id.imgArrowPicture).setRotation(180f);
        }
    }

    /**
     * BackgroundListener callback; the result from applyBackground tells the panel whether the
     * token was applied, and it is false for the all-colors marker, which opens the color panel
     * instead.
     */
    @Override
    public boolean canSelect(Object selectionToken) {
        return applyBackground(selectionToken);
    }

    //Determine if the previous painting can be undone
    public boolean canUndo() {
        // The result comes from the brush view's hasRedo and is fed by updateControls into
        // undoButton's enabled state; false with no brush view.
        BrushMDView brushView = currentBrushView();
        if (brushView == null) {
            return false;
        } else {
            return brushView.hasRedo();
        }
    }

    //Check if the current painting can be repeated
    public boolean canRedo() {
        // The result comes from the brush view's canUndo; updateControls uses it for redoButton
        // and for hiding the hint texts.
        BrushMDView brushView = currentBrushView();
        if (brushView == null) {
            return false;
        } else {
            return brushView.canUndo();
        }
    }

    //Remove the currently selected drawing color, erase the color
    public final void clearExtraColor() {
        if (extraColorViewA != null) {
            extraColorViewA.setDefaultColor(null);
        }
    }

    //Get the current drawing based on the currently selected options
    public final BrushMDView currentBrushView() {
        // Keyed only on pictureArea visibility: showPictureMode and showStickerMode change that
        // visibility before refreshing, so the later calls already target the new brush view.
        if (isPictureMode()) {
            return mainBrushView;
        }
        return secondBrushView;
    }

    //Hide the pen color tone panel
    public final void hideColorPanelPrimary() {
        ViewUtils.setVisibilitySafe(colorPanelPrimary, View.GONE);
        ViewUtils.setVisibilitySafe(colorPanelSecondary, View.GONE);
    }

    //Hide the background color panel
    public final void hideColorPanelSecondary() {
        ViewUtils.setVisibilitySafe(extraPanelB, View.GONE);
        ViewUtils.setVisibilitySafe(extraPanelC, View.GONE);
    }

    //Check whether the picture drawing area is shown
    public boolean isPictureMode() {
        return ViewUtils.isViewVisible(pictureArea);
    }

    //Refresh the undo/redo buttons and the hint texts
    public void updateControls() {
        if (redoButton != null) {
            redoButton.setEnabled(canRedo());
        }

        if (undoButton != null) {
            undoButton.setEnabled(canUndo());
        }

        // Hints are always hidden in picture mode; otherwise they show only while the canvas is
        // upright and canRedo is false, e.g. rotated=false and an empty drawing shows both.
        if (isPictureMode()) {
            ViewUtils.setVisibilitySafe(hintTextOne, View.GONE);
            ViewUtils.setVisibilitySafe(hintTextTwo, View.GONE);
        } else {
            ViewUtils.setVisibilitySafe(hintTextOne, (rotated || canRedo()) ? View.GONE : View.VISIBLE);
            ViewUtils.setVisibilitySafe(hintTextTwo, (rotated || canRedo()) ? View.GONE : View.VISIBLE);
        }
    }
    //Show/hide the extra brush color panel
    public final void toggleColorPanelPrimary() {
        // Both views follow the first one's state, so they always open and close together.
        boolean visible = ViewUtils.isViewVisible(colorPanelPrimary);
        ViewUtils.setVisibilitySafe(colorPanelPrimary, visible ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibilitySafe(colorPanelSecondary, visible ? View.GONE : View.VISIBLE);
    }

    //Show/hide the extra background color panel
    public final void toggleColorPanelSecondary() {
        // Same pairing as the brush color panel, keyed on extraPanelB.
        boolean status = ViewUtils.isViewVisible(extraPanelB);
        ViewUtils.setVisibilitySafe(extraPanelB, status ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibilitySafe(extraPanelC, status ? View.GONE : View.VISIBLE);
    }

    //Show/hide options for adding stickers
    public void updateStickerButton() {
        // Shown only in picture mode and only while AppPrefs.isAlwaysEnabled() is false; its click
        // then leads to the premium screen.
        boolean showMode = isPictureMode() && !AppPrefs.isAlwaysEnabled();
        ViewUtils.setVisibilitySafe(stickerButton, showMode ? View.VISIBLE : View.GONE);
    }

    //Apply color and thickness settings
    public final void updateBrushSettings() {
        // While the background panel is open the brush is left untouched and only colorPicker is
        // hidden; isLockEnabled calls this again after closing the panel.
        if (ViewUtils.isViewVisible(backgroundActionView)) {//Hide color panel
            ViewUtils.setVisibilitySafe(colorPicker, View.INVISIBLE);
            return;
        }
        BrushMDView brushView = currentBrushView();
        if (brushView == null) {
            return;
        }
        // Checks run solid, dotted, then the non-pencil branch (eraser), then pencil; each of the
        // three color brushes gets its default color, size and stroke color.
        if (brushView.isSolid()) {
            applyBrushDefaultColor(primaryDefaultColor);
            brushView.setBrushSize(primaryBrushSize);
            brushView.setBrushColor(primaryBrushColor);
        } else if (brushView.isDotted()) {
            applyBrushDefaultColor(secondaryDefaultColor);
            brushView.setBrushSize(secondaryBrushSize);
            brushView.setBrushColor(secondaryBrushColor);
        } else if (!brushView.isPencil()) {
            if (brushView.isErase()) {
                brushView.setBrushSize(quaternaryBrushSize);
                brushView.setBrushColor(quaternaryBrushColor);
                ViewUtils.setVisibilitySafe(colorPicker, View.INVISIBLE); //hide the selected color panel
                return;
            }
        } else {
            applyBrushDefaultColor(tertiaryDefaultColor);
            brushView.setBrushSize(tertiaryBrushSize);
            brushView.setBrushColor(tertiaryBrushColor);
        }

        ViewUtils.setVisibilitySafe(colorPicker, View.VISIBLE);
    }

    //Switch to the rotatable drawing canvas
    public void showStickerMode() {
        // Hides pictureArea and mainBrushView and shows the rotatable canvas with secondBrushView,
        // which makes secondBrushView the current brush.
        ViewUtils.setVisibilitySafe(drawModeView, View.INVISIBLE);
        ViewUtils.setVisibilitySafe(stickerModeView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(rotateButton, View.VISIBLE);
        ViewUtils.setVisibilitySafe(rotateButton, View.VISIBLE);
        ViewUtils.setVisibilitySafe(rotatableCanvas, View.VISIBLE);
        ViewUtils.setVisibilitySafe(secondBrushView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(pictureArea, View.GONE);
        ViewUtils.setVisibilitySafe(stickerButton, View.GONE);
        ViewUtils.setVisibilitySafe(brushPanel, View.GONE);
        ViewUtils.setVisibilitySafe(mainBrushView, View.GONE);
        // Runs after the visibility changes so both refreshes read the new mode.
        updateControls();
        updateBrushSettings();
    }

    //Switch to the picture drawing area
    public void showPictureMode() {
        // Shows pictureArea and mainBrushView and hides the rotatable canvas, making mainBrushView
        // current.
        ViewUtils.setVisibilitySafe(drawModeView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(stickerModeView, View.INVISIBLE);
        ViewUtils.setVisibilitySafe(rotateButton, View.GONE);
        ViewUtils.setVisibilitySafe(rotatableCanvas, View.GONE);
        ViewUtils.setVisibilitySafe(secondBrushView, View.GONE);
        ViewUtils.setVisibilitySafe(pictureArea, View.VISIBLE);
        // Called after pictureArea is visible because it reads isPictureMode.
        updateStickerButton();
        ViewUtils.setVisibilitySafe(brushPanel, View.VISIBLE);
        ViewUtils.setVisibilitySafe(mainBrushView, View.VISIBLE);
        updateControls();
        updateBrushSettings();

    }

    //Adjust the drawing area based on Canvas size
    public final void fitDrawArea(int containerWidth, int containerHeight) {
        // 0.75 is a 3:4 portrait frame and 1.3333334 the 4:3 shape it shows when turned. Example,
        // container 1080x1600: the frame is 1080x1440; the 4:3 fit is 1080x810; fitScale =
        // min(810/1080, 1080/1440) = 0.75, so the turned 1440x1080 frame shrinks to 1080x810 and
        // fits.
        float rotatedFrameRatio = 0.75f;// frame area which used when rotated is true.
        float rotatedCanvasRatio = 1.3333334f;// canvas area which used when rotated is true.

        int[] fitSize = computeFitSize(containerWidth, containerHeight, rotatedFrameRatio);
        int fitWidth = fitSize[0];
        int fitHeight = fitSize[1];

        // set the actual layout size for the draw area
        ViewGroup.LayoutParams params = rotatableCanvas.getLayoutParams();
        params.width = fitWidth;
        params.height = fitHeight;

        rotatableCanvas.setLayoutParams(params);
        rotatableCanvas.requestLayout();

        // compute scale so that the rotated canvas fits inside the frame
        int[] rotatedFit = computeFitSize(containerWidth, containerHeight, rotatedCanvasRatio);
        // Height is divided by width and width by height because the -90 degree rotation swaps the
        // frame's on-screen axes.
        fitScale = Math.min((float) rotatedFit[1] / (float) fitWidth,
                (float) rotatedFit[0] / (float) fitHeight);

        // start rotated & scaled
        rotatableCanvas.setRotation(-90f);
        // A 0x0 container makes both fits 0x0 and fitScale 0/0 = NaN; the scale is then left
        // unchanged.
        if (Float.isNaN(fitScale)) {
            return;
        }
        rotatableCanvas.setScaleX(fitScale);
        rotatableCanvas.setScaleY(fitScale);
    }

    //Animate the view to the given rotation and scale
    public final void animateRotateScale(View targetView, int degree, float scale) {
        // Rotation and both scales animate together over 300 ms from the view's current values, so
        // an interrupted animation continues from where the view is.
        try {
            // create ObjectAnimator to rotate
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(
                    targetView, "Rotation", targetView.getRotation(), degree
            );
            rotateAnimator.setDuration(300); // set rotation duration

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
                    targetView, "ScaleX", targetView.getScaleX(), scale
            );

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
                    targetView, "ScaleY", targetView.getScaleY(), scale
            );

            scaleXAnimator.setDuration(300);
            scaleYAnimator.setDuration(300);

            // combine animators so they run at the same time
            final AnimatorSet animation = new AnimatorSet();
            animation.playTogether(rotateAnimator, scaleXAnimator, scaleYAnimator);
            animation.setStartDelay(300);
            animation.start();

            // The listener is added after start, but the 300 ms start delay means the end or
            // cancel callback still arrives later and refreshes the controls.
            animation.addListener(new ToolbarAnimatorListener(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * true slides the view back to 0 (selected), false lowers it by hiddenOffsetY.
     */
    public final void animateSlide(boolean visible, View view) {
        if (visible) {
            slideIn(view);
        } else {
            slideOut(view);
        }
    }

    /**
     * Lets touches anywhere on the panel's touch area drive brushSizeSeekBar: a new event keeps
     * the action, time and x but fixes y at the middle of the view's hit rect, so vertical finger
     * drift still moves the bar.
     */
    public boolean dispatchBrushTouch(View view, Rect hitRect, View view1, MotionEvent motionEvent) {
        view.getHitRect(hitRect);
        return brushSizeSeekBar.onTouchEvent(
                MotionEvent.obtain(
                        motionEvent.getDownTime(),
                        motionEvent.getEventTime(),
                        motionEvent.getAction(),
                        motionEvent.getX(),
                        ((float) hitRect.height()) / 2.0F,
                        motionEvent.getMetaState()
                )
        );
    }

    //Largest size with the given width-to-height ratio that fits into the container.
    public int[] computeFitSize(int containerWidth, int containerHeight, float ratioWidthToHeight) {
        // Example, container 2000x1000 with ratio 0.75: viewRatio 2 >= 0.75, so height stays 1000
        // and width becomes 750. The int casts truncate any fraction.
        float viewRatio = ((float) containerWidth) / ((float) containerHeight);
        int fitWidth;
        int fitHeight;
        if (viewRatio >= ratioWidthToHeight) {
            // container is too wide, keep the height and compute the width from the desired ratio
            fitHeight = containerHeight;
            fitWidth = (int) (fitHeight * ratioWidthToHeight);
        } else {
            // container is too tall, keep the width and compute the height from the desired ratio
            fitWidth = containerWidth;
            fitHeight = (int) (fitWidth / ratioWidthToHeight);
        }

        return new int[]{fitWidth, fitHeight};
    }

    //Capture the drawing as a bitmap and then process it by rotating it.
    public final File saveDrawing() {
        Bitmap bitmap = null;
        // Picture mode captures pictureArea; the rotatable mode captures exportArea.
        FrameLayout captureView = isPictureMode() ? pictureArea : exportArea;

        try {
            // An OutOfMemoryError is retried once; a second one is not caught and propagates.
            bitmap = captureView(captureView);
        } catch (OutOfMemoryError e) {
            bitmap = captureView(captureView);
        }

        // Output from the rotatable mode is turned -90 degrees with BitmapUtils.rotateBitmap
        // before saving.
        if (!isPictureMode()) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, -90);
        }
        // The name is "draw_", the millisecond time and a number 0 to 99 joined with no separator
        // or extension, e.g. time 1234567 and 42 give "draw_123456742".
        File saveFile = new File(DiaryManager.drawsDir(), "draw_" + System.currentTimeMillis() + random.nextInt(100));
        boolean success = BitmapUtils.saveBitmap(bitmap, saveFile);

        // On failure a toast is shown and null returned; onClick treats null as a failed save.
        if (!success) {
            ViewUtils.showToastSafe(this, R.string.fb);
            return null;
        }

        return saveFile;
    }

    @Override
    public boolean canSelectColor(Integer color) {
        // TRANSPARENT acts as a request to open the extra brush color panel, and false keeps the
        // picker from selecting it; null skips both updates but still clears the extra selection
        // and returns true.
        if (color != null) {
            if (color.intValue() == Color.TRANSPARENT) {
                toggleColorPanelPrimary();
                return false;
            }
            // applyBrushColor sets the stroke color first; storeBrushColor then records the
            // default and calls updateBrushSettings, which pushes both to the brush again.
            applyBrushColor(color); //update drawing color here
            storeBrushColor(color); //store color information to use for drawing next time
        }
        clearExtraColor(); //delete color code in selected color panel
        return true;
    }

    @Override
    public void onEditorDismissed(boolean enabled) {

    }

    //Transform a view into a bitmap to process.
    public Bitmap captureView(View view) {
        // Sizes of 0 or less are raised to 1 because Bitmap.createBitmap throws for non-positive
        // dimensions, as happens before the view is laid out.
        int vw = view.getWidth();
        if (vw <= 0) {
            vw = 1;
        }
        int vh = view.getHeight();
        if (vh <= 0) {
            vh = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The filter adds anti-aliasing and bitmap filtering to every paint drawn into this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        view.draw(canvas);
        return bitmap;
    }

    //Apply the selected color set information to the pen control panel.
    public final void applyBrushDefaultColor(Integer color) {
        // color must be non-null: the TRANSPARENT check unboxes it.
        if (colorPicker != null) {
            colorPicker.setDefaultColor(color);
        }
        // A TRANSPARENT default marks a brush whose color came from the extra panel, so that panel
        // highlights the brush's stored stroke color; any other default clears the extra panel's
        // selection.
        if (color.intValue() == Color.TRANSPARENT) {
            BrushMDView brushView = currentBrushView();
            if (brushView == null) {
                return;
            }
            Integer brushColor = null;
            if (brushView.isSolid()) {
                brushColor = primaryBrushColor;
            } else if (brushView.isDotted()) {
                brushColor = secondaryBrushColor;
            } else if (brushView.isPencil()) {
                brushColor = tertiaryBrushColor;
            } else if (brushView.isErase()) {
                brushColor = quaternaryBrushColor;
            } else {
                return;
            }
            applyExtraColor(brushColor);
        } else {
            clearExtraColor();
        }
    }

    //Select color in control panel
    public final void applyExtraColor(Integer color) {
        if (extraColorViewA != null) {
            extraColorViewA.setDefaultColor(color);
        }
    }

    //Store color information depending on the type of pen.
    public final void storeBrushColor(Integer color) {
        // Requires a current brush view, as it is used without a null check. The eraser branch
        // changes no default.
        BrushMDView brush = currentBrushView();
        if (brush.isSolid()) {
            primaryDefaultColor = color;
        } else if (brush.isDotted()) {
            secondaryDefaultColor = color;
        } else if (brush.isPencil()) {
            tertiaryDefaultColor = color;
        } else if (brush.isErase()) {

        }
        // Pushes the new default to colorPicker and the brush at once.
        updateBrushSettings();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // colorPanelPrimary is checked first, so it wins when both panels are open.
        View temp = null;
        if (ViewUtils.isViewVisible(colorPanelPrimary)) {
            temp = colorPanelPrimary;
        } else if (ViewUtils.isViewVisible(extraPanelB)) {
            temp = extraPanelB;
        }
        // A finger down outside the open panel's on-screen rectangle hides that panel; its partner
        // view (colorPanelSecondary or extraPanelC) keeps its visibility.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && temp != null) {
            Rect hitRect = new Rect();
            temp.getGlobalVisibleRect(hitRect);
            if (!hitRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                ViewUtils.setVisibilitySafe(temp, View.GONE);
            }
        }
        // The event is always passed on, so the tap that closes a panel still reaches the view
        // under it.
        return super.dispatchTouchEvent(motionEvent);
    }

    //Apply the selected drawing information to the painting board.
    public final void applyBrushColor(Integer color) {
        // The eraser's color field is not updated here, but the color is still set on the brush
        // view.
        BrushMDView brush = currentBrushView();
        if (brush == null) {
            return;
        }
        if (brush.isSolid()) {
            primaryBrushColor = color;
        } else if (brush.isDotted()) {
            secondaryBrushColor = color;
        } else if (brush.isPencil()) {
            tertiaryBrushColor = color;
        }
        brush.setBrushColor(color);
    }

    /*Rotate the paint area by 90 degrees to the left right*/
    public final void rotateDrawArea(boolean status) {
        // true turns the canvas to -90 degrees at fitScale, false returns it upright at scale 1.
        if (rotatableCanvas == null) {
            return;
        }
        float scale;
        int degree;
        if (status) {
            degree = -90;
            scale = fitScale;
        } else {
            degree = 0;
            scale = 1f;
        }
        animateRotateScale(rotatableCanvas, degree, scale);
    }

    //Set a solid color for the background of the drawing.
    public final void applyBackgroundColor(int color) {
        // With no bgScreenView nothing is stored or shown, yet the panel's edit item is still
        // selected.
        ColorDrawable colorDrawable = null;
        if (bgScreenView != null) {
            colorDrawable = new ColorDrawable(color);
            pendingBackground = colorDrawable;
            bgScreenView.setImageDrawable(colorDrawable);
        }

        if (backgroundActionView != null) {
            backgroundActionView.selectEditItem();
        }
    }

    //Change the custom background image.
    public final boolean applyBackground(Object token) {
        // Tokens are matched by reference against the adapter's static objects; any other token,
        // null included, returns false and changes nothing.
        boolean isUpdate = false;
        if (bgScreenView == null) {
            return false;
        }
        // The white token clears both the loaded entry and the drawable, but is still kept in
        // pendingBackground so a rollback can restore it.
        if (token == ColorBackgroundAdapter.whiteColorDrawable) {
            pendingBackground = token;
            bgScreenView.loadBackground(null, 0);
            bgScreenView.setImageDrawable(null);
            isUpdate = true;
            if (extraColorViewB != null) {
                extraColorViewB.setDefaultColor(null);
            }
        } else if (token == ColorBackgroundAdapter.allColorsMarker) {
            toggleColorPanelSecondary();
            return false;
        } else if (token instanceof BackgroundEntry) {
            BackgroundEntry entry = (BackgroundEntry) token;
            pendingBackground = entry;
            // Entries are loaded with 0 as the second argument, and the extra background color
            // selection is cleared.
            bgScreenView.loadBackground(entry, 0);
            isUpdate = true;
            if (extraColorViewB != null) {
                extraColorViewB.setDefaultColor(null);
            }
        }
        return isUpdate;
    }

    //Register a receiver to close the activity when a certain broadcast message is received.
    protected void registerCloseReceiver() {
        // A receiver left from an earlier call is unregistered first, so only one stays
        // registered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIDGET_CREATE");

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DrawMDActivity.this.finish();
            }
        };

        // From API 34 a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    //Set the background for the activity.
    public final void applyEntryBackground(BackgroundEntryNew entry) {
        // Does nothing until onCreate has found entryEditorView.
        if (entryEditorView != null) {
            entryEditorView.setBackgroundEntry(entry);
        }
    }

    //Slide the selected tab up and the other tabs down.
    public final void selectTab(View view) {
        // Only the four brush tabs slide; tabFifthButton is not passed here and keeps the offset
        // set in onCreate.
        animateSlide(view == tabFirstButton, tabFirstButton);
        animateSlide(view == tabSecondButton, tabSecondButton);
        animateSlide(view == tabFourthButton, tabFourthButton);
        animateSlide(view == tabThirdButton, tabThirdButton);
    }

    //Animation to hide the tabs down when they are no longer selected
    public final void slideOut(View view) {
        try {
            // The cached animator's start value is refreshed from the current translation, so
            // reversing a half-finished slide starts where the view is; cancel stops a running one
            // before restarting.
            ObjectAnimator animator = hideAnimators.get(view);
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(view, "TranslationY", view.getTranslationY(), hiddenOffsetY);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300);
                hideAnimators.put(view, animator);
            } else {
                animator.setPropertyName("TranslationY");
                animator.setFloatValues(view.getTranslationY(), hiddenOffsetY);
            }
            animator.cancel();
            animator.start();
        } catch (Exception e) {
        }
    }

    //Set up the brush size panel
    public final void setupBrushPanel(View panelView) {
        // Does nothing for a null panel.
        if (panelView == null) {
            return;
        }
        View filterView = panelView.findViewById(R.id.xt);
        if (filterView != null) {
            BaseActivity.setFilterOverlay(filterView, AppPrefs.isProtectEyesEnabled());
        }

        // Requires a current brush view and the label, seek bar and preview in the panel layout,
        // since none of them is null-checked.
        BrushMDView brushView = currentBrushView();
        TextView sizeLabel = (TextView) panelView.findViewById(R.id.em);
        brushSizeSeekBar = (SeekBar) panelView.findViewById(R.id.el);
        BezierThreeMDView brushPreview = (BezierThreeMDView) panelView.findViewById(R.id.jv);
        brushPreview.setBrushConfig(brushView);
        //Init size settings depending on tab
        if (brushView.isSolid()) {
            sizeLabel.setText(String.valueOf(primaryBrushSize));
            brushSizeSeekBar.setProgress(primaryBrushSize);
        } else if (brushView.isDotted()) {
            sizeLabel.setText(String.valueOf(secondaryBrushSize));
            brushSizeSeekBar.setProgress(secondaryBrushSize);
        } else if (brushView.isPencil()) {
            sizeLabel.setText(String.valueOf(tertiaryBrushSize));
            brushSizeSeekBar.setProgress(tertiaryBrushSize);
        } else if (brushView.isErase()) {
            sizeLabel.setText(String.valueOf(quaternaryBrushSize));
            brushSizeSeekBar.setProgress(quaternaryBrushSize);
        }

        // The same Rect is refilled on every touch by dispatchBrushTouch.
        final Rect hitRect = new Rect();
        View touchView = panelView.findViewById(R.id.zz);
        touchView.setOnTouchListener(new PanelTouchListener(this, touchView, hitRect));
        // The listener is attached after the initial setProgress, so initializing the bar writes
        // no size back.
        brushSizeSeekBar.setOnSeekBarChangeListener(new BrushSizeSeekListener(brushPreview, sizeLabel, this));
    }

    //Display the brush settings panel above the given view.
    public final void showBrushPopup(View view) {
        // The helper is recreated if it has been cleared.
        if (popupHelper == null) {
            popupHelper = new PopupHelper();
        }
        popupHelper.showAbove(this, R.layout.draw_activity, view, null, null, null);
        View panelView = popupHelper.getContentView();
        // The panel is configured from the content view the helper reports after showAbove.
        setupBrushPanel(panelView);
    }

    //Show the tab in the original location.
    public final void slideIn(View view) {
        try {
            // Same reuse pattern as slideOut, animating the tab back to 0.
            ObjectAnimator animator = showAnimators.get(view);
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(view, "TranslationY", view.getTranslationY(), 0f);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300);
                showAnimators.put(view, animator);
            } else {
                animator.setPropertyName("TranslationY");
                animator.setFloatValues(view.getTranslationY(), 0f);
            }
            animator.cancel();
            animator.start();
        } catch (Exception e) {

        }
    }

    /**
     * Attached to secondBrushView: hides the hint texts when a stroke starts and refreshes
     * undo/redo and hints on each change.
     */
    private static class BrushStateListener implements BrushChangeCallback {
        private final WeakReference<DrawMDActivity> activityRef;
        private DrawMDActivity activity;

        public BrushStateListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onBrushStarted() {
            if (activity == null) {
                return;
            }
            ViewUtils.setVisibilitySafe(activity.hintTextOne, View.GONE);
            ViewUtils.setVisibilitySafe(activity.hintTextTwo, View.GONE);
        }

        @Override
        public void onBrushChanged() {
            if (activity == null) {
                return;
            }
            activity.updateControls();
        }
    }

    /**
     * Attached to mainBrushView: refreshes the controls on change, reading the weak reference each
     * time.
     */
    private static class BrushRefreshListener implements BrushChangeCallback {
        private final WeakReference<DrawMDActivity> activityRef;

        public BrushRefreshListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onBrushStarted() {

        }

        @Override
        public void onBrushChanged() {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().updateControls();
        }
    }

    /**
     * Handles a pick in the extra brush color panel.
     */
    private static class PrimaryColorSelectListener implements ColorExtraMDView.OnColorSelectListener {

        private final WeakReference<DrawMDActivity> activityRef;

        public PrimaryColorSelectListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean canSelect(Integer color) {
            DrawMDActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            // Storing TRANSPARENT as the default marks the brush as using a panel color, so later
            // updateBrushSettings calls let applyBrushDefaultColor highlight the brush's real
            // color; the chosen color is then set as the stroke color.
            activity.storeBrushColor(Integer.valueOf(Color.TRANSPARENT));
            activity.applyBrushColor(color);
            activity.hideColorPanelPrimary();
            return true;
        }
    }


    /**
     * Handles a pick in the extra background color panel: applies it as a solid background and
     * closes the panel.
     */
    private static class BackgroundColorSelectListener implements ColorExtraMDView.OnColorSelectListener {
        private final WeakReference<DrawMDActivity> activityRef;

        public BackgroundColorSelectListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean canSelect(Integer color) {
            DrawMDActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            activity.applyBackgroundColor(color);
            activity.hideColorPanelSecondary();
            return true;
        }
    }

    /**
     * A tap on backgroundActionView itself goes to setBackgroundDraw, which closes the background
     * panel like a back press.
     */
    private static final class BackgroundClickListener implements View.OnClickListener {
        private final WeakReference<DrawMDActivity> activityRef;
        private final DrawMDActivity activity;

        public BackgroundClickListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onClick(View view) {
            if (activity == null) {
                return;
            }
            activity.setBackgroundDraw(view);
        }
    }

    /**
     * Receives the measured size of canvasContainer from ViewUtils.measureViewSize and fits the
     * rotatable canvas to it.
     */
    private static class CanvasLayoutListener implements ViewUtils.SizeCallback {
        private final WeakReference<DrawMDActivity> activityRef;

        public CanvasLayoutListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onSizeReady(int width, int height) {
            DrawMDActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.fitDrawArea(width, height);
        }
    }

    /**
     * Forwards touches on the brush panel's touch area to dispatchBrushTouch with the view and
     * Rect given at construction.
     */
    private static final class PanelTouchListener implements View.OnTouchListener {
        private final WeakReference<DrawMDActivity> activityRef;
        private final DrawMDActivity activity;
        private final View touchedView;
        private final Rect touchRect;

        public PanelTouchListener(DrawMDActivity activity, View view, Rect rect) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            this.touchedView = view;
            this.touchRect = rect;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (activity == null) {
                return false;
            }
            return activity.dispatchBrushTouch(touchedView, touchRect, view, event);
        }
    }

    private static class BrushSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final WeakReference<DrawMDActivity> activityRef;
        private DrawMDActivity activity;
        public final BezierThreeMDView brushPreview;
        public final TextView sizeLabel;

        public BrushSizeSeekListener(BezierThreeMDView brushPreview, TextView sizeLabel, DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
            this.brushPreview = brushPreview;
            this.sizeLabel = sizeLabel;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activity == null) {
                return;
            }
            // A progress of 0 becomes 1, so neither the brush nor the label ever gets size 0.
            if (progress == 0) {
                progress = 1;
            }
            BrushMDView brushView = activity.currentBrushView();
            if (brushView != null) {
                if (brushView.isSolid()) {
                    activity.primaryBrushSize = progress;
                } else if (brushView.isDotted()) {
                    activity.secondaryBrushSize = progress;
                } else if (brushView.isPencil()) {
                    activity.tertiaryBrushSize = progress;
                } else if (brushView.isErase()) {
                    activity.quaternaryBrushSize = progress;
                }
                // The preview uses the size read back from the brush view after setting it.
                brushView.setBrushSize(progress);
                if (brushPreview != null) {
                    brushPreview.setPaintSize(brushView.getBrushSize());
                    brushPreview.postInvalidate();
                }
            }
            if (sizeLabel != null) {
                sizeLabel.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Refreshes the controls when the rotate/scale animation ends or is cancelled.
     */
    private static class ToolbarAnimatorListener implements android.animation.Animator.AnimatorListener {
        private final WeakReference<DrawMDActivity> activityRef;
        private DrawMDActivity activity;

        public ToolbarAnimatorListener(DrawMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            if (activity == null) {
                return;
            }
            activity.updateControls();
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            if (activity == null) {
                return;
            }
            activity.updateControls();
        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {
        }

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies pendingBackground when request 1011 returns and AppPrefs.isAlwaysEnabled() is
        // true; pendingBackground is left null afterwards.
        if (requestCode == 1011 && AppPrefs.isAlwaysEnabled()) {
            // With pendingBackground null, applyBackground returns false and changes nothing.
            applyBackground(pendingBackground);
            pendingBackground = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the background panel; only a second one leaves the screen.
        if (isLockEnabled()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Read once before the switch; the tab cases use it only as a null check and toggle both
        // views directly.
        BrushMDView brushView = currentBrushView();
        switch (view.getId()) {
            case R.id.fv:
                hideColorPanelPrimary();
                break;
            case R.id.jy:
                // Calls the parent's back handling directly, so the background panel rollback in
                // isLockEnabled is skipped.
                super.onBackPressed();
                break;
            case R.id.fw:
                hideColorPanelSecondary();
                break;
            case R.id.imgSave:
            case R.id.k3: // save button
                // The mode is read before saving and decides which result extras go back to the
                // caller.
                boolean isPictureMode = isPictureMode();
                File filePath = saveDrawing(); // save it in device
                if (filePath != null) {//save success
                    Intent data = new Intent();
                    // Picture mode returns draw_sticker=true with file_path; the rotatable mode
                    // returns the path under uri_item_list.
                    if (isPictureMode) {//Sticker
                        data.putExtra("draw_sticker", true);
                        data.putExtra("file_path", filePath.getAbsolutePath());
                    } else {
                        data.putExtra("uri_item_list", filePath.getAbsolutePath());
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else { //failed to save drawing
                    ViewUtils.showToastSafe(this, R.string.fb);
                }
                break;
            case R.id.jh:
                // Dotted and pencil tabs open the premium screen unless AppPrefs.isAlwaysEnabled()
                // is true.
                if (!AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.openPremiumScreen(this, "drawextra", -1);
                    break;
                }
                if (brushView != null) {
                    // Both brush views are toggled so switching modes keeps the same brush kind;
                    // the size popup opens only when mainBrushView's toggle returns true.
                    secondBrushView.toggleDottedMode();
                    boolean toggelDotted = mainBrushView.toggleDottedMode();
                    updateBrushSettings();
                    if (toggelDotted) {
                        showBrushPopup(view);
                    }
                    selectTab(tabSecondButton);
                }
                break;
            case R.id.ji:
                if (brushView != null) {
                    secondBrushView.toggleErase();
                    boolean toggleErase = mainBrushView.toggleErase();
                    updateBrushSettings();
                    if (toggleErase) {
                        showBrushPopup(view);
                    }
                    selectTab(tabThirdButton);
                }
                break;
            case R.id.jj:
                if (!AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.openPremiumScreen(this, "drawextra", -1);
                    break;
                }
                if (brushView != null) {
                    secondBrushView.togglePencil();
                    boolean togglePencil = mainBrushView.togglePencil();
                    updateBrushSettings();

                    if (togglePencil) {
                        showBrushPopup(view);
                    }
                    selectTab(tabFourthButton);
                }
                break;
            case R.id.jk:
                if (brushView != null) {
                    secondBrushView.toggleSolid();
                    boolean toggleSolid = mainBrushView.toggleSolid();
                    updateBrushSettings();
                    if (toggleSolid) {
                        showBrushPopup(view);
                    }
                    selectTab(tabFirstButton);
                }
                break;
            case R.id.jm:
                if (!AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.openPremiumScreen(this, "drawextra", -1);
                    break;
                }
                // Snapshots the background and the panel's selection before showing it, for
                // rollback in isLockEnabled; updateBrushSettings then hides colorPicker.
                previousBackground = pendingBackground;
                selectedBackgroundType = backgroundActionView.getSelected();
                ViewUtils.setVisibilitySafe(backgroundActionView, View.VISIBLE);
                updateBrushSettings();
                break;
            case R.id.jo:
                if (!AppPrefs.isAlwaysEnabled()) {
                    BaseActivity.openPremiumScreen(this, "drawsticker", -1);
                    break;
                }
                // Reached only when AppPrefs.isAlwaysEnabled() is true, so the sticker button is
                // hidden.
                updateStickerButton();
                break;
            case R.id.k0: // rotate the draw area
                // The icon shows the orientation the next tap will switch to, then the canvas
                // animates to the new state.
                rotated = !rotated;
                if (rotated) {
                    if (rotateButton != null) {
                        rotateButton.setImageResource(R.drawable.ic_draw_rotate_horizontal);
                    }
                } else {
                    if (rotateButton != null) {
                        rotateButton.setImageResource(R.drawable.ic_draw_rotate_vertical);
                    }
                }
                rotateDrawArea(rotated);
                break;
            case R.id.js:
                showStickerMode();
                break;
            case R.id.jt:
            {
                // The first switch into picture mode also dismisses the orientation guide if it is
                // still showing.
                if (guideView.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibilitySafe(guideView, View.GONE);
                    ViewUtils.setVisibilitySafe(guideFrame, View.GONE);
                }
                showPictureMode();
            }

            break;
            case R.id.jx:
                ViewUtils.setVisibilitySafe(guideView, View.GONE);
                ViewUtils.setVisibilitySafe(guideFrame, View.GONE);
                break;
            case R.id.k1: // redo
                if (brushView != null) {
                    // Each action refreshes the enabled states and hints right away.
                    brushView.redo();
                    updateControls();
                }
                break;
            case R.id.k4: // undo
                if (brushView != null) {
                    brushView.undo();
                    updateControls();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The diary's background entry sets light or dark theme before super.onCreate and
        // setContentView run.
        BackgroundEntryNew backgroundEntry = DiaryManager.getInstance().getBackgroundEntry();
        if (backgroundEntry != null) {
            applyThemeMode(true, backgroundEntry.isLight(), false);
        }
        super.onCreate(savedInstanceState);
        resolveAccentColor();
        setContentView(R.layout.draw_activiti_main);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Icon darkness follows the dark-theme flag when the theme was changed and the night-mode
        // flag otherwise.
        immersionBar.statusBarDarkFont(isThemeChanged() ? isDarkTheme() : isNightMode());
        immersionBar.navigationBarDarkIcon(isThemeChanged() ? isDarkTheme() : isNightMode(), 0.2f);
        immersionBar.titleBar(findViewById(R.id.k2));
        immersionBar.init();
        registerCloseReceiver();
        //Init component
        canvasContainer = (FrameLayout) findViewById(R.id.jp);
        rotatableCanvas = (FrameLayout) findViewById(R.id.jq);
        exportArea = (FrameLayout) findViewById(R.id.fr_draw);
        rotateButton = (ImageView) findViewById(R.id.k0);
        hintTextOne = (TextView) findViewById(R.id.jn);
        hintTextTwo = (TextView) findViewById(R.id.jl);
        guideFrame = findViewById(R.id.jw);
        guideView = findViewById(R.id.jx);
        stickerButton = findViewById(R.id.jo);
        redoButton = findViewById(R.id.k4);
        undoButton = findViewById(R.id.k1);
        tabFirstButton = findViewById(R.id.jk);
        tabSecondButton = findViewById(R.id.jh);
        tabFourthButton = findViewById(R.id.jj);
        tabThirdButton = findViewById(R.id.ji);
        tabFifthButton = findViewById(R.id.jm);
        drawModeView = findViewById(R.id.js);
        stickerModeView = findViewById(R.id.jt);
        pictureArea = (FrameLayout) findViewById(R.id.jr);
        brushPanel = findViewById(R.id.je);
        mainBrushView = (BrushMDView) findViewById(R.id.ek);

        mainBrushView.setBrushViewChangeListener(brushUpdateListener);
        colorPicker = (ColorPickerMDView) findViewById(R.id.jg);
        secondBrushView = (BrushMDView) findViewById(R.id.ej);
        colorPanelSecondary = findViewById(R.id.fv);
        colorPanelPrimary = findViewById(R.id.fu);
        extraColorViewA = (ColorExtraMDView) findViewById(R.id.fy);
        extraColorViewA.setOnColorSelectListener(new PrimaryColorSelectListener(this));
        extraPanelC = findViewById(R.id.fw);
        extraPanelB = findViewById(R.id.fx);
        extraColorViewB = (ColorExtraMDView) findViewById(R.id.fz);
        extraColorViewB.setOnColorSelectListener(new BackgroundColorSelectListener(this));
        colorPicker.setDefaultColor(Color.BLACK);
        colorPicker.setOnColorSelectListener(this);
        // secondBrushView is switched into drawing mode; mainBrushView is not changed here.
        secondBrushView.setBrushDrawingMode(true);
        secondBrushView.setBrushViewChangeListener(brushChangeListener);
        stickerButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        tabFirstButton.setOnClickListener(this);
        tabSecondButton.setOnClickListener(this);
        tabFourthButton.setOnClickListener(this);
        tabThirdButton.setOnClickListener(this);
        tabFifthButton.setOnClickListener(this);
        colorPanelSecondary.setOnClickListener(this);
        extraPanelC.setOnClickListener(this);
        // Only the solid tab starts raised, matching its selected state; the others start lowered
        // by hiddenOffsetY.
        tabFirstButton.setTranslationY(0);
        tabSecondButton.setTranslationY(hiddenOffsetY);
        tabFourthButton.setTranslationY(hiddenOffsetY);
        tabThirdButton.setTranslationY(hiddenOffsetY);
        tabFifthButton.setTranslationY(hiddenOffsetY);
        findViewById(R.id.jy).setOnClickListener(this);
        this.saveLabel = (TextView) findViewById(R.id.k3);
        saveLabel.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);
        this.drawModeView.setOnClickListener(this);
        this.stickerModeView.setOnClickListener(this);
        this.guideView.setOnClickListener(this);
        updateControls();
        backgroundActionView = (ActionMDBgView) findViewById(R.id.jc);
        backgroundActionView.setOnClickListener(new BackgroundClickListener(this));
        backgroundActionView.setEditorActivity(this);
        backgroundActionView.setBackgroundListener(this);
        bgScreenView = (BgScreenMDView) findViewById(R.id.jd);
        // The orientation guide shows on the first launch only; the flag is saved at once, so it
        // stays hidden next time even if not dismissed.
        boolean viewed = AppPrefs.getBoolean2("draw_ori_guide", false);
        if (!viewed) {
            ViewUtils.setVisibilitySafe(guideView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(guideFrame, View.VISIBLE);
            AppPrefs.putBoolean2("draw_ori_guide", true);
        }
        // The rotatable canvas is sized once canvasContainer has been measured, through
        // CanvasLayoutListener.
        ViewUtils.measureViewSize(canvasContainer, new CanvasLayoutListener(this));
        customImageView = (ImageView) findViewById(R.id.imgCustom);
        // Passing false applies the accent color and right-to-left arrows without any chance of
        // recreating.
        onLockStateChanged(false);
        entryEditorView = (BgScreenViewMDEditor) findViewById(R.id.bgViewEntry);
        if (backgroundEntry != null) {
            applyEntryBackground(backgroundEntry);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from registerCloseReceiver before the activity is destroyed.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Evaluated again on every resume, as AppPrefs.isAlwaysEnabled() can differ after leaving
        // the screen.
        updateStickerButton();
    }

    public void setBackgroundDraw(View view) {
        // Closes the background panel with possible rollback; the returned flag is not used.
        isLockEnabled();
    }
}
