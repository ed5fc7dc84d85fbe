/*
 * Static helpers for Android views used across screens. They include null-tolerant setters that
 * swallow exceptions, screen-size and dp conversions, EXIF rotation lookup, a rotation snap, fling
 * and toast helpers, and listeners that record the folders of draft diary entries visible in a
 * list. measureView and the draft helpers rely on global-layout callbacks that remove themselves
 * after their first run, so sizes and visible rows are read only once layout has happened.
 * addScrollAndLayoutListeners hands the same caller-owned ArrayLists to a scroll listener and a
 * one-shot layout listener, and both fill them through collectDraftFolders.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.notelist.BaseRecyclerAdapter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class ViewUtils {
    /**
     * Receives a view's pixel size once it is known, either right away or after the next global
     * layout.
     */
    public interface SizeCallback {
        void onSizeReady(int width, int height);
    }

    /**
     * Returns early when the width and height already match, which avoids a needless layout
     * request. A view that has no params yet gets new plain ViewGroup.LayoutParams.
     */
    public static void setSizeSafe(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            if (lp.width == width && lp.height == height) {
                return;
            }
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
        view.requestLayout();
    }

    /**
     * Calls measureView without forcing, so a view that is already laid out reports its current
     * size synchronously.
     */
    public static void measureViewSize(View view, SizeCallback callback) {
        measureView(view, false, callback);
    }

    /**
     * A null view is ignored. An exception such as a missing resource is swallowed, and the old
     * text stays.
     */
    public static void setTextResSafe(TextView textView, int textResId) {
        if (textView == null) return;
        try {
            textView.setText(textResId);
        } catch (Exception ignored) {
        }
    }

    public static void setTextSafe(TextView textView, String text) {
        if (textView == null) return;
        try {
            textView.setText(text);
        } catch (Exception ignored) {
        }
    }

    public static void setImageResSafe(ImageView imageView, int resId) {
        if (imageView == null) return;
        try {
            imageView.setImageResource(resId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Calls setVisibility only when the value actually changes, so repeating the same value does
     * no work.
     */
    public static void setVisibilitySafe(View view, int visibility) {
        try {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Masks screenLayout down to its size bits. The result is one of the SCREENLAYOUT_SIZE_*
     * constants: undefined, small, normal, large or xlarge.
     */
    public static int getScreenLayoutSize(Context context) {
        return context.getResources()
                .getConfiguration()
                .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeScreen(Context context) {
        // Returns true for large and xlarge, because the size constants increase with screen size.
        return getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Gives 3 columns for large and 4 for xlarge. Every other size, including undefined, gets 2.
     */
    public static int getGridColumnCount(Context context) {
        int screenSize = getScreenLayoutSize(context);
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                ? 3
                : screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 4 : 2;
    }

    /**
     * Uses the system display density rather than a context's. At density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which Math.round turns
     * into 5.
     */
    public static int dpToPxInt(int dp) {
        return Math.round((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads from the application context, so the value comes from the app's resources rather than
     * from any activity's.
     */
    public static int getAppScreenWidth() {
        return getScreenWidth(MvpMDApp.getInstance());
    }

    public static int getAppScreenHeight() {
        return getScreenHeight(MvpMDApp.getInstance());
    }

    /**
     * A width or height of 0 means the view has not been laid out yet, so the callback waits for
     * OnLayoutSizeListener. forceMeasure also defers the callback when a size is already known, to
     * get the size after the next layout. Otherwise the callback runs synchronously, so it must be
     * non-null on that path.
     */
    public static void measureView(View view, boolean forceMeasure, SizeCallback callback) {
        if (view == null) return;

        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0 || forceMeasure) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new OnLayoutSizeListener(view, callback));
        } else {
            callback.onSizeReady(width, height);
        }
    }

    public static class OnLayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final View view;
        public final SizeCallback callback;

        public OnLayoutSizeListener(View view, SizeCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void onGlobalLayout() {
            if (view != null && callback != null) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onSizeReady(view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }

    /**
     * Integer.toHexString includes alpha and drops leading zeros. So 0xFF00FF00 becomes #ff00ff00,
     * but 0x0000FF, whose alpha is 0, becomes #ff.
     */
    public static String colorToHex(int color) {
        return '#' + Integer.toHexString(color);
    }

    // Returns the rotation reduced by the nearest right angle within the threshold, or -1 if none matches.
    public static float snapRotation(float rotation, float snapThreshold) {
        // Worked examples with threshold 5. For 93, |93-90| = 3, so 3 is returned. For -178, it
        // matches 180, so -178 + 180 gives 2. For 45, no right angle is close enough, so -1 is
        // returned. For 3, which is below the threshold, 3 comes back unchanged.
        float r = Math.abs(rotation);
        if (r >= snapThreshold) {
            if (Math.abs(r - 90f) <= snapThreshold) {
                return rotation > 0 ? rotation - 90 : rotation + 90;
            } else if (Math.abs(r - 180f) <= snapThreshold) {
                return rotation > 0 ? rotation - 180 : rotation + 180;
            } else if (Math.abs(r - 270f) <= snapThreshold) {
                return rotation > 0 ? rotation - 270 : rotation + 270;
            } else {
                return -1f;
            }
        }
        return rotation;
    }

    /**
     * Writes the height into the existing params in place without calling setLayoutParams. A view
     * that has no params is left alone.
     */
    public static void setHeightSafe(View view, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.height = height;
    }

    /**
     * Only RelativeLayout params are changed; any other param type is ignored. Setting the params
     * again makes the view pick up the new margin.
     */
    public static void setTopMarginSafe(View view, int top) {
        if (view == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = top;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * From API 26 the image is read through a file descriptor opened on the content URI. Earlier
     * versions resolve the URI to a file path and return 0 if there is none. Only the three plain
     * rotation orientations map to degrees. Normal, missing and mirrored or transposed values give
     * 0, and so does any exception.
     */
    public static int getImageRotation(Uri uri) {
        ExifInterface exifInterface = null;
        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContentResolver resolver = MvpMDApp.getInstance().getContentResolver();
                parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                exifInterface = new ExifInterface(fd);
            } else {
                String filePath = FilePathResolver.getFilePath(MvpMDApp.getInstance(), uri);
                if (filePath == null) return 0;
                exifInterface = new ExifInterface(filePath);
            }

            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            } else {
                return 0;
            }
        } catch (Exception ignored) {
            return 0;
        } finally {
            // The finally block runs after every return above, so the descriptor is closed on each
            // path that opened one.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same orientation-to-degrees mapping as getImageRotation, but reads the file at the
     * given path directly. Any failure gives 0.
     */
    public static int getExifRotationFromPath(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            } else {
                return 0;
            }
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int getVisibleHeight(View view) {
        // Gives 0 for a null, INVISIBLE or GONE view, so callers can add heights together without
        // checking visibility.
        return isViewVisible(view) ? view.getHeight() : 0;
    }

    /**
     * Skips a null view, a null entry or a null typeface, and leaves the current typeface in
     * place.
     */
    public static void applyTypeface(TextView textView, TypefaceMDEntry typefaceEntry) {
        if (textView == null || typefaceEntry == null) return;
        try {
            Typeface typeface = typefaceEntry.getTypeface();
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the platform dimension named status_bar_height. If the lookup returns id 0, it
     * falls back to 30 dp converted with the system density.
     */
    public static int getStatusBarHeight(Context context) {
        final int defaultHeight = dpToPxInt(30);
        final int resId = context.getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );
        return resId != 0
                ? context.getResources().getDimensionPixelSize(resId)
                : defaultHeight;
    }

    /**
     * Turning off change animations on a SimpleItemAnimator stops the crossfade when an item is
     * rebound in place. The zero change duration applies to any non-null animator.
     */
    public static void disableItemAnimation(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) animator)
                    .setSupportsChangeAnimations(false);
        }
        if (animator != null) {
            animator.setChangeDuration(0);
        }
    }

    /**
     * Scans the ViewPager2's direct children for RecyclerViews and turns off their item
     * animations. This is how the pager's own page list gets reached.
     */
    public static void disableChildAnimations(ViewPager2 viewPager2) {
        for (int i = 0; i < viewPager2.getChildCount(); i++) {
            View child = viewPager2.getChildAt(i);
            if (child instanceof RecyclerView) {
                disableItemAnimation((RecyclerView) child);
            }
        }
    }

    /**
     * The touch listener passes every event to a GestureDetector and returns its result, and a
     * downward fling runs onFlingOut. Nothing is attached when the context or the view is null.
     */
    public static void setFlingListener(Context context, View view, Runnable onFlingOut) {
        if (context != null && view != null) {
            view.setOnTouchListener(new GestureTouchListener(
                    new GestureDetector(context, new FlingGestureListener(onFlingOut))
            ));
        }
    }

    public static class GestureTouchListener implements View.OnTouchListener {
        public final GestureDetector gestureDetector;

        public GestureTouchListener(GestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    public static class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final Runnable flingAction;

        public FlingGestureListener(Runnable flingAction) {
            this.flingAction = flingAction;
        }

        @Override
        public boolean onFling(
                MotionEvent e1,
                MotionEvent e2,
                float velocityX,
                float velocityY
        ) {
            // A fling counts only when the pointer ends more than 50 px below where it started.
            // Such a fling is consumed even when no action is set. Any other fling falls back to
            // the default handling, which returns false.
            if (e2.getY() - e1.getY() > 50) {
                if (flingAction == null) return true;
                flingAction.run();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public static void showToastSafe(Context context, int messageResId) {
        try {
            Context toastContext = context;
            // A finishing or destroyed activity is swapped for the application context so the
            // toast can still be shown.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    toastContext = MvpMDApp.getInstance();
                }
            }

            if (toastContext == null) return;
            Toast toast;
            // R.string.wnum_lp is resolved to a string before the toast is made; every other id
            // goes to makeText directly. Any failure is swallowed.
            if (messageResId == R.string.wnum_lp) {
                toast = Toast.makeText(
                        toastContext,
                        toastContext.getString(R.string.wnum_lp),
                        Toast.LENGTH_SHORT
                );
            } else {
                toast = Toast.makeText(toastContext, messageResId, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Null or blank input returns the default without parsing. "42" gives 42, while "4x2" or a
     * value outside the long range throws inside the try and also gives the default.
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            if (UiUtils.isNullOrBlank(value)) {
                return defaultValue;
            }
            return Long.parseLong(value);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Each time the scroll state changes, adds the draft folders of the rows now visible. When
     * tagIds is set, it also records the list's Integer tag under R.id.q7, once per distinct
     * value.
     */
    public static class DraftScrollListener extends RecyclerView.OnScrollListener {
        public final ArrayList folders;
        public final String folder;
        public final ArrayList tagIds;

        public DraftScrollListener(ArrayList folders, String folder, ArrayList tagIds) {
            this.folders = folders;
            this.folder = folder;
            this.tagIds = tagIds;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            collectDraftFolders(recyclerView, folders, folder);

            if (tagIds == null) return;
            Object tag = recyclerView.getTag(R.id.q7);
            if (tag instanceof Integer) {
                int tagId = (int) tag;
                if (!tagIds.contains(tagId)) {
                    tagIds.add(tagId);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    public static class DraftLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final RecyclerView recyclerView;
        public final ArrayList draftFolders;
        public final String folderName;

        public DraftLayoutListener(
                RecyclerView recyclerView,
                ArrayList draftFolders,
                String folderName
        ) {
            this.recyclerView = recyclerView;
            this.draftFolders = draftFolders;
            this.folderName = folderName;
        }

        @Override
        public void onGlobalLayout() {
            // Removes itself first, so it runs only once after the next layout and collects the
            // draft folders of the rows visible at that point.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            collectDraftFolders(recyclerView, draftFolders, folderName);
        }
    }

    /**
     * Adds the folder of each draft entry in the visible range to draftFolders, skipping folders
     * already there, so the list only grows. The list must be visible and must have a layout
     * manager and a BaseRecyclerAdapter. Items are cast to DiaryEntry. A failed cast or any other
     * exception ends the scan, and folders added before it stay.
     */
    public static void collectDraftFolders(
            RecyclerView recyclerView,
            ArrayList<String> draftFolders,
            String folderName
    ) {
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null ||
                    recyclerView.getVisibility() != View.VISIBLE ||
                    !(recyclerView.getAdapter() instanceof BaseRecyclerAdapter)) {
                return;
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (!(adapter instanceof BaseRecyclerAdapter)) return;
            BaseRecyclerAdapter recyclerAdapter = (BaseRecyclerAdapter) adapter;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 when no item is shown, and this check
                // rejects that case.
                if (first < 0 || first > last) return;
                for (int i = first; i <= last; i++) {
                    DiaryEntry item = (DiaryEntry) recyclerAdapter.getItem(i);
                    if (item == null || !item.getDraft() || draftFolders.contains(item.getFolder())) {
                        continue;
                    }
                    draftFolders.add(item.getFolder());
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Each array holds one position per span. The range runs from the first span's
                // first visible item to the last span's last visible item. For example, first {4,
                // 5} and last {10, 11} means positions 4 to 11 are scanned.
                int[] first = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                int[] last = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

                if (first == null || first.length <= 0 || last == null || last.length <= 0) {
                    return;
                }

                int firstVisible = first[0];
                int lastVisible = last[last.length - 1];
                if (firstVisible < 0 || lastVisible < 0 || firstVisible > lastVisible) {
                    return;
                }

                for (int i = firstVisible; i <= lastVisible; i++) {
                    DiaryEntry item = (DiaryEntry) recyclerAdapter.getItem(i);
                    if (item == null || !item.getDraft() || draftFolders.contains(item.getFolder())) {
                        continue;
                    }
                    draftFolders.add(item.getFolder());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addScrollAndLayoutListeners(
            RecyclerView recyclerView,
            ArrayList<String> draftFolders,
            String folderName,
            ArrayList<Integer> tagIds
    ) {
        // Both listeners get the same lists, so the first-layout pass and later scroll stops add
        // to one collection that the caller owns.
        recyclerView.addOnScrollListener(new DraftScrollListener(draftFolders, folderName, tagIds));
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new DraftLayoutListener(recyclerView, draftFolders, folderName)
        );
    }

    public static void addDraftListeners(
            RecyclerView recyclerView,
            ArrayList<String> draftFolders,
            String folderName
    ) {
        // Passes null for tagIds, so the scroll listener skips recording tags.
        addScrollAndLayoutListeners(recyclerView, draftFolders, folderName, null);
    }
}
