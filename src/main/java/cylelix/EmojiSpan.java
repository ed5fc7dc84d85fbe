/*
 * Emoji span that resolves its image from a name when setResourceName is called. loadResource
 * looks in DrawableCache, then in drawable resources, then in BitmapManager's cache, and finally
 * in assets under the material folder. It stores what it finds in DrawableCache under the name, so
 * later spans with the same name skip these lookups. The text that stands for the emoji is set
 * with setText2 and returned by getText.
 */
package cylelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.util.AssetListCache;
import app.util.BitmapManager;
import app.util.UiUtils;
import app.util.ViewUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.emoji.EmojiDrawableSpan;

import java.io.File;

import cache.DrawableCache;

/**
 * Emoji span drawn from a drawable resource or a bitmap asset named by its resource name.
 *
 */
public class EmojiSpan extends EmojiDrawableSpan {


    public Bitmap bitmap;
    public String resourceName;
    public Drawable drawable;
    public Context context;
    private boolean loaded;
    public String text2;
    public int sizePx;
    public Rect srcRect = new Rect();
    public Rect dstRect = new Rect();
    public Paint paint2 = new Paint();

    EditText editText;


    public EmojiSpan() {
        super();

        loaded = false;
        // The default size is two density-independent pixels converted to pixels;
        // setSmallSize(true) replaces it with two raw pixels.
        sizePx = ViewUtils.dpToPxInt(2);
        this.context = MvpMDApp.getInstance();

        paint2.setFilterBitmap(true);
        paint2.setAntiAlias(true);
    }

    @Override
    public String getText() {
        return text2;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getText2() {
        // Returns the superclass value, not the text2 field that setText2 sets and getText
        // returns.
        return super.getText2();
    }



    public final void loadResource() {
        // Both are cleared first, so a blank name or a name with no match leaves the span without
        // an image.
        drawable = null;
        bitmap = null;
        if (!UiUtils.isNullOrBlank(resourceName)) {
            Object o = DrawableCache.entries.get(resourceName);
            if (o instanceof Drawable) {
                drawable = (Drawable) o;
                return;
            }

            // Recycled bitmaps in the cache are skipped and looked up again.
            if (o instanceof Bitmap && !((Bitmap) o).isRecycled()) {
                bitmap = (Bitmap) o;
                return;
            }

            // getIdentifier returns 0 when no drawable resource has this name.
            int identifier = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            // Check drawable resources
            if (identifier != 0) {
                drawable = ContextCompat.getDrawable(context, identifier);
                if (drawable != null) {
                    DrawableCache.entries.put(resourceName, drawable);
                    return;
                }
            }

            // The WebP file is tried before the PNG, both in BitmapManager's cache and again when
            // loading from assets.
            Bitmap cached = BitmapManager.getInstance().getCached("material" + File.separator + resourceName + ".webp");
            if (cached != null && !cached.isRecycled()) {
                this.bitmap = cached;
                DrawableCache.entries.put(resourceName, this.bitmap);
            }

            if (bitmap == null) {
                cached = BitmapManager.getInstance().getCached("material" + File.separator + resourceName + ".png");
                if (cached != null && !cached.isRecycled()) {
                    this.bitmap = cached;
                    DrawableCache.entries.put(resourceName, this.bitmap);
                }
            }

            if (bitmap == null) {
                // An asset is loaded only if AssetListCache lists the file, and only a
                // non-recycled result is cached.
                if (AssetListCache.getInstance().hasMaterial(resourceName + ".webp")) {
                    bitmap = BitmapManager.getInstance().loadAsset(context, "material" + File.separator + resourceName + ".webp");
                } else if (AssetListCache.getInstance().hasMaterial(resourceName + ".png")) {
                    bitmap = BitmapManager.getInstance().loadAsset(context, "material" + File.separator + resourceName + ".png");
                }

                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                    DrawableCache.entries.put(resourceName, this.bitmap);
                }
            }

        }


    }

    public void setSmallSize(boolean smallSize) {
        if (smallSize) {
            sizePx = 2;
        } else {
            sizePx = ViewUtils.dpToPxInt(2);
        }
    }

    public void setEditText(EditText editText) {
       this.editText = editText;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    /**
     * Setting the name loads the image at once on the calling thread and replaces any image loaded
     * before.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
        loadResource();
    }
}
