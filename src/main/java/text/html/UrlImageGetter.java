/*
 * Resolves image sources for the Html parser into Drawables, keyed on the source prefix. An
 * "emoji" source is loaded at once from a resource id. An "http" or "content" source returns an
 * empty AreUrlDrawable immediately, while Glide fetches the bitmap. BitmapTarget later fills that
 * placeholder, scaling down to ImageConfig.maxWidth, and then makes the text view refresh so the
 * new size takes effect. Other sources yield null.
 */
package text.html;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import config.ImageConfig;

import diary.journal.daily.mood.diarywithlock.aretool.AREditText;
import diary.journal.daily.mood.diarywithlock.aretool.Html;
import diary.journal.daily.mood.diarywithlock.aretool.LineRanges;
import diary.journal.daily.mood.diarywithlock.aretool.render.AreUrlDrawable;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class UrlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;
    /**
     * Per instance, so each getter keeps the manager bound to its own context.
     */
    private RequestManager glideManager;

    public UrlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;

        glideManager = Glide.with(context);
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so bitmaps are decoded at full size
        // and any downscaling is left to BitmapTarget.
        glideManager.applyDefaultRequestOptions(
                new RequestOptions().override(Integer.MIN_VALUE)
        );
    }

    @Override
    public Drawable getDrawable(String url) {
        Drawable drawable = null;
        // The text view must live in an Activity context for this cast; once that activity is
        // finishing or destroyed, no drawable is produced.
        Activity activity = (Activity) textView.getContext();
        if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
            return drawable;
        }
        if (url.startsWith("emoji")) {
            Drawable defaultDrawable;
            // Skips the five letters of "emoji" plus one separator character, so "emoji/42" yields
            // resource id 42; a non-numeric rest throws NumberFormatException.
            int draw_id = Integer.parseInt(url.substring(6));
            defaultDrawable = context.getResources().getDrawable(draw_id);
            defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth()
                    , defaultDrawable.getIntrinsicHeight());
            drawable = defaultDrawable;
        } else if (url.startsWith("http")) {
            // SVG sources over http get no drawable at all.
            if (url.endsWith(".svg")){
                return null;
            }
            AreUrlDrawable areUrlDrawable = new AreUrlDrawable(context);
            BitmapTarget target = new BitmapTarget(areUrlDrawable, textView);
            // Errors starting the request are swallowed; the placeholder is still returned and
            // simply stays empty.
            try {
                glideManager.asBitmap().load(url).into(target);
            }
            catch (Exception ex){}

            return areUrlDrawable;
        } else if (url.startsWith("content")) {
            AreUrlDrawable areUrlDrawable = new AreUrlDrawable(context);
            BitmapTarget target = new BitmapTarget(areUrlDrawable, textView);
            try {
                // Unlike the http branch, a failure here returns null instead of the placeholder.
                Uri parseUri = Uri.parse(url);
                glideManager.asBitmap().load(parseUri).into(target);
                return areUrlDrawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return drawable;
    }

    /**
     * Receives one Glide bitmap and installs it into the placeholder already handed to the text,
     * so the text view can show it.
     */
    private static class BitmapTarget extends SimpleTarget<Bitmap> {

        private final AreUrlDrawable drawable;
        private TextView targetView;

        private BitmapTarget(AreUrlDrawable drawable, TextView targetView) {
            this.drawable = drawable;
            this.targetView = targetView;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Activity activity = (Activity) targetView.getContext();
            if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
                return;
            }
            int width = resource.getWidth();
            int height = resource.getHeight();
            int maxWidth = ImageConfig.maxWidth;
            // Only images wider than the limit are scaled; the bounds then come from the scaled
            // bitmap's own size.
            if (width > maxWidth) {
                resource = LineRanges.scaleToWidth(resource, maxWidth);
                width = resource.getWidth();
                height = resource.getHeight();
            }
            Rect rect = new Rect(0, 0, width, height);
            Drawable d = new BitmapDrawable(targetView.getResources(), resource);
            d.setBounds(rect);
            // The activity is checked again under the view's lock, since it may have finished
            // while the bitmap was being prepared.
            synchronized (targetView) {
                if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
                    return;
                }
                try {
                    drawable.setBounds(rect);
                    drawable.setDrawable(d);
                    // The AREditText watcher is off during the refresh and turned back on
                    // afterwards, also on the exception path below.
                    if (targetView instanceof AREditText) {
                        ((AREditText) targetView).disableWatcher();
                    }

                    // A detached view is not refreshed; only the placeholder's bounds and drawable
                    // change.
                    if (targetView.isAttachedToWindow()) {
                        if (targetView instanceof AREditText) {
                            ((AREditText) targetView).postEmojiRefresh();
                        } else {
                            // Inserting and deleting a space at the end leaves the text as it was
                            // but changes it, so the view lays out again with the new drawable
                            // size; with no editable text it is only invalidated.
                            Editable ed = targetView.getEditableText();
                            if (ed != null) {
                                int end = ed.length();
                                ed.insert(end, " ");
                                ed.delete(end, end + 1);
                            } else {
                                targetView.invalidate();
                            }
                        }
                    }
                    if (targetView instanceof AREditText) {
                        ((AREditText) targetView).enableWatcher();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (targetView instanceof AREditText) {
                        ((AREditText) targetView).enableWatcher();
                    }
                }
            }
        }
    }
}
